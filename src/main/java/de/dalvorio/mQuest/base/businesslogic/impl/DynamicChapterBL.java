package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestRuntimeException;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterChoice;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBChapterPreset;
import de.dalvorio.mQuest.base.businesslogic.model.IBChapterResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.SurveyElementContext;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChapterResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BMessage;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.DynamicChapterResults;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;
import de.dalvorio.mQuest.mese.types.QuestionType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.TreeSet;

/**
 * Business logic for dynamic chapters. It builds the overview page, creates and deletes
 * iterations, and tracks the dynamic context. Iterations are stored per chapter id in the result's
 * dynamic chapter results, keyed by iteration id.
 */
public class DynamicChapterBL {
   private final DependencyInjection di;

   static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(DynamicChapterBL.class.getName());

   public DynamicChapterBL(DependencyInjection di) {
      this.di = di;
   }

   /**
    * Throws if the model holds no survey.
    */
   public IBChapter buildDynamicChapterOverview(IBChapter chapter) {
      Survey survey = di.model().survey();
      if (survey == null)
         throw MQuestRuntimeException.Builder.modelNotAvailable();
      return buildDynamicChapterOverview(chapter, getDynamicChapterIterations(
            chapter.getChapterId(), survey.getResult()), survey);
   }

   /**
    * Builds the overview chapter for dynamic iterations and
    * sets them as labels into a select one choice box.
    * 
    * @param chapter
    *            chapter that is used as source for the overview
    * @param iterations
    *            list of iterations
    * @param survey
    *            current survey model data
    * @return model data of the created chapter object, which contains the
    *         overview of iterations as select one box
    */
   public IBChapter buildDynamicChapterOverview(IBChapter chapter,
      List<DynamicChapterIteration> iterations, Survey survey) {
      IBQuestionnaire questionnaire = survey.getQuestionnaire();
      IMQuestPropertiesDAO propertyDao = di.dao().propertyDao();
      // Only the chapter id of the argument is used. The chapter object loaded here in the current
      // language is the one that gets modified and returned.
      IBChapter ch = di.dao().questionnaireDao().getChapter(questionnaire.getQuestionnaireId(),
         chapter.getChapterId(), questionnaire.getCurrentLanguage());

      if (ch.getText() == null || ch.getText().length() == 0) {
         ch.setText(propertyDao.getI18NText("OVERVIEW_CHAPTER_LABEL_PREFIX")
               + " \"" + ch.getName() + "\".\n"
               + propertyDao.getI18NText("OVERVIEW_CHAPTER_LABEL"));
      }
      // overview page of a dynamic chapter
      ch.setType(104);

      // prepare Response which stores the selected choice
      IBChapterResponse response = new BChapterResponse();
      response.setSurveyElementId(ch.getChapterId());
      ch.setResponse(response);

      // prepare the choices as item list
      List choiceList = new ArrayList();
      // Without iterations the overview gets an empty choice array, but its commands are still
      // set.
      if (iterations != null) {
         // Without this flag the choices keep the order of the given list.
         final boolean sortByState = ElementPropertiesReader.getBoolValue(ch,
            "questioning_chapter_sort_dynamic_overview_by_state", false);
         if (sortByState)
            DynamicChapterIteration.Sort.byState(iterations);

         String stateLabel = null;
         int choiceType = -1;

         // append chapter status to the iteration label, if necessary
         final boolean appendChapterState =
               SurveyModel.appendChapterState(ch, di.dao().propertyDao());

         for (DynamicChapterIteration iteration : iterations) {
            BChapterChoice choice = new BChapterChoice();
            choice.setChoiceId(iteration.getIterationId());
            String iterLabel = getDynamicChapterIterationLabel(ch, iteration, survey.getTask());

            // set special label and choice type for different iteration states
            // (1 = open, 3 = completed, anything else = partially completed);
            // iteration type 101 marks iterations created by the user
            switch (iteration.getIterationState()) {
            case 1:
               choiceType = 12;
               if (iteration.getIterationType() == 101)
                  choiceType = 13;
               stateLabel =
                     appendChapterState ? " "
                           + "["
                           + di.dao().propertyDao()
                                 .getI18NText("CHAPTER_CHOICE_TYPE_OPEN_LABEL")
                           + "]" : "";
               break;
            // This default branch sits between the cases but still only matches states other than
            // 1 and 3. Its break keeps it from falling through into case 3.
            default:
               choiceType = 12;
               if (iteration.getIterationType() == 101)
                  choiceType = 8;
               stateLabel =
                     appendChapterState ? " "
                           + "["
                           + di.dao()
                                 .propertyDao()
                                 .getI18NText(
                                    "CHAPTER_CHOICE_TYPE_PARTIAL_INCOMPLETE_LABEL")
                           + "]" : "";
               break;
            case 3:
               choiceType = 10;
               if (iteration.getIterationType() == 101)
                  choiceType = 9;
               stateLabel =
                     appendChapterState ? " "
                           + "["
                           + di.dao()
                                 .propertyDao()
                                 .getI18NText("CHAPTER_CHOICE_TYPE_COMPLETE_LABEL")
                           + "]" : "";
               break;
            }

            choice.setChapterChoiceType(choiceType);
            // The state label is empty unless appending the chapter state is enabled.
            choice.setText(iterLabel + stateLabel);

            choiceList.add(choice);
         }
      }
      IChoice[] choices = (IChoice[]) choiceList.toArray(new IChoice[choiceList.size()]);

      ch.setChoices(choices);

      // command ids: 1 = next, 2 = previous, 14 = cancel
      Hashtable commands = new Hashtable();
      // Commands are keyed by Integer command id.
      commands.put(new Integer(1),
         propertyDao.getI18NText("APPLICATION_COMMAND_NEXT_LABEL"));
      // The "previous" command is only offered when the overview page is not the first element of
      // the questioning.
      boolean firstPage =
            SequenceBL.isFirstSurveyElementInQning(survey.getResult(), ch.getChapterId());
      if (!firstPage) {
         commands.put(new Integer(2),
            propertyDao.getI18NText("APPLICATION_COMMAND_PREVIOUS_LABEL"));
      }
      commands.put(new Integer(14),
         propertyDao.getI18NText("APPLICATION_COMMAND_CANCEL_LABEL"));
      ch.setCommands(commands);
      return ch;
   }

