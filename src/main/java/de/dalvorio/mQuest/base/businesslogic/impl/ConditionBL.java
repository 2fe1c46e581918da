package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.ComparableFloat;
import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.And;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Condition;
import de.dalvorio.mQuest.base.businesslogic.model.impl.CondtionsValidTO;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.mese.types.ConditionsType;
import de.dalvorio.mQuest.mese.types.OperatorType;
import de.dalvorio.mQuest.mese.types.QuestionType;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Evaluates the preconditions, pre branchings, validations, post branchings, chapter filters and
 * quotas of a questionnaire, and resolves the special goto codes -1 (following element), -2
 * (chapter overview) and -3 (end of the current chapter) into element ids.
 */
public class ConditionBL {

	private final DependencyInjection di;
	static private IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory.getLoggingAdaptor(ConditionBL.class
			.getName());

	public ConditionBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * checks the preconditions and returns the id of the next element to go to
	 * 
	 * @throws MQuestI18nMessageException
	 *             is thrown if a jump back was requested in the Quick Test Mode
	 *             or the goto target was not asked in this interview
	 */
	public int checkPreConditions(IBQuestion question, IBResult currentResult,
			IBQuestionnaire currentQuestionnaire, Hashtable actualParameters, AclBL aclBL) throws MQuestI18nMessageException {
		int newBranching = checkPrecondition(question, currentResult, currentQuestionnaire, aclBL);

		if (newBranching == -1) { // set the next branching to follow element to
			// default
			newBranching = di.bl()
					.sequenceBL()
					.getFollowingShowableElement(question.getQuestionId(), currentQuestionnaire, currentResult, actualParameters);
		} else if (newBranching == -2) { // set the next branching to
			// chapterOverview
			newBranching = getEndOrChapteroverviewGotoId(question, currentResult, currentQuestionnaire, actualParameters);
		} else if (newBranching == -3) { // set the next branching to the end
			// of the current Chapter
			newBranching = di.bl().sequenceBL()
					.getGotoID4EndOfCurrentChapter(question, currentQuestionnaire, currentResult, currentResult.getQuestioningTree());

		} else if (newBranching != question.getQuestionId()) {
			/*
			 * the branching points to another element: check if the jump is
			 * allowed
			 */
			checkNextQuestionId(newBranching, currentQuestionnaire, question, currentResult, MQuestConfiguration.dataLogging,
					actualParameters);
		}
		return newBranching;
	}

	/**
	 * Checks the filter condition of the specified chapter. Chapters without
	 * filter conditions (are null or blank strings) are valid.
	 * 
	 * @param chapter
	 *            <b>must</b> be <code>!= null</code>
	 * @param result
	 *            <b>must</b> be <code>!= null</code>
	 * @param questionnaire
	 *            <b>must</b> be <code>!= null</code>
	 */
	public boolean checkChapterFilterCondition(IBChapter chapter, IBResult result, IBQuestionnaire questionnaire) {
		return checkChapterFilterCondition(chapter, result, questionnaire, false);
	}

	/**
	 * Checks the filter condition of the specified chapter. Chapters without
	 * filter conditions (are null or blank strings) are valid.
	 * 
	 * @param chapter
	 *            <b>must</b> be <code>!= null</code>
	 * @param result
	 *            <b>must</b> be <code>!= null</code>
	 * @param questionnaire
	 *            <b>must</b> be <code>!= null</code>
	 * @param trainingMode
	 *            passed on to the expression evaluation
	 */
	public boolean checkChapterFilterCondition(IBChapter chapter, IBResult result, IBQuestionnaire questionnaire, boolean trainingMode) {
		// A filter expression that is blank after trimming counts as no filter.
		if ((chapter.getFilterExpression() == null) || (chapter.getFilterExpression().trim().length() <= 0)) {
			return true;
		} else {
			// The trimmed expression is evaluated without a question id (-1).
			return di.bl().expressionBL()
					.solveExpression(chapter.getFilterExpression().trim(), questionnaire, result, -1, trainingMode);
		}
	}

