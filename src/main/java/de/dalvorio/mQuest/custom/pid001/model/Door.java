package de.dalvorio.mQuest.custom.pid001.model;

/**
 * This class represents a Door of a vehicle type.
 *
 */
public class Door {

	/**
	 * Door identifier
	 */
	private String doorId;
	
	/**
	 * Vehicle type identifier
	 */
	private int vehicleTypeId;
	
	/**
	* Door name
	*/
	private String doorName;	
	
	/**
	 * Serves as the list key in SLDoorObject and is restored from that key, not from the record
	 * body.
	 */
	public String getDoorId() {
		return doorId;
	}
	public void setDoorId(String doorId) {
		this.doorId = doorId;
	}
	public int getVehicleTypeId() {
		return vehicleTypeId;
	}
	public void setVehicleTypeId(int vehicleTypeId) {
		this.vehicleTypeId = vehicleTypeId;
	}

	public String getDoorName() {
		return doorName;
	}
	/**
	 * Must be non-null before storing, because DataOutput.writeUTF throws on null.
	 */
	public void setDoorName(String doorName) {
		this.doorName = doorName;
	}
}
