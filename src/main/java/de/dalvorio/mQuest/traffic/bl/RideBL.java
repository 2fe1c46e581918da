/*
 * Manages traffic-count rides stored through the count-data DAO, together with the questionnaire,
 * auto-completion and property DAOs. Rides are found by following a chain of linked
 * questionnaires, or checked and looked up by ride id or ride name in the "RideIdRideNameRouteId"
 * ACL. They are started or restarted by writing a status code, the current stop index and a
 * per-questionnaire stop property. Count loading is handed to an injected CountModuleBLImpl, or to
 * its singleton when none is set. One shared instance is created lazily and dropped by
 * cleanRideBL.
 */
package de.dalvorio.mQuest.traffic.bl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestRuntimeException;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.TrafficVarResolver;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IAutoCompletionDAO;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;
import de.dalvorio.mQuest.traffic.model.IAclRideObject;
import de.dalvorio.mQuest.traffic.model.IRide;
import de.dalvorio.mQuest.traffic.model.RideListEntry;
import de.dalvorio.mQuest.traffic.persist.ICountDataDAO;

import java.util.Vector;

/**
 * Central Business Logic for ride manipulation.
 *
 * <br><b>Design Patterns:</b><br>
 * Singleton<br>
 * Composite<br>
 *
 * @see de.dalvorio.mQuest.traffic.bl.CountModuleBLImpl
 * @see de.dalvorio.mQuest.traffic.model.IRide
 */
public class RideBL {
	/**
	 * Created on the first getInstance call and reset to null by cleanRideBL.
	 */
	private static RideBL instance;
	private static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(RideBL.class.getName());

	// composite objects
	protected CountModuleBLImpl countBL = null;
	
	//Injected DAOs
	private ICountDataDAO countDataDAO;
	private IAutoCompletionDAO autoCompeletionDAO;
	private IQuestionnaireDAO qnnaireDAO;
	private IMQuestPropertiesDAO propertyDAO;
	
	
	
	/**
	 * Lets callers inject the four DAOs; the private no-arg constructor takes all of them from the
	 * questioning base factory instead.
	 */
	public RideBL(ICountDataDAO countDataDAO, IAutoCompletionDAO autoCompeletionDAO, IQuestionnaireDAO qnnaireDAO, IMQuestPropertiesDAO propertyDAO){
		this.countDataDAO = countDataDAO;
		this.autoCompeletionDAO = autoCompeletionDAO;
		this.qnnaireDAO = qnnaireDAO;
		this.propertyDAO = propertyDAO;
	}
	
	private  RideBL() {
		this(AbstractQuestioningBaseFactory.getInstance().getCountDataDAO(), 
			 AbstractQuestioningBaseFactory.getInstance().getAutoCompeletionDAO(), 
			 AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO(), 
			 AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO());

	}

	public static RideBL getInstance() {
		if (instance == null) { 
			instance = new RideBL();
		}
		return instance;
	}


	/**
	 * Returns the first active ride whose questionnaire chain reaches currentQnnaireName, in the
	 * DAO's order, or null when none does.
	 */
	public IRide getActiveRide(String currentQnnaireName){
		Vector rides = countDataDAO.getActiveRides();

		for (int i = 0; i < rides.size(); i++){
			IRide r = (IRide)rides.elementAt(i);
			String qnnaireName = r.getQuestionnaireName();
			if(isInQnnaireChain(qnnaireName, currentQnnaireName)){
				return r;
			}
		}
		return null;
	}



	/**
	 * Follows the chain of next questionnaires starting at qnnaireName.
	 * @param qnnaireName
	 * @param currentQnnaireName
	 * @return true if currentQnnaireName is part of the chain
	 */
	private boolean isInQnnaireChain(String qnnaireName, String currentQnnaireName) {
		IBQuestionnaire qnnaire;
		// Example: the ride's questionnaire is A, A names B as next, and B names C; for current C
		// the loop loads A, then B, then matches C. The loop stops on an empty name or an unknown
		// questionnaire.
		while(!StringUtil.isNullOrEmptyString(qnnaireName)){
			if(qnnaireName.equals(currentQnnaireName)){
				return true;
			}
			qnnaire = qnnaireDAO.getQuestionnaire(qnnaireName,"");
			// The DAO is cleaned up after every lookup, before the element properties of the
			// returned questionnaire are read.
			qnnaireDAO.cleanUp();
			if(qnnaire == null){
				return false;
			}
			qnnaireName = new ElementPropertiesReader(qnnaire.getElementproperties()).getElementProperty("questioning_next_qnnaire", "");
		}
		
		return false;
	}

