package de.dalvorio.mQuest.custom.pid001.model;

/**
 * This class represents a vehicle type.
 *
 */
public class VehicleType {

	/**
	 * Vehicle type identifier
	 */
	private int vehicleTypeId;

	/**
	 * Vehicle type name
	 */
	private String vehicleTypeName;

	public int getVehicleTypeId() {
		return vehicleTypeId;
	}
	public void setVehicleTypeId(int vehicleTypeId) {
		this.vehicleTypeId = vehicleTypeId;
	}
	public String getVehicleTypeName() {
		return vehicleTypeName;
	}
	public void setVehicleTypeName(String vehicleTypeName) {
		this.vehicleTypeName = vehicleTypeName;
	}
}
