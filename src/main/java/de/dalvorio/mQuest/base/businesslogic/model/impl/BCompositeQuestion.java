package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion;
import de.dalvorio.mQuest.mese.types.CompositeCompareModel;

import java.util.Vector;

/**
 * Business Layer Implementation of <code>ICompositeQuestion</code>
 */

public class BCompositeQuestion extends BQuestion implements ICompositeQuestion {
	private static final long serialVersionUID = 1L;
	/**
	 * Raw Vectors, so element types are not checked. actionEvents and compareModel stay null until
	 * their setters run.
	 */
	private Vector compositeQnList;
	private Vector actionEvents;
	private CompositeCompareModel compareModel;

    /**
     * Constructor for this class.
     * @param compositeQnList <code>Vector</code> object
     */
    public BCompositeQuestion(Vector compositeQnList) {
          // Keeps the caller's Vector itself, so later edits to it change this question's list.
          this.compositeQnList = compositeQnList;
          // 9: composite question type
          setType(9);		
    }
    
    /**
     * @see de.dalvorio.mQuest.base.ui.model.ICompositeQuestion#getCompositeQnList()
     */
    public Vector getCompositeQnList() {
        return this.compositeQnList;
    }

	/**
	 * Sets the composite question list
	 *
	 * @param compositeQnList Vector Object which will set into this Class object
	 */
	public void setCompositeQnList(Vector compositeQnList) {
		this.compositeQnList = compositeQnList;
	}

	/**
	 * Vector containing the composite action events
	 *
	 * @return Vector of action events
	 */
	public Vector getActionEvents() {
		return actionEvents;
	}

	/**
	 * Setter for composite action events
	 *
	 * @param actionEvents Vector containing the actionevents
	 */
	public void setActionEvents(Vector actionEvents) {
		this.actionEvents = actionEvents;
	}

	/**
	 * @see ICompositeQuestion#getCompositeCompareModel() 
	 */
	public CompositeCompareModel getCompositeCompareModel() {
		return this.compareModel;
	}

	public void setCompositeCompareModel(CompositeCompareModel model) {
		this.compareModel = model;
	}
}
