/*
 * A mutable holder for a comparison view. It keeps rows of question ids, the chapter ids and names
 * of the compared loops, a reference loop name and rows of response strings. Each field is read
 * and replaced through plain getters and setters that store and return the given reference as is.
 */
package de.dalvorio.mQuest.mese.types;

import java.util.ArrayList;
import java.util.List;

/**
 * model to hold data for a comparison view
 * 
 */
public class CompositeCompareModel {

	/**
	 * Starts as an empty list, as does compareResponseRows, while compareLoopChapterIds,
	 * referenceLoopName and compareLoopNames stay null until set.
	 */
	private List<List<Integer>> compareQuestionRows = new ArrayList<List<Integer>>();

	private List<Integer> compareLoopChapterIds;

	private String referenceLoopName;

	private String[] compareLoopNames;

	private List<String[]> compareResponseRows = new ArrayList<String[]>();

	public List<List<Integer>> getCompareQuestionRows() {
		return compareQuestionRows;
	}

	public void setCompareQuestionRows(List<List<Integer>> compareQuestionRows) {
		this.compareQuestionRows = compareQuestionRows;
	}

	public List<Integer> getCompareLoopChapterIds() {
		return compareLoopChapterIds;
	}

	public void setCompareLoopChapterIds(List<Integer> compareLoopChapterIds) {
		this.compareLoopChapterIds = compareLoopChapterIds;
	}

	public String getReferenceLoopName() {
		return referenceLoopName;
	}

	public void setReferenceLoopName(String referenceLoopName) {
		this.referenceLoopName = referenceLoopName;
	}

	public String[] getCompareLoopNames() {
		return compareLoopNames;
	}

	/**
	 * Writes the same compareLoopNames field that getCompareLoopNames reads, although the setter's
	 * name differs.
	 */
	public void setCompareColumnTitles(String[] compareLoopNames) {
		this.compareLoopNames = compareLoopNames;
	}

	public List<String[]> getCompareResponseRows() {
		return compareResponseRows;
	}

	public void setCompareResponseRows(List<String[]> compareResponseRows) {
		this.compareResponseRows = compareResponseRows;
	}

}
