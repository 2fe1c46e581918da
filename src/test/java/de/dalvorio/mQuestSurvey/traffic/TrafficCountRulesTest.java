package de.dalvorio.mQuestSurvey.traffic;

import static de.dalvorio.mQuestSurvey.traffic.TrafficInterviewTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.traffic.TrafficConstants;
import de.dalvorio.mQuest.traffic.bl.CountModuleBLImpl;
import de.dalvorio.mQuest.traffic.bl.RideBL;
import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuestSurvey.testing.TestQuestionnaires;
import de.dalvorio.mQuestSurvey.testing.TrafficFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The rules under counting: count limits (in;out;manning per category) and the status of a ride number used again. */
@RunWith(RobolectricTestRunner.class)
public class TrafficCountRulesTest {

	@Test
	public void aLimitWarnsOnceWhenACountGoesPastIt() {
		// The first argument of exceeded picks the limit: 1 is the out limit (second field), 2 the
		// in limit (first field), 3 the manning limit (third field). The next two arguments are
		// the old and new count.
		CategoryLimits limits = CategoryLimitsKt.parseLimits("5;1;9"); // in;out;manning
		// Out limit 1: going 0 to 1 is allowed, 1 to 2 warns, and 2 to 3 does not warn again. Only
		// crossing from at-or-below to above the limit warns.
		assertFalse(limits.exceeded(1, 0, 1).getExceedsLimit()); // at the limit
		assertTrue(limits.exceeded(1, 1, 2).getExceedsLimit()); // past it
		assertEquals(1, limits.exceeded(1, 1, 2).getLimit());
		assertFalse(limits.exceeded(1, 2, 3).getExceedsLimit()); // already past: warned before
		assertFalse(limits.exceeded(1, 3, 2).getExceedsLimit()); // taken back
		assertTrue(limits.exceeded(2, null, 6).getExceedsLimit()); // empty is 0; a correction jumps past
		assertTrue(limits.exceeded(3, 9, 10).getExceedsLimit());
	}

	@Test
	public void missingOrMalformedLimitsDoNotLimit() {
		// "5" sets only the in limit; out and manning have none.
		assertFalse(CategoryLimitsKt.parseLimits("5").exceeded(1, 0, 1000).getExceedsLimit());
		assertTrue(CategoryLimitsKt.parseLimits("5").exceeded(2, 0, 6).getExceedsLimit());
		// A non-number and an empty field both mean no limit for that value. The other fields
		// still apply.
		assertFalse(CategoryLimitsKt.parseLimits("x;;").exceeded(2, 0, 1000).getExceedsLimit());
		assertTrue(CategoryLimitsKt.parseLimits("x;;3").exceeded(3, 0, 4).getExceedsLimit());
		// With more than three fields nothing is limited, not even the first three values.
		assertFalse(CategoryLimitsKt.parseLimits("1;1;1;1").exceeded(1, 0, 1000).getExceedsLimit());
	}

	/** A used ride number: the earlier ride gets the mode chosen plus a running copy number, a new ride starts. */
	@Test
	public void aRideNumberUsedAgainMarksTheEarlierRideWithTheChosenMode() throws Exception {
		TrafficFixture.freshApp();
		TestQuestionnaires bus = TrafficFixture.questionnaire("Bus", "Adults");
		bus.question(1, 3, "Where did you board?");
		IBTask task = AbstractQuestioningBaseFactory.getInstance().getMQuestTaskBL().loadTaskById(TrafficFixture.store(bus));
		// One flag per count category, cat1 to cat5, all chosen.
		boolean[] all = { true, true, true, true, true };
		RideBL rides = RideBL.getInstance();
		rides.startRide(task, 4711, false, all);
		// The first ride ends at stop 2. A ride number counts as used only after its ride is
		// stored.
		CountModuleBLImpl.getInstance().setCurrentStop(2);
		CountModuleBLImpl.getInstance().finishRide();
		assertTrue(rides.isRideIDAlreadyUsed("Bus", 4711));

		// Every mode is chosen after the ride before it was finished, so each call finds an
		// earlier ride with ride number 4711.
		rides.updateRideStatusAndStart(TrafficConstants.RIDE_EXIST_DELETE_AND_CREATE_NEW_COUNTS_DELETE, task, 4711, false, all);
		CountModuleBLImpl.getInstance().finishRide();
		rides.updateRideStatusAndStart(TrafficConstants.RIDE_EXIST_KEEP_AND_CREATE_NEW_COUNTS, task, 4711, false, all);
		CountModuleBLImpl counts = CountModuleBLImpl.getInstance();
		ICount market = counts.getCount(2);
		market.setCat1Out(5);
		counts.storeCount(market);
		counts.setCurrentStop(3);
		counts.finishRide();
		rides.updateRideStatusAndStart(TrafficConstants.RIDE_EXIST_PRESET_COUNTS, task, 4711, false, all);
		// 2: counted anew; 32: kept, counted anew, copy 2; 13: continued (copy 3) by a new ride with its counts and stop
		assertEquals(List.of("0|1|3", "2|0|2", "13|0|3", "32|0|1"),
				rows("SELECT status, active, currentStopIdx FROM rides ORDER BY status"));
		// Only the continued ride (13) and the new active ride (0) hold the 5 alighting at Market.
		// The new ride starts with the earlier ride's counts.
		assertEquals(List.of("0|5", "13|5"), rows("SELECT r.status, c.cat1Out FROM counts c JOIN rides r ON r.uniqueRideID = c.uniqueRideID"
				+ " WHERE c.cat1Out IS NOT NULL ORDER BY r.status"));
	}
}
