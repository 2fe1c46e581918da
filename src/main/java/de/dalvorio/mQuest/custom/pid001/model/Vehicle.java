package de.dalvorio.mQuest.custom.pid001.model;

/**
 * This class represents a vehicle, identified by its onboard code.
 *
 */
public class Vehicle {

	/**
	 * Onboard code of the vehicle
	 */
	private String vehicleOnboardCode;

	/**
	 * Vehicle identifier
	 */
	private String vehicleId;

	/**
	 * Vehicle type identifier
	 */
	private int vehicleTypeId;

	public String getVehicleOnboardCode() {
		return vehicleOnboardCode;
	}
	public void setVehicleOnboardCode(String vehicleOnboardCode) {
		this.vehicleOnboardCode = vehicleOnboardCode;
	}
	public String getVehicleId() {
		return vehicleId;
	}
	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}
	public int getVehicleTypeId() {
		return vehicleTypeId;
	}
	public void setVehicleTypeId(int vehicleTypeId) {
		this.vehicleTypeId = vehicleTypeId;
	}
}
