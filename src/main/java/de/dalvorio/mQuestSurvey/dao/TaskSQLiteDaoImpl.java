/*
 * Stores, loads and deletes survey tasks and the data hanging off them in SQLite: task rows,
 * chapter presets, ACL tables, media-file-to-task mappings and attachment metadata. Each public
 * method opens the adapter for the table it needs, runs one query or a short fixed sequence of
 * writes, and turns cursor rows into BTask, BChapterPreset, id or name strings, or
 * AttachmentMetaData, closing any cursor in a finally block. Task rows are mapped by
 * getTaskFromCursor, and chapter presets are attached through getChapterPresetsForTask only when a
 * single task or one questionnaire's tasks are loaded. Failures go to the base-class helpers
 * handleSQLiteException and logAndThrow, except in the three attachment-metadata methods, which
 * log with this class's logger and only pass SQL errors on. The only instance field is that
 * logger, and adapters are created anew on every call.
 */
package de.dalvorio.mQuestSurvey.dao;

import android.database.Cursor;
import android.database.SQLException;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.attachments.AttachmentMetaData;
import de.dalvorio.mQuest.base.businesslogic.impl.AclBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBChapterPreset;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChapterPreset;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BTask;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.mese.persist.SharedReaderWriter;
import de.dalvorio.mQuest.tasks.PresetEntryTransferObject;
import de.dalvorio.mQuest.tasks.TaskAvailability;
import de.dalvorio.mQuest.tasks.TaskTransferObject;
import de.dalvorio.mQuestSurvey.dao.adapter.AclDbAdapter;
import de.dalvorio.mQuestSurvey.dao.adapter.AclManagementDbAdapter;
import de.dalvorio.mQuestSurvey.dao.adapter.ChapterPresetDbAdapter;
import de.dalvorio.mQuestSurvey.dao.adapter.MediaAttachmentDbAdapter;
import de.dalvorio.mQuestSurvey.dao.adapter.MediaToTaskDbAdapter;
import de.dalvorio.mQuestSurvey.dao.adapter.SQLiteDbAccess;
import de.dalvorio.mQuestSurvey.dao.adapter.TaskDbAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Implements ITaskDAO by delegating to the table adapters; closeCursor, logAndThrow and
 * handleSQLiteException, called through super in every catch and finally below, come from
 * AbstractSQLiteDaoImpl.
 */
public class TaskSQLiteDaoImpl extends AbstractSQLiteDaoImpl implements ITaskDAO
{
    // --------------------------------------------------------------------------------
    // private fields:
    // --------------------------------------------------------------------------------

    private IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor("de.dalvorio.mQuestSurvey.dao.TaskSQLiteDaoImpl");

    // --------------------------------------------------------------------------------
    // ITaskDao methods:
    // --------------------------------------------------------------------------------

    /**
     * @param task
     *            the entity to insert or update into the underlying data-source
     */
    public void storeOrUpdateTask(Object task)
    {
        // Null is rejected with IllegalArgumentException before any adapter is opened; a non-null
        // object of another type fails the TaskTransferObject cast below with ClassCastException,
        // which lands in the Throwable branch.
        if (task == null)
        {
            throw new IllegalArgumentException("Task to store cannot be null!");
        }

        Cursor taskCursor = null;

        try
        {
            // create a TaskTO from the passed Object:
            TaskTransferObject taskTO = (TaskTransferObject) task;

            // The task cursor is fetched only as an existence probe: a non-null cursor is taken to
            // mean a row with this id is stored and selects updateTask over insertTask further
            // down.
            TaskDbAdapter taskAdapter = new TaskDbAdapter().open();

            // check if the task to insert already exists or if we need to update it:
            taskCursor = taskAdapter.fetchTaskByTaskId(taskTO.getId());

            // store the chapterPresets
            ChapterPresetDbAdapter presetsDbAdapter = new ChapterPresetDbAdapter().open();
            // Presets are replaced wholesale: all stored presets of the task are deleted, then
            // those in the transfer object are inserted, so afterwards the table mirrors the
            // object. A null preset map leaves the task with no presets at all, whether the task
            // is new or already stored.
            presetsDbAdapter.deletePresetsForTask(taskTO.getId());
            if (taskTO.getChapterPresets() != null)
            {
                // Each chapter name maps to a list of entries, and each entry becomes one row
                // keyed by task id and chapter name, e.g. {intro:[a, b], end:[c]} gives three
                // inserted rows. These preset writes run before the task row itself is inserted or
                // updated.
                for (String chaptername : taskTO.getChapterPresets().keySet())
                {
                    for (PresetEntryTransferObject pente : taskTO.getChapterPresets().get(chaptername))
                    {
                        presetsDbAdapter.insertPresetEntry(taskTO.getId(), chaptername, pente);
                    }
                }
            }

            // the task is already stored so update it
            if (taskCursor != null)
            {
                taskAdapter.updateTask(taskTO);
            }
            else
            {
                // the entity is new, so insert it:
                taskAdapter.insertTask(taskTO);
            }
        }
        catch (IOException e)
        {
            // IOException is raised while the adapter serializes map fields of the task; SQL
            // failures go to their own handler, and anything else, including a failed cast, falls
            // to the Throwable branch.
            super.logAndThrow("Error serializing data while storing/updating task", e);
        }
        catch (SQLException e)
        {
            super.handleSQLiteException("Error storing/updating (inserting/updating) task", e);
        }
        catch (Throwable t)
        {
            super.logAndThrow("Unknown error storing/updating task!", t);
        }
        finally
        {
            // The probe cursor is closed on every path, including after an exception; if the fetch
            // was never reached, null is passed here.
            super.closeCursor(taskCursor);
        }
    }

