package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BRotationItem;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BRotationSchedule;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.surveyformFramework.businesslogic.model.BSurveyField;
import de.dalvorio.mQuest.base.surveyformFramework.businesslogic.model.BSurveyForm;
import de.dalvorio.mQuest.base.surveyformFramework.businesslogic.model.BSurveyFormCmd;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyForm;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyFormAction;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyFormCmd;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyFormField;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.SurveyFormTypes;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Survey-Related Business-Layer APIs.
 */
public class SurveyFormBL {

    private final DependencyInjection di;

    public SurveyFormBL(DependencyInjection di) {
        this.di = di;
    }

    /**
     * Check if given languages of question-title
     * and the language to be set are equal. If not
     * default languages of questionnaire are set.
     *
     * @param language    Questionnaire language
     * @param state       Questioning State
     * @param questionnaire the questionnaire
     */
    public void checkAndSetQnnaireLanguage(final String language, IQuestioningState state, final IBQuestionnaire questionnaire) {
        // currently set language and selcted language must be equal
        String langToSet = language;
        // The requested language is replaced by the questionnaire's current one rather than
        // rejected, so the state and the app always follow the language the loaded questionnaire
        // actually carries.
        if (!questionnaire.getCurrentLanguage().equals(langToSet))
                langToSet = questionnaire.getCurrentLanguage();
        // set questioning language
        state.setLanguage(langToSet);
        setAppLanguage(langToSet);
    }

    /**
     * Used to generate additional forms of needed.
     *
     */
    public void buildPreQningForms(IQuestioningState state) {
        // Resulting order: global rotation form, then manual rotation forms in chapter position
        // order, then the language prompt last.
        Vector pre = new Vector();
        SortedHashtable chapters = state.getBQuestionnaire().getChapters();
        if (chapters != null && chapters.size() > 0) {
            buildRotationScheduleForms(state.getBQuestionnaire(), chapters, pre);
        }
        //add language selection form if needet//
        if (MQuestConfiguration.prePromptQningLanguage &&
                state.getBQuestionnaire().getLanguages().length > 1) {
            // A single-language questionnaire offers nothing to choose, so the prompt is skipped.
            pre.addElement(buildQningLanguageSelectionForm(state));
        }
        // update idx
        for (int i = 0; i < pre.size(); i++) ((BSurveyForm) pre.elementAt(i)).setFormIdx(i);
        // Each form's index now equals its position in pre, and getNextSurveyForm fetches the
        // following form by getFormIdx() + 1. Forms must not be added or reordered after this
        // point.
        state.setPreQningForms(pre);
    }

    /**
     * Generate rotation schedule forms if needed and add them to form list if needed.
     * @param questionnaire questionnaire
     * @param chapters  chapter list
     * @param pre       list of forms
     */
    private void buildRotationScheduleForms(IBQuestionnaire questionnaire, SortedHashtable chapters, Vector pre) {
        // At most one global rotation form is built, however many chapters carry a global
        // schedule.
        BRotationSchedule globalRotationSchedule = getMaxGlobalRotationSchedule(chapters);
        if (globalRotationSchedule != null) {
            BSurveyForm sf = buildSurveyForm4RotationSchedule(questionnaire, globalRotationSchedule, true);
            sf.setSurveyFormType(SurveyFormTypes.GLOBAL_ROTATION_FORM_ACTION);
            pre.addElement(sf);
        }
        BRotationSchedule[] manualRSchedules = getManualRotationSchedules(chapters);
        if (manualRSchedules != null && manualRSchedules.length > 0) {
            for (int i = 0; i < manualRSchedules.length; i++) {
                BSurveyForm sf = buildSurveyForm4RotationSchedule(questionnaire, manualRSchedules[i], false);
                sf.setSurveyFormType(SurveyFormTypes.MANUAL_ROTATION_FORM_ACTION);
                pre.addElement(sf);
            }
        }
    }

