package de.dalvorio.mQuest.services.sync;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.mese.types.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Logs incidents that happen during a synchronization action.
 * The incidents are collected by the respective add-methods and turned into sync-log-entries
 * when the sync-log is built at the end of the sync-process.
 *
 */
public class SyncLogBuilder implements IMQuestClientSyncTypes {
	/**
	 * The DAOs come from the factory singleton once, when the builder is created, and every later
	 * lookup uses these same instances.
	 */
	private IQuestionnaireDAO qnnaireDAO = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();
	private ITaskDAO taskDAO = AbstractQuestioningBaseFactory.getInstance().getTaskDAO();

	/**
	 * Keyed by task id. Each value holds the display name, resolved once on the first increment,
	 * plus a running count. Each table becomes its own log entry type.
	 */
	private Hashtable<String, SyncedTaskInformation> syncedTaskResults = new Hashtable<>();
	private Hashtable<String, SyncedTaskInformation> syncedMediaData = new Hashtable<>();
	private Hashtable<String, SyncedTaskInformation> syncedRides = new Hashtable<>();

	/**
	 * These are sets, so a task reported several times during one sync is listed only once.
	 */
	private Set<String> newTaskIds = new HashSet<>();
	private Set<String> updatedTaskIds = new HashSet<>();
	private Set<String> syncedQuota = new HashSet<>();
	private Set<String> attachmentUpdates = new HashSet<>();

	/**
	 * This holds names, not ids, because a deleted task can no longer be looked up to get its
	 * name.
	 */
	private Set<String> deletedTaskNames = new HashSet<>();

	/**
	 * Increments the synced data-records interpreted as results for a certain task.
	 *
	 * @param taskId - The id of the affected task
	 */
	public void addSyncedResultForTask(String taskId) {
		// add the synced taskResult the hashTable
		incrementHashtableValue(syncedTaskResults, taskId, 1);
	}

	/**
	 * Increments the synced data-records interpreted as mediafiles for a certain task.
	 *
	 * @param taskId - The id of the affected task
	 * @param count - The number of synced mediafiles
	 */
	public void addSyncedMediaFilesForTask(String taskId, int count) {
		// add the synced mediaFile to the hashtable
		incrementHashtableValue(syncedMediaData, taskId, count);
	}

	/**
	 * Increments the synced data-records interpreted as rides for the tasks of a questionnaire.
	 *
	 * @param questionnaireId -  The id of the questionnaire related to a task results in terms of which the ride has been made
	 */
	public void addSyncedRideForQuestionnaire(String questionnaireId) {
		// read the associated tasks from the given questionnaire
		IBTask[] task = taskDAO.loadTaskForQuestionnaire(questionnaireId, null);
		// A null task array means nothing is recorded. Each call adds one ride to every task of
		// the questionnaire, so a questionnaire with 3 tasks raises 3 counters by 1.
		if (task != null) {
			for (int i = 0; i < task.length; i++) {
				// add the synced ride to the hashtable
				incrementHashtableValue(syncedRides, task[i].getId(), 1);
			}
		}
	}

	/**
	 * Increments the synced data-records interpreted as mediafiles from a set of files.
	 *
	 * @param updateFiles - files to be sent to the server
	 */
	public void addSyncedMediaFiles(Vector updateFiles) {
		// Elements must be File instances, or the cast throws ClassCastException. A file whose
		// base name maps to no task gives a null id, which incrementHashtableValue ignores.
		for (int i = 0; i < updateFiles.size(); i++) {
			// get the file-name
			String fileName = ((File) updateFiles.elementAt(i)).getName();

			// get the taskId using the mediafile-name
			String taskId = taskDAO.loadTaskIdForMediaFile(MediaType.getFileNameWithoutExtension(fileName));

			// add the synced mediaFile to the hashtable
			incrementHashtableValue(syncedMediaData, taskId, 1);
		}
	}

	/**
	 * Adds every task of the updated questionnaire to the updated tasks to be able
	 * to log the proper taskName later.
	 *
	 * @param questionnaireId - The id of the existing questionnaire in the persistenceLayer
	 */
	public void addUpdatedQuestionnaire(String questionnaireId) {
		// read the associated tasks from the given questionnaire
		IBTask[] task = taskDAO.loadTaskForQuestionnaire(questionnaireId, null);
		// A null task array leaves the updated set unchanged.
		if (task != null) {
			for (int i = 0; i < task.length; i++) {
				// mark the task of the questionnaire as updated
				updatedTaskIds.add(task[i].getId());
			}
		}
	}

