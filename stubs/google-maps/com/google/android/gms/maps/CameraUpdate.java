/*
 * Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), which is not on Maven
 * Central. Same package and member names as the real API, only the members the app calls
 * (_mq.ui.survey.GoogleMapsFullScreenActivity); no map is drawn.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move, made by {@link CameraUpdateFactory}. Stand-in: carries its target and zoom (NaN = keep). */
public final class CameraUpdate {

	private final LatLng target;
	private final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	/** stand-in only: the new target, null = keep */
	public LatLng getTarget() {
		return target;
	}

	/** stand-in only: the new zoom level, NaN = keep */
	public float getZoom() {
		return zoom;
	}

	@Override
	public String toString() {
		return "CameraUpdate[target=" + target + ", zoom=" + zoom + "]";
	}
}
