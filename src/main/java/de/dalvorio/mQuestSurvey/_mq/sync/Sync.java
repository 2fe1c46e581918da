/*
 * Holds the pieces of a call to the sync server. These cover reading the gateway address from
 * stored properties, turning it into OkHttp URLs, mapping an HTTP response to a SyncResponse, and
 * the callback interface for GET results. Config.build parses the configured host string once. The
 * Endpoint builders take that Config and throw IllegalArgumentException when no host was found,
 * which SyncTask.loadMetaData catches. Response.map is where status codes and JSON parse failures
 * become SyncResponse values.
 */
package de.dalvorio.mQuestSurvey._mq.sync;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey._mq.sync.response.SyncResponse;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.sync.SyncProxyControl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import okhttp3.HttpUrl;

public class Sync {

    public static class Type {
        /**
         * Passed back through the callback as the type argument, so a receiver can tell which
         * request finished.
         */
        public static final int GET_META_DATA = 101;
    }

    public static class Config {

        boolean https;
        String host;
        int port;
        List<String> pathSegments;
        String realm;

        private Config(String host, int port, List<String> pathSegments, boolean https, String realm) {
            this.host = host;
            this.port = port;
            this.pathSegments = pathSegments;
            this.https = https;
            this.realm = realm;
        }

        /**
         * Reads the server address like {@code SyncProxyControl.getServerAddress}: GATEWAY_PROTOCOL (https or http),
         * GATEWAY_HOST (an optional "xxx://" prefix is dropped; may carry a path "host/ctx" and a port "host:port"),
         * GATEWAY_PORT (used unless the host names a port).
         */
        public static Config build(Context context) {
            MQuest mQuest = MQuest.getInstance(context);
            IMQuestPropertiesDAO propertiesDAO = mQuest.getBaseFactory().getMQuestPropertiesDAO();

            String hostConfig = propertiesDAO.getUTF(MQuestConfigurationKeys.GATEWAY_HOST, true, true);
            // Any protocol value other than "https" (case-insensitive), including none, gives
            // plain http.
            boolean https = "https".equalsIgnoreCase(propertiesDAO.getUTF(MQuestConfigurationKeys.GATEWAY_PROTOCOL, true, true));
            String realm =  propertiesDAO.getUTF(MQuestConfigurationKeys.MANDATOR_ID, true, true);

            String host = null;
            int port = -1;
            List<String> pathSegments = new ArrayList<>();
            // A null host setting, or one the pattern does not match, leaves host null, and
            // serverUrlBuilder later rejects it.
            Matcher matcher = hostConfig == null ? null : SyncProxyControl.serverAddressPattern.matcher(hostConfig.trim());
            if (matcher != null && matcher.find()) {
                String authority = matcher.group(2);
                String path = matcher.group(3);
                // The last colon splits off a port only if it lies after any ']'. So "[::1]:8080"
                // yields host "[::1]" and port 8080, while in "[::1]" the last colon is inside the
                // brackets and nothing is split. For a host without brackets indexOf returns -1,
                // which is below any colon index.
                int colon = authority.lastIndexOf(':');
                if (colon > 0 && authority.indexOf(']') < colon) {
                    try {
                        port = Integer.parseInt(authority.substring(colon + 1));
                        authority = authority.substring(0, colon);
                    } catch (NumberFormatException e) {
                        // Non-numeric port text keeps the whole authority, colon included, as the
                        // host, and the port falls back to the configured one below.
                        port = -1;
                    }
                }
                host = authority;
                if (path != null) {
                    // Empty segments from leading, trailing or doubled slashes are dropped, e.g.
                    // "/ctx//api/" gives [ctx, api].
                    for (String segment : path.split("/")) {
                        if (!segment.isEmpty()) {
                            pathSegments.add(segment);
                        }
                    }
                }
            }
            // A port of zero or below, whether unset, unparsable or parsed that way, is replaced
            // by the gateway port property.
            if (port <= 0) {
                port = propertiesDAO.getServiceGatewayPort();
            }
            return new Config(host, port, pathSegments, https, realm);
        }
    }