    /**
     * Unlike storeOrUpdateTask, this makes no existence check and writes no chapter presets; the
     * object goes straight to insertGeneratedTask, so this method does nothing itself about an id
     * that is already stored.
     */
    public void storeGeneratedTask(Object task)
    {
        if (task == null)
        {
            throw new IllegalArgumentException("Generated task to store cannot be null!");
        }

        try
        {
            // create a TaskTO from the passed Object:
            final TaskTransferObject taskTO = (TaskTransferObject) task;

            final TaskDbAdapter taskAdapter = new TaskDbAdapter().open();

            taskAdapter.insertGeneratedTask(taskTO);
        }
        catch (IOException e)
        {
            super.logAndThrow("Error serializing data while storing/updating generated task", e);
        }
        catch (SQLException e)
        {
            super.handleSQLiteException("Error storing/updating (inserting/updating) generated task", e);
        }
        catch (Throwable t)
        {
            super.logAndThrow("Unknown error storing/updating generated task!", t);
        }
    }

    /**
     * Changes only the finish type of one task through the adapter; unlike the store methods there
     * is no IOException branch, and any non-SQL failure goes to logAndThrow with the task id in
     * the message.
     */
    public void updateFinishType(String taskId, long finishType)
    {
        try
        {
            TaskDbAdapter taskAdapter = new TaskDbAdapter().open();
            taskAdapter.updateTaskFinishType(taskId, finishType);
        }
        catch (SQLException e)
        {
            super.handleSQLiteException("Error updating the finish-type of task: " + taskId, e);
        }
        catch (Throwable t)
        {
            super.logAndThrow("Unknown error updating the finish-type of task: " + taskId, t);
        }
    }

    /**
     * Deletes the Task for the given Task-ID from the underlying data-source
     * 
     * @param id
     *            the Task-ID of the task entity to delete
     */
    public void deleteTask(String id)
    {
        Cursor c = null;

        try
        {
            // The questionnaire name must be read before the task row is deleted, because the ACL
            // table names and attachment files handled below are keyed by it. If no task has this
            // id, getTaskById returns null, getQuestionnaire throws NullPointerException, and the
            // Throwable branch handles it before anything has been deleted.
            String questionnaireName = getTaskById(id, null).getQuestionnaire();

            TaskDbAdapter taskAdapter = new TaskDbAdapter().open();
            // The task row and its chapter presets are removed first; the remaining steps clean up
            // data that refers to the task by id or by questionnaire name.
            taskAdapter.deleteTask(id);

            ChapterPresetDbAdapter chapterPresetDbAdapter = new ChapterPresetDbAdapter().open();
            chapterPresetDbAdapter.deletePresetsForTask(id);

            // check if there are ACLs for this task which need to be deleted:
            String preparedTaskId = AclBL.getPreparedTaskId(id);
            // ACL lookups and table names use the id as converted by AclBL.getPreparedTaskId
            // together with the questionnaire name, not the raw task id.
            AclManagementDbAdapter aclManagementDbAdapter = new AclManagementDbAdapter().open();
            c = aclManagementDbAdapter.fetchTaskAclNames(preparedTaskId, questionnaireName);

            // if this task has ACLs, we need to drop each table before we delete
            // the corresponding entries in the ACL check-box-option-management table:
            if (c != null)
            {
                // Each ACL of the task has its own table, whose name is built from the prepared
                // id, questionnaire name and ACL name. The tables are dropped here, one per cursor
                // row, while the management rows listing the ACL names still exist; deleting those
                // rows first would lose the names needed to find these tables.
                SQLiteDbAccess sqle = SQLiteDbAccess.getInstance();

                // The do-while handles the row the cursor is on before advancing, and stops when
                // moveToNext returns false after the last row.
                do
                {
                    String aclName = c.getString(c.getColumnIndexOrThrow("acl_name"));
                    String tableName = AclDbAdapter.getAclTableName(preparedTaskId, questionnaireName, aclName);
                    sqle.dropTableIfExists(tableName);
                }
                while (c.moveToNext());
            }

            // now we can delete the acl-entries in the acl-c-b-o-management table
            aclManagementDbAdapter.deleteTaskAcls(preparedTaskId, questionnaireName);

            // delete the media-attachment data of the given task:
            MediaAttachmentDbAdapter mediaAttachmentDbAdapter = new MediaAttachmentDbAdapter().open();
            // Attachment metadata rows are removed from the database first, then the attachment
            // files through the environment's file adaptor, which gets both the task id and the
            // questionnaire name.
            mediaAttachmentDbAdapter.deleteAllMediaAttachmentsDataForTask(id);

            // delete all attachment files associated with the given task:
            AbstractEnvAdaptorFactory.getAttachmentFileAdaptor().deleteTaskAttachments(id, questionnaireName);

        }
        catch (SQLException e)
        {
            super.handleSQLiteException("Error deleting task: " + id, e);
        }
        catch (Throwable t)
        {
            super.logAndThrow("Unknown error deleting task: " + id, t);
        }
        finally
        {
            // Closed through the static TaskDbAdapter.closeCursor rather than the base-class
            // helper; c is still null when the ACL query was not reached.
            TaskDbAdapter.closeCursor(c);
        }
    }

    /**
     * 
     * @param taskId
     *            the task-id of the task for which the status should be updated
     * @param status
     *            the new status for the given task
     */
    public void updateTaskStatus(String taskId, int status)
    {
        try
        {
            // Writes only the status of the given task; the int is passed through unchanged and
            // nothing here checks its range.
            TaskDbAdapter taskAdapter = new TaskDbAdapter().open();
            taskAdapter.updateTaskStatus(taskId, status);
        }
        catch (SQLException e)
        {
            super.handleSQLiteException("Error updating task status. taskId: " + taskId, e);
        }
        catch (Throwable t)
        {
            super.logAndThrow("Unknown error updating task status. taskId: " + taskId, t);
        }
    }

