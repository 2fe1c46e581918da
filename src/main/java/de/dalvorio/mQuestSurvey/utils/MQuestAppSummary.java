/*
 * Collects device, network and server-configuration details as localized strings for a status
 * summary, and builds an error text for when no connection is available. The constructor caches
 * the telephony and Wi-Fi managers and the properties DAO, and reads the active network info once.
 * Answers about data transmission therefore reflect the moment of construction, not later network
 * changes. getCurrentConnectionType makes the central decision, and
 * getCurrentConnectionTypeAsString and getSignalStrength re-run it on every call. The mobile
 * signal rating reads gsmSignalStrength, which changes only through setGsmSignalStrength, so
 * callers must push a value before that rating means anything.
 */
package de.dalvorio.mQuestSurvey.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuestSurvey.adaptor.EnvAdaptorAndroidImpl;
import de.dalvorio.mQuestSurvey.branding.MQuestBrandingConfiguration;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;

public class MQuestAppSummary {
    
    /**
     * Codes produced by getCurrentConnectionType and mapped to labels in
     * getCurrentConnectionTypeAsString. The sync-tool code and both tethering codes share the same
     * USB label, so callers that need to tell them apart must use the int value.
     */
    public static final int CONNECTION_DISCONNECTED = 0;
    public static final int CONNECTION_WIFI = 1;
    public static final int CONNECTION_MOBILE = 2;
    public static final int CONNECTION_TETHERING = 3;
    public static final int CONNECTION_TETHERING_ACTIVE = 4;
    public static final int CONNECTION_USB_ETHERNET = 5;
    public static final int CONNECTION_MQUEST_SYNC_TOOL_VIA_ADB = 6;
    
    private TelephonyManager telephonyMgr;
    private WifiManager wifiMgr;
    private IMQuestPropertiesDAO propertiesDAO;
    private Activity activity;
    private NetworkInfo netInfo;
    
    /**
     * Starts at 99, which getMobileSignalStrength maps to the unknown text. The rating stays
     * unknown until setGsmSignalStrength supplies a reading.
     */
    private int gsmSignalStrength = 99;
    
    public MQuestAppSummary(Activity activity) {

        this.activity = activity;
        this.propertiesDAO = MQuest.getInstance(activity).getBaseFactory().getMQuestPropertiesDAO();
        this.wifiMgr = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.telephonyMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        ConnectivityManager dataMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active. isDataTransmissionEnabled
        // treats null as not connected. The value is never refreshed after construction.
        this.netInfo = dataMgr.getActiveNetworkInfo();
    }

    
    public String getMquestVersion(){
        StringBuilder sb = new StringBuilder();        
        sb.append("21.5.2").append(" ").append(MQuestBrandingConfiguration.mQuestClientAboutNameSuffixWildcard);
        sb.append("\n").append("Build com.example.survey - 2022-04-26 10:15");
        return sb.toString();
    }
    
    
    public String getMandator(){
        return this.propertiesDAO.getMandator();
    }
    
    
    public String getHost(){
    	String retVal;
    	try{
        	// The DAO throws MQuestServiceException when no gateway host is set. That case is
        	// shown as the localized not-configured text instead of failing the summary.
        	retVal = this.propertiesDAO.getServiceGatewayHost();
    	}catch(MQuestServiceException e){
    		retVal = I18NTexts.getI18NText("SUMMARY_MSG_NOT_CONFIGURED");
    	}
        return retVal;
    }

   
    public String getPort(){
    	String retVal;
    	// Unlike host and user, the port is read without a catch and converted directly to its
    	// decimal string.
    	retVal = String.valueOf(this.propertiesDAO.getServiceGatewayPort());
        return retVal;
    }   
    

