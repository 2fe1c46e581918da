package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.DispatcherIdCollector;
import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IChapterChoice;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.And;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Condition;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.types.ConditionsType;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class contains the special BL needed to handle the QuickTestMode. In 
 * this mode all questions referenced within the active path to an entry point 
 * chosen by the user are shown in a special sequence. This is done by collecting 
 * all references and find the next question using a stack. All quicktest 
 * specific information is held by the class QuickTestBL.
 */
public class QuickTestBL {

  public static final String QUICK_TEST_TARGET_QN_ID_SYSTEM_PROPERTY = "quickTestQuestionId";
  private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor(QuickTestBL.class.getName());

  private boolean quickTestActive = false;
  
  /** QuestionID of first question of quickTest */
  private int firstQnOfQuickTest;
  
  /** the id of question or chapter entered in the quicktest dialog */
  private int gotoTarget;
  
  /** Refs missing before goto target is reached */
  private Vector missingPreGotoRefs;
  /** refs of missing pre goto already shown */
  private Vector shownPreGotoRefs;
  /**
   * Refs missing for the current post goto target. Filled only after the 
   * goto target is reached.
   */
  private Vector currentMissingPostGotoRefs;
  /**
   * refs of missing post goto already shown. Filled only after the goto 
   * target is reached
   */
  private Vector currentShownPostGotoRefs;
  
  /** 
   * if true the next question in the sequence after the gotoQuestion is on top 
   * of the stack
   */
  private boolean gotoTargetReached = false;
  
  /**
   * set to false if a new post goto target is retrieved. Set to true when this
   * target is left.
   */
  private boolean postGotoTargetReached = true;
  
  /** Post goto target id */
  private int postGotoTarget;

  /** next questionID calculated by handleQuickTestOnNext */
  private int nextQuestionID;

  /**
   * Hashtable holding list of all post goto targets reached. For all elements 
   * in this list the related post goto missing refs are stored as value. Post 
   * goto targets are, together with their refs, put into this hashtable when 
   * they are retrieved. Critical about post gotos is that they may be 
   * re-invoked via different parallel question paths. If e.g. a path comes from 
   * the other side of the tree, things to show after the postgoto target should 
   * be shown only once.
   */
  private Hashtable postGotosWithRefs;
  /**
   * Another list for postGotos. The integer representing the question id of the 
   * post goto is mapped to a boolean which is true if the post goto target was 
   * reached directly when it was retrieved.
   */
  private Hashtable postGotosWithFulfilled; 
  
  /**
   * The integer keys that are obtained from the survey element ids are related 
   * to the ids of their direct predecessor. If a direct predecessor is a chapter 
   * then the chapter itself is the predecessor. Each predecessor id is stored 
   * for one element only.
   */
  private Hashtable predecessorList;

  private final DependencyInjection di;

  public QuickTestBL(DependencyInjection di) {
    this.missingPreGotoRefs = new Vector();
    this.shownPreGotoRefs = new Vector();
    this.currentMissingPostGotoRefs = new Vector();
    this.currentShownPostGotoRefs = new Vector();
    this.postGotosWithRefs = new Hashtable();
    this.postGotosWithFulfilled = new Hashtable();
    this.predecessorList = new Hashtable();
    this.di = di;
    quickTestActive = false;
  }
  
 /**
  * Inits the quick test if the quick test can be run. All necessary 
  * preparations are made.
  * @param gotoTarget
  * @param missingPreGotoRefs
  */
  public void initQuickTest(int gotoTarget, Vector missingPreGotoRefs) {
    this.quickTestActive = true;
    this.gotoTarget = gotoTarget;
    // Keeps the caller's vector itself, so pop and push change it in place.
    this.missingPreGotoRefs = missingPreGotoRefs;
    this.shownPreGotoRefs = new Vector();
    gotoTargetReached = false;
    // true means no post goto target is pending. It becomes false only when the goto target or a
    // post goto with refs is retrieved.
    postGotoTargetReached = true;
    postGotoTarget = 0;
    postGotosWithRefs = new Hashtable();
    postGotosWithFulfilled = new Hashtable();
    currentMissingPostGotoRefs = new Vector();
    currentShownPostGotoRefs = new Vector();
    this.predecessorList = new Hashtable();
  }
  
  /**
   * Searches all references for the stack. It is browsed for all formula 
   * parts in conditions, then refs inside texts (questiontexts, defaulttexts, 
   * but also subquestiontexts stored in answerChoices) and preconditions are 
   * collected.
   * @param question
   * @param questionnaire
   * @param result
   * @return
   */
  public Vector collectReferences (
      IBQuestion question, 
      IBQuestionnaire questionnaire, 
      IBResult result) {
    
    // Each browse pass skips ids already present, so the first pass to find an id decides its
    // recorded type: formula type 3, then 2, then text refs (5, 6), then preconditions (4), then
    // formula type 1.
    Vector refs = new Vector();
    browseFormulas(question, questionnaire, result, 3, refs);
    browseFormulas(question, questionnaire, result, 2, refs);
    browseTexts(question, questionnaire, result, refs);
    // Preconditions come after texts and formula types 3 and 2, so an id found there as well keeps
    // its earlier type.
    browsePreConditions(question, questionnaire, result, refs);
    browseFormulas(question, questionnaire, result, 1, refs);
    
    // sort refs according sequence within survey
    return sortRefs (refs, result, questionnaire);
  }
  
  /**
   * Just bubblesorts the references according their order within the 
   * questioning tree.
   * @param refs
   * @param result
   * @param questionnaire
   * @return
   */
  private Vector sortRefs(Vector refs, IBResult result, IBQuestionnaire questionnaire) {
      // For [A, B, C] in sequence order: i=3 moves C to the end, giving [A, B, C]; i=2 moves B,
      // giving [A, C, B]; i=1 moves A, giving [C, B, A]. The result runs from latest to earliest,
      // so the stack top (the last element) is the earliest ref.
      for (int i = refs.size(); i > 0; i--) {
        QuestionReference max = (QuestionReference) refs.elementAt(0);
        for (int j = 0; j < i; j++) { 
          QuestionReference element2 = (QuestionReference) refs.elementAt(j);
          // isPlacedBeforeInSeq(max, x) is false when x is not the earlier of the two, so max
          // moves to the later element among the first i.
          if (!isPlacedBeforeInSeq(max.getReferenceID(), element2.getReferenceID(), result.getQuestioningTree(), questionnaire, result)) { 
              max = element2;
          }
        }
        // The element just found is taken out of the unsorted front part and appended after the
        // ones already placed.
        refs.removeElement(max);
        refs.addElement(max);
      }
      return refs;
  }
  
