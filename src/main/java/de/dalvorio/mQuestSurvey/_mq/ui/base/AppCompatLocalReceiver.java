/*
 * Forwards local UI update broadcasts to whichever AbstractAppCompatActivity last called setup,
 * through one shared instance that is created lazily. onReceive checks the broadcast action and
 * reads the UpdateAction extra. handleAction maps that action to the activity's overlay, label or
 * toast method and passes on the message extra where one is needed.
 */
package de.dalvorio.mQuestSurvey._mq.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.dalvorio.mQuestSurvey._mq.tools.LocalReceiverTools;

import java.lang.ref.WeakReference;

public class AppCompatLocalReceiver extends BroadcastReceiver {

    /**
     * Held weakly so the static shared receiver does not keep a closed activity alive. A cleared
     * reference makes handleAction do nothing.
     */
    private WeakReference<AbstractAppCompatActivity> contextRef;
    private static AppCompatLocalReceiver instance;

    private AppCompatLocalReceiver() {
    }

    /**
     * Created on the first call and then reused by every activity.
     */
    public static AppCompatLocalReceiver instance () {
        if (instance == null) {
            instance = new AppCompatLocalReceiver();
        }
        return instance;
    }

    public void setup(AbstractAppCompatActivity context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("local_ui_update_broadcast")) {
            LocalReceiverTools.UpdateAction action = (LocalReceiverTools.UpdateAction)intent.getSerializableExtra("local_ui_update_action");
            handleAction(action, intent);
        }
    }

    private void handleAction(LocalReceiverTools.UpdateAction action, Intent intent) {
        AbstractAppCompatActivity activity = contextRef.get();
        if (activity == null) {
            return;
        }
        // Any action without a case here is ignored.
        switch (action) {
            case SHOW_WAIT_SCREEN:
                String waitingText = intent.getStringExtra("local_ui_update_message");
                activity.showProgress(waitingText);
                break;
            case STOP_WAIT_SCREEN:
                activity.hideWaitScreen();
                break;
            case SHOW_TOAST:
                String message = intent.getStringExtra("local_ui_update_message");
                activity.toast(message);
                break;
            case SET_WAIT_LABEL:
                String label = intent.getStringExtra("local_ui_update_message");
                activity.setProgressLabel(label);
                break;
        }
    }
}
