package de.dalvorio.mQuest.services.sync;

import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;
import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.core.mese.persist.MediaData;
import de.dalvorio.mQuest.core.model.QuestionnaireTransferObject;
import de.dalvorio.mQuest.core.model.QuotaBaseValueTO;
import de.dalvorio.mQuest.reviewResults.ReviewTO;
import de.dalvorio.mQuest.services.push.to.PushRegistration;
import de.dalvorio.mQuest.services.sync.to.TaskMetaTO;
import de.dalvorio.mQuest.tasks.TaskTransferObject;
import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuest.traffic.model.IRide;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Die Sync-Schnittstelle des mQuestClients.
 *
 */
public interface IMQuestClientSyncProxy
{
    
    //--- protocol methods -----------------------------------------------------------------------------------
    
	/**
	 * Initialisiert den Proxy und stellt die fuer die Kommunikation mit dem Server notwendigen
	 * Eigenschaften zur Verfuegung.
	 * @param propertyDAO (IMQuestPropertiesDAO) Konfigurationsdatenzugriffsobjekt.
	 * @param userFullname (String) Kompletter Name des Nutzers.
	 * @throws MQuestServiceException Bei Fehlern.
	 */
	public void initSync(IMQuestPropertiesDAO propertyDAO, String userFullname) throws MQuestServiceException;
	
	/**
	 * Initialisiert den Proxy und stellt die fuer die Kommunikation mit dem Server notwendigen
	 * Eigenschaften zur Verfuegung.
	 * @param propertyDAO (IMQuestPropertiesDAO) Konfigurationsdatenzugriffsobjekt.
	 * @param userFullname (String) Kompletter Name des Nutzers.
	 * @param timeout (int) Der Timeout der Verbindung.
	 * @throws MQuestServiceException Bei Fehlern.
	 */
	public void initSync(IMQuestPropertiesDAO propertyDAO, String userFullname, int timeout) throws MQuestServiceException;
	
	/**
	 * Schliesst den Sync-Vorgang ab.
	 */
	public void syncDone() throws MQuestServiceException;
	
	/**
	 * Uebertraegt einen Synchronisations-Logbucheintrag auf den Server.
	 * @param type (String) Der Eintragstyp.
	 * @param languageCode (String) Die Sprache des Logbucheintrags.
	 * @param resValue (String) Der Text bzw. die Referenz auf eine Sprach-Ressource.
	 * @param stacktraceValue (String) Ein optionaler Stacktrace.
	 * @param paramsValues (Hashtable) Eine optionale Parameterliste.
	 * @throws MQuestServiceException Bei Fehlern.
	 */
	public void syncLog(String type, String languageCode, String resValue, String stacktraceValue, Hashtable paramsValues) throws MQuestServiceException;
	
	/**
	 * Uebertraegt Media-Dateien wie Fotos, Aufnahmen etc. auf den Server.
	 * @param taskID (String)
	 * @param mediaData (MediaData[])
	 * @param files (Vector) Die Medien-Dateien.
	 * @param forceUpload (boolean)
	 * @param callback (IProgressCallbackClient)
	 * @throws MQuestServiceException Bei Fehlern.
	 */
	public void syncMedia(String taskID, MediaData[] mediaData, Vector files, boolean forceUpload, IProgressCallbackClient callback) throws MQuestServiceException;
	
	/**
	 * Uebertraegt die Daten einer Fahrt mit ihren Zaehlungen auf den Server.
	 * @param taskId (String) ID des Befragungsauftrages.
	 * @param ride (IRide) Die Fahrt.
	 * @param counts (ICount[]) Die Zaehlungen.
	 * @throws MQuestServiceException Bei Fehlern.
	 */
	public void syncTrafficRideData(String taskId, IRide ride, ICount[] counts) throws MQuestServiceException;
	
	/**
	 * Uebertraegt ein einzelnes Ergebnis auf den Server.
	 * 
	 * @param results (IBResults) Container mit den Ergebnissen. 
	 * @param currentResult (IBResult) Zu synchronisierendes Einzelergebnis.
	 * @param finalSync (boolean) true beim finalen Sync.
	 * @return (Long) Der vom Server gelieferte Wert.
	 * @throws MQuestServiceException Bei Fehlern.
	 */
	public Long syncResult(IBResults results, IBResult currentResult, boolean finalSync) throws MQuestServiceException;
	
	/**
	 * Fragt die aktualisierten Quoten-Basiswerte ab.
	 * @param questionnaireId (String) QNNaire-ID
	 * @throws MQuestServiceException
	 * @return QuotaBaseValueTO[] Die Quoten-Basiswerte.
	 */
	public QuotaBaseValueTO[] getQuotaBaseValueUpdates(String questionnaireId) throws MQuestServiceException;
	
	/**
	 * Liefert die aktuelle Serverzeit.
	 * @return the servertime in milliseconds since 01.01.1970
	 * @throws MQuestServiceException Bei Fehlern.
	 */
	public long getServerUTCTime() throws MQuestServiceException;
	
	
	/**
	 * Gibt an ob die Zeitsynchronisation eingeschaltet ist.
	 * @return true, wenn die Zeitsynchronisation eingeschaltet ist.
	 */
	public boolean isTimeSyncEnabled() throws MQuestServiceException;
	
	/**
	 * Laedt die Liste der Fragebogen vom Server.
	 * @return (QuestionnaireTransferObject[]) Alle aktuellen Fragebogen.
	 * @throws MQuestServiceException Bei Fehlern.
	 */
	public QuestionnaireTransferObject[] getQuestionnaireList() throws MQuestServiceException;
    
