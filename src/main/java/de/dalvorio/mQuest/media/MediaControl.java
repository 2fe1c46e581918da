package de.dalvorio.mQuest.media;

import de.dalvorio.mQuest.heatmap.HeatmapPoint;
import de.dalvorio.mQuest.heatmap.HeatmapPolygon;
import de.dalvorio.mQuest.mese.types.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Static helpers for media file names of the form qnnaire-var-index[!][+clientId].ext, ";"-joined
 * photo index lists and "#"-joined heatmap polygon strings.
 */
public class MediaControl {
	
	/** !-character inserted by the android client to mark the media file and the client result ID. */
	public static final String CLIENT_RESULT_ID_INDICATION = "!";
	
	/** Character delimiting the actual media file name/relative pathname from the stored heatmap points' 
	 * coordinates in the response string. This heatmap points do not refer to the displayed size linearly!
	 */
    public static final String FILE_POLYGON_DELIMITER = "%";

    /**
     * Returns the filename relative to the media storage.
     * @param qnnaireName is a qnnaire name 
     * @param varName is a variable name
     * @param index is a index that starts with 1 and increases for every photo (used in a multichoice one for every response)
     * @param choiceType the choice type whose supported file extensions are used
     * @param extensionIndex index into the supported file extensions of the choice type
     * @param clientId is the telephone clientId
     * @return a string with the filename relative to the media storage
     */
    public static String getMediaResponseFilename(String qnnaireName, 
		    									  String varName, 
		    									  long index, 
		    									  int choiceType,
		    									  int extensionIndex,
		    									  long clientId) {
    	// extensionIndex must lie within the extensions for choiceType, or the array access
    	// throws.
    	String[] extensions = MediaType.getSupportedMediaFileExtensionsForChoiceType(choiceType);
		String fileExtension = extensions[extensionIndex];
		return getMediaResponseFilename(qnnaireName, varName, index, fileExtension,
				clientId, false);
	}
    
    /**
     * Returns the filename relative to the media storage.
     * (the same switches as getMediaResponseFilename())
     * @param qnnaireName
     * @param varName
     * @param index
     * @param choiceType
     * @param extensionIndex
     * @param clientId
     * @return
     */
    public static String getSyncedMediaResponseFilename(String qnnaireName, String varName, long index, int choiceType,
                                                        int extensionIndex, long clientId) {
        // Unlike getMediaResponseFilename with a choice type, this passes synced=true, so the name
        // carries no "!" marker.
        String[] extensions = MediaType.getSupportedMediaFileExtensionsForChoiceType(choiceType);
        String fileExtension = extensions[extensionIndex];
        return getMediaResponseFilename(qnnaireName, varName, index, fileExtension, clientId, true);
    }

    /**
     * Returns the filename relative to the media storage.
     * @param qnnaireName is a qnnaire name 
     * @param varName is a variable name
     * @param index is a index that starts with 1 and increases for every photo (used in a multichoice one for every response)
     * @param extension is the file extension ("jpg"...)
     * @param clientId is the telephone clientId
     * @param synced If true, the media file has already been synchronized to the server. If false, an indication of the missing sync is added to the file name.
     * @return a string with the filename relative to the media storage
     */
    public static String getMediaResponseFilename(String qnnaireName, 
		    									  String varName, 
		    									  long index, 
		    									  String extension, long clientId, boolean synced) {
        String fileResponseName = getMediaResponseFilenamePrefix(qnnaireName, varName, index, synced);
        // Example: "Q1", "photo", index 2, clientId 7, "jpg", unsynced gives "Q1-photo-2!+7.jpg".
        // A clientId of 0 leaves out the "+" part: "Q1-photo-2!.jpg".
        fileResponseName += (clientId!=0) ? ("+"+clientId) : "";
        fileResponseName += "."+extension;
		return fileResponseName;
	}
	
