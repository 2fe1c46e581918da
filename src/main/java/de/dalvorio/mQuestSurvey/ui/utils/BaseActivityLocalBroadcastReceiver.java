/*
 * Turns local broadcasts into calls on one activity, so code off the UI thread can drive that
 * activity's wait screen, toasts, wait label, font size and update hook. onReceive filters on the
 * action string and reads the update action extra. handleAction then dispatches it to the activity
 * given at construction, passing along the message, type or index extras where the action needs
 * them.
 */
package de.dalvorio.mQuestSurvey.ui.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import de.dalvorio.mQuestSurvey._mq.tools.LocalReceiverTools;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity;

/**
 * This receiver receives broadcast messages to allow other classes to access UI elements that are only
 * manipulte-able from within the UI thread. It is a convenience class for updating visible activities
 * like {@link AbstractMQuestBaseActivity}.
 */
public class BaseActivityLocalBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Held for the receiver's whole life; every handled broadcast is forwarded to this one
	 * instance.
	 */
	private AbstractMQuestBaseActivity activity;

	public BaseActivityLocalBroadcastReceiver(final AbstractMQuestBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Broadcasts carrying any other action string are ignored.
		if (intent.getAction().equals("local_ui_update_broadcast")) {
			final LocalReceiverTools.UpdateAction action = (LocalReceiverTools.UpdateAction) intent.getSerializableExtra("local_ui_update_action");
			handleAction(action, intent);
		}
	}

	private void handleAction(final LocalReceiverTools.UpdateAction action, final Intent intent) {
		switch (action) {
			case SHOW_WAIT_SCREEN: {
				String msg = intent.getStringExtra("local_ui_update_message");
				activity.showWaitscreen(msg);
				break;
			}
			case STOP_WAIT_SCREEN: {
				activity.stopWaitScreen();
				break;
			}
			case SHOW_TOAST: {
				String msg = intent.getStringExtra("local_ui_update_message");
				activity.showToast(msg, Toast.LENGTH_SHORT);
				break;
			}
			case ACTIVITY_UPDATE: {
				// Both extras fall back to -1 when absent, and the activity receives that value
				// unchanged.
				int typeId = intent.getIntExtra("local_ui_update_type", -1);
				int typeIndex = intent.getIntExtra("local_ui_update_index", -1);
				activity.onActivityUpdate(typeId, typeIndex);
				break;
			}
			case SET_WAIT_LABEL: {
				String msg = intent.getStringExtra("local_ui_update_message");
				activity.setWaitLabel(msg);
				break;
			}
			case APPLY_FONT_SIZE: {
				activity.applyFontSize();
				break;
			}
			// Actions not listed above are dropped without effect.
			default: {
				break;
			}
		}
	}
}
