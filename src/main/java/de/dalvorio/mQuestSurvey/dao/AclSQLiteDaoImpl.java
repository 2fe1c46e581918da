/*
 * Serves auto-completion lists from SQLite: each list has a metadata row in the management tables
 * (owning task, list type, number of value columns) and its own entry table, reached through
 * AclDbAdapter. Reads look up the metadata first, task-specific and then questionnaire-wide, query
 * the entry table in one of several match modes, and keep only rows the optional IElementChecker
 * accepts. Writes parse a binary list stream into reusable StrListRSObj instances, and the
 * metadata row and table are created on the first failed insert. Deletion removes the metadata row
 * and then drops the table; the logger is the only state the methods share.
 */
package de.dalvorio.mQuestSurvey.dao;

import android.database.Cursor;
import android.database.SQLException;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.acl.IElementChecker;
import de.dalvorio.mQuest.base.businesslogic.acl.SQLFilter;
import de.dalvorio.mQuest.base.businesslogic.acl.SubstitutionRule;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.QuestVarResolver;
import de.dalvorio.mQuest.base.businesslogic.impl.AclBL;
import de.dalvorio.mQuest.base.businesslogic.impl.AclTools;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.IAutoCompletionDAO;
import de.dalvorio.mQuest.core.mese.persist.MQuestObjectSerializer;
import de.dalvorio.mQuest.core.mese.persist.strlst.SLMultiColumnObject;
import de.dalvorio.mQuest.core.mese.persist.strlst.StrListRSObj;
import de.dalvorio.mQuest.core.mese.util.IOUtils;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;
import de.dalvorio.mQuestSurvey.dao.adapter.AclDbAdapter;
import de.dalvorio.mQuestSurvey.dao.adapter.AclManagementDbAdapter;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AclSQLiteDaoImpl extends AbstractSQLiteDaoImpl implements IAutoCompletionDAO {

	/**
	 * Matches a question-variable reference: Q, digits, an optional dot plus digits, and an
	 * optional C plus 1 to 10 digits held possessively; "Q12.3C4" and "Q7" each match as one whole
	 * reference. buildWherePart uses it to find the references to replace.
	 */
	public static final String FORMULA_REGEXP_QUESTVAR = "Q(\\d+)((\\.(\\d+))?(C(\\d{1,10}+))?)";

	private IMQuestLoggingAdaptor log = 
		AbstractLoggingAdaptorFactory.getLoggingAdaptor("de.dalvorio.mQuestSurvey.dao.AclSQLiteDaoImpl");

	@Override
	protected IMQuestLoggingAdaptor getLogger() {

		return log;
	}
	
	/**
	 * Cuts the name at the first dot, so "cities.v2" becomes "cities"; a name without a dot comes
	 * back unchanged.
	 */
	private String getPreparedAclName(final String aclNameParam) {
		String aclName = aclNameParam;
		int index = aclName.indexOf(".");
		if (index != -1) {
			aclName = aclName.substring(0, index);
		}		
		return aclName;		
	};
	
	/**
	 * Returns null when neither a task-specific nor a questionnaire-wide metadata row exists. It
	 * reads columns without moving the cursor, so it relies on the adapter handing back a cursor
	 * already on its row; the finally block closes it even when a column is missing.
	 */
	private AclMeta loadAclMetadata(final String taskId, final String questNo, final String aclName) {
		AclMeta meta = null;
		Cursor metaCursor = null;
		try {
			AclManagementDbAdapter adapterAclMgmt = new AclManagementDbAdapter().open();
			metaCursor = adapterAclMgmt.fetchTaskAcl(AclBL.getPreparedTaskId(taskId), questNo, aclName);
			// A null cursor means no row for this task, so it falls back to the list defined for
			// the questionnaire as a whole.
			if (metaCursor == null) {
				metaCursor = adapterAclMgmt.fetchQnnaireAcl(questNo, aclName);
			}
			if (metaCursor != null) {
				meta = new AclMeta();
				meta.taskId = metaCursor.getString(metaCursor.getColumnIndexOrThrow("task_id"));
				meta.aclType = metaCursor.getInt(metaCursor.getColumnIndexOrThrow("acl_type"));
				meta.numberOfValues = metaCursor.getInt(metaCursor.getColumnIndexOrThrow("number_of_values"));
			}				
		} finally {
			AclManagementDbAdapter.closeCursor(metaCursor);
		}
		return meta;
	}	
	
	/**
	 * Returns null when the list has no metadata or any exception occurs; otherwise it returns the
	 * accepted entries in cursor order. calculateNumFound and doCalculationOnly take no part in
	 * the result.
	 */
	@Override
	public IAclBaseObject[] getAutoCompletionListEntries(	
			final String taskId,
			final String questNo, 
			final String aclName,
			boolean calculateNumFound,
			final String startsWith,
			final int maxListSize,
			final IElementChecker checker,
			final SQLFilter sqlFilter,
			boolean doCalculationOnly,
			boolean exactStart,
			boolean matchingFragment,
			boolean extendedMatchingFragment,
			final List<SubstitutionRule> substitutionRules,
			final String orderByColumn) {
		
		String aclNamePrepared = aclName;
		List<IAclBaseObject> result = null;
		Cursor cursor = null;
		
		try {
			try {
				aclNamePrepared = getPreparedAclName(aclName);
				AclMeta meta = loadAclMetadata(taskId, questNo, aclNamePrepared);
				if (meta == null) {
					return null;
				} 
				AclDbAdapter aclDbAdapter = new AclDbAdapter(meta.taskId, questNo, aclNamePrepared, substitutionRules);			
				result = new ArrayList<IAclBaseObject>();
			
				String whereFilter = getFormatedSqlFilter(sqlFilter);
				// Traced: maxListSize 10 gives maxSize 11, and the loop below keeps adding while
				// the list holds at most 11 entries, so it stops after 12 accepted entries.
				int maxSize = maxListSize+1;
				// With a checker the query gets -1 instead of a row limit, so rows the checker
				// later rejects cannot use up the limit before enough accepted rows are found.
				int testMaxListSize = checker != null ? -1 : maxSize;
				// Mode precedence is exactStart, then matchingFragment, then
				// extendedMatchingFragment, then plain prefix. A null or empty search text lists
				// all entries, and only that path applies the order-by column.
				if(startsWith != null && startsWith.length() != 0) {
					if(exactStart) {
						cursor = aclDbAdapter.fetchEntriesEqualsWith(startsWith, whereFilter, testMaxListSize);
					}
					else if(matchingFragment) {
						cursor = aclDbAdapter.fetchEntriesMatching(startsWith, whereFilter, testMaxListSize);
					}
					else if(extendedMatchingFragment) {
						cursor = aclDbAdapter.fetchEntriesMatchingExtended(startsWith, whereFilter, testMaxListSize);
					}
					else {
						cursor = aclDbAdapter.fetchEntriesStartingWith(startsWith, whereFilter, testMaxListSize);
					}
				}
				else {
					cursor = aclDbAdapter.fetchAllEntries(whereFilter, testMaxListSize, getOrderBy(orderByColumn));
				}
	
				if(cursor != null) {
		
					// The body reads the current row before advancing, so the cursor must already
					// be on its first row when the adapter returns it.
					while(!cursor.isAfterLast() && result.size() <= maxSize) {
						
						IAclBaseObject aclObj = aclDbAdapter.loadAclObject(cursor, meta.aclType, meta.numberOfValues);
						if(checker == null || checker.check(aclObj)) {
							result.add(aclObj);
						}
						cursor.moveToNext();
					}
				}
				
			} catch (SQLException e) {
				
				result = null;
				log.error("Error loading ACL entries from ACL: " + aclNamePrepared + " for query: " + startsWith, e);
				super.handleSQLiteException(e);
			} catch (Exception e) {
				
				result = null;
				log.error("Unknown error loading ACL entries from ACL: " + aclNamePrepared + " for query: " + startsWith, e);
				
			}
			
			
		} finally {
			// Also runs on the early return for missing metadata, when the cursor is still null.
			if (null != cursor) {
				cursor.close();
			}
		}

		if (null != result) {
			return result.toArray(new IAclBaseObject[result.size()]);
		}	
		return null;
	}	

	/**
	 * Looks up one entry. It returns null for missing metadata, for errors or when no row passes
	 * the checker, and an empty array when valuePosition is not below the column count. For
	 * example, with numberOfValues 2, position 2 gives an empty array, position 1 searches by
	 * value in that column, and -1 searches by entry key through fetchEntry.
	 */
	@Override
	public IAclBaseObject[] getAccurateACLEntry(
			final String taskId,
			final String questNo, 
			final String aclName,
			final String valueNumIdPrefixNo,
			boolean calculateNumFound,
			final IElementChecker checker,
			final SQLFilter sqlFilter,
			final List<SubstitutionRule> substitutionRules,
			boolean doCalculationOnly,
			final int valuePosition) {
		
		String aclNamePrepared = aclName;
		IAclBaseObject result = null;
		Cursor cursor = null;
		
		try {
			try {
				aclNamePrepared = getPreparedAclName(aclName);
				AclMeta meta = loadAclMetadata(taskId, questNo, aclNamePrepared);
				if (meta == null) {
					return null;
				} else if (valuePosition >= meta.numberOfValues) {
					return new IAclBaseObject[] {};
				}

				String whereFilter = getFormatedSqlFilter(sqlFilter);
		
				// Uses the task id from the metadata row rather than the argument, so a
				// questionnaire-wide fallback row leads to that row's table.
				AclDbAdapter aclDbAdapter = new AclDbAdapter(meta.taskId, questNo, aclNamePrepared, substitutionRules);
				if(valuePosition != -1) {
					cursor = aclDbAdapter.fetchEntryByValue(valueNumIdPrefixNo, valuePosition, whereFilter);
				}
				else {
					cursor = aclDbAdapter.fetchEntry(valueNumIdPrefixNo, whereFilter);
				}
				
				result = getFirstAccurateAclEntry(checker, aclDbAdapter, cursor, meta.aclType, meta.numberOfValues);
			} catch (SQLException e) {
				
				log.error("Error loading ACL entry from ACL: " + aclNamePrepared + " for value: " + valueNumIdPrefixNo, e);
				super.handleSQLiteException(e);
			} catch (Exception e) {
				
				log.error("Unknown error loading ACL entry from ACL: " + aclNamePrepared + " for value: " + valueNumIdPrefixNo, e);
				
			}
			
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		if (null != result) {
			return new IAclBaseObject[] {result};
		}	
		return null;
	}	
	
	/**
	 * Walks the cursor from its current row and returns the first entry the checker accepts, or
	 * any entry when there is no checker; returns null for a null cursor or when none pass.
	 */
	private IAclBaseObject getFirstAccurateAclEntry(final IElementChecker checker, final AclDbAdapter dbAdapter, final Cursor cur, final int aclType, final int aclColCount) {

		if(cur != null) {

			while(!cur.isAfterLast()) {
				IAclBaseObject aclObj = dbAdapter.loadAclObject(cur, aclType, aclColCount);
				if(checker == null || checker.check(aclObj)) {
					return aclObj;
				}
				cur.moveToNext();
			}			
		}

		return null;
	}	
	
	/**
	 * A null filter object gives a null where-clause. Otherwise the resolved filter is wrapped in
	 * parentheses so the adapter can combine it with its own conditions.
	 */
	private String getFormatedSqlFilter(final SQLFilter sqlFilter) {
		
		String result = null;
		if (sqlFilter != null) {
			
			result = "(" + buildWherePart(sqlFilter.getAclSqlFilterDef(), sqlFilter.getQuestVarResolver()) + ")";
		}
		return result;
	}
	
	/**
	 * Turns a column reference into a value column name, treating the index from AclTools as
	 * 1-based: index 3 becomes "value_2". An unrecognised reference is passed through as written,
	 * and null stays null.
	 */
	private String getOrderBy(final String orderByColumnPar) {
		String orderByColumn = orderByColumnPar;
		if (orderByColumn != null) {
			int index = AclTools.getColumnReferenceIndex(orderByColumn);
			if(index != -1) {
				orderByColumn = "value_" + (index-1);
			}
		}
		return orderByColumn;
	}
	
	@Override
	@Deprecated
	public void storeAutoCompletionLists(final String aclName,
										 final Object object)
	    throws Exception {
		
		// Delegates with no substitution rules.
		storeAutoCompletionLists(aclName, object, null);
	}
	
	@Override
	@Deprecated
	public void storeAutoCompletionLists(final String aclName,
										 final Object object,
										 final List<SubstitutionRule> substitutionRules)
	    throws Exception {
		
		// The object must be a DataInputStream, or the cast below throws ClassCastException. The
		// stream starts with a list count, and that many lists are then read from it one after
		// another.
		if(object == null) {
			throw new IllegalArgumentException("InputStream cannot be null");
		}
		
		DataInputStream aclInputStream = (DataInputStream) object;
		int aclCount = aclInputStream.readInt();
		for(int i = 0; i < aclCount; i++)
		{
			storeAclFromStream(aclName, aclInputStream, substitutionRules);
		}
	}
	
	@Override
	@Deprecated
	public void storeAutoCompletionLists(final String questNo,
										 final Map<String, byte[]> acls) 
	    throws Exception {
		
		// Each map entry is stored under the placeholder task id "- none -", with the map key as
		// the list name and the value as its serialized content.
		if(acls == null) {
			throw new IllegalArgumentException("ACL-Data cannot be null");
		}
		
		for (String aclName : acls.keySet()) {
			storeAclFromByteData("- none -", questNo, aclName, acls.get(aclName), null);
		}
	}
	
	@Override
	public void storeAutoCompletionList(final String taskId,
										final String questNo, 
										final String aclName, 
										final Object content,
										final List<SubstitutionRule> substitutionRules)
        throws Exception {
     
	    // Content must be an InputStream; the called method closes it when it finishes, whether or
	    // not it succeeds.
	    InputStream aclInputStream = (InputStream) content;

    	storeAclFromStream(taskId, questNo, aclName, aclInputStream, substitutionRules);
	}	

	/**
	 * @param questNo Questionnaire ID
	 * @param aclInputStream ACL stream for the questionnaire
	 * @param substitutionRules List of subsitution rules for the questionnaire
	 * @throws Exception
	 */
	@Deprecated
	private void storeAclFromStream(final String questNo,
									final DataInputStream aclInputStream,
									final List<SubstitutionRule> substitutionRules) 
		throws Exception {
		
		// In this older layout each list starts with its UTF name and then a unit read by
		// MQuestObjectSerializer. The name is read outside the try block, so a failure there is
		// not logged here.
		String aclName = aclInputStream.readUTF();
		try
		{
			byte[] buffer = MQuestObjectSerializer.readUnit(aclInputStream);
			storeAclFromByteData("- none -", questNo, aclName, buffer, substitutionRules);
		}	
		catch (SQLException e) {
			
        	log.error("Error storing ACL/ACL-entry in database for ACL: " + aclName, e);
            super.handleSQLiteException(e);
            throw e;
		} catch (Exception e) {
			
			log.error("Unknown error storing ACL for questionnaire: " + questNo, e);
            throw e;
		} 	
	}
	
	/**
	 * @param taskId Task ID of the task that the ACL is associated to
	 * @param questNo Questionnaire ID for the questionnaire
	 * @param aclNameParam Name of the ACL
	 * @param isAcl Content of the ACL
	 * @param substitutionRules List of subsitution rules for the questionnaire
	 * @throws Exception
	 */
	private void storeAclFromStream(final String taskId,
										  final String questNo, 
										  final String aclNameParam, 
										  final InputStream isAcl,
										  final List<SubstitutionRule> substitutionRules) 
		throws Exception {
		
	    // The object type is taken from the full name, while the table and metadata use the name
	    // cut at the first dot.
	    StrListRSObj aclType = StrListRSObj.getAclObjectType(aclNameParam);
	    String aclNamePrepared = getPreparedAclName(aclNameParam);
	    
		AclDbAdapter dbAdapter = new AclDbAdapter(taskId, questNo, aclNamePrepared, substitutionRules);
		DataInputStream in = null;
		try {
		    in = new DataInputStream(isAcl);
		    storeAclEntries(taskId, questNo, aclType, aclNamePrepared, dbAdapter, in);
        } catch (SQLException e) {
            
            log.error("Error storing ACL/ACL-entry in database for ACL: " + aclNamePrepared, e);
            super.handleSQLiteException(e);
            throw e;
        } catch (Exception e) {
            
            log.error("Unknown error storing ACL for questionnaire: " + questNo, e);
            throw e;
        } finally {
            // Both streams are closed quietly, so a failure while closing cannot replace the
            // exception being rethrown.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(isAcl);
        }
    }

	/**
	 * @param taskId Task ID of the task that the ACL is associated to
	 * @param questNo Questionnaire ID for the questionnaire
	 * @param aclNameParam Name of the ACL
	 * @param content Content of the ACL
	 * @param substitutionRules List of substitution rules for the questionnaire
	 * @throws Exception
	 */
	private void storeAclFromByteData(final String taskId,
									  final String questNo, 
									  final String aclNameParam, 
									  final byte[] content,
									  final List<SubstitutionRule> substitutionRules) 
		throws Exception {
		
	    StrListRSObj aclType = StrListRSObj.getAclObjectType(aclNameParam);
	    String aclNamePrepared = getPreparedAclName(aclNameParam);
	    
		AclDbAdapter dbAdapter = new AclDbAdapter(taskId, questNo, aclNamePrepared, substitutionRules);
        InputStream in = null;
        DataInputStream din = null;
        try {
            in = new ByteArrayInputStream(content);
            din = new DataInputStream(in);
            storeAclEntries(taskId, questNo, aclType, aclNamePrepared, dbAdapter, din);
        } catch (SQLException e) {
            
            log.error("Error storing ACL/ACL-entry in database for ACL: " + aclNamePrepared, e);
            super.handleSQLiteException(e);
            throw e;
        } catch (Exception e) {
            
            log.error("Unknown error storing ACL for questionnaire: " + questNo, e);
            throw e;
        } finally {
            IOUtils.closeQuietly(din);
            IOUtils.closeQuietly(in);
        }
    }

	/**
	 * @param taskId Task ID of the task that the ACL is associated to
	 * @param questNo Questionnaire ID of the questionnaire
	 * @param aclType Type of the ACL
	 * @param aclName Name of the ACL
	 * @param dbAdapter DB instance for the questionnaire
	 * @param in The stream that contains the data of the questionnaire
	 * @throws IOException If the data stream could not be read
	 */
	private void storeAclEntries(final String taskId,
	                             final String questNo, 
                                 final StrListRSObj aclType, 
                                 final String aclName, 
                                 final AclDbAdapter dbAdapter, 
                                 final DataInputStream in) throws IOException {
        // Stream layout: an int that is skipped, an int with the entry count, a byte that is
        // skipped, and then the entries.
        in.readInt();

        int entriesCount = in.readInt();
        in.readByte();

        StrListRSObj strListObj = null;
        // One object is reused for all entries: each internalize call refills it from the stream
        // before it is inserted.
        strListObj = aclType.getNewObj();
        for(int i=1;i<=entriesCount;i++) {
            
            strListObj.internalize(in);
            // An insert result of -1 leads to registering the metadata and creating the table, and
            // then one retry. The table therefore appears lazily with the first entry, and a list
            // with zero entries leaves no metadata, so later reads of it return null.
            if (dbAdapter.addAclEntry(strListObj, false) == -1) {
            	// insert failed: create the ACL table and insert again
            	createNewAclTable(dbAdapter, taskId, questNo, aclName, strListObj);
            	dbAdapter.addAclEntry(strListObj, true);
            }
        }
    }

	
	/**
	 * Writes the metadata row (prepared task id, type, value count) before creating the entry
	 * table from the sample object.
	 */
	private void createNewAclTable(final AclDbAdapter dbAdapter, 
								   final String taskId,
							   	   final String questNo,
							   	   final String aclName,
							   	   final IAclBaseObject strListObj) {
		
		AclManagementDbAdapter adapterAclMgmt = new AclManagementDbAdapter().open();
		adapterAclMgmt.insertAcl(AclBL.getPreparedTaskId(taskId), questNo, aclName, strListObj.getType(), getNumberOfAclValues(strListObj));
		dbAdapter.createAclTable(strListObj);
	}
	
	/**
	 * Value count by type code: 102 is cast to SLMultiColumnObject and uses its column count, 202
	 * gives 2, 201 gives 6, and every other code gives 1.
	 */
	private int getNumberOfAclValues(final IAclBaseObject strListObj) {

		int result = 1;		
		switch (strListObj.getType()) {
			case 102:
				result = ((SLMultiColumnObject) strListObj).getColumns().length;
				break;
			case 202:
				result = 2;
				break;
			case 201:
				result = 6;
				break;
			default:
		}
		return result;
	}	
	
	
    /**
     * Replaces each question-variable reference with its resolved text as a quoted SQL literal,
     * doubling single quotes. For example, "value_0 = Q5" with Q5 resolving to O'Brien becomes
     * "value_0 = 'O''Brien'". quoteReplacement keeps $ and backslashes in values from being read
     * as group references. A null or empty filter gives null.
     */
    public String buildWherePart(final String filter, final QuestVarResolver questVarResolver) {

        try {
            if (filter != null && !"".equals(filter)) {

                String filterResolved = filter;

                Pattern p = Pattern.compile(FORMULA_REGEXP_QUESTVAR);
                Matcher m = p.matcher(filterResolved);

                StringBuffer buffer = new StringBuffer();
                while (m.find()) {
                	// Objects.toString with a null default keeps a null variable value as null;
                	// the concatenation below then writes the text 'null' into the literal.
                	String value = java.util.Objects.toString(questVarResolver.solveVarAsText(m.group()), null);
                	if (value != null) {
                		// escape quotes for the SQL string literal
                		value = value.replace("'", "''");
                	}
                	m.appendReplacement(buffer, Matcher.quoteReplacement("'"+value+"'"));
				}
                m.appendTail(buffer);

                filterResolved = buffer.toString();

                return filterResolved;
            }
            else {
            	
                return null;
            }
        }
        catch (Throwable t) {
        	
        	log.error("Could not parse acl sql filter definition ["+filter+"]", t);
            return filter;
        }
    }
    
	@Override
	public void deleteAcl(final String questNo, final String aclName) {
		
		// Uses the same "- none -" placeholder task id as the questionnaire-level store method.
		deleteAcl("- none -", questNo, aclName);
	}
	
	@Override
	public void deleteAcl(final String taskId, final String questNo, final String aclName) {

	    String aclNamePrepared = getPreparedAclName(aclName);
	    String taskIdPrefixed = AclBL.getPreparedTaskId(taskId);
	    
	    // The metadata row is removed before the entry table is dropped; both use the prepared
	    // task id and the name cut at the first dot.
	    AclManagementDbAdapter adapterAclMgmt = new AclManagementDbAdapter().open();
	    adapterAclMgmt.deleteAcl(taskIdPrefixed, questNo, aclNamePrepared);
	    AclDbAdapter.deleteAclTable(taskIdPrefixed, questNo, aclNamePrepared);
	}
	
    /**
     * Nothing is held between calls apart from the logger.
     */
    @Override
	public void cleanUp() {
		
		// nothing to clean up
	}
	
	/**
	 * Holds the values read from one metadata row: the owning task id, which selects the entry
	 * table, the list type code, and the number of value columns, which is used to load entries
	 * and to bound valuePosition.
	 */
	private class AclMeta {
		String taskId;
		int aclType; 
		int numberOfValues;
	}
}
