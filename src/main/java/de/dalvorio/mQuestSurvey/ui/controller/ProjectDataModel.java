/*
 * Holds the display strings for one questionnaire's project details. loadQnnaireData reads the
 * questionnaire and fills each field: the keep-canceled flag becomes a localized yes or no label,
 * the description its expression-replaced text, and the created and last-saved timestamps
 * date-time strings in the application language. The getters reflect the questionnaire only after
 * loadQnnaireData has run, and setQuestionnaire alone does not refresh them.
 */
package de.dalvorio.mQuestSurvey.ui.controller;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class ProjectDataModel
{
	private IQuestionnaire questionnaire;
	private String qnnaireName = "";
	private String keepCanceledInterviews = "";
	private String description = "";
	private String version = "";
	private String uuid = "";
	private String created = "";
	private String lastSaved = "";

	public ProjectDataModel(IQuestionnaire questionnaire, String qnnaireName)
	{
		this.questionnaire = questionnaire;
		this.qnnaireName = qnnaireName;
	}

	public void loadQnnaireData()
	{
		setKeepCanceledInterviews(
			((IQuestionnaire) questionnaire).isKeepCanceledResult());
		// Expressions in the description are replaced once at load time, so the stored text keeps
		// the values from that moment until the next load.
		setDescription(QuestioningController.getInstance().getReplacedExpressionText(
			((IQuestionnaire) questionnaire).getQuestionnairedesc()));
		setVersion(String.valueOf(((IQuestionnaire) questionnaire).getVersion()));
		setUuid(((IQuestionnaire) questionnaire).getUuid());
		setCreated(((IQuestionnaire) questionnaire).getCreated());
		setLastSaved(((IQuestionnaire) questionnaire).getLastSaved());
	}

	/**
	 * Uses a medium date style and a short time style in the locale of the configured application
	 * language, reading the value as milliseconds since the epoch, as Date.setTime expects.
	 */
	private String formatDate(long date)
	{
		String lang = AbstractQuestioningBaseFactory.getInstance()
			.getMQuestPropertiesDAO().getApplicationLanguage();
		Date dateFormated = new Date();

		java.text.DateFormat dateFormat = java.text.DateFormat
			.getDateTimeInstance(
				java.text.DateFormat.MEDIUM,
				java.text.DateFormat.SHORT, new Locale(lang));
		dateFormated.setTime(date);
		String dateString = dateFormat.format(dateFormated);

		return dateString;
	}

	public IQuestionnaire getQuestionnaire()
	{
		return questionnaire;
	}

	public void setQuestionnaire(IQuestionnaire questionnaire)
	{
		this.questionnaire = questionnaire;
	}

	public String getQnnaireName()
	{
		return qnnaireName;
	}

	public void setQnnaireName(String qnnaireName)
	{
		this.qnnaireName = qnnaireName;
	}

	public String getKeepCanceledInterviews()
	{
		return keepCanceledInterviews;
	}

	/**
	 * Stores a localized label rather than the flag, so the getter returns text ready for display.
	 */
	public void setKeepCanceledInterviews(boolean keepCanceledInterviews)
	{
		if (keepCanceledInterviews)
		{
			this.keepCanceledInterviews = I18NTexts.getI18NText("YES_COMMAND_LABEL");
		}
		else
		{
			this.keepCanceledInterviews = I18NTexts.getI18NText("NO_COMMAND_LABEL");
		}
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public String getUuid()
	{
		return uuid;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	public String getCreated()
	{
		return created;
	}

	/**
	 * Takes the raw timestamp but keeps only the formatted string, which getCreated returns.
	 */
	public void setCreated(long created)
	{
		this.created = this.formatDate(created);
	}

	public String getLastSaved()
	{
		return lastSaved;
	}

	public void setLastSaved(long lastSaved)
	{
		// Formatted the same way as the creation time, so both dates show in the same style.
		this.lastSaved = formatDate(lastSaved);
	}
}
