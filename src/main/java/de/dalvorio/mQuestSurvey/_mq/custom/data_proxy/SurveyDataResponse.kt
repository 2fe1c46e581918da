package de.dalvorio.mQuestSurvey._mq.custom.data_proxy

import de.dalvorio.mQuestSurvey._mq.sync.response.SyncResponse

/**
 * Class holding the status, query and response data of a survey data request.
 */
data class SurveyDataResponse(
    var status: Int = -1,
    var query: Map<String, String> = emptyMap(),
    var response: Map<String, String> = emptyMap()
) : SyncResponse()
