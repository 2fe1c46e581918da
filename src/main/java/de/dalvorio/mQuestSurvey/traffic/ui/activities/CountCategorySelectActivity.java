/*
 * Shows one check box for each category CountConfig returns for the current questionnaire and
 * saves the user's choice. onMQuestCreate first loads the questionnaire, then initializes
 * categories, colors and limits in CountConfig before it reads the category list. The boxes are
 * pre-checked from the saved selection or from defaults. On OK, getSelection turns the boxes back
 * into an array indexed by category index, and an all-false array is rejected. A valid selection
 * is saved, applied to an active ride, and then the activity continues according to its mode.
 */
package de.dalvorio.mQuestSurvey.traffic.ui.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.traffic.TrafficConstants;
import de.dalvorio.mQuest.traffic.bl.CountModuleBLImpl;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.custom.traffic.CountTabsActivity;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.traffic.CountConfig;
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the count categories to count (check boxes over the enabled categories; at least one). The selection is
 * saved as property and in the current ride.
 * <p>
 * Extras: {@link TrafficConstants#COUNT_CATEGORY_INTENT} - {@link TrafficConstants#COUNT_CATEGORY_INTENT_DEFAULT}
 * (200: just choose, result OK), {@link TrafficConstants#COUNT_CATEGORY_INTENT_ON_START} (201: at the ride start, then
 * the questioning starts; extras {@code taskId}, {@code resultId}, {@code trainingMode}),
 * {@link TrafficConstants#COUNT_CATEGORY_INTENT_ON_COUNT_ACTIVITY} (202: from the count screen, which finished itself:
 * the count screen is opened again); {@code taskId}.
 */
public class CountCategorySelectActivity extends AbstractMQuestBaseActivity {

	/**
	 * Taken from the intent, with the default mode (200) when the extra is missing;
	 * onSelectionDone branches on it.
	 */
	private int mode;
	private String taskId;
	private String questionnaireName;
	private CountConfig.Category[] categories;
	/**
	 * Filled in category order in onMQuestCreate; each box carries its Category as tag.
	 */
	private final List<CheckBox> checkBoxes = new ArrayList<>();

	@Override
	protected void onMQuestCreate() {
		setContentView(R.layout.activity_count_category_select);
		Intent intent = getIntent();
		mode = intent.getIntExtra(TrafficConstants.COUNT_CATEGORY_INTENT, TrafficConstants.COUNT_CATEGORY_INTENT_DEFAULT);
		taskId = intent.getStringExtra(RideNumberActivity.EXTRA_TASK_ID);

		IQuestionnaire questionnaire = loadQuestionnaire();
		questionnaireName = questionnaire != null ? questionnaire.getQuestionnaireId() : null;
		CountConfig config = CountConfig.instance();
		// These initialize calls must run before getCategories so that the list reflects this
		// questionnaire.
		config.initializeCategories(questionnaire);
		config.initializeCategoryColors(questionnaire);
		config.initializeCategoryLimits(questionnaire);
		categories = config.getCategories(true);

		boolean[] selection;
		// Coming back from the count screen always restores the stored selection, even if
		// remembering is off for the questionnaire.
		if (mode == TrafficConstants.COUNT_CATEGORY_INTENT_ON_COUNT_ACTIVITY
				|| CountConfig.Category.Selection.doRemember(questionnaireName, this)) {
			selection = CountConfig.Category.Selection.load(this);
		} else {
			selection = CountConfig.Category.Selection.defaultValues(TrafficConstants.MAX_CATEGORIES);
		}

		((TextView) findViewById(R.id.count_category_select_title)).setText(I18NTexts.getI18NText("TRAFFIC_COUNT_CATEGORY_SELECT"));
		LinearLayout rows = (LinearLayout) findViewById(R.id.count_category_select_rows);
		for (CountConfig.Category category : categories) {
			CheckBox box = new CheckBox(this);
			box.setText(category.name);
			// A category whose index lies beyond the loaded array starts checked. For example,
			// index 5 with a 4-entry array is checked.
			box.setChecked(category.index >= selection.length || selection[category.index]);
			// getSelection reads the category back from this tag to find the array slot.
			box.setTag(category);
			rows.addView(box, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			checkBoxes.add(box);
		}

		Button ok = (Button) findViewById(R.id.count_category_select_ok_button);
		ok.setText(I18NTexts.getI18NText("OK_COMMAND_LABEL"));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSelectionDone();
			}
		});
	}

	/** The questionnaire of the running questioning, else the one of the task. */
	private IQuestionnaire loadQuestionnaire() {
		// A running questioning takes precedence over the task given in the extras.
		IQuestionnaire running = QuestioningController.getInstance().getQuestionnaire();
		if (running != null) {
			return running;
		}
		// Without a running questioning and a task id there is no questionnaire; the null is then
		// passed on to CountConfig.
		if (taskId == null) {
			return null;
		}
		IBTask task = MQuest.getInstance(this).getBaseFactory().getMQuestTaskBL().loadTaskById(taskId);
		if (task == null) {
			return null;
		}
		return MQuest.getInstance(this).getBaseFactory().getQnnaireDAO().getQuestionnaire(task.getQuestionnaire(), "");
	}

	/** @return the selection indexed by {@link CountConfig.Category#index}; disabled categories are off */
	boolean[] getSelection() {
		// Slots for categories without a box stay false, and boxes whose index is MAX_CATEGORIES
		// or more are dropped.
		boolean[] selection = new boolean[TrafficConstants.MAX_CATEGORIES];
		for (CheckBox box : checkBoxes) {
			CountConfig.Category category = (CountConfig.Category) box.getTag();
			if (category.index < selection.length) {
				selection[category.index] = box.isChecked();
			}
		}
		return selection;
	}

	void onSelectionDone() {
		final boolean[] selection = getSelection();
		// With nothing checked, the activity shows the prompt as a toast and stays open.
		if (!CountConfig.containsTrue(selection)) {
			Toast.makeText(this, I18NTexts.getI18NText("TRAFFIC_COUNT_CATEGORY_SELECT"), Toast.LENGTH_SHORT).show();
			return;
		}
		// The selection is stored before branching so the next load, for example in mode 202, sees
		// it.
		CountConfig.Category.Selection.save(selection, this);
		// The ride selection is only changed while a ride is active; otherwise only the property
		// is written.
		if (CountController.getInstance(this).hasActiveRide()) {
			CountModuleBLImpl.getInstance().setCategorySelection(selection);
		}

		switch (mode) {
		case TrafficConstants.COUNT_CATEGORY_INTENT_ON_START:
			final Intent intent = getIntent();
			// Copied into finals for the anonymous command. A missing result id extra becomes -1.
			final String qnnaire = questionnaireName;
			showWaitscreen("");
			new AbstractMQuestCommand(this) {
				@Override
				public void runCmd() {
					CountController.startQuestioning(activity, taskId, intent.getIntExtra(RideNumberActivity.EXTRA_RESULT_ID, -1),
							intent.getBooleanExtra(RideNumberActivity.EXTRA_TRAINING_MODE, false), qnnaire);
					// finish is posted to the UI thread and runs only after startQuestioning has
					// returned.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.finish();
						}
					});
				}
			}.startCommand();
			break;
		case TrafficConstants.COUNT_CATEGORY_INTENT_ON_COUNT_ACTIVITY:
			// The config flag chooses which count screen to reopen.
			Class<?> countScreen = CountConfig.instance().useCountScreen2 ? CountTabsActivity.class : CountModuleTabActivity.class;
			startActivity(new Intent(this, countScreen));
			finish();
			break;
		default:
			// Mode 200 and any unrecognized mode value end here.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}
}
