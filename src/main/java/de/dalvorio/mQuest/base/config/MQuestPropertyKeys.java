package de.dalvorio.mQuest.base.config;

/**
 * Keys of questionnaire element properties (read with
 * {@link de.dalvorio.mQuest.base.ElementPropertiesReader}) that switch client features on a question.
 */
public class MQuestPropertyKeys {

	/** Shows the select-all/none toggle on a multiple choice question */
	public static final String CLIENT_QUESTION_MCMS_SHOW_TOGGLE = "questioning_question_mcms_show_toggle";

	/** Captures a picture question with the document scanner */
	public static final String CLIENT_QUESTION_DOCUMENT_SCAN = "questioning_question_document_scan";

	/** Captures a multi picture question with the custom grid camera module */
	public static final String CLIENT_QUESTION_DN_CUSTOM_GRID_CAMERA = "questioning_question_dn_custom_grid_camera";

	private MQuestPropertyKeys() {
	}
}
