/*
 * Captures a device location as a survey answer and stores it as NMEA text. Once the fine-location
 * permission is granted, the provider registers itself for GPS and network location updates. It
 * keeps the most accurate fix seen so far in the response model and redraws its three rows
 * (quality label, status label, button row) whenever that fix improves. A click on the capture
 * button copies the current fix into a GeoLocation, and a full-screen map activity can then move
 * that point, with the result written back in onActivityResult. prepareSurveyElementResponse
 * serializes the captured location, and onStop unregisters the location updates.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.GeoLocation;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.survey.GoogleMapsFullScreenActivity;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.GPSInputViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.SingleTextViewHolder;
import de.dalvorio.mQuestSurvey.utils.PermissionsHandler;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GPSInputContentProvider extends AbstractSurveyElementContentProvider<GPSInputContentProvider.LocationResponse> implements GpsStatus.Listener, LocationListener {

    private static final int GPS_QUALITY_LABEL_INDEX = 0;
    private static final int GPS_STATUS_LABEL_INDEX = 1;
    private static final int GPS_INPUT_BUTTON_INDEX = 2;
    private static final int VIEW_COUNT = 3;
    /**
     * Request code for the map activity; onActivityResult ignores results carrying any other code.
     */
    private static final byte REQ_SHOW_MAPS = (byte)8;
    private final NumberFormat numberFormat;
    /**
     * Set when the location manager is initialized and updated by GPS status events;
     * isProviderEnabled checks it before falling back to network connectivity.
     */
    private boolean isGPSProviderEnabled = false;

    /**
     * Response model: currentProviderLocation is the best live fix and stays null until the first
     * update; capturedLocation is the saved answer.
     */
    public class LocationResponse {
        private Location currentProviderLocation;
        private GeoLocation capturedLocation;
    }

    public GPSInputContentProvider(ISurveyElement surveyElement) {
        super(surveyElement);
        String applicationLanguage = MQuest.getInstance(getContext()).getBaseFactory().getMQuestPropertiesDAO().getApplicationLanguage();
        numberFormat = NumberFormat.getInstance(new Locale(applicationLanguage));
        // One fraction digit, so an accuracy of 12.34 is shown as "12.3" (with a comma in
        // languages that use one).
        numberFormat.setMaximumFractionDigits(1);
    }

    @Override
    protected void initResponseSectionModel() {
        data.setResponse(new LocationResponse());
        String surveyElementResponseText = this.data.getSurveyElementResponseText();
        // Restores an answer saved earlier, so the status label and the button texts reflect it on
        // first display.
        this.data.getResponse().capturedLocation = GeoLocation.fromNMEA(surveyElementResponseText);
    }

    private boolean hasCapturedLocation() {
        return this.data.getResponse().capturedLocation != null;
    }
    private boolean canEditLocation() {
        return SurveyModel.getBoolProperty(this.data.getSurveyElement(), "questioning_question_location_edit_enabled", false);
    }
    private boolean canInstantEdit() {
        return SurveyModel.getBoolProperty(this.data.getSurveyElement(), "questioning_question_location_instant_edit", false);
    }

    @Override
    public void onStart() {
        checkPermission();
    }

    private void initializeLocationManager(){
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        isGPSProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); // GpsStatus listeners throw for targetSdk >= 31
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // A minimum time and distance of 0 ask for every update; both providers feed
            // onLocationChanged, which keeps only the more accurate fixes.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        }
    }

    @Override
    public List<String> requiredPermissionsAtStart() {
        // The same single permission serves both at start and on later checks; bindGPSQualityLabel
        // converts it to an array to test it.
        return new ArrayList<String>(){{ add("android.permission.ACCESS_FINE_LOCATION"); }};
    }
    @Override
    public List<String> requiredPermissions() {
        return this.requiredPermissionsAtStart();
    }

    @Override
    public byte permissionRequestCode() {
        // permissionsChecked accepts this code and also code 2.
        return 4;
    }

    @Override
    public void onStop() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // One call unregisters both provider registrations, since this object is the listener for
        // each.
        locationManager.removeUpdates(this);
    }

    @Override
    protected int getResponseSectionViewCount() {
        return VIEW_COUNT;
    }
    @Override
    protected int getResponseViewType(int surveyElementPosition) {
        // Both labels use the single-text type 9003 and the button row uses 710;
        // bindViewInResponseSectionAt casts the holders to match these types.
        switch (surveyElementPosition) {
            case GPS_QUALITY_LABEL_INDEX:
                return 9003;
            case GPS_STATUS_LABEL_INDEX:
                return 9003;
            case GPS_INPUT_BUTTON_INDEX:
                return 710;
            default:
                return 99;
        }
    }

    @Override
    protected void bindViewInResponseSectionAt(int surveyElementPosition, AbstractViewHolder surveyElementViewHolder) {
        switch(surveyElementPosition) {
            case GPS_QUALITY_LABEL_INDEX:
                this.bindGPSQualityLabel((SingleTextViewHolder) surveyElementViewHolder);
                break;
            case GPS_STATUS_LABEL_INDEX:
                this.bindStatusLabel((SingleTextViewHolder) surveyElementViewHolder);
                break;
            case GPS_INPUT_BUTTON_INDEX:
                this.bindButtons((GPSInputViewHolder) surveyElementViewHolder);
                break;
        }
    }
    /**
     * Text precedence: no permission gives the denied text, a disabled provider gives GPS_FAILED,
     * no fix yet gives the waiting text, and otherwise the accuracy is shown, e.g. 4.56 becomes
     * GPS_ACCURACY + "4.6 m".
     */
    private void bindGPSQualityLabel(SingleTextViewHolder holder) {
        String permission[] = this.requiredPermissionsAtStart().toArray(new String[0]);
        String text;
        boolean hasPermission = PermissionsHandler.hasAllPermissions(this.activity, permission);
        if(hasPermission) {
            boolean providerEnabled = this.isProviderEnabled();
            if(!providerEnabled) {
                text = I18NTexts.getI18NText("GPS_FAILED");
            } else {
                boolean waitingForSignal = this.data.getResponse().currentProviderLocation == null;
                if (waitingForSignal) {
                    text = I18NTexts.getI18NText("GPS_QUALITY_LABEL") + I18NTexts.getI18NText("GPS_WAITING_FOR_SIGNAL");
                } else {
                    String accuracy = numberFormat.format(this.data.getResponse().currentProviderLocation.getAccuracy());
                    text = I18NTexts.getI18NText("GPS_ACCURACY") + accuracy + " m";
                }
            }
        }
        else {
            text = I18NTexts.getI18NText("GPS_PERMISSION_DENIED_TEXT");
        }
        holder.setText(text);
    }
    private void bindStatusLabel(SingleTextViewHolder surveyElementViewHolder) {
        boolean hasGPSLocation = this.hasCapturedLocation();
        if(hasGPSLocation) {
            surveyElementViewHolder.setText(I18NTexts.getI18NText("GPS_SAVED"));
        }
        else {
            surveyElementViewHolder.setText("");
        }
    }

    /**
     * The capture button text switches to "save again" once a location is captured. The row is
     * enabled only while a provider is available and a live fix exists, and then follows
     * disableResponseSection.
     */
    private void bindButtons(GPSInputViewHolder holder) {
        boolean hasGPSLocation = this.hasCapturedLocation();

        if (hasGPSLocation) {
            holder.captureButton.setText(i18n("GPS_SAVE_POSITION_AGAIN_BUTTON_TEXT"));
        } else {
            holder.captureButton.setText(i18n("GPS_SAVE_POSITION_BUTTON_TEXT"));
        }
        this.bindEditButton(holder, hasGPSLocation);

        boolean isProviderEnabled = this.isProviderEnabled();
        if (!isProviderEnabled) {
            holder.setEnabled(false);
        } else {
            // Provider enabled
            if(this.data.getResponse().currentProviderLocation == null) {
                holder.setEnabled(false);
            } else {
                if (!hasGPSLocation) {
                    holder.setEnabled(!super.disableResponseSection());
                } else {
                    holder.setEnabled(!super.disableResponseSection());
                }
            }
        }
    }

    /**
     * The edit button appears only when the element property allows editing and a location has
     * already been captured.
     */
    private void bindEditButton(GPSInputViewHolder holder, boolean hasGPSLocation) {
        boolean editEnabled = this.canEditLocation();
        if (!editEnabled) {
            holder.editButton.setVisibility(View.GONE);
            return;
        }

        if (hasGPSLocation) {
            holder.editButton.setText(i18n("GPS_EDIT_POSITION"));
            holder.editButton.setVisibility(View.VISIBLE);
        } else {
            holder.editButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void resetChoiceForCoding(boolean isCheatDetectionStart) {
        // No implementation
    }

    @Override
    protected void prepareSurveyElementResponse() {
        GeoLocation capturedLocation = this.data.getResponse().capturedLocation;
        // An empty string is stored when nothing was captured.
        String locationAsNMEA = capturedLocation != null? capturedLocation.toNMEA() : "";
        this.data.getSurveyElement().getResponse().setResponseText(locationAsNMEA);
    }

    /**
     * True when the GPS flag is set; otherwise true when Wi-Fi or mobile data is connected or
     * connecting. The network check reflects connectivity, not the state of the network location
     * provider.
     */
    private boolean isProviderEnabled() {
        if(this.isGPSProviderEnabled) return true;

        ConnectivityManager connectivityManager = (ConnectivityManager) this.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(info != null && info.isConnectedOrConnecting()) return true;
        info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return  info != null && info.isConnectedOrConnecting();
    }

    @Override
    protected void onResponseItemClicked(int position, View view) {
        if(view.getId() == R.id.gps_edit_location_button) {
            this.openGoogleMapsScreen(this.data.getResponse().capturedLocation);
        } else if(view.getId() == R.id.gps_capture_location_button) {
            boolean isProviderEnabled = this.isProviderEnabled();
            if(!isProviderEnabled) {
                // Redraws so the labels show GPS_FAILED and the buttons disable.
                notifyResponseItemRangeChanged(0, this.getResponseSectionViewCount());
                return;
            }
            // The capture button is enabled only when this fix is non-null (see bindButtons).
            Location locationProviderLocation = this.data.getResponse().currentProviderLocation;
            int satelliteCount = 0;
            String time;

            // Fix flag 1 for a GPS fix and 0 for a network fix.
            boolean isGPSProvider = locationProviderLocation.getProvider().equals(LocationManager.GPS_PROVIDER);
            Bundle bundle = locationProviderLocation.getExtras();
            // The satellite count comes from the "satellites" extra and stays 0 when it is absent.
            if(bundle != null && bundle.containsKey("satellites")) {
                satelliteCount = bundle.getInt("satellites");
            }

            long locationTime = locationProviderLocation.getTime();
            // The fix time is formatted in UTC, e.g. a fix at 01:55:30 UTC gives "015530".
            SimpleDateFormat gpsFormatTime = new SimpleDateFormat("HHmmss", Locale.ENGLISH); // format 015530
            gpsFormatTime.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date gpsDate = new Date(locationTime);
            time = gpsFormatTime.format(gpsDate);

            // Altitude is stored as 0; accuracy is copied from the fix.
            this.data.getResponse().capturedLocation = new GeoLocation(locationProviderLocation.getLatitude(), locationProviderLocation.getLongitude(),
                    0D, time, isGPSProvider? 1 : 0, satelliteCount, locationProviderLocation.getAccuracy());

            // With instant edit, the map opens at once and both the redraw and triggerReaction are
            // skipped here; onActivityResult triggers the reaction only after an OK result.
            if(canInstantEdit()) {
                this.openGoogleMapsScreen(this.data.getResponse().capturedLocation);
                return;
            }
            notifyResponseItemRangeChanged(0, this.getResponseSectionViewCount());
            triggerReaction();
        }
    }

    @Override
    public void onGpsStatusChanged(int event) {
        if (event == GpsStatus.GPS_EVENT_STARTED) {
            isGPSProviderEnabled = true;
        }else if (event == GpsStatus.GPS_EVENT_STOPPED)  {
            isGPSProviderEnabled = false;
        }
    }
    @Override
    public void onLocationChanged(Location location) {
        Location currentProviderLocation = this.data.getResponse().currentProviderLocation;
        // Replaces the fix only when none exists or the new accuracy radius is strictly smaller,
        // e.g. 8 m replaces 15 m but another 15 m does not. Rows are redrawn only on replacement.
        if(currentProviderLocation == null || location.getAccuracy() < currentProviderLocation.getAccuracy()) {
            this.data.getResponse().currentProviderLocation = location;
            this.notifyResponseItemRangeChanged(0, this.getResponseSectionViewCount());
        }
    }

    @Override
    public void onProviderEnabled(String provider) {}
    @Override
    public void onProviderDisabled(String provider) {}
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}
    @Override
    public void permissionsChecked(byte requestCode, String[] permission, boolean isAllGranted) {
        // Handles this provider's code 4 and also code 2.
        if(requestCode != this.permissionRequestCode() && requestCode != 2)
            return;
        if(isAllGranted) {
            this.initializeLocationManager();
        }
        // Redraws even when denied, so the quality label shows the permission-denied text.
        this.notifyResponseItemRangeChanged(0, this.getResponseSectionViewCount());
    }
    @Override
    public void contentProviderStartPermissionsChecked(int requestCode, String[] permission, boolean isGranted) {
        // Only code 2 is handled here.
        if(requestCode != 2)
            return;
        if(isGranted)
            this.initializeLocationManager();
        this.notifyResponseItemRangeChanged(0, this.getResponseSectionViewCount());
    }

    private void openGoogleMapsScreen(GeoLocation capturedLocation) {
        // Guards the edit path, which can be reached when no location is captured.
        if(capturedLocation == null) {
            this.toast("Location not available!");
            return;
        }
        Intent intent = new Intent(this.activity, GoogleMapsFullScreenActivity.class);
        intent.putExtra("TITLE", this.data.getSurveyElement().getHeader());
        intent.putExtra("LATITUDE", capturedLocation.getLatitude());
        intent.putExtra("LONGITUDE", capturedLocation.getLongitude());
        // The zoom comes from the element property and defaults to 20.
        intent.putExtra("ZOOM_LEVEL", this.getInitialMapZoom());

        super.startActivityForResult(intent, REQ_SHOW_MAPS);
    }
    private float getInitialMapZoom() {
        return ElementPropertiesReader.getFloatValue(this.data.getSurveyElement(), "questioning_question_location_map_zoom", 20f);
    }

    @Override
    public void onActivityResult(byte requestCode, int resultCode, Intent data) {
        // The base class gets every result before the code filter is applied.
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode != REQ_SHOW_MAPS)
            return;

        // -1 is Activity.RESULT_OK; other results leave the captured location unchanged.
        if(resultCode == -1) {
            double updatedLatitude = data.getDoubleExtra("LATITUDE", Double.MIN_VALUE);
            double updatedLongitude = data.getDoubleExtra("LONGITUDE", Double.MIN_VALUE);
            // Double.MIN_VALUE serves as the missing-extra default, so a result lacking either
            // coordinate is rejected.
            if(updatedLatitude == Double.MIN_VALUE || updatedLongitude == Double.MIN_VALUE) {
                this.toast("Invalid coordinates");
                return;
            }
            // Only latitude and longitude are changed in place; the time, fix flag, satellite
            // count and accuracy from the capture are kept.
            this.data.getResponse().capturedLocation.setLatitude(updatedLatitude);
            this.data.getResponse().capturedLocation.setLongitude(updatedLongitude);
            this.toast(i18n("GPS_POSITION_UPDATED"));
            triggerReaction();
        }
    }
}