   /**
    * A preset label takes precedence, and the prefix-based label is only the fallback.
    */
   private String getDynamicChapterIterationLabel(IBChapter dynamicChapter,
      DynamicChapterIteration iteration, IBTask task) {
      String iterLabel = null;

      // preset iterations may carry their own label
      if (iteration.getIterationType() == 102)
         iterLabel = getPresetChapterIterationLabel(dynamicChapter, iteration, task);

      if (iterLabel == null) {

         String defaultIterationLabel = dynamicChapter.getDynamicChapterIterationPrefix();
         // Without a prefix the label is the chapter name plus the index, for example "Household
         // 2".
         if (StringUtil.isNullOrEmptyString(defaultIterationLabel))
            return dynamicChapter.getName() + " " + iteration.getIterationIndex();

         if (ElementPropertiesReader.getBoolValue(dynamicChapter,
            "questioning_chapter_append_index_to_dynamic_iteration_label",
            true)) {
            // Avoids a double space: the prefix "Person " and index 3 give "Person 3".
            if (defaultIterationLabel.endsWith(" "))
               return defaultIterationLabel + iteration.getIterationIndex();
            return defaultIterationLabel + " " + iteration.getIterationIndex();
         }
         return defaultIterationLabel;
      }
      return iterLabel;
   }

   private String getPresetChapterIterationLabel(IBChapter dynamicChapter,
      DynamicChapterIteration iteration, IBTask task) {

      // get preset chapter iterations from task
      if (task == null)
         return null;

      // get chapter presets from task
      Hashtable<String, List<IBChapterPreset>> allChapterPresets = task.getChapterPresets();
      if (allChapterPresets == null)
         return null;

      List<IBChapterPreset> chapterPresets = allChapterPresets.get(dynamicChapter.getVarname());
      // The presets are found by the chapter varname and matched by iteration index; the first
      // match wins.
      for (IBChapterPreset iterationDef : chapterPresets) {
         if (iterationDef.getIndex() == iteration.getIterationIndex()) {
            return iterationDef.getLabel();
         }
      }

      return null; // no label defined
   }

   /**
    * Returns the id of the first selected choice, or -1 if there is no response or nothing is
    * selected.
    */
   public int getSelectedDynamicChapterIterationId(IBChapterResponse response) {
      if (response == null || response.getSelectedChoices() == null)
         return -1;
      for (IChoice choice : response.getSelectedChoices()) {
         if (choice.isSelected())
            return choice.getChoiceId();
      }
      return -1;
   }

