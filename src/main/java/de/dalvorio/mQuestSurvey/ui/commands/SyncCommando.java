package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.adaptor.EnvAdapterInterface;
import de.dalvorio.mQuest.core.config.MQuestAdminBaseFactory;
import de.dalvorio.mQuestSurvey.sync.SyncConflictHandler;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

/**
 * Full synchronization of the client with the mQuest server ("sync" start screen command).
 * <p>
 * Runs {@link de.dalvorio.mQuest.services.sync.IMQuestClientSyncBD#syncMQuestClient(IProgressCallbackClient)}:
 * results (+ media, traffic rides), leftover media, review data, rejected/canceled/expired tasks, task meta data and
 * tasks (+ attachments), questionnaire updates, full tenant download (if enabled by the server), questionnaires of
 * tasks, quotas, push registration and log upload.
 * <p>
 * The resulting {@link IMessage} is posted as command result (see {@link #onPostExecute}); its error code tells
 * the caller how the sync ended, e.g. {@link #ERROR_QUESTIONNAIRE_NOT_FOUND} stops an autostart
 * (MQuestModuleImpl). An update conflict due to paused data sets ({@link #ERROR_UPDATE_CONFLICT_PAUSED_DATA_SETS})
 * is handed to {@link SyncConflictHandler}, which offers to delete the paused data sets and then syncs again.
 * <p>
 * Login: with a login dialog (user/password profile) this command is run again after the login. With the OpenID
 * Connect profile the login activity answers the calling activity with request code {@link #LOGIN_REQUEST_CODE};
 * the calling activity has to start the sync again (e.g. {@code StartTools.sync(activity)}) once the login succeeded.
 */
public class SyncCommando extends AbstractMQuestConnectionCommand<Void, IMessage> {

	/** Command id of the start screen command (see StartScreenCmds, admin command protection). */
	public static final String COMMAND_ID = "sync";

	/** Request code of the login that is shown when the sync needs credentials. */
	public static final int LOGIN_REQUEST_CODE = 215;

	/** Error code of the sync message: a questionnaire does not exist on the server. */
	public static final int ERROR_QUESTIONNAIRE_NOT_FOUND = 2005;

	/** Error code of the sync message: a questionnaire update is blocked by paused data sets. */
	public static final int ERROR_UPDATE_CONFLICT_PAUSED_DATA_SETS = 50010;

	public SyncCommando(Activity activity) {
		super(activity);
	}

	@Override
	public void runCmd() {
		super.runCmd();

		// OIDC: an expired access token is refreshed first, the command is restarted afterwards
		if (super.refreshAuthToken(activity)) {
			return;
		}
		if (super.isUserLoginRequired()) {
			super.displayLogin(this, LOGIN_REQUEST_CODE);
			return;
		}
		AbstractMQuestCommand okCommand = confirmErrorCommand != null ? confirmErrorCommand : confirmCommand;
		if (!super.checkConnectionAndSummarizeWhenDisconnected(okCommand)) {
			return;
		}

		EnvAdapterInterface envAdapter = AbstractEnvAdaptorFactory.getInstance();
		if (envAdapter != null) {
			envAdapter.connect();
		}

		IMessage message;
		try {
			LocalBroadcastUtils.startWaitScreen(activity, I18NTexts.getI18NText("SYNC_WAIT_RESULT_LABEL"));
			message = MQuestAdminBaseFactory.getInstance().getMQuestClientSyncBD().syncMQuestClient(new ProgressCallback());
		} finally {
			LocalBroadcastUtils.stopWaitScreen(activity);
			if (envAdapter != null && MQuestConfiguration.autoDisconnect) {
				envAdapter.disconnect();
			}
		}

		if (message != null && message.getErrorCode() == ERROR_UPDATE_CONFLICT_PAUSED_DATA_SETS) {
			// offers to delete the paused data sets, then synchronizes again
			SyncConflictHandler.handleUpdateConflictDueToPausedDatasets(message, activity, new SyncCommando(activity));
		} else {
			showResultMessage(message);
		}
		postResult(message);
	}

	@Override
	public String getCommandId() {
		return COMMAND_ID;
	}

	/**
	 * Shows the progress labels of the sync in the wait screen of the calling activity.
	 */
	private class ProgressCallback implements IProgressCallbackClient {

		private volatile String waitLabel = "";

		@Override
		public void setProgressValue(int progress) {
			// the wait screen shows labels only
		}

		@Override
		public void setWaitLabel(String label) {
			waitLabel = label != null ? label : "";
			LocalBroadcastUtils.setWaitLabel(activity, waitLabel);
		}

		@Override
		public String getWaitLabel() {
			return waitLabel;
		}
	}
}
