package de.dalvorio.mQuest.base.businesslogic.impl.audit;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.ITreeElementCheck;
import de.dalvorio.mQuest.base.businesslogic.impl.PrepareElementBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ResponseBL;
import de.dalvorio.mQuest.base.businesslogic.impl.TreeType;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BMessage;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Marks every unanswered deviation indicator in a chapter as "criterion fulfilled", saves the
 * responses and returns the rebuilt chapter.
 */
public class MarkCriteriaBL
{

	private final DependencyInjection	di;

	public MarkCriteriaBL(DependencyInjection di)
	{
		this.di = di;
	}

	/**
	 * The argument must be an IBChapter. Without a survey the chapter is returned unchanged and no
	 * message is added.
	 */
	public IBChapter markCriteriaInSubChapter(ISurveyElement subChapter)
	{
		// Cast parent chapter.
		IBChapter sub_chapter = (IBChapter) subChapter;

		Survey survey = di.model().survey();
		if (survey == null)
			return sub_chapter;

		// 1. Mark test criteria in current chapter.
		List<String> fulfilledCriteria = markTestCriteria(sub_chapter, survey);

		// 2. Build the new element for redraw the UI.
		IBChapter replacementChapter = di.bl().chapterBL()
				.buildChapterQuestion(sub_chapter, survey.state().pathCache());

		// 3. Prepare the replacement chapter for displaying.
		new PrepareElementBL(di).prepareSurveyElementToShow(replacementChapter, 1);

		// 4. Add message with criteria information.
		BMessage message = new BMessage();
		// The count covers only the criteria marked automatically by this call. Example: three
		// criteria, two of them unanswered, give "2" followed by the fulfilled text; zero gives
		// the no-open-criteria text.
		message.setMessageType(4);
		message.setTitle(I18NTexts.getI18NText("GENERIC_INFORMATION"));
		message.setMessage((fulfilledCriteria.size() == 0)
				? I18NTexts.getI18NText("AUDIT_CHAPTER_NO_OPEN_CRITERIA")
				: fulfilledCriteria.size() + " "
						+ I18NTexts.getI18NText("AUDIT_CHAPTER_CRITERIA_FULFILLED"));
		replacementChapter.addMessage(message);
		return replacementChapter;
	}

	private List<String> markTestCriteria(ISurveyElement parentElementToWorkIn, Survey survey)
	{
		// Get current questionnaire.
		final IBQuestionnaire questionnaire = survey.getQuestionnaire();
		final IBResult result = survey.getResult();
		SortedHashtable chapters = questionnaire.getChapters();

		final int parentTreeElementId = parentElementToWorkIn.getSurveyElementId();
		SortedHashtable parentElementSubTree = di.bl().treeBL().getSubTree(parentTreeElementId,
				TreeType.QUESTIONING, result.getQuestioningTree(), chapters);

		final List<String> markedCriteria = new ArrayList<String>();
		final Map<String, Boolean> criteriaRatings = new HashMap<String, Boolean>();
		final String globalNotDeviationIndicatorCode = SurveyModel.Audit
				.getDeviationIndicatorAnswerCodeToMarkCriteria(questionnaire);
		di.bl().treeBL().applyCheckToTreeElements(parentElementSubTree, chapters,
				new ITreeElementCheck()
				{
					// Holds the last criterion id seen, and is "" before the first one.
					// Non-criterion chapters keep the previous context.
					String	criterionIdContext	= "";

					@Override
					public boolean checkElement(int treeElementId, int elementIndex,
							SortedHashtable subTree, Hashtable iterationHashtable, boolean isChapter)
					{
						// Handle chapters.
						if (isChapter)
						{
							// Load the questioning chapter.
							IBChapter chapter = questionnaire.getChapter(treeElementId);
							if (chapter == null)
								return false;

							// Handle iterations.
							if (chapter.isDynamicChapter())
							{
								// Store the iteration response data only if the criterion is
								// rated as not fulfilled.
								Boolean rating = criteriaRatings.get(criterionIdContext);
								// An iteration is added to the response sequence only when the
								// current criterion was rated not fulfilled; an unrated criterion
								// counts as not stored. Dynamic chapters are never descended.
								boolean storeSequence = (rating == null || rating.booleanValue())
										? false : true;
								if (storeSequence)
									di.bl().sequenceBL().addToResponseSequence(chapter);
								return false;
							}

							// Store this chapter in response sequence and traversal.
							di.bl().sequenceBL().addToResponseSequence(chapter);

							// Remember a criterion chapter as context for the following
							// deviation indicator and dive into the chapter.
							String criterion_id = SurveyModel.Audit.getCriterionId(chapter);
							if (criterion_id != null)
								this.criterionIdContext = criterion_id;
							return true;
						}

						// Question handling incl. mark evaluation.
						// Get the questioning question.
						IBQuestion question = di.dao().questionnaireDao().getQuestion(treeElementId,
								questionnaire);
						if (question == null)
							return false;

						// Store this question in response sequence and traversal.
						di.bl().sequenceBL().addToResponseSequence(question);

						// Load the response of the question.
						final ResponseBL responseBL = new ResponseBL(di);
						ResponseBL.ResponseContainer rsp_container = responseBL
								.getNextQuestionResponse(question, -1, 1);

						if (SurveyModel.Audit.isDeviationIndicator(question))
						{
							IBResponse response = rsp_container.response;
							Set<String> selectedChoiceAnswerCodes = di.bl().responseValueBL()
									.getSelectedChoiceAnswerCodes(question, response);

							String notDeviationIndicatorCode = SurveyModel.Audit
									.getDeviationIndicatorAnswerCodeToMarkCriteria(question);
							// The question's own answer code takes precedence over the
							// questionnaire-wide one.
							if (notDeviationIndicatorCode == null)
								notDeviationIndicatorCode = globalNotDeviationIndicatorCode;

							// If no indicator answer is given, assume that criterion is
							// fulfilled.
							if (selectedChoiceAnswerCodes.isEmpty())
							{
								// Select answer and save the response.
								response.setSelectedChoices(di.bl().responseValueBL()
										.selectAnswerWithCode(question,
												notDeviationIndicatorCode));
								response.setEndtime(System.currentTimeMillis());
								responseBL.saveResponse(response);

								// Store
								markedCriteria.add(criterionIdContext);
								criteriaRatings.put(criterionIdContext, true);
							}
							else
							{
								// The rating is true only when the answer already contains the
								// non-deviation code.
								criteriaRatings.put(criterionIdContext, selectedChoiceAnswerCodes
										.contains(notDeviationIndicatorCode));
							}
						}
						else
						{
							// Save the response of any other question if it was newly created.
							if (rsp_container.isNewResponse)
								responseBL.saveResponse(rsp_container.response);
						}
						// Questions have no children, so the walk never descends into them.
						return false;
					}
				});

		// Store the changed result.
		di.dao().resultDao().storeResult(survey.getResult(), survey.getQuestionnaire()
				.getQuestionnaireId());

		return markedCriteria;
	}

}
