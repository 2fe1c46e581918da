/*
 * Resolves an entered ride number and starts the ride, switching between the UI thread and the
 * backend command thread. The UI thread parses the entry and queues lookUpRide, which resolves the
 * ride id and checks whether it is already in use. It confirms an unknown number through a yes/no
 * dialog and passes the result to chooseModeOrStart. That method either starts at once with mode 0
 * or shows the ride-exists chooser on the UI thread, whose choice is sent back to the backend.
 * startRideAndQuestioning then saves the category selection, starts the ride, opens the category
 * selection or the questioning, and finishes. The task id, result id and training flag are read
 * once when the screen is created.
 */
package de.dalvorio.mQuestSurvey.traffic.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;
import de.dalvorio.mQuest.traffic.TrafficConstants;
import de.dalvorio.mQuest.traffic.bl.RideBL;
import de.dalvorio.mQuest.traffic.model.IAclRideObject;
import de.dalvorio.mQuest.traffic.model.RideListEntry;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.traffic.CountConfig;
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

/**
 * Entry of the ride number before a traffic survey (pre-questioning action RidenumberPreQningModule).
 * <p>
 * Extras: {@code taskId} (String), {@code resultId} (int, -1 for a new data set), {@code trainingMode} (boolean). The
 * number is looked up in the ride ACL (by id, else by ride name). If rides with that number exist on the device, the
 * interviewer chooses to continue their counts ({@link TrafficConstants#RIDE_EXIST_PRESET_COUNTS}), to count anew and
 * drop them ({@link TrafficConstants#RIDE_EXIST_DELETE_AND_CREATE_NEW_COUNTS_DELETE}) or to count anew and keep them
 * ({@link TrafficConstants#RIDE_EXIST_KEEP_AND_CREATE_NEW_COUNTS}). Then the ride starts (status 4 in training mode),
 * the count categories are chosen if the questionnaire has more than one, and the questioning starts.
 */
public class RideNumberActivity extends AbstractMQuestBaseActivity {

	/**
	 * These keys are also used to forward the same values to CountCategorySelectActivity.
	 */
	public static final String EXTRA_TASK_ID = "taskId";
	public static final String EXTRA_RESULT_ID = "resultId";
	public static final String EXTRA_TRAINING_MODE = "trainingMode";

	private String taskId;
	private int resultId;
	private boolean trainingMode;
	private EditText input;

