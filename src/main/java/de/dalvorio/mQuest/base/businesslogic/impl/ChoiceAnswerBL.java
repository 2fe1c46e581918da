package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.dragdrop.DragDropResponse;
import de.dalvorio.mQuest.dragdrop.DragDropResponseParser;
import de.dalvorio.mQuest.mese.types.QuestionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

public class ChoiceAnswerBL {
	private static IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory.getLoggingAdaptor(ChoiceAnswerBL.class.getName());

	private final DependencyInjection di;
	public ChoiceAnswerBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * Restores the selection state of all choice answers of the question from the response and
	 * orders them; a randomized order is reproducible for the same seed, question and result.
	 * The ordered answers are set on the question.
	 * 
	 * @param instanceBaseSeed	the seed used to reproduce the Random (combined with questionId and resultId) 
	 */
	public void orderAndPreselectAllChoiceAnswers(
			long instanceBaseSeed, 	
			IBQuestion question,
			IBResponse response,
			IBResult result, int rotations) {

		IChoice[] responseChoices   = response.getSelectedChoices(); // choices from DB
		IBChoiceAnswer[] choices    = (IBChoiceAnswer[]) question.getChoices(); // fresh choices from Questionnaire

		IBChoiceAnswer[] answers = null;
		Random ran = null;

		//is there actually something to do?
		if(choices != null) {

			answers = new IBChoiceAnswer[choices.length];
			// Fixed answers are marked taken before any answer is placed, so random and rotated
			// answers never take a fixed slot.
			boolean[] positionsTaen = getFixedPositions(choices);
			if(question.getDynchoiceorder() == 2){ // random order
				ran = getReproducableRandomizer(instanceBaseSeed, question.getQuestionId(), result.getPersistId());
			}

			// detect old answers and restore old state of selection
			// if anything is up to date, skip -> else seek for old entries

			for(int a = 0; a < choices.length; a++){
				//seek for same entries first
				if(responseChoices != null){
					// Fast path: the stored choice at the same index is the same answer (same
					// choice id and element id). Otherwise the whole stored array is searched and
					// the first match wins. Answers with no stored match keep their current
					// selection.
					if(a < responseChoices.length 
							&& 	choices[a].getChoiceId() == responseChoices[a].getChoiceId() 
							&&  choices[a].getSurveyElementId() == responseChoices[a].getSurveyElementId()){
						choices[a].setSelected(responseChoices[a].isSelected());
					}else{
						//seek for entries in different position
						for(int b = 0; b < responseChoices.length; b++){
							if(choices[a].getChoiceId() == responseChoices[b].getChoiceId() 
									&&  choices[a].getSurveyElementId() == responseChoices[b].getSurveyElementId()){
								choices[a].setSelected(responseChoices[b].isSelected());
								break;
							}
						}
					}
				}
				//place it first
				int answerArraypos = a;
				//then check if update is nessesary
				if (!isFixedPosition((choices[a]))) {
					answerArraypos = calculateCAIndex(
							ran,
							a, 
							question.getDynchoiceorder(), 
							positionsTaen, 
							rotations,
							choices.length);
				}
				// Ascending order (1) and any unhandled order value keep the answer at index a.
				answers[answerArraypos] = choices[a];
			} 
		}

		question.setAllChoiceAnswers(answers);
	}

	private boolean[] getFixedPositions(IBChoiceAnswer[] choiceAnswers){

		boolean[] res = new boolean[choiceAnswers.length];

		for(int a = 0; a < choiceAnswers.length; a++){

			res[a] = isFixedPosition(choiceAnswers[a]);
		}
		return res; 
	}


