package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the business logic for chapter checks.
 * <br/>
 */
public class ChapterStateBL {

    /**
     * The module logging adaptor.
     */
    private static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(ChapterStateBL.class
            .getName());

    /**
     * The dependency injection class.
     */
    private DependencyInjection di;

    /**
     * Constructor
     * 
     * @param //di The dependency injection object.
     */
    public ChapterStateBL(DependencyInjection di) {
        this.di = di;
    }

    /**
     * Checks the completeness of the specified chapter and its sub chapters.
     * 
     * @param //chapterId The id of the chapter, whose completeness is checked.
     * @param //result The result object, whose result tree is used for chapter completeness check.
     * @param //questionnaire The questionnaire object used for chapter completeness check.
     * @param //strict Whether the strict completeness check is used.
     * @param //filter The filter used when resolving the parent of the chapter or <code>Null</code> (if no filter is applied).
     * @param //skipPresetIterations If this is set to true, iterations with a preset state may be ignored when checking the completeness of a dynamic chapter.
     * @return <code>True</code>, if the specified chapter or its sub chapters are complete, <code>false</code> else.
     */
    public boolean isChapterAndItsSubChapterComplete(int chapterId, IBResult result, IBQuestionnaire questionnaire,
            boolean strict, Hashtable filter, boolean skipPresetIterations) {

        SortedHashtable unfilteredResultChapter;
        SortedHashtable removedResultChapter;
        int parentId;
        SequenceBL sequenceBL = di.bl().sequenceBL();
        boolean result_ = true;
        // Check if chapter has a parent.
        parentId = sequenceBL.getFilteredParentIdOfElement(chapterId, result.getQuestioningTree(), questionnaire,
                result, filter);

        // If there is no parent, check only if the
        // specified chapter is present in the result tree.
        if (parentId == 0) {
            // A root chapter is judged only by whether it appears in the result tree; its
            // sub-chapters are not checked.
            if (result.getResultTree().containsKey(new Integer(chapterId))) {
                result_ = true;
            }
            else {
                result_ = false;
            }
        }
        else {
            // The result and removed sub-trees are resolved here so the overload below can compare
            // them against the questioning tree.
            unfilteredResultChapter = sequenceBL.getChapterTable(TreeType.RESULT, result.getResultTree(), questionnaire
                    .getChapters(), chapterId, result);
            removedResultChapter = sequenceBL.getChapterTable(TreeType.REMOVED_RESULT_CHAPTERS, result
                    .getRemovedResultChapters(), questionnaire.getChapters(), chapterId, result);
            result_ = isChapterAndItsSubChapterComplete(chapterId, result, questionnaire, strict, filter,
                    unfilteredResultChapter, removedResultChapter, skipPresetIterations);
        }
        return result_;
    }