	/**
	 * checks the post conditions and sets the next branching
	 * 
	 * @return the post validation CondtionsValidTO object or null if there
	 *         isn't any
	 * @throws MQuestI18nMessageException
	 *             is thrown if a jump back was requested in the Quick Test Mode
	 *             or the goto target was not asked in this interview
	 */
	public CondtionsValidTO checkPostConditions(IBQuestion question,

	IBQuestionnaire currentQuestionnaire, IBResult currentResult, Hashtable actualParameters, AclBL aclBL) throws MQuestI18nMessageException {
		// check the current question
		CondtionsValidTO validTO = checkPostCondition(currentQuestionnaire, currentResult, question, aclBL);

		if (validTO == null) {
			return null;
		} else if (validTO.gotoQuest == -1) {
			// set the next branching to follow element to default
			validTO.gotoQuest = di.bl().sequenceBL()
					.getFollowingShowableElement(question.getQuestionId(), currentQuestionnaire, currentResult, actualParameters);

		} else if (validTO.gotoQuest == -2) {
			// set the next branching to chapterOverview
			validTO.gotoQuest = getEndOrChapteroverviewGotoId(question, currentResult, currentQuestionnaire, actualParameters);
		} else if (validTO.gotoQuest == -3) {
			validTO.gotoQuest = di.bl().sequenceBL()
					.getGotoID4EndOfCurrentChapter(question, currentQuestionnaire, currentResult, currentResult.getQuestioningTree());
		} else {
			// check if the jump to the goto target is allowed
			checkNextQuestionId(validTO.gotoQuest, currentQuestionnaire, question, currentResult, MQuestConfiguration.dataLogging,
					actualParameters);
		}
		return validTO;
	}

	/**
	 * Evaluates the pre branchings and the precondition of the question.
	 * Returns the question's own id if it is to be shown, -1 to take the
	 * following element, -2 for the chapter overview or the id of the element
	 * to go to otherwise.
	 */
	public int checkPrecondition(IBQuestion question, IBResult currentResult, IBQuestionnaire currentQuestionnaire, AclBL aclBL) {
		int nextQnId = -1;

		// Pre branchings are evaluated before the precondition and take priority over it.
		CondtionsValidTO validTO = checkPreBranching(question, currentQuestionnaire, currentResult, aclBL);
		nextQnId = validTO.gotoQuest;

		if (nextQnId == -1) {
			// take following
			return -1;
		} else if (nextQnId == -2) {
			// set the next branching to chapterOverview
			return -2;
		} else if (nextQnId != question.getQuestionId() && nextQnId != -1) {
			// a pre branching points to another element
			return nextQnId;
		} else {
			if (question.getPrecondition() != null && question.getPrecondition().getOr() != null
					&& question.getPrecondition().getOr().length != 0) {
				try {
					// there is a 'precondition-OR' at the question
					if (cat.isDebugEnabled()) {
						cat.debug("currentResult: " + currentResult);
					}
					int or = 0;
					// Without a result the OR loop is skipped entirely, and the else goto of the
					// precondition decides as if no OR were true.
					if (currentResult == null) {
						or = question.getPrecondition().getOr().length; // bypass for-loop
					}
					// check each or and so the whole condition block
					for (; or < question.getPrecondition().getOr().length; or++) {

						// An OR with a null AND array is skipped. An OR with an empty AND array
						// passes, because the count check below sees 0 == 0.
						if (question.getPrecondition().getOr()[or].getAnd() == null) {
							continue;
						}
						// check each and and so the or
						int and = 0;
						for (; and < question.getPrecondition().getOr()[or].getAnd().length; and++) {
							And curAnd = question.getPrecondition().getOr()[or].getAnd()[and];

							if (checkCondition(curAnd, currentQuestionnaire,
									di.dao().questionnaireDao().getQuestion(curAnd.getQuestionId(), currentQuestionnaire),
									di.bl().sequenceBL().getResponse(curAnd.getQuestionId(), currentResult, currentQuestionnaire),
									currentResult)) {
								// current condition of the and is true
								continue;
							} else {
								// current condition of the and is not valid
								// no need to check other conditions in this and
								if (cat.isDebugEnabled()) {
									cat.debug("condition is NOT true --> cancel this or");
								}
								break;
							}
						}
						// all conditions within one or are checked and all are
						// true --> take this question
						if (and == question.getPrecondition().getOr()[or].getAnd().length) {
							if (cat.isDebugEnabled()) {
								cat.debug("all conditions for this or were true --> take this question");
							}
							return question.getQuestionId();
						}
					}
					// no condition or was true
					if (question.getPrecondition().getElsegotoquest() == -1) {
						if (cat.isDebugEnabled()) {
							cat.debug("NO or is true and NO elsegotoquest is defined --> take nextquest");
						}
						return -1;
					} else if (question.getPrecondition().getElsegotoquest() == -2) {
						return -2;
					} else {
						if (cat.isDebugEnabled()) {
							cat.debug("NO or is true and elsegotoquest is defined --> take elsegotoquest");
						}
						return question.getPrecondition().getElsegotoquest();
					}
				} catch (Exception exc) {
					cat.error("checkPrecondition(): Unable to check precondition (" + currentQuestionnaire.getQuestionnaireId() + ").",
							exc);
					return question.getQuestionId();
				}
			} else {
				if (cat.isDebugEnabled()) {
					cat.debug("no precondition defined");
				}
				return question.getQuestionId();
			}
		}
	}

