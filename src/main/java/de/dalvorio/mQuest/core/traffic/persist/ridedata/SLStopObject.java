/*
 * Stores a StopListEntry as a string-keyed list record keyed by its stop id, with the stop name as
 * its one streamed value. Reading rebuilds a new entry from the key and that name.
 */
package de.dalvorio.mQuest.core.traffic.persist.ridedata;

import de.dalvorio.mQuest.core.mese.persist.strlst.StrListRSObj;
import de.dalvorio.mQuest.traffic.model.IAclStopObject;
import de.dalvorio.mQuest.traffic.model.StopListEntry;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * StringList object for a StopListEntry
 * 
 */
public class SLStopObject extends StrListRSObj implements IAclStopObject {

    /**
     * One value only: the stop name.
     */
    public static final int NUMBER_OF_VALUES = 1;

    private StopListEntry stop;

    public SLStopObject() {
        super();

    }

    public SLStopObject(StopListEntry stop) {
        super();
        this.stop = stop;
        this.strKey = stop.getStopId();
    }

    public StrListRSObj getNewObj() {
        // Empty record; getStop returns null until internalizeObject runs.
        return new SLStopObject();
    }

    protected void externalizeObject(DataOutput out) throws IOException {
        // Per the DataOutput contract, writeUTF throws a NullPointerException for a null name, so
        // the stop needs a name to be written.
        out.writeUTF(stop.getStopName());
    }

    protected void internalizeObject(DataInput in) throws IOException {
        this.stop = new StopListEntry();
        this.stop.setStopId(getKey());
        this.stop.setStopName(in.readUTF());
    }

    public StopListEntry getStop() {
        return this.stop;
    }

    @Override
	public int getType() {
        return 203;
    }

}
