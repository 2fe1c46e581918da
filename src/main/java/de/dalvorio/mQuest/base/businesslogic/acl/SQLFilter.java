/*
 * Bundles an ACL filter definition string with the quest variable resolver and the global variable
 * resolver it goes with. DefaultMutableACLSource passes one instance on to each DAO query. All
 * three fields start as null and are plain get and set properties with no checks.
 */
package de.dalvorio.mQuest.base.businesslogic.acl;

import de.dalvorio.mQuest.base.businesslogic.expressionsolver.GVFormulaVariableSolver;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.QuestVarResolver;

public class SQLFilter {
	private String aclSqlFilterDef;
	private QuestVarResolver questVarResolver;
	private GVFormulaVariableSolver gvVarResolver;
	
	public String getAclSqlFilterDef() {
		return aclSqlFilterDef;
	}
	public void setAclSqlFilterDef(String aclSqlFilterDef) {
		this.aclSqlFilterDef = aclSqlFilterDef;
	}
	public void setQuestVarResolver(QuestVarResolver questVarResolver) {
		this.questVarResolver = questVarResolver;
	}
	public QuestVarResolver getQuestVarResolver() {
		return questVarResolver;
	}
	public GVFormulaVariableSolver getGvVarResolver() {
		return gvVarResolver;
	}
	
	public void setGvVarResolver(GVFormulaVariableSolver gvVarResolver) {
		this.gvVarResolver = gvVarResolver;
	}
		
}
