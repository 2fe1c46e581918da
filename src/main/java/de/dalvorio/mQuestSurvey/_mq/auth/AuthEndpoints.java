/*
 * Builds the URLs and okhttp requests for the OpenID Connect authorization-code flow of one realm
 * on an auth server. Every endpoint comes from baseUrlBuilder: login gives the browser URL that
 * returns a code to APP_REDIRECT_URI, tokenRequest trades that code for tokens, refreshRequest
 * renews them with a refresh token, and logoutRequest ends the session. The three requests are
 * form-encoded POSTs assembled by request, and all send the same client ID.
 */
package de.dalvorio.mQuestSurvey._mq.auth;

import android.text.TextUtils;

import de.dalvorio.mQuestSurvey.BuildConfig;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

public class AuthEndpoints {

    /**
     * Redirect target used by both the login URL and the code exchange, so the two values match;
     * AuthActivity detects the end of login by this prefix.
     */
    public static final String APP_REDIRECT_URI = BuildConfig.CONFIG_SCHEME + "://auth";

    private static final String KC_CLIENT_ID = "mobile-app";

    /**
     * authUrl must be an absolute http or https URL; an authUrl with path /auth and realm r ends
     * with path /auth/realms/r/protocol/openid-connect, to which each endpoint appends its own
     * segment.
     */
    private static HttpUrl.Builder baseUrlBuilder(String authUrl, String realm) {
        return HttpUrl.parse(authUrl).newBuilder()
                .addPathSegment("realms")
                .addPathSegment(realm)
                .addPathSegment("protocol")
                .addPathSegment("openid-connect");

    }

    public static HttpUrl login(final AuthRequest.Input auth) {

        final HttpUrl.Builder urlBuilder = baseUrlBuilder(auth.authUrl, auth.realm)
                .addPathSegment("auth")
                .addQueryParameter("response_type", "code")
                .addQueryParameter("client_id", KC_CLIENT_ID)
                .addQueryParameter("redirect_uri", AuthEndpoints.APP_REDIRECT_URI)
                .addQueryParameter("scope", auth.scope)
                .addQueryParameter("prompt", auth.prompt)
                .addQueryParameter("smartclientrequest", "true");

        // Optional hints are added only when non-empty, since TextUtils.isEmpty treats null and ""
        // alike.
        if (!TextUtils.isEmpty(auth.username)) {
            urlBuilder.addQueryParameter("login_hint", auth.username);
        }

        if (!TextUtils.isEmpty(auth.idProvider)) {
            urlBuilder.addQueryParameter("kc_idp_hint", auth.idProvider);
        }

        return urlBuilder.build();
    }

    private static HttpUrl token(final AuthRequest.Input authRequestInput) {
        return baseUrlBuilder(authRequestInput.authUrl, authRequestInput.realm)
                .addPathSegment("token")
                .build();
    }

    public static Request tokenRequest(final AuthRequest.Input authRequestInput, String authCode) {
        final RequestBody requestBody = new FormBody.Builder()
                .add("client_id", KC_CLIENT_ID)
                .add("grant_type", "authorization_code")
                .add("code", authCode)
                .add("redirect_uri", AuthEndpoints.APP_REDIRECT_URI)
                .build();
        return request(token(authRequestInput), requestBody);
    }

    public static Request refreshRequest(final AuthRequest.Input authRequestInput, final String refreshToken) {
        final RequestBody requestBody = new FormBody.Builder()
                .add("client_id", KC_CLIENT_ID)
                .add("grant_type", "refresh_token")
                .add("refresh_token", refreshToken)
                .build();

        return request(token(authRequestInput), requestBody);
    }

    private static HttpUrl logout(final AuthRequest.Input authRequestInput) {
        return baseUrlBuilder(authRequestInput.authUrl, authRequestInput.realm)
                .addPathSegment("logout")
                .build();
    }

    /**
     * Logout posts the refresh token without a grant_type, unlike the two calls to the token
     * endpoint.
     */
    public static Request logoutRequest(final AuthRequest.Input authRequestInput, String refreshToken) {
        final RequestBody requestBody = new FormBody.Builder()
                .add("client_id", KC_CLIENT_ID)
                .add("refresh_token", refreshToken)
                .build();

        return request(logout(authRequestInput), requestBody);
    }

    private static Request request(final HttpUrl url, final RequestBody requestBody) {
        return new Request.Builder()
                .url(url)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .post(requestBody)
                .build();
    }
}
