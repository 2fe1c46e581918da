package de.dalvorio.mQuest.mese.types;

/**
 * mQuest wide constants.
 */
public class MQuestTypes
{
  /**
   * Keys of the system global variables that are maintained by the application and hidden from user editing: device
   * data (DeviceID, vendor, model) and the survey session values (language, user, preset context, rotation).
   */
  public final static String[] CONSTANT_GV_KEYS =
  {
      "DeviceID", "vendor", "model", "gvLang", "gvUser", "gvPresetCtx", "gvRotation"
  };
}