  /**
   * Checks if the target question or chapter is part of the path found in the 
   * current result. If not the sequence is browsed going forward to find the 
   * next element that is placed somewhere. If there is no element at all left 
   * -1 is returned, otherwise the new goto-target, which might be further off 
   * as chosen by the user.
   * @param gotoQuestionID
   * @param questionnaire
   * @param result
   * @return
   */
  public int validateGotoTarget (int gotoQuestionID, IBQuestionnaire questionnaire, IBResult result) {
    int targetID = gotoQuestionID;
    // Steps forward through showable elements until one is in the questioning tree or the id
    // becomes -1. -1 is itself checked once more before the loop ends.
    for (;;) {
      if (di.bl().sequenceBL().isElementInSequence(
            targetID, 
            TreeType.QUESTIONING, 
            result.getQuestioningTree(), 
            questionnaire, 
            result)) {
        break;
      }
      if (targetID == -1) {
        break;
      }
      targetID = di.bl().sequenceBL().getNextShowableElementId(
          targetID,
          questionnaire.getQuestionnaireTree(),
          questionnaire,
          result,
          null);
    } 
    // Every branch returns targetID: -1, a later element, or the unchanged id.
    if (targetID == -1) {
      return -1; // no further elements can be found
    } else {
      if (targetID != gotoQuestionID) {   
        return targetID;
      }
    }
    return gotoQuestionID;
  }
      
  /**
   * preconditions added after all candidates for all other categories are 
   * found. So it simply adds this one to the list
   */
  private void browsePreConditions(
      IBQuestion question, 
      IBQuestionnaire questionnaire, 
      IBResult result, 
      Vector refs) { 
      int qID = question.getQuestionId();
      if (question.getPrecondition() != null) {
          for (int i = 0; i < question.getPrecondition().getOr().length; i++) {
              if (question.getPrecondition().getOr()[i].getAnd() != null) {
                  for (int j = 0; j < question.getPrecondition().getOr()[i].getAnd().length; j++) {
                      And and = question.getPrecondition().getOr()[i].getAnd()[j];
                      int inQId = and.getQuestionId();
                      addReference(refs, qID, inQId, 4, result, questionnaire);
                  }
              }
          }
      }
  }

  /**
   * browses the formulas of all conditions of the given type and
   * adds all found questionIDs to refs if they do not exist yet.
   * 
   * @param currQuestion
   * @param questionnaire
   * @param result
   * @param conditionType
   * @param refs
   */
  private void browseFormulas(
      IBQuestion currQuestion, 
      IBQuestionnaire questionnaire, 
      IBResult result, 
      int conditionType,
      Vector refs) { 
        Condition[] conditions = currQuestion.getConditions();
        if (conditions != null && conditions.length > 0) {
            for (int i = 0; i < conditions.length; i++) {
              if (conditionType == ConditionsType.matchType(conditions[i].getConditionType())) {
                String formula = conditions[i].getFormula();
                Vector ids = di.bl().expressionBL().getQuestionIdsOutOfFormula(formula);
                if (ids != null && ids.size() > 0) {
                    for (int j = 0; j < ids.size(); j++) {
                      Integer idInt = (Integer) ids.elementAt(j);
                      int inQId = idInt.intValue();
                      addReference(refs, currQuestion.getQuestionId(), inQId, conditionType, result, questionnaire);
                    }
                }
              }
            }
        }
  }
  
  /**
   * browses all texts in question for references! Sets of MissingRefs of last 
   * parse of ExpressionBL are used.
   * 
   * @param currQuestion
   * @param questionnaire
   * @param result
   * @param refs
   */
  private void browseTexts (
      IBQuestion currQuestion, 
      IBQuestionnaire questionnaire, 
      IBResult result, 
      Vector refs) { 
    StringBuffer parsedTextBuf = new StringBuffer();
    ExpressionBL bl = di.bl().expressionBL();
    // Cleared first so that only refs found in this question's texts are added below.
    // parsedTextBuf collects output that is not used here.
    bl.getMissingRefs().clear(); 
    DispatcherIdCollector dispCollector = new DispatcherIdCollector(
        questionnaire, 
        result, 
        currQuestion.getQuestionId(), 
        -1,
        di);
    
    // collect references from question text, questiondefaulttext and subquestion texts
    bl.doReplacement(currQuestion.getText(), parsedTextBuf, dispCollector, true);

    String questionHeaderText = SurveyModel.getQuestionHeaderText(currQuestion, questionnaire, di.dao().propertyDao());
    String defaultText = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().getDefaultQuestionHeader(di.dao().propertyDao());
    // The header is parsed only when it differs from the default header.
    if (!questionHeaderText.equals(defaultText)) {
      bl.doReplacement(questionHeaderText, parsedTextBuf, dispCollector, true);
    }

    bl.doReplacement(currQuestion.getDefaultvalue(), parsedTextBuf, dispCollector, true);

    // add texts of answerchoices
    IBChoiceAnswer[] dirAnswers = currQuestion.getDirectAnswers();
    if (dirAnswers != null && dirAnswers.length > 0) {
        for (int j = 0; j < dirAnswers.length; j++) {
          IBChoiceAnswer answer = dirAnswers[j];
            String text = answer.getText();
            bl.doReplacement(text, parsedTextBuf, dispCollector, true);
        }
    }
	// add all references found while parsing the texts
	Enumeration eRef = bl.getMissingRefs().elements();
	while (eRef.hasMoreElements()) {
	    Integer inQI = (Integer) eRef.nextElement();
	    addReference(refs, currQuestion.getQuestionId(), inQI.intValue(), 5,
		    result, questionnaire);

	}
	// add reference for AnswersIncludeAnswers
	int quest = currQuestion.getAnswersIncludeAnswersQuest();
	// The answers-include question is added only for include types 1 and 2, and only when it is
	// not -1.
	if (quest != -1
		&& (currQuestion.getAnswersIncludeAnswersType() == 1 || currQuestion
			.getAnswersIncludeAnswersType() == 2)) {
	    addReference(refs, currQuestion.getQuestionId(), quest, 6, result,
			questionnaire);
	}
  }
  