    /**
     * Select max global rotation schedule.
     * @param chapters
     *            list of chapters
     * @return max global schedule or null if no available
     */
    private BRotationSchedule getMaxGlobalRotationSchedule(Hashtable chapters) {
        //search maximum global rotation schedule//
        Enumeration enumeration = chapters.elements();
        BRotationSchedule maxSchedule = null;
        while (enumeration.hasMoreElements()) {
            IBChapter chapter = (IBChapter) enumeration.nextElement();
            if (chapter.getRotationsSchedule() != null && chapter.getRotationsSchedule().getType() == 5) {
                // Only type 5 schedules take part, and the one with the most rotation items wins.
                // A later schedule replaces the current one only when it has strictly more items,
                // so on a tie the first one met is kept: 3 then 3 keeps the first, 3 then 4 takes
                // the second.
                if (maxSchedule == null ||
                        (maxSchedule != null && chapter.getRotationsSchedule().getRotationItems().length > maxSchedule.getRotationItems().length)) {
                    maxSchedule = chapter.getRotationsSchedule();
                }
            }
        }
        return maxSchedule;
    }

    /**
     * Returns list of manual rotation schedules.
     * @param chapters
     *            list of chapters
     * @return array of manual rotation schedules, empty if none available
     */
    private BRotationSchedule[] getManualRotationSchedules(SortedHashtable chapters) {
        Vector tmp = new Vector();
        // Walks chapters by position, so manual forms follow chapter order. Only type 1 schedules
        // count, and the result is an empty array, never null, when there are none.
        for (int i = 0; i < chapters.size(); i++) {
            IBChapter chapter = (IBChapter) chapters.getElementAt(i);
            if (chapter.getRotationsSchedule() != null &&
                    chapter.getRotationsSchedule().getType() == 1) {
                tmp.addElement(chapter.getRotationsSchedule());
            }
        }
        BRotationSchedule[] manualRSchedules = new BRotationSchedule[tmp.size()];
        tmp.copyInto(manualRSchedules);
        return manualRSchedules;
    }

