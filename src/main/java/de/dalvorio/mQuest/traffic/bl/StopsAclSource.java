package de.dalvorio.mQuest.traffic.bl;

import de.dalvorio.mQuest.base.businesslogic.acl.DefaultMutableACLSource;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.TrafficVarResolver;
import de.dalvorio.mQuest.base.businesslogic.model.impl.AclEntry;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IAclEntry;

import java.util.Hashtable;
import java.util.Vector;

/**
 * ACL source providing the stop names of the current ride.
 */
public class StopsAclSource extends DefaultMutableACLSource {
	private Hashtable stopNames = null;
	private final IMQuestPropertiesDAO propertyDao = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
	private final String questionnaireName;
	private final int dataSetId;
	private final int choiceType;
	public StopsAclSource(String baseName, String questionnaireName, int dataSetId, int choiceType) {
		super(baseName, "", "", true);
		this.questionnaireName = questionnaireName;
		this.dataSetId = dataSetId;
		this.choiceType = choiceType;
		// Fetched once here and not refetched by getItems or getAccurateACLEntry.
		stopNames = CountModuleBLImpl.getInstance().getStopNames();
	}

	/**
	 * Query for valid entries.<BR>
	 * @param searchText text to search for in the entry keys
	 * @param maxResponse number of maximal response entries limiting the repond work
	 * @return ACL entry array
	 * @see #getAccurateACLEntry(String)
	 */
	@Override
	public IAclEntry[] getItems(String searchText, int maxResponse) {
		// Returns null rather than an empty array, both here and when nothing matches.
		if (stopNames==null) return null;

		Vector items = new Vector();

		int firstStop = getIndexOfFirstStopForImprovedStopOrder();
		searchText = searchText.toLowerCase();
		// Keys are Integer stop indices, so the loop runs up to and including size(). Listing
		// starts at firstStop so the relevant stops come first, and earlier stops are appended
		// below.
		for (int i = firstStop; i<=stopNames.size() && items.size()<=maxResponse; i++){
			Integer key = new Integer(i);
			Object o = stopNames.get(key);

			if (o != null)
			{
					AclEntry value = createACLEntry(key, (String)o);
					String acl = value.getKey();
					if (acl.toLowerCase().contains(searchText)) items.addElement(value);
			}
		}
		// append the stops before the first stop
		if (firstStop>0){
			for (int i=0; i<firstStop && items.size()<=maxResponse; i++){
				Integer key = new Integer(i);
				Object o = stopNames.get(key);

				if (o != null)
				{
						AclEntry value = createACLEntry(key, (String)o);
						String acl = value.getKey();
						if (acl.toLowerCase().contains(searchText)) items.addElement(value);
				}
			}
			
		}

		if(items.size() == 0)
			return null;

		IAclEntry[] r = new IAclEntry[items.size()];
		items.copyInto(r);
		return r;
	}
	
	private AclEntry createACLEntry (Integer stopIdx, String stopName){
		// Produces e.g. "Main [3]"; getStopIndex reads the number back from the brackets.
		String visualString =  stopName + " [" + stopIdx.toString() + "]";
		return new AclEntry(visualString, stopName);		
	}
	
	/**
	 * Returns the stop index from the frontend string value
	 * @return stop index
	 */
	public int getStopIndex(String value) {
		int aclStopIndex = -1;
		if(null!= value){
		   try{
		       // Gives -1 for a value without brackets, e.g. "Main [3]" gives 3 but "Main" gives
		       // -1.
		       aclStopIndex =  Integer.parseInt(value.substring(value.indexOf("[")+1, value.indexOf("]")));     
		   }
		   catch(IndexOutOfBoundsException e){
			   //just return -1 if an exception is thrown
		   }
		   catch(NumberFormatException e){
			   //just return -1 if an exception is thrown
		   }
		}
		return aclStopIndex;
	}
	/**
	 * Method to query an accurate element. For example if (during getItems() run) a keypart query defined a list.
	 * @param key accurate element to be found
	 * @return the matching ACL entry or null if not found
	 * @see #getItems(String, int)
	 */
	@Override
	public IAclEntry getAccurateACLEntry(String key) {
		
		int i;
		for (i=0; i<=stopNames.size(); i++){
			Integer k = new Integer(i);
			if(stopNames.containsKey(k))
				{
			  AclEntry a = createACLEntry (k, (String)stopNames.get(k));
			  // Compares case-insensitively against the same entry form that getItems builds.
			  if (a.getKey().toLowerCase().equals(key.toLowerCase()))
				  return a;
				}
		}
	
		return null;
	}
	
	private int getIndexOfFirstStopForImprovedStopOrder(){
		int i = 0;
		// Only choice type 16 reorders. For other types all stops are listed from index 0.
		if (this.choiceType == 16){
			// a compressed stop order was selected... sort the available stops!
			i = CountModuleBLImpl.getInstance().getCurrentStop();
			// At or before the first stop, ordering starts just after the entrance stop when one
			// is known, e.g. entrance 4 gives first stop 5.
			if (i <= 1){
				int entranceStopIndex = getEntranceStopIndex();
				if (entranceStopIndex != -1)
					i = entranceStopIndex + 1;
			}
		}
		return i;
	}
	
	private int getEntranceStopIndex(){
		TrafficVarResolver r = new TrafficVarResolver (this.questionnaireName, this.dataSetId, this.propertyDao);
		Object o = r.solveVar("INSTOPIDX");
		// -1 means no entrance stop is set.
		if (o == null)
			return -1;
		
		Integer s = (Integer)o;
		return s.intValue();
		
	}


	

}
