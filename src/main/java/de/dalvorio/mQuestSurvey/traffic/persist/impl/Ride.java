/*
 * Maps one traffic survey ride to a row of the rides table for ORMLite and implements IRide on it.
 * Each ride built with the public constructor gets a random UUID as its uniqueRideID primary key,
 * while rideID is a separate number that is indexed but not unique. Five integer columns record
 * which count categories the ride uses: 1 selected, 0 not selected, -1 beyond the given selection.
 * The string constants name columns that the DAO queries and the upgrade code use, so they must
 * stay equal to the matching field annotations.
 */
package de.dalvorio.mQuestSurvey.traffic.persist.impl;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.dalvorio.mQuest.traffic.model.IRide;

import java.util.UUID;

@DatabaseTable(tableName = Ride.DB_TABLE_RIDE)
public class Ride implements IRide {
  /**
   * These names must equal the columnName literals on the fields below, which repeat the strings
   * rather than using the constants.
   */
  public static final String  QUESTIONNAIRNAME_COLNAME = "questionnaireName";
  public static final String         RIDE_ID_COLNAME = "rideID";
    public static final String UNIQUE_RIDE_ID_COLNAME = "uniqueRideID";
       public static final String     IS_ACTIVE_COLNAME = "active";
             public static final String DB_TABLE_RIDE = "rides";
  
  /**
   * Also used by DatabaseHelper.onUpgrade to add these columns to older databases.
   */
  public static final String COL_CATEGORY_1 = "cat1";
  public static final String COL_CATEGORY_2 = "cat2";
  public static final String COL_CATEGORY_3 = "cat3";
  public static final String COL_CATEGORY_4 = "cat4";
  public static final String COL_CATEGORY_5 = "cat5";
  
  @DatabaseField(columnName = "questionnaireName", canBeNull = false, index = true)
  private String questionnaireName;
  /**
   * Fields without a columnName are stored under their field name.
   */
  @DatabaseField(canBeNull = false)
  private int questionnaireVersion;
  /**
   * Primary key, so queryForId and the DAO's update and delete go by this value.
   */
  @DatabaseField(id = true, columnName = "uniqueRideID")
  private String uniqueRideID;
  @DatabaseField(columnName = "rideID", canBeNull = false, index = true)
  private long rideID;
  @DatabaseField
  private String rideName;
  @DatabaseField(canBeNull = false)
  private String deviceID;
  @DatabaseField(canBeNull = false)
  private int status;
  @DatabaseField
  private long serverSideID;
  @DatabaseField(columnName = "active", canBeNull = false)
  private boolean active;
  @DatabaseField(canBeNull = false)
  private int currentStopIdx;
  
  @DatabaseField(columnName = Ride.COL_CATEGORY_1, canBeNull = false)
  private int cat1;
  @DatabaseField(columnName = Ride.COL_CATEGORY_2, canBeNull = false)
  private int cat2;
  @DatabaseField(columnName = Ride.COL_CATEGORY_3, canBeNull = false)
  private int cat3;
  @DatabaseField(columnName = Ride.COL_CATEGORY_4, canBeNull = false)
  private int cat4;
  @DatabaseField(columnName = Ride.COL_CATEGORY_5, canBeNull = false)
  private int cat5;
  
  @DatabaseField
  private String interviewer;

  // no-argument constructor used by ORMLite
  protected Ride() {}
  
  /**
   * Status starts at 0, while active, currentStopIdx and serverSideID keep their Java defaults
   * (false, 0, 0) and interviewer stays null.
   */
  public Ride(String questionnaireName, int questionnaireVersion, 
      long rideID, String rideName, String deviceID, boolean [] ccsel) {
    this.questionnaireName = questionnaireName;
    this.questionnaireVersion = questionnaireVersion;
    // A new UUID each time, so two rides with the same rideID still have distinct keys.
    this.uniqueRideID = UUID.randomUUID().toString();
    this.rideID = rideID;
    this.rideName = rideName;
    this.deviceID = deviceID;
    this.status = 0;
    setCountCategorySelection(ccsel);
    
  }

  @Override
  public String getUniqueRideID() {
    return uniqueRideID;
  }

  @Override
  public String getQuestionnaireName() {
    return questionnaireName;
  }

  @Override
  public long getRideID() {
    return rideID;
  }

  @Override
  public String getRideName() {
    return rideName;
  }

  @Override
  public String getDeviceID() {
    return deviceID;
  }

  @Override
  public String getInterviewer() {
    return interviewer;
  }

  @Override
  public void setInterviewer(String interviewer) {
    this.interviewer = interviewer;
  }

  @Override
  public int getStatus() {
    return status;
  }

  @Override
  public void setStatus(int status) {
    this.status = status;
  }

  @Override
  public long getServerSideID() {
    return serverSideID;
  }

  @Override
  public void setServerSideID(long serverSideID) {
    this.serverSideID = serverSideID;
  }
  
  @Override
  public boolean isActive() {
    return active;
  }

  @Override
  public void setActive(boolean active) {
    this.active = active;
  }

  @Override
  public int getCurrentStopIdx() {
    return currentStopIdx;
  }

  @Override
  public void setCurrentStopIdx(int currentStopIdx) {
    this.currentStopIdx = currentStopIdx;
  }

  @Override
  public int getQuestionnaireVersion() {
    return this.questionnaireVersion;
  }

  @Override
  public void setCountCategorySelection(boolean [] ccsel) {
    // Null or empty sets every category to -1.
    if (ccsel == null || ccsel.length == 0) {
      cat1 = cat2 = cat3 = cat4 = cat5 = -1;
      return; // nothing else to do
    }
    // Position i of ccsel sets category i+1 to 1 or 0; the checks below then set each category
    // past the array's length to -1. E.g. {true, false} gives cat1=1, cat2=0 and cat3 to cat5=-1.
    if (ccsel.length >= 1) {
      cat1 = ccsel[0] ? 1 : 0;
    }
    if (ccsel.length >= 2) {
      cat2 = ccsel[1] ? 1 : 0;
    }
    if (ccsel.length >= 3) {
      cat3 = ccsel[2] ? 1 : 0;
    }
    if (ccsel.length >= 4) {
      cat4 = ccsel[3] ? 1 : 0;
    }
    // Uses ==, so an array longer than five sets cat1 to cat4 and leaves cat5 as it was.
    if (ccsel.length == 5) {
      cat5 = ccsel[4] ? 1 : 0;
    }
    // set all categories beyond the given selection to -1
    if (ccsel.length < 2) {
      cat2 = cat3 = cat4 = cat5 = -1;
    }
    if (ccsel.length < 3) {
      cat3 = cat4 = cat5 = -1;
    }
    if (ccsel.length < 4) {
      cat4 = cat5 = -1;
    }
    if (ccsel.length < 5) {
      cat5 = -1;
    }
  }

  /**
   * Returns the stored flag: 1, 0 or -1, or -2 for rows that existed before the upgrade added the
   * column; the other getters work the same way.
   */
  @Override
  public int getCat1() {
    return cat1;
  }
  @Override
  public int getCat2() {
    return cat2;
  }
  @Override
  public int getCat3() {
    return cat3;
  }
  @Override
  public int getCat4() {
    return cat4;
  }
  @Override
  public int getCat5() {
    return cat5;
  }

  
}
