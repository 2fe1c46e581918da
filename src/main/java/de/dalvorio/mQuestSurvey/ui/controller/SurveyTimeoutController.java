package de.dalvorio.mQuestSurvey.ui.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;

/**
 * Survey timeout: cancels the running survey ({@link QuestioningController#exitQuestioning()}, command 14) when the
 * user has not interacted for the configured time.
 * <p>
 * The time comes from the questionnaire element property {@value #PROPERTY_SURVEY_TIMEOUT_SECONDS} (seconds; absent
 * or &lt;= 0 disables the timeout). {@link QuestioningController} calls {@link #initializeCancelSurveyValues} when a
 * survey starts, {@link #handleSurveyTimeout(Activity)} to (re)start the countdown (the question screen does so on
 * each user interaction reported by {@code SurveyClickIntercepter}) and {@link #stopSurveyTimeout()} when the survey
 * ends. Questions with the element property {@code questioning_quesiton_deny_survey_timeout} are excluded by
 * QuestioningController.
 */
public class SurveyTimeoutController {

	/** Questionnaire element property: inactivity time in seconds after which the survey is cancelled. */
	public static final String PROPERTY_SURVEY_TIMEOUT_SECONDS = "questioning_survey_timeout";

	private static final long RETRY_WHILE_BUSY_MS = 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile int timeoutSeconds;
	private Runnable pendingTimeout;

	public SurveyTimeoutController() {
	}

	/**
	 * Reads the timeout of the questionnaire and stops a running countdown.
	 */
	public synchronized void initializeCancelSurveyValues(IQuestionnaire questionnaire) {
		stopSurveyTimeout();
		int seconds = 0;
		if (questionnaire != null && questionnaire.getElementproperties() != null) {
			try {
				seconds = new ElementPropertiesReader(questionnaire.getElementproperties())
						.getElementProperty(PROPERTY_SURVEY_TIMEOUT_SECONDS, 0);
			} catch (RuntimeException e) {
				seconds = 0;
			}
		}
		timeoutSeconds = Math.max(0, seconds);
	}

	/**
	 * @return true if the questionnaire of the current survey defines a timeout
	 */
	public boolean isTimeoutEnabled() {
		return timeoutSeconds > 0;
	}

	/**
	 * (Re)starts the countdown; when it expires the survey shown by the activity is cancelled.
	 */
	public synchronized void handleSurveyTimeout(final Activity activity) {
		stopSurveyTimeout();
		if (!isTimeoutEnabled() || activity == null) {
			return;
		}
		schedule(activity, timeoutSeconds * 1000L);
	}

	/**
	 * Stops the countdown.
	 */
	public synchronized void stopSurveyTimeout() {
		if (pendingTimeout != null) {
			handler.removeCallbacks(pendingTimeout);
			pendingTimeout = null;
		}
	}

	private void schedule(final Activity activity, long delayMs) {
		pendingTimeout = new Runnable() {
			@Override
			public void run() {
				onTimeout(this, activity);
			}
		};
		handler.postDelayed(pendingTimeout, delayMs);
	}

	private void onTimeout(Runnable timeout, final Activity activity) {
		synchronized (this) {
			if (pendingTimeout != timeout) {
				// stopped or rescheduled meanwhile
				return;
			}
			pendingTimeout = null;
			if (activity.isFinishing()) {
				return;
			}
			if (AbstractMQuestBaseActivity.isUIEventHandled()) {
				// another command is running (it would drop this one): try again shortly
				schedule(activity, RETRY_WHILE_BUSY_MS);
				return;
			}
		}
		new AbstractMQuestCommand<Void, Void>(activity) {
			@Override
			public void runCmd() {
				QuestioningController.getInstance().exitQuestioning();
			}
		}.startCommand();
	}
}
