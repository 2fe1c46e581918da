/*
 * Stores a VehicleType in a StrList record keyed by its name, with only the numeric type id as
 * payload. getNewObj supplies an empty instance that internalizeObject then fills from the key and
 * one int.
 */
package de.dalvorio.mQuest.custom.pid001.persist.ridedata;

import de.dalvorio.mQuest.core.mese.persist.strlst.StrListRSObj;
import de.dalvorio.mQuest.custom.pid001.model.VehicleType;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * StrList object containing {@link VehicleType}.
 * 
 * 
 */
public class SLVehicleTypeObject extends StrListRSObj {

	/**
	 * Embedded vehicleType object
	 */
	private VehicleType vehicleType;

	/**
	 * Default constructor
	 */
	public SLVehicleTypeObject() {

	}

	/**
	 * Constructor with vehicleType object parameter
	 * 
	 * @param vehicleType
	 *            vehicleType object
	 */
	public SLVehicleTypeObject(VehicleType vehicleType) {
		this.vehicleType = vehicleType;
		// The type name is the key, so two vehicle types with the same name produce the same key.
		strKey = vehicleType.getVehicleTypeName();
	}

	@Override
	public StrListRSObj getNewObj() {
		return new SLVehicleTypeObject();
	}

	@Override
	protected void externalizeObject(DataOutput out) throws IOException {
		// Writes four bytes, which internalizeObject reads back as exactly one int.
		out.writeInt(vehicleType.getVehicleTypeId());
	}

	@Override
	protected void internalizeObject(DataInput in) throws IOException {
		vehicleType = new VehicleType();
		vehicleType.setVehicleTypeName(getKey());
		vehicleType.setVehicleTypeId(in.readInt());
	}

	/**
	 * @return the vehicleType
	 */
	public VehicleType getVehicleType() {
		return vehicleType;
	}

	@Override
	public int getType() {
		return 302;
	}
}
