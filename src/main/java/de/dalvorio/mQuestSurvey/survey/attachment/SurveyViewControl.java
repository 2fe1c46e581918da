/*
 * Opens the survey's side screens: question hints, question help, the project description, survey
 * notes and survey language selection. Each public method reads its data from the question-type
 * controller and its questionnaire. Where needed it runs the text through
 * SurveyText.prepareImageReferences, then starts a dedicated activity with string extras. Help is
 * routed three ways: a help resource file goes to an image or PDF viewer, a PDF attachment goes to
 * AttachmentController, and anything else opens the full-screen help text. The only shared state
 * is the lazily created singleton.
 */
package de.dalvorio.mQuestSurvey.survey.attachment;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.types.MediaType;
import de.dalvorio.mQuestSurvey._mq.ui.generic.ImageWebviewActivity;
import de.dalvorio.mQuestSurvey._mq.ui.survey.HelpAndHintActivity;
import de.dalvorio.mQuestSurvey._mq.ui.survey.ProjectDescriptionActivity;
import de.dalvorio.mQuestSurvey._mq.ui.survey.SurveyNotesActivity;
import de.dalvorio.mQuestSurvey._mq.ui.survey.language.SurveyLanguageSelectActivity;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.survey.text.SurveyText;
import de.dalvorio.mQuestSurvey.ui.commands.ShowProjectDataCommand;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;
import de.dalvorio.mQuestSurvey.ui.controller.MediaAttachmentController;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.File;

/**
 * Handles functionality related to project description and help text.
 *
 */

public class SurveyViewControl {
    // --------------------------------------------------
    // members
    // --------------------------------------------------

    private static SurveyViewControl instance;


    // --------------------------------------------------
    // constructors
    // --------------------------------------------------


    private SurveyViewControl() {
    }


    /**
     * Creates the instance on first call; every later call returns that same object.
     */
    public static SurveyViewControl instance() {
        if (instance == null)
            instance = new SurveyViewControl();
        return instance;
    }


    // --------------------------------------------------
    // private methods
    // --------------------------------------------------


