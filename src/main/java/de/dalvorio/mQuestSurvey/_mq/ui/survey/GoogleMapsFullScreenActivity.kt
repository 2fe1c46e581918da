/*
 * Shows a full-screen map in which the user picks a location and returns it to the calling
 * activity. onCreate inflates the map layout into the stub and requests the map asynchronously.
 * onMapReady then stores the map, applies the saved map type, registers the click and drag
 * listeners, and places a fixed marker at any location passed in the intent. Taps create or move a
 * single draggable marker. The done button returns that marker's coordinates as the result. The
 * options menu toggles satellite view, and the chosen map type is saved in preferences.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewStub
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import de.dalvorio.mQuestSurvey.R
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity
import de.dalvorio.mQuestSurvey.utils.MQuestPreferences

/**
 * Registers itself as the map's ready, click, long-click and marker-drag listener.
 */
class GoogleMapsFullScreenActivity : AbstractAppCompatActivity(),
    OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener,
    GoogleMap.OnMarkerDragListener {

    companion object {
        const val LATITUDE = "LATITUDE"
        const val LONGITUDE = "LONGITUDE"
        const val ZOOM_LEVEL = "ZOOM_LEVEL"
        const val TITLE = "TITLE"

        /**
         * Used when the caller passes no ZOOM_LEVEL extra.
         */
        const val DEFAULT_ZOOM_LEVEL = 20f
        const val MENU_TOGGLE_SATELLITE = 101
    }

    override fun getFabDrawableId(): Int {
        return R.drawable.baseline_done_white_24;
    }

    private var googleMap: GoogleMap? = null
    private var mapFragment: SupportMapFragment? = null;

    /**
     * Marks the location passed in by the caller. It cannot be dragged and fades to half opacity
     * once the user places their own marker.
     */
    private var presetMarker: Marker? = null;
    /**
     * Stays null until the first tap. Its position is the only value returned as the result.
     */
    private var mutableMarker: Marker? = null;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        getCustomTitle()?.let { title = it }

        initFab()


        // Create new root
        val stub: ViewStub = findViewById<ViewStub>(R.id.mq_root_stub)!!
        // The layout must be inflated before the fragment lookup below, otherwise findFragmentById
        // returns null and the map is never requested.
        stub.setLayoutResource(R.layout.mq_googlemaps_fullscreen)
        stub.inflate()

        // Ask for the Map to be initalized
        mapFragment = supportFragmentManager.findFragmentById(R.id.mq_google_maps_view) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
    }

    private fun getPresetLocation(): LatLng? {
        // Double.MIN_VALUE (the smallest positive double) stands for a missing extra, so a
        // coordinate exactly equal to it also counts as absent.
        val latitude = intent.getDoubleExtra(LATITUDE, Double.MIN_VALUE);
        val longitude = intent.getDoubleExtra(LONGITUDE, Double.MIN_VALUE);

        // Both extras are required. For example, a latitude without a longitude yields null and no
        // preset marker.
        if (latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE) {
            return null;
        }

        return LatLng(latitude, longitude);
    }

    private fun getZoomLevelConfig(): Float {
        return intent.getFloatExtra(ZOOM_LEVEL, DEFAULT_ZOOM_LEVEL);
    }

    private fun getCustomTitle(): String? {
        return intent.getStringExtra(TITLE);
    }


    private fun initFab() {
        this.getFab().setOnClickListener{view ->
            val result = Intent()
            // If the user never tapped, the result is still RESULT_OK but carries no coordinate
            // extras.
            mutableMarker?.position?.let {
                result.putExtra(LATITUDE, it.latitude)
                result.putExtra(LONGITUDE, it.longitude)
            }

            setResult(Activity.RESULT_OK, result)
            finish()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        cancel()
    }

    private fun cancel() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val toggleSatelliteItem = menu?.add(0, MENU_TOGGLE_SATELLITE, 0, i18n("LOCATION_CAPTURE_MAP_SATELLITE_VIEW"))
        toggleSatelliteItem?.isCheckable = true;
        toggleSatelliteItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Recomputes the checkmark from the live map each time the menu is shown. It is false while
     * the map is not yet ready.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(MENU_TOGGLE_SATELLITE)?.let {
            // Check and mark the Menu if in Satellite Mode
            it.isChecked = googleMap?.mapType == GoogleMap.MAP_TYPE_SATELLITE
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId){
            // Toggles first and then saves, so the stored value is the newly selected type.
            MENU_TOGGLE_SATELLITE -> {
              toggleMapType()
              cacheMapType()
            }
            // The home arrow cancels the same way as the back button.
            android.R.id.home -> cancel()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onMapReady(map: GoogleMap) {
        this.googleMap = map;
        this.googleMap?.uiSettings?.isMapToolbarEnabled = false;
        // Restores the map type saved by cacheMapType, or the normal type on first use.
        this.googleMap?.mapType = getMapType();

        this.googleMap?.setOnMapClickListener(this);
        this.googleMap?.setOnMapLongClickListener(this);
        this.googleMap?.setOnMarkerDragListener(this);

        // Do we have an initial center?
        val location: LatLng? = getPresetLocation();

        if (location != null) {

            // Add a marker in the preset location
            val zoomLevel = getZoomLevelConfig();
            // Added without draggable(true), so this preset marker stays fixed.
            presetMarker = map.addMarker(MarkerOptions().position(location).title(
                i18n("LOCATION_CAPTURE_MAP_CAPTURED_POSITION")
            ));

            // Move the camera, maintain the zoom level and animate the camera to the location.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, zoomLevel))
        }
        else {
            // Without a preset, the camera keeps its default position and the user starts from an
            // empty map.
            toast("No location preset found!")
        }

    }

    //////////////////////////////
    // Map Marker Interactions

    override fun onMapLongClick(longClickPosition: LatLng) {
        // A long press behaves exactly like a tap.
        onMapClick(longClickPosition);
    }

    override fun onMapClick(clickPosition: LatLng) {

        this.googleMap?.let {
            // The first tap creates the draggable marker and shows the done button. Later taps
            // only move the existing marker.
            if (mutableMarker == null) {
                mutableMarker = it.addMarker(MarkerOptions().draggable(true).position(clickPosition).title(
                    i18n("LOCATION_CAPTURE_MAP_NEW_POSITION")));

                presetMarker?.alpha = 0.5f;

                // Change visibility of Fab
                setFabVisibilty(true);
            }
            else {
                mutableMarker?.position = clickPosition;
            }
        }

    }

    override fun onMarkerDragStart(marker: Marker) {
        // Nothing to do
    }

    override fun onMarkerDrag(marker: Marker) {
        // Recenters the camera on the marker while it is dragged, keeping the current zoom.
        this.googleMap?.animateCamera(CameraUpdateFactory.newLatLng(marker.position));
    }

    override fun onMarkerDragEnd(marker: Marker) {
        // Nothing to do
    }

    //////////////////////////
    // Map Type

    private fun getMapType() : Int {
        // Stored under the same key that cacheMapType writes.
        return MQuestPreferences().getPreferenceValue(this, "mQuestLocationCaptureMapType", GoogleMap.MAP_TYPE_NORMAL);
    }

    private fun toggleMapType() {
        this.googleMap?.let {
            // Any type other than normal switches to normal. For example, satellite becomes normal
            // and normal becomes satellite.
            it.mapType = if (it.mapType == GoogleMap.MAP_TYPE_NORMAL) GoogleMap.MAP_TYPE_SATELLITE else GoogleMap.MAP_TYPE_NORMAL
        }
    }

    private fun cacheMapType() {
        this.googleMap?.let {
            // Does nothing if the map is not yet ready, so no value is saved in that case.
            MQuestPreferences().setPreferenceValue(this, "mQuestLocationCaptureMapType", it.mapType);
        }
    }
}
