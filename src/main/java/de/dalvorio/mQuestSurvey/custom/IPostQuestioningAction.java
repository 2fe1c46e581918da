package de.dalvorio.mQuestSurvey.custom;

import android.app.Activity;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;

/**
 * Executed after all questions and navigation for one mQuest page (vpage) is finished
 * and a user navigated to the next page
 * 
 *
 */
public interface IPostQuestioningAction {
  
  /**
   * Created by class name, so implementations need a public no-argument constructor.
   */
  public void action(IBQuestionnaire aQuestionnaire, int aPageNum, Activity aActivity);
  
}
