package de.dalvorio.mQuest.services.sync.to.wrapper;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuest.traffic.model.IRide;

/**
 * Plain copy of an ICount for JSON transfer. Unknown properties are skipped rather than failing
 * the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CountWrapper implements ICount {

	private int stopIdx;
	private String stopID;
	private String stopName;
	private long begin;
	private long end;
	/**
	 * Each of the five categories has in, out and manning values. They are Integer, so null means
	 * no value and is kept apart from 0.
	 */
	private Integer cat1In;
	private Integer cat1Out;
	private Integer cat1Manning;
	private Integer cat2In;
	private Integer cat2Out;
	private Integer cat2Manning;
	private Integer cat3In;
	private Integer cat3Out;
	private Integer cat3Manning;
	private Integer cat4In;
	private Integer cat4Out;
	private Integer cat4Manning;
	private Integer cat5In;
	private Integer cat5Out;
	private Integer cat5Manning;
	private String comment;

	/**
	 * Needed for JSON deserialization. Fields start at 0 or null.
	 */
	public CountWrapper() {
	}

	/**
	 * Copies every field of count except its ride. count must not be null.
	 */
	public CountWrapper(ICount count) {
		this.stopIdx = count.getStopIdx();
		this.stopID = count.getStopID();
		this.stopName = count.getStopName();
		this.begin = count.getBegin();
		this.end = count.getEnd();
		this.cat1In = count.getCat1In();
		this.cat1Out = count.getCat1Out();
		this.cat1Manning = count.getCat1Manning();
		this.cat2In = count.getCat2In();
		this.cat2Out = count.getCat2Out();
		this.cat2Manning = count.getCat2Manning();
		this.cat3In = count.getCat3In();
		this.cat3Out = count.getCat3Out();
		this.cat3Manning = count.getCat3Manning();
		this.cat4In = count.getCat4In();
		this.cat4Out = count.getCat4Out();
		this.cat4Manning = count.getCat4Manning();
		this.cat5In = count.getCat5In();
		this.cat5Out = count.getCat5Out();
		this.cat5Manning = count.getCat5Manning();
		this.comment = count.getComment();
	}

	@Override
	public int getStopIdx() {
		return stopIdx;
	}

	@Override
	public void setStopIdx(int stopIdx) {
		this.stopIdx = stopIdx;
	}

	@Override
	public String getStopID() {
		return stopID;
	}

	@Override
	public void setStopID(String stopID) {
		this.stopID = stopID;
	}

	@Override
	public String getStopName() {
		return stopName;
	}

	@Override
	public void setStopName(String stopName) {
		this.stopName = stopName;
	}

	@Override
	public long getBegin() {
		return begin;
	}

	@Override
	public void setBegin(long begin) {
		this.begin = begin;
	}

	@Override
	public long getEnd() {
		return end;
	}

	@Override
	public void setEnd(long end) {
		this.end = end;
	}

	@Override
	public Integer getCat1In() {
		return cat1In;
	}

	@Override
	public void setCat1In(Integer cat1In) {
		this.cat1In = cat1In;
	}

	@Override
	public Integer getCat1Out() {
		return cat1Out;
	}

	@Override
	public void setCat1Out(Integer cat1Out) {
		this.cat1Out = cat1Out;
	}

	@Override
	public Integer getCat1Manning() {
		return cat1Manning;
	}

	@Override
	public void setCat1Manning(Integer cat1Manning) {
		this.cat1Manning = cat1Manning;
	}

	@Override
	public Integer getCat2In() {
		return cat2In;
	}

	@Override
	public void setCat2In(Integer cat2In) {
		this.cat2In = cat2In;
	}

	@Override
	public Integer getCat2Out() {
		return cat2Out;
	}

	@Override
	public void setCat2Out(Integer cat2Out) {
		this.cat2Out = cat2Out;
	}

	@Override
	public Integer getCat2Manning() {
		return cat2Manning;
	}

	@Override
	public void setCat2Manning(Integer cat2Manning) {
		this.cat2Manning = cat2Manning;
	}

	@Override
	public Integer getCat3In() {
		return cat3In;
	}

	@Override
	public void setCat3In(Integer cat3In) {
		this.cat3In = cat3In;
	}

	@Override
	public Integer getCat3Out() {
		return cat3Out;
	}

	@Override
	public void setCat3Out(Integer cat3Out) {
		this.cat3Out = cat3Out;
	}

	@Override
	public Integer getCat3Manning() {
		return cat3Manning;
	}

	@Override
	public void setCat3Manning(Integer cat3Manning) {
		this.cat3Manning = cat3Manning;
	}

	@Override
	public Integer getCat4In() {
		return cat4In;
	}

	@Override
	public void setCat4In(Integer cat4In) {
		this.cat4In = cat4In;
	}

	@Override
	public Integer getCat4Out() {
		return cat4Out;
	}

	@Override
	public void setCat4Out(Integer cat4Out) {
		this.cat4Out = cat4Out;
	}

	@Override
	public Integer getCat4Manning() {
		return cat4Manning;
	}

	@Override
	public void setCat4Manning(Integer cat4Manning) {
		this.cat4Manning = cat4Manning;
	}

	@Override
	public Integer getCat5In() {
		return cat5In;
	}

	@Override
	public void setCat5In(Integer cat5In) {
		this.cat5In = cat5In;
	}

	@Override
	public Integer getCat5Out() {
		return cat5Out;
	}

	@Override
	public void setCat5Out(Integer cat5Out) {
		this.cat5Out = cat5Out;
	}

	@Override
	public Integer getCat5Manning() {
		return cat5Manning;
	}

	@Override
	public void setCat5Manning(Integer cat5Manning) {
		this.cat5Manning = cat5Manning;
	}

	@Override
	public String getComment() {
		return comment;
	}

	@Override
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Always null, because this wrapper holds no ride. Callers must not rely on it to reach the
	 * ride.
	 */
	@Override
	public IRide getRide() {
		return null;
	}

}
