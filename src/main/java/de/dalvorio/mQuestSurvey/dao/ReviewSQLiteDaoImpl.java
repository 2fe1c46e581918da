/*
 * Persists review records for questionnaire results through ReviewDbAdapter, mapping cursor rows
 * into BReview or ReviewTO objects. Each operation opens a new adapter, runs one fetch, insert,
 * update or delete, routes failures to the logging and SQLite handlers inherited from
 * AbstractSQLiteDaoImpl, and closes any cursor in finally. Lookups treat a null cursor as no
 * matching row and a non-null one as already positioned on its first row. updateOrCreateReviewData
 * loads or creates a review, overwrites its fields, then passes it to storeOrUpdateReview, which
 * looks the row up again to choose between insert and update.
 */
package de.dalvorio.mQuestSurvey.dao;

import android.database.Cursor;
import android.database.SQLException;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.model.IBReview;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BReview;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.IReviewDAO;
import de.dalvorio.mQuest.reviewResults.ReviewTO;
import de.dalvorio.mQuestSurvey.dao.adapter.ReviewDbAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReviewSQLiteDaoImpl
	extends AbstractSQLiteDaoImpl
	implements IReviewDAO
{

    /**
     * The logger is resolved by the runtime class name and handed to the base class's error
     * handling through getLogger.
     */
    private IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory
	    .getLoggingAdaptor(getClass().getName());

    @Override
    protected IMQuestLoggingAdaptor getLogger()
    {
	return log;
    }

    @Override
    public void storeOrUpdateReview(IBReview review)
    {
	// A null review is rejected up front because its result id and variable name form the lookup
	// key below.
	if(review == null) throw new IllegalArgumentException("Review to store cannot be null!");

	Cursor cursor = null;

	try
	{
	    ReviewDbAdapter dbAdapter = new ReviewDbAdapter().open();
	    // The pair of result id and corrected variable name identifies a review. An existing row
	    // means update and no row means insert, so a review for result 7 and variable q1 is
	    // inserted on the first call and updated on every later one.
	    cursor = dbAdapter.fetchReviewByResultIdAndVarName(review.getResultId(),
		    review.getCorrectedVariableName());
	    if(cursor != null)
	    {
		// update!
		dbAdapter.updateReview(review);
	    }
	    else
	    {
		// insert
		dbAdapter.insertReview(review);
	    }
	}
	catch(IOException e)
	{
	    // IOException is reported as a serialization failure. SQLException goes to the separate
	    // SQLite handler, and any other Throwable falls to the last branch.
	    super.logAndThrow("Error serializing data while storing/updating review", e);
	}
	catch(SQLException e)
	{
	    super.handleSQLiteException("Error storing/updating (inserting/updating) review", e);
	}
	catch(Throwable t)
	{
	    super.logAndThrow("Unknown error storing/updating review!", t);
	}
	finally
	{
	    // The cursor may still be null here if opening or fetching failed, or if no row matched.
	    super.closeCursor(cursor);
	}
    }

    @Override
    public int deleteReviewDataByPersistId(int persistId_fk)
    {
	try
	{
	    ReviewDbAdapter dbAdapter = new ReviewDbAdapter().open();
	    return dbAdapter.deleteReviewByPersistId(persistId_fk);
	}
	catch(SQLException e)
	{
	    super.handleSQLiteException("Error deleting review: " + persistId_fk, e);
	}
	catch(Throwable t)
	{
	    super.logAndThrow("Unknown error deleting review: " + persistId_fk, t);
	}

	// Reached only when an error handler returns instead of throwing, in which case 0 reads as
	// nothing deleted.
	return 0;
    }

    @Override
    public IBReview updateOrCreateReviewData(String varname, String termId,
	    int termVersion, String deviceId, String username, int result_id_fk)
    {
	// The review stays null until the fetch succeeds, so the field updates below depend on the
	// handlers throwing on error.
	IBReview review = null;
	Cursor cursor = null;
	try
	{
	    ReviewDbAdapter dbAdapter = new ReviewDbAdapter().open();
	    cursor = dbAdapter.fetchReviewByResultIdAndVarName(result_id_fk, varname);
	    // An existing row is loaded so its stored id is kept. Otherwise a fresh BReview is created
	    // and later inserted.
	    if(cursor != null)
	    {
		review = getReviewFromCursor(cursor);
	    }
	    else
	    {
		review = new BReview();
	    }
	}
	catch(IOException e)
	{
	    super.logAndThrow("Error loading (deserializing) review with result-id: "
		    + result_id_fk, e);
	}
	catch(SQLException e)
	{
	    super.handleSQLiteException("Error loading (fetching) review with result-id: "
		    + result_id_fk, e);
	}
	catch(Throwable t)
	{
	    super.logAndThrow("Unknown error loading review with result-id: "
		    + result_id_fk, t);
	}
	finally
	{
	    super.closeCursor(cursor);
	}

	// The fields are overwritten after the cursor is closed. lastChanged is stamped with the
	// current time in milliseconds, so each call marks the review as changed.
	review.setLastChanged(System.currentTimeMillis());
	review.setDeviceId(deviceId);
	review.setCorrectedVariableName(varname);
	review.setQuestionnaireName(termId);
	review.setQuestionnaireVersion(termVersion);
	review.setUsername(username);
	review.setResultId(result_id_fk);

	// storeOrUpdateReview repeats the lookup by result_id_fk and varname, which were just set from
	// the arguments. A row found above therefore leads to an update, and a new review leads to an
	// insert.
	this.storeOrUpdateReview(review);

	return review;
    }

    @Override
    public IBReview getReviewDataByResultIdAndVarname(int resultId_fk, String name)
    {
	Cursor cursor = null;
	try
	{
	    ReviewDbAdapter dbAdapter = new ReviewDbAdapter().open();
	    cursor = dbAdapter.fetchReviewByResultIdAndVarName(resultId_fk, name);
	    if(cursor != null)
	    {
		// The row is mapped here, before the finally block closes the cursor.
		return getReviewFromCursor(cursor);
	    }
	}
	catch(IOException e)
	{
	    super.logAndThrow("Error loading (deserializing) review with varname: " + name,
		    e);
	}
	catch(SQLException e)
	{
	    super.handleSQLiteException("Error loading (fetching) review with varname: "
		    + name, e);
	}
	catch(Throwable t)
	{
	    super.logAndThrow("Unknown error loading review with varname: " + name, t);
	}
	finally
	{
	    super.closeCursor(cursor);
	}
	// Returns null when no row matches or when an error handler returns without throwing.
	return null;
    }

    /**
     * Reads the row at the cursor's current position by column name, so the cursor must already
     * sit on a row.
     */
    private IBReview getReviewFromCursor(Cursor cursor)
	    throws IOException
    {
	BReview review = new BReview();
	review.setId(cursor.getInt(cursor.getColumnIndex("_id")));
	review.setCorrectedVariableName(cursor.getString(cursor
		.getColumnIndex("corrected_variable_name")));
	review.setDeviceId(cursor.getString(cursor.getColumnIndex("device_id")));
	review.setLastChanged(cursor.getLong(cursor.getColumnIndex("last_changed")));
	review.setQuestionnaireName(cursor.getString(cursor
		.getColumnIndex("questionnaire_name_fk")));
	review.setQuestionnaireVersion(cursor.getInt(cursor
		.getColumnIndex("questionnaire_version")));
	review.setResultId(cursor.getInt(cursor.getColumnIndex("result_id_fk")));
	review.setUsername(cursor.getString(cursor.getColumnIndex("username")));
	return review;
    }

    /**
     * Reads the same columns as getReviewFromCursor except the result id. That id comes from
     * serverside_result_id, read as a long, instead of the local result_id_fk.
     */
    private ReviewTO getReviewTOFromCursor(Cursor cursor)
	    throws IOException
    {
	ReviewTO review = new ReviewTO();
	review.setId(cursor.getInt(cursor.getColumnIndex("_id")));
	review.setCorrectedVariableName(cursor.getString(cursor
		.getColumnIndex("corrected_variable_name")));
	review.setDeviceId(cursor.getString(cursor.getColumnIndex("device_id")));
	review.setLastChanged(cursor.getLong(cursor.getColumnIndex("last_changed")));
	review.setQuestionnaireName(cursor.getString(cursor
		.getColumnIndex("questionnaire_name_fk")));
	review.setQuestionnaireVersion(cursor.getInt(cursor
		.getColumnIndex("questionnaire_version")));
	review.setResultId(cursor.getLong(cursor.getColumnIndex("serverside_result_id")));
	review.setUsername(cursor.getString(cursor.getColumnIndex("username")));
	return review;
    }

    @Override
    public ReviewTO[] getSyncableReviewData()
    {
	List<ReviewTO> list = new ArrayList<ReviewTO>();
	Cursor cursor = null;
	try
	{
	    ReviewDbAdapter dbAdapter = new ReviewDbAdapter().open();
	    cursor = dbAdapter.fetchSyncableReviewData();
	    if(cursor != null)
	    {
		// The first row is mapped before calling moveToNext because a non-null cursor already sits
		// on it. For example, three rows give one add here and two in the loop.
		list.add(getReviewTOFromCursor(cursor));
		while(cursor.moveToNext())
		{
		    list.add(getReviewTOFromCursor(cursor));
		}
	    }
	}
	catch(IOException e)
	{
	    super.logAndThrow("Error loading (deserializing) reviews ", e);
	}
	catch(SQLException e)
	{
	    super.handleSQLiteException("Error loading (fetching) reviews ", e);
	}
	catch(Throwable t)
	{
	    super.logAndThrow("Unknown error loading reviews ", t);
	}
	finally
	{
	    super.closeCursor(cursor);
	}
	// Yields an empty array, not null, when nothing is syncable or an error handler returns.
	return list.toArray(new ReviewTO[] {});
    }

    @Override
    public int deleteReviewDataByResultId(int resultId_fk)
    {
	try
	{
	    ReviewDbAdapter dbAdapter = new ReviewDbAdapter().open();
	    return dbAdapter.deleteReview(resultId_fk);
	}
	catch(SQLException e)
	{
	    super.handleSQLiteException("Error deleting review: " + resultId_fk, e);
	}
	catch(Throwable t)
	{
	    super.logAndThrow("Unknown error deleting review: " + resultId_fk, t);
	}

	return 0;
    }

    @Override
    public IBReview[] getReviewDataByResultId(int persistId)
    {
	List<IBReview> reviews = new ArrayList<IBReview>();
	Cursor cursor = null;
	try
	{
	    ReviewDbAdapter dbAdapter = new ReviewDbAdapter().open();
	    cursor = dbAdapter.fetchReviewByResultId(persistId);
	    if(cursor != null)
	    {
		// The loop checks isAfterLast before each read, starting from the first row the cursor
		// already sits on.
		while(!cursor.isAfterLast())
		{
		    reviews.add(getReviewFromCursor(cursor));
		    cursor.moveToNext();
		}
	    }
	}
	catch(SQLException e)
	{
	    super.handleSQLiteException(
		    "Error getting review by resultId: " + persistId, e);
	}
	catch(Throwable t)
	{
	    super.logAndThrow("Unknown error getting review by resultId: " + persistId, t);
	}
	finally
	{
	    super.closeCursor(cursor);
	}

	// Yields an empty array when no review belongs to the result.
	return reviews.toArray(new IBReview[] {});
    }

    @Override
    public int deleteReviewDataByQuestionnaireId(String questionnaireId)
    {
	try
	{
	    ReviewDbAdapter dbAdapter = new ReviewDbAdapter().open();
	    return dbAdapter.deleteReviewDataByQuestionnaire(questionnaireId);
	}
	catch(SQLException e)
	{
	    super.handleSQLiteException(
		    "Error deleting review by questionnaire: " + questionnaireId, e);
	}
	catch(Throwable t)
	{
	    super.logAndThrow("Unknown error deleting review by questionnaire: "
		    + questionnaireId, t);
	}

	// Returns 0 only if an error handler returns instead of throwing.
	return 0;
    }

}
