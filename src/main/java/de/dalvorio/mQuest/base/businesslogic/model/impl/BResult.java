/*
 * Holds the state of one questioning result as a mutable bean: timing, status, interviewer,
 * language, answers as response ids, global variable values, quota increments, and trees of asked,
 * answered and removed chapters. Every accessor reads or replaces one field without copying, so
 * callers share the stored arrays, tables and trees with this object. Numeric ids and times start
 * at -1 until set. The trees, the response table, the survey context and the dynamic chapter map
 * start empty rather than null. Only the semi-complete chapter table is created lazily, on first
 * read.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterValidation;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.SurveyElementContext;

import java.util.HashMap;
import java.util.Hashtable;

public class BResult implements IBResult
{
	private static final long serialVersionUID = 1L;
	/**
	 * -1 is the starting value here and in the other int and long ids and times below, so a read
	 * before any setter runs gives -1, not 0.
	 */
	private int pausedQuestionID = -1;
	private Hashtable responseIds = new Hashtable();
	private int status = -1;
	private long serversideGeneratedId = -1;
	private long starttime = -1;
	private long endtime = -1;
	private String interviewer = null;
	private int[] resultSequence = null;
	private String[] globalvarValues = null;
	/**
	 * No initializer, so getQuotaIncrements returns null until setQuotaIncrements runs.
	 */
	private Hashtable quotaIncrements;
	/**
	 * Unlike starttime and endtime this has no -1 default and reads as 0 until set.
	 */
	private long handovertime;
	private String language = null;
	/**
	 * Starts at 1 rather than at the -1 used by the other numbers.
	 */
	private int version = 1;
	/**
	 * Stays null until getSemicompleteChapterIds first runs.
	 */
	private Hashtable semiCompleteChapterIds;
	private String correspondingTaskId;

	private int persistId = -1;

	private SortedHashtable questioningTree = new SortedHashtable();
	private SortedHashtable resultTree = new SortedHashtable();
	private SortedHashtable removedResultChapters = new SortedHashtable();

	private BChapterValidation activeCchapterValidation = null;

	/**
	 * Exposed as the questioning result persist id, separate from persistId above; both start at
	 * -1.
	 */
	private int qningResultRid = -1;

	/**
	 * Created non-null so hasDynamicContext works at once; setSurveyContext may still store null,
	 * which hasDynamicContext handles.
	 */
	private SurveyElementContext surveyElementContext = new SurveyElementContext();
	/**
	 * Keyed by Integer; the accessors hand out and replace this map as a whole.
	 */
	private HashMap<Integer, DynamicChapterResults> dynamicChapterResults = new HashMap<Integer, DynamicChapterResults>();

	public BResult()
	{

	}

	@Override
	public void setServersideGeneratedId(long resultId)
	{
		this.serversideGeneratedId = resultId;
	}

	@Override
	public long getServersideGeneratedId()
	{
		return this.serversideGeneratedId;
	}

	@Override
	public void setEndtime(long time)
	{
		this.endtime = time;
	}

	@Override
	public long getEndtime()
	{
		return this.endtime;
	}

	@Override
	public void setStarttime(long time)
	{
		this.starttime = time;
	}

	@Override
	public long getStarttime()
	{
		return this.starttime;
	}

	@Override
	public void setInterviewer(String interviewer)
	{
		this.interviewer = interviewer;
	}

	@Override
	public String getInterviewer()
	{
		return this.interviewer;
	}

	@Override
	public void setResultSequence(int[] sequence)
	{
		// Stores the caller's array itself, so later changes the caller makes to it show through
		// getResultSequence.
		this.resultSequence = sequence;
	}

	@Override
	public int[] getResultSequence()
	{
		return this.resultSequence;
	}

	@Override
	public void setGlobalvarValues(String[] globalvarValues)
	{
		this.globalvarValues = globalvarValues;
	}

	@Override
	public void setVersion(int qningVersion)
	{
		this.version = qningVersion;
	}

	@Override
	public int getVersion()
	{
		return this.version;
	}

	@Override
	public int getStatus()
	{
		return status;
	}

	@Override
	public void setStatus(int status)
	{
		this.status = status;
	}

	@Override
	public Hashtable getResponseIds()
	{
		return responseIds;
	}

	@Override
	public void setResponseIds(Hashtable responseIds)
	{
		// Replaces the table outright; passing null makes getResponseIds return null although the
		// field starts with an empty table.
		this.responseIds = responseIds;
	}

	@Override
	public String[] getGlobalvarValues()
	{
		return globalvarValues;
	}

	@Override
	public void setPausedQuestionID(int pausedQuestionID)
	{
		this.pausedQuestionID = pausedQuestionID;
	}

	@Override
	public int getPausedQuestionID()
	{
		return pausedQuestionID;
	}

	@Override
	public int getPersistId()
	{
		return this.persistId;
	}

	@Override
	public void setPersistId(int id)
	{
		this.persistId = id;
	}

	@Override
	public SortedHashtable getQuestioningTree()
	{
		return this.questioningTree;
	}

	@Override
	public void setQuestioningTree(SortedHashtable tree)
	{
		this.questioningTree = tree;
	}

	@Override
	public SortedHashtable getResultTree()
	{
		return this.resultTree;
	}

	@Override
	public void setResultTree(SortedHashtable tree)
	{
		this.resultTree = tree;
	}

	@Override
	public void setChapterValidation(BChapterValidation bChapterValidation)
	{
		this.activeCchapterValidation = bChapterValidation;
	}

	@Override
	public BChapterValidation getChapterValidation()
	{
		return this.activeCchapterValidation;
	}

	@Override
	public SortedHashtable getRemovedResultChapters()
	{
		return removedResultChapters;
	}

	@Override
	public Hashtable getSemicompleteChapterIds()
	{
		// Because of the lazy creation this getter never returns null, and repeated calls return
		// the same table, so entries added by callers persist.
		if (semiCompleteChapterIds == null)
		{
			semiCompleteChapterIds = new Hashtable();
		}
		return semiCompleteChapterIds;
	}

	@Override
	public long getHandovertime()
	{
		return handovertime;
	}

	@Override
	public void setHandovertime(long handovertime)
	{
		this.handovertime = handovertime;
	}

	@Override
	public int getQuestioningResultPersistId()
	{
		return qningResultRid;
	}

	@Override
	public void setQuestioningResultPersistId(int questioningResultPersistId)
	{
		this.qningResultRid = questioningResultPersistId;
	}

	@Override
	public void setLanguage(String language)
	{
		this.language = language;

	}

	@Override
	public String getLanguage()
	{
		return language;
	}

	@Override
	public Hashtable getQuotaIncrements()
	{
		return this.quotaIncrements;
	}

	@Override
	public void setQuotaIncrements(Hashtable quotaIncrements)
	{
		this.quotaIncrements = quotaIncrements;
	}

	@Override
	public String getCorrespondingTaskId()
	{
		return correspondingTaskId;
	}

	@Override
	public void setCorrespondingTaskId(String correspondingTaskId)
	{
		this.correspondingTaskId = correspondingTaskId;
	}

	@Override
	public boolean hasDynamicContext()
	{
		// Checks for null first because setSurveyContext can store null; a null context counts as
		// not dynamic.
		return surveyElementContext != null && surveyElementContext.isDynamic();
	}

	@Override
	public SurveyElementContext getSurveyContext()
	{
		return surveyElementContext;
	}

	@Override
	public void setSurveyContext(SurveyElementContext surveyElementContext)
	{
		this.surveyElementContext = surveyElementContext;
	}

	@Override
	public HashMap<Integer, DynamicChapterResults> getDynamicChapterResults()
	{
		return dynamicChapterResults;
	}

	@Override
	public void setDynamicChapterResults(HashMap<Integer, DynamicChapterResults> dynamicChapterResults)
	{
		this.dynamicChapterResults = dynamicChapterResults;
	}

}
