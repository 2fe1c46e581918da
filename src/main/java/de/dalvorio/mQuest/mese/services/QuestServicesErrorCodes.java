/*
 * Defines the integer status codes that the quest services use, as public static final constants
 * on an abstract class with no other members. NO_ERROR is 0. Most other codes sit in a 2001–2086
 * block, grouped by name into file and zip handling, users, versions, database access, account
 * tickets, licences and synchronisation. Two questionnaire-exists codes use 1998 and 1999, and one
 * result code uses 20005, outside that block. No two constants here share a value, so each code
 * identifies exactly one constant.
 */
package de.dalvorio.mQuest.mese.services;

/**
 * Declared abstract and holding only static constants, so callers read the codes through the class
 * name, e.g. QuestServicesErrorCodes.ZIP_CORRUPT, not through an instance.
 */
public abstract class QuestServicesErrorCodes {

	/**
	 * 2999 is higher than every other 2xxx code in this class.
	 */
	public static final int TEST_ERROR_CODE = 2999;
	/**
	 * 0 is the only value outside the error ranges; every other constant here is non-zero.
	 */
	public static final int NO_ERROR = 0;
	public static final int WRONG_USE_OF_API = 2001;
	public static final int FILE_OP_FAILED = 2002;
	public static final int UNSPECIFIED_ERROR = 2003;
	public static final int STREAM_IO_ERROR = 2004;
	public static final int QUESTIONNAIRE_DOES_NOT_EXIST = 2005;
	public static final int FILE_IS_A_DIRECTORY = 2006;
	public static final int XML_DOES_NOT_MATCH_DTD = 2007;
	public static final int ZIP_DOESNT_CONTAIN_QUEST = 2008;
	public static final int ZIP_CORRUPT = 2009;
	public static final int BASEDIR_DOES_NOT_EXIST = 2010;
	public static final int SERVER_MISCONFIGURED = 2011;
	public static final int ERROR_READING_ZIP = 2012;
	public static final int ERROR_WRITING_ZIP = 2013;
	public static final int FILE_READ_ONLY = 2014;
	public static final int INCONSISTENT_DATA = 2015;
	public static final int ZIP_DOESNT_CONTAIN_FILE = 2016;
	public static final int ZIP_LOAD_FILE_FAILED = 2017;
	public static final int UNKNOWN_USER = 2018;
	public static final int MISSING_USER_RIGHT = 2020;
	public static final int ADDUSER_USER_EXISTS = 2021;
	public static final int ERROR_WRITING_PROPERTIES = 2022;
	public static final int INCORRECT_QUESTIONNAIRE_VERSION = 2023;
	public static final int USERDB_CANT_DELETE_LAST_ADMIN = 2024;
	public static final int INCORRECT_APP_VERSION = 2025;
	public static final int INCORRECT_QNING_VERSION_ON_SERVER = 2026;
	public static final int OUT_OF_MEM_ERROR = 2027;
	public static final int QUESTIONAIRE_UPLOAD_TO_ITSELF = 2028;
	public static final int FILE_IS_LOCKED = 2029;
	public static final int MANDATOR_ID_ERROR = 2030;
	public static final int QUESTIONNAIRE_CONTAINS_NO_RESULTS = 2031;
	public static final int ERROR_READING_RESULT_ID_OFFSET = 2032;
	public static final int ERROR_CREATE_BACKUP = 2033;
	/**
	 * The database codes span 2051–2055 but are declared out of numeric order: commit (2054) and
	 * rollback (2055) here, then connect, create-table and insert (2051–2053) below.
	 */
	public static final int DB_COMMIT_ERROR = 2054;
	public static final int DB_ROLLBACK_ERROR = 2055;

	public static final int CONNECTING_DB_FAILED = 2051;

	public static final int CREATING_TABLE_IN_DB_FAILED = 2052;

	public static final int INSERT_IN_DB_FAILED = 2053;

	/**
	 * Database connection is active but storage mode is not set to DB storage mode
	 */
	public static final int ERROR_STORAGE_MODE = 2059;

	/**
	 * The account ticket codes run consecutively from 2060 to 2065.
	 */
	public static final int ACCOUNT_TICKET_ACTIVE = 2060;

	public static final int ACCOUNT_TICKET_NO_ACTIVE = 2061;

	public static final int ACCOUNT_TICKET_NOT_VALID = 2062;

	public static final int ACCOUNT_TICKET_ERROR = 2063;

	public static final int ACCOUNT_TICKET_LIMIT_EXCEEDED = 2064;

	public static final int ACCOUNT_TICKET_EXPIRED = 2065;

	public final static int SERVER_EXPORT_DIRECTORY_IS_NOT_ACCESSABLE = 2066;

	public final static int SERVER_EXPORT_ERROR = 2067;

	public final static int LICENCE_ERROR = 2070;
	
	public final static int QUOTA_UPDATE_ERROR = 2075;
	
	public final static int INCORRECT_APP_VERSION_CLIENT_NEWER = 2076;
	
	public final static int INCORRECT_APP_VERSION_SERVER_NEWER = 2077;
	
	public final static int ACCOUNT_DEMO_MODE_LIMIT_EXCEEDED = 2078;
	
	public final static int SSL_CONNECTION_ERROR = 2079;

	public final static int RESULT_SYNC_CONSISTENCY_CHECK_ERROR = 2080;
	
	public final static int HTTP_SYNC_NOT_SUPPORTED = 2081;

	public final static int ACCOUNT_TICKET_TEST_MODE_LIMIT_EXCEEDED = 2082;
	
	public final static int AUTHENTICATION_ERROR = 2083;

	public final static int MAINTENANCE_ERROR = 2084;

	public final static int ACCOUNT_LICENCE_IS_BLOCKED = 2085;

	public final static int ACCOUNT_LICENCE_MAX_OFFLINE_TIME_REACHED = 2086;

	/**
	 * 1998 and 1999 fall below 2001, so a check for codes from 2001 upward matches neither
	 * questionnaire-exists case.
	 */
	public static final int QUESTIONNAIRE_ALREADY_EXISTS_SAME_VERSION = 1998;

	public static final int QUESTIONNAIRE_ALREADY_EXISTS_DIFFERENT_VERSION = 1999;

	/**
	 * 20005 is a five-digit value outside the 2001–2086 block, so a range test on that block does
	 * not include it.
	 */
	public static final int QUESTIONNAIRE_RESULT_DOES_NOT_EXIST = 20005;
}