    private void toast(String message, Activity activity) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }


    private String i18n(String key) {
        return I18NTexts.getI18NText(key);
    }


    // --------------------------------------------------
    // public methods
    // --------------------------------------------------

    public void presentHint(String hintText, IQuestionTypeController controller, Activity activity) {

        // Without a controller there is no task id or questionnaire name to resolve images, so
        // only a toast is shown and no screen opens.
        if (controller == null) {
            toast("Cannot load hint", activity);
            return;
        }

        String taskId = controller.getTaskId();
        String qnnaireName = controller.getQnnaireName();

        // Image references in the hint are resolved against the current task, questionnaire and
        // data set status before the text is handed to the activity.
        String preparedText = SurveyText.prepareImageReferences(activity, hintText, taskId, qnnaireName, controller.getDataSetStatus());

        Intent launchIntent = new Intent(activity, HelpAndHintActivity.class);
        launchIntent.putExtra("screen-title", i18n("QUESTIONING_HINT_ALERT_TITLE"));
        launchIntent.putExtra("text", preparedText);
        launchIntent.putExtra("questionnaire-name", qnnaireName);
        // Request code 99 lets the caller's onActivityResult tell the hint screen apart from help
        // (98), notes (218) and language selection (219).
        activity.startActivityForResult(launchIntent, 99);
    }


    /**
     * Both casts assume the element implements IQuestion and IBQuestion. The resource and PDF
     * branches use the controller without a null check. Resource help is checked first, then a PDF
     * attachment; everything else falls through to full-screen text.
     */
    public void presentHelp(ISurveyElement surveyElement, IQuestionTypeController controller, Activity activity) {

        String help = ((IQuestion) surveyElement).getHelp();
        String attachment = ((IBQuestion) surveyElement).getAttachment();

        if (SurveyModel.helpTextIsResource(surveyElement)) {

            // External help files are resolved under the device's external storage root, so that
            // storage must be available first.
            if (SurveyModel.isExternalHelpResource(surveyElement)) {
                if (!FilePersistence.isExternalStorageAvailable()) {
                    toast("Cannot access device storage!", activity);
                    return;
                }
                File externalStorage = FilePersistence.getExternalStorageRoot();
                String resourceRoot = SurveyModel.externalResourceRoot(controller.getQuestionnaire(), "Documents");

                String unixSep = "/";
                // Each forward slash is replaced with the platform separator. For example, a root
                // "P/Documents" and help "img/a.png" give the relative path
                // "P/Documents/img/a.png" under the storage root.
                resourceRoot = resourceRoot.replaceAll(unixSep, File.separator);
                help = help.replaceAll(unixSep, File.separator);

                String filePath = resourceRoot + File.separator + help;
                File resource = new File(externalStorage, filePath);

                presentHelpResource(resource, surveyElement.getHeader(), activity);

            } else {
                // Non-external help resources are looked up as attachments of the current task and
                // questionnaire.
                File helpResource = MediaAttachmentController.getAttachmentFile(help, controller.getTaskId(), controller.getQnnaireName());
                presentHelpResource(helpResource, surveyElement.getHeader(), activity);
            }

        } else if (MediaType.isPdfFile(attachment)) {
            // A PDF attachment is opened through AttachmentController, which shows an install
            // prompt if no PDF viewer exists.
            File pdf = MediaAttachmentController.getAttachmentFile(attachment, controller.getTaskId(), controller.getQnnaireName());
            AttachmentController.getInstance().presentPdf(pdf, activity);

        } else
            presentHelpFullscreen(surveyElement, controller, activity);
    }


    private void presentHelpResource(File resourceFile, String surveyElementTitle, Activity activity) {
        FilePersistence filePersistence = new FilePersistence();

        // A missing file ends with a toast naming it; nothing is launched.
        if (!resourceFile.exists()) {
            toast("Cannot find file: " + resourceFile.getName(), activity);
            return;
        }

        // 102 = image file, 104 = PDF file
        short fileType = filePersistence.getFileType(resourceFile);
        // Only the image and PDF type codes are handled; any other code shows an unsupported-type
        // toast.
        switch (fileType) {
            case 102:
                // Try to display the image within an mQuest SAF...
                Intent launchIntent = new Intent(activity, ImageWebviewActivity.class);
                launchIntent.putExtra("screen-title", surveyElementTitle);
                launchIntent.putExtra("image-uri", "file://" + resourceFile.getAbsolutePath());
                launchIntent.putExtra("optimal-zoom", true);
                activity.startActivity(launchIntent);
                break;
            case 104:
                AttachmentController.getInstance().presentPdf(resourceFile, activity);
                break;
            default:
                toast("File type not supported!", activity);
                return;
        }
    }


    private void presentHelpFullscreen(ISurveyElement surveyElement, IQuestionTypeController controller, Activity activity) {

        // Either argument being null aborts with a toast before any cast or lookup.
        if (controller == null || surveyElement == null) {
            toast("Cannot load help", activity);
            return;
        }

        String taskId = controller.getTaskId();
        String qnnaireName = controller.getQnnaireName();
        IBQuestion question = (IBQuestion) surveyElement;

        String helpText = question.getHelp();
        // The legacy help image id is forwarded as its own extra, separate from the prepared help
        // text.
        long helpImageId = question.getHelpImageId();

        String preparedText = SurveyText.prepareImageReferences(activity, helpText, taskId, qnnaireName, controller.getDataSetStatus());

        Intent launchIntent = new Intent(activity, HelpAndHintActivity.class);
        launchIntent.putExtra("screen-title", i18n("QUESTIONING_HELP_ALERT_TITLE"));
        launchIntent.putExtra("text", preparedText);
        launchIntent.putExtra("questionnaire-name", qnnaireName);
        launchIntent.putExtra("legacy-image-data", helpImageId);
        activity.startActivityForResult(launchIntent, 98);
    }


    /**
     * The controller is dereferenced without a null check. The questionnaire's own setting chooses
     * between the full-screen description and the dialog.
     */
    public void presentProjectData(IQuestionTypeController controller, Activity activity) {

        IQuestionnaire qnnr = controller.getQuestionnaire();
        if (SurveyModel.isFullScreenProjectDescription(qnnr))
            presentFullScreenProjectDescription(controller, qnnr, activity);
        else
            presentProjectDataDialog(qnnr, activity, true);
    }


    private void presentFullScreenProjectDescription(IQuestionTypeController controller, IQuestionnaire qnnr, Activity activity) {

        if (qnnr == null || controller == null) {
            toast("Cannot load description", activity);
            return;
        }

        String screenTitle = i18n("QUESTIONING_PRJDATA_TITLE");
        // Expressions in the description are replaced first, and image references are resolved
        // afterwards on the result. The questionnaire name here is the questionnaire's id, not the
        // controller's name.
        String description = controller.getReplacedExpressionText(qnnr.getQuestionnairedesc());
        String taskId = controller.getTaskId();
        String qnnaireName = qnnr.getQuestionnaireId();

        String preparedDescription = SurveyText.prepareImageReferences(activity, description, taskId, qnnaireName, controller.getDataSetStatus());

        Intent launchIntent = new Intent(activity, ProjectDescriptionActivity.class);
        launchIntent.putExtra("screen-title", screenTitle);
        launchIntent.putExtra("description-text", preparedDescription);
        launchIntent.putExtra("questionnaire-name", qnnaireName);
        // Started without a request code, so no result comes back to the caller.
        activity.startActivity(launchIntent);
    }


    public void presentProjectDataDialog(IQuestionnaire qnnr, Activity activity, boolean useDefaultFonts) {
        // presentProjectData always passes true for default fonts; other callers may choose.
        new ShowProjectDataCommand(activity, qnnr, useDefaultFonts).startCommand();
    }


    public void presentSurveyNotes(IQuestionTypeController controller, Activity activity) {

        IQuestionnaire qnnr = controller.getQuestionnaire();
        // The notes text is the current response to the question bound to the questionnaire's
        // notes variable.
        String notes = getSurveyNotesText(controller, qnnr);
        String title = SurveyModel.getSurveyNotesLabel(qnnr);

        Intent launchIntent = new Intent(activity, SurveyNotesActivity.class);
        launchIntent.putExtra("screen-title", title);
        launchIntent.putExtra("notes-text", notes);
        activity.startActivityForResult(launchIntent, 218);
    }


    private String getSurveyNotesText(IQuestionTypeController controller, IQuestionnaire qnnr) {
        // Looks up the question for the notes variable, then that question's response text.
        String textVariable = SurveyModel.surveyNotesVariable(qnnr);

        try {
            return controller.getResponse(controller.getQuestionVariable(textVariable).getQuestionId()).getResponseText();
        } catch (IllegalArgumentException iae) {
            return "";
        }
    }


    public void presentSurveyLanguageSelect(IQuestionTypeController controller, Activity activity) {

        IQuestionnaire qnnr = controller.getQuestionnaire();
        String[] availableLanguageCodes = qnnr.getLanguages();
        String selectedLanguageCode = qnnr.getCurrentLanguage();

        // get the survey setting that controls whether the selected language should
        // be used as the default language in subsequently loaded surveys
        IMQuestPropertiesDAO mQuestPropertiesDAO = MQuest.getInstance(activity).getBaseFactory().getMQuestPropertiesDAO();
        // This setting is forwarded to the selection screen, which decides what to do with the
        // chosen language.
        boolean useSelectedLangAsDefaultLang = mQuestPropertiesDAO.getBoolean(MQuestConfigurationKeys.USE_SELECTED_LANG_IN_SURVEY_AS_DEFAULT_SURVEY_LANG, true, true);
        // retrieve the current default survey language
        String defaultSurveyLanguageCode = mQuestPropertiesDAO.getQnnaireLanguage();

        // The screen receives all language codes, the one currently in use and the stored default;
        // its result returns under request code 219.
        Intent launchIntent = new Intent(activity, SurveyLanguageSelectActivity.class);
        launchIntent.putExtra("AVAILABLE_LANGUAGE_CODES", availableLanguageCodes);
        launchIntent.putExtra("SELECTED_LANGUAGE_CODE", selectedLanguageCode);
        launchIntent.putExtra("USE_SELECTED_LANGUAGE_AS_DEFAULT", useSelectedLangAsDefaultLang);
        launchIntent.putExtra("DEFAULT_LANGUAGE", defaultSurveyLanguageCode);
        activity.startActivityForResult(launchIntent, 219);
    }
}
