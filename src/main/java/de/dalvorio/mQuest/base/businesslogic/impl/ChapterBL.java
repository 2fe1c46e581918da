/*
 * Drives chapter-level navigation during a questioning. It handles the pause and cancel commands,
 * builds the overview element and the chapter-validation element together with their choices,
 * collects the paths of chapters still to complete, and produces the password, warning and
 * validation messages that guard leaving these elements. Most tree work is delegated to the logic
 * provider's sequence, condition, dynamic-chapter, chapter-state and command logic, and labels
 * come from the property DAO. The methods share state only through the IBResult they are given:
 * the semicomplete map (chapter id to re-entry element id), the removed-result-chapters map and
 * the chapter-validation stack. Pausing writes the semicomplete map, the two builders read it to
 * pick re-entry targets and choice types, and cancelling a plain chapter clears its entry.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestRuntimeException;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterChoice;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterValidation;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChapterResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BMessage;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;
import de.dalvorio.mQuest.mese.types.QuestionType;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Holds only references resolved from the container at construction, so instances keep no
 * questioning state of their own; every method reads or changes the state objects passed in or the
 * survey taken from the model on each call.
 */
public class ChapterBL {

    private static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory
            .getLoggingAdaptor("de.dalvorio.mQuest.base.businesslogic.impl.ChapterBL"); //$NON-NLS-1$

    /**
     * The DI-Container.
     */
    private final DependencyInjection di;
    /**
     * The logic provider.
     */
    private final ISurveyLogicProvider logicProvider;
    /**
     * The property DAO.
     */
    private IMQuestPropertiesDAO propertyDAO;

    /**
     * Constructor.
     * @param di The {@link DependencyInjection}-Container.
     */
    public ChapterBL(DependencyInjection di) {
        // The logic provider and property DAO are taken from the container once, here;
        // buildChapterQuestion still asks the container afresh for the survey, the questionnaire
        // DAO and the property DAO on each call.
        this.di = di;
        this.logicProvider = di.bl();
        this.propertyDAO = di.dao().propertyDao();
    }

    /**
     * Pauses the chapter containing the current element: the current element is stored as
     * re-entry point of the semi-complete chapter and the surrounding overview chapter
     * (or the active validation overview) is set as next element.
     *
     * @param state The current questioning state.
     */
    public void handlePauseChapterCmd(IQuestioningState state) {

        // Current element, result and questionnaire are read once from the state; every later
        // lookup uses the same result and the same path cache.
        ISurveyElement currentElement = state.getCurrentSurveyElement();
        IBResult result = state.getBResult();
        IBQuestionnaire questionnaire = state.getBQuestionnaire();

        int nextSurveyElementId = -1;

        // Finds the chapter that contains the current element in the filtered questioning tree; a
        // negative id means no such chapter, and then the method changes nothing, not even the
        // next element id.
        int parentId = logicProvider.sequenceBL().getFilteredParentIdOfElement(currentElement.getSurveyElementId(),
                result.getQuestioningTree(), questionnaire, result, state.getPathCache());
        if (parentId > -1) {

            // The element being shown is itself the re-entry point, so a later choice on the
            // overview jumps straight back to it.
            int nextElementIdInOverview = currentElement.getSurveyElementId();

            // A second parent lookup climbs one level higher, from the paused chapter to the
            // chapter around it, which is the default destination after pausing.
            int parentIdOfChapterOverview = logicProvider.sequenceBL().getFilteredParentIdOfElement(parentId,
                    result.getQuestioningTree(), questionnaire, result, state.getPathCache());
            IBChapter chapterOverview = state.getBQuestionnaire().getChapter(parentIdOfChapterOverview);
            nextSurveyElementId = parentIdOfChapterOverview;
            // The default destination is replaced only when that outer chapter is an overview and
            // showOverviewInRespectToValidation rejects it; that method returns false only when a
            // validation with active entries exists.
            if (chapterOverview != null && chapterOverview.isChapteroverview()
                    && !showOverviewInRespectToValidation(parentIdOfChapterOverview, state.getBQuestionnaire(), result)) {

                // if there is an activ chapter validation and the current
                // chapter is not target -> return to validation overview

                BChapterValidation chapterValidationSurveyElement = result.getChapterValidation();
                // When the outer overview is rejected, navigation goes to the chapter under
                // validation instead of to the overview.
                if (chapterValidationSurveyElement != null) {
                    int validatedChapterId = chapterValidationSurveyElement.getActiveValidation()
                            .getCurrentValidatedChpId();
                    // A validated chapter id of 0 becomes -1. Example: active validation on
                    // chapter 0 gives next id -1; on chapter 42 gives next id 42.
                    nextSurveyElementId = validatedChapterId != 0 ? validatedChapterId : -1;
                }
            }

            // store destination of semi-complete chapter
            result.getSemicompleteChapterIds().put(new Integer(parentId),
                    new Integer(nextElementIdInOverview));

            // Runs only after the semicomplete entry has been stored, so whichever element comes
            // next already sees the paused chapter as semicomplete.
            state.setNextSurveyElementId(nextSurveyElementId);
        }
    }

    /**
     * Cancels the chapter containing the current element: its responses (or the dynamic
     * chapter iteration) are deleted and the surrounding overview chapter (or the active
     * validation overview) is set as next element.
     *
     * @param state The current questioning state.
     */
    public void handleCancelChapterCmd(IQuestioningState state) {

        // Same inputs as pausing; the two methods share the way they pick the next element and
        // differ only in what they do to the chapter's data.
        ISurveyElement currentElement = state.getCurrentSurveyElement();
        IBResult result = state.getBResult();
        IBQuestionnaire questionnaire = state.getBQuestionnaire();

        int nextSurveyElementId = -1;

        // The chapter that holds the current element; when none is found (negative id), no data is
        // deleted and the next element is left unchanged.
        int parentIdOfElement = logicProvider.sequenceBL().getFilteredParentIdOfElement(
                currentElement.getSurveyElementId(), result.getQuestioningTree(), questionnaire, result,
                state.getPathCache());
        if (parentIdOfElement > -1) {

            // The outer chapter, which is the default destination after cancelling, exactly as in
            // handlePauseChapterCmd.
            int parentIdOfChapterOverview = logicProvider.sequenceBL().getFilteredParentIdOfElement(parentIdOfElement,
                    result.getQuestioningTree(), questionnaire, result, state.getPathCache());
            IBChapter chapterOverview = state.getBQuestionnaire().getChapter(parentIdOfChapterOverview);
            nextSurveyElementId = parentIdOfChapterOverview;
            // When an active validation rejects that overview, the next element becomes the
            // chapter under validation, with id 0 mapped to -1.
            if (chapterOverview != null && chapterOverview.isChapteroverview()
                    && !showOverviewInRespectToValidation(parentIdOfChapterOverview, state.getBQuestionnaire(), result)) {

                // if there is an activ chapter validation and the current
                // chapter is not target -> return to validation overview

                BChapterValidation chapterValidationSurveyElement = result.getChapterValidation();
                if (chapterValidationSurveyElement != null) {
                    int validatedChapterId = chapterValidationSurveyElement.getActiveValidation()
                            .getCurrentValidatedChpId();
                    nextSurveyElementId = validatedChapterId != 0 ? validatedChapterId : -1;
                }
            }

            // for an iteration of a dynamic chapter only the iteration is deleted
            if (logicProvider.dynamicChapterBL().isDynamicChapterIteration(parentIdOfElement, result)) {
                // Repeats the lookup that produced parentIdOfChapterOverview with the same
                // arguments, so it yields the same id; deleteIteration receives that outer id
                // together with the iteration id.
                int parentIdOfParentChapter = logicProvider.sequenceBL().getFilteredParentIdOfElement(
                        parentIdOfElement, result.getQuestioningTree(), questionnaire, result, state.getPathCache());
                logicProvider.dynamicChapterBL().deleteIteration(parentIdOfParentChapter, parentIdOfElement,
                        state.getBQuestionnaire(), state.getBResult());

            } else {
                // For a plain chapter, the order is: delete its responses, remove it from the
                // result sequence tree (flag false), then drop its semicomplete entry. Only this
                // branch clears the semicomplete map; the iteration branch leaves it as it is.
                new ResponseBL(this.di).deleteResponsesOfChapter(parentIdOfElement);
                logicProvider.sequenceBL().removeElementIdFromResultSequenceTree(state.getBQuestionnaire(), result,
                        parentIdOfElement, false);
                result.getSemicompleteChapterIds().remove(new Integer(parentIdOfElement)); // a paused chapter starts anew
            }
            // Set last, after all deletions, so the next element is chosen against the already
            // reduced result.
            state.setNextSurveyElementId(nextSurveyElementId);
        }
    }