    /**
     * Checks the completeness of the specified chapter (this also includes the sub-chapters).
     * 
     * @param //chapterId The id of the chapter, whose completeness is checked.
     * @param //result The result object, whose result tree is used for chapter completeness check.
     * @param //questionnaire The questionnaire object, whose questioning tree is used for chapter completeness check.
     * @param //strict Whether the strict completeness check is used.
     * @param //filter The filter used when resolving the parent of the chapter or <code>Null</code> (if no filter is applied).
     * @param //unfilteredResultChapter The sub-tree in the result tree.
     * @param //removedResultChapter The sub-tree in the removed result chapters.
     * @param //skipPresetIterations If this is set to true, iterations with a preset state may be ignored when checking the completeness of a dynamic chapter.
     * @return <code>True</code>, if the specified chapter or its sub chapters are complete, <code>false</code> else.
     */
    public boolean isChapterAndItsSubChapterComplete(int chapterId, IBResult result, IBQuestionnaire questionnaire,
            boolean strict, Hashtable filter, SortedHashtable unfilteredResultChapter,
            SortedHashtable removedResultChapter, boolean skipPresetIterations) {
        SequenceBL sequenceBL = di.bl().sequenceBL();
        int parentId;
        boolean result_ = true;

        // Check if chapter has a parent.
        parentId = sequenceBL.getFilteredParentIdOfElement(chapterId, result.getQuestioningTree(), questionnaire,
                result, filter);
        if (parentId == 0) {

            // If there is no parent, check only if the
            // specified chapter is present in the result tree.
            if (result.getResultTree().containsKey(new Integer(chapterId))) {
                result_ = true;
            }
            else {
                result_ = false;
            }
        }
        else {
            // The questioning sub-tree drives the walk over sub-chapters, while the result or
            // removed sub-tree tells which of them were answered.
            SortedHashtable filteredResultChapter = sequenceBL.getChapterTable(TreeType.QUESTIONING,
                    result.getQuestioningTree(), questionnaire.getChapters(), chapterId, result);
            boolean deletedRemovedChapter = false;
            // If the parent or the chapter itself appears in the removed result chapters, the
            // check runs against the removed sub-tree first. When that passes, the result-tree
            // check below is skipped.
            if (result.getRemovedResultChapters().containsKey(new Integer(parentId))
                    || result.getRemovedResultChapters().containsKey(new Integer(chapterId))) {
                deletedRemovedChapter = isChapterComplete(chapterId, filteredResultChapter, questionnaire, result,
                        removedResultChapter, strict, skipPresetIterations);
            }
            Chapter chapter = questionnaire.getChapter(chapterId);
            if (chapter != null) {
                // The order matters: a chapter whose filter condition is off counts as complete
                // even when it is semi-complete, and a semi-complete chapter fails even if its
                // removed sub-tree was complete.
                boolean conditionCheck = di.bl().conditionBL().checkChapterFilterCondition(chapter, result,
                        questionnaire);
                if (!conditionCheck) {
                    return true;
                }
                boolean semiComplete = isChapterSemiComplete(chapter, result, strict);
                if (semiComplete) {
                    return false;
                }
            }
            if (!deletedRemovedChapter) {
                boolean currentChapterComplete = isChapterComplete(chapterId, filteredResultChapter, questionnaire,
                        result, unfilteredResultChapter, strict, skipPresetIterations);
                if (!currentChapterComplete) {
                    result_ = false;
                }
            }

        }
        return result_;
    }

    /**
     * Checks whether the specified chapter is marked as semi-complete.
     * 
     * @param chapter The chapter to check.
     * @param result The result object.
     * @param strict Descriptiion see: {@link #isChapterAndItsSubChapterComplete}.
     * @return <code>True</code> if the given chapter is semi-complete, otherwise <code>false</code>.
     */
    private boolean isChapterSemiComplete(IBChapter chapter, IBResult result, boolean strict) {
        boolean chapterComplete = chapter.isComplete();
        boolean containsChapterId = result.getSemicompleteChapterIds().containsKey(chapter.getChapterId());
        // In strict mode a listed chapter counts as semi-complete only if it is also flagged
        // complete. In non-strict mode being listed in the semi-complete ids is enough.
        return (((strict) && (containsChapterId && chapterComplete)) || (!strict && containsChapterId));
    }

