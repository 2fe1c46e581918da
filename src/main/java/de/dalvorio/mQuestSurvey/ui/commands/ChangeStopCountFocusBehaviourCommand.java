/*
 * Toggles the setting that decides whether focus moves automatically to the next stop count. It
 * reads the stored boolean, writes back its negation, then ends the wait screen. No dialog is
 * shown, so each run simply flips the value again.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

public class ChangeStopCountFocusBehaviourCommand extends AbstractMQuestCommand {

	public ChangeStopCountFocusBehaviourCommand(Activity activity) {
		super(activity);
	}

	@Override
	public void runCmd() {
		IMQuestPropertiesDAO propertyDAO = MQuest.getInstance(activity).getBaseFactory().getMQuestPropertiesDAO();
		Boolean focus = propertyDAO.getBoolean(MQuestConfigurationKeys.TRAFFIC_FOCUS_AUTOMATICALLY_ON_NEXT_STOP_COUNT,
				Boolean.TRUE, Boolean.FALSE);
		propertyDAO.setBoolean(MQuestConfigurationKeys.TRAFFIC_FOCUS_AUTOMATICALLY_ON_NEXT_STOP_COUNT, !focus,
				Boolean.FALSE);
		LocalBroadcastUtils.stopWaitScreen(activity);

	}
}
