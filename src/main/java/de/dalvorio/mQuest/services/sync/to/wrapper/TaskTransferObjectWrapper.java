package de.dalvorio.mQuest.services.sync.to.wrapper;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.dalvorio.mQuest.tasks.TaskTransferObject;

/**
 * Extends TaskTransferObject and adds annotations for the JSON-conversion.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskTransferObjectWrapper extends TaskTransferObject {

	/**
	 * Fixed so Java serialization of instances stays compatible when the class changes.
	 */
	private static final long serialVersionUID = 5080336125023402843L;

}
