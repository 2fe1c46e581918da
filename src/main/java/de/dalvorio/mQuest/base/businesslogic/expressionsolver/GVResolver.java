/*
 * Looks up a global variable's text by name. The trimmed name "Interviewer" yields the result's
 * interviewer, or "" when there is none. Any other trimmed name is read from the property DAO's
 * global-variable table. A null name, a missing table or an absent key all yield "???".
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

import java.util.Hashtable;

public class GVResolver implements IReplacementSolver
{
	private IBResult result;
	private IMQuestPropertiesDAO propertyDAO;
	
	public GVResolver(IBResult result, IMQuestPropertiesDAO propertyDAO)
	{
		this.result = result;
		this.propertyDAO = propertyDAO;
	}
	
	public String solve(String type, String name)
	{
		String value = "???";
		if(name != null)
		{
			// interviewer parameter
			if ("Interviewer".equals(name.trim()))
			{      
				return (result.getInterviewer()!=null)? result.getInterviewer() : "";
			}
			else // normal GV property
			{
				Hashtable gvConfig = propertyDAO.getGlobalVarValueConfig();
				if(gvConfig != null)
				{
					value = (String)gvConfig.get(name.trim());
						
					if(value == null)
						return "???";
				}
			}
		}
		return value;
	}
}
