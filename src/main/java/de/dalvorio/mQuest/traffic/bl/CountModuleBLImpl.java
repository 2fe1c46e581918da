package de.dalvorio.mQuest.traffic.bl;

import de.dalvorio.mQuest.base.businesslogic.expressionsolver.TrafficVarResolver;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IAutoCompletionDAO;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;
import de.dalvorio.mQuest.traffic.TrafficConstants;
import de.dalvorio.mQuest.traffic.model.IAclRideObject;
import de.dalvorio.mQuest.traffic.model.IAclRouteObject;
import de.dalvorio.mQuest.traffic.model.IAclStopObject;
import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuest.traffic.model.IRide;
import de.dalvorio.mQuest.traffic.model.RideListEntry;
import de.dalvorio.mQuest.traffic.model.RouteListEntry;
import de.dalvorio.mQuest.traffic.persist.ICountDataDAO;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class manages all data needed to get an count task done.
 * <p>
 * Note that this class maintains a permanent cache for all counts belonging to the current ride. Due this caching it is
 * not good feeling when you iterate unconscious over the ride's stops (make repeatedly getCount calls).
 * <p>
 * For more info about the ride and entity concept you should have a look at {@link de.dalvorio.mQuest.traffic.model.IRide} 
 * and {@link de.dalvorio.mQuest.traffic.model.ICount}.
 */
public class CountModuleBLImpl {
	
	//----- members ---------------------------------------------------
	
	/** The connection to the data storage. */
	private ICountDataDAO countDataDAO;

	/** The ride currently loaded.*/
	private IRide currentRide;

	/** Caching of the current ride's counts. */
	private Vector cachedCounts;

	/** The index of the last stop in the current ride. */
	private int endStopIndex = -1;
	
	
	/** Property DAO. */
	private IMQuestPropertiesDAO propertiesDAO;
	
	//----- static initializer ----------------------------------------

	/** Singleton instance */
	private static CountModuleBLImpl instance;
	
	/**
	 * Factory interface to the {@link de.dalvorio.mQuest.traffic.bl.CountModuleBLImpl} singleton.<br>
	 * 
	 * @return {@link de.dalvorio.mQuest.traffic.bl.CountModuleBLImpl} singleton instance
	 */
	public static CountModuleBLImpl getInstance() {
		if (instance == null) {
			instance = new CountModuleBLImpl();
		}
		return instance;
	}
	
	/**
	 * The next getInstance builds a fresh instance, fetches the DAOs from the factory again and
	 * forgets the loaded ride and cache.
	 */
	public static void cleanUp() {
		instance = null;
	}
	
	
	//----- methods ---------------------------------------------------

	/**
	 * Default Constructor. <br>
	 */
	private CountModuleBLImpl() {
		countDataDAO = AbstractQuestioningBaseFactory.getInstance().getCountDataDAO();
		propertiesDAO = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
	}
	