	/**
	 * very simple and dump hashing algorithm for all three used factors
	 * should be good enough
	 * 
	 * @param seed
	 * @param questionId
	 * @param resultId
	 * @return a Random seeded with the combined hash
	 */
	private Random getReproducableRandomizer(long seed, int questionId, int resultId) {
		long hash = new Long(seed).hashCode();
		long ln = new Long(questionId).hashCode();
		// Long.hashCode() of a non-negative int is the int itself, so for seed 1, question 2 and
		// result 4 the Random is seeded with 1 ^ 2 ^ 4 = 7. The same three values always give the
		// same sequence and so the same answer order.
		hash = hash ^ (ln^(new Long(resultId).hashCode()));
		return new Random(hash);
	}

	private boolean isFixedPosition(IBChoiceAnswer cp){
		if (cp.isFixedPosition() ) {
			return true;
		}
		if (cp.getChoiceId() < 0 ) {
			return true;
		}
		return false;
	}

	private int calculateCAIndex(Random ran, int a, int dynchoiceorder, boolean[] positionsTaen, int rotations, int cpLenght){
		int index = a;

		switch (dynchoiceorder) {

		case 1 :{ /* ascending: nothing to do */ break;}
		case 2 : {
			//change the position of a ChoiceAnswer as long its place is taken
			do {
				// The unsigned shift clears the sign bit so the modulo is never negative, e.g.
				// nextInt() = -6 gives 2147483645, and 2147483645 % 4 = 1. Slots already marked
				// taken, including fixed ones, are drawn again, and the chosen slot is marked so
				// no later answer can land on it.
				index = (ran.nextInt()>>>1)%cpLenght;
			} while (positionsTaen[index]);
			positionsTaen[index]=true; 
			break;
		}
		case 3 : {
			//rotation: move a step ahead
			//first determine the number of possible movements
			int openPositions = 0;
			for (int i = 0; i < positionsTaen.length; i++) {
				if (! positionsTaen[i]) {
					openPositions ++;
				}
			}
			// perform the rotation(s):
			index = getNextOpenRotationIndex(index, rotations%openPositions, positionsTaen);
			// special qase: moving on backwards to position 0;
			if (index == cpLenght) {
				index = 0;
			}
		}
		}
		return index;
	}	

	private int getNextOpenRotationIndex(int index, int amount, boolean[] positionsTaken) {
		int res = index;

		for (int i = 0; i < amount ; i++) {
			res = getNextFreePosition(res, positionsTaken);
		}
		return res;
	}
	private int getNextFreePosition(int index, boolean[] positionsTaken) {
		// Steps forward with wrap-around until a free slot is found. At least one slot must be
		// free or this never returns; the rotation caller only reaches it for a non-fixed answer,
		// so its own slot is free.
		int res = index;
		boolean taken = true;
		do {
			res ++;
			res = res%positionsTaken.length;
			taken = positionsTaken[res];
		} while (taken);
		return res;
	}

	/**
	 * Removes all choiceanswers which have an empty choicetext.
	 * @param question The question, which has its choiceanswers.
	 * @return The new array of choiceanswers without those which are empty.
	 */
	public IChoiceAnswer[] removeEmptyChoiceAnswers(IBQuestion question) {
		IChoiceAnswer[] choiceAnswers = question.getChoices();

		// if question should show empty choice answers, return array instantly
		if (dontRemoveEmptyChoiceAnswers(question)) {
			return choiceAnswers;
		}
		Vector v = new Vector();
		if (choiceAnswers != null) {
			for (int i = 0; i < choiceAnswers.length; i++) {
				// Only the exact empty string is dropped; a null text is kept.
				if (!"".equals(choiceAnswers[i].getText())) v.addElement(choiceAnswers[i]);
			}
		}
		IChoiceAnswer[] choiceAnswersNew = new IChoiceAnswer[v.size()];
		v.copyInto(choiceAnswersNew);
		return choiceAnswersNew;
	}
	
	/**
	 * Checks if the question should return an array, without removing empty choice answers.
	 * @param element any question.
	 * @return true - does return array without removeing, else false it does remove them.
	 */
	private boolean dontRemoveEmptyChoiceAnswers(ISurveyElement element) {
		int type = element.getType();
		// only question types 1 and 2 can keep their empty choice answers
		if (type != 1 && type != 2) {
			return false;
		}
		// keep empty choice answers for choice type 6
		return 6 == element.getChoiceType();
	}