    public static class Endpoint {

        /**
         * @return builder of {scheme}://{host}[:{port}]{path} of the configured server; the default port of the
         * scheme is left out
         * @throws IllegalArgumentException if no valid host is configured
         */
        public static HttpUrl.Builder serverUrlBuilder(Config config) {
            if (config.host == null || config.host.isEmpty()) {
                throw new IllegalArgumentException("No server host configured");
            }
            HttpUrl.Builder builder = new HttpUrl.Builder()
                    .scheme(config.https ? "https" : "http")
                    .host(config.host);
            // Ports outside 1..65535 are left off, so the URL uses the default port of the scheme.
            if (config.port > 0 && config.port <= 65535) {
                builder.port(config.port);
            }
            for (String segment : config.pathSegments) {
                builder.addPathSegment(segment);
            }
            return builder;
        }

        private static HttpUrl.Builder baseUrlBuilder(Config config) {
            return serverUrlBuilder(config)
                    .addPathSegment("ServiceGateway")
                    .addPathSegment("SyncService");
        }

        /**
         * Resolves to {server}/ServiceGateway/SyncService/getServerMetadata.
         */
        public static HttpUrl metaData(Config config) {
            return baseUrlBuilder(config).addPathSegment("getServerMetadata")
                    .build();
        }

        /**
         * @return the URL of the Keycloak running with the mQuest server: {server}/auth
         */
        public static HttpUrl authServerOfQuestServer(Config config) {
            return serverUrlBuilder(config).addPathSegment("auth").build();
        }
    }

    public static class Response {

        private static ObjectMapper mapper() {
            // A fresh mapper per call; ignoring unknown properties lets the server send fields
            // that the target class does not declare.
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            return mapper;
        }

        private static String errorResponseDetails(String logTag, okhttp3.Response response, Throwable throwable) {
            // Yields, e.g., "I/O error(Connection reset) - HTTP (200): OK".
            return logTag + "(" + throwable.getMessage() + ") - HTTP (" + response.code() + "): " + response.message();
        }

        public static <T extends SyncResponse> SyncResponse map(okhttp3.Response response, Class<T> responseClass) {
            if (response == null) {
                // A null response becomes an error value instead of a NullPointerException further
                // on.
                return SyncResponse.error(9999, "Received empty response");
            }
            int responseCode = response.code();
            // Every code below 300, 1xx included, has its body parsed; the HTTP code is stored so
            // that callers can still check for 2xx.
            if (responseCode < 300) {
                try {
                    InputStream inputStream = response.body().byteStream();
                    ObjectMapper mapper = Response.mapper();
                    SyncResponse syncResponse = mapper.readValue(inputStream, responseClass);
                    syncResponse.setHttpCode(responseCode);
                    return syncResponse;

                } catch (JsonProcessingException pEx) {
                    // JsonProcessingException is a subclass of IOException, so its catch must come
                    // first to report parse failures apart from read errors.
                    return SyncResponse.error(10005, responseCode, errorResponseDetails("Cannot parse response", response, pEx));

                } catch (IOException ioEx) {
                    return SyncResponse.error(10001, responseCode, errorResponseDetails("I/O error", response, ioEx));

                } catch (Throwable throwable) {
                    return SyncResponse.error(10000, responseCode, errorResponseDetails("Unknown error", response, throwable));
                }
            }

            // Codes of 300 and above are not parsed; the status code fills both code arguments,
            // and the status message is kept.
            return SyncResponse.build(responseCode, responseCode, response.message());
        }
    }

    public static class Callback {

        public interface Get {

            /**
             * type and context2 are the values given when the request was started, handed back
             * unchanged.
             */
            void didGet(Context context, SyncResponse response, int type, int context2);

            void didGetFailed(Context context, SyncResponse response, int type, int context2);
        }
    }
}
