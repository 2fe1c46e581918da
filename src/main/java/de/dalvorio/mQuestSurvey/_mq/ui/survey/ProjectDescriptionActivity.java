package de.dalvorio.mQuestSurvey._mq.ui.survey;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity;
import de.dalvorio.mQuestSurvey._mq.ui.generic.ImageWebviewActivity;

/**
 * Shows the description of the questionnaire full screen (SurveyViewControl, when the questionnaire
 * asks for a full screen project description).
 * <p>
 * Extras: {@link #EXTRA_SCREEN_TITLE}, {@link #EXTRA_DESCRIPTION_TEXT} (HTML, images via
 * MediaRefProvider), {@link #EXTRA_QUESTIONNAIRE_NAME}.
 */
public class ProjectDescriptionActivity extends AbstractAppCompatActivity {

	public static final String EXTRA_SCREEN_TITLE = "screen-title";
	public static final String EXTRA_DESCRIPTION_TEXT = "description-text";
	public static final String EXTRA_QUESTIONNAIRE_NAME = "questionnaire-name";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webView = ImageWebviewActivity.inflateWebViewScreen(this);
		Intent intent = getIntent();
		initNavigationBar(intent.getStringExtra(EXTRA_SCREEN_TITLE));

		String html = HelpAndHintActivity.page(intent.getStringExtra(EXTRA_DESCRIPTION_TEXT), null);
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	@Override
	protected int getFabDrawableId() {
		return NO_FAB;
	}
}