	/**
	 * Removes all choiceanswers which have an empty choicetext.
	 * @param chapter The chapter, which has his choiceanswers.
	 * @return The new array of choiceanswers without those which are empty.
	 */
	public IChoice[] removeEmptyChoices(IBChapter chapter) {
		IChoice[] choiceAnswers = chapter.getChoices();

		Vector v = new Vector();
		if (choiceAnswers != null) {
			for (int i = 0; i < choiceAnswers.length; i++) {
				if (!"".equals(choiceAnswers[i].getText())) v.addElement(choiceAnswers[i]);
			}
		}
		IChoice[] choiceAnswersNew = new IChoice[v.size()];
		v.copyInto(choiceAnswersNew);
		return choiceAnswersNew;
	}

	/**
	 * Returns all own choice answers (direct and coded) of a question
	 * @param question
	 * @param questionnaire
	 * @return IBChoiceAnswer[]
	 */
	public IBChoiceAnswer[] getOwnChoiceAnswers(IBQuestion question, IBQuestionnaire questionnaire) {
		IBChoiceAnswer[] res;
		// Coded answers are computed only once, on first use; later calls reuse what is set on the
		// question.
		if (question.getCodedAnswers() == null) {
			//calculate coded choice answers
			this.prepareCodedChoiceAnswers(question, questionnaire);
		}

		// When one part is empty the other array is returned itself, not a copy. Otherwise direct
		// answers come before coded ones.
		if (question.getCodedAnswers().length == 0) {
			res = question.getDirectAnswers();
		} else
			if (question.getDirectAnswers().length == 0) {
				res = question.getCodedAnswers();
			} else {
				res = new BChoiceAnswer[
				                        question.getDirectAnswers().length + 
				                        0 + 
				                        question.getCodedAnswers().length];
				int offset = 0;
				if (question.getDirectAnswers().length > 0) {
					System.arraycopy( question.getDirectAnswers(), 0, res, offset, question.getDirectAnswers().length );
					offset += question.getDirectAnswers().length;
				}
				if (question.getCodedAnswers().length > 0) {
					System.arraycopy( question.getCodedAnswers(), 0, res, offset, question.getCodedAnswers().length );
					offset += question.getCodedAnswers().length;
				}
			}

		return res;
	}


	// only returns all (own incl. coded!, included, colelcted) choiceAnswers
	public IBChoiceAnswer[] getAllPreparedChoiceAnswers(IBQuestionnaire questionnaire, IBQuestion question, IBResult result,IBResponse response) {
		return prepareAllChoiceAnswers(questionnaire,question,result, response);
	}

	// calculates and returns all (own incl. coded!, included, colelcted) choiceAnswers
	private IBChoiceAnswer[] prepareAllChoiceAnswers(IBQuestionnaire questionnaire, IBQuestion question, IBResult result,IBResponse response) {
		this.prepareCodedChoiceAnswers(question, questionnaire);
		this.prepareIncludedChoiceAnswers(questionnaire, question, result);
		// Must run before resetSelectionOfChoiceAnswers: the merged array holds the question's own
		// answer objects, so their preset selection is only kept by the copies stored in the
		// response here.
		this.presetSelectedChoices(question, response);
		
		BChoiceAnswer[] choiceAnswers = this.mergeAnswersIntoOneArray(question);
		// Clears the selection on the question's direct, included and coded answer objects
		// themselves, since the merge copies references, not answers.
		this.resetSelectionOfChoiceAnswers(choiceAnswers);
		return choiceAnswers;
	}

