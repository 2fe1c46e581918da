/*
 * Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), which is not on Maven
 * Central. Same package and member names as the real API, only the members the app calls
 * (_mq.ui.survey.GoogleMapsFullScreenActivity); no map is drawn.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
