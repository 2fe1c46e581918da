package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import de.dalvorio.mQuestSurvey.utils.MQuestAppSummary;

/**
 * Collects the {@link MQuestAppSummary} (connection state, signal strength, device data) on the calling thread.
 */
public class SummaryCreateRunnable implements Runnable {

	private final Activity activity;
	private MQuestAppSummary summary;

	public SummaryCreateRunnable(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		summary = new MQuestAppSummary(activity);
		// the signal strength can be read directly since API 28, before it stays unknown
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			TelephonyManager telephonyMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			SignalStrength signalStrength = telephonyMgr != null ? telephonyMgr.getSignalStrength() : null;
			if (signalStrength != null) {
				summary.setGsmSignalStrength(signalStrength.getGsmSignalStrength());
			}
		}
	}

	public MQuestAppSummary getSummary() {
		return summary;
	}
}