    /**
     * @return an array containing all existing (stored) tasks
     */
    public IBTask[] loadAllTasks(String language)
    {
        // Tasks are built in the order the adapter's cursor yields them; chapter presets are not
        // attached here, unlike in getTaskById and loadTaskForQuestionnaire.
        List<IBTask> tasks = new ArrayList<IBTask>();
        Cursor c = null;

        try
        {
            TaskDbAdapter taskAdapter = new TaskDbAdapter().open();
            c = taskAdapter.fetchAllTasks();

            // A null cursor counts as no rows and gives an empty array. The loop reads the
            // cursor's current row without calling moveToFirst, then advances until isAfterLast.
            if (c != null)
            {
                // iterate through the cursor, mapping values to BTasks and create a List with those entries
                while (c.isAfterLast() == false)
                {
                    final BTask task = getTaskFromCursor(c, language);
                    tasks.add(task);
                    c.moveToNext();
                }

            }
        }
        catch (IOException e)
        {
            // If one of these handlers returns instead of throwing, execution continues after
            // finally and the tasks mapped so far are returned.
            super.logAndThrow("Error loading (deserializing) all tasks", e);
        }
        catch (SQLException e)
        {
            super.handleSQLiteException("Error loading (fetching) all tasks", e);
        }
        catch (Throwable t)
        {
            super.logAndThrow("Unknown error loading all task", t);
        }
        finally
        {
            super.closeCursor(c);
        }

        // convert the List to an Array and return it
        return tasks.toArray(new IBTask[tasks.size()]);
    }

    /**
     * @param columnNames
     *            the columns of the tasks-table by which the result set should be sorted
     * @return an array containing all existing (stored) tasks
     */
    public IBTask[] loadAllTasks(String language, String[] columnNames)
    {
        // Works like the one-argument variant, except that the adapter sorts by the given columns
        // and the result goes through mapTaskList, which re-sorts in memory when the only sort
        // column is task_id.
        List<IBTask> tasks = new ArrayList<IBTask>();
        Cursor c = null;

        try
        {
            TaskDbAdapter taskAdapter = new TaskDbAdapter().open();
            c = taskAdapter.fetchAllTasksSortedBy(columnNames);

            if (c != null)
            {
                // iterate through the cursor, mapping values to BTasks and create a List with those entries
                while (c.isAfterLast() == false)
                {
                    final BTask task = getTaskFromCursor(c, language);
                    tasks.add(task);
                    c.moveToNext();
                }

            }
        }
        catch (IOException e)
        {
            super.logAndThrow("Error loading (deserializing) all tasks", e);
        }
        catch (SQLException e)
        {
            super.handleSQLiteException("Error loading (fetching) all tasks", e);
        }
        catch (Throwable t)
        {
            super.logAndThrow("Unknown error loading all task", t);
        }
        finally
        {
            super.closeCursor(c);
        }

        // convert the List to an Array and return it
        return mapTaskList(tasks, columnNames);
    }

    /**
     * Loads the tasks whose questionnaire is any of the given names, sorted by orderBy, and
     * applies the same task_id re-sort through mapTaskList; no chapter presets are attached.
     */
    public IBTask[] loadTasksForQuestionnairesOfCategory(String[] questionnaireNames, String language, String[] orderBy)
    {
        List<IBTask> tasks = new ArrayList<IBTask>();
        Cursor c = null;

        try
        {
            TaskDbAdapter dbAdapter = new TaskDbAdapter().open();
            c = dbAdapter.fetchTasksByQuestionnaireNamesSortedBy(questionnaireNames, orderBy);

            if (c != null)
            {
                // iterate through the cursor, mapping values to BTasks and create a List with those entries
                while (c.isAfterLast() == false)
                {
                    final BTask task = getTaskFromCursor(c, language);
                    tasks.add(task);
                    c.moveToNext();
                }
            }
        }
        catch (IOException e)
        {
            super.logAndThrow("Error loading (deserializing) all tasks", e);
        }
        catch (SQLException e)
        {
            super.handleSQLiteException("Error loading (fetching) all tasks", e);
        }
        catch (Throwable t)
        {
            super.logAndThrow("Unknown error loading all task", t);
        }
        finally
        {
            super.closeCursor(c);
        }

        // convert the List to an Array of IBTasks and return it
        return mapTaskList(tasks, orderBy);
    }

    /**
     * Loads all Tasks for the Questionnaire with the given Questionnaire-Name
     * 
     * @param questionnaireName
     *            the Questionnaire-Name
     * @return an Array containing all Tasks for the Questionnaire with the given Questionnaire-Name
     */
    public IBTask[] loadTaskForQuestionnaire(String questionnaireName, String language)
    {
        List<IBTask> tasks = new ArrayList<IBTask>();
        Cursor c = null;

        try
        {
            TaskDbAdapter taskAdapter = new TaskDbAdapter().open();
            c = taskAdapter.fetchTaskByQuestionnaireName(questionnaireName);

            if (c != null)
            {
                // iterate through the cursor, mapping values to BTasks and create a List with those entries
                while (c.isAfterLast() == false)
                {
                    final BTask task = getTaskFromCursor(c, language);
                    // Unlike the bulk loaders, each task here gets its chapter presets, at the
                    // cost of one extra preset query per task row; the presets use their own
                    // cursor, so the position of the task cursor is unaffected.
                    task.setChapterPresets(getChapterPresetsForTask(task.getId(), language));
                    // Advancing before the add changes nothing, because the task has already been
                    // built from the current row.
                    c.moveToNext();
                    tasks.add(task);
                }
            }
        }
        catch (IOException e)
        {
            super.logAndThrow("Error loading (deserializing) tasks for questionnaire: " + questionnaireName, e);
        }
        catch (SQLException e)
        {
            super.handleSQLiteException("Error loading tasks for questionnaire: " + questionnaireName, e);
        }
        catch (Throwable t)
        {
            super.logAndThrow("Unknown error loading tasks for questionnaire: " + questionnaireName, t);
        }
        finally
        {
            super.closeCursor(c);
        }

        // convert the List to an Array and return it
        return tasks.toArray(new IBTask[tasks.size()]);
    }