   public BMessage getDynamicChapterActionConfirmation(int actionId,
      ISurveyElementResponse currentResponse, IQuestioningState state) {
      int chapterIterationId;
      DynamicChapterIteration iteration;
      ISurveyElement currentElement = state.getCurrentSurveyElement();
      // Action ids other than 2, 1 and 23 never produce a confirmation.
      switch (actionId) {
      case 2:
         // previous: leaving a dynamic iteration backwards into the overview page
         if (state.getBResult().hasDynamicContext()
               && QuestionType.isSurveyElementOfTypeQuestion(currentElement)) {
            int previousElement = di.bl().treeBL().getPreviousElementIdInTree(
               currentElement.getSurveyElementId(), state.getBResult().getQuestioningTree(),
               state.getBQuestionnaire().getChapters());
            // The previous element being an iteration id means the current question is the first
            // one of the iteration, so going back leaves the iteration.
            if (isDynamicChapterIteration(previousElement, state.getBResult())) {
               // With delete-on-leaving enabled, the deletion warning replaces the leave warning
               // and is shown only if the iteration already has responses. Otherwise the user
               // leaves without any message.
               if (AppConfig.deleteIterationOnLeaving()) {
                  IBResponse response = (IBResponse) currentResponse;
                  // ask for confirmation only if the iteration already has responses
                  if (new ResponseBL(di).existsResponse(response.getDynamicChapterIterationId(),
                     response.getQuestionId()))
                     return MessageBuilder.buildWarningMessage(
                        "GENERIC_CAUTION", "CONFIRM_DELETE_ITERATION_ON_LEAVING",
                        di.dao().propertyDao());
                  else
                     return null;
               }
               return MessageBuilder.buildWarningMessage("MESSAGE_TYPE_TITLE_WARNING",
                  "OVERVIEW_CHAPTER_DEST_LEAVE_BY_PREVIOUS", di.dao().propertyDao());
            }
            return null;
         }
         return null;
      case 1:
         // next: on the overview page, warn if partially completed iterations
         // are left behind
         if (AppConfig.areChapterNavigationWarningsDisabled())
            return null;
         // Type 104 is the overview page type that buildDynamicChapterOverview sets.
         if (currentElement.getType() == 104) {
            // find partially completed iterations
            List<DynamicChapterIteration> iterations =
                  getDynamicChapterIterations(currentElement.getSurveyElementId(),
                     state.getBResult());

            for (DynamicChapterIteration iter : iterations) {
               // State 2 is partially completed. Open iterations do not trigger this warning.
               if (iter.getIterationState() == 2)
                  return MessageBuilder.buildWarningMessage(
                     "MESSAGE_TYPE_TITLE_WARNING",
                     "OVERVIEW_DYNAMIC_CHAPTER_LEAVE_WITH_INCOMPLETE_ITERATIONS",
                     di.dao().propertyDao());
            }
            return null;
         }
         return null;
      case 23:
         // on the overview page, warn if the selected iteration has been completed before
         if (AppConfig.areChapterNavigationWarningsDisabled())
            return null;
         if (currentElement.getType() == 104) {
            // The cast holds on the overview page, whose response is created as a
            // BChapterResponse.
            chapterIterationId =
                  getSelectedDynamicChapterIterationId((IBChapterResponse) currentResponse);
            iteration = getDynamicChapterIteration(currentElement.getSurveyElementId(),
               chapterIterationId, state.getBResult());
            // State 3 is completed. An unknown or unselected iteration id (-1) finds no iteration
            // and gives no warning.
            if (iteration != null && iteration.getIterationState() == 3)
               return MessageBuilder.buildWarningMessage(
                  "MESSAGE_TYPE_TITLE_WARNING",
                  "OVERVIEW_CHAPTER_DEST_COMPLETED_BEFORE",
                  di.dao().propertyDao());
            return null;
         }
         // else --> no overview page (--> no warning)
         return null;
      }
      return null;
   }

   public DynamicChapterIteration createIterationForDynamicChapter(int chapterId,
      IBResult result, SortedHashtable elementTree, Hashtable chapters) {

      // get next iteration index and prepare result iteration list
      DynamicChapterResults chapterResults =
            getIterationsForDynamicChapter(
               chapterId, ((IBChapter) chapters.get(chapterId)).getVarname(), result);
      Collection<DynamicChapterIteration> iterations = chapterResults.getDynamicChapterIterations().values();
      // The new index is one more than the highest index among user-created (101) iterations, and
      // presets are ignored. Indices 1 and 3 give 4, and no iterations give 1. Because deleted
      // user iterations leave the map, deleting index 3 from {1, 3} makes 3 the next index again.
      int indexNewIteration =
            getIndexOfNewIteration(iterations, 101);

      // copy unanswered questions template to questioning tree with new
      // iteration index
      SortedHashtable chapterQuestioningTree =
            di.bl().treeBL().getSubTree(chapterId, TreeType.QUESTIONING, result.getQuestioningTree(),
               chapters);
      // iteration id has to be unique, so calculate distinct value based on
      // chapter id from overview page and current iteration index
      int newIterationId = (indexNewIteration * DynamicChapterIteration.ITERATION_ID_OFFSET) + chapterId;
      // The element tree is keyed by the new iteration id inside the chapter's questioning
      // subtree.
      chapterQuestioningTree.put(newIterationId, elementTree);

      // create new (empty) result tree for iteration
      SortedHashtable chapterResultTree =
            di.bl().treeBL()
                  .getSubTree(chapterId, TreeType.RESULT, result.getResultTree(), chapters);
      // An empty result subtree gives the responses of the new iteration a place to be stored.
      chapterResultTree.put(newIterationId, new SortedHashtable());

      // create and store new iteration in model
      DynamicChapterIteration iteration =
            createNewDynamicChapterIteration(
               chapterId, newIterationId, indexNewIteration, result);
      // The type is set here because createNewDynamicChapterIteration only sets the state.
      iteration.setIterationType(101);
      chapterResults.getDynamicChapterIterations().put(iteration.getIterationId(), iteration);
      return iteration;
   }