	/**
	 * Adds task for which attachments have been updated.
	 * @param taskId the task for which the attachments have been updated.
	 */
	public void addUpdatedTaskAttachments(String taskId) {
		attachmentUpdates.add(taskId);
	}

	/**
	 * Adds the tasks of a questionnaire for which attachments have been updated.
	 * @param questionnaireId the questionnaire for which the attachments have been updated.
	 */
	public void addUpdatedQuestionnaireAttachments(String questionnaireId) {
		// add attachment updates for all task of this questionnaire
		IBTask[] task = taskDAO.loadTaskForQuestionnaire(questionnaireId, null);
		// A null task array leaves the attachment set unchanged.
		if (task != null) {
			for (int i = 0; i < task.length; i++) {
				// add a updated attachment
				attachmentUpdates.add(task[i].getId());
			}
		}
	}

	/**
	 * Adds task to list of updated task.
	 * @param taskId the task which has been updated.
	 */
	public void addUpdatedTask(String taskId) {
		updatedTaskIds.add(taskId);
	}

	/**
	 * Adds task to list of new tasks.
	 * @param taskId the new task which has been added.
	 */
	public void addNewTask(String taskId) {
		newTaskIds.add(taskId);
	}

	/**
	 * Adds task name of removed task to list of deleted task. Used to add deleted task to sync log.
	 * Used with name of task instead of id, as it isn't available in the persistence layer anymore.
	 * @param taskName the name of the deleted task
	 */
	public void addDeletedTaskName(String taskName) {
		deletedTaskNames.add(taskName);
	}

	/**
	 * Adds the tasks of a questionnaire to the tasks with synced quotas.
	 *
	 * @param questionnaireId -  The id of the questionnaire related to a task.
	 */
	public void addSyncedQuotaForQuestionnaire(String questionnaireId) {
		// read the associated tasks from the given questionnaire
		IBTask[] task = taskDAO.loadTaskForQuestionnaire(questionnaireId, null);
		// A null task array leaves the quota set unchanged.
		if (task != null) {
			for (int i = 0; i < task.length; i++) {
				// add the synced quota-information to the set
				syncedQuota.add(task[i].getId());
			}
		}
	}

	/**
	 * Increments the counter stored in the specified hashtable for a task, creating the entry if it doesn't exist yet.
	 *
	 * @param hashtable           - the hashtable to be incremented.
	 * @param taskId              - The id of the affected task
	 * @param incrementValue      - the value by which the hashtable is incremented
	 */
	private void incrementHashtableValue(Hashtable<String, SyncedTaskInformation> hashtable, String taskId, int incrementValue) {
		// A null task id is dropped, so the caller gets no error and nothing is counted.
		if (taskId != null) {
			// The name is resolved only when the entry is first created, so a later rename does
			// not change this run's log. If the task cannot be loaded, the id itself becomes the
			// name.
			SyncedTaskInformation syncedTaskInfeo = hashtable.get(taskId);
			if (syncedTaskInfeo == null) {
				// this is the taskObject for the taskId
				IBTask task = taskDAO.getTaskById(taskId, null);
				// get the name of the task
				String taskName = (task == null ? taskId : task.getName());
				// The count starts at 0 and the increment below is always applied, so a first call
				// with 5 stores 5. Zero or negative increments are allowed, but such totals are
				// left out of the log.
				syncedTaskInfeo = new SyncedTaskInformation(taskName, 0);

				// put the new taskInformation
				hashtable.put(taskId, syncedTaskInfeo);
			}
			// increase the counter by the given increment
			syncedTaskInfeo.setCount(incrementValue + syncedTaskInfeo.getCount());
		}
	}

	/**
	 * Aggregates a list of all writelogEntries for the sync-log related to synced task results and adds it
	 * to the sync-log.
	 *
	 * @param log - The BO to log the action
	 */
	private void addSyncLogForSyncedTaskResults(SyncLog log) {
		// create the sync-log-entry for synced data-records
		SyncLogEntry syncLogEntry = createSyncLogForDataRecords(0, syncedTaskResults);
		// A null entry means nothing was counted, so no empty entry is added to the log.
		if (syncLogEntry != null) {
			log.addSyncLogEntry(syncLogEntry);
		}
	}