	private int getEndOrChapteroverviewGotoId(IBQuestion question, IBResult currentResult, IBQuestionnaire currentQuestionnaire,
			Hashtable actualParameters) {
		int newBranching;

		// The result lies two levels above the question: the filtered parent of its filtered
		// parent.
		int parent = di.bl()
				.sequenceBL()
				.getFilteredParentIdOfElement(question.getQuestionId(), currentResult.getQuestioningTree(), currentQuestionnaire,
						currentResult, actualParameters);

		if (parent > -1) {
			// go to the parent of the parent element
			newBranching = di.bl()
					.sequenceBL()
					.getFilteredParentIdOfElement(parent, currentResult.getQuestioningTree(), currentQuestionnaire, currentResult,
							actualParameters);
		} else {
			// there is no parent in the sequence-tree (has returned -1).
			newBranching = -1;
		}

		return newBranching;
	}

	/**
	 * checks a condition and returns whether it is true or false
	 */
	private boolean checkCondition(And andCon, IBQuestionnaire qn, IBQuestion refQuestion, IBResponse refQnAnswer,
			IBResult currentResult) {

		// A missing reference question throws here. checkPrecondition catches it and shows the
		// question instead of branching.
		if (andCon == null || refQuestion == null) {
			throw new IllegalArgumentException("argument(s) cannot be null");
		}
		// check ref-question's answer
		if (refQnAnswer != null && andCon.getValue() != null) {
			// An answer to a question that is not in the result tree does not count, so such a
			// condition is false.
			if (!di
					.bl()
					.sequenceBL()
					.isElementInSequence(andCon.getQuestionId(), TreeType.RESULT, currentResult.getResultTree(), qn, currentResult)) {
				if (cat.isDebugEnabled()) {
					cat.debug("refQuestion is NOT in sequence --> precondition is false");
				}
				return false;
			}
			if (cat.isDebugEnabled()) {
				cat.debug("condition (and): " + andCon.getQuestionId() + " "
						+ OperatorType.matchType(andCon.getOperator()) + " " + andCon.getValue());
			}
			if (cat.isDebugEnabled()) {
				cat.debug("refQn: " + refQuestion);
			}
			if (cat.isDebugEnabled()) {
				cat.debug("refQnAnswer: " + refQnAnswer);
			}
			ChoiceAnswerBL choiceAnswerBL = di.bl().choiceAnswerBL();
			if (andCon.getValue().length() != 0) {
				/* own choice answer selected or not selected */
				int operator = andCon.getOperator();
				// Operators 7 and 8 test whether the own choice answer with the id given in the
				// value is selected, and they are checked before the question type, so they work
				// for any type. A non-numeric value throws a NumberFormatException, which the
				// precondition check catches and then shows the question.
				if (operator == 7) {
					return choiceAnswerBL.isOwnChoiceAnswerSelected(refQnAnswer, Integer.parseInt(andCon.getValue()));
				} else if (operator == 8) {
					return !choiceAnswerBL.isOwnChoiceAnswerSelected(refQnAnswer, Integer.parseInt(andCon.getValue()));
				}
			}
			if (choiceAnswerBL.isCodingSelected(refQnAnswer)) // a coding is
			// selected --> only the 'not equal' operator is true
			{
				return (andCon.getOperator()) == 2;
			}

			else if (QuestionType.isTypeMC(refQuestion.getType())) {

				if (andCon.getValue().length() != 0) {
					/* equal or not equal */
					int operator = andCon.getOperator();
					if (operator == 1) {
						return choiceAnswerBL.isOwnChoiceAnswerSelected(refQnAnswer, Integer.parseInt(andCon.getValue()));
					} else if (operator == 2) {
						return !choiceAnswerBL.isOwnChoiceAnswerSelected(refQnAnswer, Integer.parseInt(andCon.getValue()));
					}
				}

			} else if (QuestionType.isTypeRANK(refQuestion.getType())) {

				if (andCon.getValue().length() != 0) {
					/* compare the value with the first ranked choice */
					IChoice[] selectedChoices = refQnAnswer.getSelectedChoices();
					// Only the first entry of the selected choices is compared, so a choice ranked
					// second or lower never matches.
					boolean firstRanked = selectedChoices != null && selectedChoices.length > 0
							&& selectedChoices[0].getChoiceId() == Integer.parseInt(andCon.getValue())
							&& selectedChoices[0].isSelected();
					int operator = andCon.getOperator();
					if (operator == 1) {
						return firstRanked;
					} else if (operator == 2) {
						return !firstRanked;
					}
				}

			} else {
				if (refQnAnswer.getResponseText() != null) {
					// An empty comparison value turns operators 1 and 2 into EMPTY and NOT EMPTY
					// tests on the response text.
					if (andCon.getValue().length() == 0) {
						/* EMPTY or NOT EMPTY */
						int operator = andCon.getOperator();
						if (operator == 1) {
							return refQnAnswer.getResponseText().length() == 0;
						} else if (operator == 2) {
							return refQnAnswer.getResponseText().length() != 0;
						}
					} else if (refQnAnswer.getResponseText().length() == 0) {
						/*
						 * reference question is empty: only the 'not equal'
						 * operator can be true
						 */
						if (andCon.getOperator() == 2) {
							return true;
						}
					} else {
						/* value is not empty--> choose behavior by answer-type */
						if (refQuestion.getType() == 4) {
							/* answer of reference question must be numeric */
							ComparableFloat answer = new ComparableFloat(refQnAnswer.getResponseText());
							// Both sides are parsed as numbers, so "7.0" equals "7" here, while
							// the text comparison below would treat them as different.
							ComparableFloat compareTo = new ComparableFloat(andCon.getValue());
							switch (andCon.getOperator()) {
									case 1:
										return answer.isEqualTo(compareTo);
									case 2:
										return !answer.isEqualTo(compareTo);
									case 3:
										return answer.isGreaterThan(compareTo);
									case 4:
										return answer.isGreaterThanOrEqualTo(compareTo);
									case 5:
										return answer.isLessThan(compareTo);
									case 6:
										return answer.isLessThanOrEqualTo(compareTo);
							}
						} else if ((refQuestion.getType() == 3)) {
							/* text answers are compared lexicographically */
							switch (andCon.getOperator()) {
									// String.compareTo compares character by character, so "10" is
									// less than "9" and upper case sorts before lower case.
									case 1:
										return refQnAnswer.getResponseText().equals(andCon.getValue());
									case 2:
										return !refQnAnswer.getResponseText().equals(andCon.getValue());
									case 3:
										return (refQnAnswer.getResponseText().compareTo(andCon.getValue()) > 0);
									case 4:
										return (refQnAnswer.getResponseText().compareTo(andCon.getValue()) >= 0);
									case 5:
										return (refQnAnswer.getResponseText().compareTo(andCon.getValue()) < 0);
									case 6:
										return (refQnAnswer.getResponseText().compareTo(andCon.getValue()) <= 0);
							}
						}
					}
				}
			}
		}
		// Operators that the branch for the question type does not handle also end up here as
		// false.
		return false;
	}

