package de.dalvorio.mQuestSurvey.sync.to;

import java.util.Map;

/**
 * Reply of <code>getServerMetadata</code>: string map with <code>currentApiLevel</code> (e.g. <code>v1910</code>),
 * <code>serverMessage</code>, <code>isFullMandatorSyncEnabled</code>, <code>authServerUrl</code>,
 * <code>serverVersion</code>.
 * <p>
 * The values are typed <code>String</code> on purpose: Jackson coerces JSON booleans and numbers to text, and all
 * readers ({@link de.dalvorio.mQuestSurvey.sync.SyncProxyControl}) read them as <code>String</code>.
 */
public class ServerMetaDataTO extends MQuestClientResponse {

	private Map<String, String> content;

	public Map<String, String> getContent() {
		return content;
	}

	public void setContent(Map<String, String> content) {
		this.content = content;
	}
}