	/**
	 * Aggregates a list of all sync-log-entries for synced data-records such as mediaData and adds it to the sync-log.
	 *
	 * @param log - The BO to log the action
	 */
	private void addSyncLogForSyncedMediaData(SyncLog log) {
		// create the sync-log-entry for synced mediaData
		SyncLogEntry syncLogEntry = createSyncLogForDataRecords(10, syncedMediaData);
		if (syncLogEntry != null) {
			log.addSyncLogEntry(syncLogEntry);
		}
	}

	/**
	 * Aggregates a list of all sync-log-entries for synced rides and adds it to the sync-log.
	 *
	 * @param log - The BO to log the action
	 */
	private void addSyncLogForSyncedRides(SyncLog log) {
		// create the sync-log-entry for synced rides
		SyncLogEntry syncLogEntry = createSyncLogForDataRecords(6, syncedRides);
		if (syncLogEntry != null) {
			log.addSyncLogEntry(syncLogEntry);
		}
	}

	/**
	 * Aggregates a list of all sync-log-entries for new and/or updated tasks and adds it to the sync-log.
	 *
	 * @param log - The BO to log the action
	 */
	private void addSyncLogForProjects(SyncLog log) {
		// create the sync-log-entry new loaded tasks
		SyncLogEntry syncLogEntry = createSyncLogForProjects();
		if (syncLogEntry != null) {
			log.addSyncLogEntry(syncLogEntry);
		}
	}

	/**
	 * Aggregates a list of all sync-log-entries for synced quotas and adds it to the sync-log.
	 *
	 * @param log - The BO to log the action
	 */
	public void addSyncLogForSyncedQuotas(SyncLog log) {
		// create the sync-log-entry for synced quotas
		SyncLogEntry syncLogEntry = createSyncLogForQuotas();
		if (syncLogEntry != null) {
			log.addSyncLogEntry(syncLogEntry);
		}
	}

	/**
	 * Aggregates a list of all sync-log-entries for the sync-log.
	 *
	 * @param log - The BO to log the action
	 */
	public void buildSyncLog(SyncLog log) {
		// create and add the syncLog-entry for synced data-records
		addSyncLogForSyncedTaskResults(log);

		// create and add the syncLog-entry for synced mediaData
		addSyncLogForSyncedMediaData(log);

		// create and add the syncLog-entry for loaded projects
		addSyncLogForProjects(log);

		// create and add the syncLog-entry for uploaded rides
		addSyncLogForSyncedRides(log);

		// create and add the syncLog-entry for synced quotas
		addSyncLogForSyncedQuotas(log);
	}

	/**
	 * Cleans the SyncLogBuilder-attributes.
	 */
	public void cleanSyncLogBuilder() {
		// This must run between syncs. buildSyncLog does not reset state, so without it counts and
		// task lists would carry into the next log.
		syncedTaskResults.clear();
		syncedMediaData.clear();
		syncedRides.clear();
		newTaskIds.clear();
		updatedTaskIds.clear();
		deletedTaskNames.clear();
		syncedQuota.clear();
		attachmentUpdates.clear();
	}

