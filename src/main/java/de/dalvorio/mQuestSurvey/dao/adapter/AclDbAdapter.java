package de.dalvorio.mQuestSurvey.dao.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import de.dalvorio.core.mese.util.CompatibilityUtil;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.businesslogic.acl.SubstitutionRule;
import de.dalvorio.mQuest.base.businesslogic.impl.AclBL;
import de.dalvorio.mQuest.core.mese.persist.strlst.SLMultiColumnObject;
import de.dalvorio.mQuest.core.mese.persist.strlst.StrListStringRSObj;
import de.dalvorio.mQuest.core.traffic.persist.ridedata.SLRideObject;
import de.dalvorio.mQuest.core.traffic.persist.ridedata.SLRouteObject;
import de.dalvorio.mQuest.core.traffic.persist.ridedata.SLStopObject;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;
import de.dalvorio.mQuest.traffic.model.RideListEntry;
import de.dalvorio.mQuest.traffic.model.RouteListEntry;
import de.dalvorio.mQuest.traffic.model.StopListEntry;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * This class is the database access object for en- and decoding an ACL.
 * 
 */
public class AclDbAdapter extends AbstractDbAdapter {

	/**
	 * Every ACL table name starts with this prefix. getAclTableName is the only place that
	 * composes it, so creation, queries and deleteAclTable all reach the same table.
	 */
	private static final String ACL_TABLE_NAME_PREFIX = "acl_";

	/**
	 * Regular expression to earn a valid name for the acl table.
	 */
	private static final String ACL_TABLE_NAME_REPLACEMENT_REGEX = "(\\.)|(-)|( )";

	/**
	 * The ACL lives in an SQLite FTS3 virtual table so that key_normalized can be searched with
	 * MATCH. FTS3 columns are declared by name only, which is why the generated column list has no
	 * types.
	 */
	private static final String SQL_CREATE_TABLE_1 = "CREATE VIRTUAL TABLE ";

	private static final String SQL_CREATE_TABLE_2 = " USING fts3";

	/** Column name for the ACL key. */
	public static final String COL_KEY = "key";

	/** Column name for the ACL keys in a normalized form. */
	public static final String COL_KEY_NORMALIZED = "key_normalized";

	/**
	 * Column name for the ACL value - index 0 here. For other indices, append
	 * the correct number to this name.
	 */
	public static final String COL_VALUE_PREFIX = "value_";

	/** The table name of the current ACL. */
	private final String aclTableName;

	/**
	 * List of the current set of substitution rules for normalizing this ACL.
	 * Empty, if no substitution mapping has been provided.
	 */
	private final List<SubstitutionRule> substitutionMapping;

	/**
	 * Creates a compatible table name for the ACL table.
	 * 
	 * @param aQnnaireName
	 *            Name of the questionnaire
	 * @param aAclName
	 *            Name of the ACL
	 * @return The qualified acl table name
	 */
	public static String getAclTableName(String aQnnaireName, String aAclName) {
		// Passes the "- none -" marker as the task id. The name then lacks a task segment only if
		// AclBL.getPreparedTaskId returns this marker unchanged.
		return getAclTableName("- none -", aQnnaireName, aAclName);
	}

	/**
	 * Creates a compatible table name for the ACL table.
	 * 
	 * @param aTaskId
	 *            ID of the current task
	 * @param aQnnaireName
	 *            Name of the questionnaire
	 * @param aAclName
	 *            Name of the ACL
	 * @return The qualified acl table name
	 */
	public static String getAclTableName(String aTaskId, String aQnnaireName, String aAclName) {
		// Replace all questionnaire chars not usable for table names (see also
		// #getCreateAclTableStmt())
		aQnnaireName = aQnnaireName.replaceAll(ACL_TABLE_NAME_REPLACEMENT_REGEX, "_");
		// Only the questionnaire name is rewritten here: each dot, hyphen or space becomes an
		// underscore. The task id goes through AclBL.getPreparedTaskId, and aAclName is used as
		// given, so it must already be usable in a table name. A null questionnaire name throws
		// NullPointerException.
		final String usableTaskId = AclBL.getPreparedTaskId(aTaskId);
		// Example: questionnaire "bus.survey 1", the task marker "- none -" and ACL "stops" give
		// "acl_bus_survey_1_stops". A prepared task id "7" gives "acl_bus_survey_1_7_stops".
		return ACL_TABLE_NAME_PREFIX + aQnnaireName + "_" + ("- none -".equals(usableTaskId) ? "" : usableTaskId + "_") + aAclName;
	}