	/**
	 * Checks the conditions of the 'When'-type. The first one that is not
	 * fulfilled determines the goto target; if all are fulfilled the
	 * question's own id is returned.
	 */
	private CondtionsValidTO checkPreBranching(IBQuestion question, IBQuestionnaire qn, IBResult currentResult, AclBL aclBL) {

		CondtionsValidTO validTO = new CondtionsValidTO();

		Condition complexCondition[] = question.getConditions();

		/* check complexCondition-conditions */
		if (complexCondition != null) {
			for (int condId = 0; condId < complexCondition.length; ++condId) {
				int conditionsType = ConditionsType.matchType(complexCondition[condId].getConditionType());
				// Only conditions of type 1 are pre branchings. The first one that is not
				// fulfilled decides the goto, so their order in the array matters.
				if (1 == conditionsType) {
					String complexExpression = complexCondition[condId].getFormula();
					if (di.bl().expressionBL().isConditionFulfilled(complexExpression, qn, currentResult, question.getQuestionId())) {
						/* current complexCondition is fulfilled--> check next one */
						continue;
					} else {
						/* current complexCondition is NOT fulfilled --> stop */
						validTO.gotoQuest = complexCondition[condId].getGotoQuest();
						return validTO;
					}
				}
			}
		}
		// When there are no conditions, or all type 1 conditions hold, the question's own id tells
		// the caller to go on to the precondition.
		validTO.gotoQuest = question.getQuestionId();
		return validTO;
	}

