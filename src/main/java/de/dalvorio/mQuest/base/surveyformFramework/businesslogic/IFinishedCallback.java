/*
 * Lets a caller be told that a flow ended, either DONE or CANCLED.
 */
package de.dalvorio.mQuest.base.surveyformFramework.businesslogic;

public interface IFinishedCallback {
	
	public static final int DONE = 1;
	public static final int CANCLED = 2;
	
	public void finished(int type);

}
