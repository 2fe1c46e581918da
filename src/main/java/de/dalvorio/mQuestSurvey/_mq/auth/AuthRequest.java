/*
 * Runs the OpenID Connect token exchange, token refresh and logout calls against the auth server.
 * Each call runs on an AsyncTask, so the blocking OkHttp request happens off the main thread.
 * Callers build an Input from stored configuration and then call loadToken, refreshToken or
 * logout. The matching task builds its request through AuthEndpoints and folds the outcome into a
 * ResponseTo. For a token or refresh request, it then hands the status and body to the caller's
 * callback on the main thread.
 */
package de.dalvorio.mQuestSurvey._mq.auth;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey._mq.sync.Sync;
import de.dalvorio.mQuestSurvey.context.MQuest;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.OkHttpClient;
import okhttp3.Response;

public class AuthRequest {
    private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(AuthRequest.class.getName());

    /**
     * Receives the result of loadToken: didGetToken fires only for HTTP 200 and gets the raw
     * response body, while any other status, including the pseudo codes of ResponseTo, goes to
     * didGetTokenFailed with the message.
     */
    public interface GetTokenCallback {
        void didGetToken(int statusCode, int requestCode, String body);
        void didGetTokenFailed(int statusCode, String errorMessage);
    }

    /**
     * Receives the result of refreshToken under the same rule: only HTTP 200 reaches
     * didRefreshToken, everything else reaches didRefreshTokenFailed.
     */
    public interface RefreshTokenCallback {
        void didRefreshToken(int statusCode, int requestCode, String body);
        void didRefreshTokenFailed(int statusCode, String errorMessage);
    }

    /**
     * Holds the auth settings AuthEndpoints needs to build the login, token, refresh and logout
     * requests; instances come from build, since the constructor is private.
     */
    public static class Input {
        String authUrl;
        String realm;
        String username;
        String idProvider;
        String scope;
        String prompt;

        private Input(String authUrl, String realm, String username, String idProvider,
                      String scope, String prompt) {
            this.authUrl = authUrl;
            this.realm = realm;
            this.username = username;
            this.idProvider = idProvider;
            this.scope = scope;
            this.prompt = prompt;
        }

        /**
         * Reads each value from the mQuest properties store at call time, so a newly cached
         * auth_server_url_cache is picked up by the next build; the realm is lowercased before
         * use.
         */
        public static Input build(Context context){
            IMQuestPropertiesDAO dao = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();
            String authUrl = dao.getUTF("auth_server_url_cache", true, true);
            String realm = dao.getUTF(MQuestConfigurationKeys.MANDATOR_ID, true, true).toLowerCase();
            String username = dao.getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, true);
            String idProvider = dao.getUTF("auth_oidc_kc_idp_hint", true, true);
            String addedScope = dao.getUTF("auth_oidc_scope_cfg", true, true);
            // The scope always starts with openid: an extra scope of "profile" gives "openid
            // profile", and an empty one gives just "openid".
            String scope = "openid" + (!TextUtils.isEmpty(addedScope) ? (" " + addedScope) : "");
            String prompt = dao.getUTF("auth_oidc_prompt_cfg", true, true);
            return new Input(authUrl, realm, username, idProvider, scope, prompt);
        }

