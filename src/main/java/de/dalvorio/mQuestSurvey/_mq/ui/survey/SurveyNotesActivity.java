package de.dalvorio.mQuestSurvey._mq.ui.survey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity;

/**
 * Edits the survey notes of the running interview (SurveyViewControl.presentSurveyNotes, request 218).
 * <p>
 * Extras in: {@link #EXTRA_SCREEN_TITLE}, {@link #EXTRA_NOTES_TEXT}. The done button returns
 * RESULT_OK with the edited text in {@link #EXTRA_NOTES_TEXT} (the question screen stores it with
 * {@code QuestioningController.storeSurveyNotes}); back and up discard the changes (RESULT_CANCELED).
 */
public class SurveyNotesActivity extends AbstractAppCompatActivity {

	public static final String EXTRA_SCREEN_TITLE = "screen-title";

	/** notes text, in (current notes) and out (edited notes) */
	public static final String EXTRA_NOTES_TEXT = "notes-text";

	/** request code SurveyViewControl starts this screen with */
	public static final int REQUEST_CODE = 218;

	private EditText notesText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewStub stub = (ViewStub) findViewById(R.id.mq_root_stub);
		stub.setLayoutResource(R.layout.mq_survey_notes);
		stub.inflate();

		Intent intent = getIntent();
		initNavigationBar(intent.getStringExtra(EXTRA_SCREEN_TITLE));

		notesText = (EditText) findViewById(R.id.survey_notes_text);
		if (savedInstanceState == null) {
			String notes = intent.getStringExtra(EXTRA_NOTES_TEXT);
			notesText.setText(notes == null ? "" : notes);
			notesText.setSelection(notesText.getText().length());
		}

		setFabVisibilty(true);
		getFab().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAndFinish();
			}
		});
	}

	@Override
	protected int getFabDrawableId() {
		return R.drawable.baseline_done_white_24;
	}

	/**
	 * Returns the edited notes to the question screen.
	 */
	public void saveAndFinish() {
		Intent result = new Intent();
		result.putExtra(EXTRA_NOTES_TEXT, notesText.getText().toString());
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	/**
	 * @return the notes of a result of this screen, null if it was cancelled
	 */
	public static String notesFromResult(int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null) {
			return null;
		}
		String notes = data.getStringExtra(EXTRA_NOTES_TEXT);
		return notes == null ? "" : notes;
	}
}
