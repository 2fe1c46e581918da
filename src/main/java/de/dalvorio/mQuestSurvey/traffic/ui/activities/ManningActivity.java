package de.dalvorio.mQuestSurvey.traffic.ui.activities;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.traffic.TrafficConstants;
import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.traffic.CountConfig;
import de.dalvorio.mQuestSurvey.traffic.CountValues;
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity;

/**
 * Edits the manning (occupancy) of a stop for the enabled count categories.
 * <p>
 * Extras: {@link TrafficConstants#STOP_IDX_EXTRA_KEY} (stop index, 1-based), {@link TrafficConstants#CATEGORY_IDX_EXTRA_KEY}
 * ({@link CountConfig.Category#index} of the category whose field gets the focus). On OK the count is stored and the
 * result code is {@link #RESULT_MANNING_EDITED} with the int arrays {@link TrafficConstants#MANNING_OLD_VALUES} and
 * {@link TrafficConstants#MANNING_NEW_VALUES}, indexed like {@code CountConfig.getCategories(true)}, empty = 0.
 */
public class ManningActivity extends AbstractMQuestBaseActivity {

	/** Result code after the manning was stored (the caller tests the result code). */
	public static final int RESULT_MANNING_EDITED = 99;

	private CountController controller;
	private CountConfig.Category[] categories;
	private EditText[] fields;
	private int stopIdx;

	@Override
	protected void onMQuestCreate() {
		setContentView(R.layout.activity_manning);
		controller = CountController.getInstance(this);
		controller.initializeCountConfig();
		categories = CountConfig.instance().getCategories(true);

		Intent intent = getIntent();
		stopIdx = intent.getIntExtra(TrafficConstants.STOP_IDX_EXTRA_KEY, controller.getSelectedListIdx() + 1);
		int focusCategoryIndex = intent.getIntExtra(TrafficConstants.CATEGORY_IDX_EXTRA_KEY, -1);

		ICount count = controller.getCount(stopIdx);
		String stopName = count.getStopName();
		((TextView) findViewById(R.id.manning_title)).setText(
				I18NTexts.getI18NText("MANNING_TITLE") + ": " + stopIdx + (stopName != null ? "  " + stopName : ""));

		LinearLayout rows = (LinearLayout) findViewById(R.id.manning_rows);
		fields = new EditText[categories.length];
		EditText focus = null;
		for (int i = 0; i < categories.length; i++) {
			CountConfig.Category category = categories[i];
			TextView label = new TextView(this);
			label.setText(category.name);
			rows.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			EditText field = new EditText(this);
			field.setInputType(InputType.TYPE_CLASS_NUMBER);
			field.setSingleLine(true);
			field.setSelectAllOnFocus(true);
			Integer value = new CountValues(category.userIndex).getManning(count);
			field.setText(value != null ? String.valueOf(value) : "");
			field.setEnabled(category.canCount(3));
			rows.addView(field, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			fields[i] = field;
			if (category.index == focusCategoryIndex && category.canCount(3)) {
				focus = field;
			}
		}
		if (focus != null) {
			focus.requestFocus();
		}

		Button ok = (Button) findViewById(R.id.manning_ok_button);
		ok.setText(I18NTexts.getI18NText("OK_COMMAND_LABEL"));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				storeAndFinish();
			}
		});
		Button cancel = (Button) findViewById(R.id.manning_cancel_button);
		cancel.setText(I18NTexts.getI18NText("CANCEL_COMMAND_LABEL"));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/** Stores the values entered and returns the old and new values. */
	void storeAndFinish() {
		ICount count = controller.getCount(stopIdx);
		int[] oldValues = new int[categories.length];
		int[] newValues = new int[categories.length];
		for (int i = 0; i < categories.length; i++) {
			CountValues values = new CountValues(categories[i].userIndex);
			Integer oldValue = values.getManning(count);
			Integer newValue = parse(fields[i], oldValue);
			values.setManning(count, newValue);
			oldValues[i] = oldValue != null ? oldValue : 0;
			newValues[i] = newValue != null ? newValue : 0;
		}
		controller.storeCount(count);

		Intent data = new Intent();
		data.putExtra(TrafficConstants.STOP_IDX_EXTRA_KEY, stopIdx);
		data.putExtra(TrafficConstants.MANNING_OLD_VALUES, oldValues);
		data.putExtra(TrafficConstants.MANNING_NEW_VALUES, newValues);
		setResult(RESULT_MANNING_EDITED, data);
		finish();
	}

	/** @return the number entered (a count: not below 0), null if empty, the old value if it is no number */
	public static Integer parse(EditText field, Integer oldValue) {
		String text = field.getText().toString().trim();
		if (text.length() == 0) {
			return null;
		}
		try {
			return Math.max(0, Integer.parseInt(text));
		} catch (NumberFormatException e) {
			return oldValue;
		}
	}
}
