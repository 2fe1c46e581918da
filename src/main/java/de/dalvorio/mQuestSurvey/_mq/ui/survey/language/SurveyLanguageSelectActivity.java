package de.dalvorio.mQuestSurvey._mq.ui.survey.language;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lets the interviewer switch the language of the running survey
 * (SurveyViewControl.presentSurveyLanguageSelect, request 219).
 * <p>
 * Extras in: {@link #EXTRA_AVAILABLE_LANGUAGE_CODES} (String[]), {@link #EXTRA_SELECTED_LANGUAGE_CODE}
 * (current language), {@link #EXTRA_USE_SELECTED_LANGUAGE_AS_DEFAULT} (boolean, initial state of the
 * "use as default" box), {@link #EXTRA_DEFAULT_LANGUAGE} (marked in the list).
 * <p>
 * A tap on a language returns RESULT_OK with {@link #EXTRA_SELECTED_LANGUAGE_CODE} and
 * {@link #EXTRA_USE_SELECTED_LANGUAGE_AS_DEFAULT} (state of the box); the question screen applies them
 * with {@code QuestioningController.setNewLang(code, useAsDefault)}.
 */
public class SurveyLanguageSelectActivity extends AbstractAppCompatActivity {

	public static final String EXTRA_AVAILABLE_LANGUAGE_CODES = "AVAILABLE_LANGUAGE_CODES";

	/** in: current language; out: chosen language */
	public static final String EXTRA_SELECTED_LANGUAGE_CODE = "SELECTED_LANGUAGE_CODE";

	/** in: initial state of the "use as default" box; out: its state */
	public static final String EXTRA_USE_SELECTED_LANGUAGE_AS_DEFAULT = "USE_SELECTED_LANGUAGE_AS_DEFAULT";

	public static final String EXTRA_DEFAULT_LANGUAGE = "DEFAULT_LANGUAGE";

	/** request code SurveyViewControl starts this screen with */
	public static final int REQUEST_CODE = 219;

	private String[] languageCodes;
	private ListView languageList;
	private CheckBox useAsDefault;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewStub stub = (ViewStub) findViewById(R.id.mq_root_stub);
		stub.setLayoutResource(R.layout.mq_survey_language_select);
		stub.inflate();

		initNavigationBar(textOr("QUESTIONING_LANG_SWITCH_TITLE", "Language"));

		Intent intent = getIntent();
		languageCodes = intent.getStringArrayExtra(EXTRA_AVAILABLE_LANGUAGE_CODES);
		if (languageCodes == null) {
			languageCodes = new String[0];
		}
		String selected = intent.getStringExtra(EXTRA_SELECTED_LANGUAGE_CODE);
		String defaultLanguage = intent.getStringExtra(EXTRA_DEFAULT_LANGUAGE);

		((TextView) findViewById(R.id.survey_language_label))
				.setText(textOr("QUESTIONING_LANG_SWITCH_LABEL", "Please choose the survey language."));

		useAsDefault = (CheckBox) findViewById(R.id.survey_language_use_as_default);
		useAsDefault.setText("Use as default survey language");
		useAsDefault.setChecked(intent.getBooleanExtra(EXTRA_USE_SELECTED_LANGUAGE_AS_DEFAULT, false));

		List<String> labels = new ArrayList<String>();
		for (String code : languageCodes) {
			String label = displayName(code);
			if (code != null && code.equals(defaultLanguage)) {
				label += " *";
			}
			labels.add(label);
		}

		languageList = (ListView) findViewById(R.id.survey_language_list);
		languageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		languageList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, labels));
		int selectedIndex = indexOf(selected);
		if (selectedIndex >= 0) {
			languageList.setItemChecked(selectedIndex, true);
		}
		languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectLanguage(position);
			}
		});
	}

	@Override
	protected int getFabDrawableId() {
		return NO_FAB;
	}

	/**
	 * Returns the language at the position of the list as chosen.
	 */
	private void selectLanguage(int position) {
		if (position < 0 || position >= languageCodes.length) {
			return;
		}
		Intent result = new Intent();
		result.putExtra(EXTRA_SELECTED_LANGUAGE_CODE, languageCodes[position]);
		result.putExtra(EXTRA_USE_SELECTED_LANGUAGE_AS_DEFAULT, useAsDefault.isChecked());
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	private int indexOf(String code) {
		for (int i = 0; i < languageCodes.length; i++) {
			if (languageCodes[i] != null && languageCodes[i].equals(code)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the name of the language in itself and in the app language, e.g. "Deutsch / German"
	 */
	static String displayName(String code) {
		if (TextUtils.isEmpty(code)) {
			return "";
		}
		Locale language = Locale.forLanguageTag(code.replace('_', '-'));
		String inLanguage = language.getDisplayName(language);
		String inApp = language.getDisplayName(Locale.forLanguageTag(I18NTexts.getSystemLanguage()));
		if (TextUtils.isEmpty(inLanguage)) {
			return code;
		}
		return inLanguage.equals(inApp) || TextUtils.isEmpty(inApp) ? inLanguage : inLanguage + " / " + inApp;
	}

	private String textOr(String key, String fallback) {
		String text = i18n(key);
		return TextUtils.isEmpty(text) ? fallback : text;
	}
}