	/**
	 * Creates a new adapter and connects to the database.
	 * 
	 * @param aTaskId
	 *            ID of the current task or "- none -" for no task
	 * @param aQnnaireName
	 *            The questionnaire name
	 * @param aAclName
	 *            The name of the ACL to operate on
	 * @param aSubstitutionMapping
	 *            Substitution mapping for normalized column
	 */
	public AclDbAdapter(String aTaskId, String aQnnaireName, String aAclName, List<SubstitutionRule> aSubstitutionMapping) {
		// The table name is fixed at construction, and every query of this adapter targets it.
		aclTableName = getAclTableName(aTaskId, aQnnaireName, aAclName);
		// A null mapping becomes an empty list, so normalizeString can loop without a null check.
		substitutionMapping = aSubstitutionMapping == null ? Collections.<SubstitutionRule> emptyList() : aSubstitutionMapping;
		// Opens the database only. The table itself is created by createAclTable.
		super.openDatabase();
	}

	/**
	 * Creates the table for storing this ACL in.
	 * 
	 * @param aSampleDto
	 *            Sample ACL object as used in this ACL, needed to extract the
	 *            columns of the ACL
	 */
	public void createAclTable(IAclBaseObject aSampleDto) {
		// The statement has no IF NOT EXISTS, so calling this for an existing table makes execSQL
		// throw SQLException.
		super.getDb().execSQL(getCreateAclTableStmt(aSampleDto));
	}

	/**
	 * Builds the SQL statement for creating the ACL table.
	 * 
	 * @param aSampleDto
	 *            A sample ACL DTO, needed to extract the number of value
	 *            columns to create in the ACL
	 * @return The SQL statement for creating a special ACL database
	 */
	private String getCreateAclTableStmt(IAclBaseObject aSampleDto) {
		// Example for a ride sample (type 201): "CREATE VIRTUAL TABLE acl_q_a USING fts3(key,
		// value_0, value_1, value_2, value_3, value_4, value_5, key_normalized);".
		final StringBuffer aclDBStmt = new StringBuffer();
		aclDBStmt.append(SQL_CREATE_TABLE_1);
		aclDBStmt.append(aclTableName);
		aclDBStmt.append(SQL_CREATE_TABLE_2);
		aclDBStmt.append("(");
		aclDBStmt.append(COL_KEY + ", ");
		int numberOfValueColumns = 1;
		// These counts must match what the insert and load methods write and read for the same
		// type: six for rides, two for routes, and one for stops and for the default key/value
		// type. Any other type code yields one value column.
		switch (aSampleDto.getType()) {
		case 201: // traffic ride
			numberOfValueColumns = 6;
			break;
		case 202: // traffic route
			numberOfValueColumns = 2;
			break;
		case 203: // traffic stop
			numberOfValueColumns = 1;
			break;
		case 102: // multi column
			// A sample of type 102 must be an SLMultiColumnObject, otherwise this cast throws
			// ClassCastException. Its column count fixes the table width, so a later entry with
			// more columns names a value column the table lacks, and its insert fails.
			final SLMultiColumnObject adPrefillDto = (SLMultiColumnObject) aSampleDto;
			numberOfValueColumns = adPrefillDto.getColumns().length;
			break;
		default:
			// default is 1, do nothing
			break;
		}
		buildAclCreateTableStmt(numberOfValueColumns, aclDBStmt);
		aclDBStmt.append(");");
		return aclDBStmt.toString();
	}

	/**
	 * Helper method to append the value columns and the normalized key column
	 * to a SQL CREATE TABLE statement for an ACL.
	 * 
	 * @param aNumberOfValueColumns
	 *            The number of value columns to add to the table
	 * @param aAclDBStmt
	 *            The buffer to which the value columns should be added
	 */
	private void buildAclCreateTableStmt(int aNumberOfValueColumns, StringBuffer aAclDBStmt) {
		// Columns are numbered from 0: three columns give value_0, value_1 and value_2.
		for (int cnt = 0; cnt < aNumberOfValueColumns; cnt++) {
			aAclDBStmt.append(COL_VALUE_PREFIX + String.valueOf(cnt) + ", ");
		}
		// Appended last so the list ends without a trailing comma, since every value column above
		// carries its own separator.
		aAclDBStmt.append(COL_KEY_NORMALIZED);
	}

	/**
	 * Inserts one acl entry.
	 * 
	 * @param aSaveAclDto
	 *            The ACL object to save
	 * @param aThrowsExc
	 *            If true this method will throw a SQLException
	 * @return the row if the inserted row is results in unique row otherwise
	 *         -1
	 */
	public long addAclEntry(IAclBaseObject aSaveAclDto, boolean aThrowsExc) {
		// Dispatches on the same type codes as getCreateAclTableStmt, so the entry must have the
		// type the table was created for. With aThrowsExc false, a failed insert returns -1
		// instead of throwing.
		long result;
		switch (aSaveAclDto.getType()) {
		case 102:
			result = insertMultiValueEntry(aSaveAclDto, aThrowsExc);
			break;
		case 201:
			result = insertTrafficRideEntry(aSaveAclDto, aThrowsExc);
			break;
		case 202:
			result = insertTrafficRouteEntry(aSaveAclDto, aThrowsExc);
			break;
		case 203:
			result = insertTrafficStopEntry(aSaveAclDto, aThrowsExc);
			break;
		default:
			result = insertDefaultKeyValueEntry(aSaveAclDto, aThrowsExc);
		}
		return result;
	}

