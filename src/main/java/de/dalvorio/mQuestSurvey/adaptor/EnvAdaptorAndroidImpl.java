/*
 * Connects the platform-independent mQuest core to Android. It supplies storage paths, device
 * facts, network and TLS setup, database and log copies, backups, and formatting and parsing
 * helpers. Path and device queries go through getApplicationContext, which falls back to the
 * global MQuestApplicationContext when no context was set; many methods then return null, 0, -1 or
 * false when no context is available at all. Storage folders are derived from the optional
 * configuration and created on first access. Full backups are zips with a "databases" and a
 * "media" folder: createBackup writes them and restoreBackup reads them back. Rolling backups are
 * plain timestamped database copies that restoreDatabaseBackupOnCorruption can put back in place
 * of a corrupt database.
 */
package de.dalvorio.mQuestSurvey.adaptor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.samskivert.mustache.Mustache;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.ICalendarAdaptor;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.IElementProperties;
import de.dalvorio.mQuest.base.SurveyLanguage;
import de.dalvorio.mQuest.base.businesslogic.impl.MQuestTaskBL;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.core.MQuestElementProperties;
import de.dalvorio.mQuest.core.adaptor.AbstractAttachmentFileAdaptor;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.adaptor.CalendarStdAdapter;
import de.dalvorio.mQuest.core.adaptor.EnvAdapterInterface;
import de.dalvorio.mQuest.core.io.FileCopyMasterIOException;
import de.dalvorio.mQuest.core.io.FileUtils;
import de.dalvorio.mQuest.core.mese.util.IOUtils;
import de.dalvorio.mQuest.mQuestMobileCore.io.MQuestIOHelper;
import de.dalvorio.mQuest.tasks.TaskParameterParser;
import de.dalvorio.mQuestSurvey.BuildConfig;
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor;
import de.dalvorio.mQuestSurvey.context.MQuestApplicationContext;
import de.dalvorio.mQuestSurvey.context.MQuestContextConfiguration;
import de.dalvorio.mQuestSurvey.dao.adapter.SQLiteDbAccess;
import de.dalvorio.mQuestSurvey.logging.MQuestAndroidLoggingAdaptor;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.DataOutput;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.math.RoundingMode;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Android implementation of the mQuest environment adaptor (environment 7). It is created by name through
 * {@link AbstractEnvAdaptorFactory} and gets its application context and configuration from the mQuest start
 * ({@code MQuestService} / {@code MQuest.initializeForBackgroundMode}).
 */
public class EnvAdaptorAndroidImpl implements EnvAdapterInterface {

    /**
     * Tag for the Android log, used only when the mQuest logging adaptor cannot be reached.
     */
    private static final String LOG_TAG = "EnvAdaptorAndroidImpl";

    /**
     * Used to turn log bytes and Base64 payloads into text and back, so results do not depend on
     * the device's default charset.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** database file of {@link SQLiteDbAccess} */
    public static final String MQUEST_DATABASE_NAME = "mQuestSurvey.db";
    /** database file of the traffic counting (ORMLite helper) */
    public static final String TRAFFIC_DATABASE_NAME = "mquest.db";

    /**
     * Folder name below the app's files root when the configuration names none.
     * getBundleIdentifier falls back to it as well, which is how getBaseStorageDirectory tells
     * that no separate bundle folder is needed.
     */
    private static final String DEFAULT_STORAGE_DIRECTORY_NAME = "mQuest";
    private static final String BACKUP_DIRECTORY_NAME = "Backup";
    private static final String ROLLING_BACKUP_DIRECTORY_NAME = "RollingBackup";
    private static final String MOVE_DIRECTORY_NAME = "Move";
    private static final String FONT_DIRECTORY_NAME = "fonts";
    private static final String NO_MEDIA_FILE_NAME = ".nomedia";

    /**
     * listBackups recognizes backups by this suffix, and restoreBackup appends it when a name is
     * given without it.
     */
    private static final String BACKUP_FILE_EXTENSION = ".zip";
    private static final String BACKUP_ZIP_DATABASE_DIR = "databases";
    private static final String BACKUP_ZIP_MEDIA_DIR = "media";
    private static final String SYNC_BACKUP_NAME = "SyncBackup";
    /**
     * Number of timestamped database copies that rollingBackup keeps; older ones are deleted after
     * each new copy.
     */
    private static final int MAX_ROLLING_BACKUPS = 5;

    /** property in which an edited device id is stored (ManagementController.updateGlobalVariable) */
    private static final String EDITED_DEVICE_ID_PROPERTY = "DEVICE_ID";

    /** language tags such as "de", "en-US", "pt_BR" */
    private static final Pattern LANGUAGE_TAG_PATTERN = Pattern.compile("^[a-zA-Z]{2,3}([-_][a-zA-Z0-9]{2,8})*$");

    /**
     * Shared by all instances and created lazily by getLogger, because the logging factory may not
     * be initialized when this class is loaded.
     */
    private static IMQuestLoggingAdaptor log;

    /**
     * Holds the application context whenever the given context has one; see setApplicationContext.
     */
    private Context applicationContext;
    /**
     * May stay null; then the default folder name is used both for the storage folder and for the
     * bundle.
     */
    private MQuestContextConfiguration configuration;
    /**
     * Set only by a successful initSSL. While it is null, getHTTPSSocketFactory hands out the
     * platform default factory.
     */
    private SSLSocketFactory sslSocketFactory;

    public EnvAdaptorAndroidImpl() {
        super();
    }

    // -------------------------------------------------------------------------
    // Android specific members

    public void setApplicationContext(Context context) {
        // Keeps the application context rather than the context passed in, so this long-lived
        // adaptor does not keep an activity alive. A context that reports no application context
        // is kept as given.
        this.applicationContext = context == null || context.getApplicationContext() == null
                ? context
                : context.getApplicationContext();
    }

    /**
     * Falls back to the globally registered context, so the adaptor also works before
     * setApplicationContext is called. Callers must still handle null, as the helpers below do.
     */
    public Context getApplicationContext() {
        if (applicationContext == null) {
            return MQuestApplicationContext.getContext();
        }
        return applicationContext;
    }

