package de.dalvorio.mQuest.base.businesslogic.impl;

/**
 * Meta data of a stored data set (result) as shown in the data set lists.
 * Filled by {@link ResultsInformationBL#getDataSetMeta(int[])}.
 */
public class DataSetMeta {

	public String taskId;
	public String questionnaireId;
	public int dataSetId;
	public int status;
	public long start;
	public long end;
	/**
	 * Number of elements in the result sequence.
	 */
	public int size;
	public String identificationText;
	public String surveyDescription;
	public String surveyNotesReference;

}
