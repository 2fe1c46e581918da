/*
 * Plain bean describing a review of one result: the questionnaire name and version, local and
 * server-side result ids, the corrected variable name, the user and device, and a last-changed
 * value. Each accessor reads or replaces one field, and toString joins the values into a single
 * line.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBReview;

public class BReview implements IBReview
{

	private int id;
	private String questionnaireName;
	private int questionnaireVersion;
	private int resultId;
	/**
	 * The only field with an explicit initializer; the other numbers start at 0 and the strings at
	 * null.
	 */
	private long serversideResultId = -1;
	private String correctedVariableName;
	private String username;
	private String deviceId;
	private long lastChanged;

	@Override
	public int getId()
	{
		return this.id;
	}

	@Override
	public void setId(int id)
	{
		this.id = id;
	}

	@Override
	public String getQuestionnaireName()
	{
		return questionnaireName;
	}

	@Override
	public void setQuestionnaireName(String questionnaireName)
	{
		this.questionnaireName = questionnaireName;
	}

	@Override
	public int getQuestionnaireVersion()
	{
		return questionnaireVersion;
	}

	@Override
	public void setQuestionnaireVersion(int questionnaireVersion)
	{
		this.questionnaireVersion = questionnaireVersion;
	}

	@Override
	public int getResultId()
	{
		return resultId;
	}

	@Override
	public void setResultId(int resultId)
	{
		this.resultId = resultId;
	}

	@Override
	public long getServersideResultId()
	{
		return serversideResultId;
	}

	@Override
	public void setServersideResultId(long serversideResultId)
	{
		this.serversideResultId = serversideResultId;
	}

	@Override
	public String getCorrectedVariableName()
	{
		return correctedVariableName;
	}

	@Override
	public void setCorrectedVariableName(String correctedVariableName)
	{
		this.correctedVariableName = correctedVariableName;
	}

	@Override
	public String getUsername()
	{
		return username;
	}

	@Override
	public void setUsername(String username)
	{
		this.username = username;
	}

	@Override
	public String getDeviceId()
	{
		return deviceId;
	}

	@Override
	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}

	@Override
	public long getLastChanged()
	{
		return lastChanged;
	}

	@Override
	public void setLastChanged(long lastChanged)
	{
		this.lastChanged = lastChanged;
	}

	@Override
	public String toString()
	{
		// Lists every field except serversideResultId, and null strings appear as "null" through
		// string concatenation. Example: id 3, name "Q", version 2 starts the text as "ID: 3 -
		// Questionnaire Name: Q - Questionnaire Version: 2".
		return "ID: " + id + " - Questionnaire Name: " + questionnaireName + " - Questionnaire Version: " + questionnaireVersion + " - ResultId: " + resultId
				+ " - Corrected Variable Name: " + correctedVariableName + " - Username: " + username + " - DeviceId: " + deviceId + " - Last Changed: "
				+ lastChanged;
	}

}
