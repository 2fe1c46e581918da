/*
 * A host app configures mQuest in module mode, stores a survey task, starts it through the module
 * and then syncs, collecting each broadcast from the module. Each outcome is the extra key carried
 * by a broadcast, and the test checks the order in which they arrive.
 */
package de.dalvorio.mQuestSurvey.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.dalvorio.mQuest.core.config.QuestioningBaseDefaultFactory;
import de.dalvorio.mQuestSurvey.context.module.IMQuestModule;
import de.dalvorio.mQuestSurvey.testing.MQuestApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A host app embeds mQuest (module mode), starts and syncs surveys and hears the outcomes. */
@RunWith(RobolectricTestRunner.class)
public class MQuestModuleTest {

	/**
	 * Clears MQuestApp after each test so that the configuration made here does not reach later
	 * tests.
	 */
	@After
	public void forget() {
		MQuestApp.reset();
	}

	@Test
	public void aHostAppStartsASurveyAndSyncsThroughTheModuleAndHearsTheOutcomes() throws Exception {
		// Also cleared before configuring, so nothing left by earlier tests affects this one.
		MQuestApp.reset();
		MQuest.configure(MQuestContextConfigurer.newConfigurer()
				.setMode(MQuestContextConfiguration.Mode.MODULE)
				.setRootActivityClass(Activity.class)
				.setInitializeActivityClass(Activity.class)
				.setBaseFactoryClass(QuestioningBaseDefaultFactory.class)
				.setBundleIdentifier("hostApp")
				.setExternalStorageDirectoryName("hostApp"));
		MQuestApp.boot();
		MQuestApp.configureServer();
		// The returned task id is passed on to startQuestioning.
		String task = MQuestApp.storeSurvey("QN1", "none");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> outcomes = new ArrayList<>();
		// Every broadcast appends its extra keys, so outcomes grows by one entry for each one-key
		// broadcast.
		LocalBroadcastManager.getInstance(host).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				outcomes.addAll(intent.getExtras().keySet());
			}
		}, new IntentFilter("de.dalvorio.mQuestSurvey.context.module.BROADCAST"));

		IMQuestModule module = MQuest.getInstance(host).getModule();
		module.startQuestioning(host, task, "QN1");
		Intent question = MQuestApp.nextStarted(host);
		// The first started activity must come from the question-type activity package.
		assertTrue(question.getComponent().getClassName().startsWith("de.dalvorio.mQuestSurvey.ui.activities.qnTypes."));
		// The start outcome arrives asynchronously, so the test waits until exactly one key is
		// present.
		MQuestApp.await("the start outcome", () -> outcomes.size() == 1);
		assertEquals("de.dalvorio.mQuestSurvey.context.module.START_QUESTIONING_FINISHED", outcomes.get(0));

		// without a connection the sync ends after showing the connection summary
		module.synchronizeClient(host);
		MQuestApp.await("the sync outcome", () -> outcomes.size() == 2);
		assertEquals("de.dalvorio.mQuestSurvey.context.module.SYNC_FINISHED", outcomes.get(1));
	}
}
