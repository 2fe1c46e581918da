/*
 * Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), which is not on Maven
 * Central. Same package and member names as the real API, only the members the app calls
 * (_mq.ui.survey.GoogleMapsFullScreenActivity); no map is drawn.
 */
package com.google.android.gms.maps.model;

/** Where the camera looks: target and zoom level. */
public final class CameraPosition {

	public final LatLng target;

	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	@Override
	public String toString() {
		return "CameraPosition[target=" + target + ", zoom=" + zoom + "]";
	}
}
