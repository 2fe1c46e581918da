/*
 * Owns one OkHttpClient, configured once with connect and read timeouts, certificate pinning for a
 * fixed list of hosts and an interceptor that adds an Authorization header to every request.
 * Callers get a Request.Builder whose URL is the service root plus a relative path and a realm
 * parameter, and which already carries the fixed headers. They then set the method and body and
 * execute the request through getOkHttpClient.
 */
package de.dalvorio.mQuestSurvey.sync;

import de.dalvorio.mQuest.security.MQuestCertificate;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Provides basic REST call capabilities on top of an OkHttp client.
 */
public class RestSyncClient {

    public static final MediaType MEDIA_TYPE_TEXT_PLAIN = MediaType.parse("text/plain");
    public static final MediaType MEDIA_TYPE_OCTET_STREAM = MediaType.parse("application/octet-stream");
    /**
     * The charset in this type makes OkHttp encode String bodies as UTF-8.
     */
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Always ends with "/SyncService/", so request paths must be relative; a path starting with
     * '/' would produce a double slash.
     */
    private String serverAddress;
    private String userAgentValue;
    private String tenant;

    /**
     * One query parameter; duplicate keys are allowed and each one is added separately.
     */
    public static class QueryParam {
        public String key;
        public String value;



        public QueryParam(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    private OkHttpClient okHttpClient;

    /**
     * Creates a new client with certificate pinning and an authentication interceptor.
     */
    public RestSyncClient(int connectionTimeOutInMillis, String serverAddress, final String username, String clientId, String password, String profileName, String IDPResponseValue) {
        this.serverAddress = serverAddress + "/SyncService/";
        this.userAgentValue = SyncProxyControl.getUserAgentHeader();
        this.tenant = clientId;
        final Interceptor authInterceptor = getAuthInterceptor(profileName, clientId, username, password, IDPResponseValue);
        // CertificatePinner expects each pin in the form "sha256/<base64 hash>", so the prefix is
        // added to every configured pin.
        final List<String> pinHashes = new ArrayList<>();
        // convert hashes aka pins
        for (String pin : MQuestCertificate.Pin.ALL) {
            pinHashes.add("sha256/" + pin);
        }
        // Every listed host gets the same pin array; hosts not listed are not pinned.
        String[] domains = pinHashes.toArray(new String[0]);
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("node3.example", domains)
                .add("node4.example", domains)
                .add("node5.example", domains)
                .add("node7.example", domains)
                .add("node8.example", domains)
                .add("node9.example", domains)
                .add("manager.example", domains)
                .add("staging.manager.example", domains)
                .add("check.example", domains)
                .add("qa.example", domains)
                .build();
        // The same value sets both the connect and the read timeout. Registered with
        // addInterceptor, the auth interceptor runs once for each call.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(connectionTimeOutInMillis, TimeUnit.MILLISECONDS)
                .readTimeout(connectionTimeOutInMillis, TimeUnit.MILLISECONDS)
                .certificatePinner(certificatePinner)
                .addInterceptor(authInterceptor)
                .build();
    }

    /**
     * @param path resource url of request, no parameters
     * @return A RequestBuilder with the headers available in mQuest
     */
    public Request.Builder getRequestBuilderForHttpClient(String path) {
        return getRequestBuilderForHttpClient(path, Collections.<QueryParam>emptyList());
    }

    /**
     * @param path resource url of request
     * @param queryParams collection of QueryParams
     * @return A RequestBuilder with the headers available in mQuest and query parameters
     */
    public Request.Builder getRequestBuilderForHttpClient(String path, List<QueryParam> queryParams) {
        // realm is added as raw text before parsing, so it is always the first query parameter and
        // tenant is not encoded. HttpUrl.parse returns null for a URL it cannot read, and
        // newBuilder then throws a NullPointerException.
        final HttpUrl.Builder httpUrlBuilder = HttpUrl
                .parse(serverAddress + path + "?realm=" + tenant)
                .newBuilder();

        if (!queryParams.isEmpty()){
            for (QueryParam param : queryParams) {
                // addQueryParameter encodes both key and value, unlike the realm value above.
                httpUrlBuilder.addQueryParameter(param.key, param.value);
            }
        }

        // The user agent is read once in the constructor; the version value and the app id are
        // fixed constants.
        return new Request.Builder()
                .addHeader(MQuestClientSyncServiceOkHttp.APP_VERSION_INFO_HEADER_KEY, String.valueOf(210502))
                .addHeader("X_APP_ID", "com.example.surveyapp")
                .addHeader("User-Agent", userAgentValue)
                .addHeader("x-tenant", tenant)
                .url(httpUrlBuilder.build());
    }

    private Interceptor getAuthInterceptor(final String selectedProfile,  final String mandator, final String username, final String password, final String IDPResponseValue) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder builder;
                // The "oidc" profile sends IDPResponseValue unchanged as the Authorization header;
                // any other profile, null included, falls through to basic authentication.
                if ("oidc".equals(selectedProfile)) {
                    builder = chain.request()
                                   .newBuilder()
                                   .addHeader("Authorization", IDPResponseValue);
                } else {
                    // The login is "<user>@<tenant>", with both parts passed through
                    // escapeAtCharacter first; for example user "u1" and tenant "t1" give "u1@t1"
                    // plus the password, Base64-encoded from UTF-8.
                    final String credentials = Credentials.basic(SyncProxyControl.escapeAtCharacter(username) + "@" + SyncProxyControl.escapeAtCharacter(mandator), password, StandardCharsets.UTF_8);
                    builder = chain.request()
                                   .newBuilder()
                                   .addHeader("Authorization", credentials);
                }
                // addHeader appends the header to the request as built by the caller, so a caller
                // should not set its own Authorization header.
                return chain.proceed(builder.build());
            }
        };
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
