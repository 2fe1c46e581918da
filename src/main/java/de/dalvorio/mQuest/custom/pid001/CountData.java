package de.dalvorio.mQuest.custom.pid001;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;

/**
 * Held Record for a Rideblock. Contains entry points, exit points entered from an observer.
 */
@SuppressWarnings("unused")
public class CountData {

    /** Id of Observer */
    public String interviewer = "";

    /** Number of the ride */
    public String rideNr = "";

    /** Number of the stop */
    public int stopNr = -1;

    /** Take over/Start in milliseconds since 01.01.1970 */
    public long startTimestamp = -1;

    /** Rideblock ended in milliseconds since 01.01.1970 */
    public long finishTimestamp = -1;

    /** ID of the device used */
    public String deviceId = "";

    /** Count of entries */
    public int countIn = 0;

    /** Count of exits */
    public int countOut = 0;

    /** Count of bikes and dogs entering */
    public int bikeDogsIn = 0;

    /** Count of bikes and dogs exiting */
    public int bikeDogsOut = 0;

    /** Count of entries to the back part of the bus */
    public int countBackIn = 0;

    /** Array for location haltmast entered */
    public boolean[] countedLocations;

    /** special location counting */
    public String countedLocationExt;

    /** Name of the questionary used */
    public String qningName;

    /** Alphanumeric code for vehicle type */
    public String vehicleCode;

    /** number identifier for vehicle type */
    public int vehicleType;

    /** the door number */
    public String door;

    /** the block number */
    public String blockNr;

    /** to mark object as invalid */
    public boolean invalid;

    /** manning info */
    public int[] manningFields;

    /**
     * Constructor
     */
    public CountData() {
        // Exactly 18 flags. internalizeObject reads as many booleans as this array holds, so
        // changing the length makes earlier stored records unreadable.
        this.countedLocations = new boolean[18];

        this.countedLocationExt = "";

        this.interviewer = "";
        this.rideNr = "";
        this.stopNr = -1;
        // -1 marks a timestamp that has not been recorded yet.
        this.startTimestamp = -1;
        this.finishTimestamp = -1;
        this.deviceId = "";
        this.countIn = 0;
        this.countOut = 0;
        this.bikeDogsIn = 0;
        this.bikeDogsOut = 0;
        this.countBackIn = 0;
        this.qningName = "";
        this.vehicleCode = "";
        this.vehicleType = -1;
        this.door = "";
        this.blockNr = "";
        this.invalid = false;


        for (int i = 0; i < this.countedLocations.length; i++) {
            this.countedLocations[i] = false;
        }

        // Five manning values, each -1 until set. The stream always carries exactly five ints.
        this.manningFields = new int[5];
        for (int i = 0; i < manningFields.length; i++){
            this.manningFields[i] = -1;
        }
    }

    /**
     * intern method to stream in the object
     *
     * @param in
     *            - DataInput stream from where to read
     * @throws IOException
     */
    public void internalizeObject(DataInput in) throws IOException {
        if (in == null) {
            throw new IllegalArgumentException("in stream cannot be null");
        }
        try {
            // Read order must mirror externalizeObject field by field. deviceId and qningName are
            // never streamed, so they keep their constructor defaults after reading.
            interviewer = in.readUTF();
            rideNr = in.readUTF();
            stopNr = in.readInt();
            startTimestamp = in.readLong();
            finishTimestamp = in.readLong();
            countIn = in.readInt();
            countOut = in.readInt();
            bikeDogsIn = in.readInt();
            bikeDogsOut = in.readInt();
            countBackIn = in.readInt();
            vehicleCode = in.readUTF();
            vehicleType = in.readInt();
            door = in.readUTF();
            blockNr = in.readUTF();
            invalid = in.readBoolean();
            // Relies on the constructor's array lengths (18 flags, 5 manning values) matching what
            // was written.
            for (int i = 0; i < countedLocations.length; i++) {
                countedLocations[i] = in.readBoolean();
            }
            countedLocationExt = in.readUTF();
            for (int i = 0; i < manningFields.length; i++){
                manningFields[i] = in.readInt();
            }
        } catch (EOFException e) {
            // A truncated record becomes an unchecked IllegalStateException, so callers catching
            // only IOException will not see it. Other IOExceptions still propagate.
            throw new IllegalStateException("corrupt stream content");
        }
    }

    /**
     * writes this object
     *
     * @param out
     *            - DataOutput stream, where to put
     * @throws IOException
     */
    public void externalizeObject(DataOutput out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("out stream cannot be null");
        }

        // writeUTF throws NullPointerException on null, so every string field written here must be
        // non-null. They start as "", but the public fields can be reassigned.
        out.writeUTF(interviewer);
        out.writeUTF(rideNr);
        out.writeInt(stopNr);
        out.writeLong(startTimestamp);
        out.writeLong(finishTimestamp);

        out.writeInt(countIn);
        out.writeInt(countOut);

        out.writeInt(bikeDogsIn);
        out.writeInt(bikeDogsOut);
        out.writeInt(countBackIn);

        out.writeUTF(vehicleCode);
        out.writeInt(vehicleType);

        out.writeUTF(door);
        out.writeUTF(blockNr);
        out.writeBoolean(invalid);

        for (int i = 0; i < countedLocations.length; i++) {
            out.writeBoolean(countedLocations[i]);
        }
        out.writeUTF(countedLocationExt);

        for (int i = 0; i < manningFields.length; i++){
            out.writeInt(manningFields[i]);
        }
    }

    public String toString() {
        // Same as Object.toString: class name and hash code, no field values.
        return super.toString();
    }

}
