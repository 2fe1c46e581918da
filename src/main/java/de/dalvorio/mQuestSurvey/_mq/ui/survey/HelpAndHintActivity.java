package de.dalvorio.mQuestSurvey._mq.ui.survey;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity;
import de.dalvorio.mQuestSurvey._mq.ui.generic.ImageWebviewActivity;

/**
 * Shows the help or the hint of a question full screen (started by SurveyViewControl for result
 * 98 = help, 99 = hint; it returns no data).
 * <p>
 * Extras: {@link #EXTRA_SCREEN_TITLE}, {@link #EXTRA_TEXT} (HTML; its images reference
 * {@code content://com.bonsai.research.mediarefprovider/…}, served by MediaRefProvider),
 * {@link #EXTRA_QUESTIONNAIRE_NAME}, {@link #EXTRA_LEGACY_IMAGE_DATA} (long id of a help image
 * stored with the questionnaire, -1 = none; shown below the text).
 */
public class HelpAndHintActivity extends AbstractAppCompatActivity {

	public static final String EXTRA_SCREEN_TITLE = "screen-title";
	public static final String EXTRA_TEXT = "text";
	public static final String EXTRA_QUESTIONNAIRE_NAME = "questionnaire-name";
	public static final String EXTRA_LEGACY_IMAGE_DATA = "legacy-image-data";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webView = ImageWebviewActivity.inflateWebViewScreen(this);
		Intent intent = getIntent();
		initNavigationBar(intent.getStringExtra(EXTRA_SCREEN_TITLE));

		String text = intent.getStringExtra(EXTRA_TEXT);
		String qnnaireName = intent.getStringExtra(EXTRA_QUESTIONNAIRE_NAME);
		long legacyImageId = intent.getLongExtra(EXTRA_LEGACY_IMAGE_DATA, -1L);

		String html = page(text, legacyImage(qnnaireName, legacyImageId));

		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	@Override
	protected int getFabDrawableId() {
		return NO_FAB;
	}

	private byte[] legacyImage(String qnnaireName, long imageId) {
		if (imageId < 0 || qnnaireName == null) {
			return null;
		}
		try {
			IQuestionnaireDAO dao = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();
			return dao.loadLegacyImage(qnnaireName, imageId);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * @param text        the HTML text (may be null)
	 * @param legacyImage image bytes to show below the text (may be null)
	 * @return the HTML page of the screen
	 */
	static String page(String text, byte[] legacyImage) {
		StringBuilder body = new StringBuilder();
		if (text != null) {
			body.append(text.replace("\n", "<br/>"));
		}
		if (legacyImage != null && legacyImage.length > 0) {
			body.append("<p><img style=\"max-width:100%;height:auto;\" src=\"data:image/*;base64,")
					.append(Base64.encodeToString(legacyImage, Base64.NO_WRAP)).append("\"/></p>");
		}
		return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"
				+ "<style>img{max-width:100%;height:auto;}</style></head><body>" + body + "</body></html>";
	}
}
