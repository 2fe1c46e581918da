/*
 * Holds the command identifiers shown on the start screen, together with the rule that decides
 * whether each one is visible. Visibility reads the list of hidden commands from configuration
 * once per setup call, splits it into a set, and answers per identifier whether that command is
 * shown. Identifiers are compared exactly as written, so the strings here must match the
 * configured entries.
 */
package de.dalvorio.mQuest.base.ui;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * This class encapsulates the available Start-Screen commands.
 */
public class StartScreenCmds {
	
	/** Delimiter of the entries of the startscreen configuration */
	public static final char STARTSCREEN_CMD_CONFIG_DELIM = ';';
	
	public static final String DUMMY = "dummy";
	
	public static final String START = "start";
	public static final String SYNC = "sync";
	public static final String HISTORY = "history";
	
	public static final String CONFIGURATION = "configuration";
	public static final String QR_CONFIGURATION = "qr_configuration";
	public static final String ABOUT = "about";
	public static final String LANGUAGE = "language";
	public static final String CHANGEFONTSIZE = "change_font_size";
	public static final String EXIT = "exit";
	public static final String LOGOUT = "logout";
	public static final String GLOBAL_VARS="gv";
	
	public static final String RESULT_GEN = "resultgen";
	public static final String RESULTSUPLOAD = "resultupload";
	public static final String CONTPAUSED = "contpaused";
	public static final String DELETEQNING = "deleteqning";
	public static final String RESTART_FINISHED = "restart_finished";
	public static final String LOCALCOUNTER = "localcounterreset";
	public static final String BACKUPDATA = "backupdata";
	public static final String RECOVER_BACKUPDATA = "recover_backupdata";
	public static final String INTERVIEWER = "interviewer";
	public static final String DELETERESULTS = "deleteresults";
	public static final String CANCEL_TASK = "cancel_task";
	public static final String DELETE_TASK_QUESTIONNAIRES = "delete-task-questionnaires";
	public static final String REJECT_TASK = "reject_task";
	public static final String UPLOADLOG = "uploadlog";
	public static final String DISPLAYLOG = "displaylog";
	public static final String SOFTWARE_UPDATE = "update";
	public static final String CUSTOM_MODULE = "custom_module";
	public static final String CUSTOM_MODULES = "custom_modules";
	public static final String QUICK_TEST = "quick_test";
	public static final String TEST_MODE = "test_mode";
	public static final String DOWNLOAD = "download";
	public static final String DELETE_SPECIFIC_RESULTS = "delete_specific_results";
	public static final String SYSTEM_OVERVIEW = "system_overview";
	public static final String MOVEDATA = "movedata";
	/**
	 * Unlike the others, this value is upper case, and because matching is case-sensitive the
	 * hidden list must spell it the same way.
	 */
	public static final String MANAGE_RESULTS = "MANAGE_RESULTS";
	public static final String REVIEW_RESULTS = "review_results";
	public static final String WEB_LINK = "web_link";
	public static final String PUSH_NOTIFICATIONS = "push";
	public static final String AUTO_SYNC = "auto_sync";
	public static final String SWITCH_PROFILE = "switch_profile";
	public static final String USE_EXTERN_SCANNER_APP_SETTING = "extern_scanner_app_setting";
	public static final String START_TRAINING = "start_training";

	/** Decides which commands are visible, based on the configured list of hidden commands */
	public static class Visibility {


		/**
		 * Exact identifiers to hide; it is never changed after construction.
		 */
		private final Set<String> hiddenCommands;

		/**
		 * A null or empty configuration gives an empty set, so every command is visible. Otherwise
		 * the text is split on ';', so "sync;about" hides exactly those two. Entries are not
		 * trimmed, so "sync; about" stores " about", and trailing separators add no entry.
		 */
		private Visibility(String hiddenCommands) {
			if (hiddenCommands == null || hiddenCommands.length() == 0) {
				this.hiddenCommands = new HashSet<>();

			} else {
				this.hiddenCommands = new HashSet<>(Arrays.asList(hiddenCommands.split(";")));
			}
		}

		/**
		 * Reads the configuration anew on each call, so a changed setting takes effect only in a
		 * Visibility built afterwards.
		 */
		public static Visibility setup() {

			String hiddenCommands = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().getUTF(MQuestConfigurationKeys.HIDE_CMDS, true, true);
			return new Visibility(hiddenCommands);
		}

		/**
		 * True for any identifier not in the set, including null and unknown identifiers.
		 */
		public boolean forCommand(String cid) {

			return !this.hiddenCommands.contains(cid);
		}
	}
}
