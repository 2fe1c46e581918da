package de.dalvorio.mQuest.base.businesslogic.impl;

/**
 * Holds a referenced id together with a reference kind given by one of the constants below.
 */
public class QuestionReference {

	public static final int VALIDATION = 2;
	public static final int FILTER_PRO = 1;
	public static final int BRANCHING = 3;
	public static final int FILTER_SIMPLE = 4;
	public static final int TEXT = 5;
	public static final int INCLUDED_ANSWERS = 6;

	private int referenceID = 0;
	private int type = VALIDATION;

	/**
	 * Neither the id nor the type is checked; any int is accepted, including values outside the
	 * constants.
	 */
	public QuestionReference(int referenceID,int type) { 
		super();
		this.referenceID = referenceID;
		this.type = type;
	}

	/**
	 * @return Returns the referenceID.
	 */
	public int getReferenceID() {
		return referenceID;
	}

	/**
	 * @param referenceID
	 *          The referenceID to set.
	 */
	public void setReferenceID(int referenceID) {
		this.referenceID = referenceID;
	}

	/**
	 * @return Returns the type.
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type
	 *          The type to set.
	 */
	public void setType(int type) {
		this.type = type;
	}
}
