/*
 * Stores a Door in a StrList record keyed by its door id, with the vehicle type id and door name
 * as payload. internalizeObject reads the payload back in the same order it is written.
 */
package de.dalvorio.mQuest.custom.pid001.persist.ridedata;

import de.dalvorio.mQuest.core.mese.persist.strlst.StrListRSObj;
import de.dalvorio.mQuest.custom.pid001.model.Door;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * StrList object containing DOOR objects.
 * 
 */
public class SLDoorObject extends StrListRSObj{

	/**
	 * Embedded {@link Door} object
	 */
	private Door door;

	/**
	 * Default constructor
	 */
	public SLDoorObject() {

	}

	/**
	 * Constructor with door parameter
	 * 
	 * @param door
	 *            door object
	 */
	public SLDoorObject(Door door) {
		this.door = door;
		strKey = door.getDoorId();
	}

	@Override
	public StrListRSObj getNewObj() {
		return new SLDoorObject();
	}

	@Override
	protected void externalizeObject(DataOutput out) throws IOException {
		// The write order here must match the reads in internalizeObject, because the stream
		// carries no field tags.
		out.writeInt(door.getVehicleTypeId());
		out.writeUTF(door.getDoorName());
	}

	@Override
	protected void internalizeObject(DataInput in) throws IOException {
		door = new Door();
		door.setDoorId(getKey());
		door.setVehicleTypeId(in.readInt());
		door.setDoorName(in.readUTF());
	}

	/**
	 * @return the door
	 */
	public Door getDoor() {
		return door;
	}

	@Override
	public int getType() {
		// Type code for door records; each shown StrList class returns its own value.
		return 303;
	}
}