    public String getUser(){
    	String retVal;
    	try{
        	retVal = this.propertiesDAO.getServiceGatewayUser();
    	}catch(MQuestServiceException e){
    		retVal = I18NTexts.getI18NText("SUMMARY_MSG_NOT_CONFIGURED");
    	}
        return retVal;
    }
    
    
    public String getSslInfo(){
        if(this.propertiesDAO.isSSLEnabled()){
            return I18NTexts.getI18NText("SUMMARY_MSG_ACTIVATED");
        }else{
            return I18NTexts.getI18NText("SUMMARY_MSG_DEACTIVATED");
        }
    }  


    public String getCurrentConnectionTypeAsString() {
        switch (getCurrentConnectionType()) {
        case CONNECTION_WIFI:
            return I18NTexts.getI18NText("SUMMARY_MSG_CONNECTION_TYPE_WLAN");
        case CONNECTION_MOBILE:
            return I18NTexts.getI18NText("SUMMARY_MSG_CONNECTION_TYPE_MOBILE");
        case CONNECTION_MQUEST_SYNC_TOOL_VIA_ADB:
            return I18NTexts.getI18NText("SUMMARY_MSG_CONNECTION_TYPE_USB");
        case CONNECTION_TETHERING:
            return I18NTexts.getI18NText("SUMMARY_MSG_CONNECTION_TYPE_USB");
        case CONNECTION_TETHERING_ACTIVE:
            return I18NTexts.getI18NText("SUMMARY_MSG_CONNECTION_TYPE_USB");
        case CONNECTION_USB_ETHERNET:
            return I18NTexts.getI18NText("SUMMARY_MSG_CONNECTION_TYPE_USB_ETHERNET");
        default:
            return I18NTexts.getI18NText("SUMMARY_MSG_NO_CONNECTION");
        }
    }
    
    
    /**
     * Checks in a fixed order. Wi-Fi wins first. Next, a connected active network counts as mobile
     * when mobile data is up, otherwise as USB Ethernet. Next comes tethering, when the device is
     * tethered or tethering is configured, and the controller reports it supported. Last comes the
     * configured sync tool, else disconnected. Example: Wi-Fi off and a snapshot showing a
     * connected network while mobile data is down gives CONNECTION_USB_ETHERNET.
     */
    public int getCurrentConnectionType() {
        ManagementController controller = ManagementController.getInstance(activity);
        if(isWifiConnected()){
            return CONNECTION_WIFI;
        }else{
            if(isDataTransmissionEnabled()){
                if(this.isMobileConnected()){
                    return CONNECTION_MOBILE;
                } else {
                    return CONNECTION_USB_ETHERNET;
                }
            }else{
                if((controller.isTethered(this.activity) || isTetheringConfigured()) && controller.isTetheringSupported(this.activity)){
                    return CONNECTION_TETHERING_ACTIVE;
                } else {
                    // The configured USB connection type string selects the sync tool when it
                    // equals "sync_tool". isTetheringConfigured compares the same key against
                    // "tethering".
                    if(propertiesDAO.getUTF(MQuestConfigurationKeys.ANDROID_USB_CONNECTION_TYPE, true, true)
                        .equals("sync_tool")) {
                        return CONNECTION_MQUEST_SYNC_TOOL_VIA_ADB;
                    } else {
                        return CONNECTION_DISCONNECTED; // no active connection
                    }
                }
            }
        }
    }
    
    
    public String getSignalStrength() {
        // Signal strength is only rated for Wi-Fi and mobile. Every other connection type yields
        // an empty string.
        int connectionType = getCurrentConnectionType();
        switch(connectionType) {
            case CONNECTION_WIFI:
                return getWifiSignalStrength();
            case CONNECTION_MOBILE:
                return getMobileSignalStrength();
            default:
                return "";
        }
    }
    
