/*
 * Maps command keywords to int codes and back, and builds three keyword arrays from those codes.
 * matchType(String) compares the keyword against each known string in turn, and matchType(int) is
 * the reverse switch. The arrays call matchType(int) once during class initialisation. A new
 * command therefore needs its constant, a string test, a switch case and, if wanted, an array
 * entry. Several keywords differ from their constant names, such as "cancel" for
 * RESTART_CONT_QNING.
 */
package de.dalvorio.mQuest.mese.types;

public class CommandType {
	/**
	 * typeString must not be null: equals is called on it in the first test, so null throws
	 * NullPointerException. Matching is exact and case sensitive.
	 */
	public static int matchType(String typeString) {
		if (typeString.equals("next"))
			return NEXT;
		if (typeString.equals("previous"))
			return PREVIOUS;
		// The keyword "cancel" maps to RESTART_CONT_QNING (3), not to CANCEL_CHAPTER, which has
		// its own keyword "cancel-chapter".
		if (typeString.equals("cancel"))
			return RESTART_CONT_QNING;
		if (typeString.equals("exit"))
			return EXITQNING;
		if (typeString.equals("pause"))
			return PAUSE;
		if (typeString.equals("help"))
			return HELP;
		if (typeString.equals("hint"))
			return HINT;
		if (typeString.equals("begin"))
			return BEGIN;
		if (typeString.equals("end"))
			return END;
		if (typeString.equals("goto"))
			return GOTO;
		if (typeString.equals("putback"))
			return PUTBACK;
		if (typeString.equals("again"))
			return AGAIN;
		if (typeString.equals("addcomment"))
			return ADDCOMMENT;
		if (typeString.equals("showprojectdata"))
			return SHOWPROJECTDATA;
		if (typeString.equals("switchlanguage"))
			return SWITCHLANGUAGE;
		if (typeString.equals("startqning"))
			return START_QNING;
		if (typeString.equals("startpausedqning"))
			return START_PAUSED_QNING;
		if (typeString.equals("restartqning"))
			return RESTART_QNING;
		// The keyword "showchapteroverview" maps to PAUSE_CHAPTER (18); because the constant name
		// and the keyword differ, trace a command by its keyword.
		if (typeString.equals("showchapteroverview"))
			return PAUSE_CHAPTER;
		if (typeString.equals("selectchapteroverviewdest"))
			return SELECT_CHAPTER_OVERVIEW_DEST;
		if (typeString.equals("quicktest"))
			return QUICK_TEST;
		if (typeString.equals("edit"))
			return EDIT;
		if (typeString.equals("adddynamicloop"))
			return ADD_DYNAMIC_LOOP;
		if (typeString.equals("selectdynamicchapteriteration"))
			return SELECT_DYNAMIC_CHAPTER_ITERATION;
		if (typeString.equals("selectdynamicchapteriterationaftervalidation"))
			return SELECT_DYNAMIC_CHAPTER_ITERATION_AFTER_VALIDATION;
        // These later keywords use hyphens, e.g. "switch-to-companion-survey", while the earlier
        // ones are single run-together words; either spelling must match exactly.
        if(typeString.equals("changestopcountfocusbehaviour"))
          return CHANGE_STOP_COUNT_FOCUS_BEHAVIOUR;
        if(typeString.equals("switch-to-companion-survey"))
          return SWITCH_TO_COMPANION_SURVEY;
        if(typeString.equals("switch-to-master-survey"))
          return SWITCH_TO_MASTER_SURVEY;
        if(typeString.equals("survey-notes"))
          return SURVEY_NOTES;
        if(typeString.equals("cancel-chapter"))
          return CANCEL_CHAPTER;
        if(typeString.equals("return-to-chapter-overview"))
          return RETURN_TO_CHAPTER_OVERVIEW;
        if(typeString.equals("audit-mark-all-criteria"))
          return AUDIT_MARK_ALL_CRITERIA;
		// Returned for any keyword not tested above, e.g. "Next", because matching is case
		// sensitive.
		return UNASSIGNED;
	}

	/**
	 * Reverses matchType(String) for every code that has a case, e.g. "cancel" gives 3, and 3
	 * gives "cancel" back.
	 */
	public static String matchType(int type) {
		switch (type) {
		case NEXT:
			return "next";
		case PREVIOUS:
			return "previous";
		case RESTART_CONT_QNING:
			return "cancel";
		case EXITQNING:
			return "exit";
		case PAUSE:
			return "pause";
		case HELP:
			return "help";
		case HINT:
			return "hint";
		case BEGIN:
			return "begin";
		case END:
			return "end";
		case GOTO:
			return "goto";
		case PUTBACK:
			return "putback";
		case AGAIN:
			return "again";
		case ADDCOMMENT:
			return "addcomment";
		case SHOWPROJECTDATA:
			return "showprojectdata";
		case SWITCHLANGUAGE:
			return "switchlanguage";
		case START_QNING:
			return "startqning";
		case START_PAUSED_QNING:
			return "startpausedqning";
		case RESTART_QNING:
			return "restartqning";
		case PAUSE_CHAPTER:
			return "showchapteroverview";
		case SELECT_CHAPTER_OVERVIEW_DEST:
			return "selectchapteroverviewdest";
		case QUICK_TEST:
			return "quicktest";
		case EDIT:
			return "edit";
		case ADD_DYNAMIC_LOOP:
			return "adddynamicloop";
		case SELECT_DYNAMIC_CHAPTER_ITERATION:
			return "selectdynamicchapteriteration";
		case SELECT_DYNAMIC_CHAPTER_ITERATION_AFTER_VALIDATION:
			return "selectdynamicchapteriterationaftervalidation";
        case CHANGE_STOP_COUNT_FOCUS_BEHAVIOUR:
          return "changestopcountfocusbehaviour";
        case SWITCH_TO_COMPANION_SURVEY:
          return "switch-to-companion-survey";
        case SWITCH_TO_MASTER_SURVEY:
          return "switch-to-master-survey";
        case SURVEY_NOTES:
          return "survey-notes";
        case CANCEL_CHAPTER:
          return "cancel-chapter";
        case RETURN_TO_CHAPTER_OVERVIEW:
          return "return-to-chapter-overview";
          
        case AUDIT_MARK_ALL_CRITERIA:
          return "audit-mark-all-criteria";
		// Codes with no case, such as UNASSIGNED (-1), yield null.
		default:
			return null;
		}
	}

