/*
 * Decides whether the connection set-up is needed and lets the user pick a server connection.
 * isConnectionSetupRequired is called by the launcher and by the scan handler here. onMQuestCreate
 * fills a list from the connection configuration's entries, so a row's position is also its entry
 * index. A tap writes that entry through applyInitialQuestServerSettings, and the manual profile
 * then opens the server settings. Scan results and the return from the settings reach
 * onActivityResult. finishSetup clears the first-run flag and runs the start command.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.IQuestServerPresets;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.config.QuestServerClientSettings;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.tools.ResourceAccess;
import de.dalvorio.mQuestSurvey._mq.tools.StartTools;
import de.dalvorio.mQuestSurvey.branding.ConnectionConfig;
import de.dalvorio.mQuestSurvey.branding.ConnectionConfigEntry;
import de.dalvorio.mQuestSurvey.branding.ConnectionConfigManager;
import de.dalvorio.mQuestSurvey.branding.MQuestBrandingConfiguration;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.commands.ShowStartCommando;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;
import de.dalvorio.mQuestSurvey.utils.MQuestPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * First run: the user chooses the connection to the mQuest server from the entries of the connection configuration
 * (asset connection-config.json), scans a configuration QR code or enters the settings manually. Also shown to switch
 * the connection ("switch_profile").
 */
public class MQuestWelcome extends AbstractMQuestBaseActivity {

	/** preference that is true until the first run set-up has been done */
	private static final String PREF_SHOW_DEMO_INFO = "showMQuestDemoInfo";

	/**
	 * Loaded in onMQuestCreate. getEntryRows, the adapter's getView and the click listener all
	 * index its entries by list position, so the rows must stay in entry order.
	 */
	private ConnectionConfig connectionConfig;

	/**
	 * Writes an initial server connection to the application properties.
	 *
	 * @param context
	 *            context
	 * @param entryIndex
	 *            index of the entry of the connection configuration to apply; any other value applies the showcase
	 *            connection of the branding (presets of {@link IQuestServerPresets} where the branding has no value)
	 */
	public static void applyInitialQuestServerSettings(Context context, int entryIndex) {
		// Example: with 3 entries, index 2 applies entries[2]. Index -1 or 3, or a null entry
		// array, falls through to the showcase connection.
		ConnectionConfigEntry[] entries = ConnectionConfigManager.getInstance(context).getConfig().entries;
		if (entries != null && entryIndex >= 0 && entryIndex < entries.length) {
			ManagementController.getInstance(context).applyConnectionConfig(entries[entryIndex]);
			return;
		}

		IMQuestPropertiesDAO propertiesDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();
		// Reads the showcase profile's presets from the properties. They are used only as
		// fallbacks for values the branding leaves empty.
		QuestServerClientSettings presets = new QuestServerClientSettings(IQuestServerPresets.SETTINGS_PROFILE_KEY_SHOWCASE, propertiesDAO);
		ConnectionConfigEntry showcase = new ConnectionConfigEntry();
		showcase.profile = IQuestServerPresets.SETTINGS_PROFILE_KEY_SHOWCASE;
		showcase.host = MQuestBrandingConfiguration.mQuestClientShowcaseHost;
		showcase.port = IQuestServerPresets.SHOWCASE_CLIENT_PORT;
		showcase.useSSL = IQuestServerPresets.SHOWCASE_SSL_ENABLED;
		// Example: an empty branding mandator gives presets.getMandator(); a non-empty one is used
		// as it is.
		showcase.mandator = brandingValueOr(MQuestBrandingConfiguration.mQuestClientShowcaseMandator, presets.getMandator());
		showcase.user = brandingValueOr(MQuestBrandingConfiguration.mQuestClientShowcaseUser, presets.getQuestServerUser());
		showcase.password = brandingValueOr(MQuestBrandingConfiguration.mQuestClientShowcasePassword, presets.getQuestServerPassword());
		ManagementController.getInstance(context).applyConnectionConfig(showcase);
		// Only the showcase path writes this key, as the text "true" or "false" from the preset.
		propertiesDAO.setUTF(MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING, String.valueOf(presets.isAutoSyncDataAfterQning()), true);
	}

