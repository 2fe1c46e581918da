/*
 * Sends in-process UI update requests through LocalBroadcastManager. Every request uses the single
 * intent action "local_ui_update_broadcast" and stores the requested UpdateAction in the
 * "local_ui_update_action" extra. The public methods choose the action, and the private helpers
 * build the intent, attach an optional message and send it, so one receiver registered for that
 * action can dispatch on the extra.
 */
package de.dalvorio.mQuestSurvey.ui.utils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.dalvorio.mQuestSurvey._mq.tools.LocalReceiverTools;

/**
 * Helper utility class to send broadcast to handlers that reference GUI properties.
 *
 */
public class LocalBroadcastUtils {

    private static void sendBroadcast(Context context, LocalReceiverTools.UpdateAction action) {
        sendBroadcast(context, action, null);
    }

    /**
     * The "local_ui_update_message" extra is added only for a non-null message, so a receiver
     * finds it absent rather than set to null when no message was passed.
     */
    private static void sendBroadcast(Context context, LocalReceiverTools.UpdateAction action, String message) {
        Intent intent = buildBroadcastIntent(action);
        if (message != null) {
            intent.putExtra("local_ui_update_message", message);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static Intent buildBroadcastIntent(LocalReceiverTools.UpdateAction action) {
        Intent intent = new Intent("local_ui_update_broadcast");
        intent.putExtra("local_ui_update_action", action);
        return intent;
    }

    public static void startWaitScreen(Context context, String message) {
        sendBroadcast(context, LocalReceiverTools.UpdateAction.SHOW_WAIT_SCREEN, message);
    }

    public static void stopWaitScreen(Context context) {
        sendBroadcast(context, LocalReceiverTools.UpdateAction.STOP_WAIT_SCREEN);
    }

    public static void showToast(Context context, String message) {
        sendBroadcast(context, LocalReceiverTools.UpdateAction.SHOW_TOAST, message);
    }

    /**
     * Builds its own intent because it carries the update context's type and index instead of a
     * message; a null updateContext throws a NullPointerException before anything is sent.
     */
    public static void activityUpdate(Context context, LocalReceiverTools.UpdateContext updateContext) {
        Intent intent = buildBroadcastIntent(LocalReceiverTools.UpdateAction.ACTIVITY_UPDATE);
        intent.putExtra("local_ui_update_type", updateContext.type);
        intent.putExtra("local_ui_update_index", updateContext.index);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void setWaitLabel(Context context, String text) {
        sendBroadcast(context, LocalReceiverTools.UpdateAction.SET_WAIT_LABEL, text);
    }

    public static  void applyFontSize(Context context) {
        sendBroadcast(context, LocalReceiverTools.UpdateAction.APPLY_FONT_SIZE);
    }

}
