/*
 * Implements each operation of the sync interface over one shared RestSyncClient, which gives a
 * request builder with the service root, a realm query parameter and the standard headers already
 * set. Each method appends its own relative path, picks GET or POST, and for uploads either passes
 * the caller's RequestBody through or serialises a transfer object to JSON with Jackson. Every
 * call runs synchronously on the calling thread with OkHttp's execute and returns the raw Response
 * for any HTTP status, so callers must check the code and close the Response. Network failures and
 * serialisation failures surface as IOException.
 */
package de.dalvorio.mQuestSurvey.sync;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.dalvorio.mQuest.reviewResults.ReviewTO;
import de.dalvorio.mQuest.services.push.to.PushRegistration;
import de.dalvorio.mQuest.services.sync.to.ResultSyncTO;
import de.dalvorio.mQuest.services.sync.to.SimpleStringListContainer;
import de.dalvorio.mQuest.services.sync.to.wrapper.RideWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Implements the REST sync service interface using OkHttp.
 */
public class MQuestClientSyncServiceClientSideOkHttpImpl implements MQuestClientSyncServiceOkHttp {
    /**
     * Used only when building the attachment and ACL paths.
     */
    private static final String URL_SEPARATOR = "/";

    /**
     * Created once in the constructor and used by every call, so all requests share one
     * OkHttpClient, its connection pool and its authentication interceptor.
     */
    private RestSyncClient restSyncClient;

    /**
     * The tenant argument becomes RestSyncClient's clientId, which ends up as the realm query
     * value, the x-tenant header and the part after '@' in basic credentials.
     */
    public MQuestClientSyncServiceClientSideOkHttpImpl(int connectionTimeOutInMillis,
                                                       String serverSyncServiceRoot, String userName,
                                                       String tenant,
                                                       String password,
                                                       String profileName,
                                                       String IDPResponseValue) {
        restSyncClient = new RestSyncClient(connectionTimeOutInMillis, serverSyncServiceRoot,
                userName, tenant, password, profileName, IDPResponseValue);
    }

