/*
 * Snapshots a stop's out and in values for one category, then lets the interviewer edit them in a
 * dialog built in code on the UI thread. The row labels come from the category's column texts on
 * count screen 2, or else from the questionnaire's count labels. On OK the parsed values are
 * written into the same ICount inside a BackendThread task, stored, and passed to report together
 * with the snapshot. Cancel calls report straight from its click listener with the snapshot as
 * both old and new values. report converts empty (null) values to 0 before calling the Callback.
 */
package de.dalvorio.mQuestSurvey.traffic.ui.commands;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuestSurvey.traffic.CountConfig;
import de.dalvorio.mQuestSurvey.traffic.CountValues;
import de.dalvorio.mQuestSurvey.traffic.ui.activities.ManningActivity;
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.BackendThread;

/**
 * Lets the interviewer correct the out and in values of a category at a stop. On OK the values are stored; then (and
 * also on cancel, with unchanged values) the callback gets the old and new values, index 0 = out, 1 = in, empty = 0.
 * The callback runs in the backend thread.
 */
public class ShowCorrectCountDialogCommand extends AbstractMQuestCommand {

	/** Receives the result of the correction. */
	public interface Callback {
		/**
		 * @param stopIdx
		 *            the stop corrected
		 * @param oldValues
		 *            {out, in} before
		 * @param newValues
		 *            {out, in} after
		 */
		void onCorrected(int stopIdx, int[] oldValues, int[] newValues);
	}

	/**
	 * Positions in the {out, in} arrays that are passed to report and to the Callback.
	 */
	private static final int OUT = 0;
	private static final int IN = 1;

	private final CountConfig.Category category;
	private final int stopIdx;
	private final boolean newModule;
	private final Callback callback;

	/**
	 * @param stopIdx
	 *            stop index (1-based)
	 * @param newModule
	 *            true for count screen 2 (its column titles name the values)
	 */
	public ShowCorrectCountDialogCommand(Activity activity, CountConfig.Category category, int stopIdx, boolean newModule, Callback callback) {
		super(activity);
		this.category = category;
		this.stopIdx = stopIdx;
		this.newModule = newModule;
		this.callback = callback;
	}

	@Override
	public void runCmd() {
		final CountController controller = CountController.getInstance(activity);
		final ICount count = controller.getCount(stopIdx);
		// CountValues picks the getters and setters for the category's userIndex.
		final CountValues values = new CountValues(category.userIndex);
		// The snapshot is taken before the dialog opens, so it is the "old" side of every report,
		// including after a cancel.
		final Integer[] old = new Integer[] {values.getOut(count), values.getIn(count)};

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing()) {
					return;
				}
				showDialog(controller, count, values, old);
			}
		});
	}

	private void showDialog(final CountController controller, final ICount count, final CountValues values, final Integer[] old) {
		String outLabel;
		String inLabel;
		CountConfig.Category.ColumnTexts columnTexts = category.getColumnTexts();
		// The column headers are used only on count screen 2 and only if the category defines
		// them; every other case falls back to the questionnaire's out/in labels.
		if (newModule && columnTexts != null) {
			outLabel = columnTexts.column1Header;
			inLabel = columnTexts.column2Header;
		} else {
			CountConfig.Texts texts = CountConfig.instance().getCountLabelConfig(controller.getQuestionnaire(),
					I18NTexts.getI18NText("OUT_TITLE"), I18NTexts.getI18NText("IN_TITLE"));
			outLabel = texts.outLabel;
			inLabel = texts.inLabel;
		}

		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		// 16 density-independent pixels converted to pixels, e.g. density 2.0 gives 32 px at the
		// sides and 16 px at the top.
		int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
		content.setPadding(padding, padding / 2, padding, 0);
		// A value that the category cannot count gets no row and a null field.
		final EditText outField = addValueRow(content, outLabel, old[OUT], category.canCount(1));
		final EditText inField = addValueRow(content, inLabel, old[IN], category.canCount(2));

		String stopName = count.getStopName();
		String title = category.name + ": " + stopIdx + (stopName != null ? "  " + stopName : "");

		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setView(content)
				.setCancelable(false)
				.setPositiveButton(I18NTexts.getI18NText("OK_COMMAND_LABEL"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no field, the old value is kept. Otherwise the field is parsed,
						// with the old value passed to the parser as its second argument.
						final Integer newOut = outField != null ? ManningActivity.parse(outField, old[OUT]) : old[OUT];
						final Integer newIn = inField != null ? ManningActivity.parse(inField, old[IN]) : old[IN];
						BackendThread.getInstance();
						// The write, the store and the report run on the backend thread, so the
						// Callback sees the stored values.
						BackendThread.setTodo(new Runnable() {
							@Override
							public void run() {
								values.setOut(count, newOut);
								values.setIn(count, newIn);
								controller.storeCount(count);
								report(old, new Integer[] {newOut, newIn});
							}
						});
					}
				})
				.setNegativeButton(I18NTexts.getI18NText("CANCEL_COMMAND_LABEL"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						report(old, old);
					}
				})
				.show();
	}

	private EditText addValueRow(LinearLayout content, String label, Integer value, boolean enabled) {
		// A null return tells showDialog to keep the old value for this side.
		if (!enabled) {
			return null;
		}
		TextView labelView = new TextView(activity);
		labelView.setText(label);
		content.addView(labelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		EditText field = new EditText(activity);
		field.setInputType(InputType.TYPE_CLASS_NUMBER);
		field.setSingleLine(true);
		field.setText(value != null ? String.valueOf(value) : "");
		// Selecting the whole text on focus lets typing replace the old number instead of adding
		// to it.
		field.setSelectAllOnFocus(true);
		content.addView(field, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return field;
	}

	private void report(Integer[] oldValues, Integer[] newValues) {
		// Without a callback, the correction is still stored but nobody is told.
		if (callback != null) {
			callback.onCorrected(stopIdx, toInts(oldValues), toInts(newValues));
		}
	}

	/**
	 * Replaces empty values with 0, e.g. {null, 3} becomes {0, 3}, so the Callback always gets two
	 * plain ints.
	 */
	private static int[] toInts(Integer[] values) {
		int[] result = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i] != null ? values[i] : 0;
		}
		return result;
	}
}