	/**
	 * checks the post conditions and sets the next branching
	 * 
	 * @return the post validation CondtionsValidTO object or null if there
	 *         isn't any
	 */
	private CondtionsValidTO checkPostCondition(IBQuestionnaire qn, IBResult currentResult, IBQuestion question,
			AclBL aclBL) {

		Condition complexCondition[] = question.getConditions();

		/* check validate conditions */
		if (complexCondition != null) {
			/* validate conditions of the question */
			int condId = 0;
			// Validation conditions (type 2) are all checked before any branching condition (type
			// 3). A failed validation therefore always wins over a branching.
			for (; condId < complexCondition.length; ++condId) {
				int conditionsType = ConditionsType.matchType(complexCondition[condId].getConditionType());
				if (2 == conditionsType) {
					/* value of complexCondition */
					String complexExpression = complexCondition[condId].getFormula();
					if (di.bl().expressionBL().isConditionFulfilled(complexExpression, qn, currentResult, question.getQuestionId())) {
						/* current complexCondition is fulfilled--> check next one */
						continue;
					} else {
						/* current complexCondition is NOT fulfilled --> stop */
						CondtionsValidTO validTO = new CondtionsValidTO();
						validTO.gotoQuest = complexCondition[condId].getGotoQuest();
						// Only "de" selects the German text. Every other language gets the English
						// one.
						if ("de".equals(qn.getCurrentLanguage())) {
							validTO.validationtext = complexCondition[condId].getValidationTextDe();
						} else {
							validTO.validationtext = complexCondition[condId].getValidationTextEn();
						}
						return validTO;
					}
				}
			}

			// For type 3 the first condition that is fulfilled decides the goto, which is the
			// opposite of the validation loop above.
			for (condId = 0; condId < complexCondition.length; ++condId) {
				int conditionsType = ConditionsType.matchType(complexCondition[condId].getConditionType());
				if (3 == conditionsType) {
					String complexExpression = complexCondition[condId].getFormula();
					if (di.bl().expressionBL().isConditionFulfilled(complexExpression, qn, currentResult, question.getQuestionId())) {
						CondtionsValidTO validTO = new CondtionsValidTO();
						validTO.gotoQuest = complexCondition[condId].getGotoQuest();
						return validTO;
					}
				}
			}
		}
		// null means there is nothing to validate or branch on, and checkPostConditions passes it
		// on unchanged.
		return null;
	}

	/**
	 * Checks if the jump to the next element is possible. A jump back to an
	 * element contained in the result tree clears the sequence tree till that
	 * element.
	 * 
	 * @param nextId
	 *            id of the element to go to
	 * @param questionnaire
	 * @param currentQuestion
	 * @param currentResult
	 * @param skipJumpCheck
	 *            <code>true</code> to only check that the element is in the
	 *            questioning tree
	 * @param branching
	 * @throws MQuestI18nMessageException
	 *             is thrown if a jump back was requested in the Quick Test mode
	 *             or the goto target was not asked in this interview
	 */

