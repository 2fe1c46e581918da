package de.dalvorio.mQuestSurvey.ui.activities;

import android.app.Activity;

import de.dalvorio.mQuestSurvey.survey.SurveyViewAdapter;

/**
 * Notifications of the content providers about changes of their data and about user actions that concern the whole
 * question screen. Each notification is routed on the UI thread to the {@link AbstractQuestionTypeActivity} that owns
 * the provider (its adapter, navigation bar or composite handling); other activities ignore them.
 */
public class DataUpdateNotification {

	private DataUpdateNotification() {
	}

	/**
	 * Work done with the question screen on the UI thread.
	 */
	private interface ScreenAction {
		void run(AbstractQuestionTypeActivity screen);
	}

	/**
	 * Work done with the adapter of the question screen on the UI thread.
	 */
	private interface AdapterAction {
		void run(SurveyViewAdapter adapter);
	}

	private static void onScreen(Activity activity, final ScreenAction action) {
		if (!(activity instanceof AbstractQuestionTypeActivity)) {
			return;
		}
		final AbstractQuestionTypeActivity screen = (AbstractQuestionTypeActivity) activity;
		screen.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				action.run(screen);
			}
		});
	}

	private static void onAdapter(Activity activity, final AdapterAction action) {
		onScreen(activity, new ScreenAction() {
			@Override
			public void run(final AbstractQuestionTypeActivity screen) {
				// the recycler view rejects notifications while it computes its layout: post them
				screen.runWhenSurveyViewIdle(new Runnable() {
					@Override
					public void run() {
						SurveyViewAdapter adapter = screen.getSurveyViewAdapter();
						if (adapter != null) {
							action.run(adapter);
						}
					}
				});
			}
		});
	}

	/** All data of the provider has changed (e.g. its validation message). */
	public static void notifyDataSetChanged(Activity activity, int providerIndex) {
		onAdapter(activity, new AdapterAction() {
			@Override
			public void run(SurveyViewAdapter adapter) {
				adapter.notifyContentProviderDataSetChanged();
			}
		});
	}

	/** The items [index, index + count) of the provider have changed. */
	public static void notifyItemRangeChanged(Activity activity, final int providerIndex, final int index, final int count) {
		onAdapter(activity, new AdapterAction() {
			@Override
			public void run(SurveyViewAdapter adapter) {
				adapter.notifyContentProviderItemRangeChanged(providerIndex, index, count);
			}
		});
	}

	/** count items have been inserted at index of the provider. */
	public static void notifyItemRangeInserted(Activity activity, final int providerIndex, final int index, final int count) {
		onAdapter(activity, new AdapterAction() {
			@Override
			public void run(SurveyViewAdapter adapter) {
				adapter.notifyContentProviderItemRangeInserted(providerIndex, index, count);
			}
		});
	}

	/** count items have been removed at index of the provider. */
	public static void notifyItemRangeRemoved(Activity activity, final int providerIndex, final int index, final int count) {
		onAdapter(activity, new AdapterAction() {
			@Override
			public void run(SurveyViewAdapter adapter) {
				adapter.notifyContentProviderItemRangeRemoved(providerIndex, index, count);
			}
		});
	}

	/** The provider may have changed whether the question can be left; updates the navigation bar. */
	public static void notifyNavigableStateChanged(Activity activity, int providerIndex) {
		onScreen(activity, new ScreenAction() {
			@Override
			public void run(AbstractQuestionTypeActivity screen) {
				screen.applyNavigationBarState();
			}
		});
	}

	/** The focusable item of the provider's response section should gain the focus. */
	public static void notifyItemToGainFocus(Activity activity, final int providerIndex) {
		onAdapter(activity, new AdapterAction() {
			@Override
			public void run(SurveyViewAdapter adapter) {
				adapter.notifyAboutFocusChange(providerIndex, true);
			}
		});
	}

	/** The user started to edit the text input of the provider (may open a pending composite reaction). */
	public static void notifyOnStartEditingUserInput(Activity activity, final int providerIndex) {
		onScreen(activity, new ScreenAction() {
			@Override
			public void run(AbstractQuestionTypeActivity screen) {
				screen.startPendingCompositeReaction(providerIndex);
			}
		});
	}

	/** The pending composite reaction of the provider is cancelled; its input is reset. */
	public static void notifyOnCancelPendingCompositeReactionTrigger(Activity activity, int providerIndex) {
		onScreen(activity, new ScreenAction() {
			@Override
			public void run(AbstractQuestionTypeActivity screen) {
				screen.cancelPendingCompositeReaction();
			}
		});
	}

	/** The pending composite reaction of the provider is to be evaluated now. */
	public static void notifyOnTriggerPendingCompositeReactionTrigger(Activity activity, int providerIndex) {
		onScreen(activity, new ScreenAction() {
			@Override
			public void run(AbstractQuestionTypeActivity screen) {
				screen.triggerPendingCompositeReaction();
			}
		});
	}

	/** The input of the provider (part of a composite) is to be evaluated by the composite (ad-hoc evaluation). */
	public static void notifyTriggerCompositeReaction(Activity activity, final int providerIndex) {
		onScreen(activity, new ScreenAction() {
			@Override
			public void run(AbstractQuestionTypeActivity screen) {
				screen.triggerCompositeReaction(providerIndex);
			}
		});
	}

	/** The provider (part of a composite) requests a quick click: the composite is left forward. */
	public static void notifyTriggerCompositeQuickClick(Activity activity, final int providerIndex) {
		onScreen(activity, new ScreenAction() {
			@Override
			public void run(AbstractQuestionTypeActivity screen) {
				screen.triggerCompositeQuickClick(providerIndex);
			}
		});
	}

	/** The scrollable content may have changed its size; re-evaluates the scroll indicator. */
	public static void notifyApplyScrollIndicator(Activity activity, int providerIndex) {
		onScreen(activity, new ScreenAction() {
			@Override
			public void run(AbstractQuestionTypeActivity screen) {
				screen.applyScrollIndicator();
			}
		});
	}
}
