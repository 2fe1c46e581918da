package de.dalvorio.mQuest.attachments;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Transfer object describing an attachment of a questionnaire or task as
 * announced by the server: name, type ("image", "acl", "macl" or
 * "mediaAttachment"), hash of the content and, for images, the attachment id.
 * The content itself is loaded separately and kept in {@link #getData()} on
 * the client side only.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AttachmentInfoContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String type;
	private Long hash;
	private long attachmentId;
	@JsonIgnore
	private byte[] data;

	public AttachmentInfoContainer() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return "image", "acl", "macl" or "mediaAttachment"
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return hash of the attachment's content; changes when the content
	 *         changes
	 */
	public Long getHash() {
		return hash;
	}

	public void setHash(Long hash) {
		this.hash = hash;
	}

	/**
	 * @return id of an image attachment, as referenced by the questionnaire
	 */
	public long getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(long attachmentId) {
		this.attachmentId = attachmentId;
	}

	/**
	 * @return the loaded content (images only); never transferred as JSON
	 */
	@JsonIgnore
	public byte[] getData() {
		return data;
	}

	@JsonIgnore
	public void setData(byte[] data) {
		this.data = data;
	}

}
