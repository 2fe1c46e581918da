/*
 * Stores questionnaire results in SQLite through three table adapters. Each questionnaire has one
 * results row holding a serialized results object and a serialized hashtable that maps result
 * persist-IDs to statuses. Each interview has one result row with separate blobs for result data,
 * questioning tree, response IDs, dynamic-chapter data and survey context. Each answer has one
 * response row, keyed by result, dynamic-chapter iteration and question. Writes serialize objects
 * to byte arrays for the adapters, and reads turn a cursor's blobs back into fresh B* objects
 * whose persist IDs come from the row or the argument. Creating, storing or deleting a result
 * reloads the owning results row and rewrites its state table, so that table follows each result's
 * status.
 */
package de.dalvorio.mQuestSurvey.dao;

import android.database.Cursor;
import android.database.SQLException;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.businesslogic.exception.DeleteResultsException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBMediaResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResults;
import de.dalvorio.mQuest.base.businesslogic.model.impl.ResponseIdentifier;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.dao.IReviewDAO;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.adaptor.MediaEnvAdaptorInterface;
import de.dalvorio.mQuest.core.mese.persist.MQuestObjectSerializer;
import de.dalvorio.mQuest.core.mese.persist.RemoteSerializer;
import de.dalvorio.mQuest.core.mese.persist.SharedReaderWriter;
import de.dalvorio.mQuestSurvey.dao.adapter.ResponseDbAdapter;
import de.dalvorio.mQuestSurvey.dao.adapter.ResultDbAdapter;
import de.dalvorio.mQuestSurvey.dao.adapter.ResultsDbAdapter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * IResultsDAO backed by SQLite; the superclass supplies handleSQLiteException, which every
 * SQLException branch calls, and closeCursor, which every reading method calls in its finally
 * block.
 */
public class ResultsSQLiteDaoImpl extends AbstractSQLiteDaoImpl implements IResultsDAO {

    /**
     * One logger per class name; every catch block in this class reports through it before
     * deciding whether to return null, return quietly or throw.
     */
    private IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(ResultsSQLiteDaoImpl.class.getName());

    /**
     * Returns the class-level logger field.
     */
    protected IMQuestLoggingAdaptor getLogger() {
        return log;
    }

    /**
     * Returns null on any failure. On success, the returned object's ID equals the new row's ID,
     * which later calls pass to the results adapter to find this row again.
     */
    public IBResults createResults(String questionnaireName) {
        byte[] results = null;
        byte[] resultsStates = null;
        IBResults ret = null;
        try {
            IBResults bResults = new BResults();
            bResults.setQuestionnaireId(questionnaireName);
            results = MQuestObjectSerializer.serializeResultsObject(bResults);
            // The states column starts as an empty Hashtable rather than no value, so getResults
            // can always deserialize a table that createResult and storeResult later add entries
            // to.
            resultsStates = SharedReaderWriter.serializeObject(new Hashtable());
            ResultsDbAdapter adapter = new ResultsDbAdapter().open();
            long rowId = adapter.insertResults(questionnaireName, results, resultsStates);
            // The adapter returns the row ID as long; it is narrowed with intValue because the
            // results ID and every result persist-ID in this class are ints.
            bResults.setId((new Long(rowId)).intValue());
            ret = bResults;
        } catch (IOException e) {
            log.error("Error creating (serializing) results for questionnaire: " + questionnaireName, e);
        } catch (SQLException e) {
            log.error("Error creating (inserting) results for questionnaire: " + questionnaireName, e);
            super.handleSQLiteException(e);
        } catch (Exception e) {
            log.error("Unknown error creating results! ", e);
        }
        return ret;
    }

    /**
     * Order matters: the result row is inserted first to obtain its persist ID, and only then can
     * the questionnaire's results row record that ID in its state table and result-ID array. Both
     * of the results row's columns are rewritten, because the ID array lives inside the serialized
     * results object and the states live in their own column. Returns null if any step throws,
     * even when the result row itself was already inserted.
     */
    public IBResult createResult(String questionnaireId) {
        byte[] result = null;
        byte[] dynamicChapterResults = null;
        byte[] surveyContext = null;
        IBResult ret = null;
        try {
            IBResult bResult = new BResult();
            // Serialize result
            result = MQuestObjectSerializer.serializeResultObj(bResult);
            // Dynamic-chapter results and survey context go to their own columns, so getResult can
            // restore each from a separate blob instead of from the main result data.
            dynamicChapterResults = MQuestObjectSerializer.serializeObject(bResult.getDynamicChapterResults());
            surveyContext = MQuestObjectSerializer.serializeObject(bResult.getSurveyContext());

            ResultDbAdapter adapter = new ResultDbAdapter().open();
            long rowId = adapter.insertResult(questionnaireId, result, dynamicChapterResults, surveyContext);
            bResult.setPersistId((new Long(rowId)).intValue());
            // update questionnaire -> results -> result
            IBResults results = getResults(questionnaireId);
            // Keys are boxed Integers; getResultIdsOfQuestionnaire and deleteResult look them up
            // with autoboxed ints, which match only because both sides box to Integer. For
            // example, persist ID 7 with status 1 is stored as Integer 7 mapped to Integer 1.
            results.getResultsStates().put(new Integer(bResult.getPersistId()), new Integer(bResult.getStatus()));
            // Adds the new persist ID to the results object's int array through DataStructUtil;
            // getResultIdsOfQuestionnaire walks this array to list the questionnaire's results.
            results.setResultIds(DataStructUtil.add2Array(results.getResultIds(), new int[]{bResult.getPersistId()}));

            ResultsDbAdapter resultsAdapter = new ResultsDbAdapter().open();

            // Rewrites the serialized results (now carrying the extended ID array) and the
            // serialized state table together for the row found by results.getId().
            resultsAdapter.updateResultsDataAndStates(results.getId(),
                    MQuestObjectSerializer.serializeResultsObject(results),
                    SharedReaderWriter.serializeObject(results.getResultsStates()));

            // ret is set only after both writes succeed; any exception above leaves it null for
            // the caller.
            ret = bResult;
        } catch (IOException e) {
            log.error("Error creating (serializing) result of questionnaire: " + questionnaireId, e);
        } catch (SQLException e) {
            log.error("Error creating (inserting) result for questionnaire: " + questionnaireId, e);
            super.handleSQLiteException(e);
        } catch (Exception e) {
            log.error("Unknown error creating result! ", e);
        }
        return ret;
    }

