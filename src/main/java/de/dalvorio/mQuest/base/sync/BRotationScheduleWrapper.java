/*
 * Copies a BRotationSchedule's chapter id and type, and holds its rotation items as
 * BRotationItemWrapper copies in this class's own array.
 */
package de.dalvorio.mQuest.base.sync;

import de.dalvorio.mQuest.base.businesslogic.model.impl.BRotationSchedule;

public class BRotationScheduleWrapper extends BRotationSchedule{
	
	private static final long serialVersionUID = -2825896862314221655L;
	
	public BRotationScheduleWrapper(){
		super();
	}
	
	public BRotationScheduleWrapper(BRotationSchedule impl){
		super();
		setChapterId(impl.getChapterId());
		setType(impl.getType());
		// A null item array leaves rotationItems null and an empty one gives an empty wrapper
		// array; three items give three new wrappers in the same order.
		if(impl.getRotationItems()!=null){
			BRotationItemWrapper[] wrapper = new BRotationItemWrapper[impl.getRotationItems().length];
			for(int i =0; i<impl.getRotationItems().length;i++){
				wrapper[i] = new BRotationItemWrapper(impl.getRotationItems()[i]);
			}
			this.rotationItems = wrapper;
			
		}

	}
	
	
	private BRotationItemWrapper[] rotationItems = null;

	public BRotationItemWrapper[] getRotationItems() {
		return rotationItems;
	}

	public void setRotationItems(BRotationItemWrapper[] rotationItems) {
		this.rotationItems = rotationItems;
	}	
	
}