   public DynamicChapterIteration createIterationForPreset(IBChapter dynamicChapter, IBResult result,
      SortedHashtable elementTree, SortedHashtable chapters, int iterationIndex) {

      int chapterId = dynamicChapter.getChapterId();

      // prepare result iteration list
      DynamicChapterResults chapterResults =
            getIterationsForDynamicChapter(dynamicChapter.getChapterId(),
               dynamicChapter.getVarname(), result);
      // Preset ids use the absolute index plus one, so index 0 still gets a non-zero offset.
      // PRESET_ID_OFFSET is added on top. Index 0 in chapter 57 gives ITERATION_ID_OFFSET + 57 +
      // PRESET_ID_OFFSET.
      int newIterationId =
            (Math.abs(iterationIndex) + 1) * DynamicChapterIteration.ITERATION_ID_OFFSET + chapterId + DynamicChapterIteration.PRESET_ID_OFFSET;

      // store new iteration in questioning tree
      chapters.put(newIterationId, elementTree);

      // create and store new iteration in model
      DynamicChapterIteration iteration =
            createNewDynamicChapterIteration(
               chapterId, newIterationId, iterationIndex, result);
      iteration.setIterationType(102);
      // Presets start as partially completed rather than open, and they keep the index passed in
      // by the caller.
      iteration.setIterationState(2);
      chapterResults.getDynamicChapterIterations().put(iteration.getIterationId(),
         iteration);
      return iteration;
   }

   private int getIndexOfNewIteration(Collection<DynamicChapterIteration> iterations, int iterationType) {
      // Starting at 0 makes the first user iteration get index 1.
      int indexNewIteration = 0;
      for (DynamicChapterIteration dynamicChapterIteration : iterations) {
         if (dynamicChapterIteration.getIterationType() == iterationType)
            indexNewIteration =
                  Math.max(dynamicChapterIteration.getIterationIndex(), indexNewIteration);
      }
      indexNewIteration = indexNewIteration + 1;
      return indexNewIteration;
   }

   private DynamicChapterResults getIterationsForDynamicChapter(int chapterId,
      String chapterVars, IBResult result) {
      // Creates and registers an empty results entry when none exists, so the callers never get
      // null. A delete call for a chapter without iterations therefore leaves an empty entry,
      // which prepareDynamicChapterIterationResultSequences removes later.
      DynamicChapterResults iterations =
            (DynamicChapterResults) result.getDynamicChapterResults().get(chapterId);

      if (iterations == null) {
         iterations = new DynamicChapterResults();
         iterations.setChapterId(chapterId);
         iterations.setDynChapterVarname(chapterVars);
         iterations.setDynamicChapterIterations(new HashMap());
         result.getDynamicChapterResults().put(chapterId, iterations);
      }
      return iterations;
   }

   private DynamicChapterIteration createNewDynamicChapterIteration(int chapterId,
      int newIterationId, int indexNewIteration, IBResult result) {
      DynamicChapterIteration iteration = new DynamicChapterIteration();
      iteration.setParentChapterId(chapterId);
      iteration.setIterationId(newIterationId);
      iteration.setIterationIndex(indexNewIteration);
      // Every new iteration starts as open (1). Callers override the type and, for presets, the
      // state.
      iteration.setIterationState(1);
      return iteration;
   }

   public void updateDynamicContext(IBResult result, int currentSurveyElementId) {
      SurveyElementContext context = result.getSurveyContext();
      if (context == null) {
         context = new SurveyElementContext();
         result.setSurveyContext(context);
      }
      context.setContextId(currentSurveyElementId);
   }

   public void updateDynamicSubContext(IBResult result, int iterationId) {
      // Requires an existing survey context, as created by updateDynamicContext.
      result.getSurveyContext().setSubContextId(iterationId);
   }

   public void clearSurveyElementContext(IBResult result) {
      SurveyElementContext context = result.getSurveyContext();
      if (context == null)
         return;
      // -1 marks "no context", which the context checks elsewhere in this class compare against.
      context.setContextId(-1);
      context.setSubContextId(-1);
   }

   public void clearSurveyElementSubContext(IBResult result) {
      // Requires an existing survey context, as created by updateDynamicContext.
      result.getSurveyContext().setSubContextId(-1);
   }

   public DynamicChapterIteration getCurrentDynamicChapterIteration(IBResult result) {
      if (result.hasDynamicContext()) {
         SurveyElementContext current = result.getSurveyContext();
         return getDynamicChapterIteration(current.getContextId(),
            current.getSubContextId(), result);
      }
      return null;
   }

   public DynamicChapterIteration getDynamicChapterIteration(int contextId,
      int subContextId, IBResult result) {
      DynamicChapterIteration dynChapter = null;

      DynamicChapterResults dynChapterResults =
            (DynamicChapterResults) result.getDynamicChapterResults().get(contextId);

      if (dynChapterResults != null) {
         HashMap<Integer, DynamicChapterIteration> iterations =
               dynChapterResults.getDynamicChapterIterations();
         if (iterations != null) {
            if (iterations.containsKey(new Integer(subContextId)))
               dynChapter = (DynamicChapterIteration) iterations.get(new Integer(subContextId));
         }
      }
      return dynChapter;
   }