    /**
     * Builds an in-memory response only; nothing reaches the database until storeResponse, which
     * inserts a response whose persist ID is -1 before updating it.
     */
    public IBResponse createResponseInstance(int resultPersistId) {
        return new BResponse();
    }

    /**
     * Inserts a response row for the result's persist ID, with only the question ID set on the new
     * response. The row ID becomes the response's persist ID. Returns null on any failure;
     * createNewResponse turns that null into an exception.
     */
    @SuppressWarnings("unused")
    public IBResponse createResponse(String questionnaireId, IBResult result, long dynamicChapterIterationId,
                                     int questionId) {
        IBResponse ret = null;
        try {
            IBResponse bResponse = new BResponse();
            bResponse.setQuestionId(questionId);

            ResponseDbAdapter adapter = new ResponseDbAdapter();

            // open() returns the adapter itself, which allows the insert to be chained onto it.
            long rowId = adapter.open().insertResponse(result.getPersistId(), bResponse);
            bResponse.setPersistId((new Long(rowId)).intValue());
            ret = bResponse;
        } catch (IOException e) {
            log.error("Error creating (serializing) response of questionnaire: " + questionnaireId, e);
        } catch (SQLException e) {
            log.error("Error creating (inserting) response for questionnaire: " + questionnaireId, e);
            super.handleSQLiteException(e);
        } catch (Exception e) {
            log.error("Unknown error creating response! ", e);
        }
        return ret;
    }

    /**
     * Converts createResponse's null result, which covers serialization, SQL and unknown errors
     * alike, into an IllegalArgumentException. On success it returns only the new row's persist
     * ID.
     */
    public int createNewResponse(String questionnaireId, IBResult result, long dynamicChapterIterationId,
                                 int questionId) {
        IBResponse response = null;
        if ((response = createResponse(questionnaireId, result, dynamicChapterIterationId, questionId)) == null) {
            throw new IllegalArgumentException("Unable to create response for questionnaire: " + questionnaireId
                    + " - question: " + questionId);
        }
        return response.getPersistId();
    }

    /**
     * Overwrites both columns of an existing results row chosen by results.getId(); it never
     * inserts, so the object should come from createResults or getResults. Failures are logged and
     * not thrown, so the caller cannot tell whether the write happened.
     */
    public void storeResults(IBResults results) {

        try {
            byte[] resultsData = null;
            byte[] resultsStates = null;
            resultsData = MQuestObjectSerializer.serializeResultsObject(results);
            resultsStates = SharedReaderWriter.serializeObject(results.getResultsStates());
            ResultsDbAdapter adapter = new ResultsDbAdapter().open();
            adapter.updateResultsDataAndStates(results.getId(), resultsData, resultsStates);
        } catch (IOException e) {
            log.error("Error storing (serializing) results for questionnaire: " + results.getQuestionnaireId(), e);
        } catch (SQLException e) {
            log.error("Error storing (updating) results for questionnaire: " + results.getQuestionnaireId(), e);
            super.handleSQLiteException(e);
        } catch (Exception e) {
            log.error("Unknown error storing results! ", e);
        }
    }

    /**
     * Rewrites only the questioning-tree column of one result row, leaving result data, response
     * IDs and the results row untouched.
     */
    public void updateQuestioningTree(int resultPersistId, SortedHashtable qnTree) {

        try {
            ResultDbAdapter adapter = new ResultDbAdapter().open();
            adapter.updateQuestioningTreeData(resultPersistId, SharedReaderWriter.serializeObject(qnTree));
        } catch (IOException e) {
            log.error("Error updating (serializing) questioning-tree for result: " + resultPersistId, e);
        } catch (SQLException e) {
            log.error("Error updating (updating) questioning-tree for result: " + resultPersistId, e);
            super.handleSQLiteException(e);
        } catch (Exception e) {
            log.error("Unknown error updating result! ", e);
        }
    }

    /**
     * Writes an existing result row and then refreshes this result's status in the questionnaire's
     * state table. Errors are logged and swallowed, so a partly written store returns normally.
     */
    public void storeResult(IBResult result, String questionnaireId) {

        try {

            byte[] resultData = null;
            byte[] questioningTreeData = null;
            byte[] responseIdData = null;
            byte[] dynamicChapterResultData = null;
            byte[] surveyContextData = null;

            ResultDbAdapter adapter = new ResultDbAdapter().open();

            // A questioning-result persist-ID of -1 marks a tree that has not been written yet.
            // The tree is written once and the marker is set to 1, so later calls skip the tree
            // column. For example, a result arriving with -1 gets its tree stored and leaves with
            // 1; on the next call this block is skipped, and tree changes must then go through
            // updateQuestioningTree.
            if (result.getQuestioningResultPersistId() == -1) {
                questioningTreeData = SharedReaderWriter.serializeObject(result.getQuestioningTree());
                adapter.updateQuestioningTreeData(result.getPersistId(), questioningTreeData);
                result.setQuestioningResultPersistId(1);
            }

            // Every call reserializes the result data, response-ID table, dynamic-chapter results
            // and survey context, and writes all four in a single update.
            resultData = MQuestObjectSerializer.serializeResultObj(result);
            responseIdData = SharedReaderWriter.serializeObject(result.getResponseIds());
            dynamicChapterResultData = MQuestObjectSerializer.serializeObject(result.getDynamicChapterResults());
            surveyContextData = MQuestObjectSerializer.serializeObject(result.getSurveyContext());

            adapter.updateResultData(result.getPersistId(), resultData, responseIdData, dynamicChapterResultData,
                    surveyContextData);
            // update questionnaire -> results
            IBResults results = getResults(questionnaireId);
            results.getResultsStates().put(new Integer(result.getPersistId()), new Integer(result.getStatus()));

            ResultsDbAdapter resultsAdapter = new ResultsDbAdapter().open();

            byte[] resultStates = SharedReaderWriter.serializeObject(results.getResultsStates());
            resultsAdapter.updateResultStates(results.getId(), resultStates);
        } catch (IOException e) {
            log.error("Error storing (serializing) result for questionnaire: " + questionnaireId, e);
        } catch (SQLException e) {
            log.error("Error storing (updating) result for questionnaire: " + questionnaireId, e);
            super.handleSQLiteException(e);
        } catch (Exception e) {
            log.error("Unknown error storing result! ", e);
        }
    }