    /**
     * Liest einen einzelnen Fragebogen mit den Headerdaten ein.
     * @param questionnaireID (String) ID des Fragebogens.
     * @return (QuestionnaireTransferObject) Questionnaire TO.
     */
	public QuestionnaireTransferObject getQuestionnaireHeadTO(String questionnaireID) throws MQuestServiceException;

	/**
     * Loads the QNNaire-head data of the server QNNaire.
	 * @param id (String) the ID of the Questionnaire.
	 * @param callback {@link IProgressCallbackClient}.
	 * @throws MQuestServiceException Bei Fehlern.
	 */
	public void loadQuestionnaireHead(String id, IProgressCallbackClient callback) throws MQuestServiceException;

    /**
     * Synchronisiert einen einzelnen Task.
     * @param taskID the ID of the Task
     * @param cachedQNNaireHash the hash of the locally cached questionnaire
     * @return the synchronized Task
     * @throws MQuestServiceException Bei Fehlern.
     */
    public TaskTransferObject syncTask(final String taskID, final String cachedQNNaireHash) throws MQuestServiceException;
    
    /**
     * Asks the server for Tasks information.
     * @return Tasks
     * @throws MQuestServiceException Bei Fehlern.
     */
    public TaskTransferObject[] syncTasks() throws MQuestServiceException;
     
    /**
     * Liest anhand des uebergebenen Filters eine Liste von Ergebnis-IDs vom Server.<br/>
     * @param questionnaireID (String) Questionnaire ID des Fragebogens, nach deren Results-IDs gefiltert werden soll.
     * @param intervalOffset (int) Results-Intervall Offset.
     * @param intervalSize (int) Größe des Intervalls.
     * @return (long[]) Liste der Ergebnis-IDs.     
     * @throws MQuestServiceException Bei Fehlern.
     */
    public long[] getServerSideGeneratedResultIdList(String questionnaireID, int intervalOffset, int intervalSize) throws MQuestServiceException;
    
    /**
     * Liest anhand des uebergebenen Filters den Offset der serverseitig erzeugten Ergebnis-IDs eines QNNaires.
     * @param questionnaireID (String) Questionnaire ID des Fragebogens, nach deren Results-IDs gefiltert werden soll.
     * @param from (int) Results-Intervall Offset.
     * @param size (int) Größe des Intervalls.
     * @return (long) Offset der serverseitig erzeugten Ergebnis-IDs.    
     * @throws MQuestServiceException
     */
    public long getServerSideGeneratedResultIdOffset(String questionnaireID, int from, int size) throws MQuestServiceException;
	
	/**
	 * Liest die Meta-Informationen der Tasks vom Server.
	 */
	public TaskMetaTO[] syncTasksMeta() throws MQuestServiceException;
	
	/**
	* Send rejection signal of tasks to the server:
	* @param taskIDs IDs of the tasks   
	*/
	public void syncRejectedTasks(final String[] taskIDs) throws MQuestServiceException;
	
	/**
	* Send cancelled signal of tasks to the server:
	* @param taskIDs IDs of the tasks   
	*/
	public void syncCanceledTasks(final String[] taskIDs) throws MQuestServiceException;
	
	/**
	* Send expired signal of tasks to the server:
	* @param taskIDs IDs of the tasks
	*/
	public void syncExpiredTasks(final String[] taskIDs) throws MQuestServiceException;
	
	/**
	 * Registriert das Gerät für Push-Nachrichten.
	 * 
	 * @param aPushRegistration - the data needed to register the device
	 */
	public void registerPush(PushRegistration aPushRegistration) throws MQuestServiceException;
	
	/**
	 * Uebertraegt den Anhaenge-Container eines Tasks auf den Server.
	 * @param taskID (String) ID of the task to synchronize
	 * @param attachments (List) Daten-Container der Anhaenge.
	 * @throws MQuestServiceException Bei Fehlern.
	 */
	public void syncAttachmentUpdates(String taskID, List<AttachmentInfoContainer> attachments) throws MQuestServiceException;
	
	/**
	 * Laedt die Anhaenge eines Tasks herunter.
	 * @param attachments (List) Daten-Container der Anhaenge.
	 * @param questionnaireId (String) ID of the questionnaire. 
	 * @param methodName (String)
	 * @param callback (IProgressCallbackClient)
	 * @return (int) Anzahl der heruntergeladenen Dateien.
	 * @throws MQuestServiceException Bei Fehlern.
	 */
	public int loadTaskAttachments(List<AttachmentInfoContainer> attachments, String questionnaireId, String methodName, IProgressCallbackClient callback) throws MQuestServiceException;
	
	/**
	 * Uebertraegt die Reviewdaten auf den Server.
	 * @param reviewTOs (ReviewTO[]) TransferObjekte, die Reviewdaten transportieren.
	 * @return (int[]) Ergebnis-Codes zu den uebergebenen Reviewdaten.
	 * @throws MQuestServiceException
	 */
	public int [] syncReviewData(ReviewTO[] reviewTOs) throws MQuestServiceException;
	
	 /**
	  * Requests the received server message.
	  * @return Server message string
	  */
	 public String getServerMessage();
	 
	 /**
	  * Retrieve serverSideSync API
	  */
	public String getServerSyncApi();

	/**
	* Returns true if all qnnaires of the mandator of the logged on client have to be synced
	*/
	public boolean isSyncAllMandatorQnnairesEnabled() throws MQuestServiceException;

	/**
	 * Test-Aufruf an den Sync-Service.
	 */
	public void syncTest() throws MQuestServiceException;
	
}