	/**
	 * Preset selected ChoiceAnswers if there aren't any responses stored yet.
	 * 
	 * @param question		The corresponding question.
	 * @param response		The corresponding response, if some where stored.
	 */
	private void presetSelectedChoices(IBQuestion question, IBResponse response) {
		
		// Presets apply only to question types 1 and 2 and only when the response has stored no
		// choices yet.
		if((question.getType() != 2 && 
				question.getType() != 1) || 
				response.getSelectedChoices() != null) return;
		
		IBChoiceAnswer[] directAnswers = question.getDirectAnswers();
		IBChoiceAnswer[] includedAnswers = question.getIncludedAnswers();

		// Nothing is stored unless at least one direct or included answer is preselected. The
		// response then gets independent copies of all of them.
		if(!isOneChoiceAnswerPreSelected(directAnswers) && !isOneChoiceAnswerPreSelected(includedAnswers)) return;

		int sizeDirectAnswers = 0;
		int sizeIncludedAnswers = 0;
		
		if(directAnswers == null){
			sizeDirectAnswers = 0;
		}else{
			sizeDirectAnswers = directAnswers.length;
		}
		
		if(includedAnswers == null){
			sizeIncludedAnswers = 0;
		}else{
			sizeIncludedAnswers = includedAnswers.length;
		}

		IBChoiceAnswer[] selectedAnswers = new IBChoiceAnswer[sizeDirectAnswers + sizeIncludedAnswers];
		for (int a = 0; a < sizeDirectAnswers; a++) {
			selectedAnswers[a] = ChoiceAnswerBL.copyChoiceAnswer(directAnswers[a]);
		}
		for (int a = 0; a < sizeIncludedAnswers; a++) {
			IBChoiceAnswer ca = ChoiceAnswerBL.copyChoiceAnswer(includedAnswers[a]);
			selectedAnswers[sizeDirectAnswers + a] = ca;
		}

		response.setSelectedChoices(selectedAnswers);
	}
	
	/**
	 * Merges direct, included and coded choice answers into one Array.
	 * @param question						The corresponding question.
	 * @return BChoiceAnswer[]				The array with the merged choice answers.
	 */
	private BChoiceAnswer[] mergeAnswersIntoOneArray(IBQuestion question){

		// Order is direct, included, coded, unlike getOwnChoiceAnswers, which puts coded right
		// after direct.
		BChoiceAnswer[] choiceAnswers = new BChoiceAnswer[
		                                                  question.getDirectAnswers().length + 
		                                                  0 + 
		                                                  question.getCodedAnswers().length +
		                                                  question.getIncludedAnswers().length];
		int offset = 0;
		if (question.getDirectAnswers().length > 0) {
			System.arraycopy( question.getDirectAnswers(), 0, choiceAnswers, offset, question.getDirectAnswers().length );
			offset += question.getDirectAnswers().length;
		}
		if (question.getIncludedAnswers().length > 0) {
			System.arraycopy( question.getIncludedAnswers(), 0, choiceAnswers, offset, question.getIncludedAnswers().length );
			offset += question.getIncludedAnswers().length;
		}
		if (question.getCodedAnswers().length > 0) {
			System.arraycopy( question.getCodedAnswers(), 0, choiceAnswers, offset, question.getCodedAnswers().length );
		}
		return choiceAnswers;
	}
	
	/**
	 * Resets all selected states of the given choice answers.
	 * @param choiceAnswers				The choice answers to reset.
	 */
	private void resetSelectionOfChoiceAnswers(IBChoiceAnswer[] choiceAnswers){
		if (choiceAnswers != null) {
			for (int i = 0; choiceAnswers.length > i; i++) {
				choiceAnswers[i].setSelected(false);
			}
		}
	}

