package de.dalvorio.mQuest.tasks;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Task representation for transfer with server
 * and local persistence as json object store.
 *
 */
public class TaskTransferObjectV922 implements Serializable {
	
	/**
	 * Key strings for the JSON form of this object; renaming one means stored or transferred data
	 * keyed by the old name no longer matches.
	 */
	public static final String JSON_KEY_ID = "id";
	public static final String JSON_KEY_NAME = "name";
	public static final String JSON_KEY_VERSION = "version";
	public static final String JSON_KEY_QUESTIONNAIRE_NAME = "questionnaireName";
	public static final String JSON_KEY_START_TIMESTAMP = "startTimestamp";
	public static final String JSON_KEY_DUE_TIMESTAMP = "dueTimestamp";
	public static final String JSON_KEY_END_TIMESTAMP = "endTimestamp";
	public static final String JSON_KEY_FINISH_TYPE = "finishType";
	public static final String JSON_KEY_REJECT_ABORT_ENABLED = "rejectAbortEnabled";
	public static final String JSON_KEY_SHORT_DESCRIPTION = "shortDescription";
	public static final String JSON_KEY_DETAIL_DESCRIPTION = "detailDescription";
	public static final String JSON_KEY_PARAMETER = "parameter";
	

	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -7053318080170080075L;
	
	/**
	 * Until set, fields keep the Java defaults: null for references, 0 for the longs and false for
	 * the flag.
	 */
	private String id;
	private String name;
	private long version;
	private String questionnaireName;
	private long startTimestamp;
	private long dueTimestamp;
	private long endTimestamp;
	private long finishType;
	private boolean rejectAbortEnabled;
	/**
	 * Raw tables; the getters and setters below hand out and store the same instance, so callers
	 * share and can modify it.
	 */
	private Hashtable shortDescription;
	private Hashtable detailDescription;
	private Hashtable parameter;

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the version
	 */
	public long getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(long version) {
		this.version = version;
	}

	/**
	 * @return the questionnaireName
	 */
	public String getQuestionnaireName() {
		return questionnaireName;
	}

	/**
	 * @param questionnaireName
	 *            the questionnaireName to set
	 */
	public void setQuestionnaireName(String questionnaireName) {
		this.questionnaireName = questionnaireName;
	}

	/**
	 * @return the startTimestamp
	 */
	public long getStartTimestamp() {
		return startTimestamp;
	}

	/**
	 * @param startTimestamp
	 *            the startTimestamp to set
	 */
	public void setStartTimestamp(long startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	/**
	 * @return the dueTimestamp
	 */
	public long getDueTimestamp() {
		return dueTimestamp;
	}

	/**
	 * @param dueTimestamp
	 *            the dueTimestamp to set
	 */
	public void setDueTimestamp(long dueTimestamp) {
		this.dueTimestamp = dueTimestamp;
	}

	/**
	 * @return the endTimestamp
	 */
	public long getEndTimestamp() {
		return endTimestamp;
	}

	/**
	 * @param endTimestamp
	 *            the endTimestamp to set
	 */
	public void setEndTimestamp(long endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	/**
	 * @return the finishType
	 */
	public long getFinishType() {
		return finishType;
	}

	/**
	 * @param finishType
	 *            the finishType to set
	 */
	public void setFinishType(long finishType) {
		this.finishType = finishType;
	}

	/**
	 * @return the rejectAbortEnabled
	 */
	public boolean isRejectAbortEnabled() {
		return rejectAbortEnabled;
	}

	/**
	 * @param rejectAbortEnabled
	 *            the rejectAbortEnabled to set
	 */
	public void setRejectAbortEnabled(boolean rejectAbortEnabled) {
		this.rejectAbortEnabled = rejectAbortEnabled;
	}

	/**
	 * @return the shortDescription
	 */
	public Hashtable getShortDescription() {
		// Returns the stored table itself, so modifying it modifies this object.
		return shortDescription;
	}

	/**
	 * @param shortDescription
	 *            the shortDescription to set
	 */
	public void setShortDescription(Hashtable shortDescription) {
		// Stores the caller's table without copying; later changes by the caller are visible here.
		this.shortDescription = shortDescription;
	}

	/**
	 * @return the detailDescription
	 */
	public Hashtable getDetailDescription() {
		return detailDescription;
	}

	/**
	 * @param detailDescription
	 *            the detailDescription to set
	 */
	public void setDetailDescription(Hashtable detailDescription) {
		this.detailDescription = detailDescription;
	}

	/**
	 * @return the parameter
	 */
	public Hashtable getParameter() {
		// Returns the stored table itself, so modifying it modifies this object.
		return parameter;
	}

	/**
	 * @param parameter
	 *            the parameter to set
	 */
	public void setParameter(Hashtable parameter) {
		// Stores the caller's table without copying; later changes by the caller are visible here.
		this.parameter = parameter;
	}
}
