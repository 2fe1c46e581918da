package de.dalvorio.mQuest.base.dao;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.exception.DeleteResultsException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBMediaResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.businesslogic.model.impl.ResponseIdentifier;

import java.io.OutputStream;

/**
 * Interface of the DAO layer for completions to
 * store, load and delete completions data. With
 * other name, questionnaire results.
 * The terms completions, result and questionnaire
 * results can be used as synonym in the persistency.
 */
public interface IResultsDAO {

    /**
     * Deletes all responses, results and the results
     * object.
     */
    void cleanUp();

    /**
     * Returns the results of a questionnaire or an attached survey.
     * This includes all tasks for the questionnaire.
     * @param questionnairename name of questionnaire to get all results and tasks for
     * @return int array of the resulst-id's
     */
    int[] getResultIdsOfQuestionnaire(String questionnairename, int[] resultsIdArray);

    /**
     * Gets all results with memory optimized IDs.
     * @return int array of the resulst-id's
     */
    int[] getResultIdListOfTask(String questionnaireName, int[] storedResultIds);

    /**
     * Gets all results with memory optimized IDs.
     * @param storedResultIds int Array with the ids from the server
     *  to make sure, not yet downloaded results with threshold (minuts
     * ago in current, where not download results are downloaded successfully
     * @return int array of the resulst-id's
     */
    int[] getResultIdListOfTask(String questionnaireName, int[] storedResultIds, float infoUpdateThreshold);

    /**
     * Gets all established completions in the persistency.
     * A completion is established if it was 
     * started and the check (or continue) button was pressed.
     * @param qnnaireName
     *            name of questionnaire to get all results and tasks for
     * @return Returns the countResults.
     */
    int getCompletedResultCount(String qnnaireName);

    /**
     * Returns an ibResult instance according to the given unique resultID.
     * The ibResult will contain no responses.
     * @param resultId id of queried result
     * @return result
     * @see ResponseIdentifier
     */
    IBResult getResult(int resultId);

    /**
     * Returns an ibResult instance according to the given unique resultID.
     * The ibResult will contain no responses.
     * @param resultId id of queried result
     * @param qnnaireName name of the questionnaire of the result
     * @return result
     * @see ResponseIdentifier
     */
    IBResult getResult(String qnnaireName, int resultId);

    /**
     * Returns an ibResult instance according to the given unique resultID.
     * @param resultId deprecated
     * @param qnnaireName deprecated
     * @return result
     */
    IBResult getOptimizedResult(String qnnaireName, int resultId);

    /**
     * Serialize a result for the mQuest-Pocket-Client.
     * @param qnnaireName name of the questionnaire to create a result for
     * @param resultId id of queried result
     * @param ostream output stream
     * @exception Exception thrown
     */
    void serializeResult(String qnnaireName, int resultId, OutputStream ostream)
        throws Exception;

    /**
     * Store Result with ResponseBuffer, CollectedAclEntries and
     * the actual mqnrId.
     * The Saved Result, ResponseBuffer, CollectedAclEntries and mqnrId
     * are important to reaload a Questionnaire.
     * The ResultBuffer contains informations about
     * every possible section to jump to in the questionnaire.
     * CollectedAclEntries shows the collected autocompletionlistentries
     * from this result.
     * The mqnrId will be needed, to get the latest mqnrId
     * if a result will be reloaded.
     * @param result result to store
     */
    void storeResult(IBResult result, String qnnaireName);

    /**
     * Creates a results object for a task. getResults, by contrast, loads one for a questionnaire
     * name.
     */
    IBResults createResults(String taskId);

    /**
     * Creates a ibResults object containing no canceled results
     * and initializes with given qnnaireID and lock and token.
     * A token value is set to check the results which will be loaded
     * from host.
     * @param qnnaireName the name of the questionnaire, the results belong to
     * @return ibResults
     */
    IBResults getResults(String qnnaireName);

