package de.dalvorio.mQuestSurvey.utils;

/**
 * Registers the interactions of the user with the survey screens (touches, closed dialogs, typed text), e.g. to
 * restart the survey timeout. The screen that needs the notifications sets a listener, see
 * {@link #setInterceptionListener(InterceptionListener)}.
 */
public class SurveyClickIntercepter {

	/**
	 * Receives the registered user interactions.
	 */
	public interface InterceptionListener {
		void onUserInteraction();
	}

	/**
	 * Registers typing as user interaction.
	 */
	public class KeyboardIntercepter {

		private KeyboardIntercepter() {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			intercept();
		}
	}

	private static SurveyClickIntercepter instance;

	private final KeyboardIntercepter keyboardIntercepter = new KeyboardIntercepter();

	private volatile InterceptionListener listener;

	private SurveyClickIntercepter() {
	}

	public static synchronized SurveyClickIntercepter getInstance() {
		if (instance == null) {
			instance = new SurveyClickIntercepter();
		}
		return instance;
	}

	/**
	 * Registers a user interaction (e.g. a touch).
	 */
	public void intercept() {
		InterceptionListener current = listener;
		if (current != null) {
			current.onUserInteraction();
		}
	}

	public KeyboardIntercepter getKeyboardIntercepter() {
		return keyboardIntercepter;
	}

	/**
	 * @param listener
	 *            the listener to notify about user interactions, null to stop the notifications
	 */
	public void setInterceptionListener(InterceptionListener listener) {
		this.listener = listener;
	}

	/**
	 * Removes the listener if it is still the registered one.
	 */
	public void removeInterceptionListener(InterceptionListener listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}
}
