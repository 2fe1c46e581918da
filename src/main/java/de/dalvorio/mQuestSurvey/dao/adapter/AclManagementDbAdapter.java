package de.dalvorio.mQuestSurvey.dao.adapter;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * DB adapter for the ACL management table.
 * The ACL is a collection of data which helps for prefill functionality. There
 * can be more than one ACL within one questionnaire. So for every ACL which is
 * present in a questionnaire there is a corresponding table in the database.
 *
 */
public class AclManagementDbAdapter extends AbstractDbAdapter {

    /** Database table constant for ACL management table */
    public static final String DB_TABLE_ACL_MANAGEMENT = "acl_management";
    /** Column name for primary key in ACL management table */
    public static final String COL_ACL_MANAGEMENT_PERSIST_ID = "_id";
    /** Column name for reference to questionnaire name reference */
    public static final String COL_ACL_MANAGEMENT_QUESTIONNAIRE_NAME = "qnnaire_name";
    /** Column name for reference to task id */
    public static final String COL_ACL_MANAGEMENT_TASK_ID = "task_id";
    /** Column name for name of the ACL */
    public static final String COL_ACL_MANAGEMENT_ACL_NAME = "acl_name";
    /** Column name for the type of the ACL */
    public static final String COL_ACL_MANAGEMENT_ACL_TYPE = "acl_type";
    /** Column name for the important number of values of the ACL object */
    public static final String COL_ACL_MANAGEMENT_NUMBER_OF_VALUES = "number_of_values";

    /** SQL statement to create ACL Mangement DB Table */
    public static final String DATABASE_CREATE_ACL_MANAGEMENT_TABLE =
            "create table "
                    + DB_TABLE_ACL_MANAGEMENT
                    + "("
                    + COL_ACL_MANAGEMENT_PERSIST_ID
                    + " integer primary key autoincrement, "
                    + COL_ACL_MANAGEMENT_TASK_ID
                    + " text, "
                    + COL_ACL_MANAGEMENT_QUESTIONNAIRE_NAME
                    + " text, "
                    + COL_ACL_MANAGEMENT_ACL_NAME
                    + " text, "
                    + COL_ACL_MANAGEMENT_ACL_TYPE
                    + " integer, "
                    + COL_ACL_MANAGEMENT_NUMBER_OF_VALUES
                    + " integer);";

    /**
     * Opens the adapter for operation with the acl management table.
     *
     * @return The opened ACL management adapter
     */
    public AclManagementDbAdapter open() {
        // Opens the database that the other methods reach through getDb, and returns this for
        // chaining.
        super.openDatabase();
        return this;
    }

    /**
     * Inserts an entry in the ACL management table.
     * @param aTaskId          The task id of the current task
     * @param aQnnaireName      The questionnaire name in which the ACL occurs
     * @param aAclName          The name of the acl
     * @param aAclType          The type of the acl
     * @param aNumberOfValues   The number of values belonging to one key
     * @return                  ROWID associated to the added entry
     */
    public long insertAcl(String aTaskId, String aQnnaireName, String aAclName, int aAclType, int aNumberOfValues) {
        // The task id is stored as passed. Lookups and deletes compare it with "=?", so ACLs
        // without a task must be stored with "- none -", because a NULL task id never equals a
        // bound argument. The table has no uniqueness constraint, so repeated calls add duplicate
        // rows.
        ContentValues newEntry = new ContentValues();
        newEntry.put(COL_ACL_MANAGEMENT_TASK_ID, aTaskId);
        newEntry.put(COL_ACL_MANAGEMENT_QUESTIONNAIRE_NAME, aQnnaireName);
        newEntry.put(COL_ACL_MANAGEMENT_ACL_NAME, aAclName);
        newEntry.put(COL_ACL_MANAGEMENT_ACL_TYPE, Integer.valueOf(aAclType));
        newEntry.put(COL_ACL_MANAGEMENT_NUMBER_OF_VALUES, Integer.valueOf(aNumberOfValues));
        // Returns -1 if the insert fails.
        return super.getDb().insert(DB_TABLE_ACL_MANAGEMENT, null, newEntry);
    }

    /**
     * Fetches the table row(s) concerning the given ACL from the
     * database.
     *
     * @param aQnnaireName
     *            The questionnaire name in which the ACL occurs
     * @param aAclName
     *            The name of the acl to fetch
     * @return A cursor on the managed entries
     */
    public Cursor fetchQnnaireAcl(final String aQnnaireName, final String aAclName) {
        // "- none -" selects the rows of ACLs that were stored without a task.
        return fetchTaskAcl("- none -", aQnnaireName, aAclName);
    }

