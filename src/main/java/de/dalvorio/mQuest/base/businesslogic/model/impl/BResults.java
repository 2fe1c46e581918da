/*
 * Holds bookkeeping shared by many results of one questionnaire: id and version, result ids and
 * their states, a canceled count, cumulative quota values, a mandator string, and a counter that
 * hands out persist ids. Most accessors plainly read or replace a field. The persist id pair
 * differs: getNextPersistId advances the counter, and setNextPersistId only takes effect while the
 * counter still holds its start value.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBResults;

import java.io.Serializable;
import java.util.Hashtable;

public class BResults implements IBResults, Serializable
{

	private static final long serialVersionUID = 1L;

	/**
	 * The first value getNextPersistId returns on a fresh object.
	 */
	private static final int FIRST_PERSIST_ID = 1;
	private String questionnaireId = null;
	private int id = -1;
	private int[] resultIds;
	private Hashtable resultIdStats;
	private int qnnaireVersion;
	private int lastFinishedQningSessionResultID = -1;
	private int canceledquestionings = 0;
	private Hashtable cumulativQuotaIncrements;
	/**
	 * Starts as an empty string, not null, unlike questionnaireId.
	 */
	private String mandator = "";

	private int nextPersistId = FIRST_PERSIST_ID;

	public BResults()
	{

	}

	@Override
	public void setCanceledquestionings(int cumulativ)
	{
		this.canceledquestionings = cumulativ;
	}

	@Override
	public int getCanceledquestionings()
	{
		return this.canceledquestionings;
	}

	@Override
	public String getQuestionnaireId()
	{
		return this.questionnaireId;
	}

	@Override
	public void setQuestionnaireId(String id)
	{
		this.questionnaireId = id;

	}

	@Override
	public void setLastFinishedQuestioningResultID(int oid)
	{
		this.lastFinishedQningSessionResultID = oid;
	}

	@Override
	public int getLastFinishedQuestioningResultID()
	{
		return lastFinishedQningSessionResultID;
	}

	@Override
	public Hashtable getResultsStates()
	{
		return resultIdStats;
	}

	@Override
	public void setResultsStates(Hashtable resultsStates)
	{
		this.resultIdStats = resultsStates;

	}

	@Override
	public int getId()
	{
		return id;
	}

	@Override
	public void setId(int id)
	{
		this.id = id;
	}

	@Override
	public int[] getResultIds()
	{
		return resultIds;
	}

	@Override
	public void setResultIds(int[] resultIds)
	{
		this.resultIds = resultIds;
	}

	@Override
	public void setQuestionnaireVersion(int version)
	{
		this.qnnaireVersion = version;

	}

	@Override
	public int getQuestionnaireVersion()
	{
		return qnnaireVersion;
	}

	public String getMandator()
	{
		return mandator;
	}

	public void setMandator(String mandator)
	{
		this.mandator = mandator;
	}

	@Override
	public Hashtable getCumulativeQuotaVarValues()
	{
		return cumulativQuotaIncrements;
	}

	@Override
	public void setCumulativeQuotaVarValues(Hashtable cumulativQuotaIncrements)
	{
		this.cumulativQuotaIncrements = cumulativQuotaIncrements;
	}

	@Override
	public int getNextPersistId()
	{
		// Post-increment returns the current value and then advances it, so on a fresh object
		// calls yield 1, 2, 3 in turn; any call uses up an id.
		return nextPersistId++;
	}

	@Override
	public void setNextPersistId(int nextPersistId)
	{
		// Guard: the setter is ignored once the counter has left its start value. Example: on a
		// fresh object setNextPersistId(50) stores 50 and a later setNextPersistId(7) does
		// nothing; after one getNextPersistId call the counter is 2 and any set is ignored.
		if (this.nextPersistId == FIRST_PERSIST_ID)
		{
			this.nextPersistId = nextPersistId;
		}

	}
}
