/*
 * ORMLite entity mapped to the table counts, holding the counts taken at one stop of one ride.
 * Each row links to its Ride through the foreign column uniqueRideID and is located within the
 * ride by the indexed stopIdx, while stopID, stopName and the begin/end values describe the stop
 * visit. Each of five categories carries an out, an in and a manning value, stored as nullable
 * Integer so an absent count stays distinct from zero. Business code builds instances through the
 * public constructor and fills them through the ICount setters; ORMLite uses the protected no-arg
 * constructor and sets the annotated fields directly when loading.
 */
package de.dalvorio.mQuestSurvey.traffic.persist.impl;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuest.traffic.model.IRide;

/**
 * Implementation of count data entity.
 *
 */
@DatabaseTable(tableName="counts")
public class Count implements ICount {

    /**
     * Shared constant for the stop index column name, so code that builds queries by column can
     * use the same string the annotation below declares.
     */
    public static final String STOP_IDX_COLNAME = "stopIdx";

    /**
     * Filled in by ORMLite when the row is created; it stays null on an instance that has not been
     * stored.
     */
    @DatabaseField(generatedId = true)
    private Integer generatedID;

    /**
     * Only the ride's id is stored in the column. Because foreignAutoRefresh is not set, a Count
     * loaded from the database holds a Ride with just its id filled until that ride is refreshed.
     */
    @DatabaseField(canBeNull = false, index = true, columnName = "uniqueRideID", foreign=true)
    private Ride ride;

    /**
     * Not nullable and indexed, which supports looking up a ride's counts by stop position. As a
     * primitive it is 0 on an instance built through the no-arg constructor until ORMLite sets it.
     */
    @DatabaseField(canBeNull = false, index = true, columnName = STOP_IDX_COLNAME)
    private int stopIdx;

    @DatabaseField
    private String stopID;

    @DatabaseField
    private String stopName;

    /**
     * Plain long values with no unit stated here; they stay 0 when never set.
     */
    @DatabaseField
    private long begin;

    @DatabaseField
    private long end;

    /**
     * Boxed like all fifteen category counts, so each column can hold null. The naming pattern
     * catNOut, catNIn and catNManning repeats for categories 1 to 5.
     */
    @DatabaseField
    private Integer cat1Out;

    @DatabaseField
    private Integer cat1In;

    @DatabaseField
    private Integer cat1Manning;

    @DatabaseField
    private Integer cat2Out;

    @DatabaseField
    private Integer cat2In;

    @DatabaseField
    private Integer cat2Manning;

    @DatabaseField
    private Integer cat3Out;

    @DatabaseField
    private Integer cat3In;

    @DatabaseField
    private Integer cat3Manning;

    @DatabaseField
    private Integer cat4Out;

    @DatabaseField
    private Integer cat4In;

    @DatabaseField
    private Integer cat4Manning;

    @DatabaseField
    private Integer cat5Out;

    @DatabaseField
    private Integer cat5In;

    @DatabaseField
    private Integer cat5Manning;

    /**
     * Free text attached to this stop's counts.
     */
    @DatabaseField
    private String comment;

    /**
     * Constructor for persistence layer usage.
     */
    protected Count() {

    }

    /**
     * Constructor for BL layer usage.
     */
    public Count(IRide ride, int stopIdx) {
    	// The cast throws ClassCastException for any IRide that is not this package's Ride,
    	// because the foreign field is declared with the concrete type.
    	this.ride = (Ride) ride;
    	this.stopIdx = stopIdx;
    }

    /**
     * Not part of ICount; the returned key is null until the row has been created.
     */
    public Integer getGeneratedID() {
        return generatedID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IRide getRide() {
        return ride;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getStopIdx() {
        return stopIdx;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setStopIdx(int stopIdx) {
        // Changing the index only alters this object; the stored row keeps the old value until the
        // entity is updated through ORMLite.
        this.stopIdx = stopIdx;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getStopID() {
        return stopID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setStopID(String stopID) {
        this.stopID = stopID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getStopName() {
        return stopName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getBegin() {
        return begin;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBegin(long begin) {
        this.begin = begin;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getEnd() {
        return end;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEnd(long end) {
        this.end = end;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer getCat1In() {
        return cat1In;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCat1In(Integer cat1In) {
        this.cat1In = cat1In;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer getCat1Out() {
        return cat1Out;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCat1Out(Integer cat1Out) {
        this.cat1Out = cat1Out;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer getCat1Manning() {
        return cat1Manning;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCat1Manning(Integer cat1Manning) {
        this.cat1Manning = cat1Manning;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer getCat2In() {
        return cat2In;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCat2In(Integer cat2In) {
        this.cat2In = cat2In;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer getCat2Out() {
        return cat2Out;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCat2Out(Integer cat2Out) {
        this.cat2Out = cat2Out;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer getCat2Manning() {
        return cat2Manning;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCat2Manning(Integer cat2Manning) {
        this.cat2Manning = cat2Manning;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer getCat3In() {
        return cat3In;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCat3In(Integer cat3In) {
        this.cat3In = cat3In;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer getCat3Out() {
        return cat3Out;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCat3Out(Integer cat3Out) {
        this.cat3Out = cat3Out;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer getCat3Manning() {
        return cat3Manning;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCat3Manning(Integer cat3Manning) {
        this.cat3Manning = cat3Manning;
    }

    /**
     * Categories 4 and 5 use the same plain field access as categories 1 to 3.
     */
    @Override
    public Integer getCat4In() {
        return cat4In;
    }

    @Override
    public void setCat4In(Integer cat4in) {
        this.cat4In = cat4in;
        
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

    /**
     * {@inheritDoc}
     */
    @Override
    public String getComment() {
        return comment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setComment(String comment) {
        // Overwrites any earlier comment, and passing null clears it.
        this.comment = comment;
    }
}