	/**
	 * -1 is below every command code. The codes run from 1 to 31, plus the separate values 101,
	 * 102 and 170, and those used as case labels must stay distinct for the switch in
	 * matchType(int) to compile.
	 */
	public final static int UNASSIGNED = -1;

	public final static int NEXT = 1;

	public final static int PREVIOUS = 2;

	public final static int RESTART_CONT_QNING = 3;

	public final static int PAUSE = 4;

	public final static int HELP = 5;

	public final static int HINT = 6;

	public final static int BEGIN = 7;

	public final static int END = 8;

	public final static int GOTO = 9;

	public final static int PUTBACK = 10;

	public final static int AGAIN = 11;

	public final static int ADDCOMMENT = 12;

	public final static int SHOWPROJECTDATA = 13;

	public final static int EXITQNING = 14;

	public final static int SWITCHLANGUAGE = 15;

	public final static int START_QNING = 16;

	public final static int START_PAUSED_QNING = 17;

	/**
	 * RESTART_QNING is 170 rather than a value between 1 and 31, so a range check over 1 to 31
	 * does not include it.
	 */
	public final static int RESTART_QNING = 170;

	public final static int PAUSE_CHAPTER = 18;

	public final static int SELECT_CHAPTER_OVERVIEW_DEST = 19;

	public final static int QUICK_TEST = 20;

	public final static int EDIT = 21;

	public final static int ADD_DYNAMIC_LOOP = 22;

	public final static int SELECT_DYNAMIC_CHAPTER_ITERATION = 23;

	public final static int SELECT_DYNAMIC_CHAPTER_ITERATION_AFTER_VALIDATION = 24;
        
        public final static int CHANGE_STOP_COUNT_FOCUS_BEHAVIOUR = 25;

        public final static int SWITCH_TO_COMPANION_SURVEY = 26;

        public final static int SWITCH_TO_MASTER_SURVEY = 27;

	public final static int SURVEY_NOTES = 28;

	public final static int DELETE_DYNAMIC_ITERATION = 29;

    public final static int CANCEL_CHAPTER = 30;

    public final static int RETURN_TO_CHAPTER_OVERVIEW = 31;
    
    /**
     * 101 places this code apart from the 1 to 31 block; its keyword is "audit-mark-all-criteria".
     */
    public final static int AUDIT_MARK_ALL_CRITERIA = 101;

    public final static int SURVEY_DATA_REQUEST = 102;

	/**
	 * Each element is the keyword of the listed code in the order written, so an index is not a
	 * code. For example, index 2 holds "cancel" for code 3, and index 16 holds "restartqning" for
	 * code 170.
	 */
	public final static String[] COMMANDARRAY = {
			matchType(NEXT),
			matchType(PREVIOUS),
			matchType(RESTART_CONT_QNING),
			matchType(PAUSE),
			matchType(HELP),
			matchType(HINT),
			matchType(BEGIN),
			matchType(END),
			matchType(GOTO),
			matchType(PUTBACK),
			matchType(AGAIN),
			matchType(ADDCOMMENT),
			matchType(SHOWPROJECTDATA),
			matchType(SWITCHLANGUAGE),
			matchType(START_QNING),
			matchType(START_PAUSED_QNING),
			matchType(RESTART_QNING),
			matchType(PAUSE_CHAPTER),
			matchType(SELECT_CHAPTER_OVERVIEW_DEST),
			matchType(QUICK_TEST), matchType(EDIT),
			matchType(ADD_DYNAMIC_LOOP),
			matchType(SELECT_DYNAMIC_CHAPTER_ITERATION),
			matchType(SELECT_DYNAMIC_CHAPTER_ITERATION_AFTER_VALIDATION),
			matchType(CHANGE_STOP_COUNT_FOCUS_BEHAVIOUR), 
			matchType(CANCEL_CHAPTER),
			matchType(RETURN_TO_CHAPTER_OVERVIEW),
			matchType(AUDIT_MARK_ALL_CRITERIA)
      };

	/**
	 * Holds the keywords of thirteen commands in the order written, starting with "next",
	 * "previous" and "cancel".
	 */
	public final static String[] DEFAULT_COMMANDS = {
			matchType(NEXT), matchType(PREVIOUS),
			matchType(RESTART_CONT_QNING), matchType(PAUSE),
			matchType(HELP), matchType(HINT),
			matchType(SHOWPROJECTDATA), matchType(BEGIN), matchType(END),
			matchType(PUTBACK), matchType(AGAIN), matchType(GOTO),
			matchType(ADDCOMMENT) };

	/**
	 * Each of these six keywords (begin, end, putback, again, goto and addcomment) also appears in
	 * DEFAULT_COMMANDS, so this list is a subset of it.
	 */
	public final static String[] DISABLED_QNNAIRE_COMMANDS = {
			matchType(BEGIN), matchType(END),
			matchType(PUTBACK), matchType(AGAIN), matchType(GOTO),
			matchType(ADDCOMMENT) };
}