	/**
	 * Initializes a new ride. <code>currentRide</code> is set to the given ride and counts are initialized.
	 * 
	 * @param task reference to the task to access the properties
	 * @param routeID The ID of the route which was selected for the ride.
	 * @param currentRide The new ride in context of which the counts are created.
	 * @param acl The ACL Data Access Object
	 */
	public void initAndLoadCountsFromIACL(IBTask task, String routeID, IRide currentRide, IAutoCompletionDAO acl) {
		this.currentRide = currentRide; 
		// Cache slot i holds the count for stop index i + 1.
		this.cachedCounts = new Vector();
		
		IAclBaseObject[] allRideStops = null;
		
		// With no route id, or a route without stops, the cache stays empty, but the global vars
		// are still set below.
		if (routeID != null && !"".equals(routeID)) {
			allRideStops = acl.getAutoCompletionListEntries(task.getId(), task.getQuestionnaire(),
					TrafficConstants.ROUTE_IACL, true, routeID, TrafficConstants.MAX_STOPS_PER_RIDE, null, null, false, true,
					false, false, null, null);
		}
		
		if(allRideStops != null && allRideStops.length > 0){
			for (int i = 0; i < allRideStops.length; i++) {
				IAclRouteObject rideStop = (IAclRouteObject) allRideStops[i];
				RouteListEntry routeListEntry = rideStop.getRoute();
				ICount count = countDataDAO.createCount(currentRide, routeListEntry.getStopIndex());
				count.setStopID(routeListEntry.getStopId());
				
				// initialize the stop name:
				IAclBaseObject[] aclNodes = acl.getAccurateACLEntry(task.getId(), task.getQuestionnaire(), TrafficConstants.STOP_IACL, routeListEntry.getStopId(), true, null,	null, null, false, -1);
				if (aclNodes != null && aclNodes.length == 1) {
					count.setStopName(((IAclStopObject) aclNodes[0]).getStop().getStopName());
				}
				
				// setSize pads with nulls, so missing stop indexes leave gaps. A stop index below
				// 1 would throw here. A repeated index overwrites the earlier count.
				if (cachedCounts.size() < count.getStopIdx()) cachedCounts.setSize(count.getStopIdx());
				cachedCounts.setElementAt(count,count.getStopIdx() - 1);
			}
			// create dummy counts if there no actual counts for them in the ACL:
			for (int i = 0; i < cachedCounts.size(); i++) {
				if (cachedCounts.elementAt(i) != null) {
					countDataDAO.storeCount((ICount) cachedCounts.elementAt(i));
				} else {
					// DUMMY
					ICount dc = countDataDAO.createCount(currentRide, i + 1);
					cachedCounts.setElementAt(dc, i);
					countDataDAO.storeCount(dc);
				}
			}
		}
		
		postRideInitialization(task);
	}
	
	/**
	 * Initializes and reloads an existing ride. <br> 
	 * 
	 * @param currentRide The ride whose counts should be initialised.
	 */
	public void initAndLoadCountsFromActiveRide(IBTask task, IRide currentRide) {
		this.currentRide = currentRide;
		this.cachedCounts = new Vector();
		// getCount relies on element i of this Vector being the count for stop i + 1.
		this.cachedCounts = countDataDAO.getCounts(currentRide.getUniqueRideID());
		postRideInitialization(task);
	}

	/**
	 * Initializes a new ride - copying all Counts from the old one! <br> 
	 * 
	 * @param task the global task value
	 * @param newRide The ride to be initialised.
	 * @param oldRide The ride from which the count data is copied.
	 */
	public void initAndLoadCountsCopy(IBTask task, IRide newRide, IRide oldRide) {
		this.currentRide = newRide;
		
		Vector oldCounts = countDataDAO.getCounts(oldRide.getUniqueRideID());
		this.cachedCounts = new Vector();
		
		ICount oldC;
		for (int i=0;i< oldCounts.size();i++)
		{
			oldC = (ICount)oldCounts.elementAt(i);
			
			ICount newC = countDataDAO.createCount(newRide, oldC.getStopIdx());
			// copy the data
			newC.setStopID( oldC.getStopID());
			newC.setStopName(oldC.getStopName());
			// Begin and end times and the comment are copied too, so the new ride starts with the
			// old ride's timestamps.
			newC.setBegin(oldC.getBegin());
			newC.setEnd(oldC.getEnd());
			newC.setCat1In(oldC.getCat1In());
			newC.setCat1Out(oldC.getCat1Out());
			newC.setCat1Manning(oldC.getCat1Manning());
			newC.setCat2In(oldC.getCat2In());
			newC.setCat2Out(oldC.getCat2Out());
			newC.setCat2Manning(oldC.getCat2Manning());
			newC.setCat3In(oldC.getCat3In());
			newC.setCat3Out(oldC.getCat3Out());
			newC.setCat3Manning(oldC.getCat3Manning());
			newC.setCat4In(oldC.getCat4In());
			newC.setCat4Out(oldC.getCat4Out());
			newC.setCat4Manning(oldC.getCat4Manning());
			newC.setCat5In(oldC.getCat5In());
			newC.setCat5Out(oldC.getCat5Out());
			newC.setCat5Manning(oldC.getCat5Manning());
			newC.setComment(oldC.getComment());


			// store them under the new ride
			storeCount(newC);
		}
		
		postRideInitialization(task);
	}

	/**
	 * currentRide and cachedCounts must be set first, because the next stop var reads the cache.
	 * On an empty cache it shows "1 - ".
	 */
	private void postRideInitialization(IBTask task) {
		updateNextStopGVar(getCurrentStop());
		setRideGlobalVar();
		initEndStopIndex(task);
	}
	
