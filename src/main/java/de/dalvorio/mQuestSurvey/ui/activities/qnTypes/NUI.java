package de.dalvorio.mQuestSurvey.ui.activities.qnTypes;

import de.dalvorio.mQuestSurvey.ui.activities.AbstractQuestionTypeActivity;

/**
 * NUI question type activity; it has no response fields and renders no answers.
 * 
 * 
 */
public class NUI extends AbstractQuestionTypeActivity {

  /*
   * (non-Javadoc)
   * 
   * @see de.dalvorio.mQuestSurvey.ui.activities.AbstractQuestionTypeActivity#prepareQuestionDependingResponse()
   */
  @Override
  protected void prepareQuestionDependingResponse() {
    //no response fields

  }

  /*
   * (non-Javadoc)
   * 
   * @see de.dalvorio.mQuestSurvey.ui.activities.AbstractQuestionTypeActivity#initChoiceAnswerContainer()
   */
  @Override
  protected void initChoiceAnswerContainer() {
    //don't render answers
  }

}