    /**
     * Loads all Task-Ids for the Questionnaire with the given Questionnaire-Name and given task-type
     * 
     * @param questionnaireName
     *            the Questionnaire-Name
     * @param taskType
     *            the type of the tasks
     * @return an Array containing all Task-Ids for the Questionnaire with the given Questionnaire-Name and task-type
     */
    @Override
    public String[] loadTaskForQuestionnaireWithTaskType(String questionnaireName, int taskType)
    {
        List<String> taskIds = new ArrayList<String>();
        Cursor c = null;

        try
        {
            TaskDbAdapter taskAdapter = new TaskDbAdapter().open();
            // Only the task_id column is read from each row, so the result is a plain id array in
            // cursor order; a null cursor gives a zero-length array.
            c = taskAdapter.fetchDistinctTasksByQuestionnaireWithTaskType(questionnaireName, taskType);

            if (c != null)
            {
                // iterate through the cursor, adding the task-ids to the List
                while (c.isAfterLast() == false)
                {
                    // Plain getColumnIndex is used here, while deleteTask and the preset reader
                    // use getColumnIndexOrThrow, which throws IllegalArgumentException for a
                    // missing column instead of returning -1.
                    taskIds.add(c.getString(c.getColumnIndex("task_id")));
                    c.moveToNext();
                }
            }
        }
        catch (SQLException e)
        {
            super.handleSQLiteException("Error loading task-ids for questionnaire: " + questionnaireName + " with taskType: " + taskType, e);
        }
        catch (Throwable t)
        {
            super.logAndThrow("Error loading task-ids for questionnaire: " + questionnaireName + " with taskType: " + taskType, t);
        }
        finally
        {
            super.closeCursor(c);
        }

        // convert the List to an Array and return it
        return taskIds.toArray(new String[taskIds.size()]);
    }

    public String[] loadQuestionnaireNameList(int taskStatus)
    {
        List<String> names = new ArrayList<String>();
        Cursor c = null;

        try
        {
            TaskDbAdapter taskAdapter = new TaskDbAdapter().open();
            // Collects the questionnaire_name_fk value of each returned row for the given task
            // status; whether names repeat depends on the adapter query, since no deduplication
            // happens here.
            c = taskAdapter.fetchDistinctQuestionnaireNamesOfAllTasks(taskStatus);

            if (c != null)
            {
                // iterate through the cursor, adding proper values to the List of names:
                while (c.isAfterLast() == false)
                {
                    names.add(c.getString(c.getColumnIndex("questionnaire_name_fk")));
                    c.moveToNext();
                }
            }
        }
        catch (SQLException e)
        {
            super.handleSQLiteException("Error loading questionnaire name list", e);
        }
        catch (Throwable t)
        {
            super.logAndThrow("Unknown error loading questionnaire name list", t);
        }
        finally
        {
            super.closeCursor(c);
        }

        // convert the List to an Array and return it
        return names.toArray(new String[names.size()]);
    }

    /**
     * @param taskID
     *            the task-id for which the questionnaire name should be loaded
     * @return the questionnaire name corresponding to the given task-id
     */
    public String loadQuestionnaireName(String taskID)
    {
        Cursor c = null;

        try
        {
            TaskDbAdapter taskAdapter = new TaskDbAdapter().open();
            c = taskAdapter.fetchQuestionnaireName(taskID);

            // The value is read from the cursor's current row without moving it, so only the row
            // the adapter returns the cursor on is used; the finally block still closes the cursor
            // after this return.
            if (c != null)
            {
                // only the first entry should (must) be considered:
                return c.getString(c.getColumnIndex("questionnaire_name_fk"));
            }
        }
        catch (SQLException e)
        {
            super.handleSQLiteException("Error loading questionnaire name by task ID" + taskID, e);
        }
        catch (Throwable t)
        {
            super.logAndThrow("Unknown error loading questionnaire name by task ID" + taskID, t);
        }
        finally
        {
            super.closeCursor(c);
        }

        // Reached when the adapter returned no cursor, or when an error handler returned normally.
        return null;
    }

    /**
     * @param taskID
     *            the task-id for which the task name should be loaded
     * @return the task name corresponding to the given task-id
     */
    public String loadTaskName(String taskID)
    {
        Cursor c = null;

        try
        {
            TaskDbAdapter taskAdapter = new TaskDbAdapter().open();
            // The attribute name passed here chooses what fetchTaskAttribute returns, and the same
            // column name is then read back, so this row is never passed to getTaskFromCursor.
            c = taskAdapter.fetchTaskAttribute(taskID, "name");

            if (c != null)
            {
                // only the first entry should (must) be considered (should only be one result)
                return c.getString(c.getColumnIndex("name"));
            }
        }
        catch (SQLException e)
        {
            super.handleSQLiteException("Error loading task name by task ID" + taskID, e);
        }
        catch (Throwable t)
        {
            super.logAndThrow("Unknown error loading task name by task ID" + taskID, t);
        }
        finally
        {
            super.closeCursor(c);
        }

        return null;
    }

    /**
     * @return a list of task ids
     */
    @Override
    public String[] loadTaskIdList(int status)
    {
        List<String> tasks = new ArrayList<String>();
        Cursor c = null;

        try
        {
            final TaskDbAdapter taskAdapter = new TaskDbAdapter().open();
            // Both this method and loadTasksIdsWithStatus take a status and collect task_id values
            // in cursor order; they differ only in the adapter query used, fetchTaskIdList versus
            // fetchTaskIdsByStatus.
            c = taskAdapter.fetchTaskIdList(status);
            if (c != null)
            {
                // iterate through the cursor, adding the task-ids to the List
                while (c.isAfterLast() == false)
                {
                    tasks.add(c.getString(c.getColumnIndex("task_id")));
                    c.moveToNext();
                }
            }
        }
        catch (SQLException e)
        {
            super.handleSQLiteException("Error loading task id list", e);
        }
        catch (Throwable t)
        {
            super.logAndThrow("Unknown error loading task id list", t);
        }
        finally
        {
            super.closeCursor(c);
        }

        // convert the List to an Array and return it
        return tasks.toArray(new String[tasks.size()]);
    }

