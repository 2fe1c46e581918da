package de.dalvorio.mQuestSurvey.sync;

import de.dalvorio.mQuest.reviewResults.ReviewTO;
import de.dalvorio.mQuest.services.push.to.PushRegistration;
import de.dalvorio.mQuest.services.sync.to.ResultSyncTO;
import de.dalvorio.mQuest.services.sync.to.SimpleStringListContainer;
import de.dalvorio.mQuest.services.sync.to.wrapper.RideWrapper;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * MQuestClientSyncServiceOkHttp is a Java interface that exposes the mQuest REST services to clients. It provides methods for fetching and syncing the actual data
 */
public interface MQuestClientSyncServiceOkHttp {

    /**
     * Header name under which RestSyncClient sends the app version on every request; renaming it
     * changes the header the server receives.
     */
    String APP_VERSION_INFO_HEADER_KEY = "APP_VERSION";

    /**
     * Syncs all information and meta information about the running server instance
     *
     * @return the server response containing meta data about the server instance or an error response
     */
    Response getServerMetaData() throws IOException;

    /**
     * Method to request for a new result id for a specific questionnaire
     * @param questionnaireClientKey questionnaire name
     * @return the server response containing a new result id or an error response
     */
    Response getResultId(String questionnaireClientKey) throws IOException;

    /**
     * Method to upload a specific client log file
     *
     * @param log              the log file
     * @param screenDeviceInfo screen size and device info of the device which uploads the log
     * @param clientId         the questionnaire name
     * @return the server response
     */
    Response syncClientLog(RequestBody log, String screenDeviceInfo, String clientId) throws IOException;

    /**
     * Method to upload a media response
     * @param mediaFileSize size of the media response file to be synced, sent as header.
     * @param requestBody Content of media file as stream.
     * @param questionnaireName the questionnaire name
     * @param resultId the result id
     * @param mediaResponseId the media response id
     * @return the server response
     */
    Response syncMediaResponse(int mediaFileSize, RequestBody requestBody,  String questionnaireName, String resultId, String mediaResponseId) throws IOException;

    /**
     * Method to upload a completed questionnaire result
     * @param resultId the result id
     * @param result a result value transfer object
     * @return the server response containing a success message or an error response
     */
    Response syncResult(String resultId, ResultSyncTO result) throws IOException;

    /**
     * Method to upload a list of rejected tasks
     * @param userId string representation of logged in user
     * @param container a container object containing all necessary information
     *
     * @return the server response containing a success message or an error response
     */
    Response synchronizeRejectedTasks(String userId, SimpleStringListContainer container) throws IOException;

    /**
     * Method to upload a list of canceled tasks
     * @param userId string representation of logged in user
     * @param container a container object containing all necessary information
     *
     * @return the server response containing a success message or an error response
     */
    Response synchronizeCanceledTasks(String userId, SimpleStringListContainer container) throws IOException;

    /**
     * Method to upload a list of expired tasks
     * @param userId string representation of logged in user
     * @param container a container object containing all necessary information
     *
     * @return the server response containing a success message or an error response
     */
    Response synchronizeExpiredTasks(String userId, SimpleStringListContainer container) throws IOException;

    /**
     * Method to execute a GET request that returns a list of tasks for a specific user.
     * @param userId string representation of logged in user
     * @param consentedSyncFilters string representation of user's consented sync filters
     *
     * @return the server response containing a list of tasks or an error response
     */
    Response synchronizeTasksOfUser(String userId, String consentedSyncFilters) throws IOException;

    /**
     * Method to execute a GET request to return tasks for a specific user.
     *
     * @param userId string representation of logged in user
     * @return the server response containing a list of tasks or an error response
     */
    Response synchronizeTasks(String userId) throws IOException;

    /**
     * This method to execute a GET request to return tasks for a specific user.
     * Only metadata of tasks will be sent as a response from server
     * @param userId string representation of logged in user
     * @return the server response containing a list of task Ids or an error response
     */
    Response synchronizeTasksMeta(String userId) throws IOException;

    /**
     * Method to return a specific task for a specific user.
     *
     * @param userId string representation of logged in user
     * @param syncId string representation of task sync id
     * @param taskId string representation of task id
     * @return the server response containing a task or an error response
     */
    Response synchronizeTask(String userId, String syncId, String taskId) throws IOException;

    /**
     * Method to return a questionnaire by name and language
     *
     * @param userId             string representation of logged in user
     * @param questionnaireName  questionnaireName string representation of the questionnaire to be requested
     * @param languageIdsOrNull  languages to request, or null
     * @return the server response containing the questionnaire or an error response
     * @throws IOException if the request fails
     */
    Response getQuestionnaireByName(String userId, String questionnaireName, String[] languageIdsOrNull) throws IOException;

    /**
     * Method to return the questionnaire info of a questionnaire
     *
     * @param questionnaireId questionnaireId string representation of the questionnaire to be requested
     * @return the server response containing questionnaire infos or an error response
     */
    Response getQuestionnaireInfoForQuestionnaire(String questionnaireId, String questionnaireName) throws IOException;

    /**
     * Method to return a list of questionnaire infos
     *
     * @param questionnaireId questionnaireId string representation of the questionnaire to be requested
     * @return the server response containing a list of questionnaire infos or an error response
     */
    Response getQuestionnaireInfos(String questionnaireId) throws IOException;

    /**
     * Method to return a questionnaire attachment data
     *
     * @param userId string representation of logged in user
     * @param questionnaireName the questionnaire name
     * @param questionnaireVersion the questionnaire version
     * @param attachmentName the name of the attachment
     * @return the server response containing the attachment or an error response
     */
    Response getQuestionnaireAttachment(String userId, String questionnaireName, String questionnaireVersion, String attachmentName) throws IOException;

    /**
     * Method to return the quotas user is allowed to participate in
     *
     * @param questionnaireId   identification number of questionnaire
     * @param screenDeviceInfo  userName as string representation
     * @return the server response containing a list of quotaIds for the user
     * @throws IOException if the request fails
     */
    Response getQuotaBaseValues(String questionnaireId, String screenDeviceInfo) throws IOException;

    /**
     * @return specific acls for questionnaire and group
     */
    Response getQuestionnaireAcl(String questionnaireName, String groupName, String realm) throws IOException;

    /**
     * Method to upload client traffic data
     *
     * @param userName  identification of the user
     * @param sessionId the session id
     * @param rideWrapper the traffic data wrapper
     * @return the server response containing information about success/failure
     */
    Response syncTrafficData(String userName, String sessionId, RideWrapper rideWrapper) throws IOException;


    /**
     * Post a push registration to the server
     *
     * @param userId the user id to identify a server mandator
     * @param pushRegistration the push registration to register for a specific user
     * @return the server response containing a success message or an error response
     */
    Response registerPush(String userId, PushRegistration pushRegistration) throws IOException;

    /**
     * Method to upload reviews of results
     * @param userId string representation of logged in user
     * @param reviewTO the reviews of the results
     *
     * @return the server response containing a success message or an error response
     */
    Response syncReviewData(String userId, ReviewTO[] reviewTO) throws IOException;
}
