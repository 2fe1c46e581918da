/*
 * Subclass of BRotationItem whose copy constructor takes the rotation id and sequence from another
 * item; the rotation id lives in this class's own field.
 */
package de.dalvorio.mQuest.base.sync;

import de.dalvorio.mQuest.base.businesslogic.model.impl.BRotationItem;

public class BRotationItemWrapper extends BRotationItem {
	
	private static final long serialVersionUID = -6781008663157089551L;
	public BRotationItemWrapper(){
		super();
	}
	public BRotationItemWrapper(BRotationItem impl){
		super();
		setRotationId(impl.getRotationId());
		setSequence(impl.getSequence());
		
	}
	private int rotationId;
	
	public int getRotationId() {
		return rotationId;
	}
	public void setRotationId(int rotationId) {
		this.rotationId = rotationId;
	}

}
