package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.IChapterChoice;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BCompositeQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;
import de.dalvorio.mQuest.mese.types.MediaType;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds tables from integer command ids to display labels. A command is offered when its id is a
 * key in the returned table.
 */
public class CommandBL {

	private final DependencyInjection di;

	public CommandBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * Loads all application commands
	 *
	 * @return a Hashtable with all application commands
	 */
	public java.util.Hashtable getApplicationCommands() {
		IMQuestPropertiesDAO dao = di.dao().propertyDao();

		java.util.Hashtable commands = new java.util.Hashtable();

		// The label keys show the meaning of each id: 1 next, 2 previous, 14 cancel, 3 restart, 4
		// pause, 5 help, 6 hint, 15 language switch, 18 pause chapter, 30 cancel chapter.
		commands.put(new Integer(1), dao
				.getI18NText("APPLICATION_COMMAND_NEXT_LABEL"));
		commands.put(new Integer(2), dao
				.getI18NText("APPLICATION_COMMAND_PREVIOUS_LABEL"));
		commands.put(new Integer(14), dao
				.getI18NText("APPLICATION_COMMAND_CANCEL_LABEL"));
		commands.put(new Integer(3), dao
				.getI18NText("APPLICATION_COMMAND_RESTART_QNING_LABEL"));
		commands.put(new Integer(4), dao
				.getI18NText("APPLICATION_COMMAND_PAUSE_LABEL"));
		commands.put(new Integer(5), dao
				.getI18NText("APPLICATION_COMMAND_HELP_LABEL"));
		commands.put(new Integer(6), dao
				.getI18NText("APPLICATION_COMMAND_HINT_LABEL"));
		commands.put(new Integer(7), dao
				.getI18NText("APPLICATION_COMMAND_BEGIN_LABEL"));
		commands.put(new Integer(8), dao
				.getI18NText("APPLICATION_COMMAND_END_LABEL"));
		commands.put(new Integer(9), dao
				.getI18NText("APPLICATION_COMMAND_GOTO_LABEL"));
		commands.put(new Integer(10), dao
				.getI18NText("APPLICATION_COMMAND_PUTBACK_LABEL"));
		commands.put(new Integer(11), dao
				.getI18NText("APPLICATION_COMMAND_AGAIN_LABEL"));
		commands.put(new Integer(12), dao
				.getI18NText("APPLICATION_COMMAND_ADDCOMMENT_LABEL"));
		commands.put(new Integer(13), dao
				.getI18NText("APPLICATION_COMMAND_SHOWPROJECTDATA_LABEL"));
		commands.put(new Integer(15), dao
				.getI18NText("QUESTIONING_INTERNAL_SWITCH_LANG_COMMAND"));
		commands.put(new Integer(18), dao
				.getI18NText("QUESTIONING_INTERNAL_COMMAND_PAUSE_CHAPTER"));
		commands.put(new Integer(30), dao
				.getI18NText("QUESTIONING_INTERNAL_COMMAND_CANCEL_CHAPTER"));
		return commands;
	}

