/*
 * Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), which is not on Maven
 * Central. Same package and member names as the real API, only the members the app calls
 * (_mq.ui.survey.GoogleMapsFullScreenActivity); no map is drawn.
 */
package com.google.android.gms.maps.model;

/** A marker on the map, created by {@code GoogleMap.addMarker}. */
public final class Marker {

	private final String id;
	private LatLng position;
	private String title;
	private boolean draggable;
	private float alpha;
	private boolean removed;

	public Marker(String id, MarkerOptions options) {
		this.id = id;
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.draggable = options.isDraggable();
		this.alpha = options.getAlpha();
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		if (position == null) {
			throw new IllegalArgumentException("latlng cannot be null - a position is required.");
		}
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void remove() {
		removed = true;
	}

	/** stand-in only: true after {@link #remove()} */
	public boolean isRemoved() {
		return removed;
	}

	@Override
	public String toString() {
		return "Marker[" + id + ", " + position + ", " + title + "]";
	}
}
