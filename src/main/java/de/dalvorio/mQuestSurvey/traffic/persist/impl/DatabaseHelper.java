/*
 * Opens the traffic SQLite database through ORMLite, creating the rides and counts tables on first
 * use and upgrading older schemas in place. The database name and version come from
 * IMQuestSQLiteConstants. It also hands out the two DAOs, each created once per helper and cached
 * for later calls.
 */
package de.dalvorio.mQuestSurvey.traffic.persist.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuestSurvey.dao.adapter.IMQuestSQLiteConstants;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper implements IMQuestSQLiteConstants {
	/**
	 * Created lazily in onCreate and onUpgrade rather than at construction.
	 */
	private IMQuestLoggingAdaptor log;

	public DatabaseHelper(Context context) {
		super(context, TRAFFIC_DATABASE_NAME, null, TRAFFIC_DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		if (log == null) {
			log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(DatabaseHelper.class.getName());
		}
	    try {
	      createTrafficTables(connectionSource);
	    } catch (SQLException e) {
	    	// A table creation failure is only logged, not rethrown.
	    	log.error("Error creating database mquest.db", e);
	    }
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
	  if (log == null) {
      log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(DatabaseHelper.class.getName());
    }
	  // Steps run in order and each checks its own version range, so an upgrade from 1 to 3 adds
	  // the comment column and then the five category columns.
	  if (oldVersion <= 1 && newVersion >= 2) {
	    db.execSQL("ALTER TABLE counts ADD COLUMN comment text DEFAULT ''");
	    log.info("Did update traffic database: adding comment column to count table.");
	  }
	  if (oldVersion <= 2 && newVersion >= 3) {
	    String alterTable = "ALTER TABLE rides ADD COLUMN ";
	    String [] columns = {Ride.COL_CATEGORY_1, Ride.COL_CATEGORY_2, Ride.COL_CATEGORY_3, Ride.COL_CATEGORY_4, Ride.COL_CATEGORY_5};
	    int columnsLen = columns.length;
	    for (int c = 0; c < columnsLen; c++) {
  	    // Each rides row already present receives -2 in every new category column, e.g. "ALTER
  	    // TABLE rides ADD COLUMN cat1 integer DEFAULT -2".
  	    db.execSQL(alterTable + columns[c] + " integer DEFAULT " + String.valueOf(-2));
	    }
      log.info("Did update traffic database: added category selection columns to rides table.");
	  }
    
	}
	
	private void createTrafficTables(ConnectionSource cs) throws SQLException {
		// Ride is created before Count.
		TableUtils.createTable(cs, Ride.class);
		TableUtils.createTable(cs, Count.class);
	}
	
	private void dropTables(ConnectionSource cs) throws SQLException {
		TableUtils.dropTable(cs, Ride.class, true);
		TableUtils.dropTable(cs, Count.class, true);
	}
	
  private Dao<Ride, String> rideDao = null;
  /**
   * Built on first call from the helper's connection source and reused afterwards; getCountDao
   * works the same way.
   */
  public Dao<Ride, String> getRideDao() throws SQLException {
    if (rideDao == null) {
      rideDao = DaoManager.createDao(getConnectionSource(), Ride.class);
    }
    return rideDao;
  }
  
  private Dao<Count, Integer> countDao = null;
  public Dao<Count, Integer> getCountDao() throws SQLException {
    if (countDao == null) {
      countDao = DaoManager.createDao(getConnectionSource(), Count.class);
    }
    return countDao;
  }
  
}