  /**
   * Adds the given refID to refs if it is really in sequence and either 
   * before the current question or parallel to current question. All 
   * parameters needed for evaluation are handed from the collectRefs function.
   * @param vector
   * @param qID
   * @param refID
   * @param condNo
   * @param result
   * @param questionnaire
   */
  private void addReference(
      Vector vector, 
      int qID, 
      int refID, 
      int condNo, 
      IBResult result, 
      IBQuestionnaire questionnaire) { 
      boolean addIt = true;
      if (containsElementWithId(vector, refID)) { // ID already in refs
          addIt = false;
      }
      // An id is never added as a ref to itself, nor when it is outside the questioning tree.
      if (qID == refID || !di.bl().sequenceBL().isElementInSequence(
          refID, 
          TreeType.QUESTIONING, 
          result.getQuestioningTree(), 
          questionnaire, 
          result)) { 
          // no ref to itself, or to elements not within the questioning tree
          addIt = false;
      }
      
      if (addIt) {
          // Only refs placed before qID or reachable through a chapter overview
          // (isQuestionParallel) are kept.
          if (isPlacedBeforeInSeq(qID, refID, result.getQuestioningTree(), questionnaire, result) 
              || isQuestionParallel(qID, refID, questionnaire, result)) {
              // add only if placed before current question or in a parallel branch
              vector.addElement(new QuestionReference(refID, condNo));

          }
      }
  }
 
  /**
   * Checks if a given reference is in a tree parallel to the current one
   */
  public boolean isQuestionParallel(int parentID, int qID, IBQuestionnaire questionnaire, IBResult result) { 
      boolean isInOtherHierarchy = false;
      SequenceBL bl = di.bl().sequenceBL();
      int currDirectParent = bl.getFilteredParentIdOfElement(
          parentID, 
          questionnaire.getQuestionnaireTree(), 
          questionnaire, 
          result, 
          null);
      int refDirectParent = bl.getFilteredParentIdOfElement(
          qID, 
          questionnaire.getQuestionnaireTree(), 
          questionnaire, 
          result, 
          null);
      // A parent of -1 means none was found. Elements under the same direct parent are never
      // parallel.
      if (currDirectParent != -1 && refDirectParent != -1 && currDirectParent != refDirectParent) { // both in different branch
          int currSChapter = bl.getFilteredParentIdOfElement(
              currDirectParent, 
              questionnaire.getQuestionnaireTree(), 
              questionnaire, 
              result, 
              null); // get group
          int[] refPath = bl.getFilteredPath4Id (
              questionnaire.getQuestionnaireTree(), 
              questionnaire, 
              result, 
              refDirectParent, 
              null);
          
          // for all levels above current check if they have a chapter that is a chapteroverview
          while (currSChapter != -1) {
              IBChapter chapter = questionnaire.getChapter(currSChapter);
              if (chapter != null) {
                  if (chapter.isChapteroverview()) { 
                    if (refPath != null && refPath.length > 0) {
                      // question(Id) refers to must be some level in this overview
                        for (int k = 0; k < refPath.length; k++) { 
                          int nextId = refPath[k];
                            if (nextId == chapter.getChapterId()) {
                              // this chapter is on the path to the refId, so it is under the overview
                              return true;
                            }
                        }
                    }
                  }
              }
              currSChapter = bl.getFilteredParentIdOfElement(
                  currSChapter, 
                  questionnaire.getQuestionnaireTree(), 
                  questionnaire, 
                  result, 
                  null); 
          } 
      }
      return isInOtherHierarchy;
  }

  /**
   * True when getFirstInSeqTree picks secondId as the earlier of the two, i.e. secondId is placed
   * before fristId.
   */
  private boolean isPlacedBeforeInSeq(
      int fristId, 
      int secondId, 
      SortedHashtable tree, 
      IBQuestionnaire questionnaire, 
      IBResult result) {
    return di.bl().sequenceBL().getFirstInSeqTree(fristId, secondId, tree, questionnaire, result) == secondId;
  }

  /**
   * @return The next questionId to be shown in the quickTest as long as 
   * the path to the gotoTarget is not completely shown. Even though this 
   * function returns the gotoTarget id when no more ref is on the top of the 
   * stack, the gotoTargetReached flag is not changed here.
   */
  public int getNextPreGotoQuestionId () {
	// Only peeks at the top. Neither the stack nor gotoTargetReached changes here.
	QuestionReference ref = getFirstMissingReferenceToShow();
    if (ref != null ) {
    	return ref.getReferenceID();
    } else {
    	// if ref==null it means pre goto is reached
		return getGotoTarget();
	}
  }

 /**
  * gets the refOnTop from the stack WITHOUT REMOVING IT FROM THE STACK
  * 
  */
  private QuestionReference getFirstMissingReferenceToShow () {
      QuestionReference ref = null;
      if (missingPreGotoRefs != null && missingPreGotoRefs.size() > 0) {
          // The last element is the top of the stack.
          ref = (QuestionReference) missingPreGotoRefs.elementAt(missingPreGotoRefs.size() - 1);
      }
      return ref;
  }

  /**
   * removes the refOnTop of the stack and adds it to the shown ref list.
   */
  private QuestionReference pop () {
      
      QuestionReference topRef = null;
      if (missingPreGotoRefs != null && missingPreGotoRefs.size() > 0) {
          topRef = (QuestionReference) missingPreGotoRefs.elementAt(missingPreGotoRefs.size() - 1);
          missingPreGotoRefs.removeElement(topRef);
      shownPreGotoRefs.addElement( topRef );
      }
      return topRef;
  }

