package de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Size;
import android.view.MotionEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The shapes drawn on a photo (PhotoEditView gestures) as they travel between PhotoEditActivity, the photo content
 * provider and the preview: JSON and back, relative to the image so that they fit any preview size.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditShapesTest {

	/**
	 * Points are stored relative to this size: x divided by 200, y by 100.
	 */
	private static final Size EDIT_VIEW = new Size(200, 100);

	@Test
	public void shapesSurviveTheirJson() {
		Shape[] drawn = { gesture(new Polygon(0xFFFF0000, false)), gesture(new Arrow(0xFF00FF00)),
				gesture(new Polygon(0xFF0000FF, true)) };
		String[] json = new String[drawn.length];
		for (int i = 0; i < drawn.length; i++) {
			json[i] = drawn[i].toJson();
		}
		List<Shape> parsed = Shape.Companion.parse(json);
		assertEquals(drawn.length, parsed.size());
		for (int i = 0; i < drawn.length; i++) {
			assertEquals(drawn[i].getClass(), parsed.get(i).getClass());
			assertEquals(drawn[i].color(), parsed.get(i).color());
			// The parsed shape writes the same JSON character for character, so a shape survives
			// any number of trips.
			assertEquals(json[i], parsed.get(i).toJson());
		}
		assertTrue(((Polygon) parsed.get(2)).getConnectEnds());
		Arrow arrow = (Arrow) parsed.get(1);
		// The tail is the down point, x 10 of 200 = 0.05; the head is the up point, y 60 of 100 =
		// 0.6.
		assertEquals(0.05f, arrow.getTail().x, 1e-6);
		assertEquals(0.6f, arrow.getHead().y, 1e-6);
	}

	@Test
	public void aParsedShapeIsDrawnToTheSizeOfThePreview() {
		Polygon line = new Polygon(0xFFFF0000, false);
		line.start(event(MotionEvent.ACTION_DOWN, 10, 10), EDIT_VIEW);
		// Unlike gesture(), the move reaches y 60 and the up point y 40, so the bounds span the
		// extremes of the path, not only its ends.
		line.drawing(event(MotionEvent.ACTION_MOVE, 160, 60), EDIT_VIEW);
		line.end(event(MotionEvent.ACTION_UP, 100, 40), EDIT_VIEW);
		Polygon parsed = (Polygon) Shape.Companion.parse(new String[] { line.toJson() }).get(0);
		parsed.draw(null, new Paint(), new Size(400, 50));
		RectF bounds = new RectF();
		parsed.getPath().computeBounds(bounds, true);
		assertEquals(20f, bounds.left, 1f); // x 10 of 200 -> 0.05 -> 20 of 400
		assertEquals(5f, bounds.top, 1f); // y 10 of 100 -> 0.1 -> 5 of 50
		assertEquals(320f, bounds.right, 1f); // x 160 -> 0.8 -> 320
		assertEquals(30f, bounds.bottom, 1f); // y 60 -> 0.6 -> 30
	}

	/** The gesture of PhotoEditView on an edit view of 200 x 100: down (10,10), move (160,40), up (100,60). */
	private static <T extends Shape> T gesture(T shape) {
		shape.start(event(MotionEvent.ACTION_DOWN, 10, 10), EDIT_VIEW);
		shape.drawing(event(MotionEvent.ACTION_MOVE, 160, 40), EDIT_VIEW);
		shape.end(event(MotionEvent.ACTION_UP, 100, 60), EDIT_VIEW);
		return shape;
	}

	private static MotionEvent event(int action, float x, float y) {
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}
}
