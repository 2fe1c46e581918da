package de.dalvorio.mQuestSurvey._mq.custom.data_proxy

import android.content.Context

import de.dalvorio.mQuest.base.SurveyModel
import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion
import de.dalvorio.mQuest.base.ui.model.ISurveyElement
import de.dalvorio.mQuestSurvey.survey.SurveyViewAdapter
import de.dalvorio.mQuestSurvey.survey.content.AbstractUserInputContentProvider
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils

// SURVEY_DATA_REQUEST
// fill fields with data from api-result
class SurveyDataRequestControl {
	/** companion */
	companion object {
		val it = SurveyDataRequestControl()
	}
	
	/** procs */
	fun prepareRequest(adapter: SurveyViewAdapter) {
		// iterate and find the elements flagged as request context
		for (i in 0 until adapter.getContentProviderCount()) {
			val provider = adapter.getContentProvider(i) ?: continue
			// Only elements flagged as request context are prepared for the incoming response.
			if (SurveyModel.getBoolProperty(provider.getSurveyElementModel(), "survey_data_request_context", false)) {
				// prepare for response
				provider.prepareResponse()
			}
		}
	}
	
	/**
	 * Builds key to answer-text pairs from the flagged children of a composite (type 9). Null or
	 * any other type gives an empty map. Children without a key or an answer are skipped, and a
	 * repeated key keeps the last child's value.
	 */
	fun getRequestContext(compositeSurveyElement: ISurveyElement?): Map<String, String> {
		// init result
		val context: MutableMap<String, String>  = HashMap<String, String>()
		
		// only composite-elements have children
		if (compositeSurveyElement == null || compositeSurveyElement.type != 9) {
			return context
		}
		
		// get children
		val composite:ICompositeQuestion = compositeSurveyElement as ICompositeQuestion
		val qnList = composite.compositeQnList
		
		// iterate and build context
		for (element in qnList) {
			val child:ISurveyElement = element as ISurveyElement
			
			// only children with context-flag
			if (!SurveyModel.getBoolProperty(child, "survey_data_request_context", false)) {
				continue
			}
			
			// get context-data
			val key: String = SurveyModel.getStringProperty(child, "survey_data_request_context_key", null) ?: continue
			val value: String = child.response.responseText ?: continue
			
			// add to context
			context.put(key, value)
		}
		
		// done
		return context
	}
	
	/**
	 * Fills only elements whose response key appears in the response with a non-null value; all
	 * others keep their answers. The wait screen is hidden even if nothing matched.
	 */
	fun applyResponse(context:Context, adapter:SurveyViewAdapter, response:SurveyDataResponse) {
		// iterate elements and get response-value
		for (i in 0 until adapter.getContentProviderCount()) {
			val provider = adapter.getContentProvider(i) ?: continue
			val request_response_key = requestResponseKey(provider.getSurveyElementModel())
			if (request_response_key == null) {
				continue
			}
			// get value from response
			val value : String? = response.response.get(request_response_key) as String?
			if (value == null) {
				continue
			}
			// apply response-value to element
			(provider as AbstractUserInputContentProvider).data.setResponse(value)
			// notify update
			adapter.notifyContentProviderResponseSectionChanged(i)
		}

		// hide wait screen
		LocalBroadcastUtils.stopWaitScreen(context)
	}
	
	private fun requestResponseKey(surveyElement:ISurveyElement?):String? {
		if (surveyElement == null) {
			return null
		}
		// Only types 3 and 4 take a response value. Others return null, so applyResponse skips
		// them.
		if (surveyElement.type != 3 && surveyElement.type != 4) {
			return null
		}
		// get response-key
		return SurveyModel.getStringProperty(surveyElement, "survey_data_request_response_key", null)
	}
}
