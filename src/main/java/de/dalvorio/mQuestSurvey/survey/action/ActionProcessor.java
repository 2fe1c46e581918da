package de.dalvorio.mQuestSurvey.survey.action;

/**
 * Holds action codes only; the two values must stay distinct.
 */
public class ActionProcessor
{
  /**
   * Action code for cancelling pending composite reactions.
   */
  public static final int ACTION_CANCEL_PENDING_COMPOSITE_REACTION = 11;
  
  /**
   * Action code for triggering pending composite reactions.
   */
  public static final int ACTION_TRIGGER_PENDING_COMPOSITE_REACTION = 12;
  
}