   public DynamicChapterIteration getDynamicChapterIteration(int iterationId, IBResult result) {
      DynamicChapterResults chapterResults;
      // iterate over result map until iteration is found
      for (Iterator<DynamicChapterResults> iter = result.getDynamicChapterResults().values()
            .iterator(); iter.hasNext();) {
         chapterResults = (DynamicChapterResults) iter.next();
         HashMap<Integer, DynamicChapterIteration> iterationMap = chapterResults.getDynamicChapterIterations();
         if (iterationMap != null && iterationMap.containsKey(iterationId))
            return (DynamicChapterIteration) iterationMap.get(iterationId);
      }
      return null;
   }

   public List<DynamicChapterIteration> getDynamicChapterIterations(int chapterId, IBResult result) {
      List iterations = new ArrayList();
      DynamicChapterResults iterationsForChapter =
            (DynamicChapterResults) result.getDynamicChapterResults().get(chapterId);
      if (iterationsForChapter != null) {
         if (iterationsForChapter.getDynamicChapterIterations() != null)
            iterations.addAll(new TreeSet(iterationsForChapter.getDynamicChapterIterations()
                  .values()));
      }
      return iterations;
   }

   public int getDynamicIterationCount(int chapterId, IBResult result) {
      return getNumberOfDynamicIterations(chapterId, result);
   }

   public int getPresetIterationCount(int chapterId, IBResult result) {
      return getNumberOfPresetIterations(chapterId, result);
   }

   public void updateDynamicChapterIterationState(IQuestioningState state,
      int dynamicChapterId) {
      int currentScreenParentId = state.getCurrentSurveyElementId();
      // compute the iteration state from the command that was activated
      SortedHashtable tree = state.getBResult().getQuestioningTree();
      Hashtable chapters = state.getBQuestionnaire().getChapters();
      // The state is only updated while the current screen lies inside the given dynamic chapter.
      if (di.bl().treeBL().isParent(currentScreenParentId, dynamicChapterId, tree, chapters)) {
         DynamicChapterIteration iteration = getCurrentDynamicChapterIteration(state.getBResult());
         if (iteration == null) {
            return;
         }
         // Commands other than 2, 1 and 18 leave the iteration state as it is.
         switch (state.getActivatedCommand()) {
         case 2:
            // set state "open" in case of new iteration
            if (iteration.getIterationType() == 101)
               iteration.setIterationState(1);
            else
               // set state "partial_completed"
               iteration.setIterationState(2);
            break;
         // Leaving the iteration forwards marks it completed.
         case 1:
            iteration.setIterationState(3);
            break;
         // Command 18 marks the iteration as partially completed, whatever its type.
         case 18:
            iteration.setIterationState(2);
            break;
         }
      }
   }

   /**
    * Checks whether the given element is part of the questioning tree of the
    * current dynamic sub context.
    * 
    * @param currentSurveyParentId
    *            identifier of current survey parent element
    * @param result
    *            current survey result
    * @return <code>true</code> iff current element is inside the current
    *         dynamic iteration, <code>false</code> otherwise
    */
   public boolean hasElementDynamicChapterParent(int currentSurveyParentId,
      IBResult result, Hashtable chapters) {
      // The sub context, which is the iteration id, is used as the root of the subtree that is
      // searched.
      int currentRequestedContextId = result.getSurveyContext().getSubContextId();
      SortedHashtable questioningTree = result.getQuestioningTree();
      SortedHashtable chapterQuestioningTree =
            di.bl().treeBL().getSubTree(currentRequestedContextId, TreeType.QUESTIONING,
               questioningTree, chapters);
      // If the iteration has no questioning subtree, the element cannot be inside it.
      return (chapterQuestioningTree == null) ? false : di.bl().treeBL()
            .elementExists(currentSurveyParentId, chapterQuestioningTree,
               currentRequestedContextId, chapters);
   }

   public SurveyElementContext hasElementDynamicParent(int currentSurveyParentId,
      IBResult result, IBQuestionnaire cpqn) {
      SurveyElementContext context = new SurveyElementContext();

      // first chapter path element, that is a dynamic chapter, represents the
      // id of the questioning context (chapter)
      int[] childen =
            di.bl().treeBL().getIdPathToRoot(currentSurveyParentId,
               result.getQuestioningTree(), cpqn.getChapters());

      // An element without a path to the root gets a context with no ids set.
      if (childen.length == 0) {
         return context;
      }
      Chapter chapter;
      int searchIndex = 1;
      // The path runs from the element towards the root, and index 0 is never taken as the
      // context. The entry just before the first dynamic chapter is the iteration id. For a path
      // [question, iteration, dynChapter, ...] the loop stops at index 2 with context dynChapter
      // and sub context iteration. If no dynamic chapter is found, the context id stays -1.
      for (searchIndex = 1; searchIndex < childen.length; searchIndex++) {
         chapter = cpqn.getChapter(childen[searchIndex]);
         if (chapter != null && chapter.isDynamicChapter()) {
            // collect the dynContext id
            context.setContextId(chapter.getChapterId());
            break;
         }
      }

      // also store subcontext id, if exists
      if (context.getContextId() != -1) {
         // context found; store also subcontext
         int parentIndex = searchIndex - 1;
         if (searchIndex > 1)
            context.setSubContextId(childen[parentIndex]);
         else {
            // the direct parent is the dynamic chapter, so there is no
            // subcontext and no dynamic context
            context.setContextId(-1);
         }
      }
      return context;
   }

