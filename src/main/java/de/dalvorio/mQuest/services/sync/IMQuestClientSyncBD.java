package de.dalvorio.mQuest.services.sync;

import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.core.model.QuestionnaireTransferObject;

/**
 * Diese Programmschnittstelle stellt die Geschaeftsfunktionalitaet fuer den Syncvorgang zur Verfuegung.
 *   
 *
 */
public interface IMQuestClientSyncBD 
{
	
	/**
	 * @return (QuestionnaireTransferObject[]) Die verfuegbaren Fragebögen.
	 * @throws MQuestServiceException Bei Fehlern.
	 */
	public QuestionnaireTransferObject[] listQuestionnaires() throws MQuestServiceException;

    /**
	 * Setzt das Konfigurationsdaten-DAO.
	 * @param propertyDAO (IMQuestPropertiesDAO) Konfigurationsdaten-DAO. 
	 * 
	 */
	public void setPropertyDAO(IMQuestPropertiesDAO propertyDAO);
	
    /**
     * Laedt einen Fragebogen.
     * @param questionnaireId (String) ID des Fragebogens.     
     * @throws MQuestServiceException Bei Fehlern.
     */
	public void loadQuestionnaire(String questionnaireId) throws MQuestServiceException;
	
	/**
	 * Fuehrt einen Synchronisations-Vorgang mit dem Serverdienst durch.
	 * @param callback (IProgressCallbackClient) Fortschrittsanzeige.
	 * @return (IMessage) Eine Nachricht, falls beim Sync-Vorgang Fehler aufgetreten sind.
	 */
	public IMessage syncMQuestClient(IProgressCallbackClient callback);

	/**
	 * Synchronisiert die Ergebnisse eines Fragebogens.
	 * @param questionnaireId (String) Die ID des Fragebogens. 
	 * @throws MQuestServiceException Bei Fehlern.
	 */
	public void syncResults(String questionnaireId) throws MQuestServiceException;
	
	/**
	 * Uebertraegt das Log auf den Server.
	 * @throws MQuestServiceException Bei Fehlern.
	 */
	public void syncLog()throws MQuestServiceException;
    
    /**
     * Laedt einen bereitgestellten Fragebogen.
	 * @param questionnaireId (String) Die ID des Fragebogens.
	 * @param pageOrientation (int) Die Seitenorientierung.
     * @param languageCode (String) ISO-Code der Sprache.
     * @return (String) Der geladene Inhalt.
     * @throws MQuestServiceException Bei Fehlern.
     */
    public String loadProvidedQuestionnaire(String questionnaireId, int pageOrientation, String languageCode) throws MQuestServiceException;
    
    /**
     * Uebertraegt die noch nicht synchronisierten Mediendateien auf den Server.
	 * @param mandatorId (String) Die ID des Mandanten.
	 * @param callback (IProgressCallbackClient) Fortschrittsanzeige.
     * @throws MQuestServiceException Bei Fehlern.
     */
	public void syncNotSynchronizedMediaFiles(String mandatorId, IProgressCallbackClient callback) throws MQuestServiceException;
	
	//-------------------------------------------------------------------------------------------------------------
	
	/**
	 * Synchronisiert die PushRegistrationData mit dem Server.
	 */
	public IMessage syncPushRegistrationData(IProgressCallbackClient callback);

}