    /**
     * @return a list of task ids with given <code>status</code>
     */
    public String[] loadTasksIdsWithStatus(int status)
    {
        List<String> taskIds = new ArrayList<String>();
        Cursor c = null;

        try
        {
            TaskDbAdapter taskDbAdapter = new TaskDbAdapter().open();
            c = taskDbAdapter.fetchTaskIdsByStatus(status);
            if (c != null)
            {
                // iterate through the cursor, adding the task-ids to the List
                while (c.isAfterLast() == false)
                {
                    taskIds.add(c.getString(c.getColumnIndex("task_id")));
                    c.moveToNext();
                }
            }
        }
        catch (SQLException e)
        {
            super.handleSQLiteException("Error loading task ids with status: " + status, e);
        }
        catch (Throwable t)
        {
            super.logAndThrow("Unknown error loading task ids with status: " + status, t);
        }
        finally
        {
            super.closeCursor(c);
        }

        // convert the List to an Array and return it
        return taskIds.toArray(new String[taskIds.size()]);
    }

    /**
     * @param id
     *            id of the requested task
     * @return the task corresponding to the given id
     */
    public IBTask getTaskById(String id, String language)
    {
        BTask t = null;
        Cursor c = null;

        try
        {
            TaskDbAdapter taskAdapter = new TaskDbAdapter().open();
            c = taskAdapter.fetchTaskByTaskId(id);

            // A null cursor leaves t null, so an unknown id yields null; deleteTask dereferences
            // this result directly.
            if (c != null)
            {
                t = getTaskFromCursor(c, language);
                // Presets are loaded with a second query after the task is mapped, and labels are
                // chosen with the same language argument as the task's descriptions.
                t.setChapterPresets(getChapterPresetsForTask(t.getId(), language));
            }

        }
        catch (IOException e)
        {
            super.logAndThrow("Error loading (deserializing) task with id: " + id, e);
        }
        catch (SQLException e)
        {
            super.handleSQLiteException("Error loading (fetching) task with id: " + id, e);
        }
        catch (Throwable t1)
        {
            super.logAndThrow("Unknown error loading task with id: " + id, t1);
        }
        finally
        {
            super.closeCursor(c);
        }

        return t;
    }

    /**
     * @return all time-frame-sensitive tasks
     */
    public IBTask[] getTimeframeSensitiveTasks()
    {
        List<IBTask> tasks = new ArrayList<IBTask>();
        Cursor c = null;

        try
        {
            TaskDbAdapter taskAdapter = new TaskDbAdapter().open();

            c = taskAdapter.fetchTimeframeSensitiveTasks();
            if (c != null)
            {
                // iterate through the list and add the elements to the IBTask-List
                do
                {
                    // Language is null here, so getI18nText receives null when picking the short
                    // and detail description of every time-frame-sensitive task.
                    tasks.add(getTaskFromCursor(c, null));
                }
                while (c.moveToNext());
            }
        }
        catch (IOException e)
        {
            super.logAndThrow("Error loading (deserializing) time-frame-sensitive tasks", e);
        }
        catch (SQLException e)
        {
            super.handleSQLiteException("Error loading (fetching) time-frame-sensitive task", e);
        }
        catch (Throwable t)
        {
            super.logAndThrow("Unknown error loading time-frame-sensitive tasks", t);
        }
        finally
        {
            super.closeCursor(c);
        }

        // Passing a zero-length array lets toArray allocate one of the right size; the result is
        // empty when the cursor was null.
        return tasks.toArray(new IBTask[0]);
    }

    @Override
    public int numberOfNotSyncedMediaResponses(String taskId)
    {
        Cursor c = null;

        try
        {
            MediaToTaskDbAdapter mediaToTaskDbAdapter = new MediaToTaskDbAdapter().open();
            c = mediaToTaskDbAdapter.fetchNotSyncedMediaResponses(taskId);
            if (c != null)
            {
                // The row count of the not-synced cursor is the answer; a null cursor means zero,
                // and so does reaching the final return after a handled error.
                return c.getCount();
            }
        }
        catch (SQLException e)
        {
            super.handleSQLiteException("Error loading media-file list", e);
        }
        catch (Throwable t)
        {
            super.logAndThrow("Unknown error loading media-file list", t);
        }
        finally
        {
            super.closeCursor(c);
        }

        return 0;
    }

    public String loadTaskIdForMediaFile(String mediaFile)
    {
        // A null media file yields null without touching the database; a file with no mapping
        // yields null through the null cursor.
        if (mediaFile == null)
        {
            return null;
        }

        String taskId = null;
        Cursor c = null;

        try
        {
            MediaToTaskDbAdapter mediaToTaskDbAdapter = new MediaToTaskDbAdapter().open();
            c = mediaToTaskDbAdapter.fetchTaskForMediaFile(mediaFile);
            if (c != null)
            {
                taskId = c.getString(c.getColumnIndex("task_id"));
            }
        }
        catch (SQLException e)
        {
            super.handleSQLiteException("Error loading (fetching) task for media file: " + mediaFile, e);
        }
        catch (Throwable t)
        {
            super.logAndThrow("Unknown error loading task for media file: " + mediaFile, t);
        }
        finally
        {
            super.closeCursor(c);
        }

        return taskId;
    }