	public void checkNextQuestionId(int nextId, IBQuestionnaire questionnaire, IBQuestion currentQuestion,
			IBResult currentResult, boolean skipJumpCheck, Hashtable branching) throws MQuestI18nMessageException {
		// -1 comes from a resolved "take following" branching and never names an element in a
		// tree.
		if (nextId == -1) { // next branching is set to following question
			// --> no
			// further check needed
			return;
		}

		/* always check if element is in the already created questioning tree */
		if (!di.bl()
				.sequenceBL()
				.isElementInSequence(nextId, TreeType.QUESTIONING, currentResult.getQuestioningTree(), questionnaire, currentResult)) {
			// This always throws, so the jump checks below are only reached for targets that are
			// already in the questioning tree.
			showConditionGotoError(questionnaire, currentQuestion, currentResult, branching);
		} else if (!skipJumpCheck) {
			int virtualId = currentQuestion.getQuestionId();
			if (virtualId != nextId) { // ID is reference to own quest. and
				// therefore is already in tree!
				int virtualFollowId = di.bl().sequenceBL().getFollowingShowableElement(virtualId, questionnaire, currentResult, branching);
				// A goto to the element that follows anyway is never a jump back.
				if (virtualFollowId != nextId) {
					/*
					 * nextId is NOT the following element --> check if it is
					 * a jump back
					 */

					if (isGotoIdFirstOrNotInSeqTree(currentQuestion.getQuestionId(), nextId, questionnaire, currentResult, branching)) {
						// In the Quick Test mode the jump back is refused before anything in the
						// sequence tree is changed.
						if (di.bl().quickTestBL().isQuickTestActive()) {
							throw new MQuestI18nMessageException(di.dao().propertyDao().getI18NText(
									"QUICK_TEST_JUMP_BACKWARDS_ERROR_TITLE"), di.dao().propertyDao().getI18NText(
									"QUICK_TEST_JUMP_BACKWARDS_ERROR_MESSAGE"), 2);
						}

						if (!di.bl()
								.sequenceBL()
								.isElementInSequence(nextId, TreeType.RESULT, currentResult.getResultTree(), questionnaire, currentResult)) {

							/* nextId is not in the result tree --> show error-message */
							showConditionGotoError(questionnaire, currentQuestion, currentResult, branching);

						} else { // delete the current sequence-tree till the gotoID.
							// this is possible because the gotoID is also
							// contained in the result-tree.
							di.bl().sequenceBL().clearSequenceTreeTillGotoID(nextId, currentQuestion.getQuestionId(), questionnaire, currentResult, branching);
						}
					}
				}
			}
		}

	}

	/**
	 * Logs and throws the error for a goto to a question that was not asked in
	 * this interview.
	 *
	 * @throws MQuestI18nMessageException
	 */
	private void showConditionGotoError(IBQuestionnaire questionnaire, IBQuestion currentQuestion, IBResult currentResult,
			Hashtable branching) throws MQuestI18nMessageException {
		// The message reports the external id of the current question, not of the goto target.
		int extQnId = di.bl()
				.sequenceBL()
				.getExternQnId4InternQnId(currentQuestion.getQuestionId(), questionnaire, currentResult,
						currentResult.getQuestioningTree(), branching);
		cat
				.info("Error at question "
						+ extQnId
						+ ". Validation, branching, or fitering contains an \"goto\" to a previous but in this interview not asked question.");
		IMQuestPropertiesDAO propDAO = di.dao().propertyDao();
		throw new MQuestI18nMessageException(propDAO.getI18NText("GENERIC_CAUTION"), propDAO
				.getI18NText("QUESTIONING_JUMP_BACK_ERROR_MSG1")
				+ extQnId + propDAO.getI18NText("QUESTIONING_JUMP_BACK_ERROR_MSG2"), 2);
	}