	/**
	 * Creates the content values object for general columns (column key) for
	 * insertion to the ACL table.
	 * 
	 * @param aKey
	 *            ACL key to insert
	 * @return The content values object with prefilled content values
	 */
	private ContentValues getContentValuesForKey(String aKey) {
		// The raw key serves fetchEntry. The normalized copy is what fetchEntriesStartingWith and
		// the matching searches query.
		final String key_normalized = normalizeString(aKey);
		final ContentValues initialValues = new ContentValues();
		// set the key and a combined key to ignore cases
		initialValues.put(COL_KEY, aKey);
		initialValues.put(COL_KEY_NORMALIZED, key_normalized);
		return initialValues;
	}

	/**
	 * Inserts the prepared content values to the ACL table.
	 * 
	 * @param aInitialValues
	 *            The prepared content values object
	 * @param aThrowsExc
	 *            If true this method will throw a SQLException, if a row can't
	 *            be inserted.
	 * @return The row ID assigned to the inserted entry
	 */
	private long insertAclEntry(ContentValues aInitialValues, boolean aThrowsExc) {
		// insertOrThrow raises SQLException on failure, while insert returns -1 instead.
		if (aThrowsExc) {
			return super.getDb().insertOrThrow(aclTableName, null, aInitialValues);
		} else {
			return super.getDb().insert(aclTableName, null, aInitialValues);
		}
	}

	/**
	 * Inserts an ACL entry for the default acl entry type
	 * 
	 * @param aSaveAclDto
	 *            The ACL object to insert
	 * @param aThrowsExc
	 *            If true this method will throw an SQL exception, if the row
	 *            can't be inserted
	 * @return The ROW ID of the inserted entry
	 */
	private long insertDefaultKeyValueEntry(IAclBaseObject aSaveAclDto, boolean aThrowsExc) {
		// Entries of any type without their own branch must be StrListStringRSObj, otherwise this
		// cast throws ClassCastException.
		final StrListStringRSObj aclObject = (StrListStringRSObj) aSaveAclDto;
		final String key = aclObject.getKey();
		final String value = aclObject.getString();
		final ContentValues initialValues = getContentValuesForKey(key);
		initialValues.put(COL_VALUE_PREFIX + String.valueOf(0), value);
		return insertAclEntry(initialValues, aThrowsExc);
	}

	/**
	 * Inserts an ACL entry for multiple columns.
	 * 
	 * @param aSaveAclDto
	 *            The ACL to save
	 * @param aThrowsExc
	 *            If true this method will throw an SQL exception, if an entry
	 *            can't be added
	 * @return The ROW ID associated with the new entry
	 */
	private long insertMultiValueEntry(IAclBaseObject aSaveAclDto, boolean aThrowsExc) {
		final SLMultiColumnObject aclObject = (SLMultiColumnObject) aSaveAclDto;
		final ContentValues initialValues = getContentValuesForKey(aclObject.getKey());
		int cnt = 0;
		// Columns are written in array order from value_0 on, and a null column is stored as NULL.
		for (String value : aclObject.getColumns()) {
			initialValues.put(COL_VALUE_PREFIX + String.valueOf(cnt), value);
			cnt++;
		}
		return insertAclEntry(initialValues, aThrowsExc);
	}

	/**
	 * Inserts a new ACL object for the public transport ride data.
	 * 
	 * @param aSaveAclDto
	 *            The data transfer object to save to the data
	 * @param aThrowsExc
	 *            If true this method will throw an SQL exception, if an entry
	 *            can't be added
	 * @return The ROW ID associated with the new entry
	 */
	private long insertTrafficRideEntry(IAclBaseObject aSaveAclDto, boolean aThrowsExc) {
		// Traffic rows set no key_normalized, so it stays NULL and the normalized-key searches
		// never return them; fetchEntry and fetchEntryByValue still reach them. The value order
		// here must match loadTrafficRideAclObject.
		final RideListEntry ridedata = ((SLRideObject) aSaveAclDto).getRide();
		final ContentValues initialValues = new ContentValues();
		initialValues.put(COL_KEY, ridedata.getRideId());
		int cnt = 0;
		// Layout: value_0 ride name, value_1 route id, value_2 block id, value_3 start, value_4
		// day type id, value_5 next day.
		initialValues.put(COL_VALUE_PREFIX + String.valueOf(cnt++), ridedata.getRideName());
		initialValues.put(COL_VALUE_PREFIX + String.valueOf(cnt++), ridedata.getRouteId());
		initialValues.put(COL_VALUE_PREFIX + String.valueOf(cnt++), ridedata.getBlockId());
		// The start is stored as epoch milliseconds in text, so a start of 90000 ms becomes
		// "90000". A null start throws NullPointerException here.
		initialValues.put(COL_VALUE_PREFIX + String.valueOf(cnt++), String.valueOf(ridedata.getRideStart().getTime()));
		initialValues.put(COL_VALUE_PREFIX + String.valueOf(cnt++), ridedata.getDaytypeId());
		// Stored as decimal text and parsed back with Integer.parseInt on load.
		initialValues.put(COL_VALUE_PREFIX + String.valueOf(cnt++), String.valueOf(ridedata.getNextDay()));
		return insertAclEntry(initialValues, aThrowsExc);
	}

