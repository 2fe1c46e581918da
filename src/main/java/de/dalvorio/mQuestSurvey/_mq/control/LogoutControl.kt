/*
 * Logs the user out, optionally wiping local task data first, and reports the outcome through
 * Callback. handleLogout refuses while results are pending, then reads the delete_data_on_logout
 * management flag. Without that flag, performLogout runs at once. With it, a confirmation dialog
 * leads to wipeUserData, which shows Progress, runs WipeUserData in the background and logs out
 * only if the wipe succeeds.
 */
package de.dalvorio.mQuestSurvey._mq.control

import android.content.Context
import android.content.DialogInterface

import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor
import de.dalvorio.mQuestSurvey._mq.ui.base.dialog.Dialogs
import de.dalvorio.mQuestSurvey.push.Push

import java.lang.ref.WeakReference

class LogoutControl {
	
	companion object {
		val instance = LogoutControl()
	}
	
	interface Callback {
		fun onLogout()
		fun onLogoutFailed()
	}
	
	interface Progress {
		fun show(label:String)
		fun hide()
	}
	
	/**
	 * When pending results block the logout, only a dialog is shown and neither callback method is
	 * called.
	 */
	fun handleLogout(context: Context, callback:Callback, progress:Progress) {
		// The wipe path passes only this weak reference onward, so the background task does not
		// keep the context alive.
		val refContext = WeakReference<Context>(context)
		// if there are results: cancel logout
		if (ManagementControl.instance().thereAreResults()) {
			Dialogs.simpleInfoDialog(
				context,
				I18NTexts.getI18NText("GENERIC_CAUTION"),
				I18NTexts.getI18NText("ACTION_FAILED_DUE_TO_PENDING_DATA_SYNC"),
				I18NTexts.getI18NText("OK_COMMAND_LABEL")
			)
			// cancel logout
			return
		}
		
		// get logout flag from management-config
		val wipeUserData:Boolean = ManagementControl.instance().get(context, "delete_data_on_logout", false)
		
		// if data should be deleted, ask for confirmation first and wipe data before logout
		if (!wipeUserData) {
			// default: perform plain logout
			performLogout(context, callback)
			return
		}
		
		// wipe user data & logout
		Dialogs.simpleConfirmationDialog(
			context,
			I18NTexts.getI18NText("GENERIC_INFORMATION"),
			I18NTexts.getI18NText("LOGOUT_WIPES_USER_DATA_CONFIRMATION"),
			I18NTexts.getI18NText("OK_COMMAND_LABEL"),
			I18NTexts.getI18NText("CANCEL_COMMAND_LABEL")
		) { dlg, ctrl ->
			run {//wipe data, then logout
				this.wipeUserData(refContext, callback, progress)
			}
		}
	 }
	
	private fun wipeUserData(contextRef: WeakReference<Context>, cb:Callback, progress:Progress) {
		progress.show(I18NTexts.getI18NText("SYNC_AUTHENTICATION_LOGOUT") + "...")
		WipeUserData(
			fun(ok:Boolean) {
				progress.hide()
				
				// If the context was released during the wipe, the flow stops here with no logout,
				// no dialog and no callback, though the progress has already been hidden.
				val thisContext = contextRef.get() ?: return
				if (ok) {
					performLogout(contextRef.get(), cb)
				} else {
					Dialogs.simpleInfoDialog(
						thisContext,
						I18NTexts.getI18NText("GENERIC_WARNING"),
						"An error occurred. Please check the logs.",
						Dialogs.NO_ICON,
						I18NTexts.getI18NText("OK_COMMAND_LABEL")
					) { dialog: DialogInterface, _: Int ->
						dialog.cancel()
						
						// cancelled
						cb.onLogoutFailed()
					}
				}
			}
		).execute()
	}
	
	/**
	 * With a null context the authenticator logout and push-token clearing are skipped, but
	 * onLogout is still called.
	 */
	fun performLogout(context:Context?, callback:Callback) {
		// logout
		if (context != null) {
			Authenticathor.instance().logout(context)
			Push.clearToken(context)
		}
		
		// run callback
		callback.onLogout()
	}
}