	/**
	 * Loads the commands specific for the given question.
	 *
	 * @param i18Commands
	 *            additional commands merged into the application commands
	 * @param question
	 *            the current question
	 * @return a Hashtable with all commands specific for the given question
	 */
	public java.util.Hashtable getQuestionCommands(
			java.util.Hashtable i18Commands, IBQuestion question) {

		Survey survey = di.model().survey();
		if (survey == null) {
			return new Hashtable();
		}

		IBTask task = survey.getTask();
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		IBResult result = survey.getResult();
		Hashtable pathCache = survey.state().pathCache();

		java.util.Hashtable disabledCommands = question.getDisabledCommands();

		// The application commands come first, then i18Commands is merged in, then the question's
		// disabled commands.
		Hashtable commands = getApplicationCommands();
		commands = DataStructUtil.mergeHashtables(commands, i18Commands);
		commands = DataStructUtil.mergeHashtables(commands, disabledCommands);

		int questionIdForFirstQuestion = question.getQuestionId();
		int chapterIdForFirstQuestion = question.getChapterId();

		// composite question: use the first contained question
		if (question.getType() == 9) {
			Vector questions = ((BCompositeQuestion) question)
					.getCompositeQnList();

			if (questions != null && questions.size() > 0) {
				IBQuestion firstQn = (IBQuestion) questions.firstElement();
				if (firstQn != null) {
					questionIdForFirstQuestion = firstQn.getQuestionId();
					chapterIdForFirstQuestion = firstQn.getChapterId();
				}
			}
		}

		boolean isFirstQnInRootOrOverviewChapter = di.bl().sequenceBL()
				.isFirstQnInRootOrOverviewChapter(questionIdForFirstQuestion,
						chapterIdForFirstQuestion, result.getQuestioningTree(),
						result.getResultTree(), questionnaire, result,
						pathCache);
		boolean isFirstQnInChapterOrDynamicChapter = di.bl().sequenceBL()
				.isFirstQnInSelectableOrDynamicChapter(
						questionIdForFirstQuestion, result
								.getQuestioningTree(), result.getResultTree(),
						questionnaire, result, pathCache);

		boolean isFirstQnInAnyChapter = isFirstQnInRootOrOverviewChapter
				|| isFirstQnInChapterOrDynamicChapter
				|| di.bl().quickTestBL().isFirstQnInQuickTest(
						question.getQuestionId());

		// On a first question "previous" (2) is always dropped. The language switch (15) stays
		// there if either dynamic-language flag is set, but elsewhere only with dynLangWholeQning.
		if (isFirstQnInAnyChapter) {
			commands.remove(new Integer(2));
			if (!MQuestConfiguration.dynLang
					&& !MQuestConfiguration.dynLangWholeQning)
				commands.remove(new Integer(15));
		} else {
			if (!MQuestConfiguration.dynLangWholeQning)
				commands.remove(new Integer(15));
		}

		String[] languages = questionnaire.getLanguages();
		// With fewer than two languages the language switch is removed whatever the checks above
		// decided.
		if (languages == null || languages.length < 2) {
			commands.remove(new Integer(15));
		}

		int qningType = questionnaire.getType();
		// Restart (3) is kept only for questionnaire type 2.
		if (qningType != 2)
			commands.remove(new Integer(3));

		int questionType = question.getType();
		if (questionType == 5) {
			commands.remove(new Integer(12));
		}

		// Help (5) stays if any one of these exists: help text, a help image id other than -1, or
		// a PDF attachment.
		String helpText = question.getHelp();
		if (StringUtil.isNullOrEmptyString(helpText)
				&& question.getHelpImageId() == -1
				&& !MediaType.isPdfFile(question.getAttachment())) {
			commands.remove(new Integer(5));
		}

		String hintText = question.getHint();
		if (StringUtil.isNullOrEmptyString(hintText))
			commands.remove(new Integer(6));

		int filteredParentChapterId = di.bl().sequenceBL()
				.getFilteredParentIdOfElement(questionIdForFirstQuestion,
						result.getQuestioningTree(), questionnaire, result,
						pathCache);
		// Counts as in a chapter only when a filtered parent exists and the question itself is not
		// a chapter.
		boolean isInChapter = filteredParentChapterId != -1;
		isInChapter &= questionnaire.getChapter(questionIdForFirstQuestion) == null;
		if (isInChapter) {
			// is in chapter - pause chapter only possible when the
			// chaptervalidation has active validations
			if (result.getChapterValidation() != null
					&& result.getChapterValidation().hasActiveValidations()) {
				// In a chapter without active validations, the 18 entry left over from the merged
				// table is kept unchanged.
				commands
						.put(
								new Integer(18),
								di
										.dao()
										.propertyDao()
										.getI18NText(
												"QUESTIONING_INTERNAL_COMMAND_PAUSE_CHAPTER"));
			}
		} else {
			// remove command for pause chapter
			commands.remove(new Integer(18));

			// remove command for cancel chapter selection
			commands.remove(new Integer(30));
		}

		// in case of dynamic chapters we remove the pause command
		if (result.getSurveyContext().isDynamic()) {
			// This comes after the put above, so dynamic contexts lose 18 even when chapter
			// validation put it back.
			commands.remove(new Integer(18));
		}

		boolean hasMasterSurveyDataset = di.bl().companionSurveyBL().hasMasterSurveyDataset();

		// These are the same conditions under which canPause returns false.
		if (survey.isTraining()
				|| (task != null && task.isTraining())
				|| hasMasterSurveyDataset) {
			commands.remove(new Integer(4));
		}

		// deliver survey notes to overlay the button! (show...)
		if (!StringUtil.isNullOrEmptyString(SurveyModel
				.surveyNotesVariable(questionnaire))) {
			// Added after all removals, so 28 is dropped only if its label is an empty string.
			commands.put(28, SurveyModel
					.getSurveyNotesLabel(questionnaire));
		}

		// Now remove all commands with empty labels
		Enumeration keys = commands.keys();
		while (keys.hasMoreElements()) {
			Integer aCommand = (Integer) keys.nextElement();
			if ("".equals(commands.get(aCommand))) {
				commands.remove(aCommand);
			}
		}

		return commands;
	}

	/**
	 * checks whether the current survey can be paused
	 */
	public boolean canPause() {

		// With no active survey, pausing is never allowed.
		Survey survey = di.model().survey();
		if (survey == null) {
			return false;
		}

		if (survey.isTraining())
			return false;

		IBTask task = survey.getTask();
		if (task != null && task.isTraining())
			return false;

		if (di.bl().companionSurveyBL().hasMasterSurveyDataset())
			return false;

		return true;

	}