	/**
	 * Prepares all coded ChoiceAnswers of a question and sets them on the question.
	 * @param question	The question for which all coded answers should be calculated.
	 */
	private void prepareCodedChoiceAnswers(IBQuestion question, IBQuestionnaire questionnaire) {
		//prepare coded choice answers
		question.setCodedAnswers(new BChoiceAnswer[0]);
		if (question.getAnswerCodings() != null
				&& question.getAnswerCodings().length > 0) {
			Vector v = new Vector();
			for (int i = 0; i < question.getAnswerCodings().length; i++) {
				String choiceText = questionnaire.getCoding(question.getAnswerCodings()[i]);
				// A coding missing from the questionnaire is logged and skipped, so there can be
				// fewer coded answers than codings.
				if (choiceText != null) {
					v.addElement(
							new BChoiceAnswer(
									question.getAnswerCodings()[i],	//choiceAnswerId
									question.getQuestionId(), 
									null, 							//imagePath
									choiceText, 
									false, 							//isMissing
									false, 							//isMore
									null 							//coordinates
							)
					);
				} else {
					cat.error("prepareCodedChoiceAnswers(): Answer coding not found in questioning ("+questionnaire.getQuestionnaireId()+"). Questioning is corrupt!");
				}
			}
			BChoiceAnswer[] ca = new BChoiceAnswer[v.size()];
			v.copyInto(ca);
			question.setCodedAnswers(ca);
		}
	}

	/**
	 * Prepares all included ChoiceAnswers of a question and sets them on the question.
	 */
	private void prepareIncludedChoiceAnswers (IBQuestionnaire questionnaire, IBQuestion question, IBResult result) {
		//prepare included choice answers
		question.setIncludedAnswers(new BChoiceAnswer[0]);

		if(QuestionType.isTypeDragAndDrop(question.getType())){
			if(question.getAnswersIncludeAnswersQuest() == -1){	//invalid question
				return;
			}

			IBQuestion qu = di.dao().questionnaireDao().getQuestion(question.getAnswersIncludeAnswersQuest(), questionnaire);
			if(qu == null || !QuestionType.isTypeDragAndDrop(qu.getType())){		//no referenced question found or wrong question type
				return;
			}

			// Both drag and drop questions must use the same choice type, or nothing is included.
			if(question.getChoiceType() != qu.getChoiceType()){	//has to be the same points or itemsets type 
				return;
			}

			IBChoiceAnswer[] choiceAnswers = qu.getDirectAnswers();
			if (choiceAnswers != null) {
				Vector v = new Vector();
				for (int i = 0; i < choiceAnswers.length; i++) {
					// Copies are included so that selecting them never changes the referenced
					// question's own answers.
					v.addElement(ChoiceAnswerBL.copyChoiceAnswer(choiceAnswers[i]));
				}
				BChoiceAnswer[] ca = new BChoiceAnswer[v.size()];
				v.copyInto(ca);
				question.setIncludedAnswers(ca);
			}
		}else if (QuestionType.hasAnwers(question.getType()) && 
				question.getAnswersIncludeAnswersQuest() >= 0 &&
				question.getAnswersIncludeAnswersQuest() != question.getQuestionId()){

			try {
				IBQuestion qu = di.dao().questionnaireDao().getQuestion(question.getAnswersIncludeAnswersQuest(), questionnaire);
				if (qu != null && QuestionType.hasAnwers(qu.getType())) {
					IBChoiceAnswer[] choiceAnswers = qu.getDirectAnswers();
					if (choiceAnswers != null) {
						Vector v = new Vector();
						// include type 1: selected answers, 2: not selected answers, 3: all answers
						if (question.getAnswersIncludeAnswersType() == 1
								|| question.getAnswersIncludeAnswersType() == 2) {
							// With no result, types 1 and 2 include nothing.
							if (result != null) {
								IBResponse res = di.bl().sequenceBL().getResponse(question.getAnswersIncludeAnswersQuest(), result, questionnaire);
								boolean isElementInResultTree = di.bl().sequenceBL().
									isElementInSequence(question.getAnswersIncludeAnswersQuest(), TreeType.RESULT, result.getResultTree(), questionnaire , result);
								
								// Type 1 keeps the selected answers of the referenced question,
								// type 2 the unselected ones.
								if (isElementInResultTree && res != null) {
									for (int i = 0; i < choiceAnswers.length; i++) {
										IBChoiceAnswer ca = choiceAnswers[i];
										boolean selected = isOwnChoiceAnswerSelected(res, ca.getChoiceId());
										if ((question.getAnswersIncludeAnswersType() == 1
												&& selected) || 
												(question.getAnswersIncludeAnswersType() == 2
														&& !selected)) {
											v.addElement(ChoiceAnswerBL.copyChoiceAnswer(ca));
										}
									}
								} else {
									//Question is not visible in Result. Therefore all actual Answers are to be shown
									if (question.getAnswersIncludeAnswersType() == 2) {
										for (int i = 0; i < choiceAnswers.length; i++) {
											v.addElement(ChoiceAnswerBL.copyChoiceAnswer(choiceAnswers[i]));
										}
									}
								}
							} //end result object not null

						} else 
							if (question.getAnswersIncludeAnswersType() == 3) {
								for (int i = 0; i < choiceAnswers.length; i++) {
									v.addElement(ChoiceAnswerBL.copyChoiceAnswer(choiceAnswers[i]));
								}
							}
							else {
								cat.error("prepareIncludedChoiceAnswers(): Unknown include answers type ("+questionnaire.getQuestionnaireId()+").");
							}

						BChoiceAnswer[] ca = new BChoiceAnswer[v.size()];
						v.copyInto(ca);
						question.setIncludedAnswers(ca);
					}
				}
			} catch (Exception e) {
				cat.error("prepareIncludedChoiceAnswers(): Unable to prepare all definied answers ("+questionnaire.getQuestionnaireId()+").", e);
			}
		}
	}


