/*
 * Generates test results for one questionnaire and task from a dialog. runCmd builds, on the UI
 * thread, a view with a label and a count field, and shows it with an OK command. On OK, that
 * command starts a wait screen, reads the count and runs MonkeyTestResultGenerator. It then
 * reports success or the exception message in a dialog whose follow-up is ShowStartCommando.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.mQuestMobileCore.resultgenerator.MonkeyTestResultGenerator;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

public class ResultGenCommando extends AbstractMQuestCommand {

    private String questionnaire;
    private String taskId;

    /**
     * 
     * @param activity
     * @param questionnaireName
     * @param taskId
     */
    public ResultGenCommando(Activity activity, String questionnaireName, String taskId) {
        super(activity);
        this.taskId = taskId;
        this.questionnaire = questionnaireName;
    }

    @Override
    public void runCmd() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                View content = activity.getLayoutInflater().inflate(R.layout.mquest_result_generator, null);
                TextView lab = (TextView) content.findViewById(R.id.result_gen_label);
                lab.setText(I18NTexts.getI18NText("GENERATE_RESULTS"));
                // The field starts at "1" with the cursor after the last character, so the user
                // can edit the default directly.
                final EditText res = (EditText) content.findViewById(R.id.result_gen_result_cnt);
                res.setInputType(3);
                res.setText("1");
                res.setSelection(res.getText().length());

                AbstractMQuestCommand resultGenOkCommand = new AbstractMQuestCommand(activity) {

                    @Override
                    public void runCmd() {
                        LocalBroadcastUtils.startWaitScreen(activity, "");

                        // The count falls back to 1 when the text is not a number or is below 1:
                        // "25" gives 25, while "0" and "abc" both give 1.
                        int resultCount = 1;
                        try {
                            int res_cnt = Integer.parseInt(res.getText().toString());
                            if (res_cnt >= 1) {
                                resultCount = res_cnt;
                            }
                        }
                        catch (Exception e) {
                            // NOT NECESSARY
                        }
                        try {
                            // The activity must implement IProgressCallbackClient; if it does not,
                            // the cast fails inside this try and the error dialog shows instead.
                            MonkeyTestResultGenerator resultGenerator = new MonkeyTestResultGenerator(
                                (IProgressCallbackClient) activity, false);
                            resultGenerator.generateResults(questionnaire, taskId, resultCount, null, true);
                            DialogFactory.displayOkDialog(activity,
                                I18NTexts.getI18NText("GENERATE_RESULTS_TITLE"),
                                I18NTexts.getI18NText("GENERATE_RESULTS_SUCCESS_MSG"),
                                4, new ShowStartCommando(activity));
                        }
                        catch (Exception e) {
                            log.error("Error during gernereting Results", e);
                            // The error dialog uses a fixed title and the raw exception message,
                            // and also leads on to the start screen command.
                            DialogFactory.displayOkDialog(activity, "Error", e.getMessage(), 1,
                                new ShowStartCommando(activity));
                        }
                    }
                };
                DialogFactory.displayDialogWithView(activity,
                    I18NTexts.getI18NText("GENERATE_RESULTS_TITLE"), 5, content,
                    resultGenOkCommand, null, true);
            }
        });

    }

    @Override
    public String getCommandId() {
        return "resultgen";
    }
}
