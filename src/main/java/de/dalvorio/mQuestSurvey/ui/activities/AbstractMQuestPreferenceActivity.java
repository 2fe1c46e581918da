package de.dalvorio.mQuestSurvey.ui.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.utils.FontUtils;

/**
 * Base of the mQuest settings screens.
 */
public abstract class AbstractMQuestPreferenceActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// make sure the MQuest context is initialized
		MQuest.getInstance(this);
	}

	/**
	 * Applies the configured font size to the preference rows, also to the ones created later.
	 */
	public void applyFontSize() {
		ListView preferenceList = getListView();
		FontUtils.applyFontSize(preferenceList);
		preferenceList.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				FontUtils.applyFontSize(child);
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
		});
	}
}
