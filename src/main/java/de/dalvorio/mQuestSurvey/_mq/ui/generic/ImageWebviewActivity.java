package de.dalvorio.mQuestSurvey._mq.ui.generic;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewStub;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity;

import java.io.InputStream;

/**
 * Shows one picture (attachment or help resource) full screen in a WebView, zoomable.
 * <p>
 * Extras: {@link #EXTRA_SCREEN_TITLE}; {@link #EXTRA_IMAGE_URI} as {@link Uri}
 * (AttachmentController: a FileProvider content URI) or as String (SurveyViewControl:
 * {@code "file://…"}); {@link #EXTRA_OPTIMAL_ZOOM}: true = scale the picture to the screen width.
 */
public class ImageWebviewActivity extends AbstractAppCompatActivity {

	public static final String EXTRA_SCREEN_TITLE = "screen-title";
	public static final String EXTRA_IMAGE_URI = "image-uri";
	public static final String EXTRA_OPTIMAL_ZOOM = "optimal-zoom";

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		webView = inflateWebViewScreen(this);
		Intent intent = getIntent();
		initNavigationBar(intent.getStringExtra(EXTRA_SCREEN_TITLE));

		Uri imageUri = imageUriFrom(intent);
		boolean optimalZoom = intent.getBooleanExtra(EXTRA_OPTIMAL_ZOOM, false);

		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setUseWideViewPort(!optimalZoom);
		settings.setLoadWithOverviewMode(!optimalZoom);

		if (imageUri == null) {
			toast("No image");
			return;
		}
		String html = imageHtml(imageUri, optimalZoom);
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	@Override
	protected int getFabDrawableId() {
		return NO_FAB;
	}

	/**
	 * @return the image URI of the intent, given as {@link Uri} or as String; null if missing
	 */
	public static Uri imageUriFrom(Intent intent) {
		if (intent == null || intent.getExtras() == null) {
			return null;
		}
		Object value = intent.getExtras().get(EXTRA_IMAGE_URI);
		if (value instanceof Uri) {
			return (Uri) value;
		}
		if (value instanceof String && !TextUtils.isEmpty((String) value)) {
			return Uri.parse((String) value);
		}
		return null;
	}

	static String imageHtml(Uri uri, boolean optimalZoom) {
		String style = optimalZoom ? "width:100%;height:auto;" : "";
		return "<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head>"
				+ "<body style=\"margin:0;padding:0;background-color:#000000;\">"
				+ "<img src=\"" + TextUtils.htmlEncode(uri.toString()) + "\" style=\"" + style + "\"/>"
				+ "</body></html>";
	}

	/**
	 * Puts the WebView screen into the stub of the root layout.
	 *
	 * @return its WebView, prepared by {@link #prepareWebView}
	 */
	public static WebView inflateWebViewScreen(Activity activity) {
		ViewStub stub = (ViewStub) activity.findViewById(R.id.mq_root_stub);
		stub.setLayoutResource(R.layout.mq_webview_screen);
		stub.inflate();
		WebView webView = (WebView) activity.findViewById(R.id.mq_webview);
		prepareWebView(webView, activity);
		return webView;
	}

	/**
	 * Lets the WebView load {@code content://} and {@code file://} resources of the page through
	 * the app's ContentResolver (MediaRefProvider, FileProvider).
	 */
	private static void prepareWebView(WebView webView, Context context) {
		WebSettings settings = webView.getSettings();
		settings.setAllowContentAccess(true);
		settings.setAllowFileAccess(true);
		webView.setWebViewClient(new ContentWebViewClient(context));
	}

	/**
	 * Answers {@code content://} and {@code file://} requests of a WebView from the ContentResolver.
	 */
	public static class ContentWebViewClient extends WebViewClient {

		private final Context context;

		public ContentWebViewClient(Context context) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			WebResourceResponse response = open(request.getUrl());
			return response != null ? response : super.shouldInterceptRequest(view, request);
		}

		/**
		 * @return the resource at the URI, null if it is no content/file URI or cannot be opened
		 */
		public WebResourceResponse open(Uri uri) {
			if (uri == null) {
				return null;
			}
			String scheme = uri.getScheme();
			if (!ContentResolver.SCHEME_CONTENT.equals(scheme) && !ContentResolver.SCHEME_FILE.equals(scheme)) {
				return null;
			}
			try {
				ContentResolver resolver = context.getContentResolver();
				InputStream stream = resolver.openInputStream(uri);
				if (stream == null) {
					return null;
				}
				String mimeType = ContentResolver.SCHEME_CONTENT.equals(scheme) ? resolver.getType(uri) : null;
				if (mimeType == null) {
					mimeType = guessMimeType(uri.getLastPathSegment());
				}
				return new WebResourceResponse(mimeType, null, stream);
			} catch (Exception e) {
				return null;
			}
		}

		private static String guessMimeType(String name) {
			String lower = name == null ? "" : name.toLowerCase(java.util.Locale.ROOT);
			if (lower.endsWith(".png")) {
				return "image/png";
			}
			if (lower.endsWith(".gif")) {
				return "image/gif";
			}
			if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
				return "image/jpeg";
			}
			return "application/octet-stream";
		}
	}
}