	/**
	 * Creates a SyncLogEntry with the data of all new tasks or/and all updated tasks
	 *
	 * @return the created SyncLogEntry with the data or null
	 */
	private SyncLogEntry createSyncLogForProjects() {
		// Up to four sections (new, updated, attachments, removed) are joined. A newline is added
		// only when both the text so far and the next section are non-empty, so no blank lines or
		// leading breaks appear. A task id that is both new and updated is listed in both
		// sections.
		StringBuffer subject = new StringBuffer();

		// list all new tasks with version
		subject.append(createSyncLogSubjectWithTaskIds(newTaskIds, I18NTexts.getI18NText("SYNC_EVENT_TYPE_NEW"), true));

		// list all updated tasks with version
		StringBuffer updatedTasks = createSyncLogSubjectWithTaskIds(updatedTaskIds, I18NTexts.getI18NText("SYNC_EVENT_TYPE_UPDATED"), true);

		if (subject.length() > 0 && updatedTasks.length() > 0) {
			subject.append("\n");
		}
		subject.append(updatedTasks);

		// list all tasks with updated attachments
		StringBuffer updatedAttachments = createSyncLogSubjectWithTaskIds(attachmentUpdates, I18NTexts.getI18NText("SYNC_EVENT_TYPE_ATTACHMENT_UPDATE"), false);

		if (subject.length() > 0 && updatedAttachments.length() > 0) {
			subject.append("\n");
		}
		subject.append(updatedAttachments);

		// list removed tasks
		StringBuffer removedTasks = createSyncLogSubjectWithTaskNames(deletedTaskNames, I18NTexts.getI18NText("SYNC_EVENT_TYPE_REMOVED"));

		if (subject.length() > 0 && removedTasks.length() > 0) {
			subject.append("\n");
		}
		subject.append(removedTasks);

		// create syncLogEntry
		if (subject.length() > 0) {
			// Type 8 is rendered by SyncLogEntry as the loaded-projects entry.
			return new SyncLogEntry(8, subject.toString());
		}
		// Null is returned when all four sections are empty.
		return null;
	}


	/**
	 * Creates a SyncLogEntry with the Data of all synced quotas
	 *
	 * @return the created SyncLogEntry with the data or null
	 */
	private SyncLogEntry createSyncLogForQuotas() {
		StringBuffer subject = new StringBuffer();

		// A null add-on text with no version gives plain bullet lines holding only the task name.
		subject.append(createSyncLogSubjectWithTaskIds(syncedQuota, null, false));

		// create syncLogEntry
		if (subject.length() > 0) {
			return new SyncLogEntry(5, subject.toString());
		}
		return null;
	}

	/**
	 * Creates a SyncLogEntry with the data recorded in the given hashtable.
	 *
	 * @param recordType - The sync type of the created entry
	 * @param hashtable - The hashtable
	 * @return the created SyncLogEntry with the data or null
	 */
	private SyncLogEntry createSyncLogForDataRecords(int recordType, Hashtable<String, SyncedTaskInformation> hashtable) {
		// Hashtable key order is not defined. joinTaskMessages sorts the lines so output is
		// stable. Entries with a count of 0 or less are skipped.
		List<String> taskInfoPairs = new ArrayList<>();
		for (String taskId : hashtable.keySet()) {
			SyncedTaskInformation taskInfo = hashtable.get(taskId);
			if (taskInfo != null && taskInfo.getCount() > 0) {
				// For example, a task named "Survey A" with count 3 becomes "● Survey A: 3".
				StringBuffer taskRecord = createSyncLogSubjectTaskItem(taskInfo.getTaskName(), ": " + taskInfo.getCount());
				taskInfoPairs.add(taskRecord.toString());
			}
		}

		// Null is returned when no task has a positive count.
		if (taskInfoPairs.size() > 0) {
			// create the subject (taskName: amount)
			StringBuffer subject = joinTaskMessages(taskInfoPairs);

			// create and add the syncLog-entry
			return new SyncLogEntry(recordType, subject.toString());
		} else {
			return null;
		}
	}

	/**
	 * Sorts the task messages and joins them with line breaks.
	 *
	 * @param taskInfoPairs the task info messages
	 * @return the joined messages with linebreaks
	 */
	private StringBuffer joinTaskMessages(List<String> taskInfoPairs) {
		// This sorts the caller's list in place. All lines share the same bullet prefix, so they
		// are ordered by the task name text, using case-sensitive String order.
		Collections.sort(taskInfoPairs);

		StringBuffer subject = new StringBuffer();
		// Lines are joined with no trailing newline. An empty list gives an empty buffer, which
		// callers treat as "nothing to log".
		for (int i = 0; i < taskInfoPairs.size(); i++) {
			subject.append(taskInfoPairs.get(i));
			if (i < taskInfoPairs.size() - 1) {
				subject.append("\n");
			}
		}
		return subject;
	}

