/*
 * Computes how long ago the most recent non-paused result was started, taken from the same task
 * or, when the result has no task, from the questionnaire. It gathers result ids through
 * ResultsInformationBL and loads each through the results DAO to find the latest start time. The
 * elapsed milliseconds are converted to whole seconds, minutes or hours depending on the variable
 * name.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IResultsDAO;

/**
 * 
 * returns duration  since last result (in seconds, minutes or hours)
 * -1.0 no result found
 *
 */
public class DurationSinceLastResultVarResolver implements IVariableResolver {
    
    private static IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory.getLoggingAdaptor(DurationSinceLastResultVarResolver.class.getName());
    private IBQuestionnaire qnnaire;
    private IBResult result;
    private IResultsDAO resultsDao;
    
    public DurationSinceLastResultVarResolver(IBQuestionnaire qnnaire, IBResult result, IResultsDAO resultsDao) {
	super();
	this.qnnaire=qnnaire;
	this.result=result;
	this.resultsDao = resultsDao;
    }
    
    public Object solveVar(String var) {
	// Only DSLR, DSLRM and DSLRH with a non-null result are accepted; anything else is logged and
	// rejected.
	if ((var==null) || (!var.equals("DSLR") && !var.equals("DSLRM") && !var.equals("DSLRH")) || (this.result==null)) {
        cat.error("couldn't resolve duration since last result");
        throw new IllegalStateException();
    }
        

	String taskId = this.result.getCorrespondingTaskId();
	
	ResultsInformationBL resultsInformationBL = new ResultsInformationBL(taskId, this.qnnaire.getQuestionnaireId());
	
	int resultIds[] = null;
	
	if(taskId == null) {
		resultIds = resultsInformationBL.getNotPausedResultIdList();
	}
	else {
		resultIds = resultsInformationBL.getNotPausedResultIdListOfTask();
	}
	
	if((resultIds == null)||(resultIds.length <= 0))
	{
	    return new Double(-1.0);
	}
	
	// now get start time of results
	long lastStart = 0; 
        
        // check all results
        for (int i=0;i<resultIds.length;i++) {
            try {
        	IBResult result = resultsDao.getResult(this.qnnaire.getQuestionnaireId(), resultIds[i]);
        	// Keeps the maximum start time. Since lastStart begins at 0, results with a start time
        	// of 0 or less never count, and if none exceeds 0 the method answers -1.0.
        	if (result.getStarttime()>lastStart) {
        	    lastStart = result.getStarttime();
        	}
        	
	    } catch (Exception e) {
		// A failure loading any single result aborts the whole lookup with IllegalStateException
		// rather than skipping that result.
		cat.error(e);
		throw new IllegalStateException();
	    }
        }
        
        // no result found?
        if (lastStart==0) {
            return new Double(-1.0);
        }
        
        // calculate duration since last start
        Double duration = null;
        
        // Integer division truncates at each step: 125000 ms elapsed gives 125 for DSLR, 2 for
        // DSLRM and 0 for DSLRH.
        if(var.equals("DSLR"))
            duration = new Double((System.currentTimeMillis()-lastStart)/(long)1000);
        else if(var.equals("DSLRM"))
            duration = new Double(((System.currentTimeMillis()-lastStart)/(long)1000)/(long)60);
        else if(var.equals("DSLRH"))
            duration = new Double((((System.currentTimeMillis()-lastStart)/(long)1000)/(long)60)/(long)60);
        
        // The value goes through the environment adaptor's number formatting, with 0 as the last
        // argument, before being wrapped in a Double again.
        return new Double(AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().formatNumber(duration, true, 0));
    }
}
