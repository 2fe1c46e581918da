/*
 * Shared helpers for SQLite data access objects: closing cursors, reacting to SQL errors and
 * picking a localized string. A corrupt database triggers a backup restore through the environment
 * adaptor instead of an exception. In the two-argument handler, other SQL errors are logged
 * through the subclass's logger and rethrown; the one-argument handler ignores them.
 */
package de.dalvorio.mQuestSurvey.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabaseCorruptException;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestRuntimeException;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public abstract class AbstractSQLiteDaoImpl {

  protected void closeCursor(Cursor aCursor) {
    // Accepts null or an already closed cursor, so it fits in a finally block.
    if (aCursor != null && !aCursor.isClosed()) {
      aCursor.close();
    }
  }
  
  protected void handleSQLiteException(SQLException anException) {
    if (anException instanceof SQLiteDatabaseCorruptException) {
      AbstractEnvAdaptorFactory.getInstance().restoreDatabaseBackupOnCorruption();
    }
  }

  protected void handleSQLiteException(String anErrMsg, SQLException anException) {
    if (anException instanceof SQLiteDatabaseCorruptException) {
      AbstractEnvAdaptorFactory.getInstance().restoreDatabaseBackupOnCorruption();
    }
    else {
      logAndThrow(anErrMsg, anException);
    }
  }
  
  protected void logAndThrow(String anErrMsg, Throwable aT) {
    getLogger().error(anErrMsg, aT);
    // Only the message is carried over; the cause appears in the log alone.
    throw new MQuestRuntimeException(anErrMsg);
  }

  protected abstract IMQuestLoggingAdaptor getLogger();
  
  protected String getI18nText(Hashtable<String,String> aHash, String aLang) {
    // falls back to English, then to any available language
    if (aHash != null && aHash.size() > 0 && aLang != null)
    {
      if (aHash.containsKey(aLang))
      {
        return (String)aHash.get(aLang);
      }
      if (aHash.containsKey("en"))
      {
        return (String)aHash.get("en");
      }
      Set<String> keyset = aHash.keySet();
      Iterator<String> i = keyset.iterator();
      // Hashtable iteration order is unspecified, so which language is chosen here is not fixed.
      return (String)aHash.get(i.next());
    }
    // A null or empty table, or a null language, gives an empty string.
    return "";
}

}
