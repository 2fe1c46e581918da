/*
 * Persists traffic-survey rides and their per-stop counts in SQLite through ORMLite, behind the
 * ICountDataDAO interface. Every instance reuses one static DatabaseHelper, created from the
 * Android application context on first construction, and takes its two DAOs from it. Rides are
 * keyed by their string uniqueRideID, and counts are found by uniqueRideID plus stopIdx, which
 * ties each count row to a ride. Objects passed to the store methods must be the Ride and Count
 * types built by createRide and createCount, because they are cast to them. Each SQLException is
 * logged and rethrown as an MQuestRuntimeException, and hasRides also swallows any other error.
 */
package de.dalvorio.mQuestSurvey.traffic.persist.impl;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestRuntimeException;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuest.traffic.model.IRide;
import de.dalvorio.mQuest.traffic.persist.ICountDataDAO;
import de.dalvorio.mQuestSurvey.adaptor.EnvAdaptorAndroidImpl;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class CountDataSQLiteDAO implements ICountDataDAO {
  private static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(CountDataSQLiteDAO.class.getName());
  /**
   * Shared by all instances and set only once, by the first constructor call that finds an
   * application context; later instances reuse it.
   */
  private static DatabaseHelper helper = null;
   
  /**
   * Taken from the helper in the constructor; the helper caches its DAOs, so all instances share
   * the same DAO objects.
   */
  private Dao<Count, Integer> countDao = null;
  private Dao<Ride, String> rideDao = null;
  
  public CountDataSQLiteDAO() {
    try {
      if (helper == null) {
        // The cast assumes the environment adaptor is the Android implementation; any other type
        // throws ClassCastException here.
        EnvAdaptorAndroidImpl adaptor = (EnvAdaptorAndroidImpl) AbstractEnvAdaptorFactory.getInstance();
        Context appContext = adaptor.getApplicationContext();
        if (appContext != null) {
          // ORMLite 5: the manager creates the helper from its class
          helper = OpenHelperManager.getHelper(appContext, DatabaseHelper.class);
        }
      }
      
      countDao = helper.getCountDao();
      rideDao = helper.getRideDao();
    } catch (SQLException e) {
      log.error("Error getting DAOs", e);
      // The checked SQLException becomes an unchecked exception, so callers of the constructor
      // need no throws clause.
      throw new MQuestRuntimeException("Error initializing CountDataDAO because of " + e.toString());
    }
  }
  
  @Override
  public IRide createRide(String questionnaireName, int questionnaireVersion, long rideID, String rideName, String deviceID, boolean[] ccsel) {
    // Only builds the object with a fresh random uniqueRideID; nothing is written to the database
    // until storeRide.
    return new Ride(questionnaireName, questionnaireVersion, rideID, rideName, deviceID, ccsel);
  }

  @Override
  public ICount createCount(IRide ride, int stopIdx) {
    // Not persisted until storeCount is called.
    return new Count(ride, stopIdx);
  }

  @Override
  public void deleteRide(String uniqueRideID) {
    int countsCnt = 0;
    try {
      // Counts are removed before the ride row itself, and countsCnt keeps the number deleted for
      // the event log.
      DeleteBuilder<Count, Integer> countDelBldr = countDao.deleteBuilder();
      SelectArg uniqueRideIDCountsArg = new SelectArg();
      countDelBldr.where().eq("uniqueRideID", uniqueRideIDCountsArg);
      // The SelectArg is read when prepare() runs, so setting its value after building the where
      // clause still binds it.
      uniqueRideIDCountsArg.setValue(uniqueRideID);
      countsCnt = countDao.delete(countDelBldr.prepare());
      
      Dao<Ride, String> rDao = rideDao;
      // Looks the ride up by primary key and deletes that object.
      rDao.delete(rDao.queryForId(uniqueRideID));
    } catch (SQLException e) {
      // The finally block still logs the delete event afterwards; if the count delete failed,
      // countsCnt stays 0 in that entry.
      log.error("Error deleting ride", e);
      throw new MQuestRuntimeException("Could not delete ride from database because of " + e.toString());
    } finally {
      // log the delete event
      EventLog.logTrafficRideDataEvent(uniqueRideID, countsCnt, 502);
    }
  }

  @Override
  public ICount getCount(String uniqueRideID, int stopIndex) {
    try {
      QueryBuilder<Count, Integer> countQryBldr = countDao.queryBuilder();
      // build query
      SelectArg uniqueRideIDCountsArg = new SelectArg();
      SelectArg stopIdxArg = new SelectArg();
      // Matches on both ride and stop; queryForFirst returns null when no row exists, and only the
      // first row if several share the pair.
      countQryBldr.where().eq("uniqueRideID", uniqueRideIDCountsArg).and().eq("stopIdx", stopIdxArg);
      // set query parameters
      uniqueRideIDCountsArg.setValue(uniqueRideID);
      stopIdxArg.setValue(stopIndex);
      // query count from database
      return countDao.queryForFirst(countQryBldr.prepare());
    } catch (SQLException e) {
      log.error("Error getting Count", e);
      throw new MQuestRuntimeException("Could not get count from database because of " + e.toString());
    }
  }
  
  @Override
  public Vector<ICount> getCounts(String uniqueRideID) {
	Vector<ICount> returnList = new Vector<ICount>();
    try {      
      QueryBuilder<Count, Integer> countQryBldr = countDao.queryBuilder();
      SelectArg uniqueRideIDCountsArg = new SelectArg();
      countQryBldr.where().eq("uniqueRideID", uniqueRideIDCountsArg);
      // Ascending by stopIdx, so element i is the i-th stored stop, which is not stop i when some
      // stops have no count row.
      countQryBldr.orderBy("stopIdx", true);
      uniqueRideIDCountsArg.setValue(uniqueRideID);
      List<Count> queryList = countDao.query(countQryBldr.prepare());
      // copy values from query list to return list
          returnList.setSize(queryList.size());
          Collections.copy(returnList, queryList);
    } catch (SQLException e) {
      log.error("Error getting list of counts", e);
      throw new MQuestRuntimeException("Could not get counts from database because of " + e.toString());
    }
	return returnList;
  }

  @Override
  public IRide getRide(String uniqueRideID) {
    try {
      // Returns null when no ride has this ID.
      return rideDao.queryForId(uniqueRideID);
    } catch (SQLException e) {
      log.error("Error getting ride", e);
      throw new MQuestRuntimeException("Could not get ride from database because of " + e.toString());
    }
  }
  
  @Override
  public Vector<IRide> getRides(String questionnaireName, long rideID) {
    Vector<IRide> returnList = new Vector<IRide>();
    try {
      QueryBuilder<Ride, String> rideQryBldr = rideDao.queryBuilder();
      // build query
      SelectArg questionnaireNameArg = new SelectArg();
      SelectArg rideIDArg = new SelectArg();
      // rideID alone is not the primary key, so several rides of the questionnaire can match; no
      // ordering is requested.
      rideQryBldr.where().eq(Ride.QUESTIONNAIRNAME_COLNAME, questionnaireNameArg).and().eq(Ride.RIDE_ID_COLNAME, rideIDArg);
      // set query parameters
      questionnaireNameArg.setValue(questionnaireName);
      rideIDArg.setValue(rideID);
      // query rides from database, unfortunately as List<> (not a Vector!)
      List<Ride> queryList = rideDao.query(rideQryBldr.prepare());
      // copy values from query list to return list
      returnList.setSize(queryList.size());
      Collections.copy(returnList, queryList);
    } catch (SQLException e) {
      log.error("Error getting list of rides", e);
      throw new MQuestRuntimeException("Could not get rides from database because of " + e.toString());
    }
    return returnList;
  }
  
  @Override
  public boolean hasRides(String questionnaireName) {
    boolean returnValue = false;
    try {
      QueryBuilder<Ride, String> rideQryBldr = rideDao.queryBuilder();
      // build query
      SelectArg questionnaireNameArg = new SelectArg();
      // Setting the value before the where clause works as well, since the argument is read at
      // prepare time.
      questionnaireNameArg.setValue(questionnaireName);
      rideQryBldr.where().eq(Ride.QUESTIONNAIRNAME_COLNAME, questionnaireNameArg);
      // Only the rideID column is fetched, since the result is used just for its size.
      rideQryBldr.selectColumns(Ride.RIDE_ID_COLNAME);
     // query rides from database, unfortunately as List<> (not a Vector!)
      List<Ride> queryList = rideDao.query(rideQryBldr.prepare());
      if (queryList.size() > 0) {
        returnValue = true;
      }
    } catch (SQLException e) {
      log.error("Error checking if rides exist", e);
      throw new MQuestRuntimeException("Could not get rides from database because of " + e.toString());
    } catch (Throwable e) {
      log.error("Error checking if rides exist", e);
    }
     return returnValue;
  }

  @Override
  public Vector<IRide> getAllRides(String questionnaireName) {
    Vector<IRide> returnList = new Vector<IRide>();
    try {
      QueryBuilder<Ride, String> rideQryBldr = rideDao.queryBuilder();
      // build query
      SelectArg questionnaireNameArg = new SelectArg();
      rideQryBldr.where().eq(Ride.QUESTIONNAIRNAME_COLNAME, questionnaireNameArg);
      // Sorted ascending by rideID.
      rideQryBldr.orderBy(Ride.RIDE_ID_COLNAME, true);
      // set query parameters
      questionnaireNameArg.setValue(questionnaireName);
      // query rides from database, unfortunately as List<> (not a Vector!)
      List<Ride> queryList = rideDao.query(rideQryBldr.prepare());
      // copy values from query list to return list
      returnList.setSize(queryList.size());
      Collections.copy(returnList, queryList);
    } catch (SQLException e) {
      log.error("Error getting list of rides", e);
      throw new MQuestRuntimeException("Could not get rides from database because of " + e.toString());
    }
    return returnList;
  }

  @Override
  public Vector<IRide> getActiveRides() {
    Vector<IRide> returnList = new Vector<IRide>();
    try {
      // Selects every ride whose active flag is set, across all questionnaires; the boolean is
      // passed directly rather than through a SelectArg.
      QueryBuilder<Ride, String> rideQryBldr = rideDao.queryBuilder();
      // build query
      rideQryBldr.where().eq(Ride.IS_ACTIVE_COLNAME, true);
      // query rides from database, unfortunately as List<> (not a Vector!)
      List<Ride> queryList = rideDao.query(rideQryBldr.prepare());
      // copy values from query list to return list
      returnList.setSize(queryList.size());
      Collections.copy(returnList, queryList);
    } catch (SQLException e) {
      log.error("Error getting list of rides", e);
      throw new MQuestRuntimeException("Could not get rides from database because of " + e.toString());
    }
    return returnList;
  }
  
  @Override
  public void storeCount(ICount count) {
    try {
      QueryBuilder<Count, Integer> countQryBldr = countDao.queryBuilder();
      // build query
      SelectArg uniqueRideIDCountsArg = new SelectArg();
      SelectArg stopIdxArg = new SelectArg();
      countQryBldr.where().eq("uniqueRideID", uniqueRideIDCountsArg).and().eq("stopIdx", stopIdxArg);
      // set query parameters
      uniqueRideIDCountsArg.setValue(count.getRide().getUniqueRideID());
      stopIdxArg.setValue(count.getStopIdx());
      // query count from database
      if (countDao.queryForFirst(countQryBldr.prepare()) != null) {
        countDao.update((Count)count);
      } else {
        countDao.create((Count)count);
      }
    } catch (SQLException e) {
      log.error("Error storing count", e);
      throw new MQuestRuntimeException("Could not store count to database because of " + e.toString());
    }
  }

  @Override
  public void storeRide(IRide ride) {
    Ride iRide = (Ride) ride;
    try {
      // Same upsert pattern keyed on uniqueRideID; the cast at the top throws ClassCastException
      // for any IRide that is not a Ride.
      if (rideDao.queryForId(iRide.getUniqueRideID()) != null) {
        rideDao.update(iRide);
      } else {
        rideDao.create(iRide);
      }
    } catch (SQLException e) {
      log.error("Error storing ride", e);
      throw new MQuestRuntimeException("Could not store ride to database because of " + e.toString());
    }
  }
  
  @Override
  public int[] getCountCategorySums(String uniqueRideID, int countCategory) {
    String countQry;
    // countCategory is zero-based: 0 selects the cat1 columns up to 4 for cat5, e.g. 2 sums
    // cat3out, cat3in and cat3manning; any other value returns zeros without querying.
    switch(countCategory) {
      case 0: countQry = "select sum(cat1out), sum(cat1in), sum(cat1manning)"; break;
      case 1: countQry = "select sum(cat2out), sum(cat2in), sum(cat2manning)"; break;
      case 2: countQry = "select sum(cat3out), sum(cat3in), sum(cat3manning)"; break;
      case 3: countQry = "select sum(cat4out), sum(cat4in), sum(cat4manning)"; break;
      case 4: countQry = "select sum(cat5out), sum(cat5in), sum(cat5manning)"; break;
      default: return new int[]{0,0,0}; 
    }
    try {
      // The raw SQL names the counts table and its columns directly, so renames there must be
      // mirrored here; the DataType array makes each sum come back as an Integer.
      GenericRawResults<Object[]> countSums = countDao.queryRaw(countQry + " from counts where " + 
          "uniqueRideID" + "=?", new DataType[]{DataType.INTEGER, DataType.INTEGER, DataType.INTEGER}, uniqueRideID);
      
      // getResults reads all rows, so the results can be closed before they are examined; a close
      // failure is only logged.
      List<Object[]> result = countSums.getResults();
      try {
        // ORMLite 5: close() throws IOException
        countSums.close();
      } catch (java.io.IOException e) {
        log.error("Error closing the count sums query", e);
      }
      // An aggregate query yields one row; a SQL sum over no matching rows is NULL, which becomes
      // 0 below, so a ride without counts gives {0,0,0}.
      if (result != null && result.size() == 1) {
        Object[] values = result.get(0);
        if (values != null && values.length == 3) {
          Integer out = (Integer) values[0];
          Integer in = (Integer) values[1];
          Integer manning = (Integer) values[2];
          return new int[]{out == null ? 0 : out, in == null ? 0 : in, manning == null ? 0 : manning};
        } else {
          return new int[]{0,0,0}; 
        }
      } else {
        return new int[]{0,0,0};
      }
    } catch (SQLException e) {
      log.error("Error getting the sum of all counts for: " + uniqueRideID, e);
      throw new MQuestRuntimeException("Could not get count sum from database because of " + e.toString());
    }
  }
}