    public void storeMediaTaskMapping(String mediaFile, String taskId)
    {
        if (mediaFile == null || taskId == null)
        {
            throw new IllegalArgumentException("Neither the fileName nor the taskId must be null");
        }

        Cursor cursor = null;

        try
        {
            MediaToTaskDbAdapter mediaToTaskDbAdapter = new MediaToTaskDbAdapter().open();
            cursor = mediaToTaskDbAdapter.fetchMediaMappingByMediaFile(mediaFile);

            // we only insert if the mapping does not exist already:
            if (cursor == null)
            {
                mediaToTaskDbAdapter.insertMapping(mediaFile, taskId);
            }
        }
        catch (SQLException e)
        {
            super.handleSQLiteException("Error storing (inserting) MediaFile<->Task mapping", e);
        }
        catch (Throwable t)
        {
            super.logAndThrow("Unknown error storing MediaFile<->Task mapping!", t);
        }
        finally
        {
            super.closeCursor(cursor);
        }
    }

    public void deleteAllMappingsForTask(String taskId)
    {
        // A null id is ignored silently, as in the delete and rename helpers below, whereas
        // storeMediaTaskMapping throws on null arguments.
        if (taskId == null)
        {
            return;
        }

        try
        {
            MediaToTaskDbAdapter mediaToTaskDbAdapter = new MediaToTaskDbAdapter().open();
            mediaToTaskDbAdapter.deleteAllMappingsForTask(taskId);
        }
        catch (SQLException e)
        {
            super.handleSQLiteException("Error deleting Media<->Task mappings for task: " + taskId, e);
        }
        catch (Throwable t)
        {
            super.logAndThrow("Unknown error deleting Media<->Task mappings for task: " + taskId, t);
        }
    }

    @Override
    public void deleteMappingForMediaFile(String mediaFile)
    {
        if (mediaFile == null)
        {
            return;
        }

        try
        {
            MediaToTaskDbAdapter mediaToTaskDbAdapter = new MediaToTaskDbAdapter().open();
            mediaToTaskDbAdapter.deleteMappingForMediaFile(mediaFile);
        }
        catch (SQLException e)
        {
            super.handleSQLiteException("Error deleting Media<->Task mappings for mediaFile: " + mediaFile, e);
        }
        catch (Throwable t)
        {
            super.logAndThrow("Unknown error deleting Media<->Task mappings for mediaFile: " + mediaFile, t);
        }
    }

    @Override
    public void deleteMappingsForMediaFilePrefix(String mediaFilePrefix)
    {
        if (mediaFilePrefix == null)
        {
            return;
        }

        try
        {
            MediaToTaskDbAdapter mediaToTaskDbAdapter = new MediaToTaskDbAdapter().open();
            // The prefix goes to the adapter in a single call; which file names count as matching
            // is decided by deleteMappingsForMediaFilePrefix.
            mediaToTaskDbAdapter.deleteMappingsForMediaFilePrefix(mediaFilePrefix);
        }
        catch (SQLException e)
        {
            super.handleSQLiteException("Error deleting Media<->Task mappings for mediaFileFragment: " + mediaFilePrefix, e);
        }
        catch (Throwable t)
        {
            super.logAndThrow("Unknown error deleting Media<->Task mappings for mediaFileFragment: " + mediaFilePrefix, t);
        }
    }

    @Override
    public void updateMediaFileName(String oldMediaName, String newMediaName)
    {
        if (oldMediaName == null || newMediaName == null)
        {
            return;
        }

        try
        {
            MediaToTaskDbAdapter mediaToTaskDbAdapter = new MediaToTaskDbAdapter().open();
            // Both names must be non-null or the call is skipped; only the stored mapping is
            // renamed here, and no file on disk is touched.
            mediaToTaskDbAdapter.updateMediaFile(oldMediaName, newMediaName);
        }
        catch (SQLException e)
        {
            super.handleSQLiteException("Error updating mediaFile name: " + oldMediaName, e);
        }
        catch (Throwable t)
        {
            super.logAndThrow("Unknown error updating mediaFile name: " + oldMediaName, t);
        }
    }

    @Override
    public void updateMediaResponseStatus(String mediaFileName, int status)
    {
        try
        {
            MediaToTaskDbAdapter mediaToTaskDbAdapter = new MediaToTaskDbAdapter().open();
            // The adapter takes the status first and the file name second, the reverse of this
            // method's parameter order.
            mediaToTaskDbAdapter.updateStatus(status, mediaFileName);
        }
        catch (SQLException e)
        {
            super.handleSQLiteException("Error updating media-response status for: " + mediaFileName, e);
        }
        catch (Throwable t)
        {
            super.logAndThrow("Unknown error updating media-response status for: " + mediaFileName, t);
        }
    }

    @Override
    public void setMediaResponseServerSideId(String mediaFileName, int serverSideId)
    {
        try
        {
            MediaToTaskDbAdapter mediaToTaskDbAdapter = new MediaToTaskDbAdapter().open();
            // As with updateStatus, the adapter takes the value first and the file name second.
            mediaToTaskDbAdapter.setServerSideId(serverSideId, mediaFileName);
        }
        catch (SQLException e)
        {
            super.handleSQLiteException("Error updating media-response server-side-ID for: " + mediaFileName, e);
        }
        catch (Throwable t)
        {
            super.logAndThrow("Unknown error updating media-response server-side-ID for: " + mediaFileName, t);
        }
    }

