package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.ResponseIdentifier;
import de.dalvorio.mQuest.base.dao.IResultsDAO;

/**
 * This class provides information about a result.
 *
 */
public class ResultInformationBL {
    
    /**
     * The current result that is used by the business logic class.
     */
    private IBResult bResult;
    
    /**
     * A Data Access Object to retrieve additional information from the database.
     */
    private IResultsDAO resultsDao;

    /**
     * Class constructor. Sets internal variable.
     * @param resultsDao A Data Access Object that is used to retrieve
     * additional information from the database.
     * @param bResult The current result in the current session. 
     */
    public ResultInformationBL(final IResultsDAO resultsDao, final IBResult bResult) {
        // The result is fixed for the lifetime of this instance. Every query below runs against it
        // through the DAO.
        this.resultsDao = resultsDao;
        this.bResult = bResult;
    }

    /**
     * Retrieves an array of ResponseIdentifier objects.
     * @return A ResponseIdentifier array containing all known
     * response identifiers of the given result.
     */
    public ResponseIdentifier[] getResponseIdentifierOfResult() {
        // Each call asks the DAO again; nothing is cached here.
        return this.resultsDao.getResponseIdentifierOfResult(this.bResult);
    }

    /**
     * Get an array of response ids existing for this result.
     * @return  array of response ids existing for this result.
     */
    public int[] getResponseIds() {
        // The ids come straight from the DAO for the same fixed result.
        return this.resultsDao.getResponseIdsOfResult(this.bResult);
    }

    /**
     * Getter for result of this business logic instance.
     * @return IBResult, the result of this business logic instance.
     */
    public IBResult getResult() {
        return this.bResult;
    }
}
