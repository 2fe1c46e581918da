/*
 * Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), which is not on Maven
 * Central. Same package and member names as the real API, only the members the app calls
 * (_mq.ui.survey.GoogleMapsFullScreenActivity); no map is drawn.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map. Stand-in: draws nothing; it records the markers added and the camera moves, and offers
 * {@link #performMapClick}, {@link #performMapLongClick} and {@link #dragMarker} to play the
 * user's gestures to the registered listeners.
 */
public class GoogleMap {

	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<CameraUpdate> cameraUpdates = new ArrayList<CameraUpdate>();
	private int mapType = MAP_TYPE_NORMAL;
	private LatLng cameraTarget = new LatLng(0, 0);
	private float cameraZoom = 2.0f;
	private OnMapClickListener mapClickListener;
	private OnMapLongClickListener mapLongClickListener;
	private OnMarkerDragListener markerDragListener;

	public GoogleMap() {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		this.mapType = type;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + markers.size(), options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
	}

	public void moveCamera(CameraUpdate update) {
		applyCamera(update);
	}

	public void animateCamera(CameraUpdate update) {
		applyCamera(update);
	}

	private void applyCamera(CameraUpdate update) {
		cameraUpdates.add(update);
		if (update.getTarget() != null) {
			cameraTarget = update.getTarget();
		}
		if (!Float.isNaN(update.getZoom())) {
			cameraZoom = update.getZoom();
		}
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(cameraTarget, cameraZoom);
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		this.mapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		this.mapLongClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		this.markerDragListener = listener;
	}

	// ---- stand-in only: recorded state and simulated gestures

	/** stand-in only: the markers added (and not removed), in order */
	public List<Marker> getMarkers() {
		List<Marker> present = new ArrayList<Marker>();
		for (Marker marker : markers) {
			if (!marker.isRemoved()) {
				present.add(marker);
			}
		}
		return Collections.unmodifiableList(present);
	}

	/** stand-in only: all camera moves (moveCamera and animateCamera), in order */
	public List<CameraUpdate> getCameraUpdates() {
		return Collections.unmodifiableList(cameraUpdates);
	}

	/** stand-in only: a tap on the map at the position */
	public void performMapClick(LatLng point) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}

	/** stand-in only: a long press on the map at the position */
	public void performMapLongClick(LatLng point) {
		if (mapLongClickListener != null) {
			mapLongClickListener.onMapLongClick(point);
		}
	}

	/** stand-in only: drags a draggable marker to the position (start, drag, end) */
	public void dragMarker(Marker marker, LatLng to) {
		if (!marker.isDraggable()) {
			return;
		}
		if (markerDragListener != null) {
			markerDragListener.onMarkerDragStart(marker);
		}
		marker.setPosition(to);
		if (markerDragListener != null) {
			markerDragListener.onMarkerDrag(marker);
			markerDragListener.onMarkerDragEnd(marker);
		}
	}
}
