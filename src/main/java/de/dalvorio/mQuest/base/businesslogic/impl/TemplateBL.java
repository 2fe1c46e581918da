/*
 * Builds a TemplateCoreContext for one questioning state from a map of string template parameters.
 * fillTemplateContext loads the state and then fills ACL hit lists and counter groups. It fills
 * global variables, task parameters and an audit context only when their flags or keys are
 * present. ACL and counter entries are read from indexed keys 1 to 9, and an unindexed key stands
 * in for index 1 only. Every loader reads the same parameter map and state, and the context passed
 * in is changed and returned.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.acl.SQLFilter;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.impl.audit.AdaptionsBL;
import de.dalvorio.mQuest.base.businesslogic.impl.audit.AuditBL;
import de.dalvorio.mQuest.base.businesslogic.model.Counter;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.audit.AuditContext;
import de.dalvorio.mQuest.base.businesslogic.model.audit.Basedata;
import de.dalvorio.mQuest.base.businesslogic.model.audit.TestCriterion;
import de.dalvorio.mQuest.base.businesslogic.model.audit.custom.Contract;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.ICounterDAO;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class TemplateBL {

	private DependencyInjection di;

	/**
	 * Base key for ACL entries: the index is appended directly (template_context_acl3), and
	 * _filter or _sort_by are appended to whichever key was resolved.
	 */
	private final String DEFAULT_TEMPLATE_CONTEXT_ACL_KEY = "template_context_acl";
	private final String DEFAULT_TEMPLATE_CONTEXT_COUNTER_GROUP_KEY = "template_context_counter_group";

	public TemplateBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * fill the templateContext for a specified questioning state  
	 * 
	 * parameters for filtering the acls are taken from the map, following the scheme:
	 * <pre>
	 * [global_variable_prefix]some_key{=some_value}	// ignored, only listed for documentation purposes
	 * [global_variable_prefix]...
	 * 
	 * [task_param_prefix]some_key{=some_value}			// ignored, only listed for documentation purposes
	 * [task_param_prefix]...
	 * 
	 * [acl_key_prefix]						// without index - only used if index 1 is not set
	 * [acl_key_prefix]1						// acl value and optional acl filter and sort parameter are found via the index: 1 to 9
	 * [acl_key_prefix]2={some_value}			// value is the acl name, e.g. myAcl1   ... 
	 * [acl_key_prefix]3
	 * ...
	 * [acl_key_prefix]9
	 *  
	 * and optional filter and sort parameter:
	 * 
	 * [acl_key_prefix]3_filter={some_filter}	// the acl filter statement must match the selected acl 
	 * [acl_key_prefix]3_sort_by={some_filter}	// the acl sort parameter is optional 
	 * 
	 * [counter_group_prefix]					// without index - only used if index 1 is not set
	 * [counter_group_prefix]1					// value is the counter namespace
	 * [counter_group_prefix]2
	 * ...
	 * [counter_group_prefix]9
	 * </pre>
	 * @param qningStateId
	 * @param templateParameters
	 * @param templateContext
	 * @return the filled templateContext
	 * @throws MQuestBusinessException
	 */
	public TemplateCoreContext fillTemplateContext(long qningStateId, Map<String, String> templateParameters, TemplateCoreContext templateContext) throws MQuestBusinessException {


		// Loaded first because every later step uses its task id, questionnaire, result, task or
		// current survey element.
		IQuestioningState state = di.bl().qningStateBL().getQningState(qningStateId);

		templateContext.setAcls(loadAcls(templateParameters, state));

		templateContext.setCounterGroups(loadCounterGroups(templateParameters, state.getTaskId()));
		
		// Only a value that parses as true, such as "true" or "TRUE", enables this; a missing key
		// or "yes" leaves global variables unset.
		if(getBooleanProperty(templateParameters, "template_context_global_variables")) 
			templateContext.setGlobalVariables(AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().getGlobalVarValueConfig());
		
		// Task parameters are also skipped when the state has no task, leaving them unset.
		if(getBooleanProperty(templateParameters, "template_context_task_parameters")) {
			IBTask task = state.getTask();
			if(task != null) {
				templateContext.setTaskParams(task.getTaskParameter());
			}
		}
		
		// Not a boolean: any non-null value triggers the audit load, which then looks for
		// substrings inside it.
		String auditParam = templateParameters.get("template_context_audit");
		if(auditParam != null) {
			templateContext.audit = loadAuditContext(auditParam, state);
		}
		
		return templateContext;
	}
	
	/**
	 * Missing keys count as false, so callers never need their own null check.
	 */
	private boolean getBooleanProperty(Map<String, String> templateParameters, String key) {
		String property = templateParameters.get(key);
		return property != null &&  Boolean.parseBoolean(property);
	}

	/**
	 * For each index 1 to 9, resolves the ACL name, its optional filter and sort key, fetches the
	 * hits and stores them under the name from AclMeta, so two indexes with the same name leave
	 * only the later result.
	 */
	private Map<String, List<IAclBaseObject>> loadAcls(Map<String, String> templateParameters, IQuestioningState state) {

		Map<String, List<IAclBaseObject>> aclMap = new Hashtable<String, List<IAclBaseObject>>();

		for(int i = 1 ; i <= 9 ; i++) {

			String aclKey = DEFAULT_TEMPLATE_CONTEXT_ACL_KEY;
			String aclIndex = DEFAULT_TEMPLATE_CONTEXT_ACL_KEY+i;

			String aclKeyValue = templateParameters.get(aclIndex);

			// Index 1 falls back to the unindexed key, and aclKey then stays unindexed: with only
			// template_context_acl=myAcl1 set, the filter is read from
			// template_context_acl_filter. Otherwise, e.g. index 3, it is read from
			// template_context_acl3_filter.
			if(i == 1 && aclKeyValue == null) 
				aclKeyValue = templateParameters.get(aclKey);
			else
				aclKey = aclIndex;

			if(aclKeyValue != null) {

				AclTools.AclMeta aclMeta = AclTools.getAclMeta(aclKeyValue);

				SQLFilter aclFilter = null;
				String aclFilterStr = templateParameters.get(aclKey+"_filter");
				if(aclFilterStr != null) {
					// The filter text is first mapped using the ACL type, then turned into an
					// SQLFilter against the state's questionnaire and result.
					aclFilterStr = AclTools.mapSelectConditionToAclFilter(aclFilterStr, aclMeta.type);
					aclFilter = di.bl().aclBL().buildSQLFilter(state.getBQuestionnaire(), state.getBResult(), -1, aclFilterStr);
				}

				String aclSortBy = templateParameters.get(aclKey+"_sort_by");

				IAclBaseObject[] acls = 
						di.bl().aclBL().fetchAclHitsWhere(state.getTaskId(), state.getQuestionnaireId(), aclKeyValue, aclFilter, aclSortBy);

				// A null hit array adds no entry for that ACL, while an empty array still adds an
				// empty list.
				if(acls != null) {					
					aclMap.put(aclMeta.name, Arrays.asList(acls));
				}
			}
		}

		return aclMap;
	}

	/**
	 * Same index scheme as the ACLs, but the namespace itself is the map key and there are no
	 * filter or sort options; counters are looked up by task id and namespace.
	 */
	private Map<String, List<Counter>> loadCounterGroups(Map<String, String> templateParameters, String taskId) {

		Map<String, List<Counter>> groups = new Hashtable<String, List<Counter>>();

		ICounterDAO counterDAO = AbstractQuestioningBaseFactory.getInstance().getCounterDAO(); 

		for(int i = 1 ; i <= 9 ; i++) {

			String key = DEFAULT_TEMPLATE_CONTEXT_COUNTER_GROUP_KEY+i;
			String genericKey = DEFAULT_TEMPLATE_CONTEXT_COUNTER_GROUP_KEY;

			String group = templateParameters.get(key);

			// As with ACLs, the unindexed key is consulted only when index 1 is absent.
			if(i == 1 && group == null) 
				group = templateParameters.get(genericKey);

			if(group != null) {
				Counter[] counters = counterDAO.findByTaskIdAndNamespace(taskId, group);
				groups.put(group, Arrays.asList(counters));
			} 
		}

		return groups;
	}
	
	
	/**
	 * Reads flags as substrings of one parameter: "topic-score" wins over "audit-score" because of
	 * the else-if, while both adaption flags are checked on their own.
	 */
	private AuditContext loadAuditContext(String auditParam, IQuestioningState state) {
		
		AuditContext auditContext = new AuditContext();		
		
		AuditBL auditBL = new AuditBL(di);
		// Topic scoring chains four steps on the current survey element: its contracts, the
		// criteria for them, the base data model, and then the scored contracts.
		if(auditParam.contains("topic-score")) {
			
			ISurveyElement topic = state.getCurrentSurveyElement();
			
			List<String> topicContracts = auditBL.getContractsOfTopic(topic);
			
			List<TestCriterion> testCriterion = auditBL.getTopicCriteria(topic, topicContracts);
			
			Map<String, Basedata> baseDataModel = auditBL.getBaseDataModel();
			
			List<Contract> topicContractsScored = auditBL.getBaseDataStates(state.getBQuestionnaire(), topicContracts, testCriterion, baseDataModel);
			
			AuditContext.Topic auditTopicContext = new AuditContext.Topic();
			auditTopicContext.basedata = topicContractsScored;
			
			auditContext.topic = auditTopicContext;
			
		} else if(auditParam.contains("audit-score")) {

			// Audit scoring gets the task's base data, the criteria for each item, and the scores
			// against the state's questionnaire.
			List<Basedata> taskBaseData = auditBL.getTaskBaseData();
			Map<String, List<TestCriterion>> testCriterion = auditBL.getAuditCriteria(taskBaseData);
			
			auditContext.basedata = auditBL.getBaseDataScores(taskBaseData, testCriterion, state.getBQuestionnaire());
		}

		// Created whether or not any adaption flag is set, so templates always find a non-null
		// criterion.
		auditContext.criterion = new AuditContext.Criterion();
		
		if(auditParam.contains("adaptions-hint")) {
			
			AdaptionsBL adaptionsBL = new AdaptionsBL(di);
			ISurveyElement se = state.getCurrentSurveyElement();
			auditContext.criterion.hint = adaptionsBL.getHintAdaptions(se);
		}
		
		if(auditParam.contains("adaptions-help")) {
			
			AdaptionsBL adaptionsBL = new AdaptionsBL(di);
			ISurveyElement se = state.getCurrentSurveyElement();
			auditContext.criterion.help = adaptionsBL.getHelpAdaptions(se);
		}
		
		return auditContext;
	}
}