	/**
	 * Return count of codings (choices with negative id).
	 */
	public int getCodingsCount(IChoice[] ca) {
		if (ca == null)
			return 0;
		int count = 0;
		for (int i = 0; i < ca.length; i++){
			if (ca[i].getChoiceId() < 0) {
				count++;			
			}
		}
		return count;
	}


	/**
	 * Just return those choice answers, which are really
	 * physical part of the questioning. Coded choiceanswers
	 * are filtered away
	 */
	public IBChoiceAnswer[] getCAwithoutCodings (IBChoiceAnswer[] ca) {
		IBChoiceAnswer[] ret = null;
		if (ca == null)
			return ret;
		Vector vec = new Vector();
		for (int i = 0; i < ca.length; i++) {
			// Negative choice ids are codings; ids of zero and above are kept. Null input gives
			// null.
			if (ca[i].getChoiceId() >= 0) {
				vec.addElement(ca[i]);
			}
		}
		ret = new IBChoiceAnswer[vec.size()];
		vec.copyInto(ret);
		return ret;
	}


	/**
	 * Return code of ChoiceAnswer by Id for this question.
	 */
	public String getCode4ChoiceAnswer(IBChoiceAnswer[] choiceAnswers, int caId, int qId) {
		// A negative id is never looked up, so codings always give null here.
		if (choiceAnswers != null && caId >= 0) {
			for (int i = 0; i < choiceAnswers.length; i++) {
				if (choiceAnswers[i].getChoiceId() == caId) {
					if (choiceAnswers[i].getSurveyElementId() == qId)
					{
						return choiceAnswers[i].getCode();
					}
				}
			}
		}
		return null;
	}


	/**
	 * Is there one coded ChoiceAnswer selected on this question?
	 * Return true if yes, false otherwise.
	 */
	public boolean isCodingSelected(IBResponse response) {
		IBChoiceAnswer[] choiceAnswers = getOwnChoiceAnswers(response);

		if (choiceAnswers != null) {
			for (int i = 0; i < choiceAnswers.length; i++) {
				if (choiceAnswers[i].getChoiceId() < 0) {
					if (choiceAnswers[i].isSelected()) {
						return true;
					}
				}
			}
		}
		return false;
	}