   /**
    * Returns an idpath for an element, that should display a question in dynamic subcontext
    * (via iteration). If current element can only been found outside the
    * current survey context, an empty array is returned.
    * 
    * @param currentSurveyParentId
    *            identifier of looking up element
    * @param treeType
    *            type of tree to search in
    * @param questioningTree
    *            tree to search in
    * @param currentSurveyContext
    *            current dynamic context
    * @param chapters
    *            all chapters of the questionnaire
    * @return idpath to element of this questioning tree, if element id
    *         corresponds to an element in current iteration context. If element
    *         is not part of that context return empty array
    */
   public int[] getFullIdPathForElementInDynamicContext(int currentSurveyParentId,
      TreeType treeType, SortedHashtable questioningTree,
      SurveyElementContext currentSurveyContext, Hashtable chapters) {

      int dynamicChapterId = currentSurveyContext.getContextId();
      int dynamicSubContextId = currentSurveyContext.getSubContextId();

      int[] pathToDynamicChapter =
            getIdPathToDynamicChapter(dynamicChapterId, chapters, questioningTree);

      int[] pathToElementInDynamicChapterIteration =
            getIdPathToElementInDynamicChapterIteration(
               currentSurveyParentId, dynamicSubContextId, dynamicChapterId, chapters, treeType,
               questioningTree);

      // The full path is the path to the dynamic chapter followed by the iteration id and the path
      // inside the iteration. If the element is outside the iteration, the result is an empty
      // array rather than a partial path.
      if (pathToElementInDynamicChapterIteration.length != 0)
         return DataStructUtil.add2Array(pathToDynamicChapter,
            pathToElementInDynamicChapterIteration);
      return new int[] {};
   }

   /**
    * Returns the id path from the root of the tree to the dynamic chapter.
    * 
    * @param dynamicChapterId
    *            dynamic chapter to look up
    * @return id path to the dynamic chapter
    */
   private int[] getIdPathToDynamicChapter(int dynamicChapterId,
      Hashtable chapters, SortedHashtable questioningTree) {
      // get idPath from rootTree to chapters parent
      return di.bl().treeBL().getIdPathInRoot(dynamicChapterId, questioningTree, chapters);
   }

   /**
    * Returns the id path from the iteration to the element, starting with the
    * iteration id, or an empty array if the element is not part of the iteration.
    */
   private int[] getIdPathToElementInDynamicChapterIteration(
      int currentSurveyParentId, int dynSubContextId, int dynamicChapterId,
      Hashtable chapters, TreeType treeType, SortedHashtable questioningTree) {
      // the looked up element is the iteration itself
      if (currentSurveyParentId == dynSubContextId)
         return new int[] {dynSubContextId};

      SortedHashtable dynChapterQTree =
            di.bl().treeBL().getSubTree(dynSubContextId, treeType, questioningTree,
               chapters);

      // merge path to dynamic iteration with path from iteration to questionId
      int[] idPathToQuestioningNodeInChapter =
            di.bl().treeBL().getIdPathInSubTree(currentSurveyParentId, dynSubContextId,
               dynChapterQTree, chapters);
      // A null or empty path inside the iteration means the element is not in it.
      if (idPathToQuestioningNodeInChapter != null
            && idPathToQuestioningNodeInChapter.length > 0)
         return DataStructUtil.add2Array(new int[] {dynSubContextId},
            idPathToQuestioningNodeInChapter);

      // currentSurveyParentId is not part of dynamic chapter at all
      return new int[] {};
   }

   public boolean isDynamicChapter(int chapterId, Hashtable chapters) {
      if (chapters.containsKey(new Integer(chapterId)))
         return ((IBChapter) chapters.get(new Integer(chapterId))).isDynamicChapter();
      return false;
   }

   public boolean isDynamicChapterIteration(int elementId, IBResult result) {
      if (result != null && result.getDynamicChapterResults() != null) {
         if (result.getDynamicChapterResults().size() > 0) {
            for (Iterator i = result.getDynamicChapterResults().keySet().iterator(); i
                  .hasNext();) {
               int chapterId = ((Integer) i.next()).intValue();
               DynamicChapterResults dcr =
                     (DynamicChapterResults) result.getDynamicChapterResults().get(
                        new Integer(chapterId));
               if (dcr.getDynamicChapterIterations().containsKey(elementId))
                  return true;
            }
         }
      }
      return false;
   }