	/**
	 * Provides access to a specific count entity.
	 * <p>
	 * If the count is not in our internal cache, it is just created (without being stored) and returned.
	 * 
	 * @param stopIdx The stop index (not stop id, starting at 1) that identifies the count at the ride.
	 * @return The count instance.
	 */
	public ICount getCount(int stopIdx) {
		// stopIdx must be at least 1. An index past the cache gets a new count that is neither
		// cached nor stored until it goes through storeCount.
		if (stopIdx <= cachedCounts.size()) {
			return (ICount) cachedCounts.elementAt(stopIdx-1);
		} else {
			return countDataDAO.createCount(currentRide, stopIdx);			
		}
	}

	/**
	 * Updates/stores the given count.
	 * <p>
	 * The count instance already have to know for which ride it belongs to and for
	 * which stop it stands.
	 * 
	 * @param count The count instance with the new counter data.
	 */
	public void storeCount(ICount count) {
		int idx = count.getStopIdx() -1;
		// An index past the cache end is appended rather than put at stopIdx - 1. Slots stay
		// aligned only if counts arrive in ascending order without gaps. For example, stop 3
		// stored into an empty cache lands in slot 0.
		if (idx < cachedCounts.size()) {
			cachedCounts.setElementAt(count, idx);
		} else {
			cachedCounts.addElement(count);
		}
		
		countDataDAO.storeCount(count);
	}

	/**
	 * @return the number of cached counts, 0 if none are loaded
	 */
	public int getNumberOfCounts() {
		// cachedCounts is null until one of the init methods has run; most other methods need a
		// loaded ride.
		return cachedCounts != null ? cachedCounts.size() : 0;
	}

	/**
	 * @return the current stop index of the current ride, 0 if there is no ride
	 */
	public int getCurrentStop() {
		return (currentRide != null ? currentRide.getCurrentStopIdx() : 0);
	}

	/**
	 * Sets the current stop index of the current ride and stores it.
	 * 
	 * @param stopIdx
	 */
	public void setCurrentStop(int stopIdx) {
		// The ride is stored before the per-questionnaire property and the global var are updated.
		currentRide.setCurrentStopIdx(stopIdx);
		countDataDAO.storeRide(currentRide);
		
		// set the current stop index property
		propertiesDAO.setInt(MQuestConfigurationKeys.TRAFFIC_CURRENT_STOP_INDEX_PEFIX
						+ TrafficVarResolver.getPropertyKeyPostFixWhichIsUniqueForQnnaire(currentRide.getQuestionnaireName()),
						stopIdx,
						true);
		updateNextStopGVar(stopIdx);
	}

	/**
	 * Updates the selection of categories for the current Ride
	 * 
	 * @param selection an array of boolean values which define which categories are activated for the Ride
	 */
	public void setCategorySelection(boolean[] selection) {
		currentRide.setCountCategorySelection(selection);
		countDataDAO.storeRide(currentRide);
	}
	
	/**
	 * Sets the next stop global var to "stopIdx - stopName".
	 * 
	 * @param stopIdx
	 */
	public void updateNextStopGVar(int stopIdx) {
		// A ride with no current stop (index 0) shows stop 1.
		if (stopIdx <= 0) stopIdx = 1;
		ICount nextCount = getCount(stopIdx); 

		StringBuffer nextStopInfo = new StringBuffer();
		nextStopInfo.append(stopIdx);
		nextStopInfo.append(" - ");
		if (nextCount.getStopName() != null)
		{
			nextStopInfo.append(nextCount.getStopName());	
		}
		propertiesDAO.setGlobalVarValue(TrafficConstants.NEXT_STOP_G_VAR, nextStopInfo.toString());
	}

	/**
	 * Sets the end-date of a specific stop/count to the current time and stores the count.
	 * 
	 * @param stopIdx The index of the stop where the count belongs to.
	 */
	public void setEndTimestamp(int stopIdx) {
		long endData = System.currentTimeMillis();
		// For a stop not in the cache, a new count is created here and appended by storeCount.
		ICount count = getCount(stopIdx);
		count.setEnd(endData);
		storeCount(count);
	}
	
