/*
 * Carries dynamic chapter iterations as a list and, on getDynamicChapterResults, copies them into
 * the inherited map keyed by iteration id. Set the list before that call.
 */
package de.dalvorio.mQuest.services.sync.to;

import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.impl.DynamicChapterResults;

import java.util.HashMap;
import java.util.List;

/**
 * 
 *  This class is a transport object for the synchronization.
 *  It carries the dynamic chapter iterations as a list.
 * 
 */

public class DynamicChapterResultSyncTO extends DynamicChapterResults{

    

    private static final long serialVersionUID = -3614766034349417779L;
    
    
    /**
     * The dynamicchapter iterations 
     */
    private  List<DynamicChapterIteration> dynamicChapterIterationList;
    
    public List<DynamicChapterIteration> getDynamicChapterIterationList() {
        return dynamicChapterIterationList;
    }

    public void setDynamicChapterIterationList(
            List<DynamicChapterIteration> dynamicChapterIterationList) {
        this.dynamicChapterIterationList = dynamicChapterIterationList;
    }


    /**
     * @return DynamicchapterResults
     */
    public DynamicChapterResults getDynamicChapterResults(){
        
        // A null or empty list leaves the inherited iterations untouched.
        if(dynamicChapterIterationList !=null && !dynamicChapterIterationList.isEmpty()){
            HashMap<Integer, DynamicChapterIteration> mapDynamicIterationLists = new HashMap<Integer, DynamicChapterIteration>();
            for(DynamicChapterIteration dynamicChapterIteration : dynamicChapterIterationList){
                // Entries sharing an id overwrite earlier ones, so the last in list order wins;
                // ids 1, 2, 1 give a map of two entries.
                mapDynamicIterationLists.put(dynamicChapterIteration.getIterationId(), dynamicChapterIteration);
            }
            this.setDynamicChapterIterations(mapDynamicIterationLists);            
        }
        // Returns this same object, not a copy, now holding the rebuilt map.
        return this;             
        
    }
    
}