    /**
     * @param qnnaireName A questionnaire name.
     * @param varName A variable name.
     * @param index An index that starts with 1 and increases for every photo (used in a 
     * multichoice one for every response). 
     * @param synced If true, the media file has already been synchronized to the server. If false, an indication of 
     * the missing sync is added to the file name. 
     * 
     * @return A string with the media filename - relative to the media storage - without any ID or file 
     * extension at the end, but with a unique part at the start.
     */
    public static String getMediaResponseFilenamePrefix(String qnnaireName, String varName, long index, boolean synced) {
        String fileResponseNamePrefix = qnnaireName + "-" + varName +"-"+index;
        fileResponseNamePrefix += synced ? "" : CLIENT_RESULT_ID_INDICATION;
        return fileResponseNamePrefix;
    }
    
    /**
     * Example: [1, 3] gives "1;3". An empty list gives "".
     */
    public static String multiPhotoResponseFromIndices(List<Long> indices) {
    	StringBuilder ret = new StringBuilder();
    	for (int i = 0; i < indices.size(); i++) {
    		ret.append(indices.get(i));
    		if (i < indices.size() - 1) {
    			ret.append(";");
    		}
    	}
    	return ret.toString();
    }
    
    /**
     * Inverse of multiPhotoIndicesFromResponse. Null or "" gives an empty list, and "1;x;3" gives
     * [1, 3].
     */
    public static List<Long> multiPhotoIndicesFromResponse(String response) {
    	List<Long> indices = new ArrayList<Long>();
    	if(response != null){
    	    for (String part : response.split(";")) {
    	        try {
                    indices.add(Long.parseLong(part));
                } catch (NumberFormatException e) {
                    // skip entries that are not numbers
                }
    	    }
    	}
    	return indices;
    }
    
    /**
     * Counts the number of polygons in a responseText. Don't confuse with #points!
     * 
     * @param responseText
     * @return
     */
    public static int getNumberOfPolygonsInReponseText(String responseText){
    	if(responseText != null && responseText.length() > 0){
    		// String.split drops trailing empty strings, so "a#b#" counts 2.
    		return responseText.split("#").length;
    	}
    	return 0;
    }
    
    public static String getHeatmapPolygonsAsString(HeatmapPolygon[] polygons){
    	// Factor 1 and radix 10 keep the coordinates unscaled and in decimal.
    	return getPolygonsAsString(polygons, 1.0f, 10);
    }

    public static String getPolygonsAsString(HeatmapPolygon[] polygons, float factor, int toRadix){
    	StringBuffer buf = new StringBuffer();
    	// Each polygon is followed by "#", and the last "#" is removed after the loop. An empty
    	// array gives "".
    	if(polygons.length > 0){
	    	for (int i = 0; i < polygons.length; i++) {
				buf.append(polygons[i].toString(factor, toRadix));
				buf.append("#");
			}
	    	buf.replace(buf.length()-1, buf.length(), "");
    	}
    	return buf.toString();
    }
    
