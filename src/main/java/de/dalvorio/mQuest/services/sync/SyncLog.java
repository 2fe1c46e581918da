package de.dalvorio.mQuest.services.sync;

import java.util.Vector;

/**
 * Implements the interface only to reach its SYNC_LOG_TYPE constants.
 */
public class SyncLog implements IMQuestClientSyncTypes
{

	/**
	 * Holds only SyncLogEntry objects, because addSyncLogEntry is the only way in; toString relies
	 * on this cast.
	 */
	private Vector vector = new Vector();
	
	/**
	 * Stays SUCCESSFUL until setSuccesType or applySyncType changes it.
	 */
	private int succesType = SyncLog.SYNC_LOG_TYPE_SUCCESSFUL;
	
	private String currentSyncType = null;

    /**
     * The status message returned by the server.
     *  
     * @see #setServerMessage(String)
     * @see #getServerMessage()
     */
    private String serverMessage;

	/**
	 * Setzt den Gesamt-Syncstatus.
	 * Default ist 'SYNC_LOG_TYPE_SUCCESSFUL'.
	 *
	 * @param succesType (int)	Kennzeichen ueber die Art des Syncvorgang-Erfolges.
	 */
	public void setSuccesType (final int succesType)
	{
		this.succesType = succesType;
	}
	
	/**
	 * Liefert den Status des Sync-Vorgangs.
	 * @return (int)	Kennzeichen ueber die Art des Syncvorgang-Erfolges.
	 */
	public int getSuccesType ()
	{
		return succesType;
	} // END OF: getSuccesType 

	/**
	 * Leitet den Status aus dem Logbuch ab: enthaelt es Eintraege, so ist der Sync
	 * '{@link #SYNC_LOG_TYPE_PARITAL_SUCCESSFUL}', sonst '{@link #SYNC_LOG_TYPE_NON_SUCCESSFUL}'.
	 */
	public void applySyncType ()
	{
		// This never yields SYNC_LOG_TYPE_SUCCESSFUL. With entries the result is partial success;
		// an empty log counts as not successful.
		if (this.size() > 0) setSuccesType (SyncLog.SYNC_LOG_TYPE_PARITAL_SUCCESSFUL);
		else setSuccesType (SyncLog.SYNC_LOG_TYPE_NON_SUCCESSFUL);
	} // END OF: applySyncType

	
	/**
	 * Setzt den Typ des aktuellen Syncs, der auch fuer Loggingzwecke verwendet werden kann.
	 * @param currentSyncType (String)
	 */
	public void setCurrentSyncType (final String currentSyncType)
	{
		this.currentSyncType = currentSyncType;
	} // END OF: setCurrentSyncType


	/**
	 * Return the variable <code>currentSyncType</code>.
	 * @return (String) Current SyncType, for logging purposes.
	 */
	public String getCurrentSyncType ()
	{
		return currentSyncType;
	} // END OF: getCurrentSyncType


	/**
	 * Returns the Content of the Log.
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		
		// An empty log gives an empty string.
		if (vector.size() > 0)
		{
			for (int i = 0; i < vector.size(); i++)
			   {
				SyncLogEntry entry = (SyncLogEntry)vector.elementAt(i);
				// A blank line goes between entries, with none before the first or after the last;
				// two entries A and B give "A\n\nB".
				if (i != 0) buffer.append("\n\n");
				buffer.append(entry.toString());
			   }
		}
		return buffer.toString();
	} // END OF: toString
	
	
	/** 
	 * Returns the current number of the LOG-Entries. 
	 * @return (int) Number of the LOG-Entries.
	 */
	public int size()
	{
		return vector.size();
	} // END OF: size


	/**
	 * Add new LOG-Entry into the {@link #vector}.
	 **/
	public void addSyncLogEntry (SyncLogEntry entry)
	{
		vector.addElement(entry);
	} // END OF: addSyncLogEntry

    
    /**
     * Sets the message returned by the server.
     * 
     * @param serverMessage
     */
    public void setServerMessage(final String serverMessage)
    {
        this.serverMessage = serverMessage;
    }
    
    
    /**
     * Returns the message returned by the server.
     * @return (String) The server message.
     */
    public String getServerMessage()
    {
        return this.serverMessage;
    }

}
