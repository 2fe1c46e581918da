/*
 * Expression-parser function that reads one value from an ACL. Its single string argument names a
 * column, the ACL and an optional condition; the condition becomes an SQL filter for the current
 * questionnaire, result and subContextId, and the chosen column of the first matching hit is
 * pushed back onto the parser stack. Invalid arguments or no hits push an empty string.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.acl.SQLFilter;
import de.dalvorio.mQuest.base.businesslogic.impl.AclTools;
import de.dalvorio.mQuest.base.businesslogic.impl.ISurveyLogicProvider;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;

import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.nfunk.jep.ParseException;

public class ACLSelectFunction extends AbstractContextSensitiveFunction {

	/**
	 * The expected number of parameters for this function.
	 */
	public static final int NUMBER_OF_FUNCTION_PARAMS = 1;

	/**
	 * Groups: column number, ACL name, optional .acl or .macl extension, optional condition after
	 * a semicolon; e.g. col2;stores.macl;x gives column 2, ACL stores, type 102, condition x.
	 */
	private static final String ACL_SELECT_REGEX = "col(\\d+);([a-zA-Z0-9]+)(\\.macl|\\.acl)?;?(.+)?";
	private static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(ACLSelectFunction.class.getCanonicalName());

	private final Pattern acl_select_pattern = Pattern.compile(ACL_SELECT_REGEX);
	private final String taskId;
	private final IBQuestionnaire questionnaire;
	private final IBResult result;
	private final ISurveyLogicProvider surveyLogicProvider;

	/**
	 * Creates a new function with a single parameter.
	 * 
	 */
	public ACLSelectFunction(String taskId, IBQuestionnaire questionnaire, IBResult result, ISurveyLogicProvider surveyLogicProvider) {
		this.taskId = taskId;
		this.questionnaire = questionnaire;
		this.result = result;
		this.surveyLogicProvider = surveyLogicProvider;
		this.numberOfParameters = NUMBER_OF_FUNCTION_PARAMS;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.nfunk.jep.function.PostfixMathCommand#run(java.util.Stack)
	 */
	@Override
	public void run(Stack stack) throws ParseException {
		String params = (String) stack.pop();

		Matcher matcher = this.acl_select_pattern.matcher(params);

		String result = "";
		if (matcher.matches()) {
			// Clamped to at least 1 so the zero-based index columnNumber - 1 below is never
			// negative.
			int columnNumber = Math.max(StringUtil.intFromString(matcher.group(1), 1), 1);
			String aclName = matcher.group(2);
			String extension = matcher.group(3);
			// .macl selects type 102; .acl or no extension selects 101.
			int aclType = (extension != null && extension.endsWith("macl")) ? 102 : 101;
			String condition = matcher.group(4);
			SQLFilter filter = null;
			// Without a condition the fetch is called with a null filter.
			if (condition != null) {
				String aclFilter = AclTools.mapSelectConditionToAclFilter(condition, aclType);
				filter = surveyLogicProvider.aclBL().buildSQLFilter(this.questionnaire, this.result, this.subContextId, aclFilter);
			}
			IAclBaseObject[] hits = surveyLogicProvider.aclBL().fetchAclHitsWhere(this.taskId, this.questionnaire.getQuestionnaireId(), aclName, filter, null);
			if (hits != null && hits.length > 0) {
				// Only the first hit is used; further hits are ignored.
				result = AclTools.getColumnValueFromAclHit(columnNumber - 1, hits[0]);
			}
		} else {
			log.info("Invalid ACL-select expression: " + params);
		}
		// A value is pushed in every case, keeping the parser stack balanced.
		stack.push(result);
	}
}
