package de.dalvorio.mQuestSurvey._mq.ui.survey.photo;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A photo of a media response: the path of the image file and the shapes drawn onto it in
 * {@code photo.edit.PhotoEditActivity} (each the JSON of a {@code photo.edit.Shape}, see
 * {@code Shape.parse}). The shapes are kept beside the file; the file itself stays unchanged.
 */
public class ResponseImage implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String[] NO_SHAPES = new String[0];

	private final String path;

	private String[] shapes = NO_SHAPES;

	public ResponseImage(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	/**
	 * @return the JSON strings of the drawn shapes, never null
	 */
	public String[] getShapes() {
		return shapes;
	}

	/**
	 * @param shapes JSON strings of shapes; null = none
	 */
	public void setShapes(String[] shapes) {
		this.shapes = shapes == null ? NO_SHAPES : shapes.clone();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ResponseImage)) {
			return false;
		}
		ResponseImage other = (ResponseImage) o;
		return (path == null ? other.path == null : path.equals(other.path)) && Arrays.equals(shapes, other.shapes);
	}

	@Override
	public int hashCode() {
		return path == null ? 0 : path.hashCode();
	}

	@Override
	public String toString() {
		return "ResponseImage[" + path + ", " + shapes.length + " shape(s)]";
	}
}
