/*
 * Command that, when run, executes a supplied callback on the UI thread of its activity.
 */
package de.dalvorio.mQuestSurvey._mq.tools;

import android.app.Activity;

import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;

public class CallbackCommand extends AbstractMQuestCommand {
	private CallbackCommand.Callback mCallback;

	public CallbackCommand(Activity activity, CallbackCommand.Callback callback) {
		super(activity);
		mCallback = callback;
	}

	@Override
	public void runCmd() {
		// runOnUiThread runs the callback at once when already on the UI thread and otherwise
		// posts it; a null callback fails only at that point.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mCallback.call();
			}
		});
	}

	public interface Callback {
		void call();
	}
}