    /**
     * Maps the GSM signal strength to a textual rating.
     */
    public String getMobileSignalStrength() {
        // Buckets the stored value: 0 or less means no connection, 1–4 poor, 5–7 fair, 8–11 good,
        // 12–98 excellent, and 99 or above unknown. Example: 10 fails the <5 and <8 tests and
        // passes <12, so it is rated good.
        if (this.gsmSignalStrength <= 0)
        {
            return I18NTexts.getI18NText("SUMMARY_MSG_NO_CONNECTION");
        } else if (this.gsmSignalStrength < 5)
        {
            return I18NTexts.getI18NText("SUMMARY_MSG_SIGNAL_STRENGTH_POOR");
        } else if (this.gsmSignalStrength < 8)
        {
            return I18NTexts.getI18NText("SUMMARY_MSG_SIGNAL_STRENGTH_FAIR");
        } else if (this.gsmSignalStrength < 12)
        {
            return I18NTexts.getI18NText("SUMMARY_MSG_SIGNAL_STRENGTH_GOOD");
        } else if (this.gsmSignalStrength < 99)
        {
            return I18NTexts.getI18NText("SUMMARY_MSG_SIGNAL_STRENGTH_EXCELLENT");
        }
        return I18NTexts.getI18NText("SUMMARY_MSG_UNKNOWN");
    }
    
    public String getMobileSignalStrengthRaw() {
        return String.valueOf(this.gsmSignalStrength);
    }
    
    public String getWifiSignalStrength() {
        // RSSI is in dBm, so larger (less negative) is stronger. Example: -60 is above -70 but not
        // above -55, so it is rated good. -99 or lower is treated as no signal.
        int signalStrength = this.wifiMgr.getConnectionInfo().getRssi();
        
        if(signalStrength<=-99){ // no signal
            return I18NTexts.getI18NText("SUMMARY_MSG_NO_CONNECTION");
        }else if(signalStrength<=-85){
            return I18NTexts.getI18NText("SUMMARY_MSG_SIGNAL_STRENGTH_POOR");
        }else if(signalStrength<=-70){
            return I18NTexts.getI18NText("SUMMARY_MSG_SIGNAL_STRENGTH_FAIR");
        }else if(signalStrength<=-55){
            return I18NTexts.getI18NText("SUMMARY_MSG_SIGNAL_STRENGTH_GOOD");
        }else{
            return I18NTexts.getI18NText("SUMMARY_MSG_SIGNAL_STRENGTH_EXCELLENT");
        }
    }
    
    public String getWifiSignalStrengthRaw() {
        WifiInfo wifiInfo = this.wifiMgr.getConnectionInfo();
        return String.valueOf(wifiInfo.getRssi());
    }


    public String getDeviceModel(){
        String retVal = Build.MODEL;
        if(retVal ==null || "".equals(retVal)){
            retVal =I18NTexts.getI18NText("SUMMARY_MSG_UNKNOWN");
        }
        return retVal;
    }

    public String getManufacturer(){
        String retVal = Build.MANUFACTURER;
        if(retVal ==null || "".equals(retVal)){
            retVal =I18NTexts.getI18NText("SUMMARY_MSG_UNKNOWN");
        }
        return retVal;
    }

    public String getDeviceID(){
        return AbstractEnvAdaptorFactory.getInstance().getDeviceId();
    }

    public String getSimStateAsString(){
        String retVal = null;
        
        // Looks up a fresh TelephonyManager from the activity instead of using the cached field;
        // both come from the same system service.
        TelephonyManager telephonyManager = (TelephonyManager) this.activity.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        // The default label sits between cases, but Java still tries every case label first. READY
        // and ABSENT get their own texts, while PUK, PIN and network lock all map to not-ready.
        // Any other state maps to unknown.
        switch (simState) {
            case TelephonyManager.SIM_STATE_READY:
                retVal = I18NTexts.getI18NText("SUMMARY_MSG_SIM_READY");
                break;
            default:
                retVal = I18NTexts.getI18NText("SUMMARY_MSG_UNKNOWN");
                break;
            case TelephonyManager.SIM_STATE_ABSENT:
                retVal = I18NTexts.getI18NText("SUMMARY_MSG_SIM_ABSENT");
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                retVal = I18NTexts.getI18NText("SUMMARY_MSG_SIM_NOT_READY");
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                retVal = I18NTexts.getI18NText("SUMMARY_MSG_SIM_NOT_READY");
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                retVal = I18NTexts.getI18NText("SUMMARY_MSG_SIM_NOT_READY");
                break;
        }
        
        return retVal;
    }

