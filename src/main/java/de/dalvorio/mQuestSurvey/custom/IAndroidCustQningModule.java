package de.dalvorio.mQuestSurvey.custom;

/**
 * 
 * Interface can be implemented by any class to extends mQuest in a QningService
 *
 */
public interface IAndroidCustQningModule {
  
  /**
   * Allows to reuse your custom questioning service with a defined questionnaire
   */
  public boolean isActive();
  
  /**
   * Allows to load a questionnaire from your custom questioning service
   * 
   * @return boolean - True component can start
   */
  public boolean isMaster();
  
  /**
   * Lets you define the name of the extension
   * @return - String with the name of you class to identify
   */
  public String getModuleName();
  
  /**
   * Allows to to add an icon to the wrapper of a custom questioning extension
   * @return int - with a resource id
   */
  public int getIconId();

}
