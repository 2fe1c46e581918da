/*
 * Shared state fields: a value code, a display term and color, and deviation counts.
 */
package de.dalvorio.mQuest.base.businesslogic.model.audit.custom;

public class ContractState {

	public int value = 0;
	public String term = "";
	public String color = "";
	
	public int deviation_count = 0;
	public int no_deviation_count = 0;
}