	/**
	 * Inserts a new ACL object for the public transport route data.
	 * 
	 * @param aSaveAclDto
	 *            The data transfer object to save to the data
	 * @param aThrowsExc
	 *            If true this method will throw an SQL exception, if an entry
	 *            can't be added
	 * @return The ROW ID associated with the new entry
	 */
	private long insertTrafficRouteEntry(IAclBaseObject aSaveAclDto, boolean aThrowsExc) {
		// Route rows hold the route id as key, the stop id in value_0 and the stop index as
		// decimal text in value_1. No normalized key is written.
		final RouteListEntry routedata = ((SLRouteObject) aSaveAclDto).getRoute();
		final ContentValues initialValues = new ContentValues();
		initialValues.put(COL_KEY, routedata.getRouteId());
		int cnt = 0;
		initialValues.put(COL_VALUE_PREFIX + String.valueOf(cnt++), routedata.getStopId());
		initialValues.put(COL_VALUE_PREFIX + String.valueOf(cnt++), String.valueOf(routedata.getStopIndex()));
		return insertAclEntry(initialValues, aThrowsExc);
	}

	/**
	 * Inserts a new ACL object for the public transport stop data.
	 * 
	 * @param aSaveAclDto
	 *            The data transfer object to save to the data
	 * @param aThrowsExc
	 *            If true this method will throw an SQL exception, if an entry
	 *            can't be added
	 * @return The ROW ID associated with the new entry
	 */
	private long insertTrafficStopEntry(IAclBaseObject aSaveAclDto, boolean aThrowsExc) {
		// Stop rows hold the stop id as key and the stop name in value_0. No normalized key is
		// written.
		final StopListEntry stopdata = ((SLStopObject) aSaveAclDto).getStop();
		final ContentValues initialValues = new ContentValues();
		initialValues.put(COL_KEY, stopdata.getStopId());
		int cnt = 0;
		initialValues.put(COL_VALUE_PREFIX + String.valueOf(cnt++), stopdata.getStopName());
		return insertAclEntry(initialValues, aThrowsExc);
	}

	/**
	 * Returns a cursor for all entries in the current ACL.
	 * 
	 * @param aSqlFilter
	 *            Filter for limiting the result set
	 * @param aLimitNumberOfLines
	 *            If > 0 the result set is limited to this number of lines
	 * @param sortColumn
	 *            Used to define the sort order
	 * @return The cursor for the ACL table
	 */
	public Cursor fetchAllEntries(String aSqlFilter, int aLimitNumberOfLines, final String sortColumn) {
		// An empty filter becomes null, so the query has no WHERE clause. The filter is used
		// verbatim as an SQL expression over the ACL columns.
		if (StringUtil.isNullOrEmptyString(aSqlFilter))
			aSqlFilter = null;
		final String limit = getLimitClause(aLimitNumberOfLines);
		// A null sortColumn leaves the order to SQLite, and a null limit returns all rows.
		return getPreparedCursor(super.getDb().query(aclTableName, null, aSqlFilter, null, null, null, sortColumn, limit));
	}

	/**
	 * Fetches an ACL cursor for all entries whose key equals the given value.
	 * 
	 * @param aKeyValue
	 *            Value to look for
	 * @param aSqlFilter
	 *            Optional filter expression in which only entries of a given
	 *            type should be returned
	 * @param aLimitNumberOfLines
	 *            If > 0 the result set is limited to this number of lines
	 * @return The cursor for fetching all entries equal with the given value
	 */
	public Cursor fetchEntriesEqualsWith(String aKeyValue, String aSqlFilter, int aLimitNumberOfLines) {
		aSqlFilter = getPreparedSqlFilter(aSqlFilter);
		final String limit = getLimitClause(aLimitNumberOfLines);
		// Example: key "A1" and filter "value_0='x'" give "key=? AND value_0='x'" with argument
		// "A1". String.valueOf turns a null key into the text "null", which is then searched
		// literally.
		final String where = COL_KEY + "=?" + aSqlFilter;
		return getPreparedCursor(super.getDb().query(aclTableName, null, where, new String[] { String.valueOf(aKeyValue) }, null, null, null, limit));
	}

