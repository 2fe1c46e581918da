package de.dalvorio.mQuest.base;

import de.dalvorio.mQuest.base.businesslogic.impl.CompanionSurveyContext;

/**
 * qningEnded receives one of the FINISHED_* values below as its type.
 */
public interface QningEndListener {

	/**
	 * -1 marks an unassigned or invalid end. No constant has the value 5; the training values are
	 * 6 and 7.
	 */
	public static final int FINISHED_UNASSIGNED_MODE = -1;
	/**
	 * finished with the regular mode end/finish method of the qning where we landed
	 */
	public static final int FINISHED_REGULAR_MODE = 1;
	/**
	 * was paused to be continued afterwards
	 */
	public static final int FINISHED_PAUSED_MODE = 2;
	/**
	 * was canceled
	 */
	public static final int FINISHED_CANCLED_MODE = 3;
	/**
	 * survey, from which we abort/quit, was interrupted
	 */
	public static final int FINISHED_INTERRUPTED_MODE = 4;
	/**
	 * finished in training mode
	 */
	public static final int FINISHED_TRAINING_MODE = 6;
	/**
	 * canceled in training mode, see {@link #FINISHED_TRAINING_MODE}
	 */
	public static final int FINISHED_TRAINING_CANCELED_MODE = 7;

	/**
	 * The callback method to be called when the qning is finished. This method can do anything that is needed to be done, e.g. displaying the last list-screen to end the qning ...
	 * 
	 * @param type
	 *             <code>-1</code> for invalid
	 *             <dt>FINISHED_REGULAR_MODE</dt>
	 *             <dd>1</dd>
	 *             <dt>FINISHED_PAUSED_MODE</dt>
	 *             <dd>2</dd>
	 *             <dt>FINISHED_CANCLED_MODE</dt>
	 *             <dd>3</dd>
	 *             <dt>FINISHED_INTERRUPTED_MODE</dt>
	 *             <dd>4</dd>
	 *             <dt>FINISHED_TRAINING_MODE</dt>
	 *             <dd>6</dd>
	 *             <dt>FINISHED_TRAINING_CANCELED_MODE</dt>
	 *             <dd>7</dd>
	 */
	public abstract void qningEnded(int type, String userId);

	/**
	 * switch the execution to a companion survey
	 * 
	 * @param context containing the necessary information to find the companion survey to be executed & to get all it's params and stuff
	 */
	public abstract void switchToCompanionSurvey(CompanionSurveyContext context);

	/**
	 * continue the master survey after companion surveys are done
	 * 
	 * @param context containing the necessary information to continue the master survey
	 */
	public abstract void switchToMasterSurvey(CompanionSurveyContext context);

}
