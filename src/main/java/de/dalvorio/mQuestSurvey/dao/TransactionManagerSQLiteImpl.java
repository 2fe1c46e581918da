/*
 * Forwards each transaction step to the shared SQLiteDbAccess instance. Callers therefore bracket
 * their work with start, setTransactionSuccessful and end on that single access object.
 */
package de.dalvorio.mQuestSurvey.dao;

import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuestSurvey.dao.adapter.SQLiteDbAccess;

public class TransactionManagerSQLiteImpl
	implements IMQuestTransactionManager
{

    public void startTansaction()
    {
	SQLiteDbAccess.getInstance().startTransaction();
    }

    public void setTransactionSuccessful()
    {
	SQLiteDbAccess.getInstance().transactionSuccessful();

    }

    public void endTransaction()
    {
	SQLiteDbAccess.getInstance().endTransaction();
    }

}