	/**
	 * Searches for ACL entries, which starts with the supplied search tag.
	 * 
	 * @param aSearchTags
	 *            The tag for which should be searched
	 * @param aSqlFilter
	 *            Optional filter expression in which only entries of a given
	 *            type should be returned
	 * @param aLimitNumberOfLines
	 *            If > 0 the result set is limited to this number of lines
	 * @return The cursor pointing to all matches
	 */
	public Cursor fetchEntriesStartingWith(String aSearchTags, String aSqlFilter, int aLimitNumberOfLines) {
		String where;
		String[] whereArgs;
		aSqlFilter = getPreparedSqlFilter(aSqlFilter);
		final String limit = getLimitClause(aLimitNumberOfLines);

		// Tags of two or more characters combine a full-text MATCH with LIKE. A single character
		// or an empty tag uses LIKE only. A null tag throws NullPointerException.
		if (aSearchTags.length() > 1) {

			final String normalizedSearchTag = normalizeString(aSearchTags);

			// Quotes become spaces so the tag cannot end the quoted phrases built below early.
			final String sanatizedSearchTag = normalizedSearchTag.replaceAll("[\"\']", " ");

			// The LIKE arguments get % and _ escaped so they match literally, which pairs with
			// ESCAPE '\\' in the clause. escapeQuery also normalizes them.
			final String escapedSearchTag = escapeQuery(aSearchTags);

			where = COL_KEY_NORMALIZED + " MATCH ? AND (" + COL_KEY_NORMALIZED + " LIKE ? ESCAPE '\\' OR "
					+ COL_KEY_NORMALIZED + " LIKE ? ESCAPE '\\')" + aSqlFilter;
			// Example for "Ab" with no substitution rules: MATCH argument "\"^ab*\" OR \"^AB*\"",
			// LIKE arguments "ab%" and "AB%". The LIKE terms additionally require key_normalized
			// itself to start with the tag.
			whereArgs = new String[] {
					"\"^" + sanatizedSearchTag.toLowerCase() + "*\" OR \"^" + sanatizedSearchTag.toUpperCase() + "*\"",
					escapedSearchTag.toLowerCase() + "%", escapedSearchTag.toUpperCase() + "%" };
		} else {
			// For an empty tag both arguments are "%", which matches every row with a non-NULL
			// key_normalized.
			aSearchTags = escapeQuery(aSearchTags);
			where = " (" + COL_KEY_NORMALIZED + " LIKE ? ESCAPE '\\' OR " + COL_KEY_NORMALIZED + " LIKE ? ESCAPE '\\')" + aSqlFilter;
			whereArgs = new String[] { aSearchTags.toLowerCase() + "%", aSearchTags.toUpperCase() + "%" };
		}
		return getPreparedCursor(super.getDb().query(aclTableName, null, where, whereArgs, null, null, null, limit));
	}

	/**
	 * Fetches a cursor positioned to the given ACL key object. If no value for
	 * the given key has been found, the cursor will be empty.
	 * 
	 * @param aKey
	 *            The key to get the cursor for
	 * @param aSqlFilter
	 *            Optional filter expression in which only entries of a given
	 *            type should be returned
	 * @return The cursor positioned to the given entry or an empty cursor, if no
	 *         key was found
	 */
	public Cursor fetchEntry(String aKey, String aSqlFilter) {
		return fetchExactHit(COL_KEY, aKey, aSqlFilter);
	}

	/**
	 * Returns a cursor contain the entries, which matches, exactly hits, with
	 * the search tag in the given value column.
	 * 
	 * @param aSearchTags
	 *            The tag for which should be searched
	 * @param aSearchTagIdx
	 *            Index of value column which contains the searchTag
	 * @param aSqlFilter
	 *            Optional filter expression in which only entries of a given
	 *            type should be returned
	 * @return The cursor pointing to all matches
	 */
	public Cursor fetchEntryByValue(String aSearchTags, int aSearchTagIdx, String aSqlFilter) {
		// The index picks the column, so 2 gives value_2. It must be below the table's value
		// column count, otherwise the query fails on an unknown column.
		return fetchExactHit(COL_VALUE_PREFIX + aSearchTagIdx, aSearchTags, aSqlFilter);
	}