	/**
	 * Maps the activated command to either a "next" (1) or a "back" (2)
	 * command.
	 */
	public int mapCmdToEitherNextOrBack(IQuestioningState state,
			ISurveyElement surveyElement, ISurveyElementResponse surveyResponse) {
		// Only 2 and 19 can yield "back" (2). Every other command, including unknown ones, maps to
		// "next" (1).
		int commandActivated = state.getActivatedCommand();
		int resultCommand;

		switch (commandActivated) { // map to next
		case 1: // falls through
		case 3: // falls through
		case 16: // falls through
		case 17:
			resultCommand = 1;
			break;

		case 2:
			if (!di
					.bl()
					.sequenceBL()
					.isFirstQnInRootOrOverviewChapter(
							surveyElement.getSurveyElementId(),
							surveyElement.getParentId(),
							state.getBResult().getQuestioningTree(),
							state.getBResult().getResultTree(),
							state.getBQuestionnaire(),
							state.getBResult(),
							state.getPathCache())) { // if the current question is not the first question in the questioning..
				// Reached only when the element is not the first question in the root or overview
				// chapter.
				resultCommand = 2;
			} else {
				resultCommand = 1; // if the
									// current
									// question is
									// the first
									// question in
									// the
									// questioning,
									// we take it
									// unacceptable
									// (but not
									// disabled)
			}
			break;

		case 19:
		{
			IChoice[] selectedChoices = surveyResponse.getSelectedChoices();

			// Get the chosen chapterchoice
			int choiceTypeSelected = -1;
			// The first selected choice decides, and it must be an IChapterChoice for the cast
			// below. With no selection the type stays -1, which maps to "next".
			for (int intCnt = 0; intCnt < selectedChoices.length; intCnt++) {
				if (selectedChoices[intCnt].isSelected()) {
					IChapterChoice chapterChoice = (IChapterChoice) selectedChoices[intCnt];
					choiceTypeSelected = chapterChoice.getChapterChoiceType();
					break;
				}
			}

			if (choiceTypeSelected == 2) {
				resultCommand = 2;
			} else {
				resultCommand = 1;
			}

			break;
		}
		default:
			resultCommand = 1; // all other commmands take it simply as
								// "next" (late post
								// checking...)
			break;
		}
		return resultCommand;
	}

	/**
	 * @param chapter
	 *            (includes all possible chapterChoices)
	 * @param gotoParentChapter
	 *            true to offer the command to go to the parent chapter instead
	 *            of the navigation commands
	 * @param lastAllowed
	 *            whether the "previous" navigation command is offered
	 * @return the commands of the chapter
	 */
	public Hashtable<Integer,String> getChapterCommands(IBChapter chapter,
			IBQuestionnaire bQuestionnaire, boolean gotoParentChapter, boolean lastAllowed) {
		// Unlike getQuestionCommands, this does not remove empty labels. Command 31 carries ""
		// when the parent chapter is not found.
		Hashtable<Integer,String> commands = new Hashtable<Integer,String>();

		if (gotoParentChapter) {
			IBChapter parent = bQuestionnaire.getChapter(chapter.getParent());
			commands.put(new Integer(31), 
					parent != null? parent.getName() : "");
		} else {
			commands.put(1, di.dao().propertyDao().
					getI18NText("APPLICATION_COMMAND_NEXT_LABEL"));
			if (lastAllowed)
				commands.put(2,di.dao().propertyDao().
						getI18NText("APPLICATION_COMMAND_PREVIOUS_LABEL"));
		}
		// Cancel (14) is always offered, in both navigation modes.
		commands.put(14, di.dao().propertyDao().
				getI18NText("APPLICATION_COMMAND_CANCEL_LABEL"));

		// Pause needs a non-empty questionnaire text for command 4 and must also pass canPause.
		if (questionnaireHasCommand(bQuestionnaire, 4) && canPause())
			commands.put(4,di.dao().propertyDao().
					getI18NText("APPLICATION_COMMAND_PAUSE_LABEL"));

		// additional command to mark criteria in the chapter overview
		if (SurveyModel.Audit.canMarkCriteria(chapter, di)) {
			commands.put(101, SurveyModel.Audit.getMarkCriteriaCommandLabel(bQuestionnaire));
		}

		return commands;
	}

	/**
	 * Checks whether the questionnaire defines a non-empty text for the given
	 * command.
	 */
	private boolean questionnaireHasCommand(IBQuestionnaire bQuestionnaire, int index) {
		// A null questionnaire, null table, missing key, or null or empty text all count as "no
		// command".
		if (bQuestionnaire == null) {
			return false;
		} else {
			Hashtable<Integer, String> commands = bQuestionnaire.getCommands();
			if (commands == null)
				return false;
			else {
				if (!commands.containsKey(index)) {
					return false;
				} else {
					String commandText = commands.get(index);
					return commandText != null && commandText.length() != 0;
				}
			}
		}
	}


}
