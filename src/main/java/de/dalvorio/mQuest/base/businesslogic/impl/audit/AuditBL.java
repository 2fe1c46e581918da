/*
 * Audit logic over the current survey. Base data are parsed from a JSON attachment and keyed by
 * id, and the task's base data ids are resolved against them, with placeholders for unknown ids.
 * Criteria are gathered by walking the questioning tree with anonymous ITreeElementCheck callbacks
 * that fill final local collections. getTopicCriteria builds TestCriterion objects per criterion
 * chapter, sets their state from deviation indicator answers and adds affected base data from
 * contract-selection answers. The two scoring methods then turn criteria into Contract entries,
 * either by counting per base data id or by delegating to TopicContractEvaluator.
 */
package de.dalvorio.mQuest.base.businesslogic.impl.audit;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.ITreeElementCheck;
import de.dalvorio.mQuest.base.businesslogic.impl.TreeBL;
import de.dalvorio.mQuest.base.businesslogic.impl.TreeType;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.audit.Basedata;
import de.dalvorio.mQuest.base.businesslogic.model.audit.BasedataContainer;
import de.dalvorio.mQuest.base.businesslogic.model.audit.TestCriterion;
import de.dalvorio.mQuest.base.businesslogic.model.audit.custom.AuditContractEvaluator;
import de.dalvorio.mQuest.base.businesslogic.model.audit.custom.Contract;
import de.dalvorio.mQuest.base.businesslogic.model.audit.custom.TopicContractEvaluator;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AuditBL
{
	private static final IMQuestLoggingAdaptor	log	= AbstractLoggingAdaptorFactory
			.getLoggingAdaptor("AuditBL");
	private final DependencyInjection			di;

	public AuditBL(DependencyInjection di)
	{
		this.di = di;
	}

	/**
	 * Return all available base-data as a map -> 'id' -> basedata instances.
	 */
	public Map<String, Basedata> getBaseDataModel()
	{
		Map<String, Basedata> baseDataById = new HashMap<String, Basedata>();

		Survey survey = di.model().survey();
		if (survey == null)
			return baseDataById;

		String filename = SurveyModel.Audit.getBasedataAttachmentFilename(survey
				.getQuestionnaire());
		// Base data come from a JSON attachment of the current task and questionnaire; a null
		// container leaves the map empty.
		BasedataContainer baseData = AbstractQuestioningBaseFactory.getInstance()
				.getQuestioningEnvAdaptor().jsonFromAttachment(filename, BasedataContainer.class,
						survey.getTask().getId(), survey.getQuestionnaire().getQuestionnaireId());
		if (baseData == null)
			return baseDataById;

		// With duplicate ids in the attachment, the later entry replaces the earlier one.
		for (Basedata d : baseData.getBasedata())
			baseDataById.put(d.getId(), d);

		return baseDataById;
	}

	public List<String> getTaskBaseDataIds()
	{
		Survey survey = di.model().survey();
		if (survey == null)
			return Collections.emptyList();
		// getTaskBaseData keeps the order of these ids.
		return SurveyModel.Audit.getTaskBaseData(survey.getTask(), survey.getQuestionnaire());
	}

	public List<Basedata> getTaskBaseData()
	{
		return getBaseDataFor(getTaskBaseDataIds(), getBaseDataModel());
	}

	/**
	 * Get all base data defined by the ids and stored inside the model. If a model
	 * base data id cannot be mapped to a model entry, a descriptor with default
	 * values will be created and added.
	 */
	public List<Basedata> getBaseDataFor(List<String> taskBaseDataIds,
			Map<String, Basedata> baseDataById)
	{
		List<Basedata> baseDataModel = new ArrayList<Basedata>();
		// The output has one entry per requested id, in the same order, with duplicates kept. For
		// example, "C7" missing from the map yields a new Basedata whose id and name are both
		// "C7".
		for (String taskBaseDataId : taskBaseDataIds)
		{
			Basedata baseData = baseDataById.get(taskBaseDataId);
			if (baseData == null)
			{
				log.info("Cannot find base-data for ID: " + taskBaseDataId);
				baseData = new Basedata();
				baseData.setId(taskBaseDataId);
				baseData.setName(taskBaseDataId);
			}
			baseDataModel.add(baseData);
		}
		return baseDataModel;
	}

	private String getBaseDataName(Map<String, Basedata> baseDataById, String baseDataId)
	{
		// Falls back to the id both for unknown ids and for entries without a name, and logs only
		// the latter.
		Basedata d = baseDataById.get(baseDataId);
		if (d == null)
			return baseDataId;
		String name = d.getName();
		if (name == null)
		{
			log.info("Cannot map base-data name for ID: " + baseDataId);
			return baseDataId;
		}
		return name;
	}

	/**
	 * Returns contract identifiers which are required by criteria in the topic
	 * hierarchy and available in the active task.
	 */
	public List<String> getContractsOfTopic(ISurveyElement topic)
	{
		Survey survey = di.model().survey();
		if (survey == null)
			return Collections.emptyList();

		// 1. Get all base data defined by task.
		List<String> taskBaseDataIds = SurveyModel.Audit.getTaskBaseData(survey.getTask(),
				survey.getQuestionnaire());

		// 2. Collect all base data of the topic
		List<String> topicBaseDataIds = collectContractsAvailableIn(topic);

		// 3. Get the intersection of the sets
		List<String> applicableBaseData = DataStructUtil.getIntersection(topicBaseDataIds,
				taskBaseDataIds);

		return applicableBaseData;
	}

	// Build common set of identifiers for all contracts in criteria in the given
	// element.
	private List<String> collectContractsAvailableIn(ISurveyElement topic)
	{
		if (topic == null)
			return Collections.emptyList();

		Survey survey = di.model().survey();
		if (survey == null)
			return Collections.emptyList();

		// Every criterion chapter in the subtree adds its availableBaseData here, so this holds
		// the union, and the set drops repeated ids. The returned list does not keep any
		// particular order.
		final Set<String> commonBaseDataIdsForAllCriteria = new HashSet<String>();

		SortedHashtable questioningTree = survey.getResult().getQuestioningTree();
		// The walk covers only the topic's part of the questioning tree; a null subtree ends it
		// with an empty list.
		questioningTree = di.bl().treeBL()
				.getSubTree(topic.getSurveyElementId(), TreeType.QUESTIONING, questioningTree,
						survey.getQuestionnaire().getChapters());
		if (questioningTree == null)
			return Collections.emptyList();

		di.bl().treeBL()
				.applyCheckToTreeElements(questioningTree, survey.getQuestionnaire().getChapters(),
						new ITreeElementCheck()
						{

							@Override
							public boolean checkElement(int treeElementId, int elementIndex,
									SortedHashtable subTree, Hashtable iterationHashtable,
									boolean isChapter)
							{
								// Questions return false and add nothing. Chapters without a
								// criterion id return true, while a criterion chapter adds its
								// base data and returns false.
								if (!isChapter)
									return false;

								Chapter chapter = di.model().survey().getQuestionnaire()
										.getChapter(treeElementId);
								if (chapter == null)
									return false;

								String audit_criterion_id = SurveyModel.Audit
										.getCriterionId(chapter);
								if (audit_criterion_id == null)
									return true;

								// Only availableBaseData of this criterion is read.
								TestCriterion criterion = TestCriterion.build(audit_criterion_id,
										"not-used", chapter);
								commonBaseDataIdsForAllCriteria.addAll(criterion.availableBaseData);
								return false;
							}
						});
		return new ArrayList<String>(commonBaseDataIdsForAllCriteria);
	}

	public Map<String, List<TestCriterion>> getAuditCriteria(List<Basedata> relevantBaseData)
	{
		// Empty input or a missing survey gives an immutable empty map.
		if (relevantBaseData == null || relevantBaseData.isEmpty())
			return Collections.emptyMap();

		final List<String> baseDataIds = new ArrayList<String>();
		for (Basedata bd : relevantBaseData)
			baseDataIds.add(bd.getId());

		Survey survey = di.model().survey();
		if (survey == null)
			return Collections.emptyMap();

		// Keyed by topic id; a later chapter with the same topic id replaces the earlier list.
		final Map<String, List<TestCriterion>> groupedCriteria = new HashMap<String, List<TestCriterion>>();
		final IBResult result = survey.getResult();
		final IBQuestionnaire questionnaire = survey.getQuestionnaire();
		SortedHashtable resultTree = result.getQuestioningTree();
		SortedHashtable chapters = questionnaire.getChapters();
		di.bl().treeBL().applyCheckToTreeElements(resultTree, chapters, new ITreeElementCheck()
		{
			@Override
			public boolean checkElement(int treeElementId, int elementIndex,
					SortedHashtable subTree, Hashtable iterationHashtable, boolean isChapter)
			{
				// Skip if not a chapter
				if (!isChapter)
					return true;

				Chapter chapter = questionnaire.getChapter(treeElementId);
				if (chapter == null)
					return false;

				// A chapter with a topic id gets its criteria from getTopicCriteria on its own
				// subtree and returns false. Chapters without one, and all non-chapter elements,
				// return true.
				String topic_id = SurveyModel.Audit.getTopicId(chapter);
				if (topic_id == null)
					return true;

				List<TestCriterion> criteria = getTopicCriteria(chapter, baseDataIds);
				groupedCriteria.put(topic_id, criteria);
				return false;
			}
		});
		return groupedCriteria;
	}

	/**
	 * Walks the topic's questioning subtree in tree order, and the callback's two fields carry
	 * context between calls. iterationId names the last criterion chapter that was entered, so
	 * later questions update that criterion. dynamicChapterId is the latest dynamic chapter
	 * iteration, used to read contract-selection responses. A repeated criterion id replaces the
	 * earlier criterion in the map.
	 */
	public List<TestCriterion> getTopicCriteria(ISurveyElement topic, final List<String> baseDataIds)
	{
		final String topicId = SurveyModel.Audit.getTopicId(topic);
		if (topicId == null)
			return Collections.emptyList();
		if (baseDataIds.isEmpty())
			return Collections.emptyList();

		final Map<String, TestCriterion> criteria = new HashMap<String, TestCriterion>();

		final Survey survey = di.model().survey();
		final IBQuestionnaire questionnaire = survey.getQuestionnaire();
		final IBResult result = survey.getResult();
		SortedHashtable questioningTree = result.getQuestioningTree();
		final SortedHashtable chapters = questionnaire.getChapters();

		final int topicTreeElementId = topic.getSurveyElementId();
		final TreeBL treeBL = di.bl().treeBL();
		SortedHashtable questioningTopicSubTree = treeBL
				.getSubTree(topicTreeElementId, TreeType.QUESTIONING, questioningTree, chapters);
		// The result subtree decides, per criterion chapter, whether any result exists beneath it.
		final SortedHashtable resultTopicSubTree = treeBL.getSubTree(topicTreeElementId,
				TreeType.RESULT, result.getResultTree(), chapters);

		di.bl().treeBL().applyCheckToTreeElements(questioningTopicSubTree, chapters,
				new ITreeElementCheck()
				{
					String iterationId			= "";
					int		dynamicChapterId	= 0;

					@Override
					public boolean checkElement(int treeElementId, int elementIndex,
							SortedHashtable subTree, Hashtable iterationHashtable, boolean isChapter)
					{
						if (isChapter)
						{
							Chapter chapter = questionnaire.getChapter(treeElementId);
							if (chapter == null)
							{
								// A chapter id unknown to the questionnaire counts as a dynamic
								// chapter iteration when dynamicChapterBL finds one for this
								// index. Its id is then remembered and true is returned; otherwise
								// false.
								boolean isDynamicChapterIteration = di.bl().dynamicChapterBL()
										.getDynamicChapterIteration(elementIndex, treeElementId,
												survey.getResult()) != null;
								if (isDynamicChapterIteration)
									dynamicChapterId = treeElementId;
								return isDynamicChapterIteration;
							}

							String critertionId = SurveyModel.Audit.getCriterionId(chapter);
							if (critertionId != null)
							{
								// Create new criterion.
								TestCriterion criterion = TestCriterion.build(critertionId,
										topicId, chapter);
								criteria.put(critertionId, criterion);

								// Determine state of criterion.
								SortedHashtable resultChapterSubTree = treeBL
										.getSubTree(treeElementId, TreeType.RESULT,
												resultTopicSubTree, chapters);
								// Without a result subtree the state is set to 1 and false is
								// returned, so iterationId keeps pointing at the previous
								// criterion.
								if (resultChapterSubTree == null)
								{
									criterion.state = 1;
									return false;
								}
								// Store context.
								this.iterationId = critertionId;
								this.dynamicChapterId = 0;
								return true;
							}

							// No new criterion, just apply new audit chapter id and state of
							// criterion.
							TestCriterion criterion = criteria.get(iterationId);
							// Other chapters return true only when the current criterion's state
							// is 4, which is set below when its deviation indicator has a code
							// starting with "neg".
							return (criterion.state == 4) ? true : false;
						}
						else
						{
							// Get question.
							IBQuestion question = di.dao().questionnaireDao()
									.getQuestion(treeElementId, questionnaire);

							// Determine value of deviation indicator.
							if (SurveyModel.Audit.isDeviationIndicator(question))
							{
								IBResponse response = di.dao().resultDao()
										.getResponse(questionnaire.getQuestionnaireId(), result,
												-1L, question.getQuestionId());
								// Any selected code starting with "neg" sets state 4, otherwise 2.
								// Codes {"p1"} give 2, {"p1", "neg2"} give 4, and no selection
								// gives 2.
								boolean hasNegatives = false;
								for (String code : di.bl().responseValueBL()
										.getSelectedChoiceAnswerCodes(question, response))
								{
									hasNegatives |= code.startsWith("neg");
								}
								criteria.get(iterationId).state = (!hasNegatives) ? 2 : 4;
							}

							// Collect base data ids involved in criterion.
							if (SurveyModel.Audit.isContractSelection(question))
							{
								// The response is read for the current dynamic chapter iteration,
								// and its selected codes become affected base data of the current
								// criterion.
								IBResponse importantCationQuestionResponse = di.dao().resultDao()
										.getResponse(questionnaire.getQuestionnaireId(), result,
												dynamicChapterId, question.getQuestionId());
								Set<String> basedataIds = di.bl().responseValueBL()
										.getSelectedChoiceAnswerCodes(question,
												importantCationQuestionResponse);
								criteria.get(iterationId).affectedBaseData.addAll(basedataIds);
							}
							return true;
						}
					}
				});

		// The list follows HashMap iteration order, not tree order.
		return new ArrayList<TestCriterion>(criteria.values());
	}

	/**
	 * Pools the criteria of all topics and counts, per base data id, the criteria listing it as
	 * available and the critical ones among them. It also counts affected listings, but only for
	 * ids already listed as available by this or an earlier criterion. For example, a critical
	 * criterion with available {X} and affected {X, Z} gives X requirement 1, must-have 1, not-met
	 * 1, not-met must-have 1, and Z is ignored.
	 */
	public List<Contract> getBaseDataScores(List<Basedata> reqBaseData,
			Map<String, List<TestCriterion>> groupedCriteria, IBQuestionnaire questionnaire)
	{
		// Create the relevant criteria list and map.
		List<TestCriterion> criteria = new ArrayList<TestCriterion>();
		Map<String, AuditContractEvaluator> auditEvaluators = new HashMap<String, AuditContractEvaluator>();
		final List<Contract> entries = new ArrayList<Contract>();
		for (List<TestCriterion> u : groupedCriteria.values())
			criteria.addAll(u);

		// Fill the fulfilled and the total count for each required base data entry.
		for (TestCriterion c : criteria)
		{
			for (String bd_id : c.availableBaseData)
			{
				AuditContractEvaluator eval = auditEvaluators.get(bd_id);
				if (eval == null)
				{
					eval = new AuditContractEvaluator();
					auditEvaluators.put(bd_id, eval);
				}
				eval.requirementCount++;
				eval.mustHaveCount += (c.isCritical) ? 1 : 0;
			}
			for (String bd_id : c.affectedBaseData)
			{
				AuditContractEvaluator eval = auditEvaluators.get(bd_id);
				if (eval != null)
				{
					eval.notMetRequirementCount++;
					eval.notMetMustHaveCount += (c.isCritical) ? 1 : 0;
				}
			}
		}

		// One contract is made per requested base data, in reqBaseData order; ids with no counts
		// get AuditContractEvaluator.unknown as their state.
		for (Basedata bd : reqBaseData)
		{
			AuditContractEvaluator eval = auditEvaluators.get(bd.getId());
			Contract contract = new Contract();
			contract.id = bd.getId();
			contract.name = bd.getName();
			contract.state = (eval != null) ? eval.determineState(questionnaire)
					: AuditContractEvaluator.unknown(questionnaire);

			entries.add(contract);
		}
		return entries;
	}

	public List<Contract> getBaseDataStates(IBQuestionnaire questionnaire,
			List<String> availableBaseData, List<TestCriterion> criteria,
			Map<String, Basedata> availableBaseDataMap)
	{
		List<Contract> baseDataStates = new ArrayList<Contract>();
		// One contract per id in list order. Each is evaluated against the full criteria list, and
		// its name falls back to the id.
		for (String id : availableBaseData)
		{
			TopicContractEvaluator eval = new TopicContractEvaluator(id, criteria, questionnaire);
			Contract state = new Contract();
			state.id = id;
			state.name = getBaseDataName(availableBaseDataMap, id);
			state.requirement_count = eval.getNumberOfAvailableCriteria();
			state.state = eval.determineState();
			baseDataStates.add(state);
		}

		return baseDataStates;
	}
}