	/**
	 * Searches for an exact hit of the given search tag in the given column
	 * field.
	 * 
	 * @param aSearchTagIdx
	 *            Column to query for the search tag
	 * @param aSearchTags
	 *            The search tag to search
	 * @param aSqlFilter
	 *            Optional filter expression in which only entries of a given
	 *            type should be returned
	 * @return the cursor of the found entries
	 */
	private Cursor fetchExactHit(String aSearchTagIdx, String aSearchTags, String aSqlFilter) {
		aSqlFilter = getPreparedSqlFilter(aSqlFilter);
		// SQLite LIKE ignores ASCII case by default, so this exact hit also matches values that
		// differ only in ASCII letter case. No limit is applied.
		final String where = aSearchTagIdx + " LIKE ? ESCAPE '\\'" + aSqlFilter;
		// Backslashes are escaped first so the escapes added for % and _ are not doubled: "a_b%"
		// becomes "a\_b\%". A null tag throws NullPointerException.
		return getPreparedCursor(super.getDb().query(aclTableName, null, where,
				new String[] { aSearchTags.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") }, null, null, null));
	}

	/**
	 * Returns the prepared sql filter.
	 * 
	 * @param aSqlFilter
	 *            Sql filter to prepare to be added to the where clause.
	 * @return Prepared where clause
	 */
	private String getPreparedSqlFilter(String aSqlFilter) {
		// Yields " AND <filter>" or "", ready to append after the caller's own condition.
		if (!StringUtil.isNullOrEmptyString(aSqlFilter))
			aSqlFilter = " AND " + aSqlFilter;
		else
			aSqlFilter = "";
		return aSqlFilter;
	}

	/**
	 * Escapes LIKE wildcards in a given String and normalizes it.
	 * 
	 * @param aString
	 *            The String to escape
	 * @return The escaped string
	 */
	private String escapeQuery(String aString) {
		// Each replacement puts a literal backslash before the wildcard, so "5%_x" becomes
		// "5\%\_x". Escaping happens before normalizing, so the substitution rules see the escaped
		// text.
		aString = aString.replaceAll("%", "\\\\%").replaceAll("_", "\\\\_");
		return normalizeString(aString);
	}

	/**
	 * Creates a string for the Limit clause out of the supplied limit.
	 * 
	 * @param aLimitNumberOfLines
	 *            The number of lines for the limit clause.
	 * @return The String to use in the limit clause
	 */
	private String getLimitClause(int aLimitNumberOfLines) {
		String limit;
		// Zero or a negative value means no LIMIT: 20 gives "20", while 0 gives null.
		if (aLimitNumberOfLines > 0) {
			limit = String.valueOf(aLimitNumberOfLines);
		} else {
			limit = null;
		}
		return limit;
	}

	/**
	 * Normalizes strings: applies NFC normalization (where available),
	 * converts to lower case and applies the substitution rules.
	 * 
	 * @param aStringToNormalize
	 *            the String to normalize
	 * @return The normalized string
	 */
	private String normalizeString(String aStringToNormalize) {
		String normalizedString = aStringToNormalize;
		// Normalizer exists from API level 9 on. Below that, only lower-casing and the
		// substitution rules apply.
		if (Build.VERSION.SDK_INT > 8) {
			normalizedString = Normalizer.normalize(normalizedString, Normalizer.Form.NFC);
		}
		normalizedString = normalizedString.toLowerCase();
		// Rules apply in list order, each to the previous result. Stored keys and search tags both
		// pass through this method, so they only match while the mapping is the same at insert and
		// at search.
		for (SubstitutionRule curSubstitutionRule : substitutionMapping) {
			normalizedString = curSubstitutionRule.apply(normalizedString);
		}
		return normalizedString;
	}

	/**
	 * Searches for ACL entries, which contain the supplied search tag.
	 * 
	 * @param aSearchTags
	 *            The tag for which should be searched
	 * @param aSqlFilter
	 *            Optional filter expression in which only entries of a given
	 *            type should be returned
	 * @param aLimitNumberOfLines
	 *            If > 0 the result set is limited to this number of lines
	 * @return The cursor pointing to all matches
	 */
	public Cursor fetchEntriesMatching(String aSearchTags, String aSqlFilter, int aLimitNumberOfLines) {

		aSqlFilter = getPreparedSqlFilter(aSqlFilter);
		// Quotes become spaces, but % and _ are not escaped here and act as wildcards. Example:
		// "Ab" gives the argument "%ab%".
		final String normalizedSearchTag = normalizeString(aSearchTags).replaceAll("[\"\']", " ");
		final String limit = getLimitClause(aLimitNumberOfLines);
		final String where = COL_KEY_NORMALIZED + " LIKE ?" + aSqlFilter;
		return getPreparedCursor(super.getDb().query(aclTableName, null, where, new String[] { "%" + normalizedSearchTag + "%" }, null, null,
				null, limit));
	}

	/**
	 * Searches for ACL entries, which contain all of the supplied search
	 * tags with at least two characters.
	 * 
	 * @param aSearchTags
	 *            Spaces separated stings containing the tag for which should be
	 *            searched
	 * @param aSqlFilter
	 *            Optional filter expression in which only entries of a given
	 *            type should be returned
	 * @param aLimitNumberOfLines
	 *            If > 0 the result set is limited to this number of lines
	 * @return The cursor pointing to all matches
	 */
	public Cursor fetchEntriesMatchingExtended(String aSearchTags, String aSqlFilter, int aLimitNumberOfLines) {

		aSqlFilter = getPreparedSqlFilter(aSqlFilter);
		final String where_1 = " AND ";
		final String limit = getLimitClause(aLimitNumberOfLines);

		aSearchTags = normalizeString(aSearchTags);
		final String normalizedSearchTag = aSearchTags.replaceAll("[\"\']", " ");
		// Splitting on a single space leaves empty tokens for repeated spaces. Those tokens and
		// one-character tokens are skipped below.
		final String[] tokens = normalizedSearchTag.split(" ");
		String concatenatedSearchTags = "";
		final List<String> whereArgs = new ArrayList<String>();
		for (int idx = 0; idx < tokens.length; idx++) {
			// Example: "new  york a" gives "key_normalized LIKE ? AND key_normalized LIKE ?" with
			// arguments "%new%" and "%york%".
			if (tokens[idx].length() >= 2) {
				// AND is placed only between conditions, never before the first one.
				if (!CompatibilityUtil.isEmpty(concatenatedSearchTags) && idx > 0 && idx <= tokens.length - 1) {
					concatenatedSearchTags += where_1;
				}
				concatenatedSearchTags += COL_KEY_NORMALIZED + " LIKE ?";
				whereArgs.add("%" + tokens[idx] + "%");
			}
		}
		String where;
		// When no token has two or more characters, the clause becomes key_normalized LIKE '%'
		// with no arguments. That matches every row whose key_normalized is not NULL.
		if (TextUtils.isEmpty(concatenatedSearchTags)) {
			concatenatedSearchTags = "'%'";
			where = COL_KEY_NORMALIZED + " LIKE " + concatenatedSearchTags + aSqlFilter;
		} else {
			where = concatenatedSearchTags + aSqlFilter;
		}
		return getPreparedCursor(super.getDb().query(aclTableName, null, where, whereArgs.toArray(new String[whereArgs.size()]), null, null,
				null, limit));
	}

	/**
	 * Depending on the supplied ACL type the content of a cursor is loaded and
	 * converted to the correct ACL DTO. If no loading method for this type is
	 * defined, the default load method is used.
	 * 
	 * @param aCursor
	 *            The cursor to use
	 * @param aType
	 *            The ACL DTO type to instantiate
	 * @param aAdditionalIdentifier
	 *            An additional information e.g. used by the multi column
	 *            prefill to determine the number of columns filled up.
	 * @return The correct ACL DTO for the current cursor type
	 */
	public IAclBaseObject loadAclObject(Cursor aCursor, int aType, int aAdditionalIdentifier) {
		// Reads the cursor's current row, so the caller must position it first. A null cursor
		// yields null. The type codes mirror addAclEntry.
		IAclBaseObject ret = null;
		if (aCursor != null) {
			switch (aType) {
			case 102:
				ret = loadMultiColumnAclObject(aCursor, aAdditionalIdentifier);
				break;
			case 201:
				ret = loadTrafficRideAclObject(aCursor);
				break;
			case 202:
				ret = loadTrafficRouteAclObject(aCursor);
				break;
			case 203:
				ret = loadTrafficStopAclObject(aCursor);
				break;

			default:
				ret = loadDefaultAclObject(aCursor);
				break;
			}
		}
		return ret;
	}

	/**
	 * Wraps the data of the current cursor row in an ACL DTO for the multi
	 * column ACL type.
	 * 
	 * @param aCursor
	 *            Cursor to use
	 * @param aAdditionalIdentifier
	 *            Number of value columns to load
	 * @return The created ACL DTO
	 */
	private IAclBaseObject loadMultiColumnAclObject(Cursor aCursor, int aAdditionalIdentifier) {
		// aAdditionalIdentifier is the number of value columns to read. A count above the table's
		// width makes getColumnIndexOrThrow throw IllegalArgumentException.
		final String key = aCursor.getString(aCursor.getColumnIndexOrThrow(COL_KEY));
		final List<String> values = new ArrayList<String>();
		for (int cnt = 0; cnt < aAdditionalIdentifier; cnt++) {
			final String columnId = COL_VALUE_PREFIX + String.valueOf(cnt);
			values.add(aCursor.getString(aCursor.getColumnIndexOrThrow(columnId)));
		}
		final SLMultiColumnObject aclObject = new SLMultiColumnObject();
		aclObject.setKey(key);
		aclObject.setColumns(values.toArray(new String[values.size()]));
		// the value of the entry is taken from column index 1
		aclObject.setValueIdxOfColumns(1);
		return aclObject;
	}

	/**
	 * Wraps the data of the current cursor row in an ACL DTO for the default
	 * ACL type.
	 * 
	 * @param aCursor
	 *            Cursor to use
	 * @return The created ACL DTO
	 */
	private IAclBaseObject loadDefaultAclObject(Cursor aCursor) {
		final String key = aCursor.getString(aCursor.getColumnIndexOrThrow(COL_KEY));
		// Reads only value_0, mirroring insertDefaultKeyValueEntry.
		final String value = aCursor.getString(aCursor.getColumnIndexOrThrow(COL_VALUE_PREFIX + String.valueOf(0)));
		final StrListStringRSObj aclObject = new StrListStringRSObj();
		aclObject.setKey(key);
		aclObject.setString(value);
		return aclObject;
	}

	/**
	 * Wraps the data of the current cursor row in an ACL DTO for the public
	 * transport ride data ACL type.
	 * 
	 * @param aCursor
	 *            Cursor to use
	 * @return The created ACL DTO
	 */
	private IAclBaseObject loadTrafficRideAclObject(Cursor aCursor) {
		final RideListEntry ridedata = new RideListEntry();
		ridedata.setRideId(aCursor.getString(aCursor.getColumnIndexOrThrow(COL_KEY)));
		int cnt = 0;
		// Reads value_0 to value_5 in the order insertTrafficRideEntry wrote them.
		ridedata.setRideName(aCursor.getString(aCursor.getColumnIndexOrThrow(COL_VALUE_PREFIX + String.valueOf(cnt++))));
		ridedata.setRouteId(aCursor.getString(aCursor.getColumnIndexOrThrow(COL_VALUE_PREFIX + String.valueOf(cnt++))));
		ridedata.setBlockId(aCursor.getString(aCursor.getColumnIndexOrThrow(COL_VALUE_PREFIX + String.valueOf(cnt++))));
		String rideStart = aCursor.getString(aCursor.getColumnIndexOrThrow(COL_VALUE_PREFIX + String.valueOf(cnt++)));
		try {
			// Long.parseLong also throws NumberFormatException for null, so a missing or
			// non-numeric start becomes the epoch.
			ridedata.setRideStart(new Date(Long.parseLong(rideStart)));
		} catch (NumberFormatException e) {
			ridedata.setRideStart(new Date(0L));
		}
		ridedata.setDaytypeId(aCursor.getString(aCursor.getColumnIndexOrThrow(COL_VALUE_PREFIX + String.valueOf(cnt++))));
		String nextDay = aCursor.getString(aCursor.getColumnIndexOrThrow(COL_VALUE_PREFIX + String.valueOf(cnt++)));
		try {
			// A missing or non-numeric value falls back to 0.
			ridedata.setNextDay(Integer.parseInt(nextDay));
		} catch (NumberFormatException e) {
			ridedata.setNextDay(0);
		}
		final SLRideObject rideObject = new SLRideObject(ridedata);
		return rideObject;
	}

	/**
	 * Wraps the data of the current cursor row in an ACL DTO for the public
	 * transport route data ACL type.
	 * 
	 * @param aCursor
	 *            Cursor to use
	 * @return The created ACL DTO
	 */
	private IAclBaseObject loadTrafficRouteAclObject(Cursor aCursor) {
		final RouteListEntry routedata = new RouteListEntry();
		routedata.setRouteId(aCursor.getString(aCursor.getColumnIndexOrThrow(COL_KEY)));
		int cnt = 0;
		routedata.setStopId(aCursor.getString(aCursor.getColumnIndexOrThrow(COL_VALUE_PREFIX + String.valueOf(cnt++))));
		String stopIndex = aCursor.getString(aCursor.getColumnIndexOrThrow(COL_VALUE_PREFIX + String.valueOf(cnt++)));
		try {
			// A missing or non-numeric index falls back to 0.
			routedata.setStopIndex(Integer.parseInt(stopIndex));
		} catch (NumberFormatException e) {
			routedata.setStopIndex(0);
		}
		final SLRouteObject routeObject = new SLRouteObject(routedata);
		return routeObject;
	}

	/**
	 * Wraps the data of the current cursor row in an ACL DTO for the public
	 * transport stop data ACL type.
	 * 
	 * @param aCursor
	 *            Cursor to use
	 * @return The created ACL DTO
	 */
	private IAclBaseObject loadTrafficStopAclObject(Cursor aCursor) {
		final StopListEntry stopdata = new StopListEntry();
		stopdata.setStopId(aCursor.getString(aCursor.getColumnIndexOrThrow(COL_KEY)));
		int cnt = 0;
		stopdata.setStopName(aCursor.getString(aCursor.getColumnIndexOrThrow(COL_VALUE_PREFIX + String.valueOf(cnt++))));
		final SLStopObject stopObject = new SLStopObject(stopdata);
		return stopObject;
	}

	/**
	 * Removes the ACL table associated with the supplied questionnaire and ACL
	 * names.
	 * 
	 * @param aTaskId
	 *            ID of the current task
	 * @param aQnnaireName
	 *            The questionnaire name
	 * @param aAclName
	 *            The ACL name
	 */
	public static void deleteAclTable(String aTaskId, String aQnnaireName, String aAclName) {
		// The name must be built from the same three values used at creation, otherwise a
		// different table is targeted.
		final String aclTableName = getAclTableName(aTaskId, aQnnaireName, aAclName);
		SQLiteDbAccess.getInstance().dropTableIfExists(aclTableName);
	}
}
