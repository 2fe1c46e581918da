/*
 * Base class for custom questioning modules, built as a command that reports itself active and not
 * master and gets its activity injected after construction.
 */
package de.dalvorio.mQuestSurvey.custom;

import android.app.Activity;

import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;

public abstract class AbstractAndroidQningModule extends AbstractMQuestCommand implements IAndroidCustQningModule{
  
  public AbstractAndroidQningModule() {
    // Passes null here; the activity is supplied later through setActivity.
    super(null);
  }
  
  public boolean isActive() {
    return true;
  }
  
  public boolean isMaster() {
    return false;
  }
  
  public int getIconId() {
    //return resource id to an icon
    return 0;
  }
  
  
  public void setActivity(Activity activity){
    this.activity = activity;
  }

}