    /**
     * Checks whether the given overview chapter may be shown with respect to an active chapter validation.
     *
     * @param filteredParentId Id of the overview chapter
     * @param questionnaire    Current questionnaire
     * @param result           Current result
     * @return true if there is no active validation or the chapter belongs to the currently edited chapter
     */
    public boolean showOverviewInRespectToValidation(int filteredParentId, IBQuestionnaire questionnaire,
            IBResult result) {

        // The validation object can be null, or present without active entries; in both cases
        // every overview may be shown.
        BChapterValidation chapterValidationSurveyElement = result.getChapterValidation();

        // Worked case: the active validation checks chapter 10 while chapter 20 is being edited.
        // Id 10 returns false. Id 20 returns true. Any other id returns true only if
        // isChapterParentOfElement(20, id, ...) holds, and false otherwise.
        if (chapterValidationSurveyElement != null && chapterValidationSurveyElement.hasActiveValidations()) {

            // chapter is not target of validation
            if (filteredParentId != chapterValidationSurveyElement.getActiveValidation().getCurrentValidatedChpId()) {
                // Reached only for ids other than the validated chapter; the chapter currently
                // being edited decides whether the overview still belongs to the validation's
                // hierarchy.
                int activeEditedChapter = chapterValidationSurveyElement.getActiveValidation()
                        .getCurrentEditedChapter();

                // current edited chapter is one validation hierarchy
                if (activeEditedChapter == filteredParentId) {
                    return true;
                }

                // current edited chapter is child of validation hierarchy
                if (logicProvider.sequenceBL().isChapterParentOfElement(activeEditedChapter, filteredParentId,
                        questionnaire.getChapters(), result)) {
                    return true;
                }
            }

            // active validation target
            return false;
        }

        // no active validation
        return true;
    }

    /**
     * @param result        BResult of questioning
     * @param questionnaire BQuestionnaire of questioning
     * @param rootParentId  The Id of the chapter to check, 0 for all chapters.
     * @return 2d array with all pathes of chaptrs
     */
    public IBChapter[][] getIncompleteChaptersOfChapter(IBResult result, IBQuestionnaire questionnaire,
            int rootParentId) {

        // Starts from the whole questioning tree, which is used for a root id of 0 and for
        // negative ids.
        SortedHashtable questioningTree = result.getQuestioningTree();

        // A positive id narrows the search to that chapter's sub-table of the questioning tree, so
        // only paths below that chapter are returned.
        if (rootParentId > 0) {
            // Get the sub tree of the requested root chapter if the root
            // parameter is not 0 (root of questioning tree).
            questioningTree = logicProvider.sequenceBL().getChapterTable(TreeType.QUESTIONING,
                    result.getQuestioningTree(), questionnaire.getChapters(), rootParentId, result);
        }

        // Returns one row per incomplete path; each row holds the chapters from the outermost
        // chapter down to the incomplete one.
        return getToCompleteSubChapters(questioningTree, result, questionnaire);
    }

    /**
     * @param tree          to traverse to find all incomplete chapters
     * @param result        Current result
     * @param questionnaire Current questionnaire
     * @return 2d array with all pathes of chaptrs
     */
    private IBChapter[][] getToCompleteSubChapters(SortedHashtable tree, IBResult result, IBQuestionnaire questionnaire) {

        // Get the path list that consists of path defined as
        // id of the chapters that make the path. The chapters
        // could then be retrieved from the respective questionnaire.
        Vector idPathList = findIncompleteChapterPaths(tree, result, questionnaire);

        // Fall 1: Nur einzelne Kapitel; Fall 2: Mehrere Pfade, von denen welche Teilmengen von andern sind;

        // drop longer paths that contain all ids of a shorter path
        Vector tmpPathList = new Vector();
        // Iterates over a copy so that removing entries from idPathList cannot shift the indices
        // used by the nested loops.
        for (int i = 0; i < idPathList.size(); i++) {
            tmpPathList.addElement(idPathList.elementAt(i));
        }
        // Compares every ordered pair of distinct paths. Example: paths [3,7] and [3,7,9]. Both
        // ids of [3,7] are in [3,7,9], and that path is longer, so [3,7,9] is removed and only
        // [3,7] is kept.
        for (int i = 0; i < tmpPathList.size(); i++) {
            for (int j = 0; j < tmpPathList.size(); j++) {
                if (j != i) {
                    int[] tmpPath = (int[]) tmpPathList.elementAt(i);
                    boolean pathContained = false;
                    for (int h = 0; h < tmpPath.length; h++) {
                        // The flag ends up true only if every id of path i is found in path j; the
                        // loop stops at the first missing id. An empty path i never counts as
                        // contained, because the flag starts false and the loop body never runs.
                        pathContained = DataStructUtil.arrayContains((int[]) tmpPathList.elementAt(j), tmpPath[h]);
                        if (pathContained == false) {
                            break;
                        }
                    }
                    if (pathContained == true) {
                        if (((int[]) tmpPathList.elementAt(j)).length > tmpPath.length) {
                            // Paths of equal length never remove each other. removeElement
                            // compares the int arrays by identity, so it removes exactly the array
                            // taken from the copy.
                            idPathList.removeElement(tmpPathList.get(j));
                        }
                    }
                }
            }
        }

        // The survey is required for building dynamic iteration overviews, but it is checked
        // before the loop, so a missing model throws even when there are no paths.
        Survey currentSurvey = this.di.model().survey();
        if (currentSurvey == null) {
            throw MQuestRuntimeException.Builder.modelNotAvailable();
        }

        // One row per remaining path; the row lengths follow the filtered path, which can differ
        // from the raw path.
        IBChapter[][] returnChapterArray = new IBChapter[idPathList.size()][];
        for (int i = 0; i < idPathList.size(); i++) {
            int[] pathIds = (int[]) idPathList.elementAt(i);
            // Replaces the raw id path with the version from getFilteredPath4Path before the ids
            // are turned into chapters.
            pathIds = logicProvider.sequenceBL().getFilteredPath4Path(tree, questionnaire, result, pathIds);
            returnChapterArray[i] = new IBChapter[pathIds.length];
            for (int j = 0; j < pathIds.length; j++) {
                int id = pathIds[j];
                IBChapter chapter = questionnaire.getChapter(id);
                if (chapter == null
                        && logicProvider.dynamicChapterBL().isDynamicChapterIteration(pathIds[j], result)) {
                    DynamicChapterIteration iteration = logicProvider.dynamicChapterBL()
                            .getDynamicChapterIteration(pathIds[j], result);
                    // The overview is built on a clone, obtained from the questionnaire DAO, of
                    // the chapter that owns the iteration, and it lists only this one iteration.
                    Chapter parentChapter = questionnaire.getChapter(iteration.getParentChapterId());
                    List<DynamicChapterIteration> iterations = Arrays.asList(iteration);
                    chapter = logicProvider.dynamicChapterBL().buildDynamicChapterOverview(
                            this.di.dao().questionnaireDao().cloneChapter(parentChapter), iterations, currentSurvey);
                }
                // May still store null when an id is neither a chapter nor an iteration;
                // buildChapterValidationQuestion prints " ??? " for such entries.
                returnChapterArray[i][j] = chapter;
            }
        }

        return returnChapterArray;
    }

