package de.dalvorio.mQuestSurvey.utils.eTicketReader;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

/**
 * Reads the eTicket configuration of a question.
 */
public class NfcReader {

	/**
	 * Element property of a text question (with {@code questioning_question_nfc_reader=true}) naming the ticket field
	 * to put into the answer, optionally preceded by the network whose separate data layout applies:
	 * {@code [MDV:|ZVON:]field}, e.g. {@code product}, {@code MDV:start}, {@code ZVON:list}. The fields are listed in
	 * {@link NfcTicketReader#parseTicket(byte[], byte[], String)}.
	 */
	public static final String ETICKET_FIELD_PROPERTY = "questioning_question_nfc_eticket_field";

	private NfcReader() {
	}

	/**
	 * @return the ticket field configured for the element (see {@link #ETICKET_FIELD_PROPERTY}), null if there is none
	 */
	public static String getElementPropertyForeTicket(ISurveyElement element) {
		if (element == null || element.getElementProperties() == null) {
			return null;
		}
		String value = ElementPropertiesReader.getStringValue(element, ETICKET_FIELD_PROPERTY, null);
		return StringUtil.isNullOrEmptyString(value) ? null : value.trim();
	}
}
