/*
 * Holds a ride as plain fields that implement IRide. An instance is filled either by Jackson
 * through the no-argument constructor or by copying from another IRide. The copy constructor takes
 * every scalar ride value but not the counts list, which belongs only to the wrapper and is set
 * separately through setCounts. Jackson skips JSON properties that have no matching field instead
 * of failing.
 */
package de.dalvorio.mQuest.services.sync.to.wrapper;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.dalvorio.mQuest.traffic.model.IRide;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RideWrapper implements IRide {

	private String uniqueRideID;
	private String questionnaireName;
	private long rideID;
	private String rideName;
	private String deviceID;
	private String interviewer;
	private int status;
	private long serverSideID;
	private boolean active;
	private int currentStopIdx;
	private int questionnaireVersion;
	/**
	 * This list is not part of the IRide copy, so it stays null after the copying constructor
	 * until setCounts is called.
	 */
	private List<CountWrapper> counts;
	private int cat1;
	private int cat2;
	private int cat3;
	private int cat4;
	private int cat5;

	/**
	 * Jackson needs this no-argument constructor to create an instance before it fills the fields.
	 */
	public RideWrapper() {
	}

	/**
	 * Several of these fields, such as rideID, rideName, deviceID and cat1 to cat5, have no setter
	 * here, so in Java code they get their value only from this constructor.
	 */
	public RideWrapper(IRide ride) {
		this.uniqueRideID = ride.getUniqueRideID();
		this.questionnaireName = ride.getQuestionnaireName();
		this.rideID = ride.getRideID();
		this.rideName = ride.getRideName();
		this.serverSideID = ride.getServerSideID();
		this.deviceID = ride.getDeviceID();
		this.interviewer = ride.getInterviewer();
		this.status = ride.getStatus();
		this.currentStopIdx = ride.getCurrentStopIdx();
		this.active = ride.isActive();
		this.questionnaireVersion = ride.getQuestionnaireVersion();
		this.cat1 = ride.getCat1();
		this.cat2 = ride.getCat2();
		this.cat3 = ride.getCat3();
		this.cat4 = ride.getCat4();
		this.cat5 = ride.getCat5();
	}

	@Override
	public String getUniqueRideID() {
		return uniqueRideID;
	}

	@Override
	public String getQuestionnaireName() {
		return questionnaireName;
	}

	@Override
	public long getRideID() {
		return rideID;
	}

	@Override
	public String getRideName() {
		return rideName;
	}

	@Override
	public String getDeviceID() {
		return deviceID;
	}

	@Override
	public String getInterviewer() {
		return interviewer;
	}

	@Override
	public void setInterviewer(String interviewer) {
		this.interviewer = interviewer;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public long getServerSideID() {
		return serverSideID;
	}

	@Override
	public void setServerSideID(long serverSideID) {
		this.serverSideID = serverSideID;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public int getCurrentStopIdx() {
		return currentStopIdx;
	}

	@Override
	public void setCurrentStopIdx(int currentStopIdx) {
		this.currentStopIdx = currentStopIdx;
	}

	@Override
	public int getQuestionnaireVersion() {
		return questionnaireVersion;
	}

	public List<CountWrapper> getCounts() {
		return counts;
	}

	public void setCounts(List<CountWrapper> counts) {
		this.counts = counts;
	}

	/**
	 * This setter is not marked as an override, so callers need the wrapper type rather than IRide
	 * to use it.
	 */
	public void setQuestionnaireName(String questionnaireName) {
		this.questionnaireName = questionnaireName;
	}
	
	@Override
	public int getCat1() {
		return cat1;
	}

	@Override
	public int getCat2() {
		return cat2;
	}

	@Override
	public int getCat3() {
		return cat3;
	}

	@Override
	public int getCat4() {
		return cat4;
	}

	@Override
	public int getCat5() {
		return cat5;
	}

	@Override
	public void setCountCategorySelection(boolean[] categorySelection) {
		// the wrapper does not keep a category selection
	}

	
}
