/*
 * Drives user login, token refresh and logout on top of AuthRequest and the stored Token. Login is
 * two-step: login asks SyncTask for the server meta data with this object as callback. didGet or
 * didGetFailed then caches the auth server URL under auth_server_url_cache, and proceedLogin opens
 * AuthActivity with the login URL, which Input.build reads back from that cache. The cancel
 * command passed to login stays on the shared instance until a meta data failure shows it in an
 * error dialog.
 */
package de.dalvorio.mQuestSurvey._mq.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl;
import de.dalvorio.mQuestSurvey._mq.sync.Sync;
import de.dalvorio.mQuestSurvey._mq.sync.SyncTask;
import de.dalvorio.mQuestSurvey._mq.sync.response.MetaData;
import de.dalvorio.mQuestSurvey._mq.sync.response.SyncResponse;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

import java.net.HttpURLConnection;
import java.util.Map;

import okhttp3.HttpUrl;

public class Authenticathor implements Sync.Callback.Get {

    private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(Authenticathor.class.getSimpleName());
    /**
     * Created lazily on the first call to instance and then shared, so the cancelCommand set by
     * one login is the one later callbacks see.
     */
    private static Authenticathor instance;

    private AbstractMQuestCommand cancelCommand = null;

    private Authenticathor() {
    }

    public static Authenticathor instance() {
        if (instance == null) {
            instance = new Authenticathor();
        }
        return instance;
    }

    /**
     * True only when neither the access token nor the refresh token is valid, that is, when a
     * silent refresh is impossible and the user must sign in.
     */
    public static boolean displayUserAuth(Context context) {
        Token token = getToken(context);
        return !token.hasValidAccessToken() && !token.hasValidRefreshToken();
    }

    public void login(Context context, int requestCode, AbstractMQuestCommand cancelCommand) {
        this.cancelCommand = cancelCommand;

        // fetch the meta data first to learn the auth server url
        SyncTask.loadMetaData(context, this, requestCode);
    }

    /**
     * The context must be an Activity, because the login result comes back through
     * startActivityForResult under requestCode.
     */
    private void proceedLogin(Context context, int requestCode){
        HttpUrl url = AuthEndpoints.login(AuthRequest.Input.build(context));
        Intent intent = new Intent(context, AuthActivity.class);
        intent.putExtra("url", url.toString());
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    public static void tokenRequest(Context context, AuthRequest.GetTokenCallback callback, int requestId, String code) {
        AuthRequest.loadToken(callback, requestId, AuthRequest.Input.build(context), code);
    }

    /**
     * Starts a refresh only when the access token is invalid but the refresh token is still valid,
     * using request id 0. Returns whether a request was started, so the caller knows whether to
     * wait for the callback.
     */
    public static boolean doRefreshToken(Context context, AuthRequest.RefreshTokenCallback callback) {
        Token token = getToken(context);
        boolean needsAuth = !token.hasValidAccessToken() && token.hasValidRefreshToken();
        if(needsAuth){
            AuthRequest.refreshToken(callback, 0, AuthRequest.Input.build(context), token.getRefreshToken());
            return true;
        }
        else return false;
    }

    /**
     * responseBody is the body delivered to didGetToken or didRefreshToken; if Token.from yields
     * null, nothing is stored and the user config is left unchanged.
     */
    public static void storeToken(Context context, String responseBody) {
        Token token = Token.from(responseBody);
        if(token != null) {
            Token.DAO.save(context, token);
            ManagementControl.instance().saveUserConfig(context, token.getPreferredUsername());
        }
    }

    public static Token getToken(Context context){
        return Token.DAO.load(context);
    }

    public void clearToken(Context context) {
        Token.DAO.clear(context);
    }

    /**
     * The server logout is sent only while a refresh token is valid, and local credentials are
     * cleared right away without waiting for its outcome.
     */
    public void logout(Context context) {
        Token token = getToken(context);
        if(token.hasValidRefreshToken()) {
            AuthRequest.logout(AuthRequest.Input.build(context), token.getRefreshToken());
        }
        clearCredentials(context);
    }

    /**
     * The token and the stored password are always emptied; the user name and the gvUser global
     * variable are emptied only when auth_clear_username_on_logout is set, which defaults to
     * false.
     */
    public void clearCredentials(Context context){
        clearToken(context);
        ManagementControl.instance().setConfig(context, MQuestConfigurationKeys.GATEWAY_PASSWORD, "");
        boolean clearUsernameOnLogout = ManagementControl.instance().get(context, "auth_clear_username_on_logout", false);
        if(clearUsernameOnLogout) {
            ManagementControl.instance().setConfig(context, MQuestConfigurationKeys.GATEWAY_USER, "");
            ManagementControl.instance().setGlobalVar(context, "gvUser", "");
        }
    }

    @Override
    public void didGet(Context context, SyncResponse response, int responseCode, int requestCode) {
        // Only the meta data response code 101 is handled; any other code is ignored.
        switch (responseCode){
            case 101: // meta data loaded
                Map<String, Object> metaData = ((MetaData) response).getContent();
                Object authServerUrl = metaData != null ? metaData.get("authServerUrl") : null;
                // A missing, null or empty authServerUrl falls back to the Keycloak address
                // derived from the sync configuration.
                String authUrl = authServerUrl != null && !authServerUrl.toString().isEmpty()
                        ? authServerUrl.toString()
                        // no auth server announced: the Keycloak running with the mQuest server
                        : AuthRequest.Input.buildAuthUrlForKeycloakRunningWithQuestServer(context);
                // Must be stored before proceedLogin, because Input.build reads the auth URL back
                // from this key.
                ManagementControl.instance().setConfig(context, "auth_server_url_cache", authUrl);
                proceedLogin(context, requestCode);
                break;
        }
    }

    @Override
    public void didGetFailed(Context context, SyncResponse response, int responseCode, int requestCode) {
        switch (responseCode){
            case 101: // meta data loading failed
                // on 401 fall back to the Keycloak running with the mQuest server
                if(response.getHttpCode() == HttpURLConnection.HTTP_UNAUTHORIZED){
                    String url = AuthRequest.Input.buildAuthUrlForKeycloakRunningWithQuestServer(context);
                    ManagementControl.instance().setConfig(context, "auth_server_url_cache", url);
                    proceedLogin(context, requestCode);
                } else {
                    // Any other failure ends the login: the error is logged, and a dialog shows
                    // the message for the sync error code, passing the cancel command given to
                    // login.
                    String msg = String.format("Error loading meta data (%s): %s", response.getCode(), response.getDetails());
                    log.error(msg);
                    msg = SyncResponse.Error.messageForCode(response.getCode());
                    DialogFactory.displayOkDialog(
                            (Activity) context, I18NTexts.getI18NText("SYNC_AUTHENTICATION_TITLE"), msg, 1, cancelCommand
                    );
                }
                break;
        }
    }
}
