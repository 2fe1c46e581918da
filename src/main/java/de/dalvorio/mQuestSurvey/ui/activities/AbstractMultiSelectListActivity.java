package de.dalvorio.mQuestSurvey.ui.activities;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.ui.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen with a multi-select list and OK/cancel buttons, built without a layout resource. Subclasses provide the
 * entries and turn the checked positions into their activity result; back and cancel end with
 * {@link #RESULT_CANCELED}.
 */
public abstract class AbstractMultiSelectListActivity extends AbstractMQuestBaseActivity {

	private ListView listView;
	private Button okButton;
	private Button cancelButton;
	private Integer fontSize;

	/**
	 * @return the labels of the list entries, read from the intent; <code>null</code> or empty ends the screen
	 */
	protected abstract String[] loadEntryLabels();

	/**
	 * @return the title of the screen
	 */
	protected abstract String getScreenTitle();

	/**
	 * Called when OK is pressed with at least one checked entry; sets the result and finishes the screen.
	 *
	 * @param checkedPositions
	 *            the checked positions, ascending
	 */
	protected abstract void onSelectionConfirmed(int[] checkedPositions);

	@Override
	protected void onMQuestCreate() {
		super.onMQuestCreate();
		setResult(RESULT_CANCELED);

		String[] labels = loadEntryLabels();
		if (labels == null || labels.length == 0) {
			finish();
			return;
		}

		fontSize = FontUtils.getFontSize(this);
		setTitle(getScreenTitle());
		setContentView(buildContentView(labels));
		updateOkButton();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// the list view restores its checked entries itself
		updateOkButton();
	}

	private View buildContentView(String[] labels) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		listView = new ListView(this);
		// fixed id: the list view saves and restores its checked entries
		listView.setId(android.R.id.list);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new EntryAdapter(labels));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				updateOkButton();
			}
		});
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout buttonBar = new LinearLayout(this);
		buttonBar.setOrientation(LinearLayout.HORIZONTAL);

		cancelButton = new Button(this);
		cancelButton.setText(I18NTexts.getI18NText("CANCEL_COMMAND_LABEL"));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		buttonBar.addView(cancelButton,
				new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		okButton = new Button(this);
		okButton.setText(I18NTexts.getI18NText("OK_COMMAND_LABEL"));
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int[] checked = getCheckedPositions();
				if (checked.length > 0) {
					onSelectionConfirmed(checked);
				}
			}
		});
		buttonBar.addView(okButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		root.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		applyFontSize(cancelButton);
		applyFontSize(okButton);
		return root;
	}

	private void updateOkButton() {
		if (okButton != null) {
			okButton.setEnabled(getCheckedPositions().length > 0);
		}
	}

	/**
	 * @return the checked positions of the list, ascending
	 */
	protected int[] getCheckedPositions() {
		if (listView == null) {
			return new int[0];
		}
		SparseBooleanArray states = listView.getCheckedItemPositions();
		List<Integer> positions = new ArrayList<Integer>();
		int count = listView.getCount();
		for (int i = 0; states != null && i < count; i++) {
			if (states.get(i)) {
				positions.add(i);
			}
		}
		int[] result = new int[positions.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = positions.get(i);
		}
		return result;
	}

	@Override
	public void applyFontSize() {
		fontSize = FontUtils.getFontSize(this);
		super.applyFontSize();
		if (listView != null && listView.getAdapter() instanceof ArrayAdapter) {
			((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
		}
	}

	private void applyFontSize(TextView view) {
		if (view != null && fontSize != null && fontSize.intValue() > 0) {
			view.setTextSize(fontSize.floatValue());
		}
	}

	/** List entries with check marks, in the configured font size. */
	private class EntryAdapter extends ArrayAdapter<String> {

		EntryAdapter(String[] labels) {
			super(AbstractMultiSelectListActivity.this, android.R.layout.simple_list_item_multiple_choice, labels);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			if (view instanceof TextView) {
				applyFontSize((TextView) view);
			}
			return view;
		}
	}
}
