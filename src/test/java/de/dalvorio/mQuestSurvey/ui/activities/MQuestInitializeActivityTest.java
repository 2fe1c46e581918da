package de.dalvorio.mQuestSurvey.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MQuestInitializeActivityTest {

	@Test
	public void firstStartOpensTheWelcomeScreen() throws Exception {
		MQuestInitializeActivity activity = Robolectric.buildActivity(MQuestInitializeActivity.class).setup().get();
		for (int i = 0; i < 50 && Shadows.shadowOf(activity).peekNextStartedActivity() == null; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(MQuestWelcome.class.getName(), next.getComponent().getClassName());
	}
}
