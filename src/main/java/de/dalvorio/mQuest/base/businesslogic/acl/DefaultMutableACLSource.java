/*
 * Serves auto-completion list entries for one list, named by task, questionnaire and list name, by
 * querying the auto-completion DAO held by the factory singleton. The setters store an element
 * checker, an SQL filter and search flags. Every later getItems or getAccurateACLEntry call passes
 * that stored state to the DAO unchanged, so configure the instance before querying it. getItems
 * can reorder the raw results by priority, then maps each one to an AclEntry of key and display
 * text.
 */
package de.dalvorio.mQuest.base.businesslogic.acl;

import de.dalvorio.mQuest.base.businesslogic.model.impl.AclEntry;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.ui.model.IAclEntry;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;
import de.dalvorio.mQuest.mese.persist.strlst.IAclMultiValueObject;
import de.dalvorio.mQuest.mese.persist.strlst.IAclPrioValueObject;
import de.dalvorio.mQuest.mese.persist.strlst.IAclValueObject;

import java.util.List;
import java.util.Vector;

public class DefaultMutableACLSource {

	/**
	 * Handed to every DAO call and stays null unless setElementChecker is called.
	 */
	private IElementChecker elementChecker;
	private SQLFilter sqlFilter;
	/**
	 * These three flags start as false and change only through their setters.
	 */
	private boolean distinct = false;
	private boolean useFullTextSearch = false;
	private boolean useExtendedFullTextSearch = false;

	protected Object type;
	private final String taskId;
	private final String qnnaireId;
	protected final String aclName;
	private boolean internACL;
  private List<SubstitutionRule> substitutions;

  public DefaultMutableACLSource(String taskId, String qnnaireId,
                                 String aclName, boolean internACL, 
                                 List<SubstitutionRule> substitutions) {
		this.taskId = taskId;
		this.qnnaireId = qnnaireId;
		this.aclName = aclName;
		this.internACL = internACL;
    this.substitutions = substitutions;
	}
	
	public DefaultMutableACLSource(String taskId, String qnnaireId,
			String aclName) {
		// Defaults to a list that is not internal and has no substitution rules.
		this(taskId, qnnaireId, aclName, false);
	}

	public DefaultMutableACLSource(String taskId, String qnnaireId,
			String aclName, boolean internACL) {
		this(taskId, qnnaireId, aclName, internACL, null); 
	}

	public IAclEntry[] getItems(String searchText, int limit) {

		IAclEntry[] iAclEntries;
	
		
		IAclBaseObject[] aclBaseObjects = 
			AbstractQuestioningBaseFactory.getInstance()
							.getAutoCompeletionDAO().getAutoCompletionListEntries(
									taskId, qnnaireId, aclName, internACL, searchText, limit,
									elementChecker, sqlFilter, distinct, false, useFullTextSearch,
									useExtendedFullTextSearch, substitutions, null);

		// Global switch; while it is on, every object the DAO returns must be an
		// IAclPrioValueObject, or the cast in getPrioritizedItems throws.
		if(MQuestConfiguration.use_acl_priority)
			aclBaseObjects = getPrioritizedItems(aclBaseObjects);
		iAclEntries = getDefaultIAclEntries(aclBaseObjects);

		return iAclEntries;

		
	}

	/**
	 * A null input gives a null output; otherwise the output matches the input one to one, in the
	 * same order.
	 */
	protected IAclEntry[] getDefaultIAclEntries(IAclBaseObject[] aclBaseObjects) {
		IAclEntry[] iAclEntries;
		if (aclBaseObjects != null) {
			iAclEntries = new IAclEntry[aclBaseObjects.length];
			for (int i = 0; i < aclBaseObjects.length; i++) {

				// The key stays as the display text for any type other than 101 and 102.
				String text = aclBaseObjects[i].getKey();
				// 101: single value entry, 102: multi value entry
				if (aclBaseObjects[i].getType() == 101) {
					text = ((IAclValueObject) aclBaseObjects[i]).getString();
				} else if (aclBaseObjects[i].getType() == 102) {
					text = ((IAclMultiValueObject) aclBaseObjects[i]).getValue();
				} 
				
				iAclEntries[i] = new AclEntry(aclBaseObjects[i].getKey(), text);
				
				
			}
		} else {
			iAclEntries = null;
		}
		return iAclEntries;
	}
	
	/**
	 * Insertion sort into descending priority; ties keep their input order because the inner loop
	 * moves past equal priorities. Example: priorities 2, 5, 2 build [2], then [5, 2] with 5
	 * placed first, then [5, 2, 2] with the second 2 appended after the first.
	 */
	private IAclBaseObject[] getPrioritizedItems(IAclBaseObject[] aclPrioValueObjects) {
		int i;
		int prio;
		int j;
		Vector<IAclPrioValueObject> priosortvector = new Vector<IAclPrioValueObject>();
		for(i=0; i< aclPrioValueObjects.length; i++) {
			IAclPrioValueObject thisObject = (IAclPrioValueObject)aclPrioValueObjects[i];
			prio = thisObject.getPriority();
			j=0;
			while(j<priosortvector.size() && prio <= ((IAclPrioValueObject)priosortvector.elementAt(j)).getPriority()) {
				j++;
			}
			
			// j equals the size when no lower priority was found, so the object goes at the end.
			if(j < priosortvector.size())
				priosortvector.insertElementAt(thisObject, j);
			else
				priosortvector.addElement(thisObject);
		}
		IAclBaseObject[] ret = new IAclBaseObject[priosortvector.size()];
		priosortvector.copyInto(ret);
		return ret;
	}
	
	
	/**
	 * Returns an entry only when the DAO yields exactly one object whose key equals searchText
	 * after trimming and ignoring case; no match or several matches give null.
	 */
	public IAclEntry getAccurateACLEntry(String searchText) {
		IAclBaseObject[] aclBaseObjects = AbstractQuestioningBaseFactory
				.getInstance().getAutoCompeletionDAO().getAccurateACLEntry(
						taskId, qnnaireId, aclName, searchText, false,
						elementChecker, sqlFilter, substitutions, distinct, -1);
		if (aclBaseObjects == null || aclBaseObjects.length != 1)
			return null;
		if (!aclBaseObjects[0].getKey().toLowerCase().trim().equals(searchText.toLowerCase().trim()))
			return null;
		// A list name ending in .macl, in any case, is read as multi value and any other name as
		// single value, so the DAO must return the matching object type.
		return new AclEntry(aclBaseObjects[0].getKey(),
				aclName.toLowerCase().endsWith(".macl") ?
						((IAclMultiValueObject) aclBaseObjects[0]).getValue():
						((IAclValueObject) aclBaseObjects[0]).getString());
	}

	public void setElementChecker(IElementChecker elementChecker) {
		this.elementChecker = elementChecker;
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	public void setSqlFilter(SQLFilter sqlFilter) {
		this.sqlFilter = sqlFilter;
	}
	
	public void setUseFullTextSearch(boolean useFullTextSearch) {
		this.useFullTextSearch = useFullTextSearch;
	}

	public void setUseExtendedFullTextSearch(boolean useExtendedFullTextSearch) {
		this.useExtendedFullTextSearch = useExtendedFullTextSearch; 
	}

}
