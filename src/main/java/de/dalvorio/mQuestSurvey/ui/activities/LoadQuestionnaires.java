package de.dalvorio.mQuestSurvey.ui.activities;

import android.content.Intent;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.core.model.QuestionnaireTransferObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the questionnaires available on the server for download (multi-select).
 * <p>
 * Started by {@link de.dalvorio.mQuestSurvey.ui.commands.RetrieveQuestionnaireListCommando} with request code
 * {@link #REQUEST_CODE} (213) and extra {@link #EXTRA_QUESTIONNAIRE_TRANSFER_OBJECTS}
 * (<code>QuestionnaireTransferObject[]</code>). On OK it returns {@link #RESULT_OK} with extra
 * {@link #EXTRA_SELECTED_QUESTIONNAIRES}: <code>ArrayList&lt;String&gt;</code> of the chosen questionnaire names (plain
 * server names, as {@link de.dalvorio.mQuestSurvey.ui.commands.RetrieveQuestionnairesCommando} loads them); cancel
 * or back return {@link #RESULT_CANCELED}. Read the result with {@link #getSelectedQuestionnaires(Intent)}.
 */
public class LoadQuestionnaires extends AbstractMultiSelectListActivity {

	/** Request code used by RetrieveQuestionnaireListCommando (also used by its login). */
	public static final int REQUEST_CODE = 213;

	/** Input extra: the questionnaires on the server, <code>QuestionnaireTransferObject[]</code>. */
	public static final String EXTRA_QUESTIONNAIRE_TRANSFER_OBJECTS = "questionnaire_transfer_objects";

	/** Result extra: the chosen questionnaire names, <code>ArrayList&lt;String&gt;</code>. */
	public static final String EXTRA_SELECTED_QUESTIONNAIRES = "selected_questionnaire_names";

	private List<QuestionnaireTransferObject> questionnaires;

	@Override
	protected String[] loadEntryLabels() {
		questionnaires = readQuestionnaires(getIntent());
		String[] labels = new String[questionnaires.size()];
		for (int i = 0; i < labels.length; i++) {
			QuestionnaireTransferObject qTO = questionnaires.get(i);
			labels[i] = qTO.getName() + " - V" + qTO.getVersion();
		}
		return labels;
	}

	@Override
	protected String getScreenTitle() {
		return I18NTexts.getI18NText("START_SCREEN_DOWNLOAD_COMMAND_LABEL");
	}

	@Override
	protected void onSelectionConfirmed(int[] checkedPositions) {
		ArrayList<String> names = new ArrayList<String>();
		for (int position : checkedPositions) {
			names.add(questionnaires.get(position).getName());
		}
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_SELECTED_QUESTIONNAIRES, names);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * @param data
	 *            the result intent of this activity (may be <code>null</code>)
	 * @return the chosen questionnaire names, empty if none
	 */
	public static ArrayList<String> getSelectedQuestionnaires(Intent data) {
		ArrayList<String> names = data != null ? data.getStringArrayListExtra(EXTRA_SELECTED_QUESTIONNAIRES) : null;
		return names != null ? names : new ArrayList<String>();
	}

	private static List<QuestionnaireTransferObject> readQuestionnaires(Intent intent) {
		List<QuestionnaireTransferObject> result = new ArrayList<QuestionnaireTransferObject>();
		Serializable extra = intent != null ? intent.getSerializableExtra(EXTRA_QUESTIONNAIRE_TRANSFER_OBJECTS) : null;
		if (extra instanceof Object[]) {
			for (Object entry : (Object[]) extra) {
				if (entry instanceof QuestionnaireTransferObject) {
					result.add((QuestionnaireTransferObject) entry);
				}
			}
		}
		return result;
	}
}
