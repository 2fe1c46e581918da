/*
 * Replacement solver that, instead of substituting placeholders, dispatches each one by its type
 * letter to a matching collector, so referenced ids are gathered while the placeholder itself is
 * replaced by nothing. A and X references go into the expression logic's missing-refs table.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;

public class DispatcherIdCollector extends DispatcherSolver implements IReplacementSolver {

	public DispatcherIdCollector(IBQuestionnaire questionnaire, IBResult result, int subContextId, int questionId,
			DependencyInjection di) {
		super(questionnaire, result, subContextId, questionId, di);
	}

	/**
	 * T and F are handled unconditionally; A, P and X only when MQuestConfiguration.expression_ext
	 * is set; other letters do nothing.
	 */
	public String solve(String type, String key) {
		if (type == null || key == null) // Nothing to collect, always an empty substitution
			return "";

		// Linked Answer
		if (type.equals("T"))
			new LinkedAnswerResolver(qnnaire, result, subContextId, di.bl().responseValueBL(), di.bl().expressionBL())
					.collect(type, key);

		// Formulas
		if (type.equals("F"))
			di.bl().expressionBL().getQuestionIdsOutOfFormula(key);

		// ACL Queries
		if (type.equals("A") && MQuestConfiguration.expression_ext)
			new ACLResolver(qnnaire, result, subContextId, questionId, di).collect(type, key,
					di.bl().expressionBL().getMissingRefs());

		// Local Print jobs
		if (type.equals("P") && MQuestConfiguration.expression_ext)
			new PrintResolver(qnnaire, result, subContextId, questionId, di).collect(type, key);

		// External ACL Queries
		if (type.equals("X") && MQuestConfiguration.expression_ext)
			new XACLResolver(qnnaire, result, subContextId, questionId, di).collect(type, key,
					di.bl().expressionBL().getMissingRefs());

		// Every path returns an empty string, whatever was collected.
		return "";
	}
}