    /**
     * The insert step runs outside the try block, so the IllegalArgumentException from
     * createNewResponse reaches the caller. Failures in the update step below are only logged.
     */
    public void storeResponse(IBResult result, IBResponse response, String questionnaireId) {

        if (response.getPersistId() == -1) {
            // Once the response has a real persist ID, updateResponse can find and overwrite the
            // row it just inserted.
            response.setPersistId(createNewResponse(questionnaireId, result, response.getDynamicChapterIterationId(),
                    response.getQuestionId()));
        }

        try {

            ResponseDbAdapter adapter = new ResponseDbAdapter().open();
            adapter.updateResponse(response);

        } catch (IOException e) {
            log.error("Error storing (serializing) response of questionnaire: " + questionnaireId, e);
        } catch (SQLException e) {
            log.error("Error storing (updating) response for questionnaire: " + questionnaireId, e);
            super.handleSQLiteException(e);
        } catch (Exception e) {
            log.error("Unknown error storing response! ", e);
        }
    }

    /**
     * Collects the distinct questionnaire names that own a results row, in cursor order. The loop
     * reads before moving, so the adapter's cursor must already sit on its first row. On an error,
     * the names gathered so far are still returned; with no rows the result is an empty array.
     */
    public String[] getResultsList() {
        String resultsName = null;
        List questionnaires = new ArrayList();
        Cursor cursor = null;
        try {

            ResultsDbAdapter adapter = new ResultsDbAdapter().open();
            cursor = adapter.fetchAllResults();
            if (cursor != null) {
                while (!cursor.isAfterLast()) {

                    int questionnaireNameIndex = cursor.getColumnIndexOrThrow("questionnaire_name_fk");
                    resultsName = cursor.getString(questionnaireNameIndex);

                    // List.contains keeps each name once even if several results rows share a
                    // questionnaire name.
                    if (!questionnaires.contains(resultsName)) {
                        questionnaires.add(resultsName);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (SQLException e) {
            log.error("Error loading (db-fetch) all results", e);
            super.handleSQLiteException(e);
        } catch (Exception e) {
            log.error("Unknown error loading all results! ", e);
        } finally {
            super.closeCursor(cursor);
        }
        // Always returns an array, never null, because the list is created before the try block.
        return (String[]) questionnaires.toArray(new String[questionnaires.size()]);
    }

    /**
     * Delegates the count to ResultsInformationBL, which is built with null as its first argument
     * and the questionnaire ID.
     */
    public int getCompletedResultCount(String questionnaireId) {
        ResultsInformationBL resultsBL = new ResultsInformationBL(null, questionnaireId);
        return resultsBL.getCompletedResultCount();
    }

    /**
     * Loads the questionnaire's results row. Returns null when the adapter gives no cursor or when
     * any step throws, so callers such as createResult and storeResult rely on the row existing.
     */
    public IBResults getResults(String questionnaireId) {
        BResults results = null;
        Cursor cursor = null;

        try {
            ResultsDbAdapter adapter = new ResultsDbAdapter().open();
            cursor = adapter.fetchResults(questionnaireId);
            if (cursor != null) {
                results = new BResults();

                byte[] byteArr = cursor.getBlob(cursor.getColumnIndexOrThrow("results_data"));
                // Deserializes the blob into the object created above, instead of returning a new
                // one.
                MQuestObjectSerializer.deserializeResultsData(byteArr, results);

                // These setters run after deserialization, so the questionnaire ID argument and
                // the row's _id column win over whatever the blob held.
                results.setQuestionnaireId(questionnaireId);
                results.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));

                // The state table comes from the result_id_stats column, which createResults,
                // createResult, storeResult and deleteResult write.
                byte[] statesArr = cursor.getBlob(cursor.getColumnIndexOrThrow("result_id_stats"));

                Hashtable resultStates = (Hashtable) SharedReaderWriter.deserializeHashtable(statesArr, new Hashtable());

                results.setResultsStates(resultStates);

            }
        } catch (IOException e) {
            log.error("Error loading (deserializing) results for questionnaire: " + questionnaireId, e);
            results = null;
        } catch (SQLException e) {
            log.error("Error loading (db-fetch) results for questionnaire: " + questionnaireId, e);
            super.handleSQLiteException(e);
            results = null;
        } catch (Exception e) {
            log.error("Unknown error loding results! ", e);
            results = null;
        } finally {
            super.closeCursor(cursor);
        }

        return results;
    }

    /**
     * Same load as the questionnaire overload, but the row is chosen by its row ID and the
     * questionnaire name is read from the questionnaire_name_fk column. Here the state table is
     * set before the results blob is deserialized. Any exception yields null.
     */
    public IBResults getResults(long resultsId) {
        BResults results = null;
        Cursor cursor = null;
        try {
            ResultsDbAdapter adapter = new ResultsDbAdapter().open();
            cursor = adapter.fetchResults(resultsId);
            if (cursor != null) {
                results = new BResults();

                // result states
                byte[] statesArr = cursor.getBlob(cursor
                        .getColumnIndexOrThrow("result_id_stats"));
                Hashtable resultStates = (Hashtable) SharedReaderWriter.deserializeHashtable(statesArr, new Hashtable());
                results.setResultsStates(resultStates);

                // serialized results data
                byte[] resultsData = cursor.getBlob(cursor
                        .getColumnIndexOrThrow("results_data"));
                MQuestObjectSerializer.deserializeResultsData(resultsData, results);

                // questionnaire Id
                String questionnaireId = cursor.getString(cursor
                        .getColumnIndexOrThrow("questionnaire_name_fk"));
                results.setQuestionnaireId(questionnaireId);

                // The _id column, narrowed to int, becomes the results ID that storeResults and
                // the delete methods use to address this row.
                int persistId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                results.setId(persistId);
            }
        } catch (IOException e) {
            log.error("Error loading (deserializing) results", e);
            results = null;
        } catch (SQLException e) {
            log.error("Error loading (db-fetch) results", e);
            super.handleSQLiteException(e);
            results = null;
        } catch (Exception e) {
            log.error("Unknown error loding results! ", e);
            results = null;
        } finally {
            super.closeCursor(cursor);
        }

        return results;
    }

    /**
     * Rebuilds a full result from one result row: data blob, response-ID table, questioning tree,
     * dynamic-chapter results and survey context. questionnaireId only labels log messages, which
     * is why getResult(int) can pass null. Any exception yields null.
     */
    public IBResult getResult(String questionnaireId, int resultPersistId) {
        IBResult result = null;
        Cursor cursor = null;
        try {

            ResultDbAdapter adapter = new ResultDbAdapter().open();
            cursor = adapter.fetchResult(resultPersistId);

            if (cursor != null) {

                result = new BResult();

                // The main result blob sits in a column named results_data in the result table as
                // well; it is deserialized into the new BResult before the persist ID is set from
                // the argument.
                byte[] byteArr = cursor.getBlob(cursor.getColumnIndexOrThrow("results_data"));
                MQuestObjectSerializer.deserializeResultData(byteArr, result);
                result.setPersistId(resultPersistId);
                byte[] responseIdArr = cursor.getBlob(cursor.getColumnIndexOrThrow("response_ids"));
                Hashtable responseIds = (Hashtable) SharedReaderWriter.deserializeHashtable(responseIdArr, new Hashtable());
                result.setResponseIds(responseIds);

                byte[] treeArr = cursor.getBlob(cursor.getColumnIndexOrThrow("questioning_tree_data"));
                // The tree is deserialized into a SortedHashtable, matching the type that
                // updateQuestioningTree and storeResult serialize.
                SortedHashtable qnTree = (SortedHashtable) SharedReaderWriter.deserializeSortedHashtable(treeArr, new SortedHashtable());
                result.setQuestioningTree(qnTree);

                byte[] dynamicChapterArr = cursor.
                        getBlob(cursor.getColumnIndexOrThrow("dynamic_chapter_result_data"));
                // The dynamic-chapter and survey-context blobs are turned into new objects by
                // MQuestObjectSerializer and set on the result, rather than being filled into
                // existing ones.
                result.setDynamicChapterResults(
                        MQuestObjectSerializer.deserializeDynamicChapterResultsData(dynamicChapterArr));

                int contextColIndex = cursor.getColumnIndexOrThrow("survey_context_data");
                byte[] surveyContextArr = cursor.getBlob(contextColIndex);
                result.setSurveyContext(
                        MQuestObjectSerializer.deserializeSurveyElementContextData(surveyContextArr));
            }
        } catch (IOException e) {
            log.error("Error loading (deserializing) result for questionnaire: " + questionnaireId, e);
            result = null;
        } catch (SQLException e) {
            log.error("Error loading (db-fetch) result for questionnaire: " + questionnaireId, e);
            super.handleSQLiteException(e);
            result = null;
        } catch (Exception e) {
            log.error("Unknown error loading result! ", e);
            result = null;
        } finally {
            super.closeCursor(cursor);
        }

        return result;
    }

    /**
     * Load a result with a minimum set of data.
     * The questioning-tree and response-id hashtable are not loaded.
     */
    public IBResult getOptimizedResult(String questionnaireId, int resultPersistId) {
        // The adapter query leaves out the heavy columns, so only results_data is read.
        // Dynamic-chapter results and survey context are not set either. getResultIdListOfTask
        // uses this for its per-result task check.
        IBResult result = null;
        Cursor cursor = null;
        try {

            ResultDbAdapter adapter = new ResultDbAdapter().open();
            cursor = adapter.fetchResultDataWithoutQningTreeAndResponseIds(resultPersistId);

            if (cursor != null) {
                result = new BResult();
                byte[] byteArr = cursor.getBlob(cursor.getColumnIndexOrThrow("results_data"));
                MQuestObjectSerializer.deserializeResultData(byteArr, result);
                result.setPersistId(resultPersistId);
            }
        } catch (IOException e) {
            log.error("Error loading (deserializing) optimized result for questionnaire: " + questionnaireId, e);
            result = null;
        } catch (SQLException e) {
            log.error("Error loading (db-fetch) optimized result for questionnaire: " + questionnaireId, e);
            super.handleSQLiteException(e);
            result = null;
        } catch (Exception e) {
            log.error("Unknown error loading optimized result! ", e);
            result = null;
        } finally {
            super.closeCursor(cursor);
        }

        return result;
    }

    /**
     * Convenience overload that takes the persist ID from the given result.
     */
    public IBResponse getResponse(String questionnaireId, IBResult result, long dynamicChapterIterationId,
                                  int questionId) {
        return getResponse(questionnaireId, result.getPersistId(), dynamicChapterIterationId, questionId);
    }

    /**
     * Finds one response by result persist-ID, dynamic-chapter iteration and question. The
     * iteration ID is copied from the argument, while the persist ID and question ID are read from
     * the row. Returns null when there is no cursor or on any error.
     */
    public IBResponse getResponse(String questionnaireId, int resultPersistId, long dynamicChapterIterationId,
                                  int questionId) {
        IBResponse response = null;
        Cursor cursor = null;
        try {
            ResponseDbAdapter adapter = new ResponseDbAdapter().open();
            cursor = adapter.fetchResponse(resultPersistId, dynamicChapterIterationId, questionId);

            if (cursor != null) {
                response = new BResponse();
                response.setDynamicChapterIterationId(dynamicChapterIterationId);
                byte[] byteArr = cursor.getBlob(cursor.getColumnIndexOrThrow("response_data"));
                // Response fields come from the response_data blob; the identifying fields are set
                // after it, so the row's values take precedence.
                MQuestObjectSerializer.deserializeResponseData(byteArr, response);
                response.setPersistId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                response.setQuestionId(cursor.getInt(cursor.getColumnIndexOrThrow("question_id_fk")));
            }
        } catch (IOException e) {
            log.error("Error loading (deserializing) response for question: " + questionId + " in context: "
                    + dynamicChapterIterationId, e);
            response = null;
        } catch (SQLException e) {
            log.error("Error loading (db-fetch) response for question: " + questionId + " in context: "
                    + dynamicChapterIterationId, e);
            super.handleSQLiteException(e);
            response = null;
        } catch (Exception e) {
            log.error("Unknown error loading response! ", e);
            response = null;
        } finally {
            super.closeCursor(cursor);
        }

        return response;
    }

    /**
     * Loads a response by its own row ID and reads the question ID and dynamic-chapter iteration
     * from the row. serializeResponse depends on the null this returns on failure.
     */
    public IBResponse getResponse(int responsePersistId) {
        IBResponse response = null;
        Cursor cursor = null;
        try {
            ResponseDbAdapter adapter = new ResponseDbAdapter().open();
            cursor = adapter.fetchResponse(responsePersistId);

            if (cursor != null) {
                response = new BResponse();
                byte[] responseArr = cursor.getBlob(cursor.getColumnIndexOrThrow("response_data"));
                MQuestObjectSerializer.deserializeResponseData(responseArr, response);
                response.setPersistId(responsePersistId);
                response.setQuestionId(cursor.getInt(cursor.getColumnIndexOrThrow("question_id_fk")));
                int iterationId =
                        cursor.getInt(cursor.getColumnIndexOrThrow("dynamic_chapter_iteration_id"));
                response.setDynamicChapterIterationId(iterationId);
            }
        } catch (IOException e) {
            log.error("Error loading (deserializing) response - persist-ID: " + responsePersistId, e);
            response = null;
        } catch (SQLException e) {
            log.error("Error loading (db-fetch) response - persist-ID: " + responsePersistId, e);
            super.handleSQLiteException(e);
            response = null;
        } catch (Exception e) {
            log.error("Unknown error loading response! ", e);
            response = null;
        } finally {
            super.closeCursor(cursor);
        }

        return response;
    }

    /**
     * When the number of IDs given equals the questionnaire's total result count, the
     * whole-questionnaire branches are used; otherwise each ID is handled one by one. Only the
     * counts are compared, not the IDs. Any exception, from any step, is logged and rethrown as
     * DeleteResultsException, and the steps already done stay done.
     */
    public void deleteResults(String questionnaireId, int[] resultPersistids, boolean deleteMedia) throws DeleteResultsException {
        try {
            boolean all = false;
            int[] allResultIdList =
                    (new ResultsInformationBL(null, questionnaireId)).getAllResultIdList();
            // Example: a questionnaire with 4 results and 4 IDs passed gives all = true, so
            // results, review data and the results row are removed by questionnaire; with 3 IDs
            // passed, each ID is deleted by list and the results row is rewritten without them.
            if (allResultIdList.length == resultPersistids.length) {
                all = true;
            }

            int reviewDataDeleted = 0;
            int resultsDeleted = 0;

            IMQuestPropertiesDAO propDao = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();

            // delete responses
            ResponseDbAdapter responseAdapter = new ResponseDbAdapter().open();
            // In both modes, responses and companion-survey relations are removed per result ID
            // before the result rows are touched.
            for (int i = 0; i < resultPersistids.length; i++) {
                int resultPersistId = resultPersistids[i];
                responseAdapter.deleteResponses(resultPersistId);
                propDao.deleteCompanionSurveyRelations(resultPersistId);
            }

            IReviewDAO daoInstance = AbstractQuestioningBaseFactory.getInstance().getReviewDAO();
            ResultDbAdapter resultAdapter = new ResultDbAdapter().open();

            // delete results and review-data
            if (all) {
                // In the all case the adapter deletes by questionnaire and reports the deleted-row
                // count; review data is likewise removed by questionnaire ID.
                resultsDeleted = resultAdapter.deleteResult(questionnaireId);
                reviewDataDeleted = daoInstance.deleteReviewDataByQuestionnaireId(questionnaireId);
            } else {
                resultAdapter.deleteResultList(resultPersistids);
                // In the per-ID case the reported count is the number of IDs passed, and review
                // data is removed and summed one result at a time.
                resultsDeleted = resultPersistids.length;
                for (int i = 0; i < resultPersistids.length; i++) {
                    reviewDataDeleted += daoInstance.deleteReviewDataByResultId(resultPersistids[i]);
                }
            }

            // Both deletion counts are recorded in the event log under the numeric codes passed
            // here.
            EventLog.logResultsEvent(questionnaireId, resultsDeleted, 451);
            EventLog.logReviewDataEvent(questionnaireId, reviewDataDeleted, 602);

            // Reloaded after the result rows are gone, so it still carries the old ID array and
            // state table that the else branch below trims.
            IBResults results = getResults(questionnaireId);

            if (results != null) {
                ResultsDbAdapter resultsAdapter = new ResultsDbAdapter().open();
                // delete results data
                if (all) {
                    // With every result removed, the questionnaire's results row is deleted as
                    // well, so a later createResult for this questionnaire needs a new
                    // createResults first.
                    resultsAdapter.deleteResults(results.getId());
                } else {
                    // update results data
                    results.setResultIds(DataStructUtil.getRemainingArrayItems(resultPersistids, allResultIdList));
                    results.setResultsStates(DataStructUtil.removeIntegerKeysFromTable(results.getResultsStates(),
                            resultPersistids));
                    storeResults(results);
                }
            }

            // Media files of the deleted results are removed through the media adapter, which
            // takes long IDs. History media responses are removed only when the whole
            // questionnaire was cleared.
            if (deleteMedia) {
                MediaEnvAdaptorInterface mediaAdapter = AbstractEnvAdaptorFactory.getMediaAdapter();
                long[] resultPersistIds = DataStructUtil.getIntArrayAsLongArray(resultPersistids);
                mediaAdapter.deleteMediaDataOfCorespondingResult(questionnaireId, resultPersistIds, true);
                if (all) {
                    mediaAdapter.deleteHistoryMediaResponses(questionnaireId, resultPersistIds);
                }
            }

        } catch (Exception e) {
            log.error("Could not delete results of " + questionnaireId, e);
            throw new DeleteResultsException();
        }
    }

    /**
     * Older two-argument form; it always deletes the result's media data too.
     */
    @Deprecated
    public void deleteResult(String questionnaireName, int resultPersistId) {
        deleteResult(questionnaireName, resultPersistId, true);
    }

    /**
     * Deletes one result's responses and row, then takes its status and ID out of the
     * questionnaire's results row and rewrites that row. Unlike the create and store methods,
     * every failure is rethrown as IllegalStateException. The results row must exist, because
     * getResults returning null here ends in the generic catch.
     */
    public void deleteResult(String questionnaireName, int resultPersistId, boolean deleteMediaData) {
        try {

            ResponseDbAdapter responseAdapter = new ResponseDbAdapter().open();
            responseAdapter.deleteResponses(resultPersistId);

            ResultDbAdapter adapter = new ResultDbAdapter().open();
            adapter.deleteResult(resultPersistId);

            // update questionnaire -> results
            IBResults results = getResults(questionnaireName);
            // The int argument is autoboxed to Integer for both the lookup and the removal,
            // matching the Integer keys that createResult and storeResult write.
            if (results.getResultsStates().containsKey(resultPersistId)) {
                results.getResultsStates().remove(new Integer(resultPersistId));
            }

            // DataStructUtil returns the ID array without this persist ID; both the array and the
            // trimmed states are then written back together.
            results.setResultIds(DataStructUtil.removeFromArray(results.getResultIds(), resultPersistId));

            ResultsDbAdapter resultsAdapter = new ResultsDbAdapter().open();

            resultsAdapter.updateResultsDataAndStates(results.getId(),
                    MQuestObjectSerializer.serializeResultsObject(results),
                    SharedReaderWriter.serializeObject(results.getResultsStates()));

            if (deleteMediaData) {
                MediaEnvAdaptorInterface mediaAdapter = AbstractEnvAdaptorFactory.getMediaAdapter();
                // The media adapter takes an array of long IDs, so the single ID is wrapped in a
                // one-element array.
                long[] resultPersistIds = new long[1];
                resultPersistIds[0] = resultPersistId;
                mediaAdapter.deleteMediaDataOfCorespondingResult(questionnaireName, resultPersistIds, true);
            }
        } catch (IOException e) {
            log.error(
                    "Error deleting result [" + resultPersistId + "] (serializing results)"
                            + " for questionnaire: " + questionnaireName, e);
            throw new IllegalStateException("Error deleting result for : " + questionnaireName, e);
        } catch (SQLException e) {
            log.error("Error deleting (db-delete) result [" + resultPersistId + "]"
                    + " for questionnaire: " + questionnaireName, e);
            super.handleSQLiteException(e);
            throw new IllegalStateException("Error deleting result for : " + questionnaireName, e);
        } catch (Exception e) {
            log.error("Unknown error deleting result [" + resultPersistId + "]!"
                    + " or questionnaire: " + questionnaireName, e);
            throw new IllegalStateException("Error deleting result for : " + questionnaireName, e);
        }
    }

    /**
     * Removes one response row by result, iteration and question. The result row's response-ID
     * column is not changed here, and errors are logged rather than thrown.
     */
    public void deleteResponse(String questionnaireId, IBResult result, long dynamicChapterIterationId,
                               int questionId) {
        try {
            ResponseDbAdapter adapter = new ResponseDbAdapter().open();
            adapter.deleteResponse(result.getPersistId(), dynamicChapterIterationId, questionId);
        } catch (SQLException e) {
            log.error("Error deleting (db-delete) response of question: " + questionId, e);
            super.handleSQLiteException(e);
        } catch (Exception e) {
            log.error("Unknown error deleting response! ", e);
        }
    }

    /**
     * Loads the questionnaire's results and streams them through the reusable RemoteSerializer.
     * Exceptions from the serializer propagate to the caller. If getResults fails, its null is
     * passed to the serializer unchanged.
     */
    public void serializeResults(String questionnaireId, String path, OutputStream os) throws Exception {
        IBResults external = getResults(questionnaireId);
        RemoteSerializer serializer = RemoteSerializer.getRuseableInstance();
        serializer.externalizeResults(external, os);
    }

    /**
     * Loads the full result by persist ID alone and streams it; a failed load passes null on to
     * the serializer.
     */
    public void serializeResult(String questionnaireId, int resultId, OutputStream os) throws Exception {

        IBResult external = getResult(resultId);
        RemoteSerializer serializer = RemoteSerializer.getRuseableInstance();
        serializer.externalizeResult(external, os);
    }

    public void serializeResponse(String questionnaireId, int responseId, OutputStream os) throws Exception {

        // If the response cannot be loaded, an empty response carrying just the requested ID is
        // streamed instead, so the output still holds an entry for that ID.
        IBResponse external = getResponse(responseId);
        if (external == null) {
            external = new BResponse();
            external.setPersistId(responseId);
        }
        RemoteSerializer serializer = RemoteSerializer.getRuseableInstance();
        // The configuration flag MQuestConfiguration.uploadResponseTimestamp is passed to the
        // serializer along with the response.
        serializer.externalizeResponse(external, MQuestConfiguration.uploadResponseTimestamp, os);
    }

    /**
     * Delegates with a null questionnaire ID, which getResult only uses in log text.
     */
    public IBResult getResult(int resultPersistId) {
        return getResult(null, resultPersistId);
    }

    /**
     * Always throws IllegalAccessError; result sync is not offered by this DAO.
     */
    public void syncResult(IBResult result, IBQuestionnaire questionnaire) throws MQuestBusinessException {
        throw new IllegalAccessError("sync out of the results dao is not supported on this plattform");
    }

    // %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
    // %% (start) Methods for data-migration %%
    // %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

    /**
     * Used only for data migration purposes.
     */

    public long storeResultsForDataMigration(String questionnaireId, IBResults results) throws IOException {
        // Migration path: inserts a brand-new results row and returns its row ID. Unlike
        // createResults, IOException propagates, and any SQLException goes straight to the caller
        // without being logged.
        byte[] resultsData = MQuestObjectSerializer.serializeResultsObject(results);
        byte[] statesData = SharedReaderWriter.serializeObject(results.getResultsStates());
        ResultsDbAdapter adapter = new ResultsDbAdapter().open();
        return adapter.insertResults(questionnaireId, resultsData, statesData);
    }

    /**
     * Used only for data migration purposes.
     */

    public long storeResultForDataMigration(String questionnaireId, IBResult result)
            throws IOException {

        // Serialize result
        byte[] serializedResult = MQuestObjectSerializer.serializeResultObj(result);
        // Inserts a result row carrying result data, questioning tree and response IDs, but no
        // dynamic-chapter or survey-context blobs. The caller receives the row ID.
        byte[] serializedQningTree = SharedReaderWriter.serializeObject(result.getQuestioningTree());
        byte[] serializedResponseIds = SharedReaderWriter.serializeObject(result.getResponseIds());

        ResultDbAdapter adapter = new ResultDbAdapter().open();
        return adapter.insertResultForMigration(questionnaireId, serializedResult,
                serializedQningTree, serializedResponseIds);
    }

    /**
     * Used only for data migration purposes.
     */

    public void updateResultForDataMigration(IBResult result, String questionnaireId) throws IOException {
        // Rewrites result data and response IDs for an existing row, passing null for the
        // dynamic-chapter and survey-context columns. Serialization errors propagate.
        ResultDbAdapter adapter = new ResultDbAdapter().open();
        byte[] result1 = MQuestObjectSerializer.serializeResultObj(result);
        byte[] responseIdData = SharedReaderWriter.serializeObject(result.getResponseIds());
        adapter.updateResultData(result.getPersistId(), result1, responseIdData, null, null);
    }

    /**
     * Used only for data migration purposes.
     */

    public long storeResponseForDataMigration(long resultId, Integer questionId, IBResponse response,
                                              String questionnaireId) throws IOException {
        // The question ID is set on the response before the insert; the long result ID is cast to
        // int, because insertResponse takes an int result persist-ID.
        ResponseDbAdapter adapter = new ResponseDbAdapter().open();
        response.setQuestionId(questionId);
        return adapter.insertResponse((int) resultId, response);
    }

    /**
     * Used only for data migration purposes.
     */

    public void migrateResponseSerialization() {
        // Walks every response ID and migrates each row's blob. The do-while reads before moving,
        // so the adapter's cursor must start on its first row. A failure on one response is logged
        // inside the helper, and the loop moves on to the next row.
        Cursor cursor = null;
        try {
            ResponseDbAdapter adapter = new ResponseDbAdapter().open();
            cursor = adapter.fetchAllResponseIds();
            if (cursor != null) {
                do {
                    int responseId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    migrateResponseSerialization(responseId);
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            log.error("Error loading (db-fetch) responses for serialization-migration!", e);
            super.handleSQLiteException(e);
        } catch (Exception e) {
            log.error("Unknown error loading responses for migration! ", e);
        } finally {
            super.closeCursor(cursor);
        }
    }

    /**
     * Migrates the De/-serialization of response-data from the method used in MQ Survey v9.2
     * to the method used in v1.0
     */
    private boolean migrateResponseSerialization(int responsePersistId) {
        // Reads the stored response blob, decodes it with the migration-specific deserializer into
        // a new response that carries the row's persist ID, and writes it back through
        // updateResponse. Returns the adapter's update result, or false when anything throws.
        boolean success = false;
        Cursor cursor = null;
        try {
            ResponseDbAdapter adapter = new ResponseDbAdapter().open();
            cursor = adapter.fetchResponse(responsePersistId);

            if (cursor != null) {
                byte[] byteArr = cursor.getBlob(cursor.getColumnIndexOrThrow("response_data"));
                // deserialize old format
                IBResponse response = new BResponse();
                response.setPersistId(responsePersistId);
                MQuestObjectSerializer.deserializeResponseDataForMigrationFromV92ToV10(byteArr, response);
                success = adapter.updateResponse(response);
            }
        } catch (IOException e) {
            log.error("Error (de/serializing) response (" + responsePersistId + ") during migration!", e);
        } catch (SQLException e) {
            log.error("Error loading/updating (db-fetch) response (" + responsePersistId + ") during migration!", e);
            super.handleSQLiteException(e);
        } catch (Exception e) {
            log.error("Unknown error migrating response! ", e);
        } finally {
            super.closeCursor(cursor);
        }

        return success;
    }

    // %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
    // %% (end) Methods for data-migration %%
    // %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

    public int[] getResultIdsOfQuestionnaire(String questionnaireName, int[] status) {
        // Returns the questionnaire's result IDs whose recorded status is one of the given values,
        // keeping the order of the results object's ID array. IDs without a state entry are
        // skipped. A null or empty status array, a missing results row or a missing table all give
        // an empty array, never null. Example: IDs {3,5,7}, states {3→1, 5→2, 7→1} and status {1}
        // give {3,7}.
        int[] ret = null;
        Vector v = new Vector();
        if (status != null) {
            if (status.length > 0) {
                IBResults res = getResults(questionnaireName);
                if (res != null) {
                    int[] resultIds = res.getResultIds();
                    Hashtable results = res.getResultsStates();
                    if (results != null) {
                        if (resultIds != null) {
                            if (resultIds.length > 0) {
                                for (int i = 0; i < resultIds.length; i++) {
                                    int resultId = resultIds[i];
                                    // The int ID is autoboxed for the lookup, so it matches the
                                    // Integer keys that createResult and storeResult write.
                                    Integer s = (Integer) results.get(resultId);
                                    if (s != null) {
                                        for (int j = 0; j < status.length; j++) {
                                            int integer = status[j];
                                            if (s.intValue() == integer) {
                                                v.add(new Integer(resultId));
                                                // The break adds each ID at most once, even if a
                                                // status value appears twice in the filter.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The matching IDs are copied from the Vector into a plain int array of exactly the match
        // count.
        ret = new int[v.size()];
        for (int i = 0; i < v.size(); i++) {
            ret[i] = ((Integer) v.elementAt(i)).intValue();
        }
        return ret;
    }

    /**
     * Finds the task's questionnaire, takes its result IDs filtered by state, and keeps only those
     * whose optimized result names this task as its corresponding task. An unknown task gives an
     * empty array. Results that fail to load are skipped.
     */
    public int[] getResultIdListOfTask(String taskId, int[] state) {
        IBTask task = AbstractQuestioningBaseFactory.getInstance().getMQuestTaskBL().loadTaskById(taskId);
        int[] ret = null;
        Vector v = new Vector();
        if (task != null) {
            int[] ids = getResultIdsOfQuestionnaire(task.getQuestionnaire(), state);
            // The DAO is fetched from the factory rather than using this instance, so the
            // per-result loads go through whatever IResultsDAO the factory is configured with.
            IResultsDAO resultDao = AbstractQuestioningBaseFactory.getInstance().getResultsDAO();

            for (int i = 0; i < ids.length; i++) {
                // The optimized load skips the questioning tree and response-ID columns, which
                // keeps this one-query-per-result check lighter; only the corresponding task ID is
                // needed.
                IBResult res = resultDao.getOptimizedResult(task.getQuestionnaire(), ids[i]);
                if (res != null) {
                    if (res.getCorrespondingTaskId().equals(taskId)) {
                        v.add(new Integer(ids[i]));
                    }
                }
            }
        }

        ret = new int[v.size()];
        for (int i = 0; i < v.size(); i++) {
            ret[i] = ((Integer) v.elementAt(i)).intValue();
        }
        return ret;
    }


    /**
     * Collects the row IDs of all responses belonging to the result. The do-while reads the
     * current row first, so the adapter's cursor must start on its first row. Returns null when
     * there is no cursor or on any error.
     */
    public int[] getResponseIdsOfResult(IBResult result) {
        Cursor cursor = null;
        int[] responseIds = null;
        try {
            final int persistId = result.getPersistId();
            cursor = new ResponseDbAdapter().open().fetchResponseIdsOfResult(persistId);

            if (cursor != null) {
                List respIds = new ArrayList();
                do {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    respIds.add(Integer.valueOf(id));
                } while (cursor.moveToNext());
                // The collected Integers are converted to a plain int array through
                // DataStructUtil.
                responseIds = DataStructUtil.getIntArrayFromCollection(respIds);
            }
        } catch (SQLException e) {
            log.error("Error loading (db-fetch) response-IDs for result: " + result.getPersistId(), e);
            super.handleSQLiteException(e);
        } catch (Exception e) {
            log.error("Unknown error loading response IDs! ", e);
        } finally {
            super.closeCursor(cursor);
        }
        return responseIds;
    }


    /**
     * Builds one identifier per response row from its dynamic-chapter iteration and question ID.
     * The array is sized by the cursor's row count and filled by a do-while that reads before
     * moving. Returns null when there is no cursor or on any error.
     */
    public ResponseIdentifier[] getResponseIdentifierOfResult(IBResult result) {
        ResponseIdentifier[] ids = null;

        Cursor cursor = null;
        try {
            final int persistId = result.getPersistId();
            cursor = new ResponseDbAdapter().open().fetchResponseIdentifierOfResult(persistId);
            if (cursor != null) {
                ids = new ResponseIdentifier[cursor.getCount()];
                // loop trough responses
                int index = 0;
                do {
                    long itrid =
                            cursor.getLong(cursor.getColumnIndexOrThrow("dynamic_chapter_iteration_id"));
                    int questionId = cursor.getInt(cursor.getColumnIndexOrThrow("question_id_fk"));
                    ids[index] = new ResponseIdentifier(itrid, questionId);
                    index++;
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            log.error("Error loading (db-fetch) response-identifier for result: " + result.getPersistId(), e);
            super.handleSQLiteException(e);
            ids = null;
        } catch (Exception e) {
            log.error("Unknown error loading response-identifier! ", e);
            ids = null;
        } finally {
            super.closeCursor(cursor);
        }

        return ids;
    }


    /**
     * Same as getResponseIdentifierOfResult, limited to one dynamic-chapter iteration. Each
     * identifier takes the iteration from the argument, and only the question ID comes from the
     * row.
     */
    public ResponseIdentifier[] getResponseIdentifierOfIteration(int resultId, int iteration) {
        ResponseIdentifier[] ids = null;

        Cursor cursor = null;
        try {
            cursor = new ResponseDbAdapter().open().fetchResponseIdentifierOf(resultId, iteration);
            if (cursor != null) {
                ids = new ResponseIdentifier[cursor.getCount()];
                // loop trough responses
                int index = 0;
                do {
                    int questionId = cursor.getInt(cursor.getColumnIndexOrThrow("question_id_fk"));
                    ids[index] = new ResponseIdentifier(iteration, questionId);
                    index++;
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            log.error("Error loading (db-fetch) response-identifier for result/dynamic-iteration: "
                    + resultId + "/" + iteration, e);
            super.handleSQLiteException(e);
            ids = null;
        } catch (Exception e) {
            log.error("Unknown error loading response-identifier for"
                    + " result/dynamic-iteration: " + resultId + "/" + iteration, e);
            ids = null;
        } finally {
            super.closeCursor(cursor);
        }
        return ids;
    }


    /**
     * Media responses are not handled by this DAO; this overload and each media method below throw
     * IllegalStateException on every call.
     */
    public IBMediaResponse createMediaResponse(String questionnaireName, String instanceId, int questionId,
                                               String responseMimeType, String receivedResponseMimeType, String responseFileName) {
        throw new IllegalStateException("Method createMediaResponse is not supported yet on android plattform.");
    }

    /**
     * Same as the overload above, with an explicit media-response ID; it also throws on every
     * call.
     */
    public IBMediaResponse createMediaResponse(String questionnaireName, String instanceId, int questionId,
                                               String responseMimeType, String receivedResponseMimeType, String responseFileName, String mediaResponseId) {
        throw new IllegalStateException("Method createMediaResponse is not supported yet on android plattform.");
    }


    public IBMediaResponse getMediaResponse(int resultId, String mediaResponseId) {
        throw new IllegalStateException("Method getMediaResponse is not supported yet on android plattform.");
    }


    public IBMediaResponse[] getMediaResponses(int resultId, int questionId) {
        throw new IllegalStateException("Method getMediaResponses is not supported yet on android plattform.");
    }


    public IBMediaResponse[] getMediaResponsesWithStatus(int status) {
        throw new IllegalStateException("Method getMediaResponsesWithStatus is not supported yet on android plattform.");
    }


    public void storeMediaResponse(IBMediaResponse response) {
        throw new IllegalStateException("Method storeMediaResponse is not supported yet on android plattform.");
    }


    public void deleteMediaResponse(int resultId, String mediaResponseId) {
        throw new IllegalStateException("Method deleteMediaResponse is not supported yet on android plattform.");
    }


    public void deleteMediaResponses(int resultId) {
        throw new IllegalStateException("Method deleteMediaResponses is not supported yet on android plattform.");
    }


    public void deleteMediaResponsesWithStatus(int status) {
        throw new IllegalStateException("Method deleteMediaResponsesWithStatus is not supported yet on android plattform.");
    }


    public IBMediaResponse[] getMediaResponsesForQuestion(int resultId, String questionFormularId) {
        throw new IllegalStateException("Method getMediaResponsesForQuestion is not supported yet on android plattform.");
    }

    public void deleteMediaResponse(int resultId, String questionId, String mediaResponseId) {
        throw new IllegalStateException("Method deleteMediaResponse is not supported yet on android plattform.");
    }


    /**
     * Returns an empty array for any task, status set or ratio, without querying the database.
     */
    public int[] getResultIdListOfTask(String taskName, int[] statusArray, float spRatio) {
        return new int[0];
    }


    /**
     * Nothing to release; adapters are opened per call, and cursors are closed in each method's
     * finally block.
     */
    public void cleanUp() {
    }

}