	public boolean isRideIDAlreadyUsed(String currentQnnaireName, long rideID){
		// True as soon as one stored ride of this questionnaire has the id; status is not checked.
		if (countDataDAO.getRides(currentQnnaireName, rideID).size() > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Exactly one ride with this id must have status 0 or 4; it becomes the ride that is updated.
	 * Every other ride with the same id counts as an earlier run, and a second 0/4 ride throws.
	 */
	public void updateRideStatusAndStart(int rideMode, IBTask task, long rideID, boolean completed, boolean[] validLiterals) {
		String questionnaireName = task.getQuestionnaire();
		Vector rides = countDataDAO.getRides(questionnaireName, rideID);
		IRide ride = null;
		IRide newRide = null;
		int status = 0;
		int copyDescr = 0; //smallest copy number which is not already used
		String x = null;
		for (int i = 0; i < rides.size(); i++){
			ride = (IRide)rides.elementAt(i);
			status = ride.getStatus();
			
			if (status == 0 || status == 4){
				if (newRide != null)
					throw new MQuestRuntimeException ("Inconsistent ride database: multiple rides with same ID and status 0");
				newRide = ride;
			} else {
				if (copyDescr == 0)
					copyDescr = 2; // we have to introduce the first copy and therefore, start by 2
				// The first digit of a copy's status is its ride mode and the rest is its copy
				// number. For example, status 12 yields copy 2, so copyDescr becomes 3; a
				// one-digit status such as 1 leaves copyDescr at 2.
				x = String.valueOf(ride.getStatus());
				if (x.length() > 1){
					x = x.substring(1);
					int y = Integer.parseInt(x);
					if (copyDescr <= y){
						copyDescr = y + 1;						
					}
				}
			}
		}
		
		if (completed)
			newRide.setStatus (4);
		 else 	
			newRide.setStatus (Integer.parseInt ((rideMode + (copyDescr > 0 ? String.valueOf(copyDescr) : "")))); //status == rideMode plus running copy number
		
		// The old record is stored with its new status before any new ride is created.
		countDataDAO.storeRide(newRide);
		
		
		String interviewerName = propertyDAO.getInterviewer();
		
		// Mode 1 continues the ride as a new record. It copies the old ride's keys and current
		// stop, and its counts are copied from the saved ride. Any other mode starts over at stop
		// 1 through startRide.
		if (rideMode == 1){
			IRide savedRide = newRide;
			// create a new ride record as a copy of the fetched one
			newRide = countDataDAO.createRide(savedRide.getQuestionnaireName(), savedRide.getQuestionnaireVersion(), savedRide.getRideID(), savedRide.getRideName(), savedRide.getDeviceID(), validLiterals);
			newRide.setCurrentStopIdx(savedRide.getCurrentStopIdx());
			newRide.setActive(true);
			newRide.setInterviewer(interviewerName);
			if (completed)
				newRide.setStatus (4); 
			countDataDAO.storeRide(newRide);
			propertyDAO.setInt (MQuestConfigurationKeys.TRAFFIC_CURRENT_STOP_INDEX_PEFIX + 
					TrafficVarResolver.getPropertyKeyPostFixWhichIsUniqueForQnnaire(questionnaireName), savedRide.getCurrentStopIdx(), true);
			if (countBL != null)
				countBL.initAndLoadCountsCopy(task, newRide, savedRide);
				else
				CountModuleBLImpl.getInstance().initAndLoadCountsCopy(task, newRide, savedRide);					
			
		} else {
			startRide (task, rideID, completed, validLiterals);
		}
	}
	
	
	
	/**
	 * Route id and ride name come from the ACL only when exactly one entry matches the id.
	 * Otherwise the route stays empty and the name null. A matched entry without a name gets the
	 * id as its name.
	 */
	public void startRide(IBTask task, long rideID, boolean completed, boolean[] validLiterals) {
		String questionnaireName = task.getQuestionnaire();
		String interviewerName = propertyDAO.getInterviewer();
		IAclBaseObject[] acls = null;
		try {
			acls = autoCompeletionDAO.getAccurateACLEntry(task.getId(), questionnaireName, "RideIdRideNameRouteId",
				String.valueOf (rideID), true, null, null, null, false, -1);
			String routeID = "";
			String rideName = null;
			if (acls != null && acls.length == 1){
				IAclRideObject o = (IAclRideObject)acls [0];
				RideListEntry re = o.getRide();
				routeID = re.getRouteId();
				rideName = re.getRideName();
				if (rideName == null)
					rideName = String.valueOf (rideID);
			}
			int questionnaireVersion = qnnaireDAO.getQuestionnaire(questionnaireName, "").getVersion(); 
			IRide ride = countDataDAO.createRide(questionnaireName, questionnaireVersion, rideID, rideName, AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().getDeviceId(), validLiterals);
			ride.setActive(true);
			// New rides always begin at stop 1, matching the property written below.
			ride.setCurrentStopIdx(1);
			ride.setInterviewer(interviewerName);
			if (completed)
				ride.setStatus (4); 
			countDataDAO.storeRide(ride);
			propertyDAO.setInt (MQuestConfigurationKeys.TRAFFIC_CURRENT_STOP_INDEX_PEFIX + 
					TrafficVarResolver.getPropertyKeyPostFixWhichIsUniqueForQnnaire(questionnaireName), 1, true); //we set it to 1, the first stop
			if (countBL != null)
				countBL.initAndLoadCountsFromIACL(task, routeID, ride, autoCompeletionDAO);
			else
				CountModuleBLImpl.getInstance().initAndLoadCountsFromIACL(task, routeID, ride, autoCompeletionDAO);
				
			
		} catch (Exception e) {
			log.error("Error during initialization of ride stops acls", e);
		} finally {
			// Runs on success and failure alike, so the ACL DAO is always cleaned up.
			autoCompeletionDAO.cleanUp();
		}

	}

	/**
	 * Deletes all rides of the given questionnaire from the persistent storage, regardless of their status 
	 * @param currentQnnaireName
	 * @param status
	 */
	public void deleteAllRides(String currentQnnaireName, int status){
		Vector rides = countDataDAO.getAllRides(currentQnnaireName);

		for (int i = 0; i < rides.size(); i++){
			// Rides are deleted by unique id because copies share one ride id.
			String uniqueRideId = (((IRide)rides.elementAt(i)).getUniqueRideID());
			countDataDAO.deleteRide (uniqueRideId);			
		}
	}
	
	/**
	 * Deletes all rides with the given questionnaire and status.
	 * @param currentQnnaireName
	 * @param status
	 */	
	public void deleteAllRidesByQuestionnaireAndStatusType(String currentQnnaireName, int status)
	{
		Vector rides = countDataDAO.getAllRides(currentQnnaireName);
		
		for(int i=0; i<rides.size(); i++)
		{
			IRide r = (IRide)rides.elementAt(i);
			// The match is exact, so deleting status 1 leaves copies such as 12 or 13.
			if(r.getStatus() == status)
				  countDataDAO.deleteRide(r.getUniqueRideID());
		}
	}
	

	public boolean rideExists(String taskId, String currentQnnaireName, long rideId) {
		IAclBaseObject[] acls = autoCompeletionDAO.getAccurateACLEntry(taskId, currentQnnaireName,
			"RideIdRideNameRouteId", String.valueOf (rideId), true, null, null, null, false, -1);
		autoCompeletionDAO.cleanUp();
		// Any number of matches counts, unlike startRide, which uses an entry only when it is
		// unique.
		return acls != null && acls.length > 0;
	}

	public IAclBaseObject[] getRideByName(String taskId, String currentQnnaireName, String rideName) {
		// The ride name is used as the search key in the same ACL as the id lookups; the result
		// may be null or hold several entries.
		IAclBaseObject[] acls = autoCompeletionDAO.getAccurateACLEntry(taskId, currentQnnaireName,
			"RideIdRideNameRouteId", rideName, true, null, null, null, false, 0);
		autoCompeletionDAO.cleanUp();
		return acls;
	}

	/**
	 * Help method: Removes internal instance.
	 */
	public static void cleanRideBL() {
		// The next getInstance call builds a new instance with DAOs fetched again from the
		// factory.
		instance = null;
	}	

}
