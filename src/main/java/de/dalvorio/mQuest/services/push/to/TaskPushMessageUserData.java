package de.dalvorio.mQuest.services.push.to;

/**
 * This TO is a specialization of {@link PushMessageUserData} to facilitate the
 * Task related notifications.
 *
 */
public class TaskPushMessageUserData extends PushMessageUserData {

    /**
     * labels the messages with a key to differentiate between different types of
     * Task notifications.
     */
    public static enum NotificationType {
	/**
	 * notifies the App that Task attributes and/or Questionnaire data have changed
	 */
	TASK_UPDATE,
	/**
	 * notification for new TASKs
	 */
	NEW_TASK,
	/**
	 * notification for removed Tasks
	 */
	TASK_REMOVED;
    }

    /**
     * sets the push-message's type to one of {@link NotificationType}
     * 
     * @param type
     */
    public void setType(NotificationType type) {
	// Stores the constant's name, so NEW_TASK becomes "NEW_TASK". A null type throws
	// NullPointerException.
	this.type = type.toString();
    }
}
