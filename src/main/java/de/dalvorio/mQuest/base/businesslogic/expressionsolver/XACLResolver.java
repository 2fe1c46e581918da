/*
 * Extends ACLResolver for values shaped like count,reference under the prefix X. The leading
 * number is stored in count, and the rest is passed to the parent under prefix A. modifyKey cuts a
 * key to count characters and trims it. Other prefixes pass straight through and keep the count
 * left by an earlier call.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;

import java.util.Hashtable;

public class XACLResolver extends ACLResolver {

	/**
	 * Stays -1 until an X value sets it; with -1, substring throws, so modifyKey returns keys
	 * unchanged.
	 */
	private int count = -1;
	
	public XACLResolver(IBQuestionnaire qnnaire, IBResult result,
			int sessionId, int currentOid, DependencyInjection dependencyInjection) {
		super(qnnaire, result, sessionId, currentOid, dependencyInjection);
	}

	public String solve(String prefix, String value) {
		if(value == null) {
			return null;
		}
		
		if("X".equals(prefix)) {
			// For example, "3,Q1" sets count to 3 and passes "Q1" on.
			String countStr = value.substring(0, value.indexOf(","));
			value = value.substring(value.indexOf(",") + 1);
			count = Integer.parseInt(countStr);
		}
		
		return super.solve("A", value);
	}

	protected String modifyKey(String key) {
		try {
			// A key shorter than count also throws here, so it comes back unchanged and untrimmed.
			key = key.substring(0, count);
		} catch(Exception ex) {
			return key;
		}
		key = key.trim();
		
		return key;
	}

	public void collect(String prefix, String value, Hashtable configParams) {
		// Parses the count the same way as solve, so it is set before the parent collects.
		if ("X".equals(prefix)) {
			String countStr = value.substring(0, value.indexOf(","));
			value = value.substring(value.indexOf(",") + 1);
			count = Integer.parseInt(countStr);
		}
		
		super.collect("A", value, configParams);
	}
}
