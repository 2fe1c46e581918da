package de.dalvorio.mQuestSurvey.utils.eTicketReader;

/**
 * Receives the outcome of reading an eTicket ({@link NfcTicketReader#startReader}). Both methods are called on the UI
 * thread.
 */
public interface IReadNfcComplete {

	/**
	 * @param text
	 *            the ticket field(s) read, as configured for the question
	 */
	void onReadComplete(String text);

	/** The ticket could not be read (no card contact, unknown card, requested field missing). */
	void onReadError();
}
