/*
 * Drives every media and device question type through one interview. setUp builds it with fifteen
 * questions numbered by the constants, plus their attachments. It starts from the start screen and
 * keeps the record result id for reading responses. Each test moves to its question with goTo and
 * plays the outside app itself: it takes the intent the screen started through startedForResult or
 * open, writes what that app would write, and returns the result through receiveResult. Responses
 * are then read straight from the results DAO by question id through saved and selected. Both
 * startedForResult and open empty the application's started list, so Interview.follow sees only
 * screens started later.
 */
package de.dalvorio.mQuestSurvey.survey.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.DragEvent;
import android.view.Menu;
import android.view.SurfaceControl;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;
import de.dalvorio.mQuest.base.GeoLocation;
import de.dalvorio.mQuest.base.businesslogic.impl.MediaFileNameResolver;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChoiceAnswer;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionWrapper;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.generic.ImageWebviewActivity;
import de.dalvorio.mQuestSurvey._mq.ui.survey.GoogleMapsFullScreenActivity;
import de.dalvorio.mQuestSurvey._mq.ui.survey.HelpAndHintActivity;
import de.dalvorio.mQuestSurvey._mq.ui.survey.ProjectDescriptionActivity;
import de.dalvorio.mQuestSurvey._mq.ui.survey.SurveyNotesActivity;
import de.dalvorio.mQuestSurvey._mq.ui.survey.faces.FaceDetectionPreview;
import de.dalvorio.mQuestSurvey._mq.ui.survey.language.SurveyLanguageSelectActivity;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit.Arrow;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit.PhotoEditActivity;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit.PhotoEditView;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit.Polygon;
import de.dalvorio.mQuestSurvey.survey.Interview;
import de.dalvorio.mQuestSurvey.testing.MQuestApp;
import de.dalvorio.mQuestSurvey.testing.TestQuestionnaires;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.HeatMapView;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.zxing.Zxing;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.shadows.util.DataSource;

