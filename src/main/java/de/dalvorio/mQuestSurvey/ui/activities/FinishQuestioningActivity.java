package de.dalvorio.mQuestSurvey.ui.activities;

import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.adaptor.InlineQuestionController;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.PreQningStartCommand;
import de.dalvorio.mQuestSurvey.ui.commands.ShowStartAfterQuestioningEndedCommando;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

/**
 * End of a questioning in the standalone app (started through {@code IntentBuilder.finishSurveyIntent} by
 * {@link QuestioningController#qningEnded(int, String)}): waits for running background uploads, uploads the results
 * of a finished survey if configured, cleans the questioning controller up and then starts the follow-up
 * questionnaire or shows the start screen.
 * <p>
 * Extras: {@value #EXTRA_FINISH_MODE} (end state: 1 finished, 2 paused, 3 cancelled, 4 other, 6/7 training finished /
 * cancelled), {@value #EXTRA_QNNAIRE_TO_FINISH}, {@value #EXTRA_NEXT_QNNAIRE} (follow-up questionnaire, may be null).
 */
public class FinishQuestioningActivity extends AbstractMQuestBaseActivity {

	public static final String EXTRA_FINISH_MODE = "finishMode";
	public static final String EXTRA_QNNAIRE_TO_FINISH = "qnnaireToFinish";
	public static final String EXTRA_NEXT_QNNAIRE = "nextQnnaire";

	/** End state of a regularly finished survey. */
	private static final int FINISHED_REGULAR_MODE = 1;

	/** Task type of survey tasks. */
	private static final int SURVEY_TASK_TYPE = 101;

	private int finishMode;
	private String qnnaireToFinish;
	private String nextQnnaire;

	@Override
	protected void onMQuestCreate() {
		super.onMQuestCreate();
		setContentView(R.layout.empty);
		showWaitscreen("");

		Bundle extras = getIntent().getExtras();
		finishMode = extras != null ? extras.getInt(EXTRA_FINISH_MODE, -1) : -1;
		qnnaireToFinish = extras != null ? extras.getString(EXTRA_QNNAIRE_TO_FINISH) : null;
		nextQnnaire = extras != null ? extras.getString(EXTRA_NEXT_QNNAIRE) : null;

		// the uploads between continuous surveys may still run: continue when they are done
		QuestioningController controller = QuestioningController.getInstance();
		controller.setContext(this);
		final QuestioningController.BackgroundSyncCommand backgroundSyncCommand = controller.getBackgroundSyncCommand();
		backgroundSyncCommand.setConfirmCommand(new AbstractMQuestCommand(this) {
			@Override
			public void runCmd() {
				if (Looper.myLooper() == Looper.getMainLooper()) {
					// the last background upload ended on the UI thread: the uploads and the start need a worker
					new Thread(new Runnable() {
						@Override
						public void run() {
							continueAfterQuestioning();
						}
					}).start();
				} else {
					continueAfterQuestioning();
				}
			}
		});

		// the questioning has ended (its end listener is gone): a new one needs a new controller
		QuestioningController.cleanQuestioningController();
		InlineQuestionController.cleanInstance();

		new AbstractMQuestCommand(this) {
			@Override
			public void runCmd() {
				backgroundSyncCommand.execute();
			}
		}.startCommand();
	}

	@Override
	public void onBackPressed() {
		// leaves by itself when done
	}

	private void continueAfterQuestioning() {
		if (finishMode == FINISHED_REGULAR_MODE) {
			uploadResultsIfConfigured();
		}
		nextCommand().execute();
	}

	private void uploadResultsIfConfigured() {
		if (StringUtil.isNullOrEmptyString(qnnaireToFinish)) {
			return;
		}
		IMQuestPropertiesDAO properties = MQuest.getInstance(this).getBaseFactory().getMQuestPropertiesDAO();
		boolean uploadAfterQning = Boolean.parseBoolean(properties.getUTF(MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING, false, true));
		ManagementController managementController = ManagementController.getInstance(this);
		if (uploadAfterQning) {
			LocalBroadcastUtils.setWaitLabel(this, I18NTexts.getI18NText("SYNC_WAIT_RESULT_LABEL"));
			try {
				managementController.syncResults(qnnaireToFinish);
			} catch (Exception e) {
				log.error("Upload of the results of " + qnnaireToFinish + " after the survey failed", e);
				final String message = e.getMessage();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast(StringUtil.isNullOrEmptyString(message) ? I18NTexts.getI18NText("SYNC_WAIT_RESULT_LABEL") : message,
								Toast.LENGTH_LONG);
					}
				});
			}
		}
		// backup of the data if configured (MQuestConfiguration.runBackupAfterFinishedQning)
		try {
			managementController.syncBackup(this, "");
		} catch (Exception e) {
			log.error("Backup after the survey failed", e);
		}
	}

	/**
	 * @return the start of the follow-up questionnaire of a finished survey, else the start screen
	 */
	private AbstractMQuestCommand nextCommand() {
		if (finishMode == FINISHED_REGULAR_MODE && !StringUtil.isNullOrEmptyString(nextQnnaire)) {
			String taskId = getSurveyTaskId(nextQnnaire);
			if (taskId != null) {
				return new PreQningStartCommand(this, taskId, -1, nextQnnaire);
			}
			log.error("No survey task for the follow-up questionnaire " + nextQnnaire);
		}
		return new ShowStartAfterQuestioningEndedCommando(this, finishMode);
	}

	private String getSurveyTaskId(String qnnaireName) {
		String[] surveyTasks = MQuest.getInstance(this).getBaseFactory().getTaskDAO()
				.loadTaskForQuestionnaireWithTaskType(qnnaireName, SURVEY_TASK_TYPE);
		return surveyTasks != null && surveyTasks.length > 0 ? surveyTasks[0] : null;
	}
}