	/**
	 * Is the ChoiceAnswer selected on this question? Check for valid position too!
	 * Return true, ChoiceAnswer is selected, false otherwise.
	 */  
	private boolean isChoiceAnswerSelected(IBResponse response, int caId) {
		IChoice[] results = response.getSelectedChoices();
		if (results != null) {
			for (int i = 0; i < results.length; i++) {
				// Only choices of the response's own question count; the first matching id
				// decides.
				if (results[i].getSurveyElementId() == response.getQuestionId()
						&& results[i].getChoiceId() == caId) {
					return results[i].isSelected();
				}
			}
		}
		return false;
	}

	/**
	 * Is the ChoiceAnswer, which is part of the question itself, selected? 
	 * Check for valid position too!
	 * Return true, ChoiceAnswer is selected, false otherwise.
	 */
	public boolean isOwnChoiceAnswerSelected(IBResponse response, int caId) {
		return isChoiceAnswerSelected(response, caId);
	}

	/**
	 * Returns all own (surveyElementId == responseId) selected choice answers
	 * of the question/response. 
	 * Return result can be null!
	 */
	private IBChoiceAnswer[] getOwnChoiceAnswers(IBResponse response) {
		IBChoiceAnswer[] ret = null;

		IChoice[] choices = response.getSelectedChoices();
		if (choices != null) {
			Vector v = new Vector();
			for (int i = 0; i < choices.length; i++) {
				// Only choices belonging to the response's question are kept; null means no stored
				// choices at all.
				if (choices[i].getSurveyElementId() == response.getQuestionId()) {
					v.addElement(choices[i]);
				}
			}

			ret = new IBChoiceAnswer[v.size()];
			v.copyInto(ret);
		}
		return ret;
	}

	/**
	 * Copy ChoiceAnswer structure into new (independent) object.
	 */
	public static IBChoiceAnswer copyChoiceAnswer(IBChoiceAnswer ca) {
		BChoiceAnswer bca = new BChoiceAnswer();
		bca.setAttachment(ca.getAttachment());
		bca.setCode(ca.getCode());
		bca.setCoordinates(ca.getCoordinates());
		bca.setFixedPosition(ca.isFixedPosition());
		bca.setChoiceAnswerId(ca.getChoiceId());
		bca.setImagePath(ca.getImagePath());
		bca.setMissing(ca.isMissing());
		bca.setMore(ca.getMore());
		bca.setQuestionId(ca.getSurveyElementId());
		bca.setSelected(ca.isSelected());
		bca.setSingleAnswer(ca.isSingleAnswer());
		bca.setText(ca.getText());
		return bca;
	}

