/*
 * Stores a RouteListEntry as a string-keyed list record keyed by its route id. Only the stop id
 * and stop index go into the stream, written and read in that order, while internalizeObject
 * restores the route id from the record key.
 */
package de.dalvorio.mQuest.core.traffic.persist.ridedata;

import de.dalvorio.mQuest.core.mese.persist.strlst.StrListRSObj;
import de.dalvorio.mQuest.traffic.model.IAclRouteObject;
import de.dalvorio.mQuest.traffic.model.RouteListEntry;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * StringList object for a RouteListEntry
 *  
 */
public class SLRouteObject extends StrListRSObj implements IAclRouteObject {

    /**
     * Matches the two values written below, stop id and then stop index.
     */
    public static final int NUMBER_OF_VALUES = 2;

    private RouteListEntry route;

    public SLRouteObject() {
        super();

    }

    public SLRouteObject(RouteListEntry route) {
        super();
        this.route = route;
        this.strKey = route.getRouteId();
    }


    public StrListRSObj getNewObj() {
        // Returns an empty record whose route stays null until internalizeObject fills it.
        return new SLRouteObject();
    }

    protected void externalizeObject(DataOutput out) throws IOException {
        out.writeUTF(route.getStopId());
        out.writeInt(route.getStopIndex());
    }

    protected void internalizeObject(DataInput in) throws IOException {
        this.route = new RouteListEntry();
        this.route.setRouteId(getKey());
        this.route.setStopId(in.readUTF());
        this.route.setStopIndex(in.readInt());
    }

    public RouteListEntry getRoute() {
        return this.route;
    }

    @Override
	public int getType() {
        return 202;
    }

}
