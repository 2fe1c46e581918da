/*
 * Static helpers that decide display and behavior questions about survey elements and
 * questionnaires by reading their type codes, choice types and element-property strings. Many
 * lookups go through ElementPropertiesReader and return a supplied default when the questionnaire
 * or element is null or the property is absent. Text labels come instead from the questionnaire's
 * text-property table. The traffic checks also depend on the factory's environment and return
 * false outside Android. The nested Audit class applies the same pattern to audit settings: base
 * data lists, criterion flags, state colors and state terms.
 */
package de.dalvorio.mQuest.base;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.CompanionSurveyBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ElementPropertyBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.types.QuestionType;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class SurveyModel {
    public static String i18n(String key) {
        return I18NTexts.getI18NText(key);
    }

    /**
     * A type 4 element counts as quick-click capable even when its own quickclick flag is off.
     */
    public static boolean supportsQuickClick(ISurveyElement element) {
        return element.isQuickclick() || (element.getType() == 4);
    }

    /**
     * Dialog validations are shown only for elements that are neither type 9 nor a matrix
     * question.
     */
    public static boolean presentDialogValidations(ISurveyElement element) {
        boolean condition1 = element.getType() != 9;

        // don't present dialog when this is a matrix question
        boolean condition2 = !isMatrixQuestion(element);

        return (condition1 && condition2);
    }

    public static boolean hasValidation(ISurveyElement element) {
        return (element.getMessages() != null) && (element.getMessages().size() > 0);
    }

    /**
     * Only the first message is used; a missing or empty message list yields an empty string
     * rather than null.
     */
    public static String getValidationMessage(ISurveyElement element) {
        if (hasValidation(element)) {
            IMessage msg = (IMessage) element.getMessages().get(0);
            return msg.getMessage();
        } else {
            return "";
        }
    }

    /**
     * Question images are offered for question-type elements, except those with choice type 6 and
     * heatmap types.
     */
    public static boolean supportsQuestionImage(ISurveyElement element) {
        return QuestionType.isSurveyElementOfTypeQuestion(element.getType()) && (element.getChoiceType() != 6) && !QuestionType.isTypeHeatmap(element.getType());
    }

    public static boolean hasQuestionImage(ISurveyElement element) {
        // The cast runs only after supportsQuestionImage has confirmed a question type, because &&
        // stops at the first false operand.
        return supportsQuestionImage(element) && (((IQuestion) element).getImage() != null);
    }

    public static boolean hasAdditionalTextInput(ISurveyElement element) {
        // Requires a multiple-choice question whose add-choice flag is set; the cast is reached
        // only after both type checks pass.
        return QuestionType.isSurveyElementOfTypeQuestion(element) && QuestionType.isTypeMC(element.getType()) && ((IQuestion) element).isAddchoiceallowed();
    }

    public static boolean hasCodedAnswers(ISurveyElement element) {
        return getCodedAnswersCount(element) > 0;
    }

    /**
     * A non-question element and a question without a coded-answer array both count as zero.
     */
    public static int getCodedAnswersCount(ISurveyElement element) {
        if (QuestionType.isSurveyElementOfTypeQuestion(element.getType())) {
            IBChoiceAnswer[] codedAnswers = ((IQuestion) element).getCodedAnswers();
            return codedAnswers == null ? 0 : codedAnswers.length;
        } else {
            return 0;
        }
    }

    /**
     * A type 9 element is a matrix when any one of four element-property flags is set: plain, with
     * audio, with polarity, or option compare. Each flag defaults to false when absent.
     */
    public static boolean isMatrixQuestion(ISurveyElement element) {
        if (element.getType() == 9) {
            ElementPropertiesReader elementPropertiesReader = new ElementPropertiesReader(element.getElementProperties());
            boolean isMatrix = elementPropertiesReader.getElementProperty("questioning_chapter_composite_matrix", false);
            boolean isAudioMatrix = elementPropertiesReader.getElementProperty("questioning_chapter_composite_matrix_with_audio", false);
            boolean isPolarityMatrix = elementPropertiesReader.getElementProperty("questioning_chapter_composite_matrix_with_polarity", false);
            boolean isOptionCompareMatrix = elementPropertiesReader.getElementProperty("questioning_chapter_composite_matrix_option_compare", false);
            return isMatrix || isAudioMatrix || isPolarityMatrix || isOptionCompareMatrix;
        } else {
            return false;
        }
    }

    /**
     * Composite means type 9 with no matrix flag, so this predicate and isMatrixQuestion are never
     * both true.
     */
    public static boolean isCompositeQuestion(ISurveyElement element) {
        return (element.getType() == 9) && !isMatrixQuestion(element);
    }

    /**
     * Never returns null: non-question elements and questions without coded answers yield an empty
     * array, so callers can iterate directly.
     */
    public static IChoiceAnswer[] getCodedAnswers(ISurveyElement element) {
        IChoiceAnswer[] codedAnswers = QuestionType.isSurveyElementOfTypeQuestion(element.getType()) ? ((IQuestion) element).getCodedAnswers() : null;
        return codedAnswers == null ? new IChoiceAnswer[0] : codedAnswers;
    }

    /**
     * Reads the questionnaire's text-property table, not its element-properties string. Any stored
     * value is converted with String.valueOf, and a missing questionnaire, table or key gives the
     * default.
     */
    public static String getQuestionnaireTextProperty(IQuestionnaire questionnaire, String name, String defaultValue) {
        if (questionnaire == null) {
            return defaultValue;
        }
        Hashtable textProperties = questionnaire.getTextproperties();
        Object textValue = (textProperties != null) ? textProperties.get(name) : null;
        return (textValue != null) ? String.valueOf(textValue) : defaultValue;
    }

    /**
     * The boolean and String overloads differ only in which ElementPropertiesReader parser they
     * apply to the element-properties string.
     */
    public static boolean getQuestionnaireElementProperty(IQuestionnaire q, String name, boolean defaultValue) {
        if (q == null) {
            return defaultValue;
        }
        return ElementPropertiesReader.getBoolValue(q.getElementproperties(), name, defaultValue);
    }

    public static String getQuestionnaireElementProperty(IQuestionnaire q, String name, String defaultValue) {
        if (q == null) {
            return defaultValue;
        }
        return ElementPropertiesReader.getStringValue(q.getElementproperties(), name, defaultValue);
    }

    /**
     * Lookup order: an explicit cancel_survey_label text property wins. Otherwise a traffic
     * questionnaire whose traffic_mode is not qnning_standalone gets the localized finish-ride
     * title, and every other questionnaire gets defaultText.
     */
    public static String getCancelSurveyText(String defaultText, IBQuestionnaire questionnaire) {
        if (questionnaire == null) {
            return defaultText;
        }

        String text = getQuestionnaireTextProperty(questionnaire, "cancel_survey_label", null);
        if (text != null) {
            return text;
        }

        ElementPropertiesReader elementPropertiesReader = new ElementPropertiesReader(questionnaire.getElementproperties());
        return isTraffic(questionnaire) && !elementPropertiesReader.getElementProperty("traffic_mode", "").equals("qnning_standalone") ? I18NTexts.getI18NText("FINISH_RIDE_TITLE") : defaultText;
    }

    /**
     * Always false outside the Android environment, whatever product_name says. On Android, q must
     * be non-null because its properties are read without a check.
     */
    public static boolean isTraffic(IBQuestionnaire q) {
        if (!(AbstractQuestioningBaseFactory.getInstance().getEnvironment() == AbstractQuestioningBaseFactory.ANDROID)) {
            return false;
        }

        return ElementPropertiesReader.getStringValue(q.getElementproperties(), "product_name", "").equals("traffic");
    }

    /**
     * An element qualifies when it is type 3 and either has choice type 15 or 16 or carries a
     * non-empty auto-completion list. Each type 3 element passed here must be a BQuestion, because
     * the cast runs before the choice-type test.
     */
    public static boolean isSurveyElementWithAcl(ISurveyElement element) {
        if (element != null && element.getType() == 3) {
            int choiceType = element.getChoiceType();
            String autoCompletionList = ((BQuestion) element).getAutoCompletionList();
            if (choiceType == 15 || choiceType == 16 || !StringUtil.isNullOrEmptyString(autoCompletionList)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both checks must pass before the flag is read: the first element must be a non-matrix
     * composite, and the second must be a plain user input.
     */
    public static boolean isCompositeWithUserInputReactiveContext(ISurveyElement compositeElem, ISurveyElement userInputElem) {
        if (!isCompositeQuestion(compositeElem)) {
            return false;
        }

        if (!isPlainUserInput(userInputElem)) {
            return false;
        }

        // only questions with the below flag set are allowed as user input elements
        return ElementPropertiesReader.getBoolValue(userInputElem, "questioning_question_composite_adhoc_evaluation", false);
    }

    /**
     * Type 3 is always accepted, and every type other than 3 and 4 is rejected; type 4 depends on
     * its choice type below.
     */
    public static boolean isPlainUserInput(ISurveyElement elem) {
        int qType = elem.getType();
        if (qType == 3) {
            return true;
        } else if (qType != 4) {
            return false;
        }
        int chType = elem.getChoiceType();
        // Type 4 is accepted unless its choice type is 19, 25 or 26. For example, choice type 20
        // or 1 gives true and 25 gives false.
        return !(chType != 20 && (chType == 19 || chType == 26 || chType == 25));
    }

    /**
     * A companion survey exists when the questionnaire names one in its element properties; a null
     * questionnaire has none.
     */
    public static boolean hasCompanionSurvey(IBQuestionnaire questionnaire) {
        return getCompanionSurveyQuestionnaireName(questionnaire) != null;
    }

    public static boolean hasMasterSurvey(IMQuestPropertiesDAO configDAO, int mainTypeId, long currentSurveyId) {
        return CompanionSurveyBL.canSwitchToMasterSurvey(configDAO, mainTypeId, currentSurveyId);
    }

    /**
     * The localized comment-box title is looked up as the default before the call, even when the
     * questionnaire overrides it.
     */
    public static String getSurveyNotesLabel(IQuestionnaire questionnaire) {
        return getQuestionnaireTextProperty(questionnaire, "questioning_notes_title", i18n("QUESTIONING_COMMENT_BOX_TITLE"));
    }

    /**
     * A null element or a null property name returns the default without consulting the reader.
     */
    public static String getStringProperty(ISurveyElement elem, String property, String defaultValue) {
        if (elem == null || property == null) {
            return defaultValue;
        }
        return ElementPropertiesReader.getStringValue(elem, property, defaultValue);
    }

    public static boolean getBoolProperty(ISurveyElement elem, String property, boolean defaultValue) {
        if (elem == null || property == null) {
            return defaultValue;
        }
        return ElementPropertiesReader.getBoolValue(elem, property, defaultValue);
    }

    /**
     * Returns null when nothing is configured, which hasCompanionSurvey relies on.
     * getFollowUpQuestionnaireName below instead uses the empty string for both a null
     * questionnaire and a missing value.
     */
    public static String getCompanionSurveyQuestionnaireName(IBQuestionnaire questionnaire) {
        if (questionnaire == null) {
            return null;
        }
        return ElementPropertiesReader.getStringValue(questionnaire.getElementproperties(), "questioning_companion_survey_questionnaire", null);
    }

    public static String getFollowUpQuestionnaireName(IBQuestionnaire questionnaire) {
        if (questionnaire == null) {
            return "";
        }
        return ElementPropertiesReader.getStringValue(questionnaire.getElementproperties(), "questioning_next_qnnaire", "");
    }

    public static boolean helpTextIsResource(ISurveyElement elem) {
        return ElementPropertiesReader.getBoolValue(elem, "questioning_question_help_text_is_resource", false);
    }

    public static boolean isExternalHelpResource(ISurveyElement elem) {
        return ElementPropertiesReader.getBoolValue(elem, "questioning_question_help_resource_on_external_storage", false);
    }

    /**
     * The default covers both a null questionnaire and a missing root property.
     */
    public static String externalResourceRoot(IQuestionnaire questionnaire, String defaultValue) {
        if (questionnaire == null) {
            return defaultValue;
        }

        String root = ElementPropertiesReader.getStringValue(questionnaire.getElementproperties(),
                "questioning_external_resources_root", defaultValue);
        return root;
    }

    public static boolean isFullScreenProjectDescription(IQuestionnaire questionnaire) {
        if (questionnaire == null) {
            return false;
        }
        return ElementPropertiesReader.getBoolValue(questionnaire.getElementproperties(),
                "questioning_present_project_description_full_screen", false);
    }

    /**
     * Null means either that no questionnaire was given or that no survey-notes variable is
     * configured.
     */
    public static String surveyNotesVariable(IQuestionnaire questionnaire) {
        if (questionnaire == null) {
            return null;
        }
        return ElementPropertiesReader.getStringValue(questionnaire.getElementproperties(),
                "questioning_survey_notes_reference", null);
    }

    /**
     * Counting needs three things: the Android environment, a non-null questionnaire whose
     * product_name is traffic, and a traffic_mode other than qnning_standalone. A missing
     * traffic_mode reads as empty, so it still allows counting.
     */
    public static boolean canCount(IBQuestionnaire questionnaire) {
        if (!(AbstractQuestioningBaseFactory.getInstance().getEnvironment() == AbstractQuestioningBaseFactory.ANDROID)) {
            return false;
        }

        if (questionnaire == null) {
            return false;
        }

        String qNP = questionnaire.getElementproperties();
        if (!ElementPropertiesReader.getStringValue(qNP, "product_name", "").equals("traffic")) {
            return false;
        }

        return !ElementPropertiesReader.getStringValue(qNP, "traffic_mode", "").equals("qnning_standalone");
    }

    /**
     * index is compared with each choice's id, not with its array position, and only the first
     * match is removed. Example: ids [5, 7, 9] with index 7 give removeIndex 1, and the copies
     * return [5, 9]. A null or empty array, or an id that matches nothing, returns the same array
     * instance unchanged.
     */
    public static IChoice[] removeChoiceAtIndex(IChoice[] choices, int index) {
        if (choices == null || choices.length == 0) {
            return choices;
        }
        int removeIndex = -1;
        for (int i = 0; i < choices.length; i++) {
            int choiceId = choices[i].getChoiceId();
            if (choiceId == index) {
                removeIndex = i;
                break;
            }
        }
        if (removeIndex == -1) {
            return choices;
        }
        // The first copy keeps the entries before removeIndex; the second shifts every entry after
        // it one place left.
        IChoice[] newChoices = new IChoice[choices.length - 1];
        System.arraycopy(choices, 0, newChoices, 0, removeIndex);
        System.arraycopy(choices, removeIndex + 1, newChoices, removeIndex, choices.length - removeIndex - 1);
        return newChoices;
    }

    /**
     * Fallback chain: the question's own header, then the questionnaire's default header, then the
     * environment adaptor's default for configDao. Null and empty strings both count as missing.
     * questionnaire must be non-null whenever the question has no header.
     */
    public static String getQuestionHeaderText(ISurveyElement question, IBQuestionnaire questionnaire, IMQuestPropertiesDAO configDao) {
        String questionHeaderText = question.getHeader();
        if (questionHeaderText == null || ("").equals(questionHeaderText)) {
            questionHeaderText = questionnaire.getQuestionDefaultHeader();
            if (questionHeaderText == null || ("").equals(questionHeaderText)) {
                questionHeaderText = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().getDefaultQuestionHeader(configDao);
            }
        }
        return questionHeaderText;
    }

    /**
     * Unlike isTraffic, this accepts a null questionnaire; on Android both read product_name the
     * same way.
     */
    public static boolean isTrafficQuestionnaire(IBQuestionnaire questionnaire) {
        if (questionnaire == null) {
            return false;
        }

        if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == AbstractQuestioningBaseFactory.ANDROID) {
            ElementPropertiesReader elementPropertiesReader = new ElementPropertiesReader(questionnaire.getElementproperties());
            return elementPropertiesReader.getElementProperty("product_name", "").equals("traffic");
        } else {
            return false;
        }
    }

    /**
     * A non-null value from the chapter's element property, whether true or false, overrides the
     * app-wide AppConfig setting. Only a null result falls through to AppConfig.
     */
    public static boolean appendChapterState(ISurveyElement chapter, IMQuestPropertiesDAO configDAO) {
        Boolean appendChapterStateElementProperty = ElementPropertiesReader.getBoolObjValue(chapter, "questioning_chapter_overview_append_state", null);
        if (appendChapterStateElementProperty != null) {
            return appendChapterStateElementProperty;
        }
        return AppConfig.appendChapterState();
    }

    /**
     * Example: dataset orders in project 12 gives the key orders/12.
     */
    public static String resumeDataSetCounterKey(String dataSetName, int projectId) {
        return dataSetName + "/" + projectId;
    }

    public static class Audit {
        /**
         * Holds a pipe escaped with a backslash, the form a regular-expression split needs for a
         * literal pipe; base data then reads like a|b|c.
         */
        private static final String BASEDATA_TASK_PARAM_SEPARATOR = "\\|";

        /**
         * The task-parameter key can be set per questionnaire and defaults to basedata. The stored
         * value is cast to String, so a parameter of another type throws ClassCastException. A
         * null task yields an immutable empty list.
         */
        public static List<String> getTaskBaseData(IBTask task, IBQuestionnaire questionnaire) {
            if (task == null) {
                return Collections.<String>emptyList();
            }
            String paramKey = getQuestionnaireElementProperty(questionnaire, "audit_base_data_task_param_key", "basedata");
            String basedata = (String) task.getTaskParameter().get(paramKey);
            return StringUtil.split2List(basedata, BASEDATA_TASK_PARAM_SEPARATOR, true);
        }

        /**
         * Criterion base-data ids come from the question's own element property and are split on
         * the same pipe separator as task base data.
         */
        public static List<String> getCriterionBaseData(ISurveyElement question) {
            if (question == null) {
                return Collections.<String>emptyList();
            }
            String criterionBasedata = ElementPropertiesReader.getStringValue(question, "audit_criterion_base_data_ids", null);
            return StringUtil.split2List(criterionBasedata, BASEDATA_TASK_PARAM_SEPARATOR, true);
        }

        public static String getTopicId(ISurveyElement chapter) {
            if (chapter == null) {
                return null;
            }
            return ElementPropertiesReader.getStringValue(chapter, "audit_topic_id", null);
        }

        public static String getCriterionId(ISurveyElement criterionQuestion) {
            if (criterionQuestion == null) {
                return null;
            }
            return ElementPropertiesReader.getStringValue(criterionQuestion.getElementProperties(), "audit_test_criterion_id", null);
        }

        public static boolean isCriticalCriterion(ISurveyElement criterionQuestion) {
            if (criterionQuestion == null) {
                return false;
            }
            return ElementPropertiesReader.getBoolValue(criterionQuestion, "audit_test_criterion_critical", false);
        }

        public static boolean isDeviationIndicator(ISurveyElement question) {
            if (question == null) {
                return false;
            }
            return ElementPropertiesReader.getBoolValue(question, "audit_deviation_indicator", false);
        }

        public static boolean isContractSelection(ISurveyElement question) {
            if (question == null) {
                return false;
            }
            return ElementPropertiesReader.getBoolValue(question, "audit_deviation_affected_base_data_selection", false);
        }

        /**
         * The default filename covers both a null questionnaire and a missing property; the hint
         * and help attachment getters below follow the same pattern.
         */
        public static String getBasedataAttachmentFilename(IBQuestionnaire questionnaire) {
            if (questionnaire == null) {
                return "basedata.json";
            }
            return SurveyModel.getQuestionnaireElementProperty(questionnaire, "audit_base_data_attachment_filename", "basedata.json");
        }

        public static String getHintAdaptionsAttachmentFilename(IBQuestionnaire questionnaire) {
            if (questionnaire == null) {
                return "criteria-hint-adaptions.json";
            }
            return SurveyModel.getQuestionnaireElementProperty(questionnaire, "audit_hint_adaptions_attachment_filename", "criteria-hint-adaptions.json");
        }

        public static String getHelpAdaptionsAttachmentFilename(IBQuestionnaire questionnaire) {
            if (questionnaire == null) {
                return "criteria-help-adaptions.json";
            }
            return SurveyModel.getQuestionnaireElementProperty(questionnaire, "audit_help_adaptions_attachment_filename", "criteria-help-adaptions.json");
        }

        /**
         * State codes 1, 2 and 8 mean completely ok, partly ok and not ok; every other code, such
         * as 0, uses the not-determined color. A questionnaire can override each color; for
         * example, state 2 with no override gives orange.
         */
        public static String topicContractStateColor(int contractState, IBQuestionnaire questionnaire) {
            switch (contractState) {
                case 1:
                    return getQuestionnaireElementProperty(questionnaire, "audit_topic_contract_state_color_completely_ok", "green");
                case 2:
                    return getQuestionnaireElementProperty(questionnaire, "audit_topic_contract_state_color_partly_ok", "orange");
                case 8:
                    return getQuestionnaireElementProperty(questionnaire, "audit_topic_contract_state_color_not_ok", "red");
                default:
                    return getQuestionnaireElementProperty(questionnaire, "audit_topic_contract_state_color_not_determined", "black");
            }
        }

        /**
         * Here 0 means not passed and 1 means passed. Any other code returns black directly, with
         * no questionnaire override, unlike the topic variant.
         */
        public static String auditContractStateColor(int contractState, IBQuestionnaire questionnaire) {
            switch (contractState) {
                case 0:
                    return getQuestionnaireElementProperty(questionnaire, "audit_contract_state_color_not_passed", "red");
                case 1:
                    return getQuestionnaireElementProperty(questionnaire, "audit_contract_state_color_passed", "green");
                default:
                    return "black";
            }
        }

        /**
         * Uses the same state codes as topicContractStateColor. The localized term serves only as
         * the default: a questionnaire text property under the matching key replaces it, although
         * the localized text is still looked up first.
         */
        public static String topicContractStateTerm(int contractState, IBQuestionnaire questionnaire) {
            String key;
            String defaultValue;

            switch (contractState) {
                case 1:
                    defaultValue = I18NTexts.getI18NText("AUDIT_TOPIC_SCORE_TERM_COMPLETELY_OK");
                    key = "audit_topic_contract_state_completely_ok";
                    break;
                case 2:
                    defaultValue = I18NTexts.getI18NText("AUDIT_TOPIC_SCORE_TERM_PARTLY_OK");
                    key = "audit_topic_contract_state_partly_ok";
                    break;
                case 8:
                    defaultValue = I18NTexts.getI18NText("AUDIT_TOPIC_SCORE_TERM_NOT_OK");
                    key = "audit_topic_contract_state_not_ok";
                    break;
                default:
                    defaultValue = I18NTexts.getI18NText("AUDIT_TOPIC_SCORE_TERM_NOT_DETERMINED");
                    key = "audit_topic_contract_state_not_determined";
            }

            return getQuestionnaireTextProperty(questionnaire, key, defaultValue);
        }

        /**
         * Audit states 0 and 1 map to not passed and passed; any other code gets the unknown term,
         * which can also be overridden.
         */
        public static String auditContractStateTerm(int contractState, IBQuestionnaire questionnaire) {
            String key;
            String defaultValue;

            switch (contractState) {
                case 0:
                    defaultValue = I18NTexts.getI18NText("AUDIT_CONTRACT_STATE_NOT_PASSED");
                    key = "audit_contract_state_not_passed";
                    break;
                case 1:
                    defaultValue = I18NTexts.getI18NText("AUDIT_CONTRACT_STATE_PASSED");
                    key = "audit_contract_state_passed";
                    break;
                default:
                    defaultValue = I18NTexts.getI18NText("AUDIT_CONTRACT_STATE_UNKNOWN");
                    key = "audit_contract_state_unknown";
            }

            return getQuestionnaireTextProperty(questionnaire, key, defaultValue);
        }

        /**
         * Unqualified calls inside Audit resolve to these overloads, because declaring the name
         * here hides the outer SurveyModel methods. The filename getters reach the outer ones only
         * by qualifying the call with SurveyModel.
         */
        public static String getQuestionnaireElementProperty(IBQuestionnaire q, String name, String defaultValue) {
            if (q == null) {
                return defaultValue;
            }
            return ElementPropertiesReader.getStringValue(q.getElementproperties(), name, defaultValue);
        }

        public static int getQuestionnaireElementProperty(IBQuestionnaire q, String name, int defaultValue) {
            if (q == null) {
                return defaultValue;
            }
            return ElementPropertiesReader.getIntValue(q.getElementproperties(), name, defaultValue);
        }

        /**
         * Delegates to ElementPropertyBL.getValueInElementHierarchy with false as the default. The
         * anonymous loader tells it to parse the flag from an element-properties string as a
         * boolean.
         */
        public static boolean canMarkCriteria(ISurveyElement element, DependencyInjection di) {
            ElementPropertyBL epBL = new ElementPropertyBL(di);
            return epBL.getValueInElementHierarchy(
                    element,
                    "audit_chapter_mark_criteria_fulfilled_option",
                    false,
                    new ElementPropertyBL.EPLoader<Boolean>() {
                        @Override
                        public Boolean load(String elementProperties, String name, Boolean defaultValue) {
                            return ElementPropertiesReader.getBoolValue(elementProperties, name, defaultValue);
                        }
                    }
            );
        }

        /**
         * A questionnaire text property can replace the localized label; a null questionnaire
         * returns the localized default.
         */
        public static String getMarkCriteriaCommandLabel(IBQuestionnaire questionnaire) {
            String defaultValue = I18NTexts.getI18NText("AUDIT_CHAPTER_OPTION_FULFILL_CRITERIA");

            if (questionnaire == null) {
                return defaultValue;
            }

            return getQuestionnaireTextProperty(questionnaire, "audit_mark_criteria_fulfilled_option", defaultValue);
        }

        /**
         * At questionnaire level the code defaults to pos. The chapter overload below instead
         * returns null when nothing is set, and it needs a non-null chapter.
         */
        public static String getDeviationIndicatorAnswerCodeToMarkCriteria(IBQuestionnaire q) {
            if (q == null) {
                return "pos";
            }
            return ElementPropertiesReader.getStringValue(q.getElementproperties(), "audit_chapter_deviation_indicator_answer_code_to_mark_criteria", "pos");
        }

        public static String getDeviationIndicatorAnswerCodeToMarkCriteria(ISurveyElement chapter) {
            return ElementPropertiesReader.getStringValue(chapter.getElementProperties(), "audit_chapter_deviation_indicator_answer_code_to_mark_criteria", null);
        }
    }
}
