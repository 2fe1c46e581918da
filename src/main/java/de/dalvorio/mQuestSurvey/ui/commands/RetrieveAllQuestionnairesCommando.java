/*
 * Opens the questionnaire deletion screen for one task type. It collects the questionnaire names
 * for that type, maps them to versioned names through ManagementController and starts
 * DeleteQuestionnaires with them. When that list is null or empty, it shows a no-projects dialog
 * instead. Type 100 is handled apart: it starts from every questionnaire and excludes those listed
 * for type 102.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.activities.DeleteQuestionnaires;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

import java.util.Vector;

public class RetrieveAllQuestionnairesCommando extends AbstractMQuestCommand {

    /** {@link ManagementController} to get the questionnaire versions. */
    private ManagementController managementController;
    private int qnnaireTaskType;

    public RetrieveAllQuestionnairesCommando(Activity activity, int qnnaireTaskType) {
        super(activity);
        managementController = ManagementController.getInstance(activity);
        this.qnnaireTaskType = qnnaireTaskType;
    }

    @Override
    public void runCmd() {
        ITaskDAO tDAO = MQuest.getInstance(activity).getBaseFactory().getTaskDAO();
        String[] notResultProjects = null;
        if (qnnaireTaskType == 100) {
            // get all questionnaire names and remove the QUALITATIVE_SURVEYS names
            IQuestionnaireDAO qDAO = MQuest.getInstance(activity).getBaseFactory().getQnnaireDAO();
            // get all qualitative surveys from task types
            notResultProjects = tDAO.loadQuestionnaireNameList(102);
            String[] allQuestionnaires = qDAO.getQuestionnaireList();
            Vector resultProjects = StringUtil.getExclusiveSubset(allQuestionnaires, notResultProjects);
            // notResultProjects is reused to hold the remaining names, copied out of the Vector
            // into a new array of its size.
            notResultProjects = new String[resultProjects.size()];
            resultProjects.copyInto(notResultProjects);
        }
        else {
            notResultProjects = tDAO.loadQuestionnaireNameList(qnnaireTaskType);
        }
        // Both branches feed the same versioned lookup, whose result decides between the deletion
        // screen and the dialog.
        String[] qnnaireNames = managementController.getVersionQnaireArray(notResultProjects);
        if (qnnaireNames != null && qnnaireNames.length > 0) {
            Intent startIntent = new Intent(activity, DeleteQuestionnaires.class);
            startIntent.putExtra("delete_questionnaire_list", qnnaireNames);
            // The names travel in the delete_questionnaire_list extra, and the screen is started
            // for a result with 214.
            activity.startActivityForResult(startIntent, 214);
        }
        else {
            DialogFactory.displayOkDialog(activity, I18NTexts.getI18NText("GENERIC_NO_PROJECTS"),
                I18NTexts.getI18NText("START_SCREEN_NO_PROJECTS_ON_DEVICE_MSG"), 2,
                null);
        }

    }

    @Override
    public String getCommandId() {
        return "deleteqning";
    }

}