  /**
   * moves the last element of shownRefs to the end of missingRefs
   */
  private QuestionReference push () {
      QuestionReference topRef = null;
      // With no shown ref this does nothing and returns null.
      if (shownPreGotoRefs == null || shownPreGotoRefs.size() <= 0) {
      } else {
          topRef = (QuestionReference) shownPreGotoRefs.elementAt(shownPreGotoRefs.size() - 1);
          shownPreGotoRefs.removeElementAt(shownPreGotoRefs.size() - 1);
          missingPreGotoRefs.addElement(topRef);
      }
      return topRef;
  }

  /**
   * marks the goto target as reached and retrieves BQuestion for given id 
   * handled as Goto target. if goto target is not the current page sets the 
   * post goto target reached to false.
   */
  private IBQuestion retrieveGotoTarget (
      int currentQuestionId, 
      int gotoQuestionId, 
      IQuestioningState state) {
    IBQuestion nextQuestion = getBQuestion(gotoQuestionId,state);
    setGotoTargetReached(true);
    // Landing directly on the target leaves postGotoTargetReached unchanged.
    if (currentQuestionId != gotoQuestionId) {
      setPostGotoTargetReached(false);
    }
    return nextQuestion;
  }

  /**
   * This version uses the predecessorList, which has been filled during next 
   * handling. If the predecessor is not in the list the given previousId is 
   * used.
   */
  public int handlePrevious (
      int qID, 
      int previousId,
      IQuestioningState state) { 
    int previousQuestionId;
     previousQuestionId = getPreviousShowableElementId(qID, previousId);
    // Before the goto target, going back returns the last shown pre goto ref to the missing stack,
    // so the next forward step shows it again.
    if (!isGotoTargetReached()) {
    	push();
    	return previousQuestionId;
    }
    
    // Going back into the pre goto refs reopens the pre goto phase.
    if (getQnRefObjByQnId(previousQuestionId, false) != null) {
      // questionToShow is not goto Target, it is refs that are coming after
      setGotoTargetReached(false);
    }
    // if post goto target reached calculate next post goto target
    return handlePostGotoPrevious(qID, previousQuestionId);
  }  

  /**
   * Handles a next during the quick test. Before the goto target is reached 
   * the pre goto refs are taken from the stack, afterwards the post goto refs.
   * @param state
   * @param question the question found so far
   * @param nextQuestionID
   * @param questionIdToShow
   * @return the question to be shown next
   */
  public IBQuestion handleQuickTestOnNext (
      IQuestioningState state, 
      IBQuestion question, 
      int nextQuestionID, 
      int questionIdToShow) {
    this.nextQuestionID = nextQuestionID;
    if (!isGotoTargetReached()) {
      // Only the next id reaching the goto target ends the pre goto phase. Any other next means
      // the ref on top of the pre goto stack was shown, so it is popped.
      if (this.nextQuestionID == getGotoTarget()) {
        // This can set postGotoTargetReached to false, and the block below then sees that in the
        // same call.
        question = retrieveGotoTarget(this.nextQuestionID, questionIdToShow, state);
      } else {
        pop();
        this.nextQuestionID = questionIdToShow;
      }
    }
    // Runs after the pre goto block on purpose, so the goto target, once retrieved, immediately
    // becomes the first post goto target.
    if (!isPostGotoTargetReached()) {
      if (this.nextQuestionID == getPostGotoTarget()) {
        question = retrievePostGotoTarget(this.nextQuestionID, questionIdToShow, state);
      } else {
        popAndBreak(questionIdToShow);
      }
    }
    // Once a target is reached and the flow moved on to another id, that id becomes the next post
    // goto target and its top ref, if any, is consumed.
    if ((isGotoTargetReached() || isPostGotoTargetReached()) && this.nextQuestionID != questionIdToShow) {
      question = checkAndRetrieveNextPostGotoTarget(questionIdToShow, state);
      popAndBreak(questionIdToShow);
    }
    return question;
  }

  /**
   * pops the top post goto ref if one is missing and takes the given id as 
   * next question id
   */
  private void popAndBreak (int nextQuestionID) {
    // With no missing post goto ref, neither the stack nor nextQuestionID changes.
    if (!getCurrentMissingPostGotoRefs().isEmpty()) {
      popPostGoto();
      this.nextQuestionID = nextQuestionID;
    }
  }
      
  /**
   * Handles Qestionids Navigation (chapteroverview) by the quicktest dialog
   * @param state
   * @param currentQuestionId
   * @param gotoQuestionID
   * @param command
   * @return
   */
  public int handleChapterNavigation (
      IQuestioningState state, 
      int currentQuestionId, 
      int gotoQuestionID, 
      int command) {
      if (command == IChapterChoice.CHAPTER_CHOICE_TYPE_LEAVE_BACKWARD) {
          // gotoQuestionID serves only as the fallback when no predecessor is stored.
          return handlePrevious(state.getCurrentSurveyElementId(), gotoQuestionID, state);
      } else {
          return handleChapterOverviewSelect(state, gotoQuestionID);
      }
  }

  /**
   * This function handles the following things:
   * 1) if the post goto target is reached, collects refs for the next survey 
   * element as new postGotoTarget 
   * 2) returns the next post goto ref or the postGotoTarget if no ref is missing
   * @param state
   * @return
   */
  public int postGotoTargetAction (IQuestioningState state) {
	// A negative next id is passed through without any post goto handling.
	if (state.getNextSurveyElementId() < 0) {
		return state.getNextSurveyElementId();
	}  
    // New refs are collected only once the previous post goto target was left. Otherwise the
    // current stack is kept.
    if (isPostGotoTargetReached()) {
      // If postGotoTarget is reached and new Post Goto encountered, missing refs for this new target are calculated 
      checkPostGotoQuestionForMissingRefs(state.getNextSurveyElementId(), state.getBQuestionnaire(), state.getBResult());
    }
    return getNextPostGotoQuestionId();
  }
  
