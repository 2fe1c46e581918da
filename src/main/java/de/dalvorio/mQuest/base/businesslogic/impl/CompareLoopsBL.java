package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BRotationSchedule;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.mese.types.CompositeCompareModel;
import de.dalvorio.mQuest.mese.types.RotationScheduleTypes;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Compares parallel questions across loops. A question id encodes its loop as loop index * 1000000
 * + base id, so 2000015 is base question 15 in loop 2.
 */
public class CompareLoopsBL {
	private final DependencyInjection di;

	public CompareLoopsBL(final DependencyInjection di) {
		this.di = di;
	}

	/**
	 * @param model
	 *            model to be filled
	 * @param question
	 *            element that contains loops with parallel equivalent questions beyond its first loop variation.
	 * @param questionnaire
	 *            questionnaire the question belongs to
	 */
	public void buildCompositeCompareHeader(CompositeCompareModel model, IBQuestion question, IBQuestionnaire questionnaire) {
		model.setCompareLoopChapterIds(getIdsOfLoopsToCompare(question.getQuestionId(), questionnaire));
	}

	/**
	 * Builds a row for use in the compare model. The row contains the ids of parallel questions (following the conventions
	 * of questionvariables in loops) in child "loop" chapters . The order for the ids must match the order of the chapter
	 * ids that were calculated in
	 * {@link CompareLoopsBL#buildCompositeCompareHeader(CompositeCompareModel, IBQuestion, IBQuestionnaire)}.
	 * 
	 * @param model
	 * @param question
	 */
	public void buildCompareQuestionRow(CompositeCompareModel model, IBQuestion question, IBQuestionnaire questionnaire) {
		// Only questions of type 1 contribute a compare row.
		if (question.getType() == 1) {
			List<Integer> idsOfParallelQuestionsInLoops = getIdsOfParallelQuestionsInLoops(question.getQuestionId(), false,
					questionnaire);
			model.getCompareQuestionRows().add(idsOfParallelQuestionsInLoops);
		}
	}

	public void prepareCompositeCompareModel(CompositeCompareModel model, IBChapter compositeQuestionchapter,
			IBQuestionnaire questionnaire, IBResult result) {
		final IBChapter referenceLoopChapter = questionnaire.getChapter(getLoopIdFromCompositeChapterElementProperty(compositeQuestionchapter));
		if (referenceLoopChapter != null) { // without a reference loop chapter the sequence stays unchanged
			final int[] loopSequence = getLoopSequenceAccordingToRotation(referenceLoopChapter.getParentId(), questionnaire, result);
			// Sorting must run before prepareUserInterfaceModel, because titles and responses are
			// built in the current column order.
			if(loopSequence!= null){
				sortCompareModel(model, loopSequence);
			}
			// set the reference loop
			model.setReferenceLoopName(referenceLoopChapter.getName());
		}

		// for each loop chapter to compare fetch a label
		// determine the name of the question for the current subcontextid
		// determine the value
		prepareUserInterfaceModel(model, questionnaire, result);
	}

	/**
	 * Sorts the loop chapter ids and the question rows of the model by the given loop sequence. Loops of the sequence
	 * that have no column in the model are skipped.
	 * 
	 * @param model
	 *            - prepared model (ids of loop chapters and the question rows belonging to them)
	 * @param loopSequence
	 *            loop chapter ids in the required order
	 */
	private void sortCompareModel(CompositeCompareModel model, int[] loopSequence) {
		// columns are in the order defined by the questionnaire's loops and need to be sorted by the rotation schedule;
		// first sort the id array as required by the rotation and remember the original indexes
		final List<Integer> indexes = new ArrayList<Integer>();
		final List<Integer> sortedLoopchapterIds = new ArrayList<Integer>();
		for (int loopchapterId : loopSequence) {
			// indexOf returns the first match, so a duplicated chapter id maps to the same column.
			int index = model.getCompareLoopChapterIds().indexOf(loopchapterId);
			// loops without a column in the model are skipped
			if (index != -1) {
				indexes.add(index);
				sortedLoopchapterIds.add(model.getCompareLoopChapterIds().get(index));
			}
		}
		model.setCompareLoopChapterIds(sortedLoopchapterIds);

		// now sort each row according to the computed indexes
		List<List<Integer>> sortedQuestionRows = new ArrayList<List<Integer>>();
		for (List<Integer> row : model.getCompareQuestionRows()) {
			List<Integer> sortedRow = new ArrayList<Integer>();
			// The same index list is applied to every row. Each row must therefore have at least
			// as many entries as the original column list, or get throws
			// IndexOutOfBoundsException. Columns missing from the sequence are dropped from the
			// rows as well.
			for (Integer index : indexes) {
				sortedRow.add(row.get(index));
			}
			sortedQuestionRows.add(sortedRow);
		}
		model.setCompareQuestionRows(sortedQuestionRows);
	}

