/*
 * Serializable holder pairing a quota variable name with its integer base value; both start unset
 * (null and 0) and are filled only through the setters.
 */
package de.dalvorio.mQuest.core.model;

import java.io.Serializable;

public class QuotaBaseValueTO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String quotaVarname;
	private int quotaBaseValue;
	public void setQuotaVarname(String quotaVarname) {
		this.quotaVarname = quotaVarname;
	}
	public String getQuotaVarname() {
		return quotaVarname;
	}
	public void setQuotaBaseValue(int quotaBaseValue) {
		this.quotaBaseValue = quotaBaseValue;
	}
	public int getQuotaBaseValue() {
		return quotaBaseValue;
	}
}
