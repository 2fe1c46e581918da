/*
 * Builds the custom questioning module, the pre-page action and the post-page action by reflection
 * from class names in a questionnaire's element properties, keeping one instance of each in static
 * fields. Each getter reads its own property key and compares the name with the one it cached
 * last. It only creates a new instance when the name differs, so questionnaires naming the same
 * class share one object. A null class name or a failed instantiation yields null, and failures
 * are logged.
 */
package de.dalvorio.mQuestSurvey.custom;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.custom.AbstractCustModuleFactory;

public class AndroidModuleFactory extends AbstractCustModuleFactory {
  private static IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory
      .getLoggingAdaptor(AndroidModuleFactory.class.getName());
  /**
   * Each cached instance sits beside the class name it was built from; that name acts as the cache
   * key.
   */
  private static AbstractAndroidQningModule questioningModule = null;
  private static String qningModuleClassname = null;
  private static IPreQuestioningAction preQningModule = null;
  private static String preQningModuleClassname = null;
  private static IPostQuestioningAction postQningModule = null;
  private static String postQningModuleClassname = null;

  public static AbstractAndroidQningModule getQuestioningModule(IBQuestionnaire aQuestionnaire) {
    String aCustClassname = getClassName(aQuestionnaire, "custom_qning_modules");
    // Rebuilds when nothing is cached or the name changed: "a.B" then "a.B" reuses one instance,
    // while a later "a.C" replaces it. The name is stored before instantiation, so a class that
    // failed once keeps returning null for that name.
    if (qningModuleClassname == null || !qningModuleClassname.equals(aCustClassname)) {
      qningModuleClassname = aCustClassname;
      // The cast is outside getClass's try block, so a class of another type throws
      // ClassCastException here.
      questioningModule = (AbstractAndroidQningModule) getClass(aCustClassname);
    }
    return questioningModule;
  }
  
  public static IPreQuestioningAction getPreQuestioningAction(IBQuestionnaire aQuestionnaire) {
    String aCustClassname = getClassName(aQuestionnaire, "custom_pre_qning_action");
    if (preQningModuleClassname == null || !preQningModuleClassname.equals(aCustClassname)) {
      preQningModuleClassname = aCustClassname;
      preQningModule = (IPreQuestioningAction) getClass(aCustClassname);
    }
    return preQningModule;
  }
  
  public static IPostQuestioningAction getPostQuestioningAction(
      IBQuestionnaire aQuestionnaire) {
    String aCustClassname = getClassName(aQuestionnaire, "custom_post_qning_action");
    if (postQningModuleClassname == null
        || !postQningModuleClassname.equals(aCustClassname)) {
      postQningModuleClassname = aCustClassname;
      postQningModule = (IPostQuestioningAction) getClass(aCustClassname);
    }
    return postQningModule;
  }
  
  private static String getClassName(IBQuestionnaire aQuestionnaire, String aPropertyname) {
    // Reads the property with null as the default value.
    return (new ElementPropertiesReader(aQuestionnaire.getElementproperties())).getElementProperty(aPropertyname, null);
  }
  private static Object getClass(String className) {
    try {
      // Requires an accessible no-argument constructor; any reflection error is caught below.
      return className == null ? null : Class.forName(className).newInstance();
    }
    catch (Exception e) {
      cat.error("Could not create instance of " + className, e);
      return null;
    }
  }
}
