package de.dalvorio.mQuest.base.dao;

/**
 * setTransactionSuccessful expects an open transaction, so call it between startTansaction and
 * endTransaction.
 */
public interface IMQuestTransactionManager
{
    /**
     * Begins a transaction on the DB identified by the DCID
     */
    void startTansaction();

    /**
     * Ends a transaction on the DB identified by the DCID.
     */
    void endTransaction();

    /**
     * Sets the current transaction (there should be a current one) to be successful.
     */
    void setTransactionSuccessful();

}