    /**
     * Returns the names of all stored results.
     * @return the names
     */
    String[] getResultsList();

    /**
     * Performs a "full" unload of completions from memory to persistency.
     * Full meaning: All 'family' objects belonging to the specifed completion
     * will be also persisted implicitly.
     * @param qnrs the completions to unload
     */
    void storeResults(IBResults qnrs);

    /**
     * Gets a reference to a newly instantiated empty result.
     * @return empty result
     */
    IBResult createResult(String taskId);

    /**
     * Gets a reference to a previously stored response with the given ID.
     * @param responseID the id of the response
     * @return the response
     */
    IBResponse getResponse(int responseID);

    /**
     * Gets a reference to a previously stored response within the given
     * result for given iteration and the given responseID.
     * @param parentResult the parent result
     * @param numIteration the iteration number
     * @param responseID the id of the response
     * @return the response
     */
    IBResponse getResponse(String parentResult, int qnnaireId, long numIteration, int responseID);

    /**
     * Gets a reference to a previously stored response within the given
     * result for given iteration and the given responseID.
     * @param qnnaireName name of the questionnaire
     * @param result the parent result
     * @param numIteration the iteration number
     * @param responseID the id of the response
     * @return the response
     */
    IBResponse getResponse(String qnnaireName, IBResult result, long numIteration, int responseID);

    /**
     * Gets a reference to a newly instantiated empty response within the given
     * question's iteration.
     * @param persistId the persist id
     * @return empty response
     */
    IBResponse createResponseInstance(int persistId);

    /**
     * Gets a reference to a newly instantiated response within the given
     * result's iteration.
     * @param parentResult the parent result
     * @param numIteration the iteration number
     * @param responseID the id of the response
     * @return the inserted response
     */
    IBResponse createResponse(String qnnaireName,
                              IBResult parentResult,
                              long numIteration,
                              int responseID);

    /**
     * Deletes tuple of results and responses referred by result-ID.
     * @param qnnaireID result-ID of interest
     */
    void deleteResult(String qnnaireName, int qnnaireID);


    /**
     * Deletes tuple of results and responses referred by result-ID.
     * @param qnnaireName
     *              questionnaire of result-ID of interest
     * @param qnnaireID
     *              result-ID of interest
     * @param forceDelete
     *          delete non restartable results too
     */
    void deleteResult(String qnnaireName, int qnnaireID, boolean forceDelete);

    /**
     * Deletes all results with given resultIds. Only restartable results
     * will be deleted unless {@code forceDelete} is {@code true}. Only records
     * of the persistency will ne deleted, objects in memory will be discarded.
     *
     * @param qnnaireName name of the questionnaire of all results
     * @param qnnaireIDs list of all results to delete
     * @param forceUnsyncedDelete deletes restartable/unsynced results as well
     * @throws DeleteResultsException if at least one result could not be deleted
     */
    void deleteResults(String qnnaireName, int[] qnnaireIDs, boolean forceUnsyncedDelete) throws DeleteResultsException;

    /**
     * Returns the identifiers of all responses of the given result.
     * @param result the result
     * @return response identifiers
     */
    public ResponseIdentifier[] getResponseIdentifierOfResult(IBResult result);

    /**
     * Takes the result id as an int instead of an IBResult and covers one iteration only.
     * numIteration is an int here, while the getResponse overloads take a long.
     */
    ResponseIdentifier[] getResponseIdentifierOfIteration(int parentResult, int numIteration);

    /**
     * Returns only the ids. getResponseIdentifierOfResult returns full identifiers for the same
     * result.
     */
    int[] getResponseIdsOfResult(IBResult result);

    /**
     * Dumps all results of a given qnnaire into the given OutputStream
     * in XML form according to the formBLAT2 DTD for filenames.
     * @param qnnaireName name of the qnnaire to create an XML-doc for
     * @param ostream Stream to write into
     * @exception Exception thrown
     */
    void serializeResults(String qnnaireName, String taskId, OutputStream ostream)
        throws Exception;

