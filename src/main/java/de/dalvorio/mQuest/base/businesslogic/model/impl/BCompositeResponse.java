package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.ui.model.ICompositeResponse;
import de.dalvorio.mQuest.base.ui.model.IResponse;

import java.util.Vector;

/**
 * Business Layer Implementation of <code>ICompositeResponse</code>
 */

public class BCompositeResponse extends BResponse implements
        ICompositeResponse {
	private static final long serialVersionUID = 1L;
    private Vector compositeResponseList;

	/**
	 * Method to return composite response list.
	 * @return <code>Vector</code> object 
	 */
	public Vector getCompositeResponseList() {
		return this.compositeResponseList;
	}

	/**
	 * Sets the Composite Response List
	 * @param newCompositeResponseList vector object
	 */
	public void setCompositeResponseList(Vector newCompositeResponseList) {
		this.compositeResponseList = newCompositeResponseList ;
	}

    /**
     * @see ICompositeResponse#getReponse(int)
     */
	public IResponse getReponse(int questionId) {
		// Linear scan that returns the first element with a matching question id. Null elements
		// are skipped, and null is returned when the list is null or nothing matches. Every
		// non-null element must be an IBResponse, or the cast throws.
		IBResponse response;
		if(compositeResponseList!=null){
			for(int k=0;k<compositeResponseList.size();k++){
				response = (IBResponse)compositeResponseList.elementAt(k);
				if(response!=null && response.getQuestionId()==questionId){
                    return response;
				}
			}
		}
		return null;
	}
}
