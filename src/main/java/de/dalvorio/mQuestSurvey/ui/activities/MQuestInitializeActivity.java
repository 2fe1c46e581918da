/*
 * Starts MQuest and then reacts to its service callbacks instead of doing the work itself.
 * onCreate registers this activity as the service listener and calls MQuest.getInstance only to
 * start the service. A FAILED state ends the launch through a dialog. A finished migration, or an
 * acknowledged migration error, leads to showFirstScreen. showFirstScreen applies an optional
 * configuration link from the launch intent, then opens the welcome set-up or runs the start
 * command, and it runs at most once per activity instance.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.config.IntentConfig;
import de.dalvorio.mQuestSurvey._mq.tools.StartTools;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.context.service.IMQuestServiceListener;
import de.dalvorio.mQuestSurvey.context.service.MQuestServiceState;
import de.dalvorio.mQuestSurvey.ui.commands.ShowStartCommando;

/**
 * Launcher: starts mQuest and waits until it runs and the data migrations are done. Then it applies a configuration
 * link the app was opened with and shows the first run set-up ({@link MQuestWelcome}) or the start screen.
 */
public class MQuestInitializeActivity extends AppCompatActivity implements IMQuestServiceListener {

	/**
	 * Set by the first showFirstScreen call. A later migration callback or dialog click then
	 * returns early instead of opening a second screen.
	 */
	private boolean initialized = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mquest_initialize);

		// Registered before getInstance, so a callback raised during that call can already reach
		// this activity.
		MQuest.setServiceListener(this);
		try {
			MQuest.getInstance(this);
		} catch (IllegalStateException e) {
			// the service reports the failure as state FAILED
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared so that later service callbacks are not delivered to this destroyed activity.
		MQuest.setServiceListener(null);
		super.onDestroy();
	}

	@Override
	public void onServiceStateChanged(MQuestServiceState state) {
		// Only FAILED is handled here; every other state is ignored, and the flow waits for the
		// migration callbacks.
		if (state == MQuestServiceState.FAILED) {
			// The dialog cannot be cancelled, so OK is the only way out, and it finishes the
			// activity.
			new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(I18NTexts.getI18NText("QUESTIONING_FATAL_ERROR_MES"))
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.show();
		}
	}

	@Override
	public void onMigrationFinished(Context ctx) {
		showFirstScreen();
	}

	@Override
	public void onMigrationError(String migrationClass, Context ctx) {
		// The failing migration class is added on its own line when it is known. OK still
		// continues to showFirstScreen, so the app starts despite the error.
		new AlertDialog.Builder(this)
				.setTitle(I18NTexts.getI18NText("ALERT_ERROR_DIALOG_TITLE"))
				.setMessage(I18NTexts.getI18NText("QUESTIONING_FATAL_ERROR_MES") + (migrationClass != null ? "\n" + migrationClass : ""))
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showFirstScreen();
					}
				})
				.show();
	}

	private void showFirstScreen() {
		// Also returns while the activity is finishing, e.g. after the FAILED dialog, so a late
		// callback starts nothing.
		if (initialized || isFinishing()) {
			return;
		}
		initialized = true;

		Intent intent = getIntent();
		// Only http or app-scheme configuration links are applied. This happens before the set-up
		// check, so a host that the link writes is already seen by isConnectionSetupRequired.
		if (IntentConfig.isHttpAppConfigIntent(intent) || IntentConfig.isAppSchemeAppConfigIntent(intent)) {
			IntentConfig.applyIntentConfiguration(intent.getData(), this);
		}

		// The welcome screen replaces this activity. finish keeps Back from returning to the
		// launcher.
		if (MQuestWelcome.isConnectionSetupRequired(this)) {
			startActivity(new Intent(this, MQuestWelcome.class));
			finish();
			return;
		}

		// the start screen runs the sync: it takes the external sync trigger up
		if (StartTools.triggerSync(true)) {
			MQuest.getInstance(this).getBaseFactory().getMQuestPropertiesDAO()
					.setBoolean(MQuestConfigurationKeys.EXTERNAL_SYNC_TRIGGER, true, true);
		}
		new ShowStartCommando(this).startCommand();
	}
}
