package de.dalvorio.mQuest.base.dao;

import de.dalvorio.mQuest.base.businesslogic.acl.IElementChecker;
import de.dalvorio.mQuest.base.businesslogic.acl.SQLFilter;
import de.dalvorio.mQuest.base.businesslogic.acl.SubstitutionRule;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;

import java.util.List;
import java.util.Map;

/**
 * Interface of the DAO layer for auto completion lists providing methods
 * to load, store and purge auto completion list data within and from the
 * persistency.
 * Auto completion list or a short auto completion list is a name/value-List
 * used within questionnaires for global, questionnaire and
 * client autocompletion lists.
 */
public interface IAutoCompletionDAO {

    /**
     * Fixed placeholder text standing for the absence of a task id. As an interface field it is
     * implicitly public, static and final.
     */
    final static String NO_TASK_ID = "- none -";

    /* ====================================================================== */
    // Load auto completion list 
    /* ====================================================================== */

    /**
     * Load specific list of auto completion entries. The entries to
     * load specified by the parameters.
     * <br>Exact matching (match the whole value) is performed if
     * parameter {@code exact} is {@code true}. Else only start with
     * matching is done.
     * @param acListID id of the auto completion list to load/set
     * @param listName string identifying the auto completion list
     * @param exact if true only values exactly matching to the
     *              search string are returned
     * @param startSubStr string with the begin of the wanted
     *                       auto completion list entries
     * @param limit limit the result set
     * @param checker validates the access to a ACL-entry
     * @param filter SQLFilter to filter the searchstring
     * @param rules containing custom substitution rules
     * @param caseSensitive should start(4)with decides between lower und upper case
     * @return the matching auto completion list entries
     */
    IAclBaseObject[] getAutoCompletionListEntries(
        String cid,
        String acListID,
        String listName,
        boolean exact,
        String startSubStr,
        int limit,
        IElementChecker checker,
        SQLFilter filter,
        boolean caseSensitive,
        boolean distinct,
        boolean onlyFullfilLevel,
        boolean sortAsc,
        List<SubstitutionRule> rules,
        String storageTable);


    /**
     * The parameter order differs from getAutoCompletionListEntries: rules come before
     * caseSensitive here, and limit is last. A customer name and key replace the list id and start
     * substring.
     */
    IAclBaseObject[] getAccurateACLEntry(
        String cid,
        String customerName,
        String listName,
        String key, boolean onlyFullfilLevel,
        IElementChecker checker,
        SQLFilter filter,
        List<SubstitutionRule> rules,
        boolean caseSensitive,
        int limit);

    /**
     * The list is typed as Object, so its concrete type is checked only by the implementation,
     * never by the compiler.
     */
    void storeAutoCompletionList(String cid, String key, String qnnaireName, Object daoAcList, List<SubstitutionRule> rules)
        throws Exception;

    /**
     * Overload without substitution rules; the next one takes them explicitly.
     */
    void storeAutoCompletionLists(String cid, Object daoAcListList)
        throws Exception;
    void storeAutoCompletionLists(String cid, Object daoAcListList, List<SubstitutionRule> rules)
        throws Exception;

    /**
     * Variant taking lists that are already serialized to bytes, keyed by string.
     */
    void storeAutoCompletionLists(String cid, Map<String, byte[]> hashTable)
        throws Exception;

    /**
     * Purge unused auto completion lists and their content
     * in the persistency.
     */
    void cleanUp();

    /**
     * Deletes by list id alone. The overload below also names the storage table, matching the
     * storageTable argument used when loading entries.
     */
    void deleteAcl(String cid, String acListID);

    void deleteAcl(String cid, String acListID, String storageTable);
}