    public String getDate(){
        return new Date().toString();
    }

    
	public boolean isWifiConnected() {
		return EnvAdaptorAndroidImpl.checkWifiConnectivity(wifiMgr);
	}

    public String getWifiInfoEnabled(){
        if(this.wifiMgr.isWifiEnabled()) {
            return I18NTexts.getI18NText("SUMMARY_MSG_ACTIVATED");
        }else{
            return I18NTexts.getI18NText("SUMMARY_MSG_DEACTIVATED");
        }
    }
    
    public String getMobileInfoEnabled(){
        if(isMobileConnected()) {
            return I18NTexts.getI18NText("SUMMARY_MSG_ACTIVATED");
        }else{
            return I18NTexts.getI18NText("SUMMARY_MSG_DEACTIVATED");
        }
    }
    
    public boolean isMobileConnected(){
        // Do not access the TelephonyManager if there is no mobile hardware (like
        // for tablets without sim card):
        if (!ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_MOBILE)
         || telephonyMgr.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return false;
        }
        
        // querying the data state may throw a SecurityException on some devices
        try {
            final int dataState = telephonyMgr.getDataState();
            // CONNECTING counts as connected, so a link still being set up already reports mobile.
            return dataState == TelephonyManager.DATA_CONNECTED ||
                   dataState == TelephonyManager.DATA_CONNECTING;
        } catch(SecurityException e) {
            // When the data state cannot be read, mobile is assumed connected. In that case
            // getCurrentConnectionType reports CONNECTION_MOBILE whenever the network snapshot is
            // connected.
            return true;
        }
    }
    
    public boolean isDataTransmissionEnabled(){
        boolean retVal = false;
        if(this.netInfo!=null) {
            retVal = this.netInfo.isConnected();
        }
        return retVal;
    }
    
    public String getDataTransmissionInfo(){
        String retVal;
        if(isDataTransmissionEnabled()) {
            retVal = I18NTexts.getI18NText("SUMMARY_MSG_ACTIVATED");
        }else{
            retVal = I18NTexts.getI18NText("SUMMARY_MSG_DEACTIVATED");
        }
        return retVal;
    }
   
    public boolean isMobileRoamingEnabled(){
        return this.telephonyMgr.isNetworkRoaming();
    }
    
    public String getMobileDataRoamingInfo(){
        if(isMobileRoamingEnabled()) {
            return I18NTexts.getI18NText("SUMMARY_MSG_ACTIVATED");
        }else{
            return I18NTexts.getI18NText("SUMMARY_MSG_DEACTIVATED");
        }
    }
    
    public String getAPN(){
        String retVal = I18NTexts.getI18NText("SUMMARY_MSG_UNKNOWN");
        Cursor c = null;
        try {
            // Asks the carriers content provider for the APN of the row flagged current=1. A null
            // cursor or an empty result leaves the unknown text in place. The finally block closes
            // the cursor on every path, including exceptions.
            c = this.activity.getContentResolver().query(Uri.parse("content://telephony/carriers"), 
                                                   new String[] { "apn" }, "current=1",
                                                   null, null);
            if (c != null && c.moveToFirst()) {
                retVal = c.getString(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return retVal;
    }

    public String getIpAddress() {
        String retVal = I18NTexts.getI18NText("SUMMARY_MSG_NO_CONNECTION");
        
        try {
            // Walks every interface and every address and overwrites retVal each time. The last
            // non-loopback address enumerated wins, and it may be IPv4 or IPv6. A SocketException
            // keeps the no-connection text.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    
					if (!inetAddress.isLoopbackAddress()) {
						String ip = inetAddress.getHostAddress().toString();
						retVal = ip;
					}
                }
            }
        } catch (SocketException ex) {
            
        }

        return retVal;
    }

    public String getWifiMac() {
        WifiInfo wifiInfo = this.wifiMgr.getConnectionInfo();
        String retVal = wifiInfo.getMacAddress();
        // A null or empty MAC is replaced by the unknown text so the summary never shows a blank
        // field.
        if(retVal==null || retVal.length()==0) {
            retVal = I18NTexts.getI18NText("SUMMARY_MSG_UNKNOWN");
        }
        return retVal;
    }

    public String getMobileDataStateInfo(){
        // The "N/A" fallback is a literal, not a localized text. It appears only when reading the
        // data state throws SecurityException.
        String retVal = "N/A";
        
        // querying the data state may throw a SecurityException on some devices
        try {
            // As in isMobileConnected, CONNECTING is reported with the same connected text as
            // CONNECTED.
            switch (this.telephonyMgr.getDataState()) {
                case TelephonyManager.DATA_CONNECTED:
                    retVal = I18NTexts.getI18NText("SUMMARY_MSG_CONNECTED");
                    break;
                case TelephonyManager.DATA_CONNECTING:
                    retVal = I18NTexts.getI18NText("SUMMARY_MSG_CONNECTED");
                    break;
                default:
                    retVal = I18NTexts.getI18NText("SUMMARY_MSG_NO_CONNECTION");
                    break;
            }
        } catch(SecurityException e) {
            retVal = "N/A";
        }
        
        return retVal;
    }

    public String getMobileCarrier(){
        String retVal;
        retVal = this.telephonyMgr.getNetworkOperatorName();
        if(retVal==null || retVal.length()==0) {
            retVal = I18NTexts.getI18NText("SUMMARY_MSG_UNKNOWN");
        }
        return retVal;
    }
    
    public String getAndroidVersion(){
        return Build.VERSION.RELEASE;
    }

    /**
     * The only way the mobile rating changes. The value is stored as given, with no range check,
     * and getMobileSignalStrength buckets it.
     */
    public void setGsmSignalStrength(int gsmSignalStrength) {
        this.gsmSignalStrength = gsmSignalStrength;
    }
    
    public boolean isTetheringConfigured(){
        return this.propertiesDAO.getUTF(MQuestConfigurationKeys.ANDROID_USB_CONNECTION_TYPE,true, true)
            .equals("tethering");
    }
    
    public String getErrorMessage(){
        StringBuilder sb = new StringBuilder();
        
        // With tethering configured, only the USB error is shown. Otherwise the wireless error is
        // used, and a second line with the SIM state is appended only when no SIM is present. That
        // line therefore always reads the absent text.
        if(isTetheringConfigured()) {
            sb.append(I18NTexts.getI18NText("ERROR_NO_CONNECTION_USB"));
        } else {
            sb.append(I18NTexts.getI18NText("ERROR_NO_CONNECTION_WIRELESS"));
            
            if (telephonyMgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                sb.append("\n").append(I18NTexts.getI18NText("SUMMARY_MSG_SIM_TITLE"));
                sb.append(": ").append(getSimStateAsString());
            }
        }
        
        return sb.toString();
    }


    /**
     * Checks for {@link android.os.Build.VERSION_CODES#HONEYCOMB}, {@link android.os.Build.VERSION_CODES#HONEYCOMB_MR1}
     * or {@link android.os.Build.VERSION_CODES#HONEYCOMB_MR2}.
     * 
     * @return true for the API levels 11, 12 or 13 (Android 3.x).
     */
    public static final boolean isAndroid3HoneycombDevice() {
        // The three Honeycomb codes fall through to one shared true. Every other API level returns
        // false.
        switch (Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.HONEYCOMB:
            case Build.VERSION_CODES.HONEYCOMB_MR1:
            case Build.VERSION_CODES.HONEYCOMB_MR2:
                return true;
            default:
                return false;
        }
    }
}
