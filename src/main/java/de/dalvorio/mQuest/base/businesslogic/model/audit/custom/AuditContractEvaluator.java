/*
 * Turns caller-set requirement counters into an AuditContractState with a rounded-up met
 * percentage, must-have counts, a pass value, and a term and color from SurveyModel.Audit. The
 * static unknown method needs no counters.
 */
package de.dalvorio.mQuest.base.businesslogic.model.audit.custom;

import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;

public class AuditContractEvaluator {

	public int requirementCount = 0;
	public int notMetRequirementCount = 0;
	public int mustHaveCount = 0;
	public int notMetMustHaveCount = 0;

	public AuditContractState determineState(IBQuestionnaire questionnaire) {

		AuditContractState state = new AuditContractState();

		// Rounded up, so 90 of 101 requirements met gives 89.1, which becomes 90 and can still
		// pass.
		state.percentage = (int) Math.ceil(100.0 * (requirementCount - notMetRequirementCount) / requirementCount);
		state.mustHaveCount = mustHaveCount;
		state.metMustHaveCount = mustHaveCount - notMetMustHaveCount;

		// Passing needs a percentage of at least 90 and no missed must-have, so one missed
		// must-have fails even at 100.
		state.value = (state.percentage >= 90 && notMetMustHaveCount == 0) ? AuditContractState.PASSED : AuditContractState.NOT_PASSED;
		state.term = SurveyModel.Audit.auditContractStateTerm(state.value, questionnaire);
		state.color = SurveyModel.Audit.auditContractStateColor(state.value, questionnaire);

		return state;
	}
	
	public static AuditContractState unknown(IBQuestionnaire questionnaire) {

		AuditContractState state = new AuditContractState();

		state.percentage = 0;
		state.mustHaveCount = 0;
		state.metMustHaveCount = 0;
		state.value = AuditContractState.UNKNOWN;
		state.term = SurveyModel.Audit.auditContractStateTerm(state.value, questionnaire);
		state.color = SurveyModel.Audit.auditContractStateColor(state.value, questionnaire);

		return state;
	}
}
