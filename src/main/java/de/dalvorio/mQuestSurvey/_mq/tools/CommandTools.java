/*
 * Decides for three start-screen features whether each is an admin command, a regular command or
 * disabled, using two command lists read from MQuestConfiguration and split on ';'. Each policy
 * method re-reads and re-parses both lists on every call, so configuration changes take effect on
 * the next call. Each method checks the admin list first.
 */
package de.dalvorio.mQuestSurvey._mq.tools;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;

import java.util.Vector;

public class CommandTools {
	public static final int CONTINUE_PAUSED_RESULT_IS_ADMIN_CMD = 100;
	public static final int CONTINUE_PAUSED_RESULT_IS_REGULAR_CMD = 101;
	public static final int CONTINUE_PAUSED_RESULT_IS_DISABLED = 102;

	public static final int RESTART_RESULT_IS_ADMIN_CMD = 200;
	public static final int RESTART_RESULT_IS_REGULAR_CMD = 201;
	public static final int RESTART_RESULT_IS_DISABLED = 202;

	public static final int DELETE_SPECIFIC_DATA_SETS_IS_ADMIN_CMD = 300;
	public static final int DELETE_SPECIFIC_DATA_SETS_IS_REGULAR_CMD = 301;
	public static final int DELETE_SPECIFIC_DATA_SETST_IS_DISABLED = 302;


	/**
	 * check for availability of the command (start screen commands; admin
	 * commands)
	 */
	public static int getContinuePausedPolicy() {
		Vector regCmds = getStartScreenCommands();
		Vector admCmds = getAdminCommands();

		// A command present in both lists counts as admin, because the admin check comes first. A
		// null list, from an empty setting, is skipped. Vector.contains compares whole elements
		// with equals, so the entry must match "contpaused" exactly.
		if (admCmds != null && admCmds.contains("contpaused")) {
			return CONTINUE_PAUSED_RESULT_IS_ADMIN_CMD;
		} else if (regCmds != null && regCmds.contains("contpaused")) {
			return CONTINUE_PAUSED_RESULT_IS_REGULAR_CMD;
		} else {
			return CONTINUE_PAUSED_RESULT_IS_DISABLED;
		}
	}

	public static int getRestartResultPolicy() {
		Vector regCmds = getStartScreenCommands();
		Vector admCmds = getAdminCommands();

		if (admCmds != null && admCmds.contains("restart_finished")) {
			return RESTART_RESULT_IS_ADMIN_CMD;
		} else if (regCmds != null && regCmds.contains("restart_finished")) {
			return RESTART_RESULT_IS_REGULAR_CMD;
		} else {
			return RESTART_RESULT_IS_DISABLED;
		}
	}

	public static int getDeleteSpecificDataSetsPolicy() {
		Vector regCmds = getStartScreenCommands();
		Vector admCmds = getAdminCommands();

		// Uses the same admin-first order as the other two policies, returning 300, 301 or 302.
		if (admCmds != null && admCmds.contains("delete_specific_results")) {
			return DELETE_SPECIFIC_DATA_SETS_IS_ADMIN_CMD;
		} else if (regCmds != null && regCmds.contains("delete_specific_results")) {
			return DELETE_SPECIFIC_DATA_SETS_IS_REGULAR_CMD;
		} else {
			return DELETE_SPECIFIC_DATA_SETST_IS_DISABLED;
		}
	}

	/**
	 * Returns null instead of an empty Vector when the setting is null or empty, which every
	 * caller tests before calling contains.
	 */
	private static Vector getStartScreenCommands() {
		return (!StringUtil.isNullOrEmptyString(MQuestConfiguration.regCmds)) ? StringUtil.string2Vector(
				MQuestConfiguration.regCmds, ';') : null;
	}

	private static Vector getAdminCommands() {
		return (!StringUtil.isNullOrEmptyString(MQuestConfiguration.admCmds)) ? StringUtil.string2Vector(
				MQuestConfiguration.admCmds, ';') : null;
	}
}
