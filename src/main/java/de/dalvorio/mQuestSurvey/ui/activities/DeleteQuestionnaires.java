package de.dalvorio.mQuestSurvey.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.ui.utils.FontUtils;

/**
 * Lists the questionnaires on the device for deletion (multi-select, with a confirmation).
 * <p>
 * Started by {@link de.dalvorio.mQuestSurvey.ui.commands.RetrieveAllQuestionnairesCommando} with request code
 * {@link #REQUEST_CODE} (214) and extra {@link #EXTRA_DELETE_QUESTIONNAIRE_LIST} (<code>String[]</code> of versioned
 * names "name - Vn"). On confirmed OK it returns {@link #RESULT_OK} with extra {@link #EXTRA_SELECTED_QUESTIONNAIRES}:
 * <code>String[]</code> of the chosen entries exactly as received (versioned names, as
 * {@link de.dalvorio.mQuestSurvey.ui.commands.DeleteQuestionnairesCommando} expects them); cancel or back return
 * {@link #RESULT_CANCELED}. Read the result with {@link #getSelectedQuestionnaires(Intent)}.
 */
public class DeleteQuestionnaires extends AbstractMultiSelectListActivity {

	/** Request code used by RetrieveAllQuestionnairesCommando. */
	public static final int REQUEST_CODE = 214;

	/** Input extra: the questionnaires on the device, <code>String[]</code> of versioned names. */
	public static final String EXTRA_DELETE_QUESTIONNAIRE_LIST = "delete_questionnaire_list";

	/** Result extra: the chosen questionnaires, <code>String[]</code> of versioned names. */
	public static final String EXTRA_SELECTED_QUESTIONNAIRES = "selected_delete_questionnaire_list";

	private String[] entries;

	@Override
	protected String[] loadEntryLabels() {
		entries = getIntent() != null ? getIntent().getStringArrayExtra(EXTRA_DELETE_QUESTIONNAIRE_LIST) : null;
		return entries;
	}

	@Override
	protected String getScreenTitle() {
		return I18NTexts.getI18NText("START_SCREEN_DELETE_QNING_COMMAND_LABEL");
	}

	@Override
	protected void onSelectionConfirmed(int[] checkedPositions) {
		final String[] selected = new String[checkedPositions.length];
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < checkedPositions.length; i++) {
			selected[i] = entries[checkedPositions[i]];
			names.append("\n- ").append(selected[i]);
		}

		String message = I18NTexts.getI18NText("CHOICE_DIALOG_CONFIRMATION_DELETE_PROJECTS") + "\n" + names;
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(getScreenTitle())
				.setMessage(message)
				.setPositiveButton(I18NTexts.getI18NText("YES_COMMAND_LABEL"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent data = new Intent();
						data.putExtra(EXTRA_SELECTED_QUESTIONNAIRES, selected);
						setResult(RESULT_OK, data);
						finish();
					}
				})
				.setNegativeButton(I18NTexts.getI18NText("NO_COMMAND_LABEL"), null)
				.create();
		dialog.show();
		Integer fontSize = FontUtils.getFontSize(this);
		if (fontSize != null && fontSize.intValue() > 0) {
			TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
			if (messageView != null) {
				messageView.setTextSize(fontSize.floatValue());
			}
		}
	}

	/**
	 * @param data
	 *            the result intent of this activity (may be <code>null</code>)
	 * @return the chosen versioned questionnaire names, empty if none
	 */
	public static String[] getSelectedQuestionnaires(Intent data) {
		String[] selected = data != null ? data.getStringArrayExtra(EXTRA_SELECTED_QUESTIONNAIRES) : null;
		return selected != null ? selected : new String[0];
	}
}