	private boolean isGotoIdFirstOrNotInSeqTree(int questionOrChapterId,

	int gotoId, IBQuestionnaire questionnaire, IBResult currentResult, Hashtable actualParameters) {

		/*
		 * check if gotoId is the first element in the sequence tree or is not
		 * in the questioning tree
		 */
		int newParent;
		SortedHashtable questioningTree = currentResult.getQuestioningTree();
		if (questionOrChapterId == gotoId) {
			// it is not really a branch to an earlier question
			return false;
		} else {
			// getFirstInSeqTree returns whichever of the two ids comes first in the questioning
			// tree, or -1. If the current element comes first, the jump goes forward.
			newParent = di.bl().sequenceBL().getFirstInSeqTree(questionOrChapterId, gotoId, questioningTree, questionnaire, currentResult);
			if (newParent == questionOrChapterId) {
				return false;
			}
			// newParent is gotoId --> jump back
			if (newParent == gotoId) {
				return true;
			}
			// A target that is missing from the questioning tree is treated like a jump back.
			if (newParent == -1 && !di.bl().sequenceBL().isElementInSequence(gotoId, TreeType.QUESTIONING,
					questioningTree, questionnaire, currentResult)) { //gotoId is not in the questioning tree

				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Increments the cumulative quota variable values of all quotas whose
	 * condition is fulfilled by the current result and stores the result and
	 * the results. Does nothing in the training mode.
	 */
	public void updateQuotas(IQuestioningState state, AclBL aclBL) {

		Hashtable bQuotas = state.getBQuestionnaire().getQuotas();
		if (bQuotas == null || bQuotas.isEmpty() || state.isTrainingMode()) {
			return;
		}

		IResultsDAO resultsDAO = di.dao().resultDao();
		String qnId = state.getQuestionnaireId();
		IBResults results = resultsDAO.getResults(qnId);
		boolean quotaFull = false;
		Hashtable cumulativeVarVals = results.getCumulativeQuotaVarValues();
		if (cumulativeVarVals == null) {
			cumulativeVarVals = new Hashtable();
		}
		IBResult currentResult = state.getBResult();
		Hashtable newVarUpdates = currentResult.getQuotaIncrements();
		if (newVarUpdates == null) {
			newVarUpdates = new Hashtable();
		}
		// first evaluate all quota conditions
		Hashtable conditionResults = new Hashtable();
		// Every quota condition is evaluated before any map is changed, so no increment made in
		// this call can affect another quota's condition.
		for (Enumeration quotaKeys = bQuotas.keys(); quotaKeys.hasMoreElements();) {
			String name = (String) quotaKeys.nextElement();
			// Quota names are the keys for both the conditions and the cumulative variables. The
			// conditions are evaluated without a question id (-1).
			String currentCondition = (String) bQuotas.get(name);
			boolean fulfilledCondition = di
					.bl()
					.expressionBL()
					.isConditionFulfilled(currentCondition, state.getBQuestionnaire(), currentResult, -1);
			conditionResults.put(name, new Boolean(fulfilledCondition));
		}

		// then increment the variables of all fulfilled quotas
		for (Enumeration quotaKeys = bQuotas.keys(); quotaKeys.hasMoreElements();) {
			String actVarName = (String) quotaKeys.nextElement();
			Object fullFilledQ = conditionResults.get(actVarName);
			if (fullFilledQ != null && ((Boolean) fullFilledQ).booleanValue() == true) {
				// The per-result entry is set to 1, not added to, so it stays 1 no matter how many
				// times this method runs for the same result.
				newVarUpdates.put(actVarName, new Integer(1));
				// Example: a stored value of 41 becomes 42, and a quota with no stored value yet
				// starts at 1.
				cumulativeVarVals.put(actVarName, getNewCumulativeVarValue(cumulativeVarVals.get(actVarName), 1));
				quotaFull = true;
			}
		}
		// Nothing is stored unless at least one quota condition was fulfilled. The single result
		// is stored before the cumulative results.
		if (quotaFull == true) {
			currentResult.setQuotaIncrements(newVarUpdates);
			resultsDAO.storeResult(currentResult, qnId);
			results.setCumulativeQuotaVarValues(cumulativeVarVals);
			resultsDAO.storeResults(results);
		}
	}

	/**
	 * @param cumulativeVarValue
	 *            the current cumulative quota var value, may be null
	 * @param increment
	 *            the value which will be added to the cumulative quota var
	 */
	private Integer getNewCumulativeVarValue(Object cumulativeVarValue, int increment) {
		// A stored value that is not an Integer throws a ClassCastException.
		int value = cumulativeVarValue != null ? ((Integer) cumulativeVarValue).intValue() : 0;
		value += increment;
		return new Integer(value);
	}

}
