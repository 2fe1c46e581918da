/*
 * Looks up the hint and help adaptions that apply to a survey element. Each public method loads a
 * JSON attachment for the current task and questionnaire and reads its own field of it. It picks
 * the adaption array stored under the element's audit criterion id and keeps the entries whose
 * condition holds for the current result. The kept entries become display objects with localized
 * text followed by image markup. No survey, no attachment, an empty map, no criterion id or no
 * entry for it each yield the shared empty list.
 */
package de.dalvorio.mQuest.base.businesslogic.impl.audit;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.ElementPropertyBL;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.audit.AdaptionsContainer;
import de.dalvorio.mQuest.base.businesslogic.model.audit.AuditContext;
import de.dalvorio.mQuest.base.businesslogic.model.impl.I18nContainer;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdaptionsBL
{
	/**
	 * This one instance is returned for every case without adaptions, so callers receive the same
	 * list object each time.
	 */
	private final List<AuditContext.Criterion.Adaption>	empty_list	= new ArrayList<AuditContext.Criterion.Adaption>();

	private final DependencyInjection			di;

	public AdaptionsBL(DependencyInjection di)
	{
		this.di = di;
	}

	public List<AuditContext.Criterion.Adaption> getHintAdaptions(ISurveyElement surveyElement)
	{
		Survey survey = di.model().survey();
		if (survey == null)
			return empty_list;

		// The attachment filename is derived from the questionnaire, and hint and help have their
		// own filenames. Both parse into the same container type, and this method reads only its
		// hint field.
		AdaptionsContainer map = getAdaptionsContainer(survey, SurveyModel.Audit
				.getHintAdaptionsAttachmentFilename(survey.getQuestionnaire()));
		if (map == null)
			return empty_list;

		return getAdaptions(surveyElement, survey, map.hint);
	}

	public List<AuditContext.Criterion.Adaption> getHelpAdaptions(ISurveyElement surveyElement)
	{
		Survey survey = di.model().survey();
		if (survey == null)
			return empty_list;

		AdaptionsContainer map = getAdaptionsContainer(survey, SurveyModel.Audit
				.getHelpAdaptionsAttachmentFilename(survey.getQuestionnaire()));
		if (map == null)
			return empty_list;

		return getAdaptions(surveyElement, survey, map.help);
	}

	private AdaptionsContainer getAdaptionsContainer(Survey survey, String attachmentFilename)
	{
		// Parses the attachment of the current task and questionnaire into an AdaptionsContainer;
		// both callers handle a null return.
		return AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor()
				.jsonFromAttachment(attachmentFilename, AdaptionsContainer.class,
						survey.getTask().getId(), survey.getQuestionnaire().getQuestionnaireId());
	}

	private List<AuditContext.Criterion.Adaption> getAdaptions(ISurveyElement surveyElement, Survey survey,
			Map<String, AdaptionsContainer.Adaption[]> map)
	{
		if (map == null || map.isEmpty())
			return empty_list;

		// The criterion id is read through getValueInElementHierarchy, which loads properties via
		// ElementPropertiesReader, with "" as default; when nothing is found no adaptions are
		// returned.
		String criterion_id = new ElementPropertyBL(di).getValueInElementHierarchy(
				surveyElement, "audit_test_criterion_id", "", new ElementPropertyBL.EPLoader<String>()
				{
					@Override
					public String load(String surveyElementId, String propertyName,
							String defaultValue)
					{
						return ElementPropertiesReader.getStringValue(surveyElementId, propertyName,
								defaultValue);
					}
				});
		if (criterion_id.equals(""))
			return empty_list;

		AdaptionsContainer.Adaption[] complete_adaptions = map.get(criterion_id);
		if (complete_adaptions == null)
			return empty_list;

		List<AuditContext.Criterion.Adaption> adaptions = new ArrayList<AuditContext.Criterion.Adaption>();
		for (AdaptionsContainer.Adaption a : complete_adaptions)
		{
			// An adaption is kept only if its condition is fulfilled for the current questionnaire
			// and result, and the array order is preserved.
			if (di.bl().expressionBL()
					.isConditionFulfilled(a.condition, survey.getQuestionnaire(),
							survey.getResult(), -1))
				adaptions.add(mapAdaption(a, survey.getResult().getLanguage()));
		}
		return adaptions;
	}

	private AuditContext.Criterion.Adaption mapAdaption(AdaptionsContainer.Adaption in_adaption, String language)
	{
		AuditContext.Criterion.Adaption adaption = new AuditContext.Criterion.Adaption();
		adaption.condition = in_adaption.condition;

		// Add photos into adaption text.
		StringBuilder adaption_photos = new StringBuilder();
		if (in_adaption.photos != null)
		{
			int i = 0;
			for (String photo : in_adaption.photos)
			{
				// The separator goes before every photo except the first. For example, photos
				// ["a.jpg", "b.jpg"] give the tag for mq/a.jpg, then the separator, then the tag
				// for mq/b.jpg.
				adaption_photos.append(i++ > 0 ? "</br></br>" : "");
				adaption_photos.append("<img src=\"mq/");
				adaption_photos.append(photo);
				adaption_photos.append("\"/>");
			}
		}
		// The localized text comes first and the photo markup is appended, so without photos the
		// text is unchanged.
		adaption.text = I18nContainer.get(in_adaption.text, language) + adaption_photos.toString();
		return adaption;
	}
}