	/**
	 * Creates a list of all task names of a taskIds-set with a certain addon text and with or without the version.
	 *
	 * @param taskIds the taskIds to add
	 * @param addOnText the text used add ot the task name
	 * @param taskVersion true if the task version should be added to the task name
	 * @return the list of all task names with info-text
	 */
	private StringBuffer createSyncLogSubjectWithTaskIds(Set<String> taskIds, String addOnText, boolean taskVersion) {
		List<String> syncLogSubjectEntries = new ArrayList<>();

		if (taskIds != null && !taskIds.isEmpty()) {
			for (String taskId : taskIds) {
				IBTask task = taskDAO.getTaskById(taskId, null);
				// Ids whose task no longer loads are skipped silently.
				if (task == null) {
					continue;
				}

				StringBuffer addOnTextWithVersion = new StringBuffer();
				// Parentheses are written only if there is something to put in them. For example,
				// "new" with questionnaire version 3 gives "(new, V3)", and version only gives
				// "(V3)".
				if (addOnText != null || taskVersion) {
					addOnTextWithVersion.append("(");
				}
				if (addOnText != null) {
					addOnTextWithVersion.append(addOnText);
				}
				if (taskVersion) {
					IBQuestionnaire questionnaire = qnnaireDAO.getQuestionnaire(task.getQuestionnaire(), null);
					if (questionnaire != null) {
						// The comma separates the version only when add-on text comes before it.
						if (addOnText != null) {
							addOnTextWithVersion.append(", ");
						}
						addOnTextWithVersion.append("V" + questionnaire.getVersion());
					}
				}
				if (addOnText != null || taskVersion) {
					addOnTextWithVersion.append(")");
				}

				syncLogSubjectEntries.add(createSyncLogSubjectTaskItem(task.getName(), addOnTextWithVersion.toString()).toString());
			}
		}

		return joinTaskMessages(syncLogSubjectEntries);
	}

	/**
	 * Creates a list of all task names of a taskName-set with a certain addon text.
	 *
	 * @param taskNames the taskNames to add
	 * @param addOnText the text used add ot the task name
	 * @return the list of all task names with info-text
	 */
	private StringBuffer createSyncLogSubjectWithTaskNames(Set<String> taskNames, String addOnText) {
		StringBuffer subject = new StringBuffer();

		if (taskNames != null && !taskNames.isEmpty()) {
			// Names are copied and sorted, giving the same ordering and format as
			// joinTaskMessages. Names are not looked up because the tasks are gone.
			List<String> syncLogSubjectEntries = new ArrayList<>(taskNames);
			Collections.sort(syncLogSubjectEntries);

			for (Iterator<String> it = syncLogSubjectEntries.iterator(); it.hasNext(); ) {
				// append taskName to string
				subject.append(createSyncLogSubjectTaskItem(it.next(), addOnText == null ? null : "(" + addOnText + ")"));

				if (it.hasNext()) {
					subject.append('\n');
				}
			}
		}

		return subject;
	}

	/**
	 * Creates the format for a syncLogEntry item.
	 *
	 * @param taskName taskName
	 * @param addOnInfo additional info appended to task name
	 * @return the format for a SyncLogEntryItem
	 */
	private StringBuffer createSyncLogSubjectTaskItem(String taskName, String addOnInfo) {
		// Each line is the U+25CF bullet, a space and the task name, plus a space and the add-on
		// when one is given. A null add-on leaves just the bullet and the name.
		return new StringBuffer("\u25cf " + taskName + (addOnInfo == null ? "" : " " + addOnInfo));
	}

	/**
	 * Name of a task and the number of its synced records.
	 */
	class SyncedTaskInformation {
		/**
		 * attribute for taskName.
		 */
		private String taskName = null;
		/**
		 * attribute for count.
		 */
		private int count = 0;

		/**
		 * Constructor.
		 *
		 * @param taskName taskName
		 * @param count   count
		 */
		public SyncedTaskInformation(String taskName, int count) {
			this.taskName = taskName;
			this.count = count;
		}

		/**
		 * @return the taskName
		 */
		public String getTaskName() {
			return taskName;
		}

		/**
		 * @param taskName the taskName to set
		 */
		public void setTaskName(String taskName) {
			this.taskName = taskName;
		}

		/**
		 * @return the count
		 */
		public int getCount() {
			return count;
		}

		/**
		 * @param count the count to set
		 */
		public void setCount(int count) {
			this.count = count;
		}

	}
}
