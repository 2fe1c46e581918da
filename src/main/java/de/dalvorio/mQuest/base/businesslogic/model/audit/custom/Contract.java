/*
 * Plain holder for a contract's id, name, requirement count and current state.
 */
package de.dalvorio.mQuest.base.businesslogic.model.audit.custom;

public class Contract {

	public String id;
	public String name;
	public int requirement_count;
	public ContractState state;
}