   /**
    * Returns <code>true</code> if one of all chapters, that are meant to be
    * contained within the sub-tree of parent chapter <code>chapterId</code> has
    * incomplete iterations.
    * 
    * @param bl
    *           sequence business logic controller
    * @param questionnaire
    * @param result
    * @param chapterId
    *           parent chapter
    * @return <code>true</code>, if within the sub-tree
    *       of <code>chapterId</code> a chapter
    *       with incomplete iterations has been identified,
    *       <code>false</code> otherwise.
    */
   public boolean containsIncompleteDynamicChapterIterations(final SequenceBL bl,
      final IBQuestionnaire questionnaire, final IBResult result,
      final int chapterId) {
      // Recursive. It returns true on the first partially completed iteration found in this
      // chapter or any sub chapter, and false for an unknown chapter id.
      Chapter parentChapter = questionnaire.getChapter(chapterId);
      if (parentChapter == null)
         return false;

      // 1) check, if current chapter has incomplete dynamic iterations itself
      if (parentChapter.isDynamicChapter()) {
         List<DynamicChapterIteration> iterations =
               getDynamicChapterIterations(parentChapter.getChapterId(), result);
         for (ListIterator<DynamicChapterIteration> iter = iterations.listIterator(); iter
               .hasNext();) {
            DynamicChapterIteration iteration2 = iter.next();
            if (iteration2.getIterationState() == 2)
               return true;
         }
      }

      // 2) check all sub chapter, if they contain incomplete dynamic
      // iterations themselves
      SortedHashtable parentSubTree =
            bl.getChapterTable(TreeType.QUESTIONING, result.getQuestioningTree(),
               questionnaire.getChapters(), chapterId, result);
      // return true on first occurence of incomplete iteration
      for (int chapterIx = 0; chapterIx < parentSubTree.size(); chapterIx++) {
         // The keys of the chapter table are chapter ids, which are checked recursively.
         int nextChapterId = ((Integer) parentSubTree.getKeyAt(chapterIx)).intValue();
         if (containsIncompleteDynamicChapterIterations(bl, questionnaire, result, nextChapterId))
            return true;
      }
      return false;
   }

   public boolean isIncompleteDynamicIteration(DynamicChapterIteration it,
      boolean scanNewIteration) {
      // A preset counts as incomplete in any state except completed (3), so an open preset counts
      // too. A user-created iteration counts only when partially completed (2), and only if the
      // caller asks for it.
      if ((it.getIterationType() == 102 && it.getIterationState() != 3))
         return true;
      if ((it.getIterationType() == 101 && it.getIterationState() == 2 && scanNewIteration))
         return true;
      return false;
   }

   /**
    * Checks, if new iteration can be started, by comparing the number of
    * possible iterations against the already existing iterations
    * 
    * @param currentSurveyElement
    *           the dynamic chapter
    * @param result
    *           result on which the current number of iterations will be
    *           checked
    * @throws MQuestI18nMessageException
    *           with the message to be displayed to the user, if validation fails
    */
   public void validateMaxDynamicIterations(ISurveyElement currentSurveyElement,
      IBResult result) throws MQuestI18nMessageException {
      int maxIter =
            ElementPropertiesReader.getIntValue(currentSurveyElement,
               "questioning_chapter_max_dynamic_iterations", -1);
      // -1 means no maximum is configured. With a maximum of 3 and three existing iterations,
      // starting another one throws.
      if (maxIter == -1)
         return;
      if (getNumberOfDynamicIterations(currentSurveyElement.getSurveyElementId(), result) >= maxIter)
         throw new MQuestI18nMessageException(I18NTexts.getI18NText("GENERIC_INFORMATION"),
            I18NTexts.getI18NText("DYNAMIC_CHAPTER_MAX_ITERATIONS_INFO") + " " + maxIter,
            4);
   }

   public void validateMinDynamicIterations(ISurveyElement currentSurveyElement,
      IBResult result) throws MQuestI18nMessageException {
      int minIter =
            ElementPropertiesReader.getIntValue(currentSurveyElement,
               "questioning_chapter_min_dynamic_iterations", -1);
      // -1 means no minimum is configured. With a minimum of 2 and one iteration, the check
      // throws.
      if (minIter == -1)
         return;
      if (getNumberOfDynamicIterations(currentSurveyElement.getSurveyElementId(), result) < minIter)
         throw new MQuestI18nMessageException(I18NTexts.getI18NText("GENERIC_INFORMATION"),
            I18NTexts.getI18NText("DYNAMIC_CHAPTER_MIN_ITERATIONS_INFO") + " " + minIter,
            4);
   }

   private DynamicChapterResults getDynamicChapterResults(int dynamicChapterId, IBResult result) {
      HashMap<Integer, DynamicChapterResults> dynamicChapterResults = result.getDynamicChapterResults();
      if (dynamicChapterResults == null)
         return null;
      return dynamicChapterResults.get(dynamicChapterId);
   }

   private int getNumberOfDynamicIterations(int chapterId, IBResult result) {
      DynamicChapterResults dynamicChapterResults = getDynamicChapterResults(chapterId, result);
      if (dynamicChapterResults == null)
         return 0;
      return dynamicChapterResults.countDynamicIterations();
   }

   private int getNumberOfPresetIterations(int chapterId, IBResult result) {
      DynamicChapterResults results = getDynamicChapterResults(chapterId, result);
      if (results == null)
         return 0;
      return results.countPresetIterations();
   }