  /**
   * This function is called to handle a chapter selection in the chapteroverview
   * @param state
   * @param questionId
   * @return
   */
  private int handleChapterOverviewSelect (
      IQuestioningState state, 
      int questionId) { 
    // 1. collect refs for the selected element
    // 2. get next qn id in list and show
    checkAndRetrieveNextPostGotoTarget(questionId, state);
    int nextQuestionId = postGotoTargetAction(state);
    // Records the current element as predecessor of the id shown next, so handlePrevious can
    // return here.
    setPredecessor(state.getCurrentSurveyElement(), nextQuestionId,
        state.getBQuestionnaire(), state.getBResult());
    return nextQuestionId;
  }

  /**
   * Calculates the Post Goto Refs for the given post goto target and stores 
   * them as current missing post goto refs.
   * @param postGotoQuestionId
   * @param questionnaire
   * @param result
   * @return true if refs remain to be shown for the post goto target
   */
  private boolean checkPostGotoQuestionForMissingRefs (
      int postGotoQuestionId, 
      IBQuestionnaire questionnaire, 
      IBResult result) { 
    IBQuestion postGotoQuestion = initPostGotoTarget(postGotoQuestionId,questionnaire, result);
    if (postGotoQuestion != null) {
      Vector missingRefs = collectReferences(postGotoQuestion, questionnaire, result);
      
      // postGotoTargetReached becomes false only if refs remain after trimming. Otherwise the
      // flags stay as they were and false is returned.
      if (missingRefs.size() > 0 ) {
        // postGoto reached and refs are found
        trimMissingRefsList(missingRefs, result, questionnaire);
        if (missingRefs.size() > 0) {
          postGotoTargetReached = false;
          // Two independent clones: pops change only the current stack, and the stored list keeps
          // the full set for later revisits.
          currentMissingPostGotoRefs = (Vector) missingRefs.clone();
          postGotosWithRefs.put(new Integer(postGotoQuestionId), missingRefs.clone());
          return true;
        }
      }
    }
    return false;
  }

  /**
   * This method always sets the postGotoTarget. If the postGotoTarget is a 
   * question it is retrieved and returned. Otherwise null is returned.
   * @param nextQuestionId
   * @param questionnaire
   * @param result
   */
  private IBQuestion initPostGotoTarget (
      int nextQuestionId, 
      IBQuestionnaire questionnaire, 
      IBResult result) {
    // postGotoTarget is set even when null is returned, i.e. for chapters and ids of zero or less.
    postGotoTarget = nextQuestionId;
    if (di.bl().sequenceBL().idBelongsToAQuestion(nextQuestionId, result, questionnaire)) {
      if (nextQuestionId > 0) {
    	return di.dao().questionnaireDao().getQuestion(postGotoTarget, questionnaire);
      }
    }
    return null;
  }

  private void trimMissingRefsList (Vector missingRefs, IBResult result, IBQuestionnaire questionnaire) { 
    if (missingRefs != null) {
      // Walks backwards so that removeElementAt(i) does not shift elements not yet checked.
      for (int i = missingRefs.size() - 1; i >= 0; i--) {
        QuestionReference ref = (QuestionReference) missingRefs.elementAt(i);
        // elements in branch from gotoTarget cannot be shown in this process, they will be shown in the first branch
        int firstInSeqRef =  di.bl().sequenceBL().getFirstInSeqTree(gotoTarget, ref.getReferenceID(), result.getQuestioningTree(), questionnaire, result);
        // The ref is removed when the goto target comes first in the questioning tree.
        if (gotoTarget == firstInSeqRef){
            missingRefs.removeElementAt(i);
        } 
      }
      // missingRefs: do not list questionIDs that occur in resultTree
      if (missingRefs.size() > 0) {
        for (int i = missingRefs.size() - 1; i >= 0; i--) {
          QuestionReference ref2 = (QuestionReference) missingRefs.elementAt(i);
          // Refs that already appear in the result tree need not be shown again.
          if (di.bl().sequenceBL().isElementInSequence(
              ref2.getReferenceID(), 
              TreeType.RESULT, 
              result.getResultTree(), 
              questionnaire, 
              result)) {
            missingRefs.removeElementAt(i);
          }
        }
      }
    }

  }

  /**
   * Either simply returns the refOnTop of the post goto stack or the postgoto 
   * target if the stack is already empty. 
   * @return int 
   */
  private int getNextPostGotoQuestionId () {
      QuestionReference ref = null;
      if (currentMissingPostGotoRefs != null && !currentMissingPostGotoRefs.isEmpty()) {
          ref = (QuestionReference) currentMissingPostGotoRefs.elementAt(currentMissingPostGotoRefs.size() - 1);
      }      
      if (ref != null) {
          return ref.getReferenceID();
      } else {
      	return getPostGotoTarget();
      }
  }

  /**
   * Records whether the post goto target was reached directly, clears the 
   * current missing and shown stacks and returns the Question if available, 
   * null otherwise.
   */
  private IBQuestion retrievePostGotoTarget (
      int prevQuestionId, 
      int targetId, 
      IQuestioningState state) {
	// True means the target came up directly as the next id, with no ref shown in between.
	// handlePostGotoPrevious relies on this flag.
	postGotosWithFulfilled.put(new Integer(postGotoTarget), new Boolean(prevQuestionId==targetId));
    IBQuestion nextQuestion = getBQuestion(targetId,state);
    // Only the current stacks are cleared. The refs stored in postGotosWithRefs stay for later
    // visits.
    currentMissingPostGotoRefs.removeAllElements();
    currentShownPostGotoRefs.removeAllElements();
    setPostGotoTargetReached(true);
    return nextQuestion;
  }
  
  /**
   * Handles the calculation of the next postGotoTarget. Known post goto targets 
   * get their stored refs back, for others the refs are collected. Returns the 
   * question of the next post goto id.
   * @param currentQuestionId
   * @param state
   * @return
   */
  private IBQuestion checkAndRetrieveNextPostGotoTarget ( 
      int currentQuestionId,
      IQuestioningState state) {
    if (postGotosWithRefs.containsKey(new Integer(currentQuestionId))) {
        initShownPostGotoTargetOnNext(currentQuestionId);
    } else {
	    checkPostGotoQuestionForMissingRefs(currentQuestionId, state.getBQuestionnaire(), state.getBResult());
    }
    return getBQuestion(getNextPostGotoQuestionId(), state);

  }