    /**
     * Fetches the table row(s) concerning the given ACL from the
     * database.
     * @param aTaskId
     *            ID of the current task or "- none -" for no task
     * @param aQnnaireName
     *            The questionnaire name in which the ACL occurs
     * @param aAclName
     *            The name of the acl to fetch
     * @return A cursor on the managed entries
     */
    public Cursor fetchTaskAcl(String aTaskId, String aQnnaireName, String aAclName) {
        // Returns only task id, type and number of values, without _id or the names. Several rows
        // come back if the same ACL was inserted more than once.
        return super.getPreparedCursor(super.getDb().query(
                DB_TABLE_ACL_MANAGEMENT, new String[] {
                    COL_ACL_MANAGEMENT_TASK_ID,
                    COL_ACL_MANAGEMENT_ACL_TYPE,
                    COL_ACL_MANAGEMENT_NUMBER_OF_VALUES,
                    }, COL_ACL_MANAGEMENT_TASK_ID + "=? AND " + COL_ACL_MANAGEMENT_QUESTIONNAIRE_NAME
                        + "=? AND " + COL_ACL_MANAGEMENT_ACL_NAME + "=?",
                new String[]{aTaskId, aQnnaireName, aAclName},
                null, null, null));
    }

    /**
     * Fetches a cursor containing the acl names associated with the supplied
     * questionnaire tag.
     *
     * @param aQnnaireName
     *            The questionnaire name in which the ACL occurs
     * @return The cursor containing the acl names
     */
    public Cursor fetchQnnaireAclNames(String aQnnaireName) {
        return fetchTaskAclNames("- none -", aQnnaireName);
    }

    /**
     * Fetches a cursor containing the acl names associated with the supplied
     * questionnaire tag.
     * @param aTaskId
     *            ID of the current task or "- none -" for no task
     * @param aQnnaireName
     *            The questionnaire name in which the ACL occurs
     * @return The cursor containing the acl names
     */
    public Cursor fetchTaskAclNames(String aTaskId, String aQnnaireName) {
        // One row per stored entry; duplicate names are not merged.
        return super.getPreparedCursor(super.getDb().query(
                DB_TABLE_ACL_MANAGEMENT, new String[] {
                    COL_ACL_MANAGEMENT_ACL_NAME
                }, COL_ACL_MANAGEMENT_TASK_ID + "=? AND " + COL_ACL_MANAGEMENT_QUESTIONNAIRE_NAME + "=?",
                        new String[]{aTaskId, aQnnaireName},
                        null, null, null));
    }

    /**
     * Deletes an ACLs information associated with the given questionnaire
     * name and no task id. Please note that the deletion of the
     * ACL table need to be done in the ACL database adapter.
     *
     * @param aQnnaireName
     *            The questionnaire name in which the ACLs occur
     * @return The number of rows deleted during this operation
     */
    public int deleteQnnaireAcls(String aQnnaireName) {
        return deleteTaskAcls("- none -", aQnnaireName);
    }

    /**
     * Deletes an ACLs information associated with the given questionnaire
     * name and the supplied task id. Please note that the deletion of the
     * ACL table need to be done in the ACL database adapter.
     *
     * @param aQnnaireName
     *            The questionnaire name in which the ACLs occur
     * @param aTaskId
     *            ID of the current task or "- none -" for no task
     * @return The number of rows deleted during this operation
     */
    public int deleteTaskAcls(String aTaskId, String aQnnaireName) {
        // Only rows whose task id equals aTaskId are removed. With "- none -", task-bound rows of
        // the same questionnaire stay.
        return super.getDb().delete(DB_TABLE_ACL_MANAGEMENT, COL_ACL_MANAGEMENT_TASK_ID + "=? AND "
                + COL_ACL_MANAGEMENT_QUESTIONNAIRE_NAME + "=?", new String[]{aTaskId, aQnnaireName});
    }

    /**
     * Deletes information concerning the acl from the management table
     *
     * @param aTaskId
     *            ID of the current task or "- none -" for no task
     * @param aQnnaireName
     *            The questionnaire name in which the ACL occurs
     * @param aAclName
     *            The name of the acl to delete
     * @return The number of rows deleted in this operation
     */
    public int deleteAcl(String aTaskId, String aQnnaireName, String aAclName) {
        // All three values must match, and a result of 0 means nothing matched.
        return super.getDb().delete(DB_TABLE_ACL_MANAGEMENT, COL_ACL_MANAGEMENT_TASK_ID + "=? AND " 
                + COL_ACL_MANAGEMENT_QUESTIONNAIRE_NAME + "=? AND "
                + COL_ACL_MANAGEMENT_ACL_NAME + "=?",
                new String[]{aTaskId, aQnnaireName, aAclName});
    }
}