    /**
     * Restores the bg layer polygons from a polygons response string.
     * 
     * @param polygonsResponse
     * @param factor scale applied to every point coordinate
     * @param customColors
     * @return array of HeatmapPolygon
     */
    public static HeatmapPolygon[] createPolygonsFromResponse(String polygonsResponse, float factor, String customColors){
        
    	if(polygonsResponse == null || polygonsResponse.length() == 0){
    		return new HeatmapPolygon[0];
    	}
        List<HeatmapPolygon> heatmapPolygons = new ArrayList<HeatmapPolygon>();
        // first part contains the filename of the drawn bg layer, 
        // second contains the mese response (in a layer based layout)
        String[] responseParts = polygonsResponse.split(MediaControl.FILE_POLYGON_DELIMITER);
        String restOfResponse;
        // Without "%" the whole string holds the polygons. Otherwise only the part after the first
        // "%" is used, and anything after a second "%" is ignored.
        if(responseParts.length <= 1){
            restOfResponse = responseParts[0];
        } else {
            restOfResponse = responseParts[1];
        }   
        for (String polygon : restOfResponse.split("#")) {
            int type = HeatmapPolygon.parsePolygonType(polygon);
        	String polygonCustomColor = 
        		HeatmapPolygon.parsePolygonColor(polygon, customColors);
            HeatmapPolygon heatmapPolygon = new HeatmapPolygon(type, polygonCustomColor);
            String polygonNoType = HeatmapPolygon.getPolygonPoints(polygon);
            
            // A polygon whose points contain no ";" is not added at all.
            if (polygonNoType.contains(";")) {
				String[] polygonArray = polygonNoType.split(";");
				for (String polygonPart : polygonArray) {
					// Each point is "x,y". Both values are parsed as short and scaled, and the
					// cast truncates: "100,50" with factor 1.5 gives (150, 75). Values outside the
					// short range fail to parse and the point is skipped.
					String[] pointPart = polygonPart.split(",");
                    try{
    					short x = (short)(Short.parseShort(pointPart[0])*factor);
    					short y = (short)(Short.parseShort(pointPart[1])*factor);
    					HeatmapPoint newPoint = new HeatmapPoint(x, y);
    					heatmapPolygon.setNewPoint(newPoint);
                    } catch (NumberFormatException e){
                        // skip points that cannot be parsed
                    }
				}
				heatmapPolygons.add(heatmapPolygon);
			}
        }
        HeatmapPolygon[] heatmapPolygonsArray = 
        	heatmapPolygons.toArray(new HeatmapPolygon[0]);
        return heatmapPolygonsArray;
    }
    
