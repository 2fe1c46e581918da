/*
 * Plain bean for a block, holding a string block id, a string daytype id and an int id, each
 * mutable through setters and null or 0 until assigned.
 */
package de.dalvorio.mQuest.custom.pid001.model;

/**
 * Block bean class.
 *
 */
public class Block {

	/**
	 * block identifier
	 */
	private String blockId;
	
	/**
	 * Daytype identifier
	 */
	private String daytypeId;

	public String getBlockId() {
		return blockId;
	}

	public void setBlockId(String blockId) {
		this.blockId = blockId;
	}

	public String getDaytypeId() {
		return daytypeId;
	}

	public void setDaytypeId(String daytypeId) {
		this.daytypeId = daytypeId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Id
	 */
	private int id;
	
	
}
