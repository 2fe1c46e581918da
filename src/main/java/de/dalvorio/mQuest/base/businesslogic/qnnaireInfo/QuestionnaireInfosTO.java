/*
 * Serializable value object that carries counts and flags about one questionnaire: its version,
 * completed, paused, canceled, to-review and synchronized result counts, a local counter, and
 * pending media and traffic data. Nothing is computed on construction. Every number starts at 0
 * and every flag at false until the setters fill them, and the only derived value is
 * isHasUnsynchronizedMediaResponses, which is read from the media count.
 */
package de.dalvorio.mQuest.base.businesslogic.qnnaireInfo;

import java.io.Serializable;

/**
 * TO with some Informations about a questionnaire. Contains amount of results in conjunction with questionnaire and projectid
 * 
 */

public class QuestionnaireInfosTO implements Serializable {

	/**
	 * Changing this value stops earlier serialized instances from being read back.
	 */
	private static final long serialVersionUID = 1965336365215204150L;
	/**
	 * Version of questionnaire
	 */
	private int questionnaireVersion;

	/**
	 * number of completed results for questionnaire version
	 */
	private int numberOfCompletedResults;
	/**
	 * number of paused results for questionnaire version
	 */
	private int numberOfPausedResults;

	/**
	 * number of canceled results for questionnaire version
	 */
	private int numberOfCanceledResults;

	/**
	 * temporary Local Counter of project
	 */
	private int temporaryLocalCounter;

	/**
	 * number of unsynchronized media data
	 */
	private int unsynchronizedMediaData;

	/**
	 * Set directly as a flag, while the matching media state is kept as a count.
	 */
	private boolean hasUnsynchronizedTrafficData;

	/**
	 * number of reviewable results for questionnaire version
	 */
	private int numberOfResultsToReview;

	/**
	 * flag for preference 'keepCanceledResult'
	 */
	private boolean isKeepCanceledResult;

	/**
	 * flag for questionnaire-availability
	 */
	private boolean questionnaireIsAvailable;

	/**
	 * number of results which are flagged as "synchronized" in project
	 */
	private int numberOfSynchronizedResults;

	/**
	 * Leaves every count at 0 and every flag at false.
	 */
	public QuestionnaireInfosTO() {
		super();
	}

	public int getQuestionnaireVersion() {
		return this.questionnaireVersion;
	}

	public void setQuestionnaireVersion(int questionnaireVersion) {
		this.questionnaireVersion = questionnaireVersion;
	}

	public int getNumberOfCompletedResults() {
		return this.numberOfCompletedResults;
	}

	public void setNumberOfCompletedResults(int numberOfCompletedResults) {
		this.numberOfCompletedResults = numberOfCompletedResults;
	}

	public int getNumberOfPausedResults() {
		return this.numberOfPausedResults;
	}

	public void setNumberOfPausedResults(int numberOfPausedResults) {
		this.numberOfPausedResults = numberOfPausedResults;
	}

	public int getNumberOfCanceledResults() {
		return this.numberOfCanceledResults;
	}

	public void setNumberOfCanceledResults(int numberOfCanceledResults) {
		this.numberOfCanceledResults = numberOfCanceledResults;
	}

	public int getTemporaryLocalCounter() {
		return temporaryLocalCounter;
	}

	/**
	 * Returns the raw count; isHasUnsynchronizedMediaResponses gives the yes/no form of it.
	 */
	public int getUnsynchronizedMediaData() {
		return unsynchronizedMediaData;
	}

	public void setTemporaryLocalCounter(int temporaryLocalCounter) {
		this.temporaryLocalCounter = temporaryLocalCounter;
	}

	/**
	 * True only for a positive count, so 0 or a negative value reports no pending media.
	 */
	public boolean isHasUnsynchronizedMediaResponses() {
		return unsynchronizedMediaData > 0;
	}

	public boolean isHasUnsynchronizedTrafficData() {
		return hasUnsynchronizedTrafficData;
	}

	public void setHasUnsynchronizedTrafficData(boolean hasUnsynchronizedTrafficData) {
		this.hasUnsynchronizedTrafficData = hasUnsynchronizedTrafficData;
	}

	public void setUnsynchronizedMediaData(int unsynchronizedMediaData) {
		this.unsynchronizedMediaData = unsynchronizedMediaData;
	}

	/**
	 * This is an overload with two parameters, not an override, so Object.toString stays the
	 * default. The text covers only the version and the completed, paused and canceled counts.
	 */
	public String toString(String projectUUID, String questionnaireName) {
		return "Project-ID: " + projectUUID + " | Questionnairename: " + questionnaireName + " | version: " + questionnaireVersion + " | complete results: "
				+ numberOfCompletedResults + " | paused results: " + numberOfPausedResults + " | canceled results: " + numberOfCanceledResults;
	}

	/**
	 * Pairs with numberOfResultsToReview, which has no default beyond 0.
	 */
	public int getNumberOfResultsToReview() {
		return numberOfResultsToReview;
	}

	public void setNumberOfResultsToReview(int numberOfResultsToReview) {
		this.numberOfResultsToReview = numberOfResultsToReview;
	}

	public boolean isKeepCanceledResult() {
		return isKeepCanceledResult;
	}

	/**
	 * The setter drops the "is" prefix while the getter keeps it; bean tools that pair accessors
	 * by name depend on this form.
	 */
	public void setKeepCanceledResult(boolean isKeepCanceledResult) {
		this.isKeepCanceledResult = isKeepCanceledResult;
	}

	public boolean isQuestionnaireIsAvailable() {
		return this.questionnaireIsAvailable;
	}

	/**
	 * The accessor names carry the doubled "is" of the field name.
	 */
	public void setQuestionnaireIsAvailable(boolean questionnaireIsAvailable) {
		this.questionnaireIsAvailable = questionnaireIsAvailable;
	}

	public int getNumberOfSynchronizedResults() {
		return numberOfSynchronizedResults;
	}

	/**
	 * Counts results flagged as synchronized and is independent of the other result counts.
	 */
	public void setNumberOfSynchronizedResults(int numberOfSynchronizedResults) {
		this.numberOfSynchronizedResults = numberOfSynchronizedResults;
	}
}
