/*
 * Callback given the activity, questionnaire name and page number; AndroidModuleFactory creates it
 * from the custom_pre_qning_action property.
 */
package de.dalvorio.mQuestSurvey.custom;

import android.app.Activity;

public interface IPreQuestioningAction {  
    public void action(final Activity aActivity, final String aQuestionnaireName, final int aPageNum);
    public void trainingAction(final Activity aActivity, final String aQuestionnaireName, final int aPageNum);
}