    @Override
    public Response getServerMetaData() throws IOException {
        // The path has no id prefix, so the URL is the service root plus
        // "getServerMetadata?realm=<tenant>".
        final Request request = restSyncClient.getRequestBuilderForHttpClient("getServerMetadata")
                .get()
                .build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    @Override
    public Response getResultId(String questionnaireId) throws IOException {
        // No method is set on the builder, so OkHttp sends this as a GET.
        final Request request = restSyncClient.getRequestBuilderForHttpClient(questionnaireId + "/resultId")
                .build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    @Override
    public Response syncClientLog(RequestBody requestBody, String screenDeviceInfo, String clientId) throws IOException {
        // The arguments are joined into the path exactly as given; for example "s1" and "c1" give
        // "s1/syncClientLog/c1".
        final Request request = restSyncClient.getRequestBuilderForHttpClient(screenDeviceInfo + "/syncClientLog/" + clientId)
                .post(requestBody)
                .build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    @Override
    public Response syncMediaResponse(int mediaFileSize, RequestBody requestBody, String questionnaireId, String resultId, String mediaResponseId) throws IOException {
        // Example: questionnaire "q1", result "r1", media "m1" gives the path
        // "q1/syncMediaResponse/r1/m1".
        final Request.Builder requestBuilder = restSyncClient.getRequestBuilderForHttpClient(
                questionnaireId + "/syncMediaResponse/" +
                        resultId + "/" + mediaResponseId
        );
        // The size goes as a header next to the body; 2048 is sent as the text "2048". The value
        // is whatever the caller passes and is not checked against the body length.
        requestBuilder.addHeader("media-file-size", String.valueOf(mediaFileSize));


        // The caller's body is sent unchanged, so its content type comes from that RequestBody and
        // not from the JSON media type.
        final Request request = requestBuilder
                .post(requestBody)
                .build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    @Override
    public Response syncResult(String resultId, ResultSyncTO result) throws IOException {
        final Request.Builder requestBuilder = restSyncClient.getRequestBuilderForHttpClient(
                resultId + "/syncResult");
        // Serialisation happens before anything goes on the wire, so a Jackson failure throws an
        // IOException and no request is sent.
        final String body = getObjectAsJsonString(result);
        final Request request = requestBuilder
                .post(RequestBody.create(RestSyncClient.MEDIA_TYPE_JSON, body))
                .build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    @Override
    public Response synchronizeRejectedTasks(String userId, SimpleStringListContainer container) throws IOException {
        // The path keeps its trailing slash, for example "u1/syncRejectedTasks/"; the canceled and
        // expired variants below differ only in that segment.
        final Request.Builder requestBuilder = restSyncClient.getRequestBuilderForHttpClient(
                userId + "/syncRejectedTasks/");
        final String body = getObjectAsJsonString(container);
        final Request request = requestBuilder
                .post(RequestBody.create(RestSyncClient.MEDIA_TYPE_JSON, body))
                .build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    @Override
    public Response synchronizeCanceledTasks(String userId, SimpleStringListContainer container) throws IOException {
        final Request.Builder requestBuilder = restSyncClient.getRequestBuilderForHttpClient(
                userId + "/syncCanceledTasks/");
        final String body = getObjectAsJsonString(container);
        final Request request = requestBuilder
                .post(RequestBody.create(RestSyncClient.MEDIA_TYPE_JSON, body))
                .build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    @Override
    public Response synchronizeExpiredTasks(String userId, SimpleStringListContainer container) throws IOException {
        final Request.Builder requestBuilder = restSyncClient.getRequestBuilderForHttpClient(
                userId + "/syncExpiredTasks/");
        final String body = getObjectAsJsonString(container);
        final Request request = requestBuilder
                .post(RequestBody.create(RestSyncClient.MEDIA_TYPE_JSON, body))
                .build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    @Override
    @Deprecated
    public Response synchronizeTasksOfUser(String userId, String consentedSyncsCommaSeperated) throws IOException {
        // The whole comma-separated string is placed as one path segment after "tasksOfUser/".
        final Request request = restSyncClient.getRequestBuilderForHttpClient(userId + "/tasksOfUser/" + consentedSyncsCommaSeperated)
                .get()
                .build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    @Override
    public Response synchronizeTasks(String userId) throws IOException {
        // Fetches the full task list; synchronizeTasksMeta below uses the same prefix with "meta"
        // appended instead of the trailing slash.
        final Request request = restSyncClient.getRequestBuilderForHttpClient(userId + "/tasks/")
                .get()
                .build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    @Override
    public Response synchronizeTasksMeta(String userId) throws IOException {
        final Request request = restSyncClient.getRequestBuilderForHttpClient(userId + "/tasks/meta")
                .get()
                .build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    @Override
    public Response synchronizeTask(String userId, String syncId, String taskId) throws IOException {
        // Example: user "u1", sync "s2", task "t3" gives "u1/tasks/s2/t3".
        final Request request = restSyncClient.getRequestBuilderForHttpClient(userId + "/tasks/" + syncId + "/" + taskId)
                .get()
                .build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    @Override
    public Response getQuestionnaireByName(String questionnaireId, String questionnaireName, String[] languageIdsOrNull) throws IOException {
        // Adds one "language" parameter for each id in array order; a null or empty array adds
        // none, so only realm is sent. With {"de","en"} the query becomes
        // "realm=<tenant>&language=de&language=en".
        List<RestSyncClient.QueryParam> queryParam = new ArrayList<>();
        if (languageIdsOrNull!=null){
            for (String languageId : languageIdsOrNull) {
                queryParam.add(new RestSyncClient.QueryParam("language", languageId));
            }
        }
        // append Questionnaire name
        final Request request = restSyncClient.getRequestBuilderForHttpClient(questionnaireId + "/questionnaire/" + questionnaireName, queryParam)
                .get().build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    @Override
    public Response getQuestionnaireInfoForQuestionnaire(String questionnaireId, String questionnaireName) throws IOException {
        final Request request = restSyncClient.getRequestBuilderForHttpClient(questionnaireId + "/questionnaireInfo/" + questionnaireName)
                .get()
                .build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    @Override
    public Response getQuestionnaireInfos(String questionnaireId) throws IOException {
        final Request request = restSyncClient.getRequestBuilderForHttpClient(questionnaireId + "/questionnaireInfos/")
                .get()
                .build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    @Override
    public Response getQuestionnaireAttachment(String syncId, String questionnaireName, String questionnaireVersion, String attachmentName) throws IOException {
        // Example: sync "s1", name "n", version "2", attachment "a.png" gives
        // "s1/attachments/n/2/a.png".
        final Request request = restSyncClient.getRequestBuilderForHttpClient(syncId + "/attachments/" + questionnaireName + URL_SEPARATOR + questionnaireVersion + URL_SEPARATOR + attachmentName)
                .get()
                .build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    @Override
    public Response getQuestionnaireAcl(String questionnaireId, String questionnaireName, String syncId) throws IOException {
        // The arguments fill the path by position, as first/acls/second/third, whatever the
        // caller's names for them.
        final Request request = restSyncClient.getRequestBuilderForHttpClient(questionnaireId + "/acls/" + questionnaireName + URL_SEPARATOR + syncId)
                .get()
                .build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    @Override
    public Response getQuotaBaseValues(String questionnaireId, String userName) throws IOException {
        // The second argument is placed in the path after "quotas/".
        final Request request = restSyncClient.getRequestBuilderForHttpClient(questionnaireId + "/quotas/" + userName)
                .get()
                .build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    @Override
    public Response syncTrafficData(String userId, String sessionId, RideWrapper rideWrapper) throws IOException {
        final Request.Builder requestBuilder = restSyncClient.getRequestBuilderForHttpClient(
                userId + "/syncTrafficData/" +
                        sessionId);
        // The RideWrapper is written as a JSON object and posted under the user and session path.
        final String body = getObjectAsJsonString(rideWrapper);
        final Request request = requestBuilder
                .post(RequestBody.create(RestSyncClient.MEDIA_TYPE_JSON, body))
                .build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    @Override
    public Response registerPush(String userId, PushRegistration pushRegistration) throws IOException {
        final Request.Builder requestBuilder = restSyncClient.getRequestBuilderForHttpClient(
                userId + "/push/registry/");
        // The push registration is serialised to JSON and posted to "<userId>/push/registry/".
        final String body = getObjectAsJsonString(pushRegistration);
        final Request request = requestBuilder
                .post(RequestBody.create(RestSyncClient.MEDIA_TYPE_JSON, body))
                .build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    @Override
    public Response syncReviewData(String userId, ReviewTO[] reviewTOs) throws IOException {
        final Request.Builder requestBuilder = restSyncClient.getRequestBuilderForHttpClient(
                userId + "/syncReviewData/");
        // The array is serialised as a JSON array; an empty array is sent as "[]".
        final String body = getObjectAsJsonString(reviewTOs);
        final Request request = requestBuilder
                .post(RequestBody.create(RestSyncClient.MEDIA_TYPE_JSON, body))
                .build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    /**
     * evictAll closes only the idle connections in the pool; the client stays usable, and later
     * calls open new connections.
     */
    public void close() {
        // release all pooled connections of the client
        restSyncClient.getOkHttpClient().connectionPool().evictAll();
    }

    /**
     * @param objectToDeserializeInJson object to serialize
     * @return the object serialized as JSON string
     */
    private String getObjectAsJsonString(Object objectToDeserializeInJson) throws IOException {
        // A fresh ObjectMapper with default settings is created for each call, so no custom
        // modules or type resolvers take part in serialisation.
        final ObjectMapper mapper = new ObjectMapper();
        return mapper.writeValueAsString(objectToDeserializeInJson);
    }
}