	/**
	 * Sets the ride number global var according to the current ride.
	 * <p>
	 * 
	 */
	public void setRideGlobalVar() {
		String number = currentRide.getRideName();
		if (number == null) number = "";
		propertiesDAO.setGlobalVarValue(TrafficConstants.RIDE_NUMBER_G_VAR, number);
		propertiesDAO.setGlobalVarValue(TrafficConstants.UNIQUE_RIDE_ID_G_VAR, currentRide.getUniqueRideID());
	}
	
	/**
	 * Sets the ride to inactive state due to it is finished now.
	 */
	public void finishRide() {
		if (currentRide != null) {
			// The cache and current ride are kept; only the active flag changes.
			currentRide.setActive(false);
			countDataDAO.storeRide(currentRide);
		}
	}
	
	/**
	 * Gets all stopNames of the ride
	 * 
	 * @return Hashtable mapping the stop index (Integer) to the stop name
	 */
	public Hashtable getStopNames() {
		Hashtable sumMap = new Hashtable();
		ICount singleCount;
		
		if(cachedCounts != null)
		{
			for (int i=0; i < cachedCounts.size(); i++) {
				singleCount = (ICount) cachedCounts.elementAt(i);				
				String stopName = "";
				// Keys come from each count's own stop index, not its cache position; null names
				// become "".
				if (singleCount.getStopName() != null) stopName = singleCount.getStopName();
				sumMap.put(new Integer(singleCount.getStopIdx()), stopName);
			}
		}
		return sumMap;
	}

	
	/**
	 * returns the count sums of the given category over all the stops
	 */
	public int[] getCountCategorySums(int categoryIdx) {
		// Reads the sums from the DAO, not from the cache.
		return countDataDAO.getCountCategorySums(currentRide.getUniqueRideID(), categoryIdx);
	}

	
	
	/**
	 * Stores the stop index of the last stop of the ride being currently counted.
	 * 
	 * @param task reference to the task to access the properties
	 */
	private void initEndStopIndex(IBTask task) {

		// On every early return, endStopIndex keeps its previous value, which is -1 before any
		// ride has set it.
		if(task == null) return;
		
		IAutoCompletionDAO aclDAO = AbstractQuestioningBaseFactory.getInstance().getAutoCompeletionDAO();
		if (aclDAO == null) return; 
		
		// get the route id for this ride:
		IAclBaseObject[] aclNodes = aclDAO.getAccurateACLEntry(
	        		task.getId(), 
					currentRide.getQuestionnaireName(),
					TrafficConstants.RIDE_IACL, 
					String.valueOf(currentRide.getRideID()), 
					true, 
					null, 
					null, 
					null, 
					false, 
					-1);
		if (aclNodes == null || aclNodes.length == 0) return;
		
		RideListEntry rideListEntry = ((IAclRideObject) aclNodes[0]).getRide();
		if (rideListEntry == null) return; 
		// The route id from the ride entry drives the stop lookup below.
		String rideID = rideListEntry.getRouteId();
		
		// find the highest stop index for this ride:
		IAclBaseObject[] allRideStops = aclDAO.getAutoCompletionListEntries(task.getId(), task.getQuestionnaire(),
				TrafficConstants.ROUTE_IACL, true, rideID, TrafficConstants.MAX_STOPS_PER_RIDE, null,
				null, false, true, false, false, null, null);
		if (allRideStops == null) return;
		// This is the number of route entries. It equals the highest stop index only when route
		// indexes run from 1 without gaps.
		this.endStopIndex = allRideStops.length;
	}

	/**
	 * returns the endstop index
	 * 
	 * @return endStopIndex
	 */
	public int getEndStopIndex() {
		return this.endStopIndex;
	}

	/**
	 * returns the categorySelection
	 * 
	 * @return selection
	 */
	public boolean[] getCategorySelection() {
		boolean[] selection = new boolean[] {
			true,
			true,
			true,
			true,
			true
		};

		// With no ride, all five categories count as selected.
		if(currentRide == null) return selection;
		
		// Only the value 1 selects a category; 0 or any other value deselects it.
		selection[0] = currentRide.getCat1() == 1;
		selection[1] = currentRide.getCat2() == 1;
		selection[2] = currentRide.getCat3() == 1;
		selection[3] = currentRide.getCat4() == 1;
		selection[4] = currentRide.getCat5() == 1;

		return selection;
	}
}
