/*
 * Integer codes for a task's status on the client; no constant uses the value 2.
 */
package de.dalvorio.mQuest.tasks;

/**
 * Client status of Tasks.
 *
 */
public class TaskClientStatus {
	public static final int NEW = 0;
	public static final int IN_PROGRESS = 1;
	public static final int REJECTED = 3;
	public static final int ABORTED = 4; 
	public static final int FINISHED = 5; 
	public static final int EXPIRED = 6;
}
