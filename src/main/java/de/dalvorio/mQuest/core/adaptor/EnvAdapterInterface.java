/*
 * Declares the platform-specific services the questioning core depends on: storage paths, file,
 * log and database copies, backups, connectivity, screen and input handling, SSL setup and thread
 * helpers. AbstractEnvAdaptorFactory.getInstance picks one implementation per environment and
 * caches it, so callers use this contract without knowing the platform. Because it extends
 * IQuestioningEnvAdaptor, an implementation must also fulfil that inherited contract.
 */
package de.dalvorio.mQuest.core.adaptor;

import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;

import java.io.DataOutput;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.SocketException;

import javax.net.ssl.SSLSocketFactory;

/*
 Purpose of the EnvAdaptor is to distribute/collect the
 environment specific tasks or behaviors
 */
public interface EnvAdapterInterface
 extends IQuestioningEnvAdaptor{

	public String getMQuestBaseStoragePath();
    public String getCustomFontFolderPath();
    public String getExternConfigPropetiesPath();
    public String getStorageCardDir();
    
    public String getMQuestMediaStoragePath();
    public void initCoreI18nTexts();

    public String getOSVersion();

    public boolean hasWifiConnectivity();

    public int copyFile(String srcFileName, String destFileName);
    /**
     * These copy operations write to a caller-supplied destination File and report failures as
     * IOException, not through a return value.
     */
    public void copyMQuestLog(File destFile) throws IOException;
    public void copyMQuestDB(File destFile) throws IOException;
    public void copyTrafficDatabase(File destinationFile) throws IOException;
    public void copyRollingBackups(File zf) throws IOException;

    public void connect();
    public void disconnect();

    public InetAddress getInetAddressForUsb0() throws SocketException;
    public int getResoultionWidth();
    public int getResoultionHeigth();

    public OutputStream getDataMoveOutputStream(File destFile, boolean overwrite);

    public void setTitle(String title);
	
	/**
	 * The declared throws Exception forces callers to catch or propagate any checked exception
	 * from the platform's interrupt mechanism.
	 */
	public void interruptThread(Thread thread) throws Exception;

	public String getDeviceType();

    public void printStackTrace(Throwable t, PrintStream s);

    public boolean isLogEmpty();

	public void initPersistence();    

	public void rollingBackup();
	
	public void restoreDatabaseBackupOnCorruption();
	
	public void writeLogToStream(DataOutput out) throws IOException;
	
	public void writeLogToStringBuffer(StringBuffer sb);

    public void createNoMediaFile(File file);

    public void initSSL(InputStream instream);

    public void closeUSBConnection();

    public void clearLog();

    public void beep();
    
    /**
     * The backup and restore operations report their outcome as a String, not by throwing an
     * exception.
     */
    public String backupMQuestData(String backupName);
    public String moveMQuestData();
    public String[] listBackups();
    public String restoreBackup(String backupName);
	public void setNameOfThread(Thread thread, String name);

	public String syncBackup(boolean force);
	
	public String getDefaultApplicationLanguage();

	public String getOpenIDConnectAuthToken();

	public void unBlockSip();
	/**
	 * The three show variants and unBlockSip together control whether a later showSipIfNotBlocked
	 * call is allowed to show.
	 */
	public int showSip(boolean messageIsSentSuccess);
	public int showSipIfNotBlocked(boolean messageIsSentSuccess);
	public int showSipAndBlock(boolean messageIsSentSuccess);
	
	/**
	 * Without an explicit modifier this is still public, since interface methods are implicitly
	 * public. It overloads copyFile(String, String) through its File parameter types.
	 */
	void copyFile(File mquestDb, File destZipFile) throws FileNotFoundException, IOException;

	public void setSystemTime(int year, int month, int day, int hour, int minute, int second);
	/**
	 * The socket factory is declared to throw IOException, so building it can fail on I/O.
	 */
	public SSLSocketFactory getHTTPSSocketFactory() throws IOException;

	public String getPushIdentifier();
	public InputStream getMediaDummy(String media);
}
