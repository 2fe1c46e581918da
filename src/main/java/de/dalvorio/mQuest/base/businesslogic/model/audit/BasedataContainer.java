/*
 * Wraps a list of Basedata behind a getter and setter; the list stays null until set.
 */
package de.dalvorio.mQuest.base.businesslogic.model.audit;

import java.util.List;

public class BasedataContainer {

	private List<Basedata> basedata;

	public List<Basedata> getBasedata() {
		return basedata;
	}

	public void setBasedata(List<Basedata> basedata) {
		this.basedata = basedata;
	}
}