    /**
     * @param tree          to traverse to find all incomplete chapters
     * @param result        Current result
     * @param questionnaire Current questionnaire
     * @return Vector with all incomplete chapters
     */
    private Vector findIncompleteChapterPaths(SortedHashtable tree, IBResult result, IBQuestionnaire questionnaire) {
        // A null start path asks sequenceBL for the first path in the tree; each later call gets
        // the previous path, and a null return ends the walk.
        int[] currentIdPath = logicProvider.sequenceBL().getNextElementIdPath(null, tree, questionnaire.getChapters());
        Vector idPaths = new Vector();

        while (currentIdPath != null) {
            // The last id of the path is the element being examined; its ancestors are the rest of
            // the path.
            int currentId = logicProvider.sequenceBL().getCurrentIdByPath(currentIdPath);
            Chapter chapter = questionnaire.getChapter(currentId);
            // A chapter that reports isComplete is listed only if its filter condition holds and
            // it is either semicomplete or has no entry in the result sequence.
            if (chapter != null && chapter.isComplete()) {
                // chapter is conducted ...
                // check if chapter was started and was left in a semi-complete state ...
                if (logicProvider.conditionBL().checkChapterFilterCondition(chapter, result, questionnaire)
                        && (result.getSemicompleteChapterIds().containsKey(new Integer(currentId)) ||
                        // check sequence if exists
                        !logicProvider.sequenceBL().isElementInSequence(chapter.getChapterId(), TreeType.RESULT,
                                result.getResultTree(), questionnaire, result))) {
                    idPaths.addElement(currentIdPath);
                }
            } else if (chapter != null && chapter.isDynamicChapter()) {
                // Each iteration of a dynamic chapter is checked on its own, so one dynamic
                // chapter can add several paths.
                List<DynamicChapterIteration> iterationList = logicProvider.dynamicChapterBL()
                        .getDynamicChapterIterations(currentId, result);
                // The flag is read from the chapter's own element properties and defaults to
                // false.
                boolean ignorePreSetIteration = ElementPropertiesReader.getBoolValue(
                        chapter,
                        "questioning_chapter_ignore_preset_iteration_state_for_chapter_validation",
                        false);
                for (DynamicChapterIteration iteration : iterationList) {
                    // With the flag set, iterations of type 102 are skipped before their sequence
                    // state is checked.
                    if (ignorePreSetIteration && iteration.getIterationType() == 102) {
                        // ignore preset iterations
                        continue;
                    }

                    // check if iteration is in sequence ?!
                    boolean sequenceExists = logicProvider.sequenceBL().isElementInSequence(
                            iteration.getIterationId(), TreeType.RESULT,
                            result.getResultTree(), questionnaire, result);
                    // Whether an iteration is incomplete is decided by dynamicChapterBL from the
                    // iteration and from whether it appears in the result sequence.
                    if (logicProvider.dynamicChapterBL()
                            .isIncompleteDynamicIteration(iteration, sequenceExists)) {
                        // The path gets one more slot for the iteration id. Example: chapter path
                        // [5,12] with iteration 40 becomes [5,12,40], which later resolves to a
                        // built iteration overview.
                        int[] newPath = new int[currentIdPath.length + 1];
                        for (int i = 0; i < currentIdPath.length; i++) {
                            newPath[i] = currentIdPath[i];
                        }
                        newPath[newPath.length - 1] = iteration.getIterationId();
                        idPaths.addElement(newPath);
                    }
                }
            } else if (chapter != null
                    && logicProvider.dynamicChapterBL().getDynamicChapterIteration(currentId, result) != null) {
                // A chapter that is neither marked complete nor dynamic is listed only when its id
                // is also a known dynamic iteration in the result.
                idPaths.addElement(currentIdPath);
            }
            // Advancing from the current path keeps the walk in the tree order defined by
            // sequenceBL.
            currentIdPath = logicProvider.sequenceBL().getNextElementIdPath(currentIdPath, tree,
                    questionnaire.getChapters());
        }
        return idPaths;
    }

    /**
     * Collects id paths in the same way, but through TreeBL's callback traversal. The callback
     * reads the chapter by parentElementId and returns false whenever it records a path or rejects
     * the chapter; TreeBL decides what that return value means for the walk.
     */
    private Vector findIncompleteChapterPathsNew(SortedHashtable chapterTree, final IBResult result,
            final IBQuestionnaire questionnaire) {
        final Vector idPaths = new Vector();
        TreeBL treeBl = new TreeBL();
        // The callback adds to idPaths, which is why that list is final and captured by the
        // anonymous class.
        treeBl.applyCheckToTreeElements(chapterTree, questionnaire.getChapters(), new ITreeElementCheck() {

            @Override
            public boolean checkElement(int parentElementId,
                    int currentElementId,
                    SortedHashtable elementTree,
                    Hashtable chapterTreePath,
                    boolean checkable) {

                // Elements that TreeBL marks as not checkable are rejected right away.
                if (checkable) {
                    // The chapter checked is the one for parentElementId; the current element id
                    // is used only to take the result sub-tree of an overview.
                    IBChapter chapter = questionnaire.getChapter(parentElementId);
                    if (chapter == null) {
                        return false;
                    }

                    // check for semicompleted chapter skip -> ignore chapter
                    if (chapter.isChapteroverview()) {
                        // Overview chapters are excluded when chapterStateBL reports that they
                        // were skipped by a condition jump, judged on the result sub-tree of the
                        // current element. Other chapters are excluded when their filter condition
                        // fails.
                        SortedHashtable chapterResultTree = treeBl.getSubTree(currentElementId, TreeType.RESULT,
                                result.getResultTree(), questionnaire.getChapters());
                        if (logicProvider.chapterStateBL().chapterHasBeenSkippedByConditionJump(chapter, questionnaire,
                                result, chapterResultTree)) {
                            return false;
                        }
                    } else if (!logicProvider.conditionBL().checkChapterFilterCondition(chapter, result, questionnaire)) {
                        return false;
                    }

                    // A complete chapter is recorded when it is semicomplete or missing from the
                    // result sequence; otherwise it is accepted with true.
                    if (chapter.isComplete()) {
                        // chapter is conducted ...
                        // check if chapter was started and was left in a semi-complete state ...
                        if (result.getSemicompleteChapterIds().containsKey(parentElementId) ||
                        // check sequence if chapter exists
                                !logicProvider.sequenceBL().isElementInSequence(chapter.getChapterId(), TreeType.RESULT,
                                        result.getResultTree(), questionnaire, result)) {

                            // The recorded path is the id path of parentElementId within
                            // chapterTree, built from the cached chapter path, and recording stops
                            // further checks of this element.
                            idPaths.addElement(treeBl.getIdPathInSubTree(parentElementId, -1, chapterTree, chapterTreePath));
                            return false;
                        } else {
                            return true;
                        }

                    } else if (chapter.isDynamicChapter()) {
                        // Unlike findIncompleteChapterPaths, a dynamic chapter here adds the
                        // chapter's own path at most once, at its first incomplete iteration, and
                        // never the iteration id.
                        List<DynamicChapterIteration> iterationList = logicProvider.dynamicChapterBL()
                                .getDynamicChapterIterations(parentElementId, result);
                        boolean ignorePreSetIteration = ElementPropertiesReader.getBoolValue(chapter,
                                "questioning_chapter_ignore_preset_iteration_state_for_chapter_validation",
                                false);
                        for (DynamicChapterIteration iteration : iterationList) {
                            if (ignorePreSetIteration
                                    && iteration.getIterationType() == 102) {
                                // ignore preset iterations
                                continue;
                            }

                            // check if iteration is in sequence ?!
                            boolean sequenceExists = logicProvider.sequenceBL().isElementInSequence(
                                    iteration.getIterationId(), TreeType.RESULT,
                                    result.getResultTree(), questionnaire, result);
                            if (logicProvider.dynamicChapterBL().isIncompleteDynamicIteration(iteration,
                                    sequenceExists)) {
                                idPaths.addElement(treeBl.getIdPathInSubTree(parentElementId, -1, chapterTree,
                                        chapterTreePath));
                                return false;
                            }

                        }

                    }
                } else {
                    return false;
                }
                // Chapters that are neither complete nor dynamic, and dynamic chapters without
                // incomplete iterations, are accepted.
                return true;
            }
        });

        return idPaths;
    }

