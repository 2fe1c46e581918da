package de.dalvorio.mQuestSurvey._mq.sync;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey._mq.sync.response.SyncResponse;
import de.dalvorio.mQuestSurvey.context.MQuest;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.HttpUrl;

public class Sync {

    public static class Type {
        public static final int GET_META_DATA = 101;
    }

    public static class Config {

        boolean https;
        String host;
        String realm;

        private Config(String host, boolean https, String realm) {
            this.host = host;
            this.https = https;
            this.realm = realm;
        }

        public static Config build(Context context) {
            MQuest mQuest = MQuest.getInstance(context);
            IMQuestPropertiesDAO propertiesDAO = mQuest.getBaseFactory().getMQuestPropertiesDAO();

            String host = propertiesDAO.getUTF(MQuestConfigurationKeys.GATEWAY_HOST, true, true);
            boolean https = "https".equals(propertiesDAO.getUTF(MQuestConfigurationKeys.GATEWAY_PROTOCOL, true, true));
            String realm =  propertiesDAO.getUTF(MQuestConfigurationKeys.MANDATOR_ID, true, true);
            return new Config(host, https, realm);
        }
    }

    public static class Endpoint {

        private static HttpUrl.Builder baseUrlBuilder(Config config) {
            return new HttpUrl.Builder()
                    .scheme(config.https ? "https" : "http")
                    .host(config.host)
                    .addPathSegment("ServiceGateway")
                    .addPathSegment("SyncService");
        }

        public static HttpUrl metaData(Config config) {
            return baseUrlBuilder(config).addPathSegment("getServerMetadata")
                    .build();
        }
    }

    public static class Response {

        private static ObjectMapper mapper() {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            return mapper;
        }

        private static String errorResponseDetails(String logTag, okhttp3.Response response, Throwable throwable) {
            return logTag + "(" + throwable.getMessage() + ") - HTTP (" + response.code() + "): " + response.message();
        }

        public static <T extends SyncResponse> SyncResponse map(okhttp3.Response response, Class<T> responseClass) {
            if (response == null) {
                return SyncResponse.error(9999, "Received empty response");
            }
            int responseCode = response.code();
            if (responseCode < 300) {
                try {
                    InputStream inputStream = response.body().byteStream();
                    ObjectMapper mapper = Response.mapper();
                    SyncResponse syncResponse = mapper.readValue(inputStream, responseClass);
                    syncResponse.setHttpCode(responseCode);
                    return syncResponse;

                } catch (JsonProcessingException pEx) {
                    return SyncResponse.error(10005, responseCode, errorResponseDetails("Cannot parse response", response, pEx));

                } catch (IOException ioEx) {
                    return SyncResponse.error(10001, responseCode, errorResponseDetails("I/O error", response, ioEx));

                } catch (Throwable throwable) {
                    return SyncResponse.error(10000, responseCode, errorResponseDetails("Unknown error", response, throwable));
                }
            }

            return SyncResponse.build(responseCode, responseCode, response.message());
        }
    }

    public static class Callback {

        public interface Get {

            void didGet(Context context, SyncResponse response, int type, int context2);

            void didGetFailed(Context context, SyncResponse response, int type, int context2);
        }
    }
}
