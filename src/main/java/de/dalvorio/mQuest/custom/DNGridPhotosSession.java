/*
 * Models a photo session as Jackson beans: an id plus an array of photos, each with a
 * row-and-column string and a file type. JsonMapper converts a session to and from JSON. Property
 * names come from the getters and setters, such as sessionId, photos, rowAndColumn and fileType.
 */
package de.dalvorio.mQuest.custom;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class DNGridPhotosSession  {

	private String sessionId;

	private DNGridPhoto[] photos;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public DNGridPhoto[] getPhotos() {
		return photos;
	}

	public void setPhotos(DNGridPhoto[] photos) {
		this.photos = photos;
	}

	/**
	 * Static nested with an implicit no-argument constructor, which lets Jackson instantiate it
	 * while reading.
	 */
	public static class DNGridPhoto {

		public String getRowAndColumn() {
			return rowAndColumn;
		}

		public void setRowAndColumn(String rowAndColumn) {
			this.rowAndColumn = rowAndColumn;
		}

		private String rowAndColumn;

		public String getFileType() {
			return fileType;
		}

		public void setFileType(String fileType) {
			this.fileType = fileType;
		}

		private String fileType;
	}

	public static class JsonMapper {

		public static String toJson(DNGridPhotosSession dnGridPhotosSession) {
			ObjectMapper mapper = new ObjectMapper();
			String result = "";
			//Object to JSON string
			try {
				result = mapper.writeValueAsString(dnGridPhotosSession);
			} catch (JsonProcessingException e) {
				e.printStackTrace();
			}
			// Empty string when serialization fails, after the stack trace is printed.
			return result;
		}

		public static DNGridPhotosSession fromJson(String json) {
			ObjectMapper mapper = new ObjectMapper();
			DNGridPhotosSession result = null;
			//convert json string to object
			try {
				result = mapper.readValue(json, DNGridPhotosSession.class);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Null when the JSON cannot be read.
			return result;
		}
	}
}
