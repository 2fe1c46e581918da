/*
 * Serializable transfer object describing one review entry: questionnaire name and version, result
 * id, the corrected variable, the user and device that made the change, and when. It holds plain
 * fields with getters and setters and does no validation; the JSON_KEY constants give the JSON key
 * for each field.
 */
package de.dalvorio.mQuest.reviewResults;

import java.io.Serializable;

public class ReviewTO implements Serializable {

  /**
   * Fixed so that serialized instances stay readable after recompilation as long as the fields
   * remain compatible.
   */
  private static final long serialVersionUID     = -8807138131598525609L;

  public static final String JSON_KEY_ID = "id";
  public static final String JSON_KEY_QUESTIONNAIRE_NAME = "questionnaireName";
  public static final String JSON_KEY_QUESTIONNAIRE_VERSION = "questionnaireVersion";
  public static final String JSON_KEY_RESULT_ID = "resultId";
  public static final String JSON_KEY_CORRECTED_VARIABLE_NAME = "correctedVariableName";
  public static final String JSON_KEY_USERNAME = "username";
  public static final String JSON_KEY_DEVICE_ID = "deviceId";
  /**
   * The key is lastChanged, not lastChangedTimestamp; each key equals the name of its field.
   */
  public static final String JSON_KEY_LAST_CHANGED_TIMESTAMP = "lastChanged";

  //fields
  private int    id;
  private String questionnaireName;
  private int    questionnaireVersion;
  private long   resultId;
  private String correctedVariableName;
  private String username;
  private String deviceId;
  private long   lastChanged;

  /**
   * Leaves numeric fields at 0 and strings at null until the setters run.
   */
  public ReviewTO() {
  }

  public String getQuestionnaireName() {
    return questionnaireName;
  }

  public void setQuestionnaireName(String questionnaireName) {
    this.questionnaireName = questionnaireName;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getQuestionnaireVersion() {
    return questionnaireVersion;
  }

  public void setQuestionnaireVersion(int questionnaireVersion) {
    this.questionnaireVersion = questionnaireVersion;
  }

  public long getResultId() {
    return resultId;
  }

  public void setResultId(long resultId) {
    this.resultId = resultId;
  }

  public String getCorrectedVariableName() {
    return correctedVariableName;
  }

  public void setCorrectedVariableName(String correctedVariableName) {
    this.correctedVariableName = correctedVariableName;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public long getLastChanged() {
    return lastChanged;
  }

  public void setLastChanged(long lastChanged) {
    this.lastChanged = lastChanged;
  }

}
