package de.dalvorio.mQuestSurvey.survey;

import java.util.List;

/**
 * Container for the payloads a single question list adapter item can receive 
 * to trigger actions in the UI thread.
 * <p>
 * As the payload always is a list, this container class facilitates sending 
 * different action commands to be performed on that view:
 * - to hide the keyboard
 * - to show the keyboard
 *
 */
public class AdapterPayload {
	
	/**
	 * Payloads are matched with equals, so any equal string triggers the action, not only these
	 * constants.
	 */
	public static final String SHOW_KEYBOARD_INPUT = "show_keyboard_input";
	public static final String HIDE_KEYBOARD_INPUT = "hide_keyboard_input";
	
	public static boolean containsShowKeyBoard(final List<Object> payloads){
		return contains(payloads, SHOW_KEYBOARD_INPUT);
	}
	public static boolean containsHideKeyBoard(final List<Object> payloads){
		return contains(payloads, HIDE_KEYBOARD_INPUT);
	}
	
	/**
	 * Returns false for a null or empty list. Each element must be non-null, since equals is
	 * called on it. Duplicates give the same result as a single match.
	 */
	private static boolean contains(final List<Object> payloads, final String payload){
		boolean result = false;
		if(payloads != null && payloads.size() != 0){
			for (Object object : payloads) {
				if(object.equals(payload)){
					result = true;
				}
			}
		}
		return result;
	}
	

}
