/*
 * Holds what a template reads: ACL hit lists by name, counter lists by namespace, global variables
 * and task parameters, and an audit context. TemplateBL fills it through the setters and assigns
 * the audit field directly; any part not requested stays null.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.model.Counter;
import de.dalvorio.mQuest.base.businesslogic.model.audit.AuditContext;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateCoreContext {

	protected Map<String, List<IAclBaseObject>> acl;
	
	protected Map<String, List<Counter>> cnt;
	
	/**
	 * Each wraps a key/value source both as a map for lookup by key and as a list of pairs for
	 * iteration.
	 */
	protected TemplateContextMap gv;
	protected TemplateContextMap tp;
	
	protected AuditContext audit;
	
	public TemplateCoreContext() {
	}
	
	public void setAcls(Map<String, List<IAclBaseObject>> acls) {
		this.acl = acls;
	}

	public void setCounterGroups(Map<String, List<Counter>> counterGroups) {
		this.cnt = counterGroups;
	}

	public void setGlobalVariables(Map<String, String> globalVariables) {
		// A new wrapper is built on each call, so a second call replaces the earlier values.
		this.gv = new TemplateContextMap();
		this.gv.fill(globalVariables);		
	}

	public void setTaskParams(Map<String, String> taskParams) {
		this.tp = new TemplateContextMap();
		this.tp.fill(taskParams);
	}

	//
	// inner classes
	//
	
	public class TemplateContextKeyValue {
		
		String key, value;
		
		public TemplateContextKeyValue(String key, String value) {
			this.key = key;
			this.value = value;
		}
		
		/**
		 *  returns the key
		 */
		public String name() {
			return this.key;
		}
	}
	
	public class TemplateContextMap {

		public List<TemplateContextKeyValue> list;
		public HashMap<String, String> map;
		
		/**
		 * Copies the entries, then builds the pair list in the map's own key order; non-String
		 * keys or values fail the casts with ClassCastException.
		 */
		public void fill(Map map) {
			
			this.map = new HashMap<String, String>();
			this.map.putAll(map);
			
			List<TemplateContextKeyValue> list = new ArrayList<TemplateContextKeyValue>();
			
			for(Object key : map.keySet()) {
				list.add(new TemplateContextKeyValue((String)key, (String)map.get(key)));
			}	
			
			this.list = list;
		}	
	}
}