    @Override
    public Map<String, AttachmentMetaData> getTaskAttachmentsMetaDataForTask(String taskId)
    {
        // Keys are the attachment names of the metadata objects, so two rows with the same name
        // leave only the later one in the map.
        Map<String, AttachmentMetaData> result = new HashMap<String, AttachmentMetaData>();
        Cursor c = null;

        try
        {
            MediaAttachmentDbAdapter mediaAttachmentDbAdapter = new MediaAttachmentDbAdapter().open();
            c = mediaAttachmentDbAdapter.fetchMetaDataForAttachmentsOfTask(taskId);

            if (c != null)
            {
                // iterate through the cursor, mapping values to Attachment-MetaData-Objects and store them in a HashMap
                c.moveToFirst();
                // After the explicit moveToFirst above, each row is turned into AttachmentMetaData
                // by the static builder shared with QuestionnaireSQLiteDaoImpl.
                while (c.isAfterLast() == false)
                {
                    AttachmentMetaData amd = QuestionnaireSQLiteDaoImpl.buildAttachmentMetaData(c);
                    result.put(amd.getName(), amd);
                    c.moveToNext();
                }
            }
        }
        catch (SQLException e)
        {
            // The attachment methods log with this class's own logger and then call the
            // one-argument handleSQLiteException; other exceptions are only logged, so the map
            // built so far, possibly empty, is returned.
            log.error("Error loading (db-fetch) attachments meta-data for task: " + taskId, e);
            super.handleSQLiteException(e);
        }
        catch (Exception ex)
        {
            log.error("Unknown error loading attachments meta-data for task: " + taskId, ex);
        }
        finally
        {
            super.closeCursor(c);
        }

        return result;
    }

    @Override
    public void storeTaskAttachmentMetaData(String taskId, String attachmentName, String attachmentType, long metaDataId)
    {
        try
        {
            // The type string is converted to the int code stored in the table by the same static
            // mapping QuestionnaireSQLiteDaoImpl uses, so task and questionnaire attachments share
            // one encoding.
            int data = QuestionnaireSQLiteDaoImpl.mapAttachmentType(attachmentType);

            MediaAttachmentDbAdapter mediaAttachmentDbAdapter = new MediaAttachmentDbAdapter().open();
            mediaAttachmentDbAdapter.insertMediaAttachmentMetaDataForTask(taskId, attachmentName, data, metaDataId);
        }
        catch (SQLException e)
        {
            log.error("Error storing task attachment [" + attachmentName + "] for task: " + taskId, e);
            super.handleSQLiteException(e);
        }
        catch (Exception ex)
        {
            // Non-SQL failures, including any thrown by the type mapping, are logged but not
            // rethrown, so the caller sees a normal return.
            log.error("Error storing task attachment [" + attachmentName + "] for task: " + taskId, ex);
        }
    }

    @Override
    public void deleteTaskAttachmentMetaData(String taskId, String fileName)
    {
        try
        {
            MediaAttachmentDbAdapter mediaAttachmentDbAdapter = new MediaAttachmentDbAdapter().open();
            // Removes the metadata row for one file of the task; unlike deleteTask, the attachment
            // file itself is not deleted here.
            mediaAttachmentDbAdapter.deleteMediaAttachmentMetaDataForTask(taskId, fileName);
        }
        catch (SQLException e)
        {
            log.error("Error deleting task attachment [" + fileName + "] for task: " + taskId, e);
            super.handleSQLiteException(e);
        }
        catch (Exception ex)
        {
            log.error("Error deleting task attachment [" + fileName + "] for task: " + taskId, ex);
        }
    }

    // --------------------------------------------------------------------------------
    // private Methods:
    // --------------------------------------------------------------------------------

    private Hashtable<String, List<IBChapterPreset>> getChapterPresetsForTask(String taskId, String language)
    {
        // Groups a task's preset rows by chapter_var_name into lists that keep cursor order, e.g.
        // rows (c1, idx 0), (c2, idx 0), (c1, idx 1) give {c1:[p0, p1], c2:[p0]}. A null cursor
        // gives an empty table.
        Hashtable<String, List<IBChapterPreset>> result = new Hashtable<String, List<IBChapterPreset>>();
        Cursor c = null;

        try
        {
            ChapterPresetDbAdapter adapter = new ChapterPresetDbAdapter().open();
            c = adapter.fetchPresetsForTask(taskId);

            if (c != null)
            {
                while(c.isAfterLast() == false)
                {
                    // Hashtable rejects null keys, so a row with a null chapter name makes get
                    // throw NullPointerException, which the Throwable branch handles.
                    final String chapterName = c.getString(c.getColumnIndexOrThrow("chapter_var_name"));

                    final IBChapterPreset p = getChapterPresetFromCursor(c, language);
                    List<IBChapterPreset> presetList = result.get(chapterName);
                    if (presetList == null)
                    {
                        presetList = new ArrayList<IBChapterPreset>();
                        result.put(chapterName, presetList);
                    }
                    presetList.add(p);
                    c.moveToNext();
                }
            }
        }
        catch (IOException e)
        {
            super.logAndThrow("Error loading (deserializing) chapter presets for task: " + taskId, e);
        }
        catch (SQLException e)
        {
            super.handleSQLiteException("Error loading (fetching) presets for task: " + taskId, e);
        }
        catch (Throwable t)
        {
            super.logAndThrow("Unknown error loading presets for task: " + taskId, t);
        }
        finally
        {
            super.closeCursor(c);
        }

        return result;
    }

    /**
     * Maps the current preset row: idx becomes the index, the labels blob is deserialized into a
     * Hashtable from which getI18nText picks one label for the language, and the parameters blob
     * is kept whole as the parameter table. getColumnIndexOrThrow makes a missing column fail with
     * IllegalArgumentException here rather than reading index -1.
     */
    private IBChapterPreset getChapterPresetFromCursor(Cursor c, String language) throws IOException
    {
        BChapterPreset pe = new BChapterPreset();
        pe.setIndex(c.getInt(c.getColumnIndexOrThrow("idx")));

        final int labels = c.getColumnIndexOrThrow("labels");
        Hashtable<String, String> labelsHt = new Hashtable<String, String>();
        SharedReaderWriter.deserializeHashtable(c.getBlob(labels), labelsHt);

        pe.setLabel(getI18nText(labelsHt, language));

        final int parameters = c.getColumnIndexOrThrow("parameters");
        Hashtable<String, String> parameterHt = new Hashtable<String, String>();
        SharedReaderWriter.deserializeHashtable(c.getBlob(parameters), parameterHt);
        pe.setParameters(parameterHt);

        return pe;
    }

