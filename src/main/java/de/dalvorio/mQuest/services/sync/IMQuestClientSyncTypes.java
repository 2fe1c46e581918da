package de.dalvorio.mQuest.services.sync;

/**
 * Die Klasse enthaelt alle moeglichen Synchronisationstypen. Die Klasse dient dem mQuestClient.<br>
 * Konstanten werden ueber den Notationstyp <b><i>"SYNC_(XYZ)"</i></b> assoziiert.<br>
 */

public interface IMQuestClientSyncTypes 
{
	/**
	 * Stellt den Synchronisationstyp dar, dass Ergebnisse auf den Server uebertragen wurden.
	 */ 
	public final static int SYNC_LOG_ENTRY_TYPE_RESULTS_UPLOADED = 0;
	
	/**
	 * Stellt den Synchronisationstyp dar, dass ein Fragebogen auf dem Client aktualisiert wurde.
	 */
	public final static int SYNC_LOG_ENTRY_TYPE_QNNAIRE_UPDATE = 1;
	
	/**
	 * Stellt den Synchronisationstyp dar, dass ein neuer Fragebogen auf dem Client geladen wurde.
	 */
	public final static int SYNC_LOG_ENTRY_TYPE_NEW_QNNAIRE_LOADED = 2; 

	/**
	 * Stellt den Synchronisationstyp dar, dass die Zeitsynchronisation vollzogen wurde.
	 */
	public final static int SYNC_LOG_ENTRY_TYPE_TIME_SYNC = 3;
	
	/**
	 * Stellt den Synchronisationstyp dar, dass ein Fragebogen auf dem Client geloescht wurde.
	 */
	public final static int SYNC_LOG_ENTRY_TYPE_QNNAIRE_DELETED = 4;
	
	/**
	 * Stellt den Synchronisationstyp dar, dass die Quoten auf dem Client aktualisiert wurden. 
	 */
	public final static int SYNC_LOG_ENTRY_TYPE_QUOTA_UPDATE = 5;
	
	/**
	 * Stellt den Synchronisationstyp dar, dass Fahrten auf den Server uebertragen wurden.
	 */ 
	public final static int SYNC_LOG_ENTRY_TYPE_RIDES_UPLOADED = 6;
	
	/**
	 * Gibt den Typ an, wenn die Befragungs-Ergebnisse nicht uebertragen werden konnten, da der zugehoerige
	 * Fragebogen auf dem QuestServer nicht vorhanden ist. <br>
	 */
	public final static int SYNC_LOG_ENTRY_TYPE_RESULTS_NOT_UPLOADED_BECAUSE_QNNAIRE_NOT_AVAILABLE_ON_QUESTSERVER = 7;
	
	/**
	 * Gibt den Typ an, wenn ein Logeintrag den Sync von Projekten vermerkt.
	 */
	public final static int SYNC_LOG_ENTRY_TYPE_PROJECTS_SYNC = 8;
	
    /**
     * Gibt den Typ an, wenn ein Sync-Service nicht unterstuetzt wird.
     */
    public final static int SYNC_LOG_ENTRY_TYPE_SERVICE_NOT_SUPPORTED = 9;
    
    
    /**
	 * Gibt den Typ an, wenn Mediendateien synchronisiert wurden.
	 */
    public final static int SYNC_LOG_ENTRY_TYPE_SYNCED_MEDIA = 10;

	// Synclogvalues:
	public final static int SYNC_LOG_TYPE_SUCCESSFUL = 0;
	/**
	 * applySyncType picks between these two values. It picks 1 when the log has entries and 2 when
	 * it is empty.
	 */
	public final static int SYNC_LOG_TYPE_PARITAL_SUCCESSFUL = 1;
	public final static int SYNC_LOG_TYPE_NON_SUCCESSFUL = 2;
	
	// Sync-Ergebnisse:
	public final static int SYNC_RESULT_SUCCESSFUL = 100;
	/**
	 * Sync results start at 100, so they never clash with the log values 0 to 2. The entry types 0
	 * to 10 overlap the log values, so 0 means RESULTS_UPLOADED or SUCCESSFUL depending on the
	 * group.
	 */
	public final static int SYNC_RESULT_QUESTIONNAIRE_NOT_AVAILABLE = 101;
	
}