   /**
    * Prepares result sequences for every dynamic iteration. Dynamic chapter
    * results without any iteration are removed.
    * 
    * @param result
    *           current result
    * @param qnChapters
    *           whole chapter list
    * @param bl
    *           sequence business logic controller
    */
   public void prepareDynamicChapterIterationResultSequences(final IBResult result,
      final Hashtable qnChapters, final SequenceBL bl) {
      HashMap<Integer, DynamicChapterResults> dynamicChapterResults = result.getDynamicChapterResults();
      // With no dynamic chapter results there is nothing to prepare.
      if (dynamicChapterResults == null || dynamicChapterResults.isEmpty())
         return;
      DynamicChapterIteration iteration;
      // Dynamic chapter results without iterations are only collected here and removed after the
      // loop, because removing entries from the HashMap while iterating its key set would throw a
      // ConcurrentModificationException.
      List<Integer> deleteKeys =
         new ArrayList<Integer>();
      for (Integer chapterId : result.getDynamicChapterResults().keySet()) {
         HashMap<Integer, DynamicChapterIteration> iterations = ((DynamicChapterResults) result.getDynamicChapterResults().get(chapterId)).getDynamicChapterIterations();
         if (iterations.size() == 0) {
            // delete dynamic chapter results without iterations
            deleteKeys.add(chapterId);
            continue;
         }
         for (Iterator it = iterations.values().iterator(); it.hasNext();) {
            iteration = (DynamicChapterIteration) it.next();
            // Each iteration gets its own result id sequence, computed from its chapter and
            // iteration id.
            iteration.setIterationResultSequence(bl.generateDynamicChapterIterationIdSequence(
               chapterId, iteration.getIterationId(), result, qnChapters));
         }
      }
      for (Integer dynamicChapterId : deleteKeys) {
         dynamicChapterResults.remove(dynamicChapterId);
      }
   }

   public boolean deleteCurrentDynamicIteration(int currentSurveyElementId, Survey model) {
      if (model == null)
         return false;

      if (!model.getResult().hasDynamicContext())
         return false;

      SurveyElementContext context = model.getResult().getSurveyContext();

      // Only the iteration of the current context is deleted, and only when that context is the
      // given chapter.
      if (context.getContextId() != currentSurveyElementId)
         return false;

      return deleteIteration(
         currentSurveyElementId, context.getSubContextId(), model.getQuestionnaire(), model.getResult());
   }

   public boolean deleteIteration(int chapterId, int iterationId, IBQuestionnaire questionnaire, IBResult result) {
      SortedHashtable qnchapters = questionnaire.getChapters();
      DynamicChapterResults chapterResults = getIterationsForDynamicChapter(
         chapterId, ((IBChapter) qnchapters.get(chapterId)).getVarname(), result);
      DynamicChapterIteration iteration =
            (DynamicChapterIteration) chapterResults.getDynamicChapterIterations().get(
               iterationId);
      if (iteration == null)
         return false;

      // delete iterations result and response
      if (iteration.getIterationType() == 101) {
         // delete iteration for new iterations completely from tree cause it
         // should not be visualized in overview page anymore
         chapterResults.getDynamicChapterIterations().remove(new Integer(iterationId));
      }

      // remove iteration from result tree
      SortedHashtable resultTree = result.getResultTree();
      SortedHashtable resultTreeChapterPart =
            di.bl().treeBL().getSubTree(chapterId, TreeType.RESULT, resultTree, qnchapters);
      if (resultTreeChapterPart != null)
         resultTreeChapterPart.remove(new Integer(iterationId));

      // The result is stored after the iteration is removed from the result tree. The questioning
      // tree is persisted separately, and only for user-created iterations, because presets keep
      // their questioning subtree.
      di.dao().resultDao().storeResult(result, questionnaire.getQuestionnaireId());

      // remove iteration from questioning tree and mark iteration
      // state in overview, if necessary
      if (iteration.getIterationType() == 101) {
         // remove from questioning tree
         di.bl().treeBL()
               .getSubTree(chapterId, TreeType.QUESTIONING, result.getQuestioningTree(), qnchapters)
               .remove(new Integer(iterationId));
         di.dao().resultDao().updateQuestioningTree(result.getPersistId(),
            result.getQuestioningTree());
      }
      else {
         iteration.setIterationState(2);
      }

      // Responses are deleted for both iteration types, after the trees have been updated.
      new ResponseBL(di).deleteResponsesOfIteration(questionnaire, result,
         iterationId);
      return true;
   }

   /**
    * Deletes the current dynamic iteration if according setting is set in mquest properties.
    * @param dynamicChapterId chapter that is to be checked
    * @param model current survey
    * @return <code>true</code>, if the current dynamic iteration has been
    * deleted, <code>false</code> otherwise.
    */
   public boolean deleteDynamicIterationOnLeavingBackwards(int dynamicChapterId, Survey model) {
      // The deletion only happens when delete-on-leaving is enabled in the configuration.
      if (!AppConfig.deleteIterationOnLeaving())
         return false;
      return deleteCurrentDynamicIteration(dynamicChapterId, model);
   }
}