	private void prepareUserInterfaceModel(CompositeCompareModel model, IBQuestionnaire questionnaire, IBResult result) {
		// prepare labels of the loops (used as column titles)
		model.setCompareColumnTitles(getLoopNames(model.getCompareLoopChapterIds(), questionnaire).toArray(new String[0]));
		// prepare value columns
		for (List<Integer> questionRow : model.getCompareQuestionRows()) {
			List<String> values = getResponsesOfQuestions(questionRow, questionnaire, result);
			// Rows are appended in question-row order, so calling this again adds further rows.
			model.getCompareResponseRows().add(values.toArray(new String[0]));
		}
	}

	private List<String> getLoopNames(List<Integer> loopChapterIds, IBQuestionnaire questionnaire) {
		List<String> names = new ArrayList<String>();
		for (Integer loopChapterId : loopChapterIds) {
			String name = null;
			final Hashtable textproperties = questionnaire.getTextproperties();
			if(textproperties != null){
				// A text property such as compare_matrix_label_for_loop_with_id_42 overrides the
				// chapter name for loop chapter 42.
				name = (String) textproperties.get("compare_matrix_label_for_loop_with_id_" + loopChapterId);
			}
			if (name == null) {
				// if no label is defined in the text properties use the name of the loop chapter
				name = questionnaire.getChapter(loopChapterId).getName();
			}
			names.add(name);
		}
		return names;
	}

	private List<String> getResponsesOfQuestions(List<Integer> questionIds, IBQuestionnaire questionnaire, IBResult result) {
		List<String> values = new ArrayList<String>();
		for (Integer questionId : questionIds) {
			boolean questionAnswered;
			final Object response = di.dao().resultDao()
					.getResponse(questionnaire.getQuestionnaireId(), result, result.getSurveyContext().getSubContextId(), questionId);
			if (response == null) {
				questionAnswered = false;
			} else {
				questionAnswered = di.bl().sequenceBL().isElementInSequence(questionId, TreeType.RESULT, result.getResultTree(),
						questionnaire, result);
			}
			// An empty string stands in for an unanswered or out-of-sequence question, which keeps
			// each response row as long as its question row.
			String value = questionAnswered ? di.bl().responseValueBL().getValue4QuestVar(questionnaire, result, questionId) : "";
			values.add(value);
		}
		return values;
	}

	private int[] getLoopSequenceAccordingToRotation(int parentChapterIdOfCompositeQuestion, IBQuestionnaire questionnaire,
			IBResult result) {
		final IBChapter parentChapter = questionnaire.getChapter(parentChapterIdOfCompositeQuestion);
		final BRotationSchedule rotationsSchedule = parentChapter.getRotationsSchedule();
		if (rotationsSchedule != null) {
			// get index of current rotation
			Integer rotationIndex = di
					.dao()
					.propertyDao()
					.getInt(RotationScheduleTypes.rotationIndexPropertyKey(result.getPersistId(), parentChapter.getChapterId()),
							true, true);
			// With no stored rotation index the columns keep the questionnaire order.
			if (rotationIndex == null) {
				return null;
			}
			// get loop sequence for the current rotation.
			return rotationsSchedule.getRotationItems()[rotationIndex].getSequence();
		}
		return null;
	}

	/**
	 * Retrieves the ids of the loop chapters that contain the questions parallel to the given question.
	 */
	private List<Integer> getIdsOfLoopsToCompare(int primaryQuestionId, IBQuestionnaire questionnaire) {
		final List<Integer> idsOfParallelQuestionsInLoops = getIdsOfParallelQuestionsInLoops(primaryQuestionId, false, questionnaire);
		return getIdsOfLoops(questionnaire, idsOfParallelQuestionsInLoops);
	}