  private void initShownPostGotoTargetOnNext (int currentQuestionId) {
      setPostGotoTarget(currentQuestionId);
      setPostGotoTargetReached(false);
      currentMissingPostGotoRefs.removeAllElements();
      currentShownPostGotoRefs.removeAllElements();
      // A post goto met again gets all its stored refs back as missing. The clone keeps the stored
      // list intact.
      Vector vector = (Vector) postGotosWithRefs.get(new Integer(currentQuestionId));
      if (vector != null && !vector.isEmpty()) {
          currentMissingPostGotoRefs = (Vector) vector.clone();
      }
  }

  /**
   * This is called from handlePrevious once the goto target is reached. It 
   * sets up the post goto stacks for the element navigated back to and 
   * returns the id to show.
   * @param currentQuestionId
   * @param previousQuestionId
   * @return
   */
  private int handlePostGotoPrevious (
      int currentQuestionId, 
      int previousQuestionId) { 
      // A post goto that was reached directly is returned as is, and its stacks stay untouched.
      if (postGotosWithRefs.containsKey(new Integer(previousQuestionId)) && 
          Boolean.TRUE.equals(postGotosWithFulfilled.get(new Integer(previousQuestionId)))) {
          // previous element is a fulfilled post goto
          return previousQuestionId;
      }
      // Going back from a post goto target shows its last ref again. Its stored refs are treated
      // as all shown.
      if (postGotosWithRefs.containsKey(new Integer(currentQuestionId))) {
          // current element is a post goto, go back to its last shown ref
          initCurrentPostGotoTargetOnPrevious(currentQuestionId, false);
          QuestionReference ref = (QuestionReference) currentShownPostGotoRefs.lastElement();
          return ref.getReferenceID();
      }
      Integer predPostGoto = browsePostGotosWithRefs(previousQuestionId);
      if (predPostGoto != null) {
          if (predPostGoto.intValue() == currentQuestionId) {
              initCurrentPostGotoTargetOnPrevious(currentQuestionId, false);
              return previousQuestionId;
          }
          Integer currPostGoto = browsePostGotosWithRefs(currentQuestionId);
          if (currPostGoto != null && (currPostGoto.intValue() == predPostGoto.intValue())) {
              // predecessor is a ref of the same post goto, it is needed again
              pushPostGoto();
              return previousQuestionId;
          }
          // Stays false when currPostGoto is null, so the checks below still run for a previous id
          // that belongs to a post goto while the current one belongs to none.
          Boolean postGotoFullfilled = new Boolean(false);
          if (currPostGoto != null) {
              postGotoFullfilled = (Boolean) postGotosWithFulfilled.get(predPostGoto);
          }
          if (postGotoFullfilled != null && !postGotoFullfilled.booleanValue()) {
              if (currPostGoto != null && predPostGoto.intValue() != currPostGoto.intValue()) {
                  // predecessor belongs to a post goto that has not been reached
                  initCurrentPostGotoTargetOnPrevious(predPostGoto.intValue(), false);
                  return previousQuestionId;
              }
              if (predPostGoto.intValue() != currentQuestionId) {
                  initCurrentPostGotoTargetOnPrevious(predPostGoto.intValue(), false);
                  return previousQuestionId;
              }
          }
      }
      // A plain element with no stored refs becomes the current post goto target, marked as
      // reached, with empty stacks.
      if (!postGotosWithRefs.containsKey(new Integer(previousQuestionId))) {
          initCurrentPostGotoTargetOnPrevious(previousQuestionId, true);
      }
      return previousQuestionId;
  }

  private Integer browsePostGotosWithRefs (int questionId) {
    Enumeration values = postGotosWithRefs.elements();
    Enumeration keys = postGotosWithRefs.keys();
    // Pairs each key with its value by walking keys() and elements() side by side. This depends on
    // both enumerations visiting entries in the same order, so the table must not change during
    // the loop. If several post gotos hold the id, the first one met in hash order is returned.
    while (values.hasMoreElements()) {
      Integer key = (Integer) keys.nextElement();
      Vector refs = (Vector) values.nextElement();
      if (refs != null && !refs.isEmpty()) {
        if (containsElementWithId(refs, questionId)) { 
          return key;
        }
      }
    }
    return null;
  }

  private void initCurrentPostGotoTargetOnPrevious (int currentQuestionId, boolean postGotoReached) {
      setPostGotoTarget(currentQuestionId);
      setPostGotoTargetReached(postGotoReached);
      currentMissingPostGotoRefs.removeAllElements();
      currentShownPostGotoRefs.removeAllElements();
      if (postGotosWithRefs.containsKey(new Integer(currentQuestionId))) { 
          Vector vector = (Vector) postGotosWithRefs.get(new Integer(currentQuestionId));
          if (vector != null && !vector.isEmpty()) {
        	  // all refs count as shown, in reverse order
              currentShownPostGotoRefs = copyAndInvertOrder(vector);
          }
      }
  }
  
  private Vector copyAndInvertOrder (Vector vector) {
	    Vector copy = new Vector();
	    if (vector != null && !vector.isEmpty()) {
		    for (int i = vector.size()-1; i >= 0; i--){
		    	Object object = vector.elementAt(i);
				copy.addElement(object);
			}
		    
		}
		return copy;
	}

  public QuestionReference popPostGoto () {
      QuestionReference topRef = null;
      if (currentMissingPostGotoRefs != null && currentMissingPostGotoRefs.size() > 0) {
          topRef = (QuestionReference) currentMissingPostGotoRefs.elementAt(currentMissingPostGotoRefs.size() - 1);
          currentMissingPostGotoRefs.removeElement(topRef);
          currentShownPostGotoRefs.addElement(topRef);
      }
      return topRef;
  }

