/*
 * Stores a RideListEntry as a string-keyed list record keyed by its ride id. externalizeObject
 * writes six of the ride's fields in a fixed order. internalizeObject reads them back in that same
 * order into a new entry and takes the ride id from the record key, not from the stream.
 */
package de.dalvorio.mQuest.core.traffic.persist.ridedata;

import de.dalvorio.mQuest.core.mese.persist.strlst.StrListRSObj;
import de.dalvorio.mQuest.traffic.model.IAclRideObject;
import de.dalvorio.mQuest.traffic.model.RideListEntry;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Date;

/**
 * StringList object for a RideListEntry
 *  
 */
public class SLRideObject extends StrListRSObj implements IAclRideObject {

    /**
     * Matches the six values written by externalizeObject: name, route id, block id, start, day
     * type id and next-day flag.
     */
    public static final int NUMBER_OF_VALUES = 6;

    private RideListEntry ride;

    public SLRideObject() {
        super();
    }

    public SLRideObject(RideListEntry ride) {
        super();
        this.ride = ride;
        this.strKey = ride.getRideId();
    }

    public StrListRSObj getNewObj() {
        return new SLRideObject();
    }

    protected void externalizeObject(DataOutput out) throws IOException {
        out.writeUTF(ride.getRideName());
        out.writeUTF(ride.getRouteId());
        out.writeUTF(ride.getBlockId());
        // The start is stored as epoch milliseconds, so the ride needs a non-null start date to be
        // written.
        out.writeLong(ride.getRideStart().getTime());
        out.writeUTF(ride.getDaytypeId());
        out.writeInt(ride.getNextDay());
    }

    protected void internalizeObject(DataInput in) throws IOException {
        this.ride = new RideListEntry();
        this.ride.setRideId(getKey());
        this.ride.setRideName(in.readUTF());
        this.ride.setRouteId(in.readUTF());
        this.ride.setBlockId(in.readUTF());
        this.ride.setRideStart(new Date(in.readLong()));
        this.ride.setDaytypeId(in.readUTF());
        this.ride.setNextDay(in.readInt());
    }

    public RideListEntry getRide() {
        return this.ride;
    }

    @Override
	public int getType() {
        // Distinct from the 202 and 203 returned by the route and stop records.
        return 201;
    }
}
