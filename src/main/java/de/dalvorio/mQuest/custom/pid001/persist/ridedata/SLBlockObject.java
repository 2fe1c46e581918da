package de.dalvorio.mQuest.custom.pid001.persist.ridedata;

import de.dalvorio.mQuest.core.mese.persist.strlst.StrListRSObj;
import de.dalvorio.mQuest.custom.pid001.model.Block;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * StrList object containing {@link Block} objects.
 * 
 * 
 */
public class SLBlockObject extends StrListRSObj {

	/**
	 * Embedded Block object
	 */
	private Block block;

	/**
	 * Default constructor
	 */
	public SLBlockObject() {

	}

	/**
	 * Constructor with block parameter
	 * 
	 * @param block
	 *            {@link Block} object
	 */
	public SLBlockObject(Block block) {
		this.block = block;
		// The block id becomes the list key and is restored from getKey on read, so the body never
		// holds it.
		strKey = block.getBlockId();
	}

	@Override
	public StrListRSObj getNewObj() {
		return new SLBlockObject();
	}

	@Override
	protected void externalizeObject(DataOutput out) throws IOException {
		// Write order must match internalizeObject: day type as UTF, then numeric id as int.
		out.writeUTF(block.getDaytypeId());
		out.writeInt(block.getId());
	}

	@Override
	protected void internalizeObject(DataInput in) throws IOException {
		block = new Block();
		block.setBlockId(getKey());
		block.setDaytypeId(in.readUTF());
		block.setId(in.readInt());
	}

	/**
	 * @return the block
	 */
	public Block getBlock() {
		return block;
	}

	@Override
	public int getType() {
		return 304;
	}

}
