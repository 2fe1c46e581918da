package de.dalvorio.mQuest.attachments;

/**
 * Meta data of an attachment stored on the device: name, hash of the content
 * and type ("image", "acl", "macl" or "mediaAttachment"). Compared with the
 * server's {@link AttachmentInfoContainer} to find changed attachments.
 */
public class AttachmentMetaData {

	private String name;
	private long hash;
	private String type;

	public AttachmentMetaData() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getHash() {
		return hash;
	}

	public void setHash(long hash) {
		this.hash = hash;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