    /**
     * sorts the list of media files so that the index of the media file can be compared with the index in the local qning list
     * 
     * @param directory
     *            where the media files reside in
     * @param qnnaireName
     *            the questionnaire name the media files start with
     * @param varName
     *            the variable name of the control
     * @param result
     *            index in the local qning list
     * @return a list with the indexes of all media files that belong to a specific controls result, in the order of the sorted file names.
     */
    public static List getAllMediaFileIndexes(String directory, String qnnaireName, String varName, int result) {
        // An empty list is returned when the directory is null, missing or not a directory.
        List indexes = new ArrayList();
        if (directory == null) {
            return indexes;
        }
        File dir = new File(directory);
        if (!dir.exists() || !dir.isDirectory()) {
            return indexes;
        }
        String[] list = dir.list();
        
        // sort the list of media files alphabetically
        Arrays.sort(list, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                return ((String) arg0).compareTo((String) arg1);
            }
        });
        String fn;
        for (int i = 0; i < list.length; i++) {
            fn = list[i];
            // Only names with exactly three "-"-separated parts and a "!" directly before "+" or
            // "." are considered.
            if (isMediaFileMemberOfQning(fn, qnnaireName)&&hasMediaFileNameClientID(fn)) {
                // Example: for "Q1" and "Q1-photo-2!+7.jpg" this reads the 2 after the variable
                // name. extractIndex then yields the 7 after "+".
                int posVarname1 = fn.indexOf("-", qnnaireName.length()+1)+1; //the +/-1 skips the --characters
                int posVarname2 = fn.indexOf(CLIENT_RESULT_ID_INDICATION, posVarname1); //gives the !, if present, the position of CLIENT_RESULT_ID_INDICATION
                if(posVarname2 < 0){ //gives the position of the .\extension
                    posVarname2 = fn.indexOf(".", posVarname1);
                }
                // A non-numeric part here throws NumberFormatException out of this method.
                int resIndex = Integer.parseInt(fn.substring(posVarname1, posVarname2));
                if (result == resIndex) {
                    if (extractVarname(qnnaireName, fn).equals(varName)) {
                        indexes.add(extractIndex(fn));
                    }
                }
            }
        }
        return indexes;
    }
    
    /**
     * Checks that the filename starts with the questionnaire name and has exactly two
     * further "-" separated parts.
     */
    public static boolean isMediaFileMemberOfQning(String filename, String qnnaireName) {
        if (filename == null || qnnaireName == null) {
            return false;
        }
        if (!filename.startsWith(qnnaireName+"-")) {
            return false;
        }
        
        // The search starts at the name's length, so the first hit is the "-" directly after the
        // questionnaire name.
        int firstMinusAfterQnning = filename.indexOf("-", qnnaireName.length());
        
        if(firstMinusAfterQnning > -1){
            int secondMinusAfterQnning = filename.indexOf("-", firstMinusAfterQnning + 1);
            if(secondMinusAfterQnning > -1){
                int thirdMinusAfterQnning = filename.indexOf("-", secondMinusAfterQnning + 1);
                // A third "-" after the name rejects the file. This also rejects variable names
                // containing "-".
                if(thirdMinusAfterQnning > -1){
                    //we have a multichoice id as well and filename is not a 
                    //member of qnning
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the filename contains the client result ID indication
     * directly before a "+" or ".".
     */
    public static boolean hasMediaFileNameClientID(String fn) {
        boolean isClientIDInFn = false;
        if(fn == null){
            return false;
        }
        // "Q1-photo-2!+7.jpg" matches "!+" and "Q1-photo-2!.jpg" matches "!.". A "!" elsewhere
        // does not count.
        int clientIDIndex = fn.indexOf(CLIENT_RESULT_ID_INDICATION+"+");
        int withoutClientIDIndex = fn.indexOf(CLIENT_RESULT_ID_INDICATION+".");
        if(clientIDIndex > -1 || withoutClientIDIndex > -1){
            isClientIDInFn = true;
        }
        return isClientIDInFn;
    }
    
    /**
     * Parses the number between the last "+" and the last "." of a filename. 
     * 
     * @param fn - A filename possibly containing both path and extension. 
     * @return The parsed number, or 0 if it is not a number
     */
    public static Long extractIndex(String fn) {
    	Long parsedIndex;
    	try {
    		// "a-b-2!+7.jpg" gives "7". With no "+", the substring starts at 0 and usually fails
    		// to parse, giving 0. With no ".", the substring call throws out of this method.
    		String indexString = fn.substring(fn.lastIndexOf("+")+1, fn.lastIndexOf("."));
    		parsedIndex = new Long(indexString);
    	} catch (NumberFormatException e) {
    		parsedIndex = new Long(0);
    	}
        return parsedIndex;
    }
    
    /**
     * Returns the part of the filename between the "-" following the questionnaire name
     * and the next "-".
     */
    public static String extractVarname(String qnnaireName, String fn) {
        // "Q1-photo-2!+7.jpg" with "Q1" gives "photo". If no further "-" follows, substring
        // throws.
        int posVarname1 = fn.indexOf("-", qnnaireName.length())+1;
        String rest = fn.substring(posVarname1);
        int posVarname2 = rest.indexOf("-");
        return rest.substring(0, posVarname2);
    }
    
    /**
     * Returns an image, regardless of file extension. 
     * 
     * @param mediaStorage - The directory where the image resides. 
     * @param qnnaireName
     * @param variableName
     * @param multiChoiceCounter (will usually be 0 in single-choice scenarios)
     * @param choiceType
     * @param clientId
     * @return The described image or null if none was found.
     */
	public static File getMultiFormatMediaFile(String mediaStorage,
			String qnnaireName, String variableName, long multiChoiceCounter,
			int choiceType, long clientId) {
		String[] extensions = 
			MediaType.getSupportedMediaFileExtensionsForChoiceType(choiceType);
		// Extensions are tried in the order the choice type lists them, and the first existing
		// file wins. Only unsynced names, which carry "!", are checked.
		for(int i = 0; i < extensions.length; i++){
			String extension = extensions[i];
			File file = new File(mediaStorage, getMediaResponseFilename(qnnaireName, variableName, 
					multiChoiceCounter, extension, clientId, false));
			if(file.exists() && file.isFile()){
				return file;
			}
		}
		return null;
	}
    
}
