/*
 * Stores a Vehicle in a StrList record keyed by its onboard code, with the vehicle id and vehicle
 * type id as payload. Reading creates a new Vehicle, takes the onboard code from the key and reads
 * the payload fields in write order.
 */
package de.dalvorio.mQuest.custom.pid001.persist.ridedata;

import de.dalvorio.mQuest.core.mese.persist.strlst.StrListRSObj;
import de.dalvorio.mQuest.custom.pid001.model.Vehicle;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * StrList object containing VEHICLE objects.
 * 
 * 
 */
public class SLVehicleObject extends StrListRSObj{

	/**
	 * Embedded Vehicle object
	 */
	private Vehicle vehicle;

	
	/**
	 * Default constructor
	 */
	public SLVehicleObject() {

	}

	/**
	 * Constructor with vehicle parameter
	 * 
	 * @param vehicle
	 *            vehicle object
	 */
	public SLVehicleObject(Vehicle vehicle) {
		this.vehicle = vehicle;
		// The onboard code identifies the record, so the payload does not repeat it.
		strKey = vehicle.getVehicleOnboardCode();
	}

	@Override
	public StrListRSObj getNewObj() {
		return new SLVehicleObject();
	}

	@Override
	protected void externalizeObject(DataOutput out) throws IOException {
		out.writeUTF(vehicle.getVehicleId());
		out.writeInt(vehicle.getVehicleTypeId());
	}

	@Override
	protected void internalizeObject(DataInput in) throws IOException {
		// Each read builds a fresh Vehicle, so a Vehicle returned earlier by getVehicle is left
		// unchanged.
		vehicle = new Vehicle();
		vehicle.setVehicleOnboardCode(getKey());
		vehicle.setVehicleId(in.readUTF());
		vehicle.setVehicleTypeId(in.readInt());
	}

	/**
	 * @return the vehicle object
	 */
	public Vehicle getVehicle() {
		return vehicle;
	}

	@Override
	public int getType() {
		return 301;
	}

}
