/*
 * Gives adapters shared access to the SQLiteDbAccess singleton's database and a way to normalize
 * query cursors.
 */
package de.dalvorio.mQuestSurvey.dao.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AbstractDbAdapter
{

    protected void openDatabase()
    {
	SQLiteDbAccess.getInstance().openDatabase();
    }

    protected SQLiteDatabase getDb()
    {
	return SQLiteDbAccess.getInstance().getDatabase();
    }

    /**
     * Returns null when there is no cursor or it has no rows, closing the empty one. Otherwise it
     * returns the cursor moved to its first row.
     */
    protected Cursor getPreparedCursor(Cursor cursor)
    {
	if(cursor == null)
	    return null;
	else if(!cursor.moveToFirst())
	{
	    cursor.close();
	    return null;
	}
	else
	    return cursor;
    }

    public static void closeCursor(Cursor cursor)
    {
	if(cursor != null)
	    cursor.close();
    }

}
