package de.dalvorio.mQuest.dragdrop;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the generated response string of a drag and drop item. To change the
 * format you just need to modify this class.
 * 
 * 
 */
public class DragDropResponse {

	private static final String ID_PREFIX = "id_";
	/**
	 * Preset ids carry element and choice, so id_3.14 gives element 3 and choice 14.
	 */
	private static final String PRESET_ID = ID_PREFIX + "(\\d+)\\.(\\d+)";
	private static final String RESPONSE_ID = ID_PREFIX + "(\\d+)";
	/**
	 * Coordinates may be negative, as in id_12=-5:40.
	 */
	private static final String X_AND_Y = "(-?\\d+):(-?\\d+)";
	/**
	 * All patterns are used with matches(), so the whole string must fit, not just a prefix.
	 */
	private static final Pattern RESPONSE_ID_PATTERN = Pattern.compile(RESPONSE_ID);
	private static final Pattern PRESET_ID_PATTERN = Pattern.compile(PRESET_ID);
	private static final Pattern RESPONSE_PATTERN = Pattern.compile(RESPONSE_ID + '=' + X_AND_Y);
	private static final Pattern PRESET_PATTERN = Pattern.compile(PRESET_ID + '=' + X_AND_Y);

	/**
	 * A response Item only has a choiceId
	 */
	public static String responseItemIdFrom(final int choiceId) {
		return ID_PREFIX + choiceId;
	}

	/**
	 * A preset item has an elementId and a choiceId
	 */
	public static String presetItemIdFrom(final int elementId, final int choiceId) {
		return ID_PREFIX + elementId + '.' + choiceId;
	}

	/**
	 * @return returns id_c=x:y (c = choiceId)
	 */
	public String toResponseString() {
		// For a preset item this drops the element id. Element 3, choice 14, x 10, y 20 gives
		// id_14=10:20.
		return responseItemIdFrom(choiceId) + '=' + xCoordinate + ':' + yCoordinate;
	}

	/** @return returns id_e.c=x:y for presets (e = elementId, c = choiceId) */
	public String toPresetString() {
		return presetItemIdFrom(elementId, choiceId) + "=" + xCoordinate + ':' + yCoordinate;
	}

	/**
	 * Builds from a ready item id. An id that fits neither pattern is kept as given, but element
	 * and choice both become -1.
	 */
	private DragDropResponse(final String itemId, final int xCoordinate, final int yCoordinate) {
		this.itemId = itemId;
		this.xCoordinate = xCoordinate;
		this.yCoordinate = yCoordinate;

		Matcher responseIdMarcher = RESPONSE_ID_PATTERN.matcher(itemId);
		Matcher presetIdMatcher = PRESET_ID_PATTERN.matcher(itemId);
		// The two id patterns never both match, because RESPONSE_ID allows no dot.
		if (responseIdMarcher.matches()) {
			elementId = -1;
			choiceId = Integer.parseInt(responseIdMarcher.group(1));
		} else if (presetIdMatcher.matches()) {
			elementId = Integer.parseInt(presetIdMatcher.group(1));
			choiceId = Integer.parseInt(presetIdMatcher.group(2));
		} else {
			elementId = -1;
			choiceId = -1;
		}
	}

	public static DragDropResponse build(final String id, final int xcoord, final int ycoord) {
		return new DragDropResponse(id, xcoord, ycoord);
	}

	/**
	 * Builds from numbers and derives the item id. An elementId of -1 selects the response form
	 * id_c.
	 */
	private DragDropResponse(final int elementId, final int choiceId, final int xCoordinate, final int yCoordinate) {
		this.elementId = elementId;
		this.choiceId = choiceId;
		this.xCoordinate = xCoordinate;
		this.yCoordinate = yCoordinate;

		if (elementId != -1) {
			itemId = presetItemIdFrom(elementId, choiceId);
		} else {
			itemId = responseItemIdFrom(choiceId);
		}
	}

	/** A response DragDropResponse has the elementId == -1 */
	public static DragDropResponse buildResponseItem(final int choiceId, final int xCoordinate, final int yCoordinate) {
		return new DragDropResponse(-1, choiceId, xCoordinate, yCoordinate);
	}

	/**
	 * A preset DragDropResponse has elementId >= 0
	 * 
	 * @param elementId the element id must be greater than -1
	 * @param choiceId the choice id that goes into the response
	 * @param xCoordinate the x coordinate of drop
	 * @param yCoordinate the y coordinate of drop
	 * @return the DragDropResponse
	 */
	public static DragDropResponse buildPresetItem(final int elementId, final int choiceId, final int xCoordinate, final int yCoordinate) {
		return new DragDropResponse(elementId, choiceId, xCoordinate, yCoordinate);
	}

	/** The id of the item. (e.g. id_12 or id_3.14) */
	public String getItemId() {
		return itemId;
	}

	public int getElementId() {
		return elementId;
	}

	public int getChoiceId() {
		return choiceId;
	}

	/** Returns the x coordinate of the dropped item. */
	public int getxCoordinate() {
		return xCoordinate;
	}

	/** Sets the x and y coordinate of the dropped item */
	public void setXandY(final int x, final int y) {
		// Coordinates are the only mutable state. The ids stay fixed after construction.
		xCoordinate = x;
		yCoordinate = y;
	}

	/** Returns the y coordinate of the dropped item */
	public int getyCoordinate() {
		return yCoordinate;
	}

	public static DragDropResponse parse(final String s) {
		// Null, empty, or text matching neither form yields null, so callers must check the
		// result.
		if (s != null && s.length() != 0) {
			Matcher responseMatcher = RESPONSE_PATTERN.matcher(s);
			if (responseMatcher.matches()) {
				// The patterns do not limit digit count, so a value beyond int range makes
				// parseInt throw NumberFormatException.
				int cid = Integer.parseInt(responseMatcher.group(1));
				int xc = Integer.parseInt(responseMatcher.group(2));
				int yc = Integer.parseInt(responseMatcher.group(3));
				return DragDropResponse.buildResponseItem(cid, xc, yc);
			} else {
				Matcher presetMatcher = PRESET_PATTERN.matcher(s);
				if (presetMatcher.matches()) {
					int eid = Integer.parseInt(presetMatcher.group(1));
					int cid = Integer.parseInt(presetMatcher.group(2));
					int xc = Integer.parseInt(presetMatcher.group(3));
					int yc = Integer.parseInt(presetMatcher.group(4));
					return DragDropResponse.buildPresetItem(eid, cid, xc, yc);
				}
			}
		}
		return null;
	}

	private final int elementId;
	private final int choiceId;
	private int xCoordinate;
	private int yCoordinate;
	private final String itemId;
}
