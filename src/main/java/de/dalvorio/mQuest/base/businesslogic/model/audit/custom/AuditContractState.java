/*
 * Audit contract state that adds the met percentage and must-have counts; value holds one of the
 * three codes below.
 */
package de.dalvorio.mQuest.base.businesslogic.model.audit.custom;

public class AuditContractState extends ContractState {

	public static final int UNKNOWN = -1;
	public static final int NOT_PASSED = 0;
	public static final int PASSED = 1;

	public int percentage = 0;
	public int mustHaveCount = 0;
	public int metMustHaveCount = 0;
}
