/*
 * Holds five string keys, two integer type codes, a six-value action enum and a mutable type/index
 * holder, with no behaviour of its own.
 */
package de.dalvorio.mQuestSurvey._mq.tools;

public class LocalReceiverTools {

	public static final String MQUEST_UI_UPDATE_BROADCAST = "local_ui_update_broadcast";
	public static final String MQUEST_UI_UPDATE_ACTION = "local_ui_update_action";
	public static final String MQUEST_UI_UPDATE_MESSAGE = "local_ui_update_message";
	public static final String MQUEST_UI_UPDATE_TYPE = "local_ui_update_type";
	public static final String MQUEST_UI_UPDATE_INDEX = "local_ui_update_index";

	/**
	 * These codes are independent of the SyncResponse error codes that happen to use the same
	 * numbers 10001 and 10002.
	 */
	public static final int MQUEST_UI_UPDATE_TYPE_COMPOSITE_ACTION = 10001;
	public static final int MQUEST_UI_UPDATE_TYPE_DELETE_DYNAMIC_ITERATION = 10002;


	public enum UpdateAction {
		SHOW_WAIT_SCREEN, STOP_WAIT_SCREEN, ACTIVITY_UPDATE, SET_WAIT_LABEL, APPLY_FONT_SIZE, SHOW_TOAST
	}

	/**
	 * A plain holder with public, non-final fields, so code holding an instance can change type
	 * and index after construction.
	 */
	public static class UpdateContext {
		public int type;
		public int index;

		public UpdateContext(int type, int index) {
			this.type = type;
			this.index = index;
		}
	}
}
