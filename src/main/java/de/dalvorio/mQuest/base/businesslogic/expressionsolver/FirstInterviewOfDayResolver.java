/*
 * Decides whether the current interview counts as the first of the day after a given hour,
 * answering 1.0 for yes and 0.0 for no. Before that hour the answer is always 0.0. From that hour
 * on, it loads the non-paused results of the task, or of the questionnaire when there is no task,
 * keeps the latest one started on today's date, and compares that start's hour with the threshold.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.ICalendarAdaptor;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IResultsDAO;

import java.util.Date;

public class FirstInterviewOfDayResolver implements IVariableResolver {
    
    private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor(FirstInterviewOfDayResolver.class.getName());
    
    /**
     * Hour of day from which an interview can count as first; DispatcherVariableResolver passes 6
     * for FIA6.
     */
    private int afterDayHour = 0;
    private String taskId;
    private String qnnaireId;
    private IResultsDAO resultsDAO;
    
    public FirstInterviewOfDayResolver(int afterDayHour, String taskId, String qnnaireId, IResultsDAO resultsDAO) {
	this.afterDayHour = afterDayHour;
	this.taskId = taskId;
	this.qnnaireId = qnnaireId;
	this.resultsDAO= resultsDAO;
    }

    public Object solveVar(String var) {
    	// calendar fields: 11 = hour of day, 5 = day of month, 2 = month, 1 = year
    	IQuestioningEnvAdaptor env = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor();
    	ICalendarAdaptor currentCal = env.getCalendarInstance();
    	
    	// valid?
    	if(this.afterDayHour <= currentCal.get(11))
    	{
    		ResultsInformationBL resultsInformationBL = new ResultsInformationBL(this.taskId, this.qnnaireId);
    		
    		int[] resultIds = null;
    		// When taskId and qnnaireId are both null, no ids are fetched and the method answers
    		// 1.0.
    		if(taskId != null)
    		{
    			resultIds = resultsInformationBL.getNotPausedResultIdListOfTask();
    		}
    		else if(qnnaireId != null)
    		{
    			resultIds = resultsInformationBL.getNotPausedResultIdList();
    		}
    		
    		// When no ids come back, or no result started today, control reaches the final return
    		// of 1.0.
    		if((resultIds != null) && (resultIds != null) && (resultIds.length > 0))
    		{
    			long latestResultStarttime = -1;
    			
    			for(int i=0; i < resultIds.length; i++)
    			{
    				try {
    					IBResult result = resultsDAO.getResult(qnnaireId, resultIds[i]);
    					
    					ICalendarAdaptor cal = env.getCalendarInstance();
    					cal.setTime(new Date(result.getStarttime()));
    					// Only results with today's day, month and year take part; starts on other
    					// days are ignored.
    					if((cal.get(5) == currentCal.get(5))
    							 && (cal.get(2) == currentCal.get(2))
    							 && (cal.get(1) == currentCal.get(1)))
    					{
    						if(result.getStarttime() > latestResultStarttime)
    						{
    							latestResultStarttime = result.getStarttime();
    						}
    					}
    				} catch (Exception e) 
    				{
    					logger.error(e);
    					throw new IllegalStateException();
    				}
    			}
    			
    			// is first of day?
    			if(latestResultStarttime > -1)
    			{
    				// last of current days?
        			ICalendarAdaptor cal = env.getCalendarInstance();
        			cal.setTime(new Date(latestResultStarttime));
        			if((cal.get(5) == currentCal.get(5))
       							 && (cal.get(2) == currentCal.get(2))
       							 && (cal.get(1) == currentCal.get(1)))
        			{
        				// valid?
        				if(this.afterDayHour > cal.get(11))
        				{
        					// Example with afterDayHour 6 at 09:00: a latest start today at 05:30
        					// has hour 5, below 6, so the answer is 1.0, while one at 07:10 gives
        					// 0.0.
        					return new Double(1);
        				}
        				else
        				{
        					return new Double(0);
        				}
        			}
    			}
    			  					
    		}
    		
    		// return first of day
    		return new Double(1);
    	}
    	else {
    		// return not first of day
    		return new Double(0);
    	}
    }
}