    public void setConfiguration(MQuestContextConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * @param wifiMgr the wifi manager of the device
     * @return true if wifi is enabled and connected to an access point
     */
    @SuppressWarnings("deprecation")
    public static boolean checkWifiConnectivity(WifiManager wifiMgr) {
        if (wifiMgr == null || !wifiMgr.isWifiEnabled()) {
            return false;
        }
        WifiInfo info = wifiMgr.getConnectionInfo();
        if (info == null) {
            return false;
        }
        // Either a finished supplicant handshake or an assigned network id counts as connected, so
        // either condition alone yields true.
        return info.getSupplicantState() == SupplicantState.COMPLETED || info.getNetworkId() != -1;
    }

    private static IMQuestLoggingAdaptor getLogger() {
        // Not synchronized: two threads may each create a logger, and the last assignment wins.
        if (log == null) {
            log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(EnvAdaptorAndroidImpl.class.getName());
        }
        return log;
    }

    private static void logError(String message, Throwable t) {
        // getLogger throws a RuntimeException while the logging factory is not set up. For that
        // reason the log calls in this class go through these wrappers rather than through the
        // logger directly.
        try {
            // A null throwable is used for plain error messages, as in
            // restoreDatabaseBackupOnCorruption.
            if (t == null) {
                getLogger().error(message);
            } else {
                getLogger().error(message, t);
            }
        } catch (RuntimeException e) {
            // logging is not available yet (base factory not initialized)
            android.util.Log.e(LOG_TAG, message, t);
        }
    }

    /**
     * Same fallback to the Android log as logError, at info level.
     */
    private static void logInfo(String message) {
        try {
            getLogger().info(message);
        } catch (RuntimeException e) {
            android.util.Log.i(LOG_TAG, message);
        }
    }

    // -------------------------------------------------------------------------
    // Storage paths

    private String getStorageDirectoryName() {
        // An empty configured name is treated like no configuration.
        if (configuration != null && !StringUtil.isNullOrEmptyString(configuration.getExternalStorageDirectoryName())) {
            return configuration.getExternalStorageDirectoryName();
        }
        return DEFAULT_STORAGE_DIRECTORY_NAME;
    }

    /**
     * Falls back to the default storage folder name, so an unconfigured bundle compares equal to
     * the default storage name.
     */
    private String getBundleIdentifier() {
        if (configuration != null && !StringUtil.isNullOrEmptyString(configuration.getBundleIdentifier())) {
            return configuration.getBundleIdentifier();
        }
        return DEFAULT_STORAGE_DIRECTORY_NAME;
    }

    /**
     * Builds root/<storage name>[/<bundle>] and creates it if it is missing. Example: with storage
     * name "Foo" configured but no bundle, the result is root/Foo/mQuest, because the bundle falls
     * back to "mQuest". With neither configured, both names are "mQuest" and the result is
     * root/mQuest. Returns null only when there is no context.
     */
    private File getBaseStorageDirectory() {
        Context ctx = getApplicationContext();
        if (ctx == null) {
            return null;
        }
        // Passing null asks for the app-specific external files root, which is null when shared
        // storage is not mounted.
        File root = ctx.getExternalFilesDir(null);
        if (root == null) {
            // no external storage mounted: use the internal app storage
            root = ctx.getFilesDir();
        }
        File base = new File(root, getStorageDirectoryName());
        String bundleIdentifier = getBundleIdentifier();
        if (!bundleIdentifier.equals(getStorageDirectoryName())) {
            // each mQuest context (bundle) keeps its own data
            base = new File(base, bundleIdentifier);
        }
        if (!base.exists()) {
            base.mkdirs();
        }
        return base;
    }

    /**
     * Creates the named folder below the base storage directory on demand. The backup, rolling
     * backup, move and font folders all come from here.
     */
    private File getStorageSubDirectory(String name) {
        File base = getBaseStorageDirectory();
        if (base == null) {
            return null;
        }
        File dir = new File(base, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Resolved through Context.getDatabasePath, so this is the live file that SQLiteDbAccess
     * opens, not a copy in the storage folder.
     */
    private File getMQuestDatabaseFile() {
        Context ctx = getApplicationContext();
        return ctx == null ? null : ctx.getDatabasePath(MQUEST_DATABASE_NAME);
    }

    private File getTrafficDatabaseFile() {
        Context ctx = getApplicationContext();
        return ctx == null ? null : ctx.getDatabasePath(TRAFFIC_DATABASE_NAME);
    }

    /**
     * The log path comes from the logging adaptor, so reading, clearing and copying all act on the
     * file it writes.
     */
    private File getLogFile() {
        Context ctx = getApplicationContext();
        return ctx == null ? null : new File(MQuestAndroidLoggingAdaptor.getLogFilePath(ctx));
    }

    /**
     * Same folder that FilePersistence uses for media, also returned by getMQuestMediaStoragePath;
     * it is not created here.
     */
    private File getMediaDirectory() {
        Context ctx = getApplicationContext();
        return ctx == null ? null : new File(FilePersistence.getMediaDirectory(ctx));
    }

    @Override
    public String getMQuestBaseStoragePath() {
        File base = getBaseStorageDirectory();
        return base == null ? null : base.getAbsolutePath();
    }

    @Override
    public String getCustomFontFolderPath() {
        // The fonts folder below the base storage directory, created on first request.
        File fonts = getStorageSubDirectory(FONT_DIRECTORY_NAME);
        return fonts == null ? null : fonts.getAbsolutePath();
    }

    @Override
    public String getExternConfigPropetiesPath() {
        // Named after the bundle: bundle "x" gives "x.properties" in the base storage directory.
        // Without a context, only the bare file name is returned.
        String fileName = getBundleIdentifier() + ".properties";
        File base = getBaseStorageDirectory();
        return base == null ? fileName : new File(base, fileName).getAbsolutePath();
    }

    @Override
    public String getStorageCardDir() {
        // Unlike the other paths, this is the shared storage root from FilePersistence, not the
        // app-specific folder.
        File root = FilePersistence.getExternalStorageRoot();
        return root == null ? null : root.getAbsolutePath();
    }

    @Override
    public String getMQuestMediaStoragePath() {
        Context ctx = getApplicationContext();
        return ctx == null ? null : FilePersistence.getMediaDirectory(ctx);
    }

    @Override
    public void initCoreI18nTexts() {
        // the core texts are loaded on demand by the language bundle, nothing to prepare on Android
    }

    // -------------------------------------------------------------------------
    // Device

    @Override
    public String getDeviceId() {
        // an edited device id (global variable DeviceID) wins over the native one
        try {
            // The properties DAO throws while the questioning factory is not initialized; the
            // catch below then falls through to the native id.
            String editedDeviceId = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO()
                    .getUTF(EDITED_DEVICE_ID_PROPERTY, false, true);
            if (!StringUtil.isNullOrEmptyString(editedDeviceId)) {
                return editedDeviceId;
            }
        } catch (RuntimeException e) {
            // properties not available (yet): use the native id
        }

        Context ctx = getApplicationContext();
        if (ctx == null) {
            return null;
        }
        // Identifier from the secure system settings; null is returned earlier when there is no
        // context.
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getBuildDate() {
        // Generated build constant, so it describes the build rather than the installed package.
        return BuildConfig.BUILD_TIME;
    }

    @Override
    public String getAppVersion() {
        // Prefers the installed package's version name and falls back to the build constant when
        // the package manager cannot provide it.
        PackageInfo info = getPackageInfo();
        if (info != null && info.versionName != null) {
            return info.versionName;
        }
        return BuildConfig.VERSION_NAME;
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        if (info != null) {
            return info.versionCode;
        }
        return BuildConfig.VERSION_CODE;
    }

    /**
     * Any exception, such as an unknown package, yields null, so the version getters fall back to
     * BuildConfig.
     */
    private PackageInfo getPackageInfo() {
        Context ctx = getApplicationContext();
        if (ctx == null) {
            return null;
        }
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public String getDeviceType() {
        // Example: manufacturer "Acme" and model "X1" give "Acme X1".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    @Override
    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public byte getDeviceBatteryStatus() {
        Context ctx = getApplicationContext();
        if (ctx == null) {
            return -1;
        }
        // Registering a null receiver for the sticky battery broadcast returns its last intent at
        // once without registering anything, so nothing has to be unregistered.
        Intent batteryStatus = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) {
            return -1;
        }
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // A missing extra gives -1, and a zero scale would divide by zero; both cases return -1.
        if (level < 0 || scale <= 0) {
            return -1;
        }
        // Scales the level to percent and rounds it: level 37 on scale 50 gives 74. The result
        // fits in a byte as long as level does not exceed scale.
        return (byte) Math.round(level * 100f / scale);
    }

    @Override
    public int getResoultionWidth() {
        // Pixel size of the display as reported by the resources; 0 without a context.
        DisplayMetrics metrics = getDisplayMetrics();
        return metrics == null ? 0 : metrics.widthPixels;
    }

    @Override
    public int getResoultionHeigth() {
        DisplayMetrics metrics = getDisplayMetrics();
        return metrics == null ? 0 : metrics.heightPixels;
    }

    private DisplayMetrics getDisplayMetrics() {
        Context ctx = getApplicationContext();
        return ctx == null ? null : ctx.getResources().getDisplayMetrics();
    }

    @Override
    public boolean isWM5Device() {
        return false;
    }

    @Override
    public String getDefaultApplicationLanguage() {
        // keep a language chosen before
        try {
            // A language stored earlier wins; the catch covers a DAO that is not available yet.
            String appLanguage = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO()
                    .getUTF(MQuestConfigurationKeys.APPLICATION_LANGUAGE, false, true);
            if (!StringUtil.isNullOrEmptyString(appLanguage)) {
                return appLanguage;
            }
        } catch (RuntimeException e) {
            // properties not available (yet): use the device language
        }

        // Only the language part of the locale is used: a German locale gives "de", whatever its
        // country.
        String deviceLanguage = Locale.getDefault().getLanguage();
        try {
            // The device language is used only if the app offers it. If the language list cannot
            // be loaded, only "de" is accepted. Every other case ends in "en".
            if (Arrays.asList(SurveyLanguage.getAvailableAppLanguages()).contains(deviceLanguage)) {
                return deviceLanguage;
            }
        } catch (RuntimeException e) {
            if ("de".equals(deviceLanguage)) {
                return deviceLanguage;
            }
        }
        return "en";
    }

    @Override
    public String getPushIdentifier() {
        Context ctx = getApplicationContext();
        // The package name serves as the push identifier; null without a context.
        return ctx == null ? null : ctx.getPackageName();
    }

    @Override
    public void beep() {
        try {
            // The generator holds native resources and must be released. It is released on the
            // main looper after 300 ms, twice the 150 ms tone, so the tone can finish first; any
            // failure is only logged.
            final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    toneGenerator.release();
                }
            }, 300);
        } catch (RuntimeException e) {
            logError("Could not play beep tone", e);
        }
    }

    /**
     * Only logs the requested time. The month is logged as month + 1, which treats the argument as
     * 0-based, as java.util.Calendar does.
     */
    @Override
    public void setSystemTime(int year, int month, int day, int hour, int minute, int second) {
        // Android does not allow apps to set the system clock (SET_TIME is a system permission)
        logInfo("setSystemTime(" + year + "-" + (month + 1) + "-" + day + " " + hour + ":" + minute + ":" + second
                + ") ignored: Android does not allow apps to set the system time");
    }

    // soft input panel (Windows Mobile): the keyboard is handled by the Android input method framework

    @Override
    public void unBlockSip() {
    }

    @Override
    public int showSip(boolean messageIsSentSuccess) {
        return 0;
    }

    @Override
    public int showSipIfNotBlocked(boolean messageIsSentSuccess) {
        return 0;
    }

    @Override
    public int showSipAndBlock(boolean messageIsSentSuccess) {
        return 0;
    }

    @Override
    public void setTitle(String title) {
        // activities set their own titles
    }

    // -------------------------------------------------------------------------
    // Threads

    @Override
    public void interruptThread(Thread thread) throws Exception {
        // Interrupting only sets the flag; the thread stops only if it checks the flag or is
        // blocked in an interruptible call.
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void setNameOfThread(Thread thread, String name) {
        // A null thread or name is ignored instead of throwing.
        if (thread != null && name != null) {
            thread.setName(name);
        }
    }

    @Override
    public void printStackTrace(Throwable t, PrintStream s) {
        if (t != null) {
            // Prints to standard error when no stream is given; a null throwable prints nothing.
            t.printStackTrace(s != null ? s : System.err);
        }
    }

    // -------------------------------------------------------------------------
    // Network

    @Override
    public boolean hasWifiConnectivity() {
        Context ctx = getApplicationContext();
        if (ctx == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        try {
            // From API 23 on, the capabilities of the active network tell whether it runs over
            // Wi-Fi; older versions use the deprecated NetworkInfo. Both paths need
            // ACCESS_NETWORK_STATE; if it is missing, that is logged and reported as no Wi-Fi.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = cm.getActiveNetwork();
                if (network == null) {
                    return false;
                }
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            }
            return isWifiConnectedLegacy(cm);
        } catch (SecurityException e) {
            logError("ACCESS_NETWORK_STATE permission missing", e);
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    private static boolean isWifiConnectedLegacy(ConnectivityManager cm) {
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Returns false when the active connection is mobile data, even if Wi-Fi is switched on
        // but is not the active network.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    public void connect() {
        // Android manages the network connection itself
    }

    @Override
    public void disconnect() {
        // Android manages the network connection itself
    }

    @Override
    public void closeUSBConnection() {
        // USB tethering is managed by the system
    }

    @Override
    public InetAddress getInetAddressForUsb0() throws SocketException {
        // Names are tried in this order. The first IPv4 address of the first existing interface
        // that has one is returned, IPv6 addresses are skipped, and null is returned when nothing
        // is found.
        String[] usbInterfaceNames = { "usb0", "rndis0" };
        for (String name : usbInterfaceNames) {
            // getByName returns null for an unknown interface name instead of throwing.
            NetworkInterface usbInterface = NetworkInterface.getByName(name);
            if (usbInterface == null) {
                continue;
            }
            Enumeration<InetAddress> addresses = usbInterface.getInetAddresses();
            while (addresses.hasMoreElements()) {
                InetAddress address = addresses.nextElement();
                if (address instanceof Inet4Address) {
                    return address;
                }
            }
        }
        return null;
    }

    @Override
    public void initSSL(InputStream instream) {
        if (instream == null) {
            return;
        }
        try {
            // Reads every certificate in the stream, so a bundle of several certificates is
            // accepted.
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            Collection<? extends Certificate> certificates = certificateFactory.generateCertificates(instream);

            // An empty in-memory keystore, loaded with null, is filled with the certificates under
            // the aliases mquest-0, mquest-1 and so on.
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            int index = 0;
            for (Certificate certificate : certificates) {
                keyStore.setCertificateEntry("mquest-" + index++, certificate);
            }

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The resulting trust managers accept only servers whose chain leads to one of these
            // certificates; the system certificate authorities are not added.
            trustManagerFactory.init(keyStore);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            // Assigned only after every step has succeeded, so a failure keeps the previous
            // factory, or the default one if there was none.
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            logError("Could not initialize SSL with the given certificates", e);
        } finally {
            // The stream is always closed here, so callers must not use it afterwards.
            IOUtils.closeQuietly(instream);
        }
    }

    @Override
    public SSLSocketFactory getHTTPSSocketFactory() throws IOException {
        if (sslSocketFactory != null) {
            return sslSocketFactory;
        }
        return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }

    @Override
    public String getOpenIDConnectAuthToken() {
        // Builds a value in the Bearer scheme. Without an access token the result is "Bearer "
        // with nothing after it.
        String accessToken = Authenticathor.getToken(getApplicationContext()).getAccessToken();
        return "Bearer " + (accessToken == null ? "" : accessToken);
    }

    // -------------------------------------------------------------------------
    // Files, database and log copies

    @Override
    public int copyFile(String srcFileName, String destFileName) {
        // Returns 0 on success or one of the FileCopyMasterIOException codes, so callers check a
        // code instead of catching an exception.
        File src = new File(srcFileName);
        if (!src.exists()) {
            return FileCopyMasterIOException.SRC_DOES_NOT_EXIST;
        }
        try {
            FileUtils.copyFile(src, new File(destFileName), true);
            return 0;
        } catch (IOException e) {
            logError("Could not copy " + srcFileName + " to " + destFileName, e);
            return FileCopyMasterIOException.ERROR_DURING_NATIVE_COPY;
        }
    }

    /**
     * Unlike the String variant, this one lets failures propagate as exceptions.
     */
    @Override
    public void copyFile(File mquestDb, File destZipFile) throws FileNotFoundException, IOException {
        FileUtils.copyFile(mquestDb, destZipFile, true);
    }

    @Override
    public void copyMQuestLog(File destFile) throws IOException {
        // destFile is used as a directory: each log file is copied into it under its own name.
        // Nothing is copied when there is no context or the log folder cannot be listed.
        File logFile = getLogFile();
        if (logFile == null) {
            return;
        }
        File logDir = logFile.getParentFile();
        final String logFileName = logFile.getName();
        File[] logFiles = logDir == null ? null : logDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // the log and its rolled over files (mQuest.log, mQuest.log.1, ...)
                return file.isFile() && file.getName().startsWith(logFileName);
            }
        });
        if (logFiles == null) {
            return;
        }
        for (File file : logFiles) {
            FileUtils.copyFile(file, new File(destFile, file.getName()), true);
        }
    }

    @Override
    public void copyMQuestDB(File destFile) throws IOException {
        copyDatabase(getMQuestDatabaseFile(), destFile);
    }

    @Override
    public void copyTrafficDatabase(File destinationFile) throws IOException {
        copyDatabase(getTrafficDatabaseFile(), destinationFile);
    }

    /**
     * Copies the database file and its journal files (if any) into the target directory. A database which has not
     * been created yet is skipped.
     */
    private void copyDatabase(File database, File targetDir) throws IOException {
        // A database that was never created is skipped without error, while a target directory
        // that cannot be created is an error.
        if (database == null || !database.exists()) {
            return;
        }
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            throw new IOException("Cannot create directory " + targetDir);
        }
        for (File file : getDatabaseFiles(database)) {
            FileUtils.copyFile(file, new File(targetDir, file.getName()), true);
        }
    }

    /**
     * Returns the main file followed by whichever of the rollback journal, write-ahead log and
     * shared-memory files exist. These are copied together so a database in WAL mode keeps
     * committed data that is not yet in the main file.
     */
    private List<File> getDatabaseFiles(File database) {
        List<File> files = new ArrayList<File>();
        String[] suffixes = { "", "-journal", "-wal", "-shm" };
        for (String suffix : suffixes) {
            File file = new File(database.getPath() + suffix);
            if (file.exists()) {
                files.add(file);
            }
        }
        return files;
    }

    @Override
    public void copyRollingBackups(File zf) throws IOException {
        // Copies the rolling backups into a RollingBackup folder below zf. Only plain files are
        // copied, and nothing happens when there are no backups.
        File rollingBackups = getStorageSubDirectory(ROLLING_BACKUP_DIRECTORY_NAME);
        if (rollingBackups == null) {
            return;
        }
        File[] backups = rollingBackups.listFiles();
        if (backups == null || backups.length == 0) {
            return;
        }
        File target = new File(zf, ROLLING_BACKUP_DIRECTORY_NAME);
        for (File backup : backups) {
            if (backup.isFile()) {
                FileUtils.copyFile(backup, new File(target, backup.getName()), true);
            }
        }
    }

    @Override
    public void createNoMediaFile(File file) {
        try {
            // The folder is created first so the marker can be written inside it; a .nomedia file
            // makes the Android media scanner skip the folder. An IOException is logged, not
            // thrown.
            if (!file.exists()) {
                file.mkdirs();
            }
            File noMedia = new File(file, NO_MEDIA_FILE_NAME);
            if (!noMedia.exists()) {
                noMedia.createNewFile();
            }
        } catch (IOException e) {
            logError("Could not create " + NO_MEDIA_FILE_NAME + " in " + file, e);
        }
    }

    @Override
    public OutputStream getDataMoveOutputStream(File destFile, boolean overwrite) {
        // Returns null when the file exists and overwrite is false, or when it cannot be opened.
        // Otherwise the caller owns the open stream and must close it.
        if (destFile.exists() && !overwrite) {
            return null;
        }
        try {
            File parent = destFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            return new FileOutputStream(destFile);
        } catch (FileNotFoundException e) {
            logError("Cannot open " + destFile + " for writing", e);
            return null;
        }
    }

    // -------------------------------------------------------------------------
    // Persistence, rolling backups

    @Override
    public void initPersistence() {
        // The database context must be set before getInstance is called; without a context nothing
        // is opened.
        Context ctx = getApplicationContext();
        if (ctx != null) {
            SQLiteDbAccess.initDatabaseContext(ctx);
            SQLiteDbAccess.getInstance().openDatabase();
        }
    }

    /**
     * Copies the mQuest database into the rolling backup folder and keeps the newest {@value #MAX_ROLLING_BACKUPS}
     * copies.
     */
    @Override
    public void rollingBackup() {
        // Only the main database file is copied; its journal files are not part of a rolling
        // backup.
        File database = getMQuestDatabaseFile();
        File rollingBackups = getStorageSubDirectory(ROLLING_BACKUP_DIRECTORY_NAME);
        if (database == null || !database.exists() || rollingBackups == null) {
            return;
        }
        try {
            // The timestamp sorts in the same order as time, which listRollingBackups relies on,
            // and Locale.US keeps its digits ASCII. Two backups made within the same second get
            // the same name.
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            FileUtils.copyFile(database, new File(rollingBackups, MQUEST_DATABASE_NAME + "." + timestamp), true);

            File[] backups = listRollingBackups(rollingBackups);
            // Backups are listed newest first, so every index from 5 up is older than the kept
            // ones. With 7 copies, indices 5 and 6, the two oldest, are deleted.
            for (int i = MAX_ROLLING_BACKUPS; i < backups.length; i++) {
                backups[i].delete();
            }
        } catch (IOException e) {
            logError("Rolling backup of the database failed", e);
        }
    }

    /**
     * @return the database copies of the rolling backup folder, newest first
     */
    private File[] listRollingBackups(File rollingBackups) {
        // The "." after the database name keeps the live database file and unrelated files out of
        // the list.
        File[] backups = rollingBackups.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().startsWith(MQUEST_DATABASE_NAME + ".");
            }
        });
        if (backups == null) {
            return new File[0];
        }
        Arrays.sort(backups, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Reverse name order; with the yyyyMMdd_HHmmss suffix this puts the newest copy
                // first. An empty array is returned when the folder cannot be listed.
                return b.getName().compareTo(a.getName());
            }
        });
        return backups;
    }

    /**
     * Replaces a corrupt database with the newest rolling backup. The corrupt file is kept in the backup folder.
     */
    @Override
    public void restoreDatabaseBackupOnCorruption() {
        // Does nothing without a context. When no rolling backup exists, the corruption is only
        // logged and the database is left as it is.
        File database = getMQuestDatabaseFile();
        File rollingBackups = getStorageSubDirectory(ROLLING_BACKUP_DIRECTORY_NAME);
        if (database == null || rollingBackups == null) {
            return;
        }
        File[] backups = listRollingBackups(rollingBackups);
        if (backups.length == 0) {
            logError("Database " + database + " is corrupt and no rolling backup is available", null);
            return;
        }
        try {
            // The database is closed before its file is overwritten; closeMQuestDatabase tolerates
            // an access object that was never initialized.
            closeMQuestDatabase();
            File backupDir = getStorageSubDirectory(BACKUP_DIRECTORY_NAME);
            // The corrupt file is kept as corrupt_<timestamp>_mQuestSurvey.db in the Backup folder
            // before it is replaced.
            if (backupDir != null && database.exists()) {
                String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                FileUtils.copyFile(database, new File(backupDir, "corrupt_" + timestamp + "_" + MQUEST_DATABASE_NAME), true);
            }
            // The journal, WAL and shared-memory files of the corrupt database are deleted, so
            // SQLite does not apply them to the restored copy.
            for (File file : getDatabaseFiles(database)) {
                if (!file.equals(database)) {
                    file.delete();
                }
            }
            // backups[0] is the newest copy, because listRollingBackups sorts newest first.
            FileUtils.copyFile(backups[0], database, true);
            logInfo("Corrupt database replaced by rolling backup " + backups[0].getName());
        } catch (IOException e) {
            logError("Could not restore the database from rolling backup " + backups[0], e);
        }
    }

    /**
     * SQLiteDbAccess.getInstance throws when the access object was never initialized; in that case
     * nothing is open and there is nothing to close.
     */
    private void closeMQuestDatabase() {
        try {
            SQLiteDbAccess.getInstance().closeDatabase();
        } catch (RuntimeException e) {
            // database access not initialized: nothing open
        }
    }

    // -------------------------------------------------------------------------
    // Backups (zip of the database and media directories)

    @Override
    public String backupMQuestData(String backupName) {
        // Returns null on success and an error text otherwise, the same convention as
        // restoreBackup and moveMQuestData.
        try {
            createBackup(backupName);
            return null;
        } catch (IOException e) {
            logError("Backup of the mQuest data failed", e);
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }

    @Override
    public String syncBackup(boolean force) {
        // Without force, no backup is written and null is returned. With force, the path of the
        // new zip is returned, or null when writing fails.
        if (!force) {
            return null;
        }
        try {
            return createBackup(SYNC_BACKUP_NAME).getAbsolutePath();
        } catch (IOException e) {
            logError("Backup after sync failed", e);
            return null;
        }
    }

    @Override
    public String[] listBackups() {
        File backupDir = getStorageSubDirectory(BACKUP_DIRECTORY_NAME);
        if (backupDir == null) {
            return new String[0];
        }
        // Only .zip files count. The result holds file names, newest modification time first, and
        // is empty when the folder is missing or cannot be listed.
        File[] backups = backupDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().endsWith(BACKUP_FILE_EXTENSION);
            }
        });
        if (backups == null) {
            return new String[0];
        }
        Arrays.sort(backups, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
            }
        });
        String[] names = new String[backups.length];
        for (int i = 0; i < backups.length; i++) {
            names[i] = backups[i].getName();
        }
        return names;
    }

    @Override
    public String restoreBackup(String backupName) {
        File backupDir = getStorageSubDirectory(BACKUP_DIRECTORY_NAME);
        // Both databases resolve through getDatabasePath, so database entries from the zip land in
        // the same folder as the live mQuest database.
        File databaseDir = getMQuestDatabaseFile() == null ? null : getMQuestDatabaseFile().getParentFile();
        File mediaDir = getMediaDirectory();
        if (backupDir == null || databaseDir == null || mediaDir == null || backupName == null) {
            return "Storage not available";
        }
        // The name may be given with or without .zip: "Sync" and "Sync.zip" resolve to the same
        // file.
        File backup = new File(backupDir, backupName.endsWith(BACKUP_FILE_EXTENSION) ? backupName : backupName + BACKUP_FILE_EXTENSION);
        if (!backup.isFile()) {
            return "Backup not found: " + backup.getName();
        }

        // The live database is closed first so its files can be overwritten.
        closeMQuestDatabase();
        ZipInputStream zipIn = null;
        try {
            zipIn = new ZipInputStream(new FileInputStream(backup));
            boolean mediaCleared = false;
            ZipEntry entry;
            while ((entry = zipIn.getNextEntry()) != null) {
                String name = entry.getName();
                File target = null;
                // Entries outside the two known folders are ignored.
                if (name.startsWith(BACKUP_ZIP_DATABASE_DIR + "/")) {
                    // resolveInside rejects entries that would leave the target folder, and
                    // returns null for the folder entry itself, such as "databases/".
                    target = resolveInside(databaseDir, name.substring(BACKUP_ZIP_DATABASE_DIR.length() + 1));
                } else if (name.startsWith(BACKUP_ZIP_MEDIA_DIR + "/")) {
                    // The current media are deleted only once, and only when the zip holds at
                    // least one media entry, so restoring a backup without media keeps the current
                    // ones.
                    if (!mediaCleared) {
                        // the media of the backup replace the current ones
                        FileUtils.deleteDirectory(mediaDir);
                        mediaDir.mkdirs();
                        mediaCleared = true;
                    }
                    target = resolveInside(mediaDir, name.substring(BACKUP_ZIP_MEDIA_DIR.length() + 1));
                }
                if (target == null) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    writeEntry(zipIn, target);
                }
            }
            // Null means success. Any IOException, including a rejected entry, stops the restore
            // at that entry and its message is returned; entries written before it stay in place.
            return null;
        } catch (IOException e) {
            logError("Restore of backup " + backupName + " failed", e);
            return e.getMessage() != null ? e.getMessage() : e.toString();
        } finally {
            IOUtils.closeQuietly(zipIn);
        }
    }

    @Override
    public String moveMQuestData() {
        // Copies into the Move folder below the storage directory. Returns null on success, or
        // "Error <code>" with the code from the copy.
        File moveDir = getStorageSubDirectory(MOVE_DIRECTORY_NAME);
        if (moveDir == null) {
            return "Storage not available";
        }
        try {
            // The media folder is created before the copy if it is missing.
            ensureMediaDirectoryExists();
            MQuestIOHelper.copyMQuestData(moveDir.getAbsolutePath(), "mQuestData", true, false);
            return null;
        } catch (FileCopyMasterIOException e) {
            logError("Moving the mQuest data failed with code " + e.getCode(), e);
            return "Error " + e.getCode();
        }
    }

    private void ensureMediaDirectoryExists() {
        File mediaDir = getMediaDirectory();
        if (mediaDir != null && !mediaDir.exists()) {
            mediaDir.mkdirs();
        }
    }

    /**
     * Writes a zip with the directories "databases" (mQuest and traffic database) and "media" (media directory
     * of the app) to the backup folder.
     */
    private File createBackup(String backupName) throws IOException {
        // Throws rather than returning null, so that each caller turns missing storage into its
        // own kind of result.
        File backupDir = getStorageSubDirectory(BACKUP_DIRECTORY_NAME);
        if (backupDir == null) {
            throw new IOException("Storage not available");
        }
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // Example: the name "Visit" gives Visit_<timestamp>.zip. If that file already exists
        // within the same second, the loop tries Visit_<timestamp>_1.zip, then _2 and so on. An
        // empty name uses the prefix "Backup".
        String prefix = StringUtil.isNullOrEmptyString(backupName) ? BACKUP_DIRECTORY_NAME : backupName;
        File zipFile = new File(backupDir, prefix + "_" + timestamp + BACKUP_FILE_EXTENSION);
        for (int i = 1; zipFile.exists(); i++) {
            zipFile = new File(backupDir, prefix + "_" + timestamp + "_" + i + BACKUP_FILE_EXTENSION);
        }

        ZipOutputStream zipOut = null;
        boolean success = false;
        try {
            zipOut = new ZipOutputStream(new FileOutputStream(zipFile));
            // Both databases go flat into "databases/", each with its journal files; a database
            // that was not created yet is left out.
            File[] databases = { getMQuestDatabaseFile(), getTrafficDatabaseFile() };
            for (File database : databases) {
                if (database != null && database.exists()) {
                    for (File file : getDatabaseFiles(database)) {
                        addToZip(zipOut, file, BACKUP_ZIP_DATABASE_DIR + "/" + file.getName());
                    }
                }
            }
            File mediaDir = getMediaDirectory();
            if (mediaDir != null && mediaDir.isDirectory()) {
                // Media are added recursively, keeping their relative paths below "media/".
                addDirectoryToZip(zipOut, mediaDir, BACKUP_ZIP_MEDIA_DIR);
            }
            // success is set only after finish has written the zip's central directory. Any
            // failure before that deletes the partial zip in finally, and the exception still
            // propagates.
            zipOut.finish();
            success = true;
        } finally {
            IOUtils.closeQuietly(zipOut);
            if (!success) {
                zipFile.delete();
            }
        }
        return zipFile;
    }

    /**
     * Recurses depth-first; a folder that cannot be listed adds nothing. Entry names are joined
     * with "/", as the zip format expects.
     */
    private void addDirectoryToZip(ZipOutputStream zipOut, File dir, String entryPath) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = entryPath + "/" + file.getName();
            if (file.isDirectory()) {
                addDirectoryToZip(zipOut, file, name);
            } else {
                addToZip(zipOut, file, name);
            }
        }
    }

    /**
     * Each file becomes one zip entry. The input is closed even when writing fails, while the zip
     * stream stays open for the next entry.
     */
    private void addToZip(ZipOutputStream zipOut, File file, String entryName) throws IOException {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            zipOut.putNextEntry(new ZipEntry(entryName));
            FileUtils.copy(in, zipOut);
            zipOut.closeEntry();
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Canonical paths resolve ".." and links, so an entry such as "databases/../x" fails the
     * prefix check and aborts the restore with an IOException. The added separator stops a sibling
     * such as "media2" from passing as inside "media". An empty path returns null, and the entry
     * is skipped.
     */
    private File resolveInside(File dir, String relativePath) throws IOException {
        if (relativePath.length() == 0) {
            return null;
        }
        File target = new File(dir, relativePath);
        if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid backup entry: " + relativePath);
        }
        return target;
    }

    /**
     * Creates missing parent folders, then copies the bytes of the current entry. Only the output
     * is closed, because the zip stream must stay open for the following entries.
     */
    private void writeEntry(InputStream in, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            FileUtils.copy(in, out);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    // -------------------------------------------------------------------------
    // Log

    @Override
    public boolean isLogEmpty() {
        File logFile = getLogFile();
        // A missing log file, an empty one and a missing context all count as empty.
        return logFile == null || !logFile.exists() || logFile.length() == 0;
    }

    @Override
    public void clearLog() {
        File logFile = getLogFile();
        if (logFile == null || !logFile.exists()) {
            return;
        }
        // truncate instead of delete: the log appender keeps the file open
        FileOutputStream out = null;
        try {
            // Opening with append set to false truncates the file to zero length; nothing is
            // written to it.
            out = new FileOutputStream(logFile, false);
        } catch (FileNotFoundException e) {
            logError("Could not clear the log file " + logFile, e);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    @Override
    public void writeLogToStream(DataOutput out) throws IOException {
        // The whole log is read into memory; when there is no log file, nothing is written.
        byte[] log = readLog();
        out.write(log);
    }

    @Override
    public void writeLogToStringBuffer(StringBuffer sb) {
        try {
            // The log bytes are decoded as UTF-8. On a read error the error is logged and the
            // buffer is left unchanged.
            sb.append(new String(readLog(), UTF8));
        } catch (IOException e) {
            logError("Could not read the log file", e);
        }
    }

    private byte[] readLog() throws IOException {
        File logFile = getLogFile();
        if (logFile == null || !logFile.exists()) {
            return new byte[0];
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(logFile);
            return FileUtils.toByteArray(in);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    // -------------------------------------------------------------------------
    // Media dummies, templates, attachments

    @Override
    public InputStream getMediaDummy(String media) {
        // Looks first on the class path under "assets/", then in the app's asset manager, and
        // returns null when neither has the file. The caller must close the stream.
        InputStream in = EnvAdaptorAndroidImpl.class.getClassLoader().getResourceAsStream("assets/" + media);
        if (in == null) {
            Context ctx = getApplicationContext();
            if (ctx != null) {
                try {
                    in = ctx.getAssets().open(media);
                } catch (IOException e) {
                    logError("Media dummy not found: " + media, e);
                }
            }
        }
        return in;
    }

    @Override
    public String processTemplate(String template, Map<String, String> parameters, long surveyId) {
        if (template == null) {
            return null;
        }
        try {
            // The questioning logic fills the context for the survey and parameters before addACLS
            // is called on it.
            AndroidTemplateContext context = new AndroidTemplateContext();
            AbstractQuestioningBaseFactory.getInstance().getQuestioningBD().fillTemplateContext(surveyId, parameters, context);
            context.addACLS();
            // defaultValue("") makes missing variables render as empty text instead of failing.
            // Any error returns the template unchanged.
            return Mustache.compiler().defaultValue("").compile(template).execute(context);
        } catch (Exception e) {
            logError("Could not process template", e);
            return template;
        }
    }

    @Override
    public <T> T jsonFromAttachment(String attachment, Class<T> type, String key, String config) {
        // key is passed on as the task id and config as the questionnaire id; null is returned
        // when no file is found or the JSON cannot be read.
        File attachmentFile = getAttachmentFile(attachment, key, config);
        if (attachmentFile == null || !attachmentFile.isFile()) {
            return null;
        }
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Unknown JSON fields are ignored, so an attachment may carry more fields than the
            // target type has.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            return mapper.readValue(attachmentFile, type);
        } catch (IOException e) {
            logError("Could not read json attachment " + attachmentFile, e);
            return null;
        }
    }

    /**
     * Resolves an attachment of the questionnaire: the task specific file wins over the questionnaire file.
     *
     * @param attachment file name of the attachment
     * @param taskId task the attachment belongs to (may be null)
     * @param questionnaireId questionnaire (uuid) the attachment belongs to
     */
    private File getAttachmentFile(String attachment, String taskId, String questionnaireId) {
        // The result path is <attachment base>/<MQ_ATTACH_SUB_DIR>/<questionnaireId>[/<task
        // folder>]/<attachment>. The questionnaire-level file is returned even when it does not
        // exist, so callers check it with isFile.
        if (attachment == null || questionnaireId == null) {
            return null;
        }
        AbstractAttachmentFileAdaptor attachmentAdaptor = AbstractEnvAdaptorFactory.getAttachmentFileAdaptor();
        String attachmentBase = attachmentAdaptor == null ? null : attachmentAdaptor.getAttachmentFileBase();
        if (attachmentBase == null) {
            return null;
        }
        File questionnaireDir = new File(new File(attachmentBase, AbstractAttachmentFileAdaptor.MQ_ATTACH_SUB_DIR), questionnaireId);
        if (taskId != null) {
            File taskFile = new File(new File(questionnaireDir, MQuestTaskBL.replaced_taskId(taskId)), attachment);
            if (taskFile.isFile()) {
                return taskFile;
            }
        }
        return new File(questionnaireDir, attachment);
    }

    // -------------------------------------------------------------------------
    // Formatting, parsing

    @Override
    public String formatDateTime(String pattern, Date date) {
        // Locale.US keeps month and day names in English and digits ASCII, whatever the device
        // language is.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * @param pattern a language (tag) such as "de" - the date is formatted in the short date/time style of that
     *            language - or a {@link SimpleDateFormat} pattern
     */
    @Override
    public String formatDateTimeLocalized(String pattern, Date date) {
        // Text of two or three letters, optionally followed by "-" or "_" parts, is taken as a
        // language: "de" or "pt_BR" use the short style of that language, and a null pattern uses
        // the device locale. Other text, such as "dd.MM.yyyy", is used as a format pattern in the
        // device locale.
        if (pattern == null || LANGUAGE_TAG_PATTERN.matcher(pattern).matches()) {
            Locale locale = pattern == null ? Locale.getDefault() : toLocale(pattern);
            return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale).format(date);
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Formats with at most <code>precision</code> fraction digits (exactly <code>precision</code> digits if
     * <code>isPercentage</code> is false), '.' as decimal separator and without grouping, so that the text can be
     * parsed as a number again.
     */
    @Override
    public String formatNumber(Double number, boolean isPercentage, int precision) {
        if (number == null) {
            return null;
        }
        // NaN and infinity are returned the way Java prints them, "NaN" or "Infinity".
        if (number.isNaN() || number.isInfinite()) {
            return String.valueOf(number);
        }
        // Example: precision 2 gives the pattern "0.00" for plain numbers and "0.##" for
        // percentages, so 2.5 prints as "2.50" or "2.5". Precision 0 or less gives "0", which
        // rounds to a whole number: 2.5 becomes "3" under HALF_UP.
        StringBuilder pattern = new StringBuilder("0");
        if (precision > 0) {
            pattern.append('.');
            for (int i = 0; i < precision; i++) {
                pattern.append(isPercentage ? '#' : '0');
            }
        }
        // US symbols fix "." as the decimal separator and "-" as the minus sign, regardless of the
        // device locale.
        DecimalFormat format = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US));
        format.setGroupingUsed(false);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(number.doubleValue());
    }

    /**
     * Replaces the parameters (<code>%name%</code>) of a task text by their values.
     */
    @Override
    public String parseTaskDetailParameters(String name, Hashtable params) {
        if (name == null || params == null || params.isEmpty()) {
            return name;
        }
        // Each match has the form %name%; its first and last characters are cut off to get the
        // key.
        Matcher matcher = Pattern.compile(TaskParameterParser.TASK_PARAMETER_PATTERN).matcher(name);
        StringBuffer parsed = new StringBuffer();
        while (matcher.find()) {
            String parameter = matcher.group();
            String key = parameter.substring(1, parameter.length() - 1);
            // The exact key is tried first, then its lowercase form, so "%Line%" with {line=5}
            // becomes "5". A parameter with no value in the table stays as written, such as
            // "%Stop%".
            Object value = params.containsKey(key) ? params.get(key) : params.get(key.toLowerCase(Locale.US));
            String replacement = value != null ? String.valueOf(value)
                    : (params.containsKey(key) || params.containsKey(key.toLowerCase(Locale.US)) ? "" : parameter);
            // quoteReplacement keeps "$" and "\" in values literal instead of letting them be read
            // as group references.
            matcher.appendReplacement(parsed, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(parsed);
        return parsed.toString();
    }

    @Override
    public ICalendarAdaptor getCalendarInstance() {
        return new CalendarStdAdapter();
    }

    /**
     * Note: the interface names the parameters (year, month, day); its only caller (ValidationBL) passes
     * (day, month, year), which is the order used here. The month is 1-based.
     */
    @Override
    public boolean isDateValid(int day, int month, int year) {
        // Only the month range and a positive day are checked here; the upper bound of the day is
        // left to the calendar.
        if (month < 1 || month > 12 || day < 1) {
            return false;
        }
        // Non-lenient mode makes getTime throw for impossible fields instead of rolling them over,
        // and clear drops the current time of day. Example: (30, 2, 2024) is false, (29, 2, 2024)
        // is true, and (29, 2, 2023) is false.
        Calendar calendar = new GregorianCalendar();
        calendar.setLenient(false);
        calendar.clear();
        calendar.set(year, month - 1, day);
        try {
            calendar.getTime();
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Returns a new, empty table on every call.
     */
    @Override
    public Hashtable getSupportedQuestioningCommands() {
        // no platform specific questioning commands on Android
        return new Hashtable();
    }

    @Override
    public String toBase64(String original) {
        if (original == null) {
            return null;
        }
        // NO_WRAP leaves out line breaks, so the encoded text stays on one line.
        return Base64.encodeToString(original.getBytes(UTF8), Base64.NO_WRAP);
    }

    @Override
    public String fromBase64(String encoded) {
        if (encoded == null) {
            // Null decodes to an empty string, and so does invalid Base64. DEFAULT accepts input
            // with or without line breaks.
            return "";
        }
        try {
            return new String(Base64.decode(encoded, Base64.DEFAULT), UTF8);
        } catch (IllegalArgumentException e) {
            logError("Invalid base64 text", e);
            return "";
        }
    }

    @Override
    public IElementProperties getProperties(String propsString) {
        // The text uses java.util.Properties syntax, such as one key=value per line. A parse error
        // is logged, and the properties object is still wrapped and returned.
        Properties properties = new Properties();
        if (propsString != null) {
            try {
                properties.load(new StringReader(propsString));
            } catch (IOException | IllegalArgumentException e) {
                logError("Could not parse element properties", e);
            }
        }
        return new MQuestElementProperties(properties);
    }

    @Override
    public boolean existsExternConfiguration() {
        // These calls delegate to MQuestIOHelper, which holds the external configuration.
        return MQuestIOHelper.existsExternConfiguration();
    }

    @Override
    public void deleteExternConfiguration() {
        MQuestIOHelper.deleteExternConfiguration();
    }

    @Override
    public String getExternConfigProperty(String qid) {
        // Looks up the value for the given id in the external configuration.
        return MQuestIOHelper.getStringValue(qid);
    }

    @Override
    public SurveyLanguage.Locale parseLanguage(String aLang) {
        if (StringUtil.isNullOrEmptyString(aLang)) {
            return null;
        }
        // "pt_BR" becomes language "pt" and country "BR". Text that is not a valid language tag
        // yields an empty language, so the result is null.
        Locale locale = toLocale(aLang);
        if (StringUtil.isNullOrEmptyString(locale.getLanguage())) {
            return null;
        }
        SurveyLanguage.Locale surveyLocale = new SurveyLanguage.Locale();
        surveyLocale.language = locale.getLanguage();
        surveyLocale.country = locale.getCountry();
        return surveyLocale;
    }

    private static Locale toLocale(String languageTag) {
        // Underscores become hyphens because forLanguageTag accepts only hyphenated BCP 47 tags.
        return Locale.forLanguageTag(languageTag.replace('_', '-'));
    }

    @Override
    public boolean matchRegEx(String regExString, String input) {
        if (regExString == null || input == null) {
            return false;
        }
        try {
            // The whole input must match, not just a part of it: "a+" matches "aaa" but not "aab".
            // The pattern is compiled anew on every call.
            return Pattern.compile(regExString).matcher(input).matches();
        } catch (PatternSyntaxException e) {
            logError("Invalid regular expression: " + regExString, e);
            return false;
        }
    }

    /**
     * The system sets no question header of its own: questions without header and without questionnaire default
     * header have an empty one.
     */
    @Override
    public String getDefaultQuestionHeader(IMQuestPropertiesDAO dao) {
        return "";
    }

    @Override
    public String getSytemProperty(String key) {
        // A null key returns null instead of throwing.
        return key == null ? null : System.getProperty(key);
    }
}