	/**
	 * Is there one of these ChoiceAnswers which are preselected?
	 * Return true if yes, false otherwise.
	 */
	public static boolean isOneChoiceAnswerPreSelected(IBChoiceAnswer[] choiceAnswers) {
		if (choiceAnswers != null) {
			for (int i = 0; choiceAnswers.length > i; i++) {
				if (choiceAnswers[i].isSelected()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Prepares a responses selected choices, especially when it comes to drag and drop elements.
	 * @param question IBQuestion
	 * @param response IBResponse
	 */
	public void prepareResponse(IBQuestion question, IBResponse response) {
		
		// Rebuilds the response text from the own answers that have a parsed response, then
		// appends the included question's responses.
		if (question.getType() == 11) { // drag and drop question
			Map<String, DragDropResponse> parsedResponses = 
				DragDropResponseParser.getDragAndDropResponseMap(response.getResponseText());
			
			List<DragDropResponse> newResponses = new ArrayList<DragDropResponse>();
			IChoiceAnswer[] choiceAnswers = question.getChoices();
			for (IChoiceAnswer choiceAnswer : choiceAnswers) {
				// Included answers belong to another element and are rebuilt separately below.
				if(choiceAnswer.getSurveyElementId() != question.getSurveyElementId()) continue;
				
				DragDropResponse dragAndDropResponse = 
					parsedResponses.get(DragDropResponse.responseItemIdFrom(choiceAnswer.getChoiceId()));
				if (dragAndDropResponse != null) {
					DragDropResponse newResponse = DragDropResponse.buildPresetItem(
							question.getSurveyElementId(),
							dragAndDropResponse.getChoiceId(),
							dragAndDropResponse.getxCoordinate(),
							dragAndDropResponse.getyCoordinate());
					
					newResponses.add(newResponse);
				}
			}
			newResponses.addAll(getIncludedDragDropResponses(question));
			response.setResponseText(DragDropResponseParser.responsesToString(newResponses, true));
		}
	}

	private List<DragDropResponse> getIncludedDragDropResponses(IBQuestion question) {

		// Empty when no answers were included, there is no survey, the bounds don't fit or nothing
		// is stored.
		if (question.getIncludedAnswers().length == 0) {
			return Collections.emptyList();
		}
		
		final Survey survey = di.model().survey();
		if(survey == null){
			return Collections.emptyList();
		}

		int include_quest = question.getAnswersIncludeAnswersQuest();
		
		IBQuestion qu = di.dao().questionnaireDao().getQuestion(include_quest, survey.getQuestionnaire());
		
		if(!canIncludeDndQuestion(question, qu)){
			return Collections.emptyList();
		}

		IBResult result = survey.getResult();
		int subctx = result.getSurveyContext().getSubContextId();
		IBResponse response = new ResponseBL(di).loadResponse(survey, subctx, include_quest);
		if(response == null) {
			return Collections.emptyList();
		}else{
			List<DragDropResponse> list = new ArrayList<DragDropResponse>();
			DragDropResponse[] dndResponses = DragDropResponseParser.parseDragAndDropString(response.getResponseText());
			
			for(DragDropResponse ddr : dndResponses){
				// Items keep the included question's id, so they stay attributed to that question
				// in the combined response text.
				DragDropResponse ddr2 = DragDropResponse.buildPresetItem(include_quest, ddr.getChoiceId(), ddr.getxCoordinate(), ddr.getyCoordinate());
				list.add(ddr2);
			}
			return list;
		}
	}

	private boolean canIncludeDndQuestion(IBQuestion q1, IBQuestion q2) {
		
		ElementPropertiesReader elprs1 = new ElementPropertiesReader(q1.getElementProperties());
		ElementPropertiesReader elprs2 = new ElementPropertiesReader(q2.getElementProperties());

		//is the included question inside x bounds?
		int q1xmax = elprs1.getElementProperty("question_dnd_value_x_max", 100);
		int q1xmin = elprs1.getElementProperty("question_dnd_value_x_min", 0);
		int q2xmax = elprs2.getElementProperty("question_dnd_value_x_max", 100);
		int q2xmin = elprs2.getElementProperty("question_dnd_value_x_min", 0);
		// The included range must lie within the local one; defaults are 0 to 100. Local 0..100
		// accepts 10..50 but rejects -5..50.
		if(!(q2xmax <= q1xmax && q2xmin >= q1xmin)){
			//the included question is outside the bounds of the local question
			return false;
		}

		// The y bounds are only compared when both questions use choice type 32.
		if(q1.getChoiceType() != 32 || q2.getChoiceType() != 32){
			//not both questions are about points, no need for the y-values
			return true;
		}
		
		//is the included question inside y bounds?
		int q1ymax = elprs1.getElementProperty("question_dnd_value_y_max", 100);
		int q1ymin = elprs1.getElementProperty("question_dnd_value_y_min", 0);
		int q2ymax = elprs2.getElementProperty("question_dnd_value_y_max", 100);
		int q2ymin = elprs2.getElementProperty("question_dnd_value_y_min", 0);
		if(!(q2ymax <= q1ymax && q2ymin >= q1ymin)){
			//the included question is outside the bounds of the local question
			return false;
		}
		
		return true;
	}
}