	private List<Integer> getIdsOfLoops(IBQuestionnaire questionnaire, final List<Integer> idsOfParallelQuestionsInLoops) {
		final List<Integer> idsOfQuestionsRelevantForLoopComparison = new ArrayList<Integer>();
		for (Integer questionId : idsOfParallelQuestionsInLoops) {
			idsOfQuestionsRelevantForLoopComparison.add(getIdOfLoopThatContainsQuestion(questionId, questionnaire));
		}
		return idsOfQuestionsRelevantForLoopComparison;
	}

	private int getIdOfLoopThatContainsQuestion(int questionId, IBQuestionnaire questionnaire) {
		// The loop id comes from the property of the chapter holding the question, not from that
		// chapter's own id.
		return getLoopIdFromCompositeChapterElementProperty(questionnaire.getChapter(di.dao().questionnaireDao()
				.getQuestion(questionId, questionnaire).getChapterId()));
	}

	private int getLoopIdFromCompositeChapterElementProperty(final IBChapter compositeQuestionChapter) {
		// Falls back to -1 when the chapter has no parent_loop_chapter_id property.
		return ElementPropertiesReader.getIntValue(compositeQuestionChapter, "parent_loop_chapter_id", -1);
	}

	/**
	 * Retrieves the ids of all questions in "loop chapters" - optionally including the current question itself - which
	 * are supposed to share the same content in paralleled loops.
	 * 
	 * @param currentQuestionId
	 * @param includeCurrentQuestion
	 *            whether the current question's id is part of the result
	 * @param questionnaire
	 * @return ids of the parallel questions
	 */
	private List<Integer> getIdsOfParallelQuestionsInLoops(int currentQuestionId, boolean includeCurrentQuestion,
			IBQuestionnaire questionnaire) {
		final int numberOfLoops = getNumberOfLoops(currentQuestionId, questionnaire);
		final int questionIdWithoutLoopOffset = getQuestionIdWithoutLoopOffset(currentQuestionId);
		final List<Integer> idsOfParallelQuestionsInLoops = new ArrayList<Integer>();
		// Loops are numbered from 1, so ids are produced in ascending loop order. Header and rows
		// rely on this shared order to line up.
		for (int i = 1; i <= numberOfLoops; i++) {
			final int parallelQuestionId = questionIdWithoutLoopOffset + (i * 1000000);
			// Both callers pass false, so the header and every row leave out the current
			// question's own loop.
			if (includeCurrentQuestion || parallelQuestionId != currentQuestionId) {
				idsOfParallelQuestionsInLoops.add(parallelQuestionId);
			}
		}
		return idsOfParallelQuestionsInLoops;
	}

	/**
	 * Retrieves number of loops according to the loop variable naming convention (loop index * 1000000 + question id).
	 * 
	 * @param currentQuestionId
	 * @param questionnaire
	 * @return number of loops
	 */
	private int getNumberOfLoops(int currentQuestionId, IBQuestionnaire questionnaire) {
		// Loops 1 up to the current index are assumed to exist. Counting then probes upward and
		// stops at the first missing id: for a question in loop 2 where only loop 3 also exists,
		// the result is 3. A gap ends the count.
		int loopIndex = getIndexOfLoopContainingQuestion(currentQuestionId);
		final int questionIdWithoutLoopOffset = getQuestionIdWithoutLoopOffset(currentQuestionId);
		int numberOfLoops = loopIndex;
		do {
			loopIndex++;
			Integer nextQuestion = loopIndex * 1000000 + questionIdWithoutLoopOffset;
			if (di.dao().questionnaireDao().questionExistsForQuestionnaire(nextQuestion, questionnaire.getQuestionnaireId())) {
				numberOfLoops++;
			} else {
				break;
			}
		} while (true);
		return numberOfLoops;
	}

	private int getQuestionIdWithoutLoopOffset(int currentQuestionId) {
		return currentQuestionId - getIndexOfLoopContainingQuestion(currentQuestionId) * 1000000;
	}

	/**
	 * @param currentQuestionId
	 * @return index of the loop containing the question (question id divided by 1000000)
	 */
	private int getIndexOfLoopContainingQuestion(int currentQuestionId) {
		// Integer division already truncates, so 2000015 gives 2 and an id below 1000000 gives
		// loop 0.
		return (int) Math.floor(currentQuestionId / 1000000);
	}
}
