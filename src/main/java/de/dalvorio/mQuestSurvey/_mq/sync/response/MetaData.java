package de.dalvorio.mQuestSurvey._mq.sync.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

/**
 * Reply of the OIDC discovery call <code>.../ServiceGateway/SyncService/getServerMetadata</code>
 * ({@link de.dalvorio.mQuestSurvey._mq.sync.SyncTask#loadMetaData}); <code>content.authServerUrl</code> holds the
 * URL of the authentication server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetaData extends SyncResponse {

	private Map<String, Object> content;

	public Map<String, Object> getContent() {
		return content;
	}

	public void setContent(Map<String, Object> content) {
		this.content = content;
	}
}
