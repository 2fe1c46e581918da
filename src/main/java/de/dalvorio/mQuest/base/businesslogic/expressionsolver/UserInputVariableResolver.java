/*
 * Replaces a user-input reference with the answer stored for it in the current result. The value
 * is parsed by AnswerReferenceMatcher, and the response for its first part is fetched through
 * SequenceBL. The response's acl key is preferred over its text. Anything that cannot be resolved
 * yields an empty string, never null.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.businesslogic.impl.SequenceBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;

public class UserInputVariableResolver implements IReplacementSolver {

	public static final String U = "U";

	private final IBQuestionnaire questionnaire;
	private final IBResult result;
	private final SequenceBL sequenceBl;

	public UserInputVariableResolver(IBQuestionnaire questionnaire, IBResult result, SequenceBL sequenceBl) {
		this.questionnaire = questionnaire;
		this.result = result;
		this.sequenceBl = sequenceBl;
	}

	public String solve(String prefix, String value) {
		AnswerReferenceMatcher ref = AnswerReferenceMatcher.fromString(value);
		String result = "";
		// A value that does not parse into a reference leaves the result empty; the prefix
		// argument is not used.
		if (ref != null) {
			IBResponse sequenceReponse = sequenceBl.getResponse(ref.first(), this.result, questionnaire);
			if (sequenceReponse != null) {
				// look for acl key first; return it if present
				String responseText = sequenceReponse.getResponseAclKey();
				// An empty acl key counts as absent, so the response text is used instead.
				if (responseText != null && responseText.length() > 0) {
					result = responseText;
					return result;
				}

				// if no acl key available return the text value if present
				responseText = sequenceReponse.getResponseText();
				if (responseText != null) {
					result = responseText;
				}
			}
		}

		return result;
	}

}
