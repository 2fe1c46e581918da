package de.dalvorio.mQuestSurvey.ui.activities.qnTypes.model.dragDrop;

/**
 * The handler sets this to the id from registerBitmapFromPath, which also keys its image lookup.
 */
public interface Dragable {
	
	/**
	 * @return Drag&Drop ID, this is always the position of the data element in the List.
	 */
	public int getDragDropID();
	
	/**
	 * Loads the position of the data Element.
	 * @param id drag&drop ID to load. This is always the position of the data element in the List
	 */
	public void setDragDropID(int id);	
}