  public QuestionReference pushPostGoto () {
      QuestionReference topRef = null;
      if (currentShownPostGotoRefs != null && currentShownPostGotoRefs.size() > 0) {
          topRef = (QuestionReference) currentShownPostGotoRefs.elementAt(currentShownPostGotoRefs.size() - 1);
          currentShownPostGotoRefs.removeElementAt(currentShownPostGotoRefs.size() - 1);
          currentMissingPostGotoRefs.addElement(topRef);
      }
      return topRef;
  }
  
  /**
   * setPredecessor adds the id of the next survey element and its predecessor's 
   * id to a Hashtable so that it can be used to get the previous element id when 
   * needed.
   * @param element
   * @param nextID
   * @param questionnaire
   * @param result
   */
  public void setPredecessor (
      ISurveyElement element, 
      int nextID, 
      IBQuestionnaire questionnaire, 
      IBResult result) {
    int surveyElementId = -1;
    // With no element, -1 is stored as the predecessor.
    if (element != null) {
      surveyElementId = element.getSurveyElementId();
    }
    // No element is recorded as its own predecessor.
    if (surveyElementId == nextID) {
      return;
    }
    if (element != null && 
        (element.getType() == 102 || 
            element.getType() == 103)) { 
        // these element types get no predecessor entry
        return;
    }
    if (surveyElementId != nextID) {
      Integer QuestionIdInteger = new Integer(surveyElementId);
      Integer prevElementInteger = QuestionIdInteger; 
      Integer nextIdInteger = new Integer(nextID);
      
      // A non-question element such as a chapter that already has a predecessor and lies before
      // the current element keeps its entry, so coming back to it from further on does not
      // overwrite it.
      if (predecessorList.containsKey(nextIdInteger) && 
          !di.bl().sequenceBL().idBelongsToAQuestion(nextID, result, questionnaire) &&
          di.bl().sequenceBL().getFirstInSeqTree(nextID, surveyElementId, 
              questionnaire.getQuestionnaireTree(), questionnaire, result) == nextID) {
        // a non-question element placed before the current one keeps its predecessor
        return;
      }
      
      // Each predecessor belongs to one element only, so the old key that maps to it is removed
      // before the new entry is put. The loop pairs keys() and elements() in step and breaks right
      // after the removal.
      if (predecessorList.containsValue(prevElementInteger)) { // already exists a predecessor
        Enumeration keys = predecessorList.keys();
        for (Enumeration elements = predecessorList.elements(); elements.hasMoreElements();) {
          Integer key = (Integer) keys.nextElement();
          if (((Integer) elements.nextElement()).equals(prevElementInteger)) {
            predecessorList.remove(key);
            break;
          }
        }
      }
      predecessorList.put(nextIdInteger, prevElementInteger);
    }
  }
  
  private void printPredecessors()  {
    Enumeration keys = predecessorList.keys();
    Enumeration elements = predecessorList.elements();
    StringBuffer outputBuffer = new StringBuffer();
    outputBuffer.append("Predecessors: ");
    while (keys.hasMoreElements()) {
      Integer key = (Integer) keys.nextElement();
      Integer element = (Integer) elements.nextElement();
      outputBuffer.append("Q:"+key+"-P:"+element+"  ");
    }
    System.out.println(outputBuffer.toString());
  }
  
  /**
   * Returns the predecessor stored for qID in the predecessorList, or 
   * previousId if none is stored.
   * @param qID
   * @param previousId
   */
  public int getPreviousShowableElementId (
      int qID, 
      int previousId) {
    Integer lastElementInteger = new Integer(qID);
    Integer previousElementId = new Integer(previousId);
    int newPreviousId;
    // Falls back to previousId when nothing is recorded for qID.
    if (predecessorList.containsKey(lastElementInteger)) {
      previousElementId = (Integer) predecessorList.get(lastElementInteger);
      newPreviousId = previousElementId.intValue();
    } else {
      newPreviousId = previousId;
    }
    return newPreviousId;
  }

  /**
   * Gets and returns BQuestion object for given ID, null for chapters. 
   * @param targetID
   * @param state
   * @return
   */
  private IBQuestion getBQuestion (
      int targetID, 
      IQuestioningState state) {
    // Chapters, and ids of zero or less, give null.
    IBChapter chapter = state.getBQuestionnaire().getChapter(targetID);
    if (chapter != null) {
      return null; 
    } else if (targetID > 0) {
      return di.dao().questionnaireDao().getQuestion(targetID, state.getBQuestionnaire());
    }
    return null;
  }

  /**
   * Gets and returns BQuestion object for given ID. 
   * @param targetID
   * @param questionnaire
   * @return
   */
  private IBQuestion getBQuestion (
      int targetID, 
      IBQuestionnaire questionnaire) {
    if (targetID > 0) {
      return di.dao().questionnaireDao().getQuestion(targetID, questionnaire);
    }
    return null;
  }

  /**
   * Checks if a reference to currentQuestionId is already contained in referencesToCheck.
   * @param referencesToCheck
   * @param currentQuestionId
   * @return
   */
  private boolean containsElementWithId (Vector referencesToCheck, int currentQuestionId) {
    // A null or empty vector gives false.
    if (referencesToCheck != null && !referencesToCheck.isEmpty()) {
      for (int j = 0; j < referencesToCheck.size(); j++) {
        QuestionReference refObj = (QuestionReference) referencesToCheck.elementAt(j);
        if (refObj.getReferenceID() == currentQuestionId ) {
          return true;
        }
      } 
    }
    return false;
  }

   /**
    * Returns the pre goto reference with the given question id from the missing 
    * or the shown refs, null if there is none.
    * @param compareQuestionId
    * @param missing true to search the missing refs, false for the shown refs
    * @return
    */
    private QuestionReference getQnRefObjByQnId (int compareQuestionId, boolean missing) {
      Vector refs = missing ? missingPreGotoRefs : shownPreGotoRefs;
      for (int j = 0; j < refs.size(); j++) {
        QuestionReference refObj = (QuestionReference) refs.elementAt(j);
        if ( refObj.getReferenceID() == compareQuestionId ) {
            return refObj;
        }
      }
      return null;
    }
    