        // {GATEWAY_PROTOCOL}://{GATEWAY_HOST}[:{GATEWAY_PORT}]/auth, same server address as the meta data request
        public static String buildAuthUrlForKeycloakRunningWithQuestServer(Context context){
            // Derived from the sync configuration rather than the stored properties, and used when
            // the meta data names no auth server.
            return Sync.Endpoint.authServerOfQuestServer(Sync.Config.build(context)).toString();
        }

    }

    /**
     * Returns at once; the token result arrives later through callback, tagged with requestId so
     * the caller can tell requests apart.
     */
    public static void loadToken(GetTokenCallback callback, int requestId, Input input, String code) {
        new GetToken(callback, code, requestId).execute(input);
    }

    public static void refreshToken(RefreshTokenCallback callback, int requestId, Input input, String refreshToken) {
        new RefreshToken(callback, refreshToken, requestId).execute(input);
    }

    /**
     * Fire-and-forget: there is no callback, and the outcome is only logged.
     */
    public static void logout(Input input, String refreshToken){
        new Logout(refreshToken).execute(input);
    }

    /**
     * Uniform result of a background request: either the real HTTP status, reason and body, or a
     * pseudo status with an error message and no body.
     */
    private static class ResponseTo {
        int statusCode;
        String message;
        String bodyText;

        // internal pseudo status codes for errors without an HTTP response
        public static ResponseTo connectionError(String message) {
            // These pseudo codes lie outside the three-digit HTTP range, so they never equal
            // HTTP_OK and take the failure path in onPostExecute.
            return build(10001, message);
        }

        public static ResponseTo encryptionError(String message) {
            return build(10002, message);
        }

        public static ResponseTo responseError(String message) {
            return build(10003, message);
        }

        private static ResponseTo build(int statusCode, String message) {
            ResponseTo result = new ResponseTo();
            result.statusCode = statusCode;
            result.message = message;
            return result;
        }
    }

    private static class GetToken extends AsyncTask<Input, Void, ResponseTo> {

        /**
         * Held weakly so a pending request does not keep the caller, for example an activity,
         * alive; if it has been collected, the result is dropped.
         */
        private final WeakReference<GetTokenCallback> mCallback;
        private final String code;
        private final int requestCode;

        public GetToken(GetTokenCallback callback, String code, int mRequestCode) {
            this.mCallback = new WeakReference<>(callback);
            this.code = code;
            this.requestCode = mRequestCode;
        }

        @Override
        protected ResponseTo doInBackground(Input... inputs) {
            // loadToken passes exactly one Input, so only the first element is read.
            Input input = inputs[0];
            Response response = null;
            try {
                OkHttpClient client = new OkHttpClient();
                // Blocking call on the background thread; the body is read fully into a string
                // here because the finally block closes it afterwards.
                response = client.newCall(AuthEndpoints.tokenRequest(input, code)).execute();
                if (response != null) {
                    ResponseTo result = new ResponseTo();
                    result.statusCode = response.code();
                    result.message = response.message();
                    result.bodyText = response.body().string();
                    return result;
                } else {
                    return ResponseTo.responseError("Received an invalid response.");
                }
            } catch (SSLHandshakeException e) {
                return ResponseTo.encryptionError("Cannot establish an encrypted (SSL) connection: " + e.getMessage());
            } catch (IOException e) {
                return ResponseTo.connectionError("I/O-error while making/reading request: " + e.getMessage());
            } finally {
                // Releases the connection on every path where a response exists, including after
                // the body has already been read.
                if(response != null)
                    response.body().close();
            }
        }

        @Override
        protected void onPostExecute(ResponseTo result) {
            // Runs on the main thread once doInBackground has returned.
            WeakReference<GetTokenCallback> ref = mCallback;
            GetTokenCallback callback = ref.get();
            if (callback == null) {
                log.error("Keycloak token request call back reference got lost!");
                return;
            }

            // Only exactly 200 counts as success; for example, a 401 with an error body, or pseudo
            // code 10001, logs status, message and body and reports failure with the message
            // alone.
            if (result.statusCode == HttpURLConnection.HTTP_OK) {
                callback.didGetToken(result.statusCode, requestCode, result.bodyText);
            } else {
                log.error(String.format("Token request failed (%s): %s - %s", result.statusCode, result.message, result.bodyText));
                callback.didGetTokenFailed(result.statusCode, result.message);
            }
        }
    }

    private static class RefreshToken extends AsyncTask<Input, Void, ResponseTo> {

        /**
         * Held strongly, unlike in GetToken, so the callback stays reachable until the result is
         * delivered.
         */
        private final RefreshTokenCallback callback;
        private final String refreshToken;
        private final int requestCode;

        public RefreshToken(RefreshTokenCallback callback, String refreshToken, int requestCode) {
            this.callback = callback;
            this.refreshToken = refreshToken;
            this.requestCode = requestCode;
        }

        @Override
        protected ResponseTo doInBackground(Input... inputs) {
            Input input = inputs[0];
            Response response = null;
            try {
                OkHttpClient client = new OkHttpClient();
                // Same flow as GetToken, except the refresh token is posted through
                // AuthEndpoints.refreshRequest.
                response = client.newCall(AuthEndpoints.refreshRequest(input, refreshToken)).execute();
                if (response != null) {
                    ResponseTo result = new ResponseTo();
                    result.statusCode = response.code();
                    result.message = response.message();
                    result.bodyText = response.body().string();
                    return result;
                } else {
                    return ResponseTo.responseError("Received an invalid response.");
                }
            } catch (SSLHandshakeException e) {
                return ResponseTo.encryptionError("Cannot establish an encrypted (SSL) connection: " + e.getMessage());
            } catch (IOException e) {
                return ResponseTo.connectionError("I/O-error while making/reading request: " + e.getMessage());
            } finally {
                if (response != null)
                    response.body().close();
            }
        }

        @Override
        protected void onPostExecute(ResponseTo result) {
            if (result.statusCode == HttpURLConnection.HTTP_OK) {
                callback.didRefreshToken(result.statusCode, requestCode, result.bodyText);
            } else {
                log.error(String.format("Refresh token request failed (%s): %s --- %s", result.statusCode, result.message, result.bodyText));
                callback.didRefreshTokenFailed(result.statusCode, result.message);
            }
        }
    }

    /**
     * Produces no result for any caller; only the response code or an I/O error is logged.
     */
    private static class Logout extends AsyncTask<Input, Void, Void>{

        private final String refreshToken;

        public Logout(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        @Override
        protected Void doInBackground(Input... inputs) {
            Input input = inputs[0];
            Response response = null;
            try {
                OkHttpClient client = new OkHttpClient();
                response = client.newCall(AuthEndpoints.logoutRequest(input, refreshToken)).execute();
                if (response != null) Log.d("mQuest", "Logout response code: " + response.code());
            } catch (IOException e) {
                // An SSL handshake failure lands in this branch as well, since there is no
                // separate handler for it here.
                log.error("Error while making the keycloak logout request", e);
            } finally {
                if (response != null)
                    response.body().close();
            }
            return null;
        }
    }
}
