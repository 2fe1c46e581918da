package de.dalvorio.mQuest.tasks;

/**
 * Task representation for transfer with server
 * and local persistence as json object store.
 *
 */
public class TaskTransferObject extends TaskTransferObjectV1000 {
	
	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -1956782774624697097L;
	
	/**
	 * Null until set, also after conversion from an older form.
	 */
	private TaskAvailability taskAvailability;
	
	private boolean notifyAtTaskStart;
	
	private boolean training;
	
	private String categoryId;


	public TaskTransferObject() {

	}

	/**
	 * Copies only the fields of the older form; availability, notification, training and category
	 * keep their defaults.
	 */
	public TaskTransferObject(TaskTransferObjectV1000 oldTaskTO) {
		super(oldTaskTO);
	}

	public TaskTransferObject(TaskTransferObjectV922 oldTaskTO) {
		super(oldTaskTO);
	}
	
	/**
	 * @param taskAvailability the taskAvailability to set
	 */
	public void setTaskAvailability(TaskAvailability taskAvailability) {
		this.taskAvailability = taskAvailability;
	}

	/**
	 * @return the taskAvailability
	 */
	public TaskAvailability getTaskAvailability() {
		return taskAvailability;
	}

	/**
	 * @param notifyAtTaskStart the notifyAtTaskStart to set
	 */
	public void setNotifyAtTaskStart(boolean notifyAtTaskStart) {
		this.notifyAtTaskStart = notifyAtTaskStart;
	}

	/**
	 * @return the notifyAtTaskStart
	 */
	public boolean isNotifyAtTaskStart() {
		return notifyAtTaskStart;
	}

	/**
	 * @return the Training flag of the task
	 */
	public boolean isTraining() {
		return training;
	}

	/**
	 * @param isTraining the Training flag to set
	 */
	public void setTraining(boolean isTraining) {
		this.training = isTraining;
	}

	/**
	 * @return the categoryId
	 */
	public String getCategoryId() {
		return categoryId;
	}

	/**
	 * @param categoryId the categoryId to set
	 */
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
}
