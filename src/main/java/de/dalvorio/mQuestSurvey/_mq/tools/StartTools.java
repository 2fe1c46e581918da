/*
 * Entry points that start app commands from an activity, process the result of a configuration QR
 * scan and decide whether a sync should start. Scanner start and result handling meet through
 * request code 201: startOpticalCodeScanner launches the reader with it, and applyConfigScanResult
 * acts only on 201 or 217. Protected commands are routed through AdminCommandProtection.
 */
package de.dalvorio.mQuestSurvey._mq.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey._mq.ui.base.dialog.Dialogs;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.context.MQuestConfigurationInitializer;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.AdminCommandProtection;
import de.dalvorio.mQuestSurvey.ui.commands.ShowAdminOptionsCommando;
import de.dalvorio.mQuestSurvey.ui.commands.ShowOpticalCodeReaderCommand;
import de.dalvorio.mQuestSurvey.ui.commands.ShowStartCommando;
import de.dalvorio.mQuestSurvey.ui.commands.SyncCommando;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;
import de.dalvorio.mQuestSurvey.zxing.Zxing;

import java.util.Map;

public class StartTools {

	/**
	 * Silent mode is on exactly when the sync command needs no user login.
	 */
	public static void sync(Activity activity) {
		SyncCommando command = new SyncCommando(activity);
		startPwProtected(command, !command.isUserLoginRequired(), activity);
	}

	public static void startPwProtected(AbstractMQuestCommand command, boolean silentMode, Activity context) {
		AdminCommandProtection.startPwProtected(command, silentMode, context);
	}


	public static void showStartScreen(Activity activity) {
		new ShowStartCommando(activity).startCommand();
	}


	public static void showQuestServerSettings(Activity activity) {
		// The wait screen is shown with an empty label before the command runs.
		LocalBroadcastUtils.startWaitScreen(activity, "");
		new ShowAdminOptionsCommando(activity).execute();
	}

	public static void startOpticalCodeScanner(Activity activity) {
		LocalBroadcastUtils.startWaitScreen(activity, "");
		new ShowOpticalCodeReaderCommand(activity, 201,
				ShowOpticalCodeReaderCommand.QR_CODE_TYPES).execute();
	}

	public static void applyConfigScanResult(int requestCode, int resultCode, Intent intent, Context context) {
		// Any other request code is ignored. resultCode is not checked here but is handed to the
		// Zxing helper.
		if (requestCode == 201 || requestCode == 217) {

			// The ANDROID_USE_EXTERN_ZXING_SCANNER_APP property picks whether the result is read
			// as coming from an external scanner app or from the built-in scanner.
			String content = (
					MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO().getBoolean(MQuestConfigurationKeys.ANDROID_USE_EXTERN_ZXING_SCANNER_APP, true, true)
							? Zxing.getInstance().getExternScannerResult(resultCode, intent)
							: Zxing.getInstance().getScanResult(resultCode, intent)
			);
			Map<String, String> openConfig = AppConfig.parse(content);
			int configEvaluationResult = MQuestConfigurationInitializer.applyExternalConfiguration(openConfig, context);


			// The default branch is listed first but still catches only results other than 2 and
			// 3. A result of 3 shows a success toast, and 2 shows an information dialog with the
			// CANNOT_APPLY_CONFIG_WITH_ACTIVE_SESSION text.
			switch (configEvaluationResult) {
				default:
					Toast.makeText(context, "Invalid configuration", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					// Server config applied
					Toast.makeText(context, I18NTexts.getI18NText("CONFIG_SETTINGS_SCANNED_SUCCESSFULLY"), Toast.LENGTH_SHORT).show();
					break;
				case 2:
					String title = I18NTexts.getI18NText("GENERIC_INFORMATION");
					String msg = I18NTexts.getI18NText("CANNOT_APPLY_CONFIG_WITH_ACTIVE_SESSION");
					String button = I18NTexts.getI18NText("OK_COMMAND_LABEL");
					Dialogs.simpleInfoDialog(context, title, msg, button);
					break;
			}
		}
	}

    public static boolean isActivityCalledFromAlarm(Bundle savedInstanceState) {
        // A null bundle or a missing "localNotification" entry both yield false.
        return savedInstanceState != null && savedInstanceState.getBoolean("localNotification");
    }

    public static boolean triggerSync() {
        return triggerSync(false);
    }

    public static boolean triggerSync(boolean isFirstAppStart) {
        IMQuestPropertiesDAO propertiesDAO = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();

        // On a first start of a branded build with the auto-sync property set, this returns true
        // before the external trigger is examined, so a pending trigger flag stays set for the
        // next call.
        if (isFirstAppStart && MQuestConfiguration.isBrandedMquest
                && propertiesDAO.getBoolean(MQuestConfigurationKeys.AUTO_SYNC_ON_FIRST_APP_START, true, true)) {
            return true;
        }

        // The external trigger fires once: when set, it is stored as false before returning true,
        // so an immediate second call returns false unless the flag is set again.
        if (propertiesDAO.getBoolean(MQuestConfigurationKeys.EXTERNAL_SYNC_TRIGGER, true, true)) {
            propertiesDAO.setBoolean(MQuestConfigurationKeys.EXTERNAL_SYNC_TRIGGER, false, true);
            return true;
        }

        return false;
    }
}
