package de.dalvorio.mQuest.mese.types;

/**
 * Status codes of results (data sets).
 * <p>
 * 1 new (finished), 3 restarted, 4 paused, 6 training, 7 copied, 8 canceled, 9 synchronized, 10 to be reviewed.
 * 2 and 5 are not set by this client but are part of the code range and may occur in stored results.
 */
public class ResultStatusTypes
{
  /** Every result status; used to query results regardless of their status. */
  public final static int[] ALL_STATES = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
}
