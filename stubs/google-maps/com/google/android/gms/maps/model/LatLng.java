/*
 * Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), which is not on Maven
 * Central. Same package and member names as the real API, only the members the app calls
 * (_mq.ui.survey.GoogleMapsFullScreenActivity); no map is drawn.
 */
package com.google.android.gms.maps.model;

/** A geographic position (degrees). */
public final class LatLng {

	public final double latitude;

	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
		double lng = longitude;
		if (lng < -180.0 || lng >= 180.0) {
			lng = ((lng - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
		}
		this.longitude = lng;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof LatLng)) {
			return false;
		}
		LatLng other = (LatLng) o;
		return Double.doubleToLongBits(latitude) == Double.doubleToLongBits(other.latitude)
				&& Double.doubleToLongBits(longitude) == Double.doubleToLongBits(other.longitude);
	}

	@Override
	public int hashCode() {
		long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
		return (int) (bits ^ (bits >>> 32));
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