	private static String brandingValueOr(String brandingValue, String preset) {
		// Both null and "" count as empty and give the preset.
		return TextUtils.isEmpty(brandingValue) ? preset : brandingValue;
	}

	/**
	 * @return true while no server is configured, on the first run or whenever the connection may be chosen
	 */
	static boolean isConnectionSetupRequired(Context context) {
		String host = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO()
				.getUTF(MQuestConfigurationKeys.GATEWAY_HOST, true, true);
		// Example: no host and the flag never set (default true) gives true. After finishSetup the
		// flag is false, so true only if canSelectConnectionConfig allows it. Any non-empty host
		// gives false.
		return TextUtils.isEmpty(host) && (new MQuestPreferences().getPreferenceValue(context, PREF_SHOW_DEMO_INFO, true)
				|| AppConfig.canSelectConnectionConfig());
	}

	@Override
	protected void onMQuestCreate() {
		setContentView(R.layout.mquest_welcome);
		connectionConfig = ConnectionConfigManager.getInstance(this).getConfig();

		((TextView) findViewById(R.id.mquest_welcome_message)).setText(connectionConfig.message);
		((TextView) findViewById(R.id.mquest_welcome_hint)).setText(connectionConfig.hint);

		ListView entryList = (ListView) findViewById(R.id.mquest_welcome_entries);
		// Must run before the adapter's getView calls drawableByName.
		ResourceAccess.instance().prepare(this);
		// Each row map's "name" and "desc" values go into text1 and text2 of the two-line list
		// item.
		entryList.setAdapter(new SimpleAdapter(this, getEntryRows(), android.R.layout.simple_list_item_2,
				new String[] { "name", "desc" }, new int[] { android.R.id.text1, android.R.id.text2 }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// the entry's icon: a drawable named in connection-config.json
				String icon = connectionConfig.entries[position].icon;
				((TextView) row.findViewById(android.R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(
						TextUtils.isEmpty(icon) ? null : ResourceAccess.instance().drawableByName(icon), null, null, null);
				return row;
			}
		});
		entryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The entry is written first, also for the manual profile, whose settings screen
				// then edits it. The return is handled in onActivityResult.
				applyInitialQuestServerSettings(MQuestWelcome.this, position);
				if (IQuestServerPresets.SETTINGS_PROFILE_KEY_MANUAL.equals(connectionConfig.entries[position].profile)) {
					StartTools.showQuestServerSettings(MQuestWelcome.this);
				} else {
					finishSetup();
				}
			}
		});

		// The scan button is only set up when the configuration allows scanning. Otherwise the
		// layout's button is left untouched.
		if (connectionConfig.canScanQrCode) {
			Button scanButton = (Button) findViewById(R.id.mquest_welcome_scan);
			scanButton.setText(I18NTexts.getI18NText("OPTICAL_CODE_START_SCAN"));
			scanButton.setVisibility(View.VISIBLE);
			scanButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StartTools.startOpticalCodeScanner(MQuestWelcome.this);
				}
			});
		}
		// Called after the views are set up, so the font size reaches the texts set above.
		applyFontSize();
	}

	private List<Map<String, String>> getEntryRows() {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// A null entry array gives an empty list, not an exception.
		if (connectionConfig.entries != null) {
			for (ConnectionConfigEntry entry : connectionConfig.entries) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("name", entry.name);
				row.put("desc", entry.desc);
				rows.add(row);
			}
		}
		return rows;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Stopped for every result, including a wait screen left over from starting the scanner.
		stopWaitScreen();
		// Scan results 201 and 217 are applied first. The screen only closes once the set-up is no
		// longer required, so a failed scan keeps the user here.
		if (requestCode == 201 || requestCode == 217) {
			StartTools.applyConfigScanResult(requestCode, resultCode, data, this);
			if (!isConnectionSetupRequired(this)) {
				finishSetup();
			}
		} else if (requestCode == 101) {
			// back from the server settings
			finishSetup();
		}
	}

	private void finishSetup() {
		// The flag is cleared before the start command, so the next launch asks only when no host
		// is set and the connection may be chosen.
		new MQuestPreferences().setPreferenceValue(this, PREF_SHOW_DEMO_INFO, false);
		new ShowStartCommando(this).startCommand();
	}
}
