/*
 * Shows a read-only summary of the app, device and connections as a label/value list. loadSummary
 * builds the summary and its rows on a worker thread, then sets a new list adapter on the UI
 * thread. The left button reruns loadSummary, and the right button closes the screen.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.commands.SummaryCreateRunnable;
import de.dalvorio.mQuestSurvey.utils.MQuestAppSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the state of the app, the device and its connections ({@link MQuestAppSummary}), e.g. for the support.
 */
public class SystemOverview extends AbstractMQuestBaseActivity {

	/**
	 * Map keys that connect each row to text1 (label) and text2 (value) of the two-line list item.
	 */
	private static final String ROW_LABEL = "label";
	private static final String ROW_VALUE = "value";

	/**
	 * Written by the worker runnable and read by the following UI runnable. It is replaced on each
	 * refresh.
	 */
	private List<Map<String, String>> rows;

	@Override
	protected void onMQuestCreate() {
		setContentView(R.layout.system_overview);
		setTitle(I18NTexts.getI18NText("START_SCREEN_SYSTEM_OVERVIEW_COMMAND_LABEL"));

		// leftButton and rightButton come from the base activity. Here they become Refresh and
		// Close.
		leftButton.setText(I18NTexts.getI18NText("SUMMARY_MSG_REFRESH_LABEL"));
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadSummary();
			}
		});
		rightButton.setText(I18NTexts.getI18NText("CORE_CLOSE_MENU"));
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadSummary();
	}

	private void loadSummary() {
		// Shown before the worker starts and stopped only after the new adapter is set.
		showWaitscreen("");
		runInWorkerThenUi(new Runnable() {
			@Override
			public void run() {
				// run is called directly, so the summary is collected on this worker thread and no
				// new thread is started.
				SummaryCreateRunnable summaryCreator = new SummaryCreateRunnable(SystemOverview.this);
				summaryCreator.run();
				// The rows, including the label text lookups, are built on the worker, so the UI
				// runnable only sets the adapter.
				rows = createRows(summaryCreator.getSummary());
			}
		}, new Runnable() {
			@Override
			public void run() {
				ListView list = (ListView) findViewById(R.id.system_overview_list);
				// A new adapter on each refresh replaces the old rows as a whole.
				list.setAdapter(new SimpleAdapter(SystemOverview.this, rows, android.R.layout.simple_list_item_2,
						new String[] { ROW_LABEL, ROW_VALUE }, new int[] { android.R.id.text1, android.R.id.text2 }));
				stopWaitScreen();
			}
		});
	}

	private List<Map<String, String>> createRows(MQuestAppSummary summary) {
		// The order of the addRow calls is the display order, 23 rows from version to date.
		List<Map<String, String>> summaryRows = new ArrayList<Map<String, String>>();
		addRow(summaryRows, "SUMMARY_MSG_VERSION_TITLE", summary.getMquestVersion());
		addRow(summaryRows, "DEVICE_ID_CONFIG_TITLE", summary.getDeviceID());
		addRow(summaryRows, "GENERIC_SERVER", summary.getHost());
		addRow(summaryRows, "SUMMARY_MSG_PORT_TITLE", summary.getPort());
		addRow(summaryRows, "SUMMARY_MSG_SSL_TITLE", summary.getSslInfo());
		addRow(summaryRows, "GENERIC_MANDATOR", summary.getMandator());
		addRow(summaryRows, "GENERIC_USER", summary.getUser());
		addRow(summaryRows, "DETAILS_DIALOG_CONNECTION_TYPE_TITLE", summary.getCurrentConnectionTypeAsString());
		addRow(summaryRows, "SUMMARY_MSG_DATA_TRANSMISSION_TITLE", summary.getDataTransmissionInfo());
		addRow(summaryRows, "SUMMARY_MSG_IP_ADDRESS_TITLE", summary.getIpAddress());
		addRow(summaryRows, "SUMMARY_MSG_WIFI_TITLE", summary.getWifiInfoEnabled());
		addRow(summaryRows, "SUMMARY_MSG_WIFI_MAC_TITLE", summary.getWifiMac());
		addRow(summaryRows, "SUMMARY_MSG_MOBILE_TITLE", summary.getMobileInfoEnabled());
		addRow(summaryRows, "SUMMARY_MSG_MOBILE_DATA_STATE_TITLE", summary.getMobileDataStateInfo());
		addRow(summaryRows, "DETAILS_DIALOG_SIGNAL_STRENGTH_TITLE", summary.getMobileSignalStrength());
		addRow(summaryRows, "SUMMARY_MSG_MOBILE_CARRIER_TITLE", summary.getMobileCarrier());
		addRow(summaryRows, "SUMMARY_MSG_ROAMING_TITLE", summary.getMobileDataRoamingInfo());
		// The APN goes through getAPN, which can fail with a SecurityException.
		addRow(summaryRows, "SUMMARY_MSG_APN_TITLE", getAPN(summary));
		addRow(summaryRows, "SUMMARY_MSG_SIM_TITLE", summary.getSimStateAsString());
		addRow(summaryRows, "DEVICE_VENDOR_TITLE", summary.getManufacturer());
		addRow(summaryRows, "DEVICE_MODEL_TITLE", summary.getDeviceModel());
		addRow(summaryRows, "SUMMARY_MSG_ANDROID_VERSION_TITLE", summary.getAndroidVersion());
		addRow(summaryRows, "SUMMARY_MSG_DATE_TITLE", summary.getDate());
		return summaryRows;
	}

	/**
	 * The APN settings may only be read by system apps on current Android versions.
	 */
	private String getAPN(MQuestAppSummary summary) {
		try {
			return summary.getAPN();
		} catch (SecurityException e) {
			// On a SecurityException the row shows the localized unknown text instead of ending
			// the worker with an exception.
			return I18NTexts.getI18NText("SUMMARY_MSG_UNKNOWN");
		}
	}

	private void addRow(List<Map<String, String>> summaryRows, String labelKey, String value) {
		Map<String, String> row = new HashMap<String, String>();
		// The label is the localized text of the key. The value is used as the summary returns it.
		row.put(ROW_LABEL, I18NTexts.getI18NText(labelKey));
		row.put(ROW_VALUE, value);
		summaryRows.add(row);
	}
}