	@Override
	protected void onMQuestCreate() {
		setContentView(R.layout.activity_ride_number);
		Intent intent = getIntent();
		taskId = intent.getStringExtra(EXTRA_TASK_ID);
		resultId = intent.getIntExtra(EXTRA_RESULT_ID, -1);
		trainingMode = intent.getBooleanExtra(EXTRA_TRAINING_MODE, false);

		((TextView) findViewById(R.id.ride_number_label)).setText(I18NTexts.getI18NText("TRAFFIC_RIDE_NUMBER_LABEL"));
		input = (EditText) findViewById(R.id.ride_number_input);
		// Limits how many characters can be typed, so the text passed to the lookup never exceeds
		// this length.
		input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(TrafficConstants.RIDE_NUMBER_MAX_LENGTH)});
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action is handled; returning false leaves other editor actions to
				// their default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					onRideNumberEntered();
					return true;
				}
				return false;
			}
		});

		Button ok = (Button) findViewById(R.id.ride_number_ok_button);
		ok.setText(I18NTexts.getI18NText("OK_COMMAND_LABEL"));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRideNumberEntered();
			}
		});
		Button cancel = (Button) findViewById(R.id.ride_number_cancel_button);
		cancel.setText(I18NTexts.getI18NText("CANCEL_COMMAND_LABEL"));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** Checks the number entered and starts looking it up. */
	void onRideNumberEntered() {
		final String text = input.getText().toString().trim();
		final long rideId;
		try {
			// Empty text, letters or a number too large for a long end here with a toast, and the
			// screen stays open for another try.
			rideId = Long.parseLong(text);
		} catch (NumberFormatException e) {
			Toast.makeText(this, I18NTexts.getI18NText("GENERIC_INVALID_INPUT"), Toast.LENGTH_SHORT).show();
			return;
		}
		// The wait screen covers the backend lookup; every path in lookUpRide stops it before
		// showing a dialog or moving on.
		showWaitscreen("");
		new AbstractMQuestCommand(this) {
			@Override
			public void runCmd() {
				lookUpRide(text, rideId);
			}
		}.startCommand();
	}

	/** Runs in the backend thread. */
	private void lookUpRide(String text, long enteredId) {
		IBTask task = MQuest.getInstance(this).getBaseFactory().getMQuestTaskBL().loadTaskById(taskId);
		// Without a task the flow stops here with a warning; the screen is not finished.
		if (task == null) {
			stopWaitScreen();
			DialogFactory.displayOkDialog(this, I18NTexts.getI18NText("GENERIC_WARNING"), "Task " + taskId + " not found.", 1, null);
			return;
		}
		final String qnnaire = task.getQuestionnaire();
		RideBL rideBL = RideBL.getInstance();

		long rideId = enteredId;
		// The ride is first looked up by the parsed id and, only if that fails, by the raw text as
		// ride name.
		boolean known = rideBL.rideExists(taskId, qnnaire, rideId);
		if (!known) {
			IAclBaseObject[] byName = rideBL.getRideByName(taskId, qnnaire, text);
			// Only the first match is used, and only if it is a ride object.
			if (byName != null && byName.length > 0 && byName[0] instanceof IAclRideObject) {
				RideListEntry ride = ((IAclRideObject) byName[0]).getRide();
				if (ride != null && ride.getRideId() != null) {
					try {
						// Example: 15 is not found as an id, but a ride named "15" has id " 302 ",
						// so the ride id becomes 302; an id that does not parse leaves 15.
						rideId = Long.parseLong(ride.getRideId().trim());
						known = true;
					} catch (NumberFormatException e) {
						// keep the number entered
					}
				}
			}
		}

		final long finalRideId = rideId;
		// Checked with the resolved id, on the backend thread, before any dialog is shown.
		final boolean alreadyUsed = rideBL.isRideIDAlreadyUsed(qnnaire, rideId);
		stopWaitScreen();
		// For an unknown number, Yes continues with the number as entered; No has no command and
		// simply ends the flow.
		if (!known) {
			DialogFactory.displayYesOrNoDialog(this, I18NTexts.getI18NText("GENERIC_WARNING"),
					I18NTexts.getI18NText("TRAFFIC_RIDE_NUMBER_UNKNOWN"), 4,
					new AbstractMQuestCommand(this) {
						@Override
						public void runCmd() {
							chooseModeOrStart(finalRideId, alreadyUsed);
						}
					}, null);
		} else {
			chooseModeOrStart(finalRideId, alreadyUsed);
		}
	}

	private void chooseModeOrStart(final long rideId, boolean alreadyUsed) {
		if (!alreadyUsed) {
			startRideAndQuestioning(rideId, 0);
			return;
		}
		// Called from the backend thread or a dialog command, so the chooser is built on the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showRideExistsDialog(rideId);
			}
		});
	}

	private void showRideExistsDialog(final long rideId) {
		// Skips the dialog if the screen is already closing by the time the UI thread runs this.
		if (isFinishing()) {
			return;
		}
		// Kept in the same order as the labels, so the chosen item index picks the matching mode.
		final int[] modes = {TrafficConstants.RIDE_EXIST_PRESET_COUNTS, TrafficConstants.RIDE_EXIST_DELETE_AND_CREATE_NEW_COUNTS_DELETE,
				TrafficConstants.RIDE_EXIST_KEEP_AND_CREATE_NEW_COUNTS};
		String[] labels = {I18NTexts.getI18NText("TRAFFIC_RIDE_EXISTS_PRESET_COUNTS"),
				I18NTexts.getI18NText("TRAFFIC_RIDE_EXISTS_DELETE_COUNTS"),
				I18NTexts.getI18NText("TRAFFIC_RIDE_EXISTS_KEEP_COUNTS")};
		// The cancel button has no listener; it only closes the dialog and leaves the screen open.
		new AlertDialog.Builder(this)
				.setTitle(I18NTexts.getI18NText("TRAFFIC_RIDE_EXISTS_TITLE"))
				.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, final int which) {
						showWaitscreen("");
						new AbstractMQuestCommand(RideNumberActivity.this) {
							@Override
							public void runCmd() {
								startRideAndQuestioning(rideId, modes[which]);
							}
						}.startCommand();
					}
				})
				.setNegativeButton(I18NTexts.getI18NText("CANCEL_COMMAND_LABEL"), null)
				.show();
	}

	/**
	 * Starts the ride (mode 0: new ride, else the mode chosen for an existing ride number) and continues with the
	 * category selection or the questioning. Runs in the backend thread.
	 */
	void startRideAndQuestioning(long rideId, int mode) {
		IBTask task = MQuest.getInstance(this).getBaseFactory().getMQuestTaskBL().loadTaskById(taskId);
		String qnnaire = task.getQuestionnaire();
		IBQuestionnaire questionnaire = MQuest.getInstance(this).getBaseFactory().getQnnaireDAO().getQuestionnaire(qnnaire, "");

		// Uses the remembered selection if enabled for this questionnaire, otherwise the defaults.
		// It saves either way, so CountModuleTabActivity later loads the same selection.
		boolean[] selection = CountConfig.Category.Selection.doRemember(qnnaire, this)
				? CountConfig.Category.Selection.load(this)
				: CountConfig.Category.Selection.defaultValues(TrafficConstants.MAX_CATEGORIES);
		CountConfig.Category.Selection.save(selection, this);

		try {
			if (mode == 0) {
				RideBL.getInstance().startRide(task, rideId, trainingMode, selection);
			} else {
				RideBL.getInstance().updateRideStatusAndStart(mode, task, rideId, trainingMode, selection);
			}
		} catch (RuntimeException e) {
			log.error("Could not start ride " + rideId, e);
			stopWaitScreen();
			// String.valueOf turns a null message into the text "null" instead of failing.
			DialogFactory.displayOkDialog(this, I18NTexts.getI18NText("GENERIC_WARNING"), String.valueOf(e.getMessage()), 1, null);
			return;
		}
		// Resets the item offset to 0 before any count screen opens for the new ride.
		CountController.getInstance(this).setItemOffset(0);

		// Counts the categories the questionnaire enables, not the saved selection; with two or
		// more, the selection screen comes first.
		if (countEnabledCategories(questionnaire) > 1) {
			Intent select = new Intent(this, CountCategorySelectActivity.class);
			select.putExtra(TrafficConstants.COUNT_CATEGORY_INTENT, TrafficConstants.COUNT_CATEGORY_INTENT_ON_START);
			select.putExtra(EXTRA_TASK_ID, taskId);
			select.putExtra(EXTRA_RESULT_ID, resultId);
			select.putExtra(EXTRA_TRAINING_MODE, trainingMode);
			startActivity(select);
		} else {
			CountController.startQuestioning(this, taskId, resultId, trainingMode, qnnaire);
		}
		// Finishing is posted to the UI thread because this method runs on the backend thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	/**
	 * Counts the questionnaire's categories whose enabled flag is set.
	 */
	private static int countEnabledCategories(IBQuestionnaire questionnaire) {
		int enabled = 0;
		for (CountConfig.Category category : CountConfig.getCategories(questionnaire)) {
			if (category.enabled) {
				enabled++;
			}
		}
		return enabled;
	}
}