    /**
     * Checks if the specified chapter is complete.
     * 
     * @param //chapterId The id of the chapter, whose completeness is checked.
     * @param //questioningSubTree The sub-tree below the specified chapter in the questioning tree.
     * @param //questionnaire The questionnaire object.
     * @param //result The result object, whose result tree is used for chapter completeness check.
     * @param //resultSubTree The sub-tree below the specified chapter in the result tree or <code>Null</code>.
     * @param //strict Whether the strict completeness check is used.
     * @param //skipPresetIterations If set to true and the current element is a dynamic chapter and has a preset iteration state,
     * this iteration may be skipped in regard to the state check.
     * @return <code>True</code>, if the specified chapter or its sub chapters are complete, <code>false</code> else.
     */
    private boolean isChapterComplete(int chapterId, SortedHashtable questioningSubTree, IBQuestionnaire questionnaire,
            IBResult result, SortedHashtable resultSubTree, boolean strict, boolean skipPresetIterations) {

        // Without a result sub-tree a non-strict check fails at once, while a strict check goes on
        // and treats every sub-chapter as missing from the result tree.
        if (resultSubTree == null && !strict) {
            return false;
        }

        Integer questionIdInteger;
        IBChapter currentSubChapter;
        SortedHashtable questioningSubSubTree;
        SortedHashtable resultSubSubTree = null;
        boolean resultTreeIsEmpty = false;
        boolean isComplete = true;

        IBChapter parentChapter = questionnaire.getChapter(chapterId);
        boolean chapterIsChapterOverview = false;
        int chapterOverviewMinElementsNumber = -1;
        int countValidSubChapters = 0;

        // First find out whether the parent chapter is a chapter overview
        // with a minimum number of sub chapters to complete.
        if (!strict && parentChapter.isChapteroverview() == true) {
            // Counting mode is used only when a minimum is configured and it is smaller than the
            // number of elements below the chapter. With a minimum of 2 and five children, two
            // valid sub-chapters are enough. With a minimum of 5 and five children, the normal
            // rule applies and every checked sub-chapter must be complete.
            chapterOverviewMinElementsNumber = ElementPropertiesReader.getIntValue(parentChapter,
                    "questioning_chapter_min_number_of_sub_chapters_to_complete", -1);
            if (chapterOverviewMinElementsNumber != -1
                    && chapterOverviewMinElementsNumber < questioningSubTree.size()) {
                chapterIsChapterOverview = true;
            }
        }

        for (int i = 0; i < questioningSubTree.size(); i++) {
            // A missing result sub-tree is treated the same as an empty one in the strict
            // missing-element test below.
            resultTreeIsEmpty = resultSubTree == null;
            questionIdInteger = (Integer) questioningSubTree.getKeyAt(i);
            currentSubChapter = questionnaire.getChapter(questionIdInteger);
            // Check if the current sub element is a chapter.
            if (currentSubChapter != null) { // current element is a chapter.

                // A static sub-chapter is examined only if it or the parent is a chapter overview.
                // Any other static sub-chapter neither fails the parent nor counts toward the
                // minimum.
                boolean isDynamicChapter = currentSubChapter.isDynamicChapter();

                // Check for static chapter type.
                if (!isDynamicChapter) {
                    // Only check if the child chapter or the parent chapter is a chapter overview
                    if ((currentSubChapter.isChapteroverview() == true)
                            || (parentChapter.isChapteroverview() == true)) {
                        // A sub-chapter whose filter condition is off is passed over; it neither
                        // fails the parent nor counts toward the minimum.
                        boolean chapterFilterEnabled = di.bl().conditionBL().checkChapterFilterCondition(
                                currentSubChapter, result, questionnaire);
                        if (!chapterFilterEnabled) {
                            continue;
                        }

                        boolean semiComplete = isChapterSemiComplete(currentSubChapter, result, strict);
                        if (semiComplete) {
                            // In counting mode a failing sub-chapter is only left out of the count
                            // instead of failing the parent.
                            if (!chapterIsChapterOverview) {
                                return false;
                            }
                            else {
                                continue;
                            }
                        }

                        boolean currentSubChapterComplete = currentSubChapter.isComplete();
                        boolean elementNotInResultTree = resultSubTree != null
                                && !resultSubTree.containsKey(questionIdInteger);

                        // Check whether the chapter has been skipped by some type of question
                        if (chapterHasBeenSkippedByConditionJump(currentSubChapter, questionnaire, result,
                                resultSubTree)) {
                            continue;
                        }

                        // Strict mode fails only for a sub-chapter flagged complete that is
                        // missing from the results, or for any such sub-chapter when there is no
                        // result sub-tree. Non-strict mode fails for any sub-chapter missing from
                        // a non-null result sub-tree, whatever its flag.
                        if ((strict && currentSubChapterComplete && (elementNotInResultTree || resultTreeIsEmpty))
                                || (!strict && elementNotInResultTree)) {
                            if (!chapterIsChapterOverview) {
                                return false;
                            }
                            else {
                                continue;
                            }
                        }

                        // Go on with next level
                        questioningSubSubTree = (SortedHashtable) questioningSubTree.get(questionIdInteger);
                        // With no result sub-tree the next level is also checked without one, so
                        // the strict rule above repeats at every depth.
                        if (resultSubTree != null) {
                            resultSubSubTree = (SortedHashtable) resultSubTree.get(questionIdInteger);
                        }
                        isComplete = isChapterComplete(questionIdInteger.intValue(), questioningSubSubTree,
                                questionnaire, result, resultSubSubTree, strict, skipPresetIterations);

                        if (!isComplete) {
                            if (!chapterIsChapterOverview) {
                                return false;
                            }
                            else {
                                continue;
                            }
                        }
                        // Increase the number of valid sub chapters
                        if (chapterIsChapterOverview) {
                            countValidSubChapters++;
                        }
                    }
                } // if (!isDynamicChapter) {
                else if (currentSubChapter.isDynamicChapter()) { // dynamic chapter

                    // Get all iterations for current dynamic chapter and check each
                    // if valid state.
                    DynamicChapterBL dynamicChapterBL = di.bl().dynamicChapterBL();
                    List iterations = dynamicChapterBL.getDynamicChapterIterations(currentSubChapter.getChapterId(),
                            result);

                    boolean ignorePresetState = ElementPropertiesReader.getBoolValue(currentSubChapter,
                            "questioning_chapter_ignore_preset_iteration_state_for_chapter_validation", false);

                    for (Iterator iter = iterations.iterator(); iter.hasNext();) {

                        // Each iteration of a dynamic chapter counts separately toward the
                        // minimum. With a minimum of 2, one dynamic chapter with two valid
                        // iterations is enough.
                        DynamicChapterIteration iterationElement = (DynamicChapterIteration) iter.next();

                        // Check if this iteration is present as a preset iteration (type 102) and preset iterations
                        // will be ignored for the completion check
                        if (iterationElement.getIterationType() == 102
                                && skipPresetIterations && (ignorePresetState == true)) {
                            continue;
                        }

                        boolean iterationInResultTree = false;
                        if (resultSubTree != null) {
                            // Without a result sub-tree the iteration is always treated as absent
                            // from the result tree.
                            iterationInResultTree = di.bl().sequenceBL().isElementInSequence(
                                    iterationElement.getIterationId(), TreeType.RESULT, resultSubTree, questionnaire,
                                    result);
                        }

                        // Check the state of the iteration. If the iteration state is valid, then we consider the iteration complete.
                        if (dynamicChapterBL.isIncompleteDynamicIteration(iterationElement, iterationInResultTree)) {
                            if (!chapterIsChapterOverview) {
                                return false;
                            }
                            else {
                                continue;
                            }
                        }
                        // Increase the number of valid sub chapters
                        if (chapterIsChapterOverview) {
                            countValidSubChapters++;
                        }
                    }
                }

                // This is tested after every chapter element, so the loop returns true as soon as
                // the minimum is reached and later sub-chapters are not examined.
                if (chapterIsChapterOverview) {
                    // Check if the already found valid sub chapters reach the configured minimum
                    if (countValidSubChapters >= chapterOverviewMinElementsNumber) {
                        return true;
                    }
                }

            } // if (currentSubChapter != null) { // current element is a chapter.            
            else {
                // Elements that are not chapters (questions) never affect the outcome.
                continue;
            }

        } // for (int i = 0; i < questioningSubTree.size(); i++) {

        // Check the number of valid sub chapters to decide if the chapter is complete or not      
        if (chapterIsChapterOverview) {
            return countValidSubChapters >= chapterOverviewMinElementsNumber;
        }
        // Outside counting mode every failing sub-chapter has already returned false, so reaching
        // this line means nothing failed.
        return isComplete;

    }

