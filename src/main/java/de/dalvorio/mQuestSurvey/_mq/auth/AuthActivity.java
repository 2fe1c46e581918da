/*
 * Runs an interactive login inside a WebView and hands the resulting authorization code back to
 * the calling activity. onCreate inflates the layout and reads the login URL from the intent extra
 * "url"; existing cookies are cleared first, and only then is the page loaded with JavaScript
 * enabled. A custom WebViewClient watches navigation for the app's redirect URI, extracts the code
 * query parameter and finishes with RES_OIDC_LOGIN_OK plus a "code" extra, while a missing code or
 * the back key finish with result 517 instead.
 */
package de.dalvorio.mQuestSurvey._mq.auth;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewStub;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.dalvorio.mQuestSurvey.BuildConfig;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity;
import de.dalvorio.mQuestSurvey.ui.activities.IMQuestIntentCodes;

import okhttp3.HttpUrl;

public class AuthActivity extends AbstractAppCompatActivity implements IMQuestIntentCodes {

    /**
     * Result code set only when a code was found; the caller reads the code from the "code" extra.
     */
    public static final int RES_OIDC_LOGIN_OK = 522;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the layout
        ViewStub stub = findViewById(R.id.mq_root_stub);
        stub.setLayoutResource(R.layout.activity_auth);
        stub.inflate();

        String authUrl = getIntent().getExtras().getString("url");
        clearCookiesAndLoadAuthForm(authUrl);
    }

    @Override
    protected int getFabDrawableId() {
        return -123;
    }


    private void clearCookiesAndLoadAuthForm(final String authUrl) {
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();

        // Delete any existing cookies before the login form is loaded
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    loadAuthentication(authUrl);
                }
            });
        } else {
            // Older devices use the synchronous removal calls wrapped in a CookieSyncManager sync,
            // then load the page at once.
            cookieSyncManager.startSync();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
            loadAuthentication(authUrl);
        }
    }

    private void loadAuthentication(String authUrl) {
        final WebView authWebView = (WebView) findViewById(R.id.auth_webview);
        authWebView.getSettings().setJavaScriptEnabled(true);
        final WebViewClient authWebViewClient = getKeyCloakAuthWebViewClient();
        authWebView.setWebViewClient(authWebViewClient);
        authWebView.loadUrl(authUrl);
    }

    private void returnToApp(final String authCode) {
        final Intent intent = new Intent().putExtra("code", authCode);
        setResult(RES_OIDC_LOGIN_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back ends the whole flow with result 517 rather than navigating back inside the WebView.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(517);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private WebViewClient getKeyCloakAuthWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);

                // Intercept the redirect back to the app and extract the authorization code
                if ((url != null) && url.startsWith(AuthEndpoints.APP_REDIRECT_URI)) {

                    // HttpUrl parses only http and https, so the custom scheme is replaced by
                    // http; the query keeps code=abc and queryParameter then yields abc.
                    final String uri = url.replace(BuildConfig.CONFIG_SCHEME, "http");
                    final HttpUrl accessCodeUrl = HttpUrl.parse(uri);
                    final String authCode = accessCodeUrl.queryParameter("code");
                    if (authCode == null) {
                        setResult(517);
                        finish();
                        return true;
                    }
                    returnToApp(authCode);
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        };
    }
}
