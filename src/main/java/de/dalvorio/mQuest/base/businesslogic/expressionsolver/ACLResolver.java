/*
 * Resolves $A placeholders in question text. The part before the first comma picks a value, either
 * a global variable (G_ prefix) or the response to a question, and the part after it names an ACL
 * source in which that value is looked up. solve returns the matching entry's value, while collect
 * only gathers referenced question ids. Lookups go through the providers of DependencyInjection.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.ui.model.IAclEntry;

import java.util.Hashtable;

/**
 * This class resolves the $A variables used in the body of questions
 */
public class ACLResolver implements IReplacementSolver {

	private static IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory
			.getLoggingAdaptor(ACLResolver.class.getCanonicalName());

	protected static final String PARAM_DELIM = ",";
	private final IBQuestionnaire qnnaire;
	private final IBResult result;
	private final int subContextId;
	private final int questionId;
	private DependencyInjection di;

	public ACLResolver(IBQuestionnaire questionnaire, IBResult result, int subContextId, int questionId,
			DependencyInjection di) {
		this.qnnaire = questionnaire;
		this.result = result;
		this.subContextId = subContextId;
		this.questionId = questionId;
		this.di = di;
	}

	public String solve(String type, String key) {
		// Returned for malformed keys, unparsable question ids, failed response lookups and an
		// empty ACL source.
		String result = "???";
		// Needs at least three characters and a comma after the first position, e.g. Q7,towns;
		// keys like 7, or ,towns leave ???.
		if (key != null && key.length() >= 3 && key.indexOf(PARAM_DELIM) > 0) {
			String aref = key.substring(0, key.indexOf(PARAM_DELIM));
			String content;
			if (aref.startsWith("G_")) {
				// global variable
				content = (String) new GVFormulaVariableSolver(this.result, di.dao().propertyDao()).solveVar(aref);
			} else {
				// question reference
				String qkey = aref.startsWith("Q") ? aref.substring(1) : aref;
				int qId = -1;
				try {
					qId = Integer.parseInt(qkey);
				} catch (Exception e) {
					cat.error("Only int values allowed in $A for question id: <" + key + ">");
					return result;
				}

				QuestionVariable qVar = new QuestionVariable();
				// The response is read in the iteration given by subContextId.
				qVar.setIterationId(subContextId);
				qVar.setQuestionId(qId);
				try {
					content = di.bl().responseValueBL().getValue4QuestVar(qnnaire, this.result, qVar, true);
				} catch (Exception e1) {
					return result;
				}
			}

			// Everything after the first comma, so Q7,towns yields the source towns.
			String aclSource = key.substring(key.indexOf(PARAM_DELIM) + 1, key.length());

			String onQuest = modifyKey(content);
			if (aclSource.length() > 0) {
				// With a source present the default becomes an empty string, returned when the
				// value is empty or no entry matches.
				result = "";
				if (onQuest != null && !"".equals(onQuest)) {
					IAclEntry entry = di.bl().aclBL().getExpressionAclSource(qnnaire, 
							this.result, questionId, aclSource, null).getAccurateACLEntry(onQuest);
					if (entry != null) {
						result = entry.getValue();
					}
				}
			} else
				result = "???";
		}
		return result;
	}

	/**
	 * Collects the referenced question id of the given $A key into the given table.
	 */
	public void collect(String type, String key, Hashtable elements) {
		if (key != null && key.length() >= 3 && key.indexOf(PARAM_DELIM) > 0) {
			String aref = key.substring(0, key.indexOf(PARAM_DELIM));
			String qkey = aref.startsWith("Q") ? aref.substring(1) : aref;
			int qId = -1;
			try {
				qId = Integer.parseInt(qkey);
				if (qId == -1) {
					return;
				}
			} catch (Exception e) {
				cat.error("Only int values allowed in $A for question id: <" + key + ">");
				return;
			}
			// The id is both key and value, so repeated references collapse into one entry.
			elements.put(new Integer(qId), new Integer(qId));
		}
	}

	/**
	 * Used to allow an extension of mapping the ACL key by overwriting this
	 * method.
	 *
	 * @param substitutedKey
	 * @return mapped or unmapped key.
	 */
	protected String modifyKey(String substitutedKey) {
		// The base version returns the value unchanged.
		return substitutedKey;
	}

}