    /**
     * Turns an overview chapter into an answerable element of type 101 whose choices lead to the
     * chapters below it. It returns null when the model has no survey or when chapter is null.
     */
    public IBChapter buildChapterQuestion(IBChapter chapter, Hashtable chapterTreePath) {
        // Questionnaire and result come from the model's current survey, not from a questioning
        // state.
        Survey currentSurvey = this.di.model().survey();
        if (currentSurvey == null) {
            return null;
        }
        IBQuestionnaire questionnaire = currentSurvey.getQuestionnaire();
        IBResult result = currentSurvey.getResult();

        if (chapter != null) {
            int parentId = chapter.getChapterId();
            // The element that is filled in and returned is the one loaded through the
            // questionnaire DAO in the current language; destination lookups below use
            // questionnaire.getChapter instead.
            IBChapter ch = this.di.dao().questionnaireDao().getChapter(questionnaire.getQuestionnaireId(), parentId,
                    (questionnaire).getCurrentLanguage());
            // True when this overview sits directly inside another overview; in that case the
            // legacy choices get no previous element.
            Chapter overviewOfOverview = questionnaire.getChapter(ch.getParentId());
            boolean isOverviewOfOverview = overviewOfOverview != null && overviewOfOverview.isChapteroverview();
            // Compares the first key of the questioning tree with this overview's id; on a match
            // the overview counts as the first element, so no back target is computed.
            boolean isLastShownedQuestion = ((Integer) result.getQuestioningTree().getKeyAt(0)).equals(parentId);

            boolean isAfterOverview = !isLastShownedQuestion;

            // The result sub-tree of this overview, which may be null; each destination's entry in
            // it feeds the completeness check.
            SortedHashtable currentSequenceTree = logicProvider.sequenceBL().getChapterTable(TreeType.RESULT,
                    result.getResultTree(), questionnaire.getChapters(), parentId, result);

            ChapterBuilderBL chapterBuilder = new ChapterBuilderBL(di);
            Vector choices = new Vector();

            // The destinations are the chapters directly below this overview in the questioning
            // tree, in tree order.
            IBChapter[] possibleDestinations = getChapterOverviewDest(parentId, questionnaire, result);
            if (possibleDestinations != null) {

                // Decided once per overview and passed to every chapter choice built below.
                boolean appendChapterState = SurveyModel.appendChapterState(ch, this.di.dao().propertyDao());

                for (int i = 0; i < possibleDestinations.length; i++) {
                    IBChapter possibleDestination = possibleDestinations[i];
                    // Destinations that pass their filter condition get a choice. Those that fail
                    // have their result data moved into the removed-chapters map by the else
                    // branch.
                    if (logicProvider.conditionBL().checkChapterFilterCondition(possibleDestination, result,
                            questionnaire)) {
                        String text = possibleDestination.getName();
                        int id = possibleDestination.getSurveyElementId();

                        // A null sequence tree or a missing entry leaves subSequenceTree null,
                        // which isChapterAndItsSubChapterComplete receives as it is.
                        SortedHashtable subSequenceTree = (currentSequenceTree != null ? (SortedHashtable)
                                currentSequenceTree.get(Integer.valueOf(possibleDestination.getChapterId())) : null);

                        // Removed data is looked up in the table stored under the destination's
                        // parent id, and then under the destination's own id inside that table.
                        SortedHashtable table = (SortedHashtable) result.getRemovedResultChapters().get(
                                possibleDestination.getParentId());
                        SortedHashtable removedChapters = (table != null ?
                                (SortedHashtable) table.get(possibleDestination.getChapterId())
                                : null);

                        // Reverses the else branch below: data that was parked under the
                        // destination's own id is moved back into the parent's table and its
                        // top-level key is dropped. Example: destination 12 under parent 4, parked
                        // at key 12, ends up at table(4).get(12).
                        if (table != null && result.getRemovedResultChapters().containsKey(possibleDestination.getChapterId())) {

                            // move data again into active sequence
                            table.put(possibleDestination.getChapterId(), result.getRemovedResultChapters().get(
                                    possibleDestination.getChapterId()));
                            result.getRemovedResultChapters().remove(Integer.valueOf(possibleDestination.getChapterId()));
                        }

                        // The jump target: an overview destination targets itself; any other
                        // destination targets its first showable element. -1 means no showable
                        // element was found.
                        int chapterId = -1;
                        int chapterType;
                        if (questionnaire.getChapter(possibleDestination.getChapterId()).isChapteroverview()) {
                            chapterId = possibleDestination.getChapterId();
                        } else {
                            SortedHashtable values = logicProvider.sequenceBL().getChapterTable(TreeType.QUESTIONING,
                                    result.getQuestioningTree(), questionnaire.getChapters(),
                                    possibleDestination.getChapterId(), result);
                            chapterId = logicProvider.sequenceBL().getNextShowableElementId(-1, values, questionnaire,
                                    result, null);
                        }

                        // Choice types are chosen in this order: complete gives 4; semicomplete
                        // gives 6 and the stored re-entry element; incomplete dynamic iterations
                        // give 6 with the computed target; at least one conducted question gives
                        // 7; otherwise 3.
                        if (logicProvider.chapterStateBL().isChapterAndItsSubChapterComplete(
                                        possibleDestination.getChapterId(), result, questionnaire, false,
                                        chapterTreePath,
                                        subSequenceTree,
                                        removedChapters, false)) {
                            chapterType = 4;
                        } else {
                            if (result.getSemicompleteChapterIds().containsKey(
                                    new Integer(possibleDestination.getChapterId()))) {
                                // Example: semicomplete map {12 -> 57} for destination 12 makes
                                // the choice jump to element 57 instead of the chapter's first
                                // element.
                                chapterId = ((Integer) result.getSemicompleteChapterIds().get(
                                        new Integer(possibleDestination.getChapterId()))).intValue();
                                chapterType = 6;
                            } else if (logicProvider.dynamicChapterBL()
                                    .containsIncompleteDynamicChapterIterations(logicProvider.sequenceBL(),
                                            questionnaire, result,
                                            possibleDestination.getChapterId())) {

                                // incomplete dynamic chapters are shown as semi-complete
                                chapterType = 6;
                            } else {
                                if (logicProvider.chapterStateBL().chapterHasAtLeastOneConductedQuestion(possibleDestination.getChapterId(), removedChapters)) {
                                    chapterType = 7;
                                } else {
                                    chapterType = 3;
                                }
                            }
                        }

                        // Without a target (still -1) the destination gets no choice at all, so a
                        // chapter with no showable element stays hidden unless it has a
                        // semicomplete entry.
                        if (chapterId > -1) {
                            IChoice choice = chapterBuilder.buildChapterChoice(chapterType, chapterId, text, id,
                                    possibleDestination.getElementProperties(), appendChapterState);
                            choices.addElement(choice);
                        }
                    } else {

                        // For a destination that fails its filter condition, its result data is
                        // taken either from the active result tree or from the parent's removed
                        // table, and is then parked under the destination's own id.
                        SortedHashtable subSequenceTree0 = logicProvider.sequenceBL().getChapterTable(TreeType.RESULT,
                                result.getResultTree(), questionnaire.getChapters(),
                                possibleDestination.getChapterId(), result);

                        // remove chapter data from active result sequence
                        // if chapter is not valid by condition ...
                        if (subSequenceTree0 != null) {

                            // Removes the chapter from the active result sequence with the flag
                            // set to true, which the cancel command passes as false.
                            logicProvider.sequenceBL().removeElementIdFromResultSequenceTree(questionnaire, result,
                                    possibleDestination.getChapterId(), true);

                        } else {
                            // Falls back to data parked earlier in the parent's table; it is
                            // removed there so that it is kept in only one place.
                            if (result.getRemovedResultChapters() != null) {
                                SortedHashtable st = (SortedHashtable) result.getRemovedResultChapters().get(
                                        possibleDestination.getParentId());
                                if (st != null) {
                                    subSequenceTree0 = (SortedHashtable) st.get(possibleDestination.getChapterId());

                                    if (subSequenceTree0 != null) {
                                        st.remove(Integer.valueOf(possibleDestination.getChapterId()));
                                    }
                                }
                            }
                        }

                        // fill data (if available)
                        if (subSequenceTree0 != null) {
                            // Parks the data under the destination's own id; when the condition
                            // holds again, the restore step above moves it back.
                            result.getRemovedResultChapters().put(possibleDestination.getChapterId(), subSequenceTree0);
                        }

                    }
                }
            }

            // Every environment other than Android and iOS gets generated legacy navigation
            // choices appended after the chapter choices; Android and iOS get commands set on the
            // element instead.
            if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() != AbstractQuestioningBaseFactory.ANDROID &&
                    AbstractQuestioningBaseFactory.getInstance().getEnvironment() != AbstractQuestioningBaseFactory.IOS_ENV) {
                // Initial choices are not get from the questionnaire but generated.
                // These choices are for example "Next", "Back", "Cancel".
                int previousElementId = -1;
                // The back target stays -1 for an overview nested in another overview, and for an
                // overview that is first in the questioning tree.
                if (!isOverviewOfOverview && !isLastShownedQuestion) {
                    previousElementId = getSurveyElementIdBeforeChapterOverview(parentId, result, questionnaire,
                            chapterTreePath);
                }
                int nextSurveyElementId = getSurveyElementIdAfterChapterOverview(parentId, result, questionnaire,
                        chapterTreePath);
                // Added after the chapter choices, so the navigation entries always come last.
                choices.addAll(
                        chapterBuilder.getLegacyChapterOverviewChoices(nextSurveyElementId, previousElementId));
            } else {
                ch.setCommands(logicProvider.commandBL().getChapterCommands(ch, questionnaire, isOverviewOfOverview,
                        isAfterOverview));
            }

            // A non-empty chapter text is kept. Otherwise the label is built as prefix + ' "' +
            // name + '".' + newline + label text. Example: name Household gives PREFIX
            // "Household". followed by the second text on its own line.
            String overviewChapterLabel = (!StringUtil.isNullOrEmptyString(ch.getText()) ? ch.getText() : this.propertyDAO
                    .getI18NText("OVERVIEW_CHAPTER_LABEL_PREFIX")
                    + " \""
                    + ch.getName()
                    + "\".\n"
                    + this.propertyDAO
                            .getI18NText("OVERVIEW_CHAPTER_LABEL"));
            ch.setText(overviewChapterLabel);

            // Type 101 is the type that getSimpleCompletionCheckValidation and getStrictValidation
            // require before they check completeness.
            ch.setType(101);
            // A fresh, empty chapter response bound to this element's id replaces any earlier
            // response on each build.
            BChapterResponse response = new BChapterResponse();
            response.setSurveyElementId(ch.getSurveyElementId());
            ch.setResponse(response);

            // The vector keeps insertion order: destination choices first, then the legacy
            // navigation choices when there are any.
            IChoice[] choicesArray = new IChoice[choices.size()];
            choices.copyInto(choicesArray);
            ch.setChoices(choicesArray);

            return ch;
        }
        return null;
    }

    /**
     * @param elementId       Element id of current question
     * @param result        BResult of questioning
     * @param questionnaire BQuestionnaire of questioning
     * @return SurveyElementId of last element before overview chapter
     */
    public int getSurveyElementIdBeforeChapterOverview(int elementId, IBResult result,
            IBQuestionnaire questionnaire, Hashtable chapterTreePath) {
        // Delegates entirely to sequenceBL, passing the path cache through for the lookup.
        return logicProvider.sequenceBL().getPreviousShowableElementId(elementId, result,
                questionnaire, chapterTreePath);
    }

    /**
     * @param elementId       Element id of current question
     * @param result        BResult of questioning
     * @param questionnaire BQuestionnaire of questioning
     * @return SurveyElementId of first element after overview chapter
     */
    public int getSurveyElementIdAfterChapterOverview(int elementId, IBResult result,
            IBQuestionnaire questionnaire, Hashtable chapterTreePath) {
        // The following showable element after the overview;
        // getNextSurveyElementIdForChapterOverview maps its -1 to 0.
        return logicProvider.sequenceBL().getFollowingShowableElement(elementId, questionnaire, result,
                chapterTreePath);
    }

    /**
     * @param currentIBChapter Current overview element
     * @param state       Current IQustioningState of questioning
     * @return id of the element following the overview, 0 if there is none, -1 for type 103
     */
    public int getNextSurveyElementIdForChapterOverview(ISurveyElement currentIBChapter,
            IQuestioningState state) {

        int nextSurveyElementId = -1;

        // Elements of type 103 never look for a following element and return -1.
        int type = currentIBChapter.getType();
        if (type != 103) {
            int elementId = getSurveyElementIdAfterChapterOverview(
                    currentIBChapter.getSurveyElementId(), state.getBResult(),
                    state.getBQuestionnaire(), state.getPathCache());
            // Maps the lookup's -1 to 0. Example: lookup 88 returns 88; lookup -1 returns 0; an
            // element of type 103 returns -1.
            nextSurveyElementId = (elementId == -1 ? 0 : elementId);
        }
        return nextSurveyElementId;
    }

    /**
     * @param overviewParentId                 Id of the validated overview chapter, -1 for root
     * @param currentPageOfChapterValidationId Id of the chapter used as validation element
     * @param chapters                         Paths of incomplete chapters
     * @param result                           Current result
     * @param questionnaire                    Current questionnaire
     * @return the chapter validation element
     */
    public IBChapter buildChapterValidationQuestion(int overviewParentId, int currentPageOfChapterValidationId,
            IBChapter[][] chapters, IBResult result, IBQuestionnaire questionnaire) {

        // Builds the validation element on the questionnaire chapter given by
        // currentPageOfChapterValidationId and lists one choice per incomplete path, plus a
        // closing choice of chapter-choice type 1.
        ChapterBuilderBL chapterBuilder = new ChapterBuilderBL(this.di);

        // The chapter is taken from the questionnaire and is changed in place: its text, type,
        // choices and response are replaced below.
        IBChapter ibChapter = (IBChapter) questionnaire.getChapter(currentPageOfChapterValidationId);
        Vector choices = new Vector();

        // True only for a non-null, non-empty array of paths; it selects the texts that report
        // incomplete chapters.
        boolean showSubValidations = false;
        if (chapters != null && chapters.length != 0) {
            showSubValidations = true;
        }

        // chapter choice that will complete the current validation
        BChapterChoice doneChoice = null;
        int chapterValidationElementType = 103;
        String chapterValidationQuestionText = this.propertyDAO.getI18NText("ROOT_CHAPTER_VALIDATION_DONE_LABEL");
        // At root level (-1) the element becomes type 103 and the closing choice targets 0; at any
        // other level it becomes type 102 and the closing choice targets overviewParentId.
        if (overviewParentId == -1) {

            // Next level in chapter hierarchy: root
            if (showSubValidations) {

                // message that incomplete chapters exists
                chapterValidationQuestionText = this.propertyDAO.getI18NText("ROOT_CHAPTER_VALIDATION_LABEL");
                // next chapter validation will be uncompleted
                doneChoice = chapterBuilder.buildLegacyChapterChoice(1, 0,
                        this.propertyDAO.getI18NText("ROOT_CHAPTER_VALIDATE_LEAVE_INCOMPLETE"));
            } else {

                // no more incomplete chapter exists on this level in chapter hierarchy
                chapterValidationQuestionText = this.propertyDAO.getI18NText("ROOT_CHAPTER_VALIDATION_DONE_LABEL");
                // complete the validation
                doneChoice = chapterBuilder.buildLegacyChapterChoice(1, 0,
                        this.propertyDAO.getI18NText("OVERVIEW_CHAPTER_DEST_FINISH_QNING_LABEL"));
            }
            chapterValidationElementType = 103;
        } else {
            if (showSubValidations) {

                // next validation is uncompleted
                doneChoice = chapterBuilder.buildLegacyChapterChoice(1, overviewParentId,
                        this.propertyDAO.getI18NText("OVERVIEW_CHAPTER_VALIDATE_LEAVE_INCOMPLETE"));

                // The text quotes the validated chapter's name between the prefix and suffix
                // labels; only the suffix differs between the incomplete and done cases.
                chapterValidationQuestionText = this.propertyDAO
                        .getI18NText("OVERVIEW_CHAPTER_VALIDATION_PREFIX_LABEL")
                        + " \""
                        + ibChapter.getName()
                        + "\":\n"
                        + this.propertyDAO.getI18NText("OVERVIEW_CHAPTER_VALIDATION_SUFFIX_LABEL");

            } else {

                // complete the validation
                doneChoice = chapterBuilder.buildLegacyChapterChoice(1,
                        overviewParentId, this.propertyDAO.getI18NText("OVERVIEW_CHAPTER_VALIDATE_LEAVE"));

                chapterValidationQuestionText = this.propertyDAO
                        .getI18NText("OVERVIEW_CHAPTER_VALIDATION_PREFIX_LABEL")
                        + " \""
                        + ibChapter.getName()
                        + "\":\n"
                        + this.propertyDAO.getI18NText("OVERVIEW_CHAPTER_VALIDATION_DONE_SUFFIX_LABEL");
            }
            chapterValidationElementType = 102;
        }

        if (chapters != null && chapters.length > 0) {
            for (int i = 0; i < chapters.length; i++) {
                String text = "";

                // Joins the chapter names of a path with " - ", writing " ??? " for null entries.
                // A dynamic chapter in the last position is left out; for path Household, Persons
                // (dynamic) the text is Household.
                for (int j = 0; j < chapters[i].length; j++) {

                    // dynamic chapters are excluded from text buffer
                    if (chapters[i][j] != null && chapters[i][j].isDynamicChapter()
                            && j == chapters[i].length - 1) {
                        break;
                    }
                    if (j > 0) {
                        text += " - ";
                    }
                    text += (chapters[i][j] != null ? chapters[i][j].getName() : " ??? ");

                }
                // The last chapter of a path decides where the choice leads.
                IBChapter chapterContainingNextOverview = chapters[i][chapters[i].length - 1];
                int chapterId = -1;
                // An overview leads to itself. A dynamic chapter with choices reuses its first
                // choice. Any other chapter leads to its first showable element in the questioning
                // tree.
                if (chapterContainingNextOverview.isChapteroverview()) {
                    chapterId = chapterContainingNextOverview.getChapterId();
                } else if (chapterContainingNextOverview.isDynamicChapter()
                        && chapterContainingNextOverview.getChoices().length > 0) {

                    // use the choice of the dynamic chapter overview, prefixed with the chapter path
                    chapterContainingNextOverview.setType(chapterValidationElementType);
                    // Prefixes the built iteration choice with the path text. Example: path text
                    // Household and choice text Person 2 become Household - Person 2; the choice
                    // then gets chapter-choice type 8 and is added directly.
                    String iterationText = text + " - " + chapterContainingNextOverview.getChoices()[0].getText();
                    ((IChoice) chapterContainingNextOverview.getChoices()[0]).setText(iterationText);
                    ((BChapterChoice) chapterContainingNextOverview.getChoices()[0])
                            .setChapterChoiceType(8);
                    choices.addElement(chapterContainingNextOverview.getChoices()[0]);
                    // -1 keeps the reused dynamic choice from being added a second time, unless a
                    // semicomplete entry below sets a target.
                    chapterId = -1;

                } else {
                    SortedHashtable values = logicProvider.sequenceBL().getChapterTable(TreeType.QUESTIONING,
                            result.getQuestioningTree(), questionnaire.getChapters(),
                            chapterContainingNextOverview.getChapterId(), result);
                    chapterId = logicProvider.sequenceBL().getNextShowableElementId(-1, values, questionnaire,
                            result, null);
                }
                // A default choice has type 5; a semicomplete chapter switches to type 6 and to
                // its stored re-entry element, in the same way buildChapterQuestion does.
                int type = 5;
                if (result.getSemicompleteChapterIds().containsKey(
                        new Integer(chapterContainingNextOverview.getChapterId()))) {
                    chapterId = ((Integer) result.getSemicompleteChapterIds().get(
                            new Integer(chapterContainingNextOverview.getChapterId())))
                            .intValue();
                    type = 6;
                }

                // Paths whose last chapter has no showable element and no semicomplete entry get
                // no choice.
                if (chapterId > -1) {
                    IChoice choice = chapterBuilder.buildChapterChoice(type, chapterId, text,
                            chapterContainingNextOverview.getChapterId(),
                            chapterContainingNextOverview.getElementProperties(),
                            false);
                    choices.addElement(choice);
                }
            }
        } else {
            // With no incomplete paths, the current validation entry is dropped at once; this
            // expects the result to hold a validation object.
            result.getChapterValidation().removeCurrentChapterValidation();
        }

        // Outside Android and iOS the closing choice is appended last. On those two platforms it
        // is replaced by a command table with keys 1 and 14 and their labels.
        if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() != AbstractQuestioningBaseFactory.ANDROID &&
                AbstractQuestioningBaseFactory.getInstance().getEnvironment() != AbstractQuestioningBaseFactory.IOS_ENV) {
            choices.addElement(doneChoice);
        } else {

            // complete validation command set
            Hashtable contextSpecifiedcommands = new Hashtable();

            // Key 1 is autoboxed and key 14 is wrapped explicitly; both end up as Integer keys.
            contextSpecifiedcommands.put(1, this.propertyDAO
                    .getI18NText("APPLICATION_COMMAND_NEXT_LABEL"));
            contextSpecifiedcommands.put(new Integer(14), this.propertyDAO
                    .getI18NText("APPLICATION_COMMAND_CANCEL_LABEL"));
            ibChapter.setCommands(contextSpecifiedcommands);
        }

        // Text and type are set after the choices are collected, so the dynamic choices retyped
        // above keep their own element type.
        ibChapter.setText(chapterValidationQuestionText);
        ibChapter.setType(chapterValidationElementType);
        // A new chapter response bound to this element's id is attached on every build.
        BChapterResponse response = new BChapterResponse();
        response.setSurveyElementId(ibChapter.getSurveyElementId());
        ibChapter.setResponse(response);

        // Choice order follows the paths in the order given, with the closing choice last when one
        // is added.
        IChoice[] choicesArray = new IChoice[choices.size()];
        choices.copyInto(choicesArray);
        ibChapter.setChoices(choicesArray);

        return ibChapter;
    }

    /**
     * @param parentId      Id of the overview chapter, 0 for root
     * @param questionnaire Current questionnaire
     * @return the chapters directly below the overview chapter
     */
    private IBChapter[] getChapterOverviewDest(int parentId, IBQuestionnaire questionnaire, IBResult result) {
        // An id of 0 means the whole questioning tree; any other id narrows to that chapter's
        // sub-table.
        SortedHashtable chapters = result.getQuestioningTree();

        // Get initial structures and prepare them for comparison
        if (parentId != 0) {
            chapters = logicProvider.sequenceBL().getChapterTable(TreeType.QUESTIONING,
                    chapters, questionnaire.getChapters(), parentId, result);
        }

        Vector destinations = new Vector();

        // Keys are read in the sorted table's order; keys that are not chapters of the
        // questionnaire, such as plain questions, are skipped.
        for (int i = 0; i < chapters.size(); i++) {

            Integer key = (Integer) chapters.getKeyAt(i);

            // Get chapters
            Chapter nextChapter = questionnaire.getChapter(key);
            if (nextChapter != null) {
                destinations.addElement(nextChapter);
            }
        }

        // Returns an empty array, never null, when nothing qualifies.
        IBChapter[] destArray = new IBChapter[destinations.size()];
        destinations.copyInto(destArray);
        return destArray;
    }

    public boolean isCompositeQuestion(IBQuestionnaire questionnaire, ISurveyElement currentSurveyElement) {
        // Only the four environments listed are considered, and only for elements that
        // QuestionType reports as questions; everything else returns false.
        if ((AbstractQuestioningBaseFactory.getInstance().getEnvironment() == AbstractQuestioningBaseFactory.THIN_CLIENT ||
                AbstractQuestioningBaseFactory.getInstance().getEnvironment() == AbstractQuestioningBaseFactory.ANDROID ||
                AbstractQuestioningBaseFactory.getInstance().getEnvironment() == AbstractQuestioningBaseFactory.SMART_HTML5_ENV ||
                AbstractQuestioningBaseFactory.getInstance().getEnvironment() == AbstractQuestioningBaseFactory.IOS_ENV)
                && currentSurveyElement != null
                && QuestionType.isSurveyElementOfTypeQuestion(currentSurveyElement)) {
            // A question whose parent chapter is missing or has id 0 is never composite.
            IBChapter parent = questionnaire.getChapter(currentSurveyElement.getParentId());
            if (parent == null || parent.getChapterId() == 0) {
                return false;
            }

            ElementPropertiesReader propertiesReader = new ElementPropertiesReader(parent.getElementProperties());
            // Any one of the five properties on the parent chapter is enough. The
            // question-composite property counts only on iOS and Android.
            if (propertiesReader.getElementProperty("composite", false)
                    || propertiesReader.getElementProperty(
                            "questioning_chapter_composite_matrix", false)
                    || propertiesReader.getElementProperty(
                            "questioning_chapter_composite_matrix_with_audio", false)
                    || propertiesReader.getElementProperty(
                            "questioning_chapter_composite_matrix_with_polarity", false)
                    || propertiesReader.getElementProperty(
                            "questioning_chapter_composite_matrix_option_compare", false)
                    || ((AbstractQuestioningBaseFactory.getInstance().getEnvironment() == AbstractQuestioningBaseFactory.IOS_ENV ||
                    AbstractQuestioningBaseFactory.getInstance().getEnvironment() == AbstractQuestioningBaseFactory.ANDROID)
                    && propertiesReader.getElementProperty(
                            "questioning_chapter_question_composite", false))) {
                return true;
            }
        }
        return false;
    }

    public boolean isSmartClientComposite(ISurveyElement question) {
        int environment = AbstractQuestioningBaseFactory.getInstance().getEnvironment();
        // Checks the environment values 10 and 7 directly and reads the property from the question
        // itself, whereas isCompositeQuestion reads it from the parent chapter. Any other
        // environment returns false.
        if (environment == 10 || environment == 7) {
            return ElementPropertiesReader.getBoolValue(question,
                    "questioning_chapter_question_composite", false);
        } else {
            return false;
        }
    }

    /**
     * @param response Response of the current element
     * @param state    Current questioning state
     * @return password message if incomplete chapters are left and a validation password is set, otherwise null
     */
    public BMessage getChapterValidationPwMessage(ISurveyElementResponse response, IQuestioningState state) {
        BChapterValidation chapterValidationSurveyElement = state.getBResult().getChapterValidation();
        // Without an active validation no password is ever requested.
        if (chapterValidationSurveyElement != null && chapterValidationSurveyElement.hasActiveValidations()) {
            // Each selected choice is cast to BChapterChoice. The first selected choice with a
            // type other than 1 ends the check with null; type 1 is the type of the closing choice
            // built for validation elements.
            IChoice[] choices = response.getSelectedChoices();
            for (int i = 0; i < choices.length; i++) {
                if (choices[i].isSelected()) {
                    int chapterChoiceType = ((BChapterChoice) choices[i]).getChapterChoiceType();
                    if (chapterChoiceType != 1) {
                        return null;
                    }

                    // Recomputes the incomplete paths below the validated chapter; a validated id
                    // of 0 searches the whole tree, as in getIncompleteChaptersOfChapter.
                    IBChapter[][] chapters = getIncompleteChaptersOfChapter(state.getBResult(),
                            state.getBQuestionnaire(),
                            chapterValidationSurveyElement.getActiveValidation().getCurrentValidatedChpId());
                    if (chapters != null && chapters.length > 0) {
                        // A password message is returned only when incomplete paths remain and the
                        // password read for the current element type is non-empty.
                        String password = getChapterValidationPassword(state, chapterValidationSurveyElement);
                        if (!StringUtil.isNullOrEmptyString(password)) {
                            return MessageBuilder.buildPasswordMessage(password);
                        }

                    }
                }
            }
        }
        return null;
    }

    /**
     * @param state             Current questioning state
     * @param chapterValidation Active chapter validation
     * @return the validation password configured for the current validation element, or null
     */
    private String getChapterValidationPassword(IQuestioningState state, BChapterValidation chapterValidation) {
        String password = null;
        // Type 103 reads the password from the questionnaire's properties, type 102 from the
        // validated chapter's properties; any other type yields null.
        if (state.getCurrentSurveyElement().getType() == 103) {
            ElementPropertiesReader propertiesReader = new ElementPropertiesReader(state.getBQuestionnaire()
                    .getElementproperties());
            password = propertiesReader.getElementProperty(
                    "questioning_end_chapter_validation_password_if_incomplete",
                    null);
        } else if (state.getCurrentSurveyElement().getType() == 102) {
            IBChapter chapter = state.getBQuestionnaire().getChapter(
                    chapterValidation.getActiveValidation().getCurrentValidatedChpId());
            ElementPropertiesReader propertiesReader = new ElementPropertiesReader(chapter.getElementProperties());
            password = propertiesReader
                    .getElementProperty("questioning_chapter_validation_password_if_incomplete",
                            null);
        }
        return password;
    }

    /**
     * @param response Response of the current element
     * @param state    Current questioning state
     * @return password message if a validation password is set, otherwise null
     */
    public BMessage getChapterValidationPasswordMessage(ISurveyElementResponse response, IQuestioningState state) {

        // Unlike getChapterValidationPwMessage, this ignores the selected choice and whether
        // chapters are still incomplete; it only needs an element of type 102 or 103 and an active
        // validation.
        int type = state.getCurrentSurveyElement().getType();
        String password = null;
        if (type == 102
                || type == 103) {

            BChapterValidation chapterValidationSurveyElement = state.getBResult().getChapterValidation();
            if (chapterValidationSurveyElement != null && chapterValidationSurveyElement.hasActiveValidations()) {
                password = getChapterValidationPassword(state, chapterValidationSurveyElement);
            }
        }
        BMessage message = null;
        // A null or empty password yields no message.
        if (!StringUtil.isNullOrEmptyString(password)) {
            message = MessageBuilder.buildPasswordMessage(password);
        }
        return message;
    }

    /**
     * @param response Response of the current element
     * @param state    Current questioning state
     * @return warning message for re-entering a completed chapter or for leaving an incomplete chapter, otherwise null
     */
    public BMessage getRestartCompletedChapterOrSimpleCompletionCheckValidation(ISurveyElementResponse response,
            IQuestioningState state) {

        IBChapter chapterOverview = state.getBQuestionnaire().getChapter(state.getCurrentSurveyElementId());
        BMessage message = null;

        // Only answers given on overview chapters are checked; any other element returns null.
        if (chapterOverview != null && chapterOverview.isChapteroverview()) {
            int chapterChoiceType = -1;
            IChoice[] choices = response.getSelectedChoices();
            // For each selected choice of type 4, which buildChapterQuestion assigns to complete
            // destinations, a re-entry warning is built unless it is disabled.
            for (int i = 0; i < choices.length; i++) {
                if (choices[i].isSelected()) {
                    BChapterChoice chapterChoice = ((BChapterChoice) choices[i]);
                    chapterChoiceType = chapterChoice.getChapterChoiceType();

                    if (chapterChoice.getChapterChoiceType() == 4
                            && isReEnterDestChapterConfirmationEnabled(chapterOverview)) {
                        message = MessageBuilder.buildWarningMessage(
                                "MESSAGE_TYPE_TITLE_WARNING",
                                "OVERVIEW_CHAPTER_DEST_COMPLETED_BEFORE", this.propertyDAO);
                    }
                }
            }
            // chapterChoiceType holds the type of the last selected choice; if that is 1, the
            // simple completion check replaces any warning built above.
            if (chapterChoiceType == 1) {
                message = getSimpleCompletionCheckValidation(state);
            }

        }
        return message;
    }

    /**
     * @param chapterOverview The overview chapter
     * @return true if re-entering a completed chapter has to be confirmed
     */
    private boolean isReEnterDestChapterConfirmationEnabled(IBChapter chapterOverview) {
        boolean chapterNavigationWarningsDisabled = AppConfig
                .areChapterNavigationWarningsDisabled();
        boolean disableChapterNavigationWarnings = ElementPropertiesReader.getBoolValue(
                chapterOverview,
                "questioning_chapter_overview_no_re_enter_confirmation",
                false);

        // Either the global application setting or the overview's own property is enough to turn
        // the re-entry confirmation off.
        return !(chapterNavigationWarningsDisabled || disableChapterNavigationWarnings);
    }

    /**
     * @param state Current questioning state
     * @return warning message if the simple completion check is enabled and the chapter is incomplete, otherwise null
     */
    public BMessage getSimpleCompletionCheckValidation(IQuestioningState state) {
        ISurveyElement currentSurveyElement = state.getCurrentSurveyElement();
        // Requires an element of type 101 whose questionnaire chapter is an overview with the
        // simple confirmation property enabled.
        if (currentSurveyElement != null
                && currentSurveyElement.getType() == 101
                && isSimpleChapterCompletionCheckEnabled(state.getBQuestionnaire().getChapter(
                        state.getCurrentSurveyElementId()))) {
            // Uses the six-argument completeness check with both flags false, whereas
            // getStrictValidation passes true and the ignore-preset flag.
            if (!logicProvider.chapterStateBL().isChapterAndItsSubChapterComplete(
                    state.getCurrentSurveyElementId(), state.getBResult(),
                    state.getBQuestionnaire(), false,
                    state.getPathCache(), false)) {
                return MessageBuilder.buildWarningMessage(
                        "MESSAGE_TYPE_TITLE_WARNING",
                        "OVERVIEW_CHAPTER_INCOMPLETE_CONFIRM_MESSAGE",
                        this.propertyDAO);
            }

        }
        return null;
    }

    /**
     * @param chapterOverview The overview chapter
     * @return true if the simple completion check is enabled for the overview chapter
     */
    private boolean isSimpleChapterCompletionCheckEnabled(IBChapter chapterOverview) {
        // A missing chapter or a non-overview chapter never enables the check.
        if (chapterOverview != null && chapterOverview.isChapteroverview()) {
            ElementPropertiesReader propertiesReader = new ElementPropertiesReader(
                    chapterOverview.getElementProperties());
            boolean simpleChapterCompletionCheck = propertiesReader.getElementProperty(
                    "questioning_chapter_simple_incomplete_confirmation", false);

            return simpleChapterCompletionCheck;
        }
        return false;
    }

    /**
     * @param state Current questioning state
     * @return validation message if strict validation is enabled and the chapter is incomplete, otherwise null
     */
    public BMessage getStrictValidation(IQuestioningState state) {
        ISurveyElement currentSurveyElement = state.getCurrentSurveyElement();
        if (currentSurveyElement != null
                && currentSurveyElement.getType() == 101) {
            // The overview is looked up by the current element id, and strict mode is read from
            // its properties.
            Chapter chapterOverview = state.getBQuestionnaire().getChapter(state.getCurrentSurveyElementId());
            if (isStrictChapterValidationEnabled(chapterOverview)) {

                // flag indicating if pre-set dynamic chapter iteration state should be ignored.
                boolean ignoreDynamicChapterIterationState = ElementPropertiesReader
                        .getBoolValue(
                                chapterOverview,
                                "questioning_chapter_ignore_preset_iteration_state_for_chapter_validation",
                                false);
                // Strict mode passes true to the completeness check and lets the overview's
                // ignore-preset flag decide whether preset iteration states count.
                if (!logicProvider.chapterStateBL().isChapterAndItsSubChapterComplete(
                        state.getCurrentSurveyElementId(), state.getBResult(),
                        state.getBQuestionnaire(), true,
                        state.getPathCache(), ignoreDynamicChapterIterationState)) {
                    return MessageBuilder.buildValidationMessage(
                            "GENERIC_INFORMATION",
                            "OVERVIEW_CHAPTER_STRICT_VALIDATION",
                            this.propertyDAO);
                }

            }
        }
        return null;
    }

    /**
     * @param chapter The overview chapter
     * @return true if strict validation is enabled for the overview chapter
     */
    private boolean isStrictChapterValidationEnabled(IBChapter chapter) {
        if (chapter != null && chapter.isChapteroverview()) {

            // The key is read from the chapter's raw property string, with false as default.
            boolean strictChapterValidation = ElementPropertiesReader.getBoolValue(
                    chapter.getElementProperties(),
                    "questioning_chapter_validation_strict", false);
            return strictChapterValidation;
        }
        return false;
    }

    public boolean isStrictValidationInHierarchy(ISurveyElement parentElement) {
        ElementPropertyBL elementPropertyBL = new ElementPropertyBL(this.di);
        // Lets ElementPropertyBL look the strict-validation key up through the element hierarchy,
        // starting at parentElement, with FALSE as the default.
        return elementPropertyBL.getValueInElementHierarchy(parentElement,
                "questioning_chapter_validation_strict",
                Boolean.FALSE,
                new ElementPropertyBL.EPLoader<Boolean>() {

                    @Override
                    public Boolean load(String props, String key, Boolean defaultValue) {
                        // The loader converts each raw property string to a Boolean and falls back
                        // to the default value passed in.
                        return ElementPropertiesReader.getBoolValue(props, key, defaultValue.booleanValue());
                    }
                }).booleanValue();
    }

    /**
     * Removes the current chapter validation and drops the validation from the result if none is left.
     *
     * @param result Current result
     */
    public void removeChapterValidationFromResult(IBResult result) {
        BChapterValidation chapterValidationSurveyElement = result.getChapterValidation();
        if (chapterValidationSurveyElement != null) {
            // Removes only the current entry of the validation; the whole object is dropped from
            // the result once no active entries remain.
            chapterValidationSurveyElement.removeCurrentChapterValidation();
            if (!chapterValidationSurveyElement.hasActiveValidations()) {
                result.setChapterValidation(null);
            }
        }
    }

    /**
     * @param state Current questioning state
     * @return warning message if a validation element with choices is left, otherwise null
     */
    public BMessage getChapterValidationConfirmationIfIncompleteChaptersAreLeftMessage(IQuestioningState state) {

        // Only Android and iOS get this confirmation; on every other environment the method
        // returns null.
        if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == AbstractQuestioningBaseFactory.ANDROID ||
                AbstractQuestioningBaseFactory.getInstance().getEnvironment() == AbstractQuestioningBaseFactory.IOS_ENV) {
            ISurveyElement currentSurveyElement = state.getCurrentSurveyElement();
            // Asks for confirmation only when the validation element still has choices, which
            // buildChapterValidationQuestion adds for incomplete paths; type 102 and type 103 use
            // different message keys.
            if ((currentSurveyElement.getType() == 102 ||
                    currentSurveyElement.getType() == 103)
                    && currentSurveyElement.getChoices().length > 0) {
                if (currentSurveyElement.getType() == 102) {

                    return MessageBuilder.buildWarningMessage("MESSAGE_TYPE_TITLE_WARNING",
                            "CHAPTER_VALIDATION_LEAVE_WITH_INCOMPLETE_CHAPTERS",
                            this.propertyDAO);
                } else if (currentSurveyElement.getType() == 103) {
                    return MessageBuilder.buildWarningMessage("MESSAGE_TYPE_TITLE_WARNING",
                            "CHAPTER_END_VALIDATION_LEAVE_WITH_INCOMPLETE_CHAPTERS",
                            this.propertyDAO);
                }
            }
        }
        return null;
    }

}