    /**
     * If the given chapter has been skipped by a condition jump based on an unconstrained question, this chapter will be ignored in completeness checks.
     * 
     * @param chapter The being checked chapter.
     * @param questionnaire The questionnaire object to find elements in the questioning tree.
     * @param result The result object for checking if the referencing question is actually present.
     * @param resultSubTree The result sub tree.
     * 
     * @return <code>True</code> if the chapter should be ignored.
     */
    public boolean chapterHasBeenSkippedByConditionJump(IBChapter chapter, IBQuestionnaire questionnaire,
            IBResult result, SortedHashtable resultSubTree) {
        int chapterId = chapter.getChapterId();

        // Chapter is not part of the result-tree
        boolean chapterNotInResultTree = resultSubTree != null && !resultSubTree.containsKey(chapterId) ? true : false;
        boolean isChapterOverview = chapter.isChapteroverview();
        if (isChapterOverview && chapterNotInResultTree) {

            // It might be that the chapter has been skipped in the questioning tree due to a
            // condition jump (pre- or post-condition)
            boolean skippedByPreCondition = hasChapterBeenSkipped(questionnaire, result, chapterId);
            // Both conditions are needed: a skip in the questioning tree, and at least one
            // question at the top level of the result sub-tree.
            if (skippedByPreCondition && findQuestionElementInResultTreeRoot(questionnaire, result, resultSubTree)) {
                log.info("Chapter [" + chapterId
                        + "] has been skipped by some pre-/post-condition - ignoring for completion check!");
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the given chapter has been skipped in the questioning tree.
     * (Happens in case of a condition jump)
     *
     * @param questionnaire Data model object.
     * @param result Current result object.
     * @param chapterId Being checked chapter-id.
     * @return <code>True</code> if the element has been skipped.
     */
    private boolean hasChapterBeenSkipped(IBQuestionnaire questionnaire, IBResult result, Integer chapterId) {
        boolean skipped = false;
        try {

            TreeBL treeBL = new TreeBL();
            // Get a list of all its parent nodes
            List parentNodeList = treeBL.getParentNodeList(chapterId, questionnaire.getQuestionnaireTree(),
                    questionnaire.getChapters());

            // Check if one parent node exists
            if (parentNodeList != null) {

                List parentNodeListRemaining = new ArrayList(parentNodeList);
                // Function to check if one of the parent node of the given next node can be resolved in the result tree:
                // Important: The order of tree-element ids is important!!!
                for (Iterator iter = parentNodeList.iterator(); iter.hasNext();) {
                    Integer element = (Integer) iter.next();
                    // Dropping the head on each pass leaves only the parents that come after the
                    // current element, which is why the order of the parent list matters.
                    parentNodeListRemaining.remove(0);
                    // The first parent found in the results decides the outcome: a non-overview
                    // parent means skipped, and an overview parent means not skipped. If none is
                    // found, the result stays false.
                    if (existsInResultTree(questionnaire, result, element, parentNodeListRemaining)) {
                        if (!questionnaire.getChapter(element).isChapteroverview()) {
                            skipped = true;
                        }
                        else {
                            skipped = false;
                        }

                        // Stop the search
                        break;
                    }
                }
            }
        }
        catch (Throwable e) {
            // Any failure is logged and the chapter is treated as not skipped.
            log.error("Error while checking if the child-chapter [" + chapterId
                    + "] has been skipped (in regards to chapter-completion)!", e);
        }
        return skipped;
    }

    /**
     * Checks whether the specified {@link Integer} value exists in the result tree
     * by considering also removed result tree elements.
     * 
     * @param questionnaire The data model object.
     * @param result The current result object.
     * @param number The number to be checked for.
     * @param nestedParentList The remaining parent elements, whose removed result chapters
     * are checked as well.
     * 
     * @return <code>True</code> if the number exists in the result tree.
     */
    private boolean existsInResultTree(IBQuestionnaire questionnaire, IBResult result, Integer number,
            List nestedParentList) {
        boolean exists = false;

        // Check in the result-tree at the roots-height:
        TreeBL treeBL = new TreeBL();
        // The lookup order is: the live result tree, then the removed chapters stored under the id
        // itself, then the removed chapters of each later parent. The first hit ends the search.
        exists = treeBL.elementExists(number.intValue(), result.getResultTree(), questionnaire.getChapters());
        if (!exists) {
            SortedHashtable removedElements = (SortedHashtable) result.getRemovedResultChapters().get(number);
            exists = treeBL.elementExists(number.intValue(), removedElements, questionnaire.getChapters());

            // Check also the removed elements of the remaining parent elements...
            for (Iterator iter = nestedParentList.iterator(); !exists && iter.hasNext();) {
                Integer element = (Integer) iter.next();
                SortedHashtable removedElementsOfParent = (SortedHashtable) result.getRemovedResultChapters().get(
                        element);
                exists = treeBL.elementExists(number.intValue(), removedElementsOfParent, questionnaire.getChapters());
                if (exists) {
                    break;
                }
            }
        }
        return exists;
    }

    /**
     * Tries to find a question element in the result tree (at roots-height).
     * 
     * @param questionnaire The questionnaire object.
     * @param result The current result object.
     * @param elements The result-table containing the top level elements of the
     * given chapter.
     * @return <code>True</code> in case a question-element has been found, otherwise
     * <code>false</code>.
     */
    private boolean findQuestionElementInResultTreeRoot(IBQuestionnaire questionnaire, IBResult result,
            SortedHashtable elements) {
        boolean found = false;
        // Only the top-level keys are examined; questions nested deeper in the sub-tree are not
        // found.
        for (int i = 0; i < elements.size(); i++) {
            Integer questionKey = (Integer) elements.getKeyAt(i);
            // Return true if a question has been found....
            if (di.bl().sequenceBL().idBelongsToAQuestion(questionKey, result, questionnaire)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Determines if the given chapter id contains at least one non-node element, i.e. one question or one
     * dynamic question.
     * 
     * @param chapterId The id of the chapter.
     * @param questioningTree The current questioning tree of the active survey.
     * 
     * @return <code>True</code> if there is at least one question present in the tree,
     * otherwise <code>false</code>.
     */
    public boolean chapterHasAtLeastOneConductedQuestion(int chapterId, SortedHashtable questioningTree) {
        Survey survey = di.model().survey();

        // No active survey
        if (survey == null) {
            return false;
        }

        // Check the result tree first as it contains already conducted questions
        SortedHashtable resultSubTree = di.bl().treeBL().getSubTree(chapterId, TreeType.RESULT,
                survey.getResult().getResultTree(), survey.getQuestionnaire().getChapters());
        boolean questionPresentInResultTree =
                treeContainsNonNodeElement(resultSubTree, survey.getQuestionnaire().getChapters());
        if (questionPresentInResultTree) {
            return true;
        }

        // Check questioning tree because it might happen that a dynamic chapter or dynamic question is present in the
        // questioning tree
        // but not in the result tree
        boolean questionPresentInQuestioningTree =
                treeContainsNonNodeElement(questioningTree, survey.getQuestionnaire().getChapters());
        if (questionPresentInQuestioningTree) {
            return true;
        }

        return false;
    }

    /**
     * Determines whether there is a non-node element present in the tree.
     * 
     * @param tree The questioning or result tree.
     * @param chapters The chapter table.
     * @return <code>True</code> if the given tree contains at least one non-node element,
     * i.e. a question or a dynamic question.
     */
    private boolean treeContainsNonNodeElement(SortedHashtable tree, SortedHashtable chapters) {

        boolean found = false;

        // A missing tree holds no elements.
        if (tree == null) {
            return false;
        }

        final List questionIds = new ArrayList();
        di.bl().treeBL().applyCheckToTreeElements(tree, chapters, new ITreeElementCheck() {

            @Override
            public boolean checkElement(int elementId, int parentId, SortedHashtable tree, Hashtable chapters,
                    boolean isNode) {
                // Non-node elements are collected. Nodes report true only while nothing has been
                // collected; after the first question, nodes report false.
                if (!isNode) {
                    questionIds.add(elementId);
                    return false;
                }
                else {
                    return questionIds.size() == 0 ? true : false;
                }

            }

        });

        // The tree contains a question as soon as one non-node id has been collected.
        if (questionIds.size() > 0) {
            found = true;
        }

        return found;

    }

}