    /**
     * Maps one task row to a BTask without moving the cursor, so callers must advance it. Integer
     * flags such as reject_abort_enabled, notify_at_start and training become true for any
     * non-zero value, e.g. 2 reads as true. Three blob columns are deserialized into Hashtables:
     * both descriptions are reduced to one text for the language and the parameters are kept
     * whole; an IOException from deserializing reaches the caller's IOException branch.
     */
    private BTask getTaskFromCursor(Cursor c, String language) throws IOException
    {
        BTask t = new BTask();
        t.setId(c.getString(c.getColumnIndex("task_id")));
        t.setName(c.getString(c.getColumnIndex("name")));
        t.setVersion(c.getLong(c.getColumnIndex("version")));
        t.setStatus(c.getInt(c.getColumnIndex("status")));

        t.setQuestionnaire(c.getString(c
                        .getColumnIndex("questionnaire_name_fk")));

        t.setFinishType(c.getLong(c.getColumnIndex("finish_type")));
        // These lookups use getColumnIndex, which returns -1 for a column name it does not find
        // instead of throwing.
        t.setStartTimestamp(c.getLong(c.getColumnIndex("start_timestampe")));
        t.setDueTimestamp(c.getLong(c.getColumnIndex("due_timestamp")));
        t.setEndTimestamp(c.getLong(c.getColumnIndex("end_timestamp")));
        t.setRejectAbortEnabled((c.getInt(c.getColumnIndex("reject_abort_enabled")) != 0));

        // store the short description:
        final int shortDescriptionHashTableIndex = c.getColumnIndex("short_descripton");
        Hashtable<String, String> shortDescriptionHt = new Hashtable<String, String>();
        SharedReaderWriter.deserializeHashtable(c.getBlob(shortDescriptionHashTableIndex), shortDescriptionHt);
        t.setShortDescription(getI18nText(shortDescriptionHt, language));

        // store the detail description
        final int detailDescriptionHashTableIndex = c.getColumnIndex("detail_description");
        Hashtable<String, String> detailDescriptionHt = new Hashtable<String, String>();
        SharedReaderWriter.deserializeHashtable(c.getBlob(detailDescriptionHashTableIndex), detailDescriptionHt);
        t.setDetailDescription(getI18nText(detailDescriptionHt, language));

        final int parametersHashTableIndex = c.getColumnIndex("parameters");
        Hashtable<String, String> parametersHt = new Hashtable<String, String>();
        SharedReaderWriter.deserializeHashtable(c.getBlob(parametersHashTableIndex), parametersHt);
        t.setTaskParameter(parametersHt);

        t.setTaskType(c.getInt(c.getColumnIndex("type")));

        t.setTaskAvailability(TaskAvailability.valueOf(c.getInt(c.getColumnIndex("availability"))));
        t.setNotifyAtTaskStart(c.getInt(c.getColumnIndex("notify_at_start")) != 0);
        t.setTraining(c.getInt(c.getColumnIndex("training")) != 0);

        return t;
    }

    private IBTask[] mapTaskList(List<IBTask> tasks, String[] columnNames)
    {
        // Re-sorting happens only when the order is exactly {"task_id"}; e.g. {"task_id", "name"}
        // or null keeps the database order.
        if (sortByTaskId(columnNames))
        {
            applyCorrectOrderByTaskId(tasks);
        }

        return tasks.toArray(new IBTask[tasks.size()]);
    }

    /**
     * @param orderByColumns
     *            the column-names by which the retrieved tasks should be sorted
     * @return true if we should sort by task-id only (!); if false we should sort by other criteria
     */
    private boolean sortByTaskId(String[] orderByColumns)
    {
        // The null check covers callers that pass no order; equals is case-sensitive, so "TASK_ID"
        // does not count as a task_id sort.
        return orderByColumns != null && orderByColumns.length == 1 && orderByColumns[0].equals("task_id");
    }

    private void applyCorrectOrderByTaskId(List<IBTask> tasks)
    {
        // tasks are compared case-insensitively by the part of their task-id after the "/"
        // (or by the whole task-id if it does not consist of exactly two parts)
        Collections.sort(tasks, new Comparator<IBTask>()
        {
            public int compare(IBTask lhs, IBTask rhs)
            {
                // Compares the lower-cased keys with String.compareTo, e.g. ids "Q/B10" and "R/a2"
                // give keys "b10" and "a2", so the second sorts first although the full ids order
                // the other way. The comparison is by characters, so "b10" sorts before "b9", and
                // Collections.sort is stable, so tasks with equal keys keep their database order.
                return extractTaskId(lhs).toLowerCase().compareTo(extractTaskId(rhs).toLowerCase());
            }

            private String extractTaskId(IBTask t)
            {
                if (t == null)
                {
                    // A null task gets the empty key and so sorts before any task with a non-empty
                    // key.
                    return "";
                }

                // split drops trailing empty pieces, so "survey/abc" gives "abc", "/abc" gives
                // "abc", while "a/b/c" and "abc/" do not split into exactly two pieces and keep
                // the whole id.
                final String[] taskIds = t.getId().split("/");
                if (taskIds.length != 2)
                {
                    return t.getId();
                }

                return taskIds[1];
            }
        });
    }

    // --------------------------------------------------------------------------------
    // inherited Methods:
    // --------------------------------------------------------------------------------

    protected IMQuestLoggingAdaptor getLogger()
    {
        // Supplies the base class with this class's logger, created once per instance from the
        // fully qualified class name.
        return log;
    }
}
