/*
 * Task transfer object that adds per-chapter preset entries and attachment infos to the older
 * fields. Its copy constructors lift an older object into this shape by copying field references,
 * so lists, maps and Hashtables stay shared with the source; a null source yields an empty object.
 */
package de.dalvorio.mQuest.tasks;

import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;

import java.util.List;
import java.util.Map;

public class TaskTransferObjectV1000 extends TaskTransferObjectV922 {

	private static final long serialVersionUID = -507473836373881477L;

	private Map<String, List<PresetEntryTransferObject>> chapterPresets;
	
	private List<AttachmentInfoContainer> attachments;

	public TaskTransferObjectV1000() {

	}

	public TaskTransferObjectV1000(TaskTransferObjectV1000 oldTaskTO) {
		// The cast picks the V922 overload for the shared fields; without it the call would
		// resolve to this same constructor.
		this((TaskTransferObjectV922) oldTaskTO);
		if (oldTaskTO != null) {
			this.setChapterPresets(oldTaskTO.getChapterPresets());
			this.setAttachments(oldTaskTO.getAttachments());
		}
	}

	public TaskTransferObjectV1000(TaskTransferObjectV922 oldTaskTO) {
		// Copies all twelve V922 fields through their setters; a field added to V922 must also be
		// added here or it is lost in the upgrade.
		if (oldTaskTO != null) {
			this.setDetailDescription(oldTaskTO.getDetailDescription());
			this.setDueTimestamp(oldTaskTO.getDueTimestamp());
			this.setEndTimestamp(oldTaskTO.getEndTimestamp());
			this.setFinishType(oldTaskTO.getFinishType());
			this.setId(oldTaskTO.getId());
			this.setName(oldTaskTO.getName());
			this.setParameter(oldTaskTO.getParameter());
			this.setQuestionnaireName(oldTaskTO.getQuestionnaireName());
			this.setRejectAbortEnabled(oldTaskTO.isRejectAbortEnabled());
			this.setShortDescription(oldTaskTO.getShortDescription());
			this.setStartTimestamp(oldTaskTO.getStartTimestamp());
			this.setVersion(oldTaskTO.getVersion());
		}
	}

	/**
	 * @return the chapterPresets
	 */
	public Map<String, List<PresetEntryTransferObject>> getChapterPresets() {
		return chapterPresets;
	}

	/**
	 * @param chapterPresets
	 *            the chapterPresets to set
	 */
	public void setChapterPresets(
			Map<String, List<PresetEntryTransferObject>> chapterPresets) {
		this.chapterPresets = chapterPresets;
	}

	/**
	 * @return the attachments
	 */
	public List<AttachmentInfoContainer> getAttachments() {
		return attachments;
	}

	/**
	 * @param attachments
	 *            the attachments to set
	 */
	public void setAttachments(List<AttachmentInfoContainer> attachments) {
		this.attachments = attachments;
	}
}