    /**
     * Returns the variable of the question for a given id   
     * @param questionID
     * @param questionnaire
     * @return
     */
    private String getVarnameForId (
        int questionID, 
        IBQuestionnaire questionnaire) {
      IBQuestion objectForId = getBQuestion (questionID, questionnaire);
      if (objectForId != null) {
        return objectForId.getVarname();
      }
      // Chapters and ids of zero or less give an empty string.
      return "";
    }
 
    /**
     * Just for debugging purposes
     * @param refs
     * @param shown
     * @param present
     */
    private void printStacks ( 
        Vector refs,
        Vector shown,
        boolean present){
    }
    
    /**
     * @return Returns the gotoTarget.
     */
    public int getGotoTarget() {
        return gotoTarget;
    }
    
    /**
     * @return Returns the quickTestActive.
     */
    public boolean isQuickTestActive() {
      return quickTestActive;
    }

    /**
     * @param quickTestActive The quickTestActive to set.
     */
    public void setQuickTestActive(boolean quickTestActive) {
        this.quickTestActive = quickTestActive;
    }
    
    /**
     * @return Returns the gotoTargetReached.
     */
    public boolean isGotoTargetReached() {
        return gotoTargetReached;
    }
    /**
     * @param gotoTargetReached The gotoTargetReached to set.
     */
    public void setGotoTargetReached(boolean gotoTargetReached) {
        this.gotoTargetReached = gotoTargetReached;
    }
    
    /**
     * @return Returns the postGotoTarget.
     */
    public int getPostGotoTarget() {
        return postGotoTarget;
    }
    /**
     * @param postGotoTarget The postGotoTarget to set.
     */
    public void setPostGotoTarget(int postGotoTarget) {
        this.postGotoTarget = postGotoTarget;
    }
    /**
     * @return Returns the postGotoTargetReached.
     */
    public boolean isPostGotoTargetReached() {
        return postGotoTargetReached;
    }
    /**
     * @param postGotoTargetReached The postGotoTargetReached to set.
     */
    public void setPostGotoTargetReached(boolean postGotoTargetReached) {
        this.postGotoTargetReached = postGotoTargetReached;
    }
    /**
     * @return Returns the missingRefs.
     */
    public Vector getCurrentMissingPostGotoRefs() {
        return currentMissingPostGotoRefs;
    }

    /**
     * @return Returns the shownRefs.
     */
    public Vector getCurrentShownPostGotoRefs() {
        return currentShownPostGotoRefs;
    }
    
    /**
     * Returns the nextQuestionID.
     * @return int
     */
    public int getNextQuestionID() {
        return nextQuestionID;
    }

    /**
     * Sets the nextQuestionID.
     * @param nextQuestionID The nextQuestionID to set
     */
    public void setNextQuestionID(int nextQuestionID) {
        this.nextQuestionID = nextQuestionID;
    }

    /**
     * marks the question as first question of the quick test
     * @param questionID
     */
    public void setFirstQnOfQuickTest (int questionID) {
    	firstQnOfQuickTest = questionID; 
    }
    /**
     * checks if the given question is the first question of the quick test
     * @param questionID
     */
	public boolean isFirstQnInQuickTest (int questionID) {
		// Always false while the quick test is inactive.
		return isQuickTestActive() ? questionID == firstQnOfQuickTest : false;
	}
	
    /**
     * Retrieves the goto id from quicktest property and returns it if quicktest property was set.
     * If quicktest property was not set the quicktest is deactivated.
     * @return Integer id of start question 
     */
    public Integer initializeAndGetGotoId() {
        Integer returnId = null;
        String systemProperty = null;
        // A failing lookup is treated like an unset property and deactivates the quick test.
        try {
          systemProperty = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().getSytemProperty(QuickTestBL.QUICK_TEST_TARGET_QN_ID_SYSTEM_PROPERTY);
        } catch (Exception e) {
          // property not available, treated as not set
        }
        if (!StringUtil.isNullOrEmptyString(systemProperty)) {
          try {
            // A value that is not a number is only logged: null is returned and quickTestActive
            // stays as it was.
            returnId = new Integer(Integer.parseInt(systemProperty));
          } catch (NumberFormatException nfe) {
            logger.error("Question ID for Quick-Test start is not a number: "+systemProperty);
          }
        } else {
          // quickTest not intended
          this.setQuickTestActive(false);
        }
        return returnId;
    }

    public void checkAndMarkAsReferencedQuestion(IBQuestion bQuestion, IQuestioningState state) {
        int qID= bQuestion.getQuestionId();
        // A question counts as referenced if it is in any of the four stacks, pre goto or current
        // post goto.
        boolean referencedQuestion = containsElementWithId(this.missingPreGotoRefs, qID)
        || containsElementWithId(this.shownPreGotoRefs, qID)
        || containsElementWithId(this.currentMissingPostGotoRefs, qID)
        || containsElementWithId(this.currentShownPostGotoRefs, qID);
        if (referencedQuestion) {
            //mark question as QuickTest Ref
            String text = bQuestion.getText();
            // The text of bQuestion is changed in place. The marker names the target the ref leads
            // to.
            String newText = "$V: "+di.dao().propertyDao().getI18NText("QUICK_TEST_REF_MARK") + getCurrentPreOrPostGotoTargetVarname(state)+"\n\n"+text;
            bQuestion.setText(newText);
        }
    }

    private String getCurrentPreOrPostGotoTargetVarname(IQuestioningState state) {
      // Before the goto target is reached the marker names the goto target, afterwards the current
      // post goto target.
      int qID = (!gotoTargetReached) ? gotoTarget : postGotoTarget;
      IBQuestion bQuestion = getBQuestion(qID, state);
      if (bQuestion != null) {
        if (bQuestion.getType() != 5) {
          return bQuestion.getVarname();
        } else {
          return "NUI ("+bQuestion.getQuestionId()+")";
        }
      }
      return "";
    }

    /**
     * Returns true if the given cmd is a valid navigation cmd  
     * @param cmd
     * @return
     */
    public boolean isValidNextCmd(int cmd) {
        return cmd == 1 || cmd == 20;
    }

}