    /**
     * Builds survey-form generation related rotation schedule.
     *
     * @param schedule rotation schedule
     * @param isGlobal if this is a global schedule
     */
    private BSurveyForm buildSurveyForm4RotationSchedule(IBQuestionnaire questionnaire, BRotationSchedule schedule, boolean isGlobal) {
        IMQuestPropertiesDAO propDAO = di.dao().propertyDao();
        BSurveyForm sf = new BSurveyForm();
        ISurveyFormField[] fields = new ISurveyFormField[2];
        ISurveyFormCmd[] ccmds = new ISurveyFormCmd[1];
        // message field//
        BSurveyField field = new BSurveyField();
        field.setType(10);
        // radio-list//
        BSurveyField field2 = new BSurveyField();
        field2.setType(1);
        // get chapter scheduled//
        IBChapter chp = questionnaire.getChapter(schedule.getChapterId());
        // set message//
        if (isGlobal)
            field.setValue(propDAO.getI18NText("ROTATION_GLOBAL_SELECT_MESSAGE") + "\n");
        else
            field.setValue(propDAO.getI18NText("ROTATION_SELECT_MESSAGE") + "\"" + chp.getName() + "\"\n\n");
        fields[0] = field;
        //generate field's contant//
        BRotationItem[] items = schedule.getRotationItems();
        String[] choices = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            // Each label is the label text followed by the rotation id, e.g. id 7 gives the label
            // text plus "7". The rotation action stores the chosen position j, not this id, so the
            // order of choices must match the order of getRotationItems().
            choices[i] = propDAO.getI18NText("ROTATION_SELECT_LABEL") + items[i].getRotationId();
        }
        field2.setChoices(choices);
        fields[1] = field2;
        // set form fields//
        sf.setFormFields(fields);
        // set Title//
        sf.setTitle(propDAO.getI18NText("ROTATION_SELECT_LABEL"));
        // set chapter ID//
        sf.setId(schedule.getChapterId());
        // set command//
        ccmds[0] = new BSurveyFormCmd(2, propDAO.getI18NText("ROTATION_CONFIRM_CMD"), 1);
        sf.setCommands(ccmds);
        return sf;
    }

    /**
     * Builds survey-form for questioning language selection
     *
     */
    private BSurveyForm buildQningLanguageSelectionForm(IQuestioningState state) {
        IMQuestPropertiesDAO propDAO = di.dao().propertyDao();
        BSurveyForm sf = new BSurveyForm();
        ISurveyFormField[] fields = new ISurveyFormField[2];
        ISurveyFormCmd[] ccmds = new ISurveyFormCmd[1];
        // message field//
        BSurveyField field = new BSurveyField();
        field.setType(10);
        // radio-list//
        BSurveyField field2 = new BSurveyField();
        field2.setType(1);
        field.setValue(propDAO.getI18NText("QUESTIONING_LANG_SWITCH_LABEL") + "\n");
        fields[0] = field;
        //generate questionnaires language list//
        String[] languages = state.getBQuestionnaire().getLanguages();
        field2.setChoices(languages);
        // Marks the current questioning language as preselected. If it is not in the list, nothing
        // is preselected and the form repeats until a choice is made.
        int[] choosen = new int[languages.length];

        for (int i = 0; i < languages.length; i++) {
            if (state.getLanguage().equals(languages[i])) {
                choosen[i] = 1;
            } else
                choosen[i] = 0;

        }
        field2.setChoosenIdx(choosen);
        fields[1] = field2;
        // set form fields//
        sf.setFormFields(fields);
        // set Title//
        sf.setTitle(propDAO.getI18NText("QUESTIONING_LANG_SWITCH_TITLE"));
        // set element ID//
        sf.setId(-1);
        // set action//
        sf.setSurveyFormType(SurveyFormTypes.QNING_LANG_PROMPT_FORM_ACTION);
        // set command//
        ccmds[0] = new BSurveyFormCmd(2, propDAO.getI18NText("OK_COMMAND_LABEL"), 1);
        sf.setCommands(ccmds);
        return sf;
    }

    /**
     * Independent of the current questionnaire-language set
     * system-language. If nno correspondent language found
     * in the configured application languages english is taken.
     *
     */
     public void setAppLanguage(String lang) {
         // Does nothing unless the configuration flag is on. appLanguages is space-separated, and
         // a language missing from it falls back to "en": with "de en fr", "es" becomes "en". The
         // value is persisted and then applied to I18NTexts.
         if (MQuestConfiguration.changeAppLanguageInOrderToQnnaireLanguage) {
             Vector applLanguages = StringUtil.string2Vector(MQuestConfiguration.appLanguages, ' ');
             String langToSet = lang;
             if (applLanguages == null || !applLanguages.contains(langToSet))
                 langToSet = "en";
             di.dao().propertyDao().setUTF(MQuestConfigurationKeys.APPLICATION_LANGUAGE, langToSet, true);
             I18NTexts.setSystemLanguage(langToSet);
         }
    }

    /**
     * Provides next-survey-form.
     *
     * @param questioningStateId     Current Questioning-State-Id
     * @param previously performed from
     * @return recalculated from, null if no targetform is available
     */
    public ISurveyForm getNextSurveyForm(long questioningStateId, ISurveyForm previously) throws MQuestBusinessException {
        IQuestioningState state = di.bl().qningStateBL().getQningState(questioningStateId);
        // processs current-from//
        int nextIdx = 0;
        if (previously != null) {
            BSurveyForm sf = (BSurveyForm) previously;
            formActionHandler(sf, questioningStateId);
            // When the handler left the form unavailable, the same index is used again, so the
            // same form is returned until a valid choice is made. A null previously starts at
            // index 0.
            if (sf.isNextFormAvailable()) {
                nextIdx = sf.getFormIdx() + 1;
            } else
                nextIdx = sf.getFormIdx();
        }
        // Past the last form, or with no pre forms at all, the list is cleared and the state
        // stored. The null return tells the caller that pre-questioning is done.
        if (state.getPreQningForms() != null && state.getPreQningForms().size() > nextIdx) {
            return (ISurveyForm) state.getPreQningForms().elementAt(nextIdx);
        } else {
            state.setPreQningForms(null);
            di.bl().qningStateBL().storeQningState(state);
            return null;
        }
    }

    /**
     * @param form survey-form which
     *             form-fields content is to be  processed
     */
    private void formActionHandler(BSurveyForm form, long qning_state_id) throws MQuestBusinessException {
        String action = form.getSurveyFormType();
        // Forms of any other type pass through unprocessed.
        if (SurveyFormTypes.GLOBAL_ROTATION_FORM_ACTION.equals(action)) {
            getSurveyFormAction(true).action(form);
        } else if (SurveyFormTypes.MANUAL_ROTATION_FORM_ACTION.equals(action)) {
            getSurveyFormAction(false).action(form);
        } else if (SurveyFormTypes.QNING_LANG_PROMPT_FORM_ACTION.equals(action)) {
            handleQningLanguageSelected(form, qning_state_id);
        }
    }

    /**
     * @param isGlobalRotationSelection if we deal with global rotation selection.<br>
     *                                  If so variable $Global_Rotation is set.
     * @return instance of ISurveyFormAction which is able to perform
     *         rotation selection.
     */
    private ISurveyFormAction getSurveyFormAction(final boolean isGlobalRotationSelection) {
        return new ISurveyFormAction() {
            @Override
            public void action(BSurveyForm sf) {
                // for rotation schedule actions following assumption is made
                // there are 2 fields: first=static-text | second=radio-list //
                ISurveyFormField[] fields = sf.getFormFields();
                // Only type 1 fields are read. The first entry equal to 1 counts even if several
                // are set. With no selection the form stays unavailable and is shown again.
                for (int i = 0; i < fields.length; i++) {
                    int currentType = fields[i].getType();
                    boolean sthIsSelected = false;
                    int selectedIdx = 0;
                    if (currentType == 1) {
                        // find if choice is selected //
                        int[] choosen = fields[i].getChoosenIdx();
                        if (choosen != null) {
                            for (int j = 0; j < choosen.length; j++) {
                                if (choosen[j] == 1) {
                                    sf.setNextFormAvailable(true);
                                    selectedIdx = j;
                                    sthIsSelected = true;
                                    break;
                                }
                            }
                        }
                        if (sthIsSelected) {
                            IMQuestPropertiesDAO propDAO = di.dao().propertyDao();
                            if (isGlobalRotationSelection) {
                                // The global choice is stored twice with different bases: 0-based
                                // in Global_Rotation and 1-based in gvRotation. Choosing the third
                                // item stores 2 and "3".
                                propDAO.setInt("Global_Rotation", selectedIdx, false);
                                // also set Global Variable for (gvRotation)
                                selectedIdx++;
                                propDAO.setGlobalVarValue("gvRotation", String.valueOf(selectedIdx));
                            } else
                                propDAO.setInt("Rotation" + sf.getSurveyFormId(), selectedIdx, false);
                        } else
                            sf.setNextFormAvailable(sthIsSelected);
                    }
                }
            }
        };
    }

    /**
     * Processes performed language selection.
     *
     */
    private void handleQningLanguageSelected(BSurveyForm sf, long qning_state_id) throws MQuestBusinessException {
        ISurveyFormField[] fields = sf.getFormFields();
        int selectedIdx = -1;
        // get list of selected languages//
        int[] choosen = fields[1].getChoosenIdx();
        for (int i = 0; i < choosen.length; i++) {
            if (choosen[i] == 1) {
                selectedIdx = i;
                break;
            }
        }
        if (selectedIdx >= 0) {

            // we take the label of the selected item and set this as identifier//
            String lang = fields[1].getChoices()[selectedIdx];

            IQuestioningState state = di.bl().qningStateBL().getQningState(qning_state_id);
            // The questionnaire is reloaded only when the state or the loaded questionnaire
            // differs from the chosen language. setAppLanguage runs in either case.
            if (!state.getLanguage().equals(lang) || !state.getBQuestionnaire().getCurrentLanguage().equals(lang)) {
                // set questioning language
                state.setLanguage(lang);
                // reload the questionnaire in questioning state in the new language format
                state.setBQuestionnaire(di.dao().questionnaireDao().getQuestionnaire(state.getQuestionnaireId(), lang));
                // remember questioning language
                di.dao().propertyDao().setUTF(MQuestConfigurationKeys.QUESTIONING_LANGUAGE, lang, true);
            }
            setAppLanguage(lang);
        }

        else {
            // Nothing chosen keeps this form on screen.
            sf.setNextFormAvailable(false);
        }
    }


}
