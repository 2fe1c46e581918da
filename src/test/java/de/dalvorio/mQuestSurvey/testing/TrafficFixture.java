package de.dalvorio.mQuestSurvey.testing;

import android.provider.Settings;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.core.traffic.persist.ridedata.SLRideObject;
import de.dalvorio.mQuest.core.traffic.persist.ridedata.SLRouteObject;
import de.dalvorio.mQuest.core.traffic.persist.ridedata.SLStopObject;
import de.dalvorio.mQuest.traffic.bl.RideBL;
import de.dalvorio.mQuest.traffic.model.RideListEntry;
import de.dalvorio.mQuest.traffic.model.RouteListEntry;
import de.dalvorio.mQuest.traffic.model.StopListEntry;
import de.dalvorio.mQuestSurvey.traffic.CountConfig;
import de.dalvorio.mQuestSurvey.traffic.persist.impl.CountDataSQLiteDAO;
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;

/**
 * A traffic questionnaire on top of {@link TestQuestionnaires}: its element properties name the ride number module,
 * the count module and the ride end action; text property categories; and the ride, route and stop lists (IACLs) a
 * download brings: ride 4711 on route R1 with the stops 1 Main Station, 2 Market, 3 Harbour.
 */
public final class TrafficFixture {

	/**
	 * The order fixes each stop's index and id: "Main Station" is stop 1 with id S1, up to
	 * "Harbour" as stop 3 with id S3. The tests assert on these names, ids and indexes.
	 */
	public static final String[] STOPS = { "Main Station", "Market", "Harbour" };

	private TrafficFixture() {
	}

	/** {@link TestQuestionnaires#freshApp()} on a device with an Android id, and forgets the ride, count database and count configuration. */
	public static void freshApp() throws Exception {
		// The base reset comes first. The traffic state is dropped after it, so the next ride,
		// count database and count configuration are all built anew.
		TestQuestionnaires.freshApp();
		// a device has an Android id (the rides carry it), Robolectric has none
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		RideBL.cleanRideBL();
		CountController.cleanUp();
		// Sets the static field to null so the next access creates a new instance and does not
		// reuse the one from an earlier test.
		setStatic(CountConfig.class, "instance");
		setStatic(CountDataSQLiteDAO.class, "helper");
		// Lets ORMLite drop its shared helper, so the count database is not kept open across
		// tests.
		OpenHelperManager.releaseHelper();
		AbstractQuestioningBaseFactory.getInstance().cleanCountDataDAO();
	}

	/** A traffic questionnaire with the categories (";"-separated) and further element properties (lines). */
	public static TestQuestionnaires questionnaire(String name, String categories, String... properties) {
		TestQuestionnaires t = new TestQuestionnaires(name);
		// The three class names are the traffic modules the questionnaire runs. Extra properties
		// must be whole "key=value" lines; with none, the text ends in a newline.
		t.qn.setElementproperties("product_name=traffic\n"
				+ "custom_pre_qning_action=de.dalvorio.mQuestSurvey.traffic.RidenumberPreQningModule\n"
				+ "custom_qning_modules=de.dalvorio.mQuestSurvey.traffic.CountModule\n"
				+ "custom_post_qning_action=de.dalvorio.mQuestSurvey.traffic.PostRideAction\n"
				+ String.join("\n", properties));
		// The categories go into the "categories" text property as one ";"-separated string, in
		// the form t.i18n gives.
		t.qn.setRawTextProperties(Map.of("categories", t.i18n(categories)));
		return t;
	}

	/** Stores the questionnaire with its task and the ride, route and stop lists; returns the task id. */
	public static String store(TestQuestionnaires t) throws Exception {
		String taskId = t.store();
		RideListEntry ride = new RideListEntry();
		ride.setRideId("4711");
		ride.setRideName("4711");
		ride.setRouteId("R1");
		ride.setBlockId("B1");
		// A fixed start time, so the stored ride does not depend on the clock.
		ride.setRideStart(new Date(0));
		ride.setDaytypeId("D");
		// The app reads the lists under these file names, so each name must stay as written.
		TestQuestionnaires.storeAcl(taskId, t.name, "RideIdRideNameRouteId.iacl", new SLRideObject(ride));
		SLRouteObject[] route = new SLRouteObject[STOPS.length];
		SLStopObject[] stops = new SLStopObject[STOPS.length];
		for (int i = 0; i < STOPS.length; i++) {
			RouteListEntry entry = new RouteListEntry();
			entry.setRouteId("R1");
			entry.setStopId("S" + (i + 1));
			// Stop indexes count from 1, matching the counts' stopIdx 1 to 3 and the rides'
			// currentStopIdx.
			entry.setStopIndex(i + 1);
			route[i] = new SLRouteObject(entry);
			StopListEntry stop = new StopListEntry();
			stop.setStopId("S" + (i + 1));
			stop.setStopName(STOPS[i]);
			stops[i] = new SLStopObject(stop);
		}
		TestQuestionnaires.storeAcl(taskId, t.name, "RouteIdStopIdxStopId.iacl", route);
		TestQuestionnaires.storeAcl(taskId, t.name, "StopIdStopName.iacl", stops);
		return taskId;
	}

	private static void setStatic(Class<?> type, String name) throws ReflectiveOperationException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// The receiver is null because the field is static; the value set is null.
		field.set(null, null);
	}
}
