package de.dalvorio.mQuestSurvey;

public final class BuildConfig {

  public static final String APPLICATION_ID = "com.bonsai.research";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "bonsai";

  public static final int VERSION_CODE = 210502;

  public static final String VERSION_NAME = "21.5.2";

  public static final String PUBLIC_VERSION = "21a";

  public static final String CONFIG_SCHEME = "combonsairesearch";

  public static final boolean DEBUG = false;

  public static final String BUILD_TIME = "2022-04-26 10:15";
}