    /**
     * Serialize a response for the mQuest-Pocket-Client.
     * @param qnnaireName name of questionnaire of the response to create
     * @param responseId id of queried response
     * @param ostream output stream
     * @exception Exception thrown
     */
    void serializeResponse(String qnnaireName, int responseId, OutputStream ostream)
        throws Exception;

    /**
     * Updates the response and the qquestioningTree for a given result.
     * The New questioningTree and all implicitly response modifications
     * in the given resultBuffer will be stored and updated into the database
     * for the given result. After storing them, no eventually reloaded response
     * will be linked with the given resultBuffer.<br>
     * Prior to these changes a inTransaction will be started by the 
     * given dcID and a successfully-call will be done to the persistency
     * for not needed rollback-reasons.
     * At the end of the updates, the transaction must be succesfull-ended,
     * only by calling the endTransaction-method on IPersistenceLayer. 
     * @param questioningStateID the questioning state ID
     * @param hashTable hashtable ...
     */
    void updateQuestioningTree(int questioningStateID, SortedHashtable hashTable);

    /**
     * Store Response in the result-DB for the given result.
     * The incoming response will be cloned into a pResponse
     * for storing the object in DB and therefore the memory space will
     * be saved by storing the cloned one.
     * @param qnnaireName name of the questionnaire
     * @param response
     */
    void storeResponse(IBResult parentResult, IBResponse response, String qnnaireName);

    /**
     * Delete a single Response 
     * @param qnnaireName
     *            result-root
     * @param result
     *            the result of the response
     * @param iterations
     *            iteration number of given result/response
     * @param responseId
     *            primary key of the response
     */
    void deleteResponse(
        String qnnaireName,
        IBResult result,
        long iterations,
        int responseId);


    /**
     * Both createMediaResponse overloads take several String parameters in different orders: qName
     * comes first here, taskId first in the other. Swapped arguments still compile.
     */
    IBMediaResponse createMediaResponse(String qName, String mediaType, int consecutive, String status, String taskId, String fileName);

    /**
     * Persists a media response, for example one built by createMediaResponse.
     */
    void storeMediaResponse(IBMediaResponse mediaResponse);

    /**
     * Synchronizes result with the old sql-db. It generates sql statements. This method
     * is only needed to migrate the old local questionnaire results to the new data server.
     * @param result result which must be existent in old sql-db to be synchronized
     * @throws MQuestBusinessException 
     */
    void syncResult(IBResult result, IBQuestionnaire qnnaire) throws MQuestBusinessException;

    /**
     * Status is an int code here, while this createMediaResponse overload takes status as a
     * String.
     */
    IBMediaResponse[] getMediaResponses(int status, int qnnaireId);

    /**
     * Scoped only by status; no questionnaire, task or result narrows it.
     */
    void deleteMediaResponsesWithStatus(int postSuccessfullStatus);

    /**
     * Unlike the overload above, this one ties the media response to a result id and question
     * variable and carries a comment.
     */
    IBMediaResponse createMediaResponse(String taskId, String questionnaireName, int resultId, String varName, String fileName, String mediaType, String comment);
    /**
     * Selects by question id plus variable name. getMediaResponse below returns a single entry by
     * persist id instead.
     */
    IBMediaResponse[] getMediaResponsesForQuestion(int questionId, String questionVarName);

    /**
     * Uses the same int status key as deleteMediaResponsesWithStatus.
     */
    IBMediaResponse[] getMediaResponsesWithStatus(int readyToPostStatus);

    IBMediaResponse getMediaResponse(int persistId, String questionVarName);

    /**
     * Deletes every media response of one question id.
     */
    void deleteMediaResponses(int questionId);

    /**
     * Removes by result and question variable. The overload below narrows this further to one file
     * name.
     */
    void deleteMediaResponse(int resultID, String questionVarName);

    void deleteMediaResponse(int resultID, String questionVarName, String mediaResponseFileName);

}
