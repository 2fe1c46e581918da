package de.dalvorio.mQuest.dragdrop;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class parses draganddrop strings
 *
 */
public class DragDropResponseParser {

	/**
	 * Parses all items from the dragAndDropString to an array of DragDropResponse objects.
	 * Splits at ';' and tries to parse the string with DragDropResponse.parse(string).
	 */
	public static DragDropResponse[] parseDragAndDropString(final String dragAndDropString){
		// Null or empty input gives an empty array, never null.
		if(dragAndDropString == null || dragAndDropString.length() == 0){
			return new DragDropResponse[]{};
		}

		String[] itemStrings = dragAndDropString.split(DELIM);
		// A string made only of delimiters, such as ";;", splits to zero items because trailing
		// empty strings are dropped.
		if(itemStrings.length == 0){
			return new DragDropResponse[]{};
		}

		List<DragDropResponse> l = new ArrayList<DragDropResponse>();

		for (String is : itemStrings) {
			// Items that fail to parse are skipped, so the array may be shorter than the number of
			// split items.
			DragDropResponse parsedResponse = DragDropResponse.parse(is);
			if(parsedResponse != null){
				l.add(parsedResponse);
			}
		}

		return l.toArray(new DragDropResponse[0]);
	}

	/**
	 * Parses an dragAndDropString to a Map of String -> DragDropResponse, using the ItemId
	 * (e.g. id_14, id_3.15) of each DragDropResponse as the key.
	 */
	public static Map<String, DragDropResponse> getDragAndDropResponseMap(final String dragAndDropString){
		Map<String, DragDropResponse> map = new HashMap<String, DragDropResponse>();
		for (DragDropResponse item : parseDragAndDropString(dragAndDropString)) {
			// A later item with the same item id replaces the earlier one.
			map.put(item.getItemId(), item);
		}
		return map;
	}

	/** Converts the response to a response string */
	public static String responsesToString(final Collection<DragDropResponse> items, boolean asPreset){
		StringBuilder sb = new StringBuilder();
		for (DragDropResponse item : items) {
			sb.append(asPreset ? item.toPresetString() : item.toResponseString()).append(DELIM);
		}
		// Removes the trailing delimiter, so two items give "a;b". An empty collection gives an
		// empty string.
		if(sb.length() > 0){
			sb.deleteCharAt(sb.lastIndexOf(DELIM));
		}
		return sb.toString();
	}

	private static final String DELIM = ";";
}
