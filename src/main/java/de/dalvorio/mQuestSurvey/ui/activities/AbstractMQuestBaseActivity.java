package de.dalvorio.mQuestSurvey.ui.activities;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.auth.AuthRequest;
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor;
import de.dalvorio.mQuestSurvey._mq.sync.response.SyncResponse;
import de.dalvorio.mQuestSurvey._mq.tools.LocalReceiverTools;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.utils.BaseActivityLocalBroadcastReceiver;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.FontUtils;

/**
 * Base of the mQuest screens that set their own content view. It initializes the mQuest context, offers a wait
 * screen and receives the UI updates sent by {@link de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils} from other
 * threads. Subclasses initialize themselves in {@link #onMQuestCreate()}.
 */
public abstract class AbstractMQuestBaseActivity extends AppCompatActivity implements AuthRequest.GetTokenCallback {

	/** true while a command started from the UI runs, see AbstractMQuestCommand#startCommand() */
	private static volatile boolean uiEventHandled = false;

	public IMQuestLoggingAdaptor log;

	/** optional buttons of the content view (ids mquest_left_button and mquest_right_button) */
	protected Button leftButton;
	protected Button rightButton;

	/** label of the wait screen, also read by reflection (PushRegistrationCommand) */
	protected volatile String waitScreenLabel = "";

	private ProgressDialog waitScreen;

	private BaseActivityLocalBroadcastReceiver localReceiver;

	public static boolean isUIEventHandled() {
		return uiEventHandled;
	}

	public static void setUIEventHandled(boolean handled) {
		uiEventHandled = handled;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// make sure the MQuest context is initialized
		log = MQuest.getInstance(this).getBaseFactory().getLoggingAdaptor(getClass().getName());
		localReceiver = new BaseActivityLocalBroadcastReceiver(this);
		onMQuestCreate();
	}

	/**
	 * Called at the end of {@link #onCreate(Bundle)}, when the mQuest context is available.
	 */
	protected void onMQuestCreate() {
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		leftButton = (Button) findViewById(R.id.mquest_left_button);
		rightButton = (Button) findViewById(R.id.mquest_right_button);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this)
				.registerReceiver(localReceiver, new IntentFilter(LocalReceiverTools.MQUEST_UI_UPDATE_BROADCAST));
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (waitScreen != null) {
			waitScreen.dismiss();
		}
		super.onDestroy();
	}

	public void showWaitscreen(final String label) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (waitScreen == null) {
					waitScreen = new ProgressDialog(AbstractMQuestBaseActivity.this);
					waitScreen.setCancelable(false);
				}
				setWaitLabel(label);
				if (!waitScreen.isShowing() && !isFinishing()) {
					waitScreen.show();
				}
			}
		});
	}

	public void stopWaitScreen() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isWaitscreenShowing()) {
					waitScreen.dismiss();
				}
			}
		});
	}

	public boolean isWaitscreenShowing() {
		return waitScreen != null && waitScreen.isShowing();
	}

	/**
	 * Sets the label of the wait screen; may be called from any thread.
	 */
	public void setWaitLabel(String label) {
		waitScreenLabel = label != null ? label : "";
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (waitScreen != null) {
					waitScreen.setMessage(waitScreenLabel);
				}
			}
		});
	}

	/**
	 * Shows the progress of a long running action in the wait screen; may be called from any thread.
	 */
	protected void updateWaitScreenProgress(String label, int value, int max) {
		setWaitLabel(label + " (" + value + "/" + max + ")");
	}

	public void showToast(String message, int duration) {
		Toast.makeText(this, message, duration).show();
	}

	/**
	 * Called when another thread reports a change of the displayed data.
	 *
	 * @param type
	 *            kind of the update, see {@link LocalReceiverTools}
	 * @param index
	 *            index of the changed element
	 */
	public void onActivityUpdate(int type, int index) {
	}

	public void applyFontSize() {
		FontUtils.applyFontSize(findViewById(android.R.id.content));
	}

	/**
	 * Runs the worker in a background thread and then the UI part on the UI thread.
	 */
	protected void runInWorkerThenUi(final Runnable worker, final Runnable ui) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				worker.run();
				runOnUiThread(ui);
			}
		}).start();
	}

	@Override
	public void didGetToken(int statusCode, int requestCode, String body) {
		Authenticathor.storeToken(this, body);
	}

	@Override
	public void didGetTokenFailed(int statusCode, String errorMessage) {
		DialogFactory.displayOkDialog(this, I18NTexts.getI18NText("SYNC_AUTHENTICATION_TITLE"),
				SyncResponse.Error.messageForCode(statusCode), 1, null);
	}
}
