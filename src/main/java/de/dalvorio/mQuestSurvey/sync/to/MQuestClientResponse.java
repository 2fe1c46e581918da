package de.dalvorio.mQuestSurvey.sync.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Envelope of every reply of the mQuest SyncService: <code>{"code":..., "details":..., "content":...}</code>.
 * <p>
 * A reply is successful if the HTTP status is 200 and {@link #getCode()} is {@link #SUCCESS} (1001).
 * Subclasses add the typed <code>content</code> of the respective route.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MQuestClientResponse {

	/** Code of a successful reply. */
	public static final int SUCCESS = 1001;

	private int code;

	private String details;

	public MQuestClientResponse() {
		super();
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[code=" + code + ", details=" + details + "]";
	}
}
