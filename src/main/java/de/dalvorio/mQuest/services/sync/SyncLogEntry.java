package de.dalvorio.mQuest.services.sync;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

/**
 * Represents the log-data of a single sync-event.
 *
 */
public class SyncLogEntry implements IMQuestClientSyncTypes {

	private int syncType = 0;
	/**
	 * -1 means no amount was given. Both subject-only constructors pass -1, and toString never
	 * reads the amount.
	 */
	private int amount = -1;
	private String subject = null;

	/**
	 * This is used only for the user-facing text. The log view builds fixed English strings
	 * without it.
	 */
	private IMQuestPropertiesDAO propertyDAO;

	/**
	 * Creates a SyncLogEntry object for the given type and contains the data with the use of the propertyDAO object.
	 *
	 * @param syncType - The given Synctype
	 * @param subject  - The Subject of the SyncEntry
	 * @param propertyDAO - Reference to the property DAO
	 */
	public SyncLogEntry(int syncType, String subject, IMQuestPropertiesDAO propertyDAO) {
		this(syncType, -1, subject, propertyDAO);
	}

	/**
	 * Creates a SyncLogEntry object for the given type and contains the data with the use of the propertyDAO object.
	 *
	 * @param syncType - The given Synctype
	 * @param subject  - The Subject of the SyncEntry
	 */
	public SyncLogEntry(int syncType, String subject) {
		// The DAO is taken from the factory at construction time, not when the text is rendered.
		this(syncType, -1, subject, AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO());
	}

	/**
	 * Creates a SyncLogEntry object for the given type and contains the data with the use of the propertyDAO object.
	 *
	 * @param syncType - The given Synctype
	 * @param amount   - The amount of entries for the given syncType
	 * @param subject  - The Subject of the SyncEntry
	 * @param propertyDAO - Reference to the property DAO
	 */
	public SyncLogEntry(int syncType, int amount, String subject, IMQuestPropertiesDAO propertyDAO) {
		this.syncType = syncType;
		this.amount = amount;
		this.subject = subject;
		this.propertyDAO = propertyDAO;
	}

	/**
	 * Creates a SyncLogEntry object for the given type and contains the data with the use of the propertyDAO object.
	 *
	 * @param syncType - The given Synctype
	 * @param amount   - The amount of entries for the given syncType
	 * @param subject  - The Subject of the SyncEntry
	 */
	public SyncLogEntry(int syncType, int amount, String subject) {
		this(syncType, amount, subject, AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO());
	}

	/**
	 * @return the syncType
	 */
	public int getSyncType() {
		return syncType;
	}

	/**
	 * @return the amount
	 */
	public int getAmount() {
		return amount;
	}

	/**
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * Returns a String that represents the object with all its contained data, and is used to log the object on the console.
	 *
	 */
	public String getLoggingString() {
		return toString(true);
	}

	/**
	 * Returns a String that represents the object with all its contained data that is shown to the user.
	 *
	 */
	@Override
	public String toString() {
		return toString(false);
	}

	/**
	 * Returns a String that represents the object with all its containing data,
	 * either for the log or for the user depending on the given flag.
	 */
	private String toString(boolean logView) {
		// Type codes match those used by SyncLogBuilder (0, 10, 8, 6, 5) plus 7, 1, 2, 4 and 9.
		// Any other value falls through to an empty string.
		switch (getSyncType()) {
			case 0: // synced results
				// The ternary picks only the heading. Because of the parentheses, the newline and
				// subject are appended in both views.
				return (logView ? " result(s) of " : propertyDAO.getI18NText("SYNCED_DATA_RECORDS_TITLE")) + "\n" + subject;
			case 10: // synced media files
				// Each branch is parenthesized as a whole, so the log view gets an inline subject
				// and the user view gets a heading line followed by the subject.
				return (logView ? "synced media-files: " + subject : propertyDAO.getI18NText("SYNC_EVENT_TYPE_REMAINING_MEDIA") + "\n" + subject);
			case 6: // uploaded rides
				return (logView ? " ride(s) uploaded: " + subject : propertyDAO.getI18NText("SYNC_LOG_ENTRY_TYPE_RIDES_UPLOADED")) + "\n" + subject;
			case 8: // loaded projects
				// In log view this is a fixed text; the subject appears only in the user view.
				return (logView ? " new task(s) loaded" : propertyDAO.getI18NText("SYNCED_PROJECTS_TITLE") + "\n" + subject);
			case 7: // results not synced, questionnaire not available
				// In the user view, the subject is quoted between two localized fragments.
				return (logView ? "Results have not been synchronized because the questionnaire is not available on the QuestServer - "
						+ "Questionnaire: " + subject : propertyDAO
						.getI18NText("SYNC_LOG_ENTRY_TYPE_RESULTS_NOT_SYNCED_QNNAIRE_NA_1")
						+ "\"" + subject + "\" - " + propertyDAO.getI18NText("SYNC_LOG_ENTRY_TYPE_RESULTS_NOT_SYNCED_QNNAIRE_NA_2"));
			case 1: // questionnaire updated
				// Here and in cases 2, 4 and 5, the log view returns only the prefix, and the
				// subject is appended only in the user view.
				return (logView ? "Questionnaire updated: " : propertyDAO.getI18NText("SYNC_LOG_ENTRY_TYPE_QNNAIRE_UPDATE") + "\"" + subject + "\"");
			case 2: // questionnaire loaded
				return (logView ? "New questionnaire loaded: " : propertyDAO.getI18NText("SYNC_LOG_ENTRY_TYPE_NEW_QNNAIRE_LOADED") + "\"" + subject + "\"");
			case 4: // questionnaire deleted
				return (logView ? "Questionnaire deleted (no results contained): " : propertyDAO.getI18NText("SYNC_LOG_ENTRY_TYPE_QNNAIRE_DELETED") +
						"\"" + subject + "\"");
			case 5: // quota updated
				return (logView ? "Quota update for: " : propertyDAO.getI18NText("SYNC_LOG_ENTRY_TYPE_QUOTA_UPDATE") + "\n" + subject);
			case 9: // service not available
				// The user view is just the localized message, without the subject.
				return (logView ? " the service " + subject + " is not supported by the used QuestServer version" : propertyDAO
						.getI18NText("SYNC_LOG_ENTRY_TYPE_SERVICE_NOT_AVAILABLE"));
		}

		return "";
	}
}