/**
 * The media and device question types and the side screens inside an interview started from the start screen (one
 * questionnaire, a test per job). The outside apps are answered through Robolectric as they would answer:
 * the camera writes EXTRA_OUTPUT, the recorder its output file, the scanner app returns its code, the location comes
 * from the LocationManager shadow, the map is the stand-in of stubs/google-maps.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaQuestionsTest {

	private static final String QN = "Media";
	/**
	 * The question ids also set the order of the questions. goTo counts next() presses from PHOTO,
	 * so each question must keep its place in this sequence.
	 */
	private static final int PHOTO = 1, PHOTOS = 2, MARKING = 3, HEAT_MAP = 4, FILE = 5, AUDIO = 6, VIDEO = 7, NOTE = 8,
			GPS = 9, CODE = 10, AZTEC = 11, IMAP = 12, IMAP_MULTI = 13, NOTES = 14, DRAG_DROP = 15;

	private Interview interview;
	/**
	 * Id of the record result of the running interview, read once after the start. saved and
	 * selected look up responses under it, and the media file names contain it.
	 */
	private int resultId;

	@Before
	public void setUp() throws Exception {
		MQuestApp.start();
		// FileProvider keeps the roots of the first test's application (Robolectric gives each test a new data dir)
		java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Camera, audio and location permissions are granted before the interview starts; the
		// photo, recording and GPS questions use them.
		shadowOf(MQuestApp.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.ACCESS_FINE_LOCATION);
		TestQuestionnaires t = new TestQuestionnaires(QN, "en", "de");
		// Two marking colours are set, and the marking test picks the second, #0000FF. Survey
		// notes are stored as the response of question 14.
		t.qn.setElementproperties("questioning_marking_photo_colors=#FF0000;#0000FF\n"
				+ "questioning_survey_notes_reference=Q14\nquestioning_present_project_description_full_screen=true");
		t.qn.setRawQuestionnairedesc(t.i18n("About the media survey"));
		String[] labels = { "Help", "Hint", "Project", "Language", "Notes" };
		// Command ids are paired by index with the labels. Through menu(), 13 opens the project
		// description, 15 the language select and 28 the survey notes.
		int[] commands = { 5, 6, 13, 15, 28 };
		for (int i = 0; i < commands.length; i++) {
			t.qn.getRawCommands().put(commands[i], t.i18n(labels[i]));
		}
		BQuestionWrapper photo = media(t, PHOTO, 13, "questioning_question_photo_blur_faces=true");
		// The English text holds an attachment link and a web link, both followed in the tests.
		// The German text is just Foto, which proves the language switch took effect.
		photo.setRawText(t.i18n("en", "Photo <file src=\"plan.png\">Plan</file> <a href=\"https://example.org\">site</a>", "de",
				"Foto"));
		photo.setRawHelp(t.i18n("Help <img src=\"logo.png\"/>"));
		photo.setRawHint(t.i18n("Hint"));
		media(t, PHOTOS, 30, null);
		media(t, MARKING, 33, null);
		t.question(HEAT_MAP, 10, "Heat map").setImageId(103);
		media(t, FILE, 29, null);
		media(t, AUDIO, 12, null).setMaxchoice(60);
		media(t, VIDEO, 14, null);
		media(t, NOTE, 18, null);
		media(t, GPS, 21, "questioning_question_location_edit_enabled=true");
		t.question(CODE, 3, "Code").setChoiceType(28);
		t.question(AZTEC, 3, "Aztec").setChoiceType(28);
		// The questions list is zero-based, so index AZTEC - 1 holds question 11.
		t.questions.get(AZTEC - 1).setProperties("questioning_question_aztec_reader=true");
		imageMap(t, t.question(IMAP, 1, "Where?"));
		imageMap(t, t.question(IMAP_MULTI, 2, "Where all?"));
		t.question(NOTES, 3, "Notes");
		BQuestionWrapper dnd = t.choices(t.question(DRAG_DROP, 11, "Rate"), "Bus", "Train");
		dnd.setChoiceType(32); // two-dimensional, 0..100 on both axes
		((BChoiceAnswer) dnd.getRawDirectAnswers().get(0)).setAttachment("bus.png");
		((BChoiceAnswer) dnd.getRawDirectAnswers().get(1)).setAttachment("train.png");
		t.store();
		// The three question images are all 200 x 100, the size in which image map coordinates and
		// heat map points are measured.
		attachment("image", 101, "101", png(200, 100));
		attachment("image", 102, "102", png(200, 100));
		attachment("image", 103, "103", png(200, 100));
		attachment("mediaAttachment", 0, "logo.png", png(40, 20));
		attachment("mediaAttachment", 0, "plan.png", png(80, 60));
		attachment("mediaAttachment", 0, "bus.png", png(32, 32));
		attachment("mediaAttachment", 0, "train.png", png(32, 32));
		// Every test begins on question 1, and goTo counts from there.
		interview = Interview.fromStartScreen();
		resultId = QuestioningController.getInstance().getRecordResultID();
	}

	/** Photo and multi-photo: take, blur faces, preview, delete; edit with free line, arrow and area. */
	@Test
	public void photoQuestions() throws Exception {
		// The file name carries the questionnaire, the question variable q1, the result id and the
		// extension, which MediaFileNameResolver splits apart.
		File single = takePhoto();
		MediaFileNameResolver name = MediaFileNameResolver.resolve(single.getName());
		assertEquals(Arrays.asList(QN, "q1", (long) resultId, "jpg"),
				Arrays.asList(name.getQnnaireName(), name.getQuestionVarName(), name.getResultId(), name.getExtension()));

		// blur faces: a new photo opens the face preview, a tap marks an area, "done" blurs it into the file
		IntentForResult faces = startedForResult(FaceDetectionPreview.class);
		// setup() runs the preview through create, start and resume with the intent that the
		// question screen built.
		FaceDetectionPreview preview = Robolectric.buildActivity(FaceDetectionPreview.class, faces.intent).setup().get();
		Interview.await("photo loaded", () -> preview.findViewById(R.id.face_preview_progress).getVisibility() == View.GONE);
		// The modified time is reset after the photo has loaded, so a time above 0 later proves
		// that the blur rewrote the file.
		single.setLastModified(0);
		FaceDetectionPreview.BlurAreasView areas = Interview.views(preview.getWindow().getDecorView(), FaceDetectionPreview.BlurAreasView.class).get(0);
		// A tap at the centre adds exactly one blur area.
		tap(areas, 0.5f, 0.5f);
		assertEquals(1, areas.getAreas().size());
		preview.findViewById(R.id.mq_root_fab).performClick();
		Interview.await("blurred", preview::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		assertTrue("photo rewritten", single.lastModified() > 0 && ImageIO.read(single) != null);
		// Handing the preview's result to the question screen makes it show the photo, which
		// awaitPreviews then counts.
		shadowOf(interview.screen).receiveResult(faces.intent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
		awaitPreviews(1);

		interview.click(R.id.img_remove_button);
		// Removing the photo waits for the confirm dialog; after yes the file disappears and no
		// preview is left.
		confirm();
		Interview.await("photo deleted", () -> !single.exists());
		awaitPreviews(0);

		// multi-photo: one file per photo, indexed by the capture time
		interview.next();
		File first = takePhoto();
		// SystemClock.sleep advances Robolectric's clock, so the second photo gets a later capture
		// time and a different offset in its name.
		SystemClock.sleep(5);
		File second = takePhoto();
		awaitPreviews(2);
		List<MediaFileNameResolver> names = MediaFileNameResolver.resolve(first.getName(), second.getName());
		assertEquals("q2", names.get(1).getQuestionVarName());
		assertFalse(names.get(0).getMultiPhotoOffset().equals(names.get(1).getMultiPhotoOffset()));

		interview.click(R.id.img_preview);
		IntentForResult edit = startedForResult(PhotoEditActivity.class);
		PhotoEditActivity editor = Robolectric.buildActivity(PhotoEditActivity.class, edit.intent).setup().get();
		Interview.await("photo loaded", () -> editor.findViewById(R.id.photo_edit_progress).getVisibility() == View.GONE);
		// Each mode draws the same path through (10,10), (60,40) and (30,80), so the result
		// carries three shapes, one per mode.
		for (int mode : new int[] { R.id.photo_edit_mode_free, R.id.photo_edit_mode_arrow, R.id.photo_edit_mode_polygon }) {
			editor.findViewById(mode).performClick();
			Interview.draw(editor.findViewById(R.id.photo_edit_view), 10, 10, 60, 40, 30, 80);
		}
		editor.findViewById(R.id.mq_root_fab).performClick();
		assertEquals(3, shadowOf(editor).getResultIntent().getStringArrayExtra(PhotoEditActivity.EXTRA_SHAPES).length);
		shadowOf(interview.screen).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		// A one-element array lets the lambda pass the shapes it found back out.
		List<?>[] shapes = { null };
		Interview.await("shapes shown on the preview", () -> {
			for (PhotoEditView shown : Interview.views(interview.screen.getWindow().getDecorView(), PhotoEditView.class)) {
				if (shown.getShapes() != null && !shown.getShapes().isEmpty()) {
					shapes[0] = shown.getShapes();
				}
			}
			return shapes[0] != null;
		});
		// In drawing order, the free line comes back as a Polygon, the arrow as an Arrow and the
		// area as a Polygon.
		assertEquals(Arrays.asList(Polygon.class, Arrow.class, Polygon.class),
				Arrays.asList(shapes[0].get(0).getClass(), shapes[0].get(1).getClass(), shapes[0].get(2).getClass()));

		interview.next();
		// The response lists the photos' offsets separated by semicolons; the two are compared as
		// sets, so their order doesn't matter.
		assertEquals(new HashSet<>(Arrays.asList(names.get(0).getMultiPhotoOffset() + "", names.get(1).getMultiPhotoOffset() + "")),
				new HashSet<>(Arrays.asList(saved(PHOTOS).split(";"))));
	}

	/** Marking picture on a photo (colour from ColorCustomDialog, area and arrow) and heat map on the question image. */
	@Test
	public void markingPictureAndHeatMap() throws Exception {
		goTo(MARKING);
		takePhoto();
		// The marking canvas is a HeatMapView, and drawing can begin once the taken photo is set
		// on it.
		Interview.await("photo shown", () -> ((HeatMapView) view(R.id.drawingCanvas)).getDrawable() != null);
		interview.click(R.id.mark_photo_tool_color_picker);
		AlertDialog colors = ShadowAlertDialog.getLatestAlertDialog();
		for (View swatch : Interview.views(colors.getWindow().getDecorView())) {
			// Swatches are tagged with their ARGB colour. 0xFF0000FF is opaque #0000FF, the second
			// colour from setUp, and it appears as 0000FF in the response.
			if (Integer.valueOf(0xFF0000FF).equals(swatch.getTag())) {
				swatch.performClick();
			}
		}
		ShadowLooper.idleMainLooper();
		assertFalse(colors.isShowing());
		// Four points outline the area: (10,10), (100,10), (100,80) and (10,80).
		Interview.draw(view(R.id.drawingCanvas), 10, 10, 100, 10, 100, 80, 10, 80);
		interview.click(R.id.mark_photo_tool_draw_arrow);
		Interview.draw(view(R.id.drawingCanvas), 20, 20, 60, 60);
		interview.next();
		String marking = saved(MARKING);
		// area (type 100) and arrow (101) in the chosen colour, in pixels of the photo, its EXIF rotation
		assertTrue(marking, marking.matches("jpg%[\\d,;]+/100/0000FF#[\\d,;]+/101/0000FF%0"));

		View heatMap = view(R.id.drawingCanvas);
		// The last pixel sits at width - 1, so the stroke runs from the top left corner to the
		// bottom right one. On the 200 x 100 image the last point lands between 190 and 199 by 90
		// and 99.
		int w = heatMap.getWidth() - 1, h = heatMap.getHeight() - 1;
		Interview.draw(heatMap, 0, 0, w, 0, w, h, w, h);
		interview.next();
		// points in pixels of the 200 x 100 question image
		String[] points = saved(HEAT_MAP).split(";");
		assertEquals(3, points.length);
		assertEquals("0,0", points[0]);
		assertTrue(saved(HEAT_MAP), points[2].matches("19\\d,9\\d"));
	}

	/** A file picked in the file explorer dialog is copied to the media directory and named in the response. */
	@Test
	public void fileInput() throws Exception {
		// The chooser browses external storage, which setUp marks as mounted. A PDF sits beside
		// the PNG, so the pick has to match the file by name.
		File documents = new File(Environment.getExternalStorageDirectory(), "Documents");
		documents.mkdirs();
		byte[] photo = png(30, 20);
		Files.write(new File(documents, "site.png").toPath(), photo);
		Files.write(new File(documents, "report.pdf").toPath(), new byte[] { 1, 2 });
		goTo(FILE);
		interview.click(R.id.filechooser_button_dialog);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = chooser.findViewById(R.id.file_chooser_list);
		// The folder is picked first, then the file inside it.
		pick(list, "Documents");
		pick(list, "site.png");
		chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(chooser.isShowing());
		assertNotNull(textOnScreen("site.png"));
		interview.next();
		assertEquals("site.png", saved(FILE));
		// The copy is named after the questionnaire, question and result id, followed by an
		// exclamation mark and the picked file's extension. For result 7 that is Media-q5-7!.png,
		// and the bytes are unchanged.
		File stored = new File(MQuestApp.app().getFilesDir(), "media/" + QN + "-q5-" + resultId + "!.png");
		assertArrayEquals(photo, Files.readAllBytes(stored.toPath()));
	}

	/** Audio recorded and played back (AudioIOController), a video from the camera app, a note drawn and cleared. */
	@Test
	public void audioVideoAndNote() throws Exception {
		goTo(AUDIO);
		interview.click(R.id.record_button);
		File recording = new File(MQuestApp.app().getFilesDir(), "media/" + QN + "-q6-" + resultId + "!.3gp");
		// While the recording runs, the test itself writes the file at the path the recorder uses,
		// media/Media-q6-<result id>!.3gp.
		Files.write(recording.toPath(), new byte[] { 0, 1, 2 }); // what the recorder writes
		// Registers a length of 2000 ms for the file so the shadow player can prepare it and play
		// it to the end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		interview.click(R.id.media_stop);
		interview.click(R.id.play_button);
		assertTrue("playing", interview.screen.findViewById(R.id.media_stop).isShown());
		// Three seconds are longer than the 2 s recording, so playback ends and the play button
		// shows again.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		Interview.await("played", () -> interview.screen.findViewById(R.id.play_button).isShown());
		interview.next();
		// The audio response is just the file extension; the name follows from the question and
		// result id.
		assertEquals("3gp", saved(AUDIO));

		// After next() the video question is current, and its record button starts the camera app.
		interview.click(R.id.record_button);
		IntentForResult capture = startedForResult(null);
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
		File taken = new File(MQuestApp.app().getCacheDir(), "VID_1.mp4");
		Files.write(taken.toPath(), new byte[] { 7, 7, 7 });
		// The camera answers with a file URI in the cache. The app copies the bytes to
		// media/Media-q7-<id>!.mp4 and removes the source.
		shadowOf(interview.screen).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(taken)));
		ShadowLooper.idleMainLooper();
		File video = new File(MQuestApp.app().getFilesDir(), "media/" + QN + "-q7-" + resultId + "!.mp4");
		assertArrayEquals(new byte[] { 7, 7, 7 }, Files.readAllBytes(video.toPath()));
		assertFalse("camera file taken over", taken.exists());
		interview.click(R.id.play_button);
		Intent player = shadowOf(interview.screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals("video/*", player.getType());
		interview.next();
		assertEquals("mp4", saved(VIDEO));

		// The note is drawn, cleared and drawn again; next() saves it as a PNG that ImageIO can
		// decode.
		Interview.draw(view(R.id.note_view), 10, 10, 50, 60);
		interview.click(R.id.clearNote);
		Interview.draw(view(R.id.note_view), 20, 20, 80, 40);
		interview.next();
		assertEquals("png", saved(NOTE));
		assertNotNull(ImageIO.read(new File(MQuestApp.app().getFilesDir(), "media/" + QN + "-q8-" + resultId + "!.png")));
	}

	/** The position from the location provider, moved on the map screen (Google Maps stand-in). */
	@Test
	public void gpsPositionWithMap() throws Exception {
		LocationManager locations = (LocationManager) MQuestApp.app().getSystemService(android.content.Context.LOCATION_SERVICE);
		// The GPS provider is enabled before the question screen opens, and the simulated fix
		// reaches listeners when the main looper idles.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		goTo(GPS);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.52);
		fix.setLongitude(13.405);
		fix.setAccuracy(4f);
		fix.setTime(1704123000000L); // 2024-01-01 15:30:00 UTC
		shadowOf(locations).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
		// Capture takes the fix as the answer, and edit opens the map screen with it.
		interview.click(R.id.gps_capture_location_button);
		interview.click(R.id.gps_edit_location_button);

		IntentForResult edit = startedForResult(GoogleMapsFullScreenActivity.class);
		GoogleMapsFullScreenActivity maps = Robolectric.buildActivity(GoogleMapsFullScreenActivity.class, edit.intent).setup().get();
		ShadowLooper.idleMainLooper();
		GoogleMap map = ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.mq_google_maps_view))
				.getStandInMap();
		// The map screen shows one marker at the captured fix, and the camera targets its latitude
		// 52.52.
		assertEquals(1, map.getMarkers().size());
		assertEquals(52.52, map.getCameraPosition().target.latitude, 1e-9);
		// Clicking the map moves the position to 48.137, 11.575, and after the fab confirms it,
		// the stored response carries these values.
		map.performMapClick(new LatLng(48.137, 11.575));
		maps.findViewById(R.id.mq_root_fab).performClick();
		shadowOf(interview.screen).receiveResult(edit.intent, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());
		ShadowLooper.idleMainLooper();
		interview.next();
		String nmea = saved(GPS);
		GeoLocation stored = GeoLocation.fromNMEA(nmea);
		assertEquals(48.137, stored.getLatitude(), 1e-4);
		assertEquals(11.575, stored.getLongitude(), 1e-4);
		// a GPGGA sentence: the fix's time in UTC (24 hours), the altitude, the checksum over what stands between $ and *
		assertEquals("153000", nmea.split(",")[1]);
		assertEquals("0.0", nmea.split(",")[9]);
		// The NMEA checksum is the XOR of every character after $ up to *, printed as two
		// upper-case hex digits; for example, 0x4A gives *4A.
		int checksum = 0;
		for (char c : nmea.substring(1, nmea.indexOf('*')).toCharArray()) {
			checksum ^= c;
		}
		assertEquals(String.format("*%02X", checksum), nmea.substring(nmea.indexOf('*')));
	}

	/** Optical code from the scanner app, Aztec with the empty scanner, image map choices, HTML text web view. */
	@Test
	public void codesImageMapsAndWebView() throws Exception {
		// the question text is HTML in the web view; a web link in it opens the browser
		WebView text = interview.screen.findViewById(R.id.qntype_question_webview);
		// The question text is loaded into the web view as HTML with a base URL.
		assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Photo"));
		// The test calls the client as the web view would for the link, and the activity it starts
		// has the link as its data.
		shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, "https://example.org");
		assertEquals(Uri.parse("https://example.org"), shadowOf(interview.screen).getNextStartedActivity().getData());

		goTo(CODE);
		interview.click(R.id.optical_code_capture_btn);
		IntentForResult scan = startedForResult(null);
		// Zxing.ACTION_SCAN goes to an outside scanner app. Its result extras carry the code and
		// format, and the code fills the input field.
		assertEquals(Zxing.ACTION_SCAN, scan.intent.getAction());
		shadowOf(interview.screen).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra(Zxing.EXTRA_SCAN_RESULT, "4006381333931").putExtra(Zxing.EXTRA_SCAN_RESULT_FORMAT, "EAN_13"));
		ShadowLooper.idleMainLooper();
		assertEquals("4006381333931", ((TextView) interview.screen.findViewById(R.id.input_edit_text)).getText().toString());
		interview.next();
		assertEquals("4006381333931", saved(CODE));

		interview.click(R.id.optical_code_capture_btn); // no Aztec scanner in this build (EmptyAztecScannerImpl)
		assertEquals("Cannot start scanner", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(interview.screen).getNextStartedActivity());
		interview.next();

		// On the 200 x 100 image, x 0.75 of the view falls in choice 2's box from 100 to 200, and
		// 0.25 falls in choice 1's box from 0 to 100.
		tap(view(R.id.imap), 0.75f, 0.5f); // right half: choice 2
		interview.next();
		// The single-choice map keeps choice 2, and the multi-choice map below keeps both taps.
		assertEquals(Set.of(2), selected(IMAP));
		tap(view(R.id.imap), 0.25f, 0.5f);
		tap(view(R.id.imap), 0.75f, 0.5f);
		interview.next();
		assertEquals(Set.of(1, 2), selected(IMAP_MULTI));

		// drag and drop: the train from the dock into the middle of the grid (DragDropGrid2D)
		interview.next();
		Interview.draw(described("dragable_element_1"), 5, 5); // finger down: the app starts the system drag
		View grid = described("drag_drop_grid");
		// The drop lands at half the grid's width and height, so on the 0..100 axes x becomes 50.
		drag(described("drag_drop_dock"), grid, grid.getWidth() / 2f, grid.getHeight() / 2f);
		interview.next();
		assertTrue(saved(DRAG_DROP), saved(DRAG_DROP).matches("id_2=50:\\d{1,2}")); // choice 2 at x 50 of 0..100

	}

	/** Help and hint, project description, survey notes, language select, attachments (picture, HTML image). */
	@Test
	public void sideScreens() throws Exception {
		// The help and hint buttons are found by their content description.
		clickDescribed("button_show_help");
		HelpAndHintActivity help = open(HelpAndHintActivity.class);
		assertTrue(page(help).contains("Help"));
		// Pulls out the URI the help page uses for logo.png. read() serves it through the page's
		// web view client, and the bytes must equal the attachment file.
		String image = page(help).replaceFirst("(?s).*src=\"([^\"]+logo\\.png)\".*", "$1");
		assertArrayEquals(attachmentBytes("logo.png"), read(help.findViewById(R.id.mq_webview), Uri.parse(image)));
		clickDescribed("button_show_hint");
		assertTrue(page(open(HelpAndHintActivity.class)).contains("Hint"));

		menu(13);
		ProjectDescriptionActivity description = open(ProjectDescriptionActivity.class);
		assertTrue(page(description).contains("About the media survey"));

		// Item 28 opens the survey notes. Because of questioning_survey_notes_reference, the typed
		// text becomes the response of question 14.
		menu(28);
		IntentForResult notesScreen = startedForResult(SurveyNotesActivity.class);
		SurveyNotesActivity notes = Robolectric.buildActivity(SurveyNotesActivity.class, notesScreen.intent).setup().get();
		((EditText) notes.findViewById(R.id.survey_notes_text)).setText("Entrance at the back");
		notes.findViewById(R.id.mq_root_fab).performClick();
		shadowOf(interview.screen).receiveResult(notesScreen.intent, shadowOf(notes).getResultCode(), shadowOf(notes).getResultIntent());
		ShadowLooper.idleMainLooper();
		assertEquals("Entrance at the back", saved(NOTES));

		// the attachment link of the question text shows the picture
		WebView text = interview.screen.findViewById(R.id.qntype_question_webview);
		// The attachment link is a file URI ending in plan.png. Following it opens
		// ImageWebviewActivity, whose page serves the same image bytes.
		String link = shadowOf(text).getLastLoadDataWithBaseURL().data.replaceFirst("(?s).*href=\"(file:[^\"]+plan\\.png)\".*", "$1");
		shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, link);
		ImageWebviewActivity picture = open(ImageWebviewActivity.class);
		assertArrayEquals(attachmentBytes("plan.png"), read(picture.findViewById(R.id.mq_webview),
				Uri.parse(page(picture).replaceFirst("(?s).*src=\"([^\"]+)\".*", "$1"))));

		menu(15);
		IntentForResult languages = startedForResult(SurveyLanguageSelectActivity.class);
		SurveyLanguageSelectActivity select = Robolectric.buildActivity(SurveyLanguageSelectActivity.class, languages.intent).setup().get();
		ListView languageList = select.findViewById(R.id.survey_language_list);
		for (int i = 0; i < languageList.getAdapter().getCount(); i++) {
			// Entries are matched by their shown name, and Deutsch selects the second language
			// given in setUp.
			if (String.valueOf(languageList.getAdapter().getItem(i)).startsWith("Deutsch")) {
				languageList.performItemClick(null, i, i);
			}
		}
		shadowOf(interview.screen).receiveResult(languages.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// After the result the question screen is started again. follow() reaches it, and it now
		// shows the German text Foto.
		interview.follow();
		WebView german = interview.screen.findViewById(R.id.qntype_question_webview);
		assertTrue(shadowOf(german).getLastLoadDataWithBaseURL().data.contains("Foto"));
	}

	// ---- questionnaire

	private static BQuestionWrapper media(TestQuestionnaires t, int id, int choiceType, String properties) {
		// All media questions share question type 8 and differ by choice type; properties stay
		// unset when none are given.
		BQuestionWrapper q = t.question(id, 8, "Media " + id);
		q.setChoiceType(choiceType);
		if (properties != null) {
			q.setProperties(properties);
		}
		return q;
	}

	/** Choices 1 (left half) and 2 (right half) of the 200 x 100 question image. */
	private static void imageMap(TestQuestionnaires t, BQuestionWrapper q) {
		q.setChoiceType(6);
		// A type 1 question gets image 101, any other gets 102. Both are 200 x 100, split into
		// halves by the choice coordinates.
		q.setImageId(q.getType() == 1 ? 101 : 102);
		t.choices(q, "Left", "Right");
		((BChoiceAnswer) q.getRawDirectAnswers().get(0)).setCoordinates(new int[] { 0, 0, 100, 100 });
		((BChoiceAnswer) q.getRawDirectAnswers().get(1)).setCoordinates(new int[] { 100, 0, 200, 100 });
	}

	/** Stores an attachment of the questionnaire as the sync does: images in the database, media files on disk. */
	private static void attachment(String type, long id, String name, byte[] data) throws Exception {
		AttachmentInfoContainer info = new AttachmentInfoContainer();
		info.setType(type);
		info.setAttachmentId(id);
		info.setName(name);
		if ("image".equals(type)) {
			info.setData(data);
		} else {
			AbstractEnvAdaptorFactory.getAttachmentFileAdaptor().writeQuestionnaireAttachment(QN, name, new ByteArrayInputStream(data));
		}
		AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO().storeQuestionnaireAttachment(QN, info);
	}

	private static byte[] attachmentBytes(String name) throws Exception {
		// Media attachments are read back from mqAttach/<questionnaire> under the attachment file
		// base, where writeQuestionnaireAttachment put them.
		File base = new File(AbstractEnvAdaptorFactory.getAttachmentFileAdaptor().getAttachmentFileBase(), "mqAttach/" + QN);
		return Files.readAllBytes(new File(base, name).toPath());
	}

	private static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A black RGB image of the given size, encoded as PNG; it is enough for decoding and size
		// checks.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	// ---- interview

	/** Leaves the questions before the given one unanswered. */
	private void goTo(int question) {
		// Counts from question 1, so it must be called while question 1 is shown; goTo(MARKING)
		// presses next() twice.
		for (int i = PHOTO; i < question; i++) {
			interview.next();
		}
	}

	/** The response of the question as stored with the result. */
	private String saved(int question) {
		IResultsDAO results = AbstractQuestioningBaseFactory.getInstance().getResultsDAO();
		// Reads the stored response in this interview's result, so next() must already have left
		// the question.
		return results.getResponse(QN, results.getResult(QN, resultId), -1L, question).getResponseText();
	}

	private Set<Integer> selected(int question) {
		IResultsDAO results = AbstractQuestioningBaseFactory.getInstance().getResultsDAO();
		Set<Integer> ids = new HashSet<>();
		for (IChoice choice : results.getResponse(QN, results.getResult(QN, resultId), -1L, question).getSelectedChoices()) {
			// Choices that are not marked selected are skipped.
			if (choice.isSelected()) {
				ids.add(choice.getChoiceId());
			}
		}
		return ids;
	}

	/** Presses the camera button and answers as the camera app does: a JPEG into EXTRA_OUTPUT. */
	private File takePhoto() throws Exception {
		interview.click(R.id.camera_record_button);
		IntentForResult capture = startedForResult(null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// the FileProvider's "files" root is the app's files directory (res/xml/file_paths.xml)
		File file = new File(MQuestApp.app().getFilesDir(), output.getPath().substring("/files/".length()));
		// The "files" root maps a URI path such as /files/media/x.jpg to media/x.jpg in the files
		// directory. A 400 x 300 JPEG is written there, and the result carries no data intent.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", file);
		shadowOf(interview.screen).receiveResult(capture.intent, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		return file;
	}

	/** The activity the screen started for a result (also taken off the application's list, which follow() reads). */
	private IntentForResult startedForResult(Class<? extends Activity> type) {
		// Takes the next intent that the question screen started for a result, and fails if there
		// is none.
		IntentForResult started = shadowOf(interview.screen).getNextStartedActivityForResult();
		assertNotNull("nothing started", started);
		if (type != null) {
			assertEquals(type.getName(), started.intent.getComponent().getClassName());
		}
		// Each call removes one entry, and the loop ends when the application's list is empty.
		while (shadowOf(MQuestApp.app()).getNextStartedActivity() != null) {
		}
		return started;
	}

	/** Opens the screen the question screen started. */
	private <T extends Activity> T open(Class<T> type) {
		Intent intent = shadowOf(interview.screen).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		while (shadowOf(MQuestApp.app()).getNextStartedActivity() != null) {
		}
		// setup() runs the new screen through create, start and resume with the intent the
		// question screen sent.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private void menu(int itemId) {
		// Builds the options menu as the framework does, create and then prepare, so items shown
		// or hidden by state are settled before the lookup.
		Menu menu = new RoboMenu(interview.screen);
		interview.screen.onCreateOptionsMenu(menu);
		interview.screen.onPrepareOptionsMenu(menu);
		assertNotNull("no menu item " + itemId, menu.findItem(itemId));
		interview.screen.onOptionsItemSelected(menu.findItem(itemId));
		ShadowLooper.idleMainLooper();
	}

	/** The view of the current screen, laid out (the survey list rebinds changed rows to new views). */
	private View view(int id) {
		// Waits for a width above 0, because draw and tap compute their coordinates from the
		// view's size.
		Interview.await("view laid out", () -> interview.screen.findViewById(id) != null && interview.screen.findViewById(id).getWidth() > 0);
		return interview.screen.findViewById(id);
	}

	private void clickDescribed(String description) {
		described(description).performClick();
		ShadowLooper.idleMainLooper();
	}

	private View described(String description) {
		// Idles first so pending layout and rebinds settle before the search. Unlike textOn, a
		// missing view fails the test here.
		ShadowLooper.idleMainLooper();
		for (View view : Interview.views(interview.screen.getWindow().getDecorView())) {
			if (description.contentEquals(String.valueOf(view.getContentDescription()))) {
				return view;
			}
		}
		throw new AssertionError("no view " + description);
	}

	private TextView textOnScreen(String text) {
		return textOn(interview.screen, text);
	}

	private static TextView textOn(Activity activity, String text) {
		ShadowLooper.idleMainLooper();
		// Returns the first TextView whose text contains the string, or null.
		for (TextView view : Interview.views(activity.getWindow().getDecorView(), TextView.class)) {
			if (view.getText().toString().contains(text)) {
				return view;
			}
		}
		return null;
	}

	private void awaitPreviews(int count) {
		Interview.await(count + " previews", () -> {
			int shown = 0;
			for (View v : Interview.views(interview.screen.getWindow().getDecorView())) {
				// Counts only visible previews that hold a picture, so hidden or empty preview
				// views are left out.
				if (v.getId() == R.id.img_preview && v.isShown() && ((PhotoEditView) v).getDrawable() != null) {
					shown++;
				}
			}
			return shown == count;
		});
	}

	/** Presses "yes" in the dialog shown. */
	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps the list entry with the text. */
	private static void pick(ListView list, String text) {
		ShadowLooper.idleMainLooper();
		// Matches a substring of each entry's toString and clicks the first hit.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).toString().contains(text)) {
				shadowOf(list).performItemClick(i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no entry " + text);
	}

	/** What the web view of a screen loads for the URI (its client answers content and file URIs). */
	/** The page the screen's WebView shows. */
	private static String page(Activity screen) {
		// The data of the last loadDataWithBaseURL call, which is the HTML the screen shows.
		return shadowOf((WebView) screen.findViewById(R.id.mq_webview)).getLastLoadDataWithBaseURL().data;
	}

	private static byte[] read(WebView view, Uri uri) throws Exception {
		// Asks the screen's ContentWebViewClient to open the URI as the web view would, and
		// returns the bytes it serves.
		ImageWebviewActivity.ContentWebViewClient client = (ImageWebviewActivity.ContentWebViewClient) shadowOf(view).getWebViewClient();
		InputStream data = client.open(uri).getData();
		return data.readAllBytes(); // not closed: closing a ParcelFileDescriptor needs --add-opens java.base/java.io
	}

	/** The drag events the system sends for the drag the app started: over the grid, dropped at (x, y). */
	private static void drag(View dock, View grid, float x, float y) throws Exception {
		// The hidden DragEvent.obtain is reached by reflection, and its twelve parameters include
		// the internal permissions interface class.
		Class<?> permissions = Class.forName("com.android.internal.view.IDragAndDropPermissions");
		java.lang.reflect.Method obtain = DragEvent.class.getMethod("obtain", int.class, float.class, float.class, float.class,
				float.class, int.class, Object.class, ClipDescription.class, ClipData.class, SurfaceControl.class, permissions,
				boolean.class);
		ClipData data = ShadowWindowManagerGlobal.getLastDragClipData();
		assertNotNull("no drag started", data);
		// Each event goes to the target at the same index. Both views get ACTION_DRAG_STARTED and
		// ACTION_DRAG_ENDED, while the grid alone gets entered, location and drop.
		View[] targets = { dock, grid, grid, grid, grid, dock, grid };
		int[] actions = { DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_ENTERED,
				DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED, DragEvent.ACTION_DRAG_ENDED };
		for (int i = 0; i < actions.length; i++) {
			// Every event carries the point (x, y) and the clip description, and only the drop
			// carries the ClipData itself.
			targets[i].dispatchDragEvent((DragEvent) obtain.invoke(null, actions[i], x, y, 0f, 0f, 0, null, data.getDescription(),
					actions[i] == DragEvent.ACTION_DROP ? data : null, null, null, true));
		}
		ShadowLooper.idleMainLooper();
	}

	/** A tap at the relative position of the view. */
	private static void tap(View view, float x, float y) {
		// A tap is a gesture whose start and end are the same point; x 0.5 on a 200-wide view
		// gives 100.
		Interview.draw(view, x * view.getWidth(), y * view.getHeight(), x * view.getWidth(), y * view.getHeight());
	}
}
