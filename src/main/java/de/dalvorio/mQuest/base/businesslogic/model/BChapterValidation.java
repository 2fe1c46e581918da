/*
 * Keeps a stack of chapter validations: entries live in a Hashtable keyed by validated chapter id,
 * a Vector lists those ids in push order, and its last id names the active validation. The normal
 * add and remove methods update both collections together. The serialization helpers fill each
 * collection separately, so a restore has to add every id to both.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BChapterValidation implements Serializable {

    private static final long serialVersionUID = 1;

    /**
     * @param chapterValidationEntries
     *            the chapterValidationEntries to set
     */
    public void setChapterValidationEntries(Hashtable chapterValidationEntries) {
        // Replaces the whole map and leaves the order Vector as it is; if the Vector's last id is
        // not a key of the new map, getActiveValidation returns null.
        this.chapterValidationEntries = chapterValidationEntries;
    }

    /**
     * @return the chapterValidationOrder
     */
    public Vector getChapterValidationOrder() {
        return chapterValidationOrder;
    }

    /**
     * @param chapterValidationOrder
     *            the chapterValidationOrder to set
     */
    public void setChapterValidationOrder(Vector chapterValidationOrder) {
        this.chapterValidationOrder = chapterValidationOrder;
    }

    /**
     * @return the chapterValidationEntries
     */
    public Hashtable getChapterValidationEntries() {
        return chapterValidationEntries;
    }

    private Hashtable chapterValidationEntries = new Hashtable();
    private Vector chapterValidationOrder = new Vector();

    public BChapterValidationEntry getActiveValidation() {
        BChapterValidationEntry result = null;
        if (chapterValidationOrder.size() > 0) {
            // Peeks without removing. After addChapterValidationEntry(20, 3) and then (30, 5) the
            // order is [3, 5], so this returns the entry for chapter 5 with next id 30; an empty
            // order gives null.
            result = getChapterValidationEntry((Integer) chapterValidationOrder
                    .get(chapterValidationOrder.size() - 1));
        }
        return result;
    }

    public BChapterValidationEntry getChapterValidationEntry(
        Integer chapterId) {
        Object o = chapterValidationEntries.get(chapterId);
        return (o != null ? (BChapterValidationEntry) o : null);
    }

    public void addChapterValidationEntry(int pNextIdAfterValidation,
        int pCurrentValidatedChpId) {
        chapterValidationEntries.put(new Integer(pCurrentValidatedChpId),
            new BChapterValidationEntry(pNextIdAfterValidation,
                pCurrentValidatedChpId));
        // The map holds one entry per chapter id, but the Vector gains an element on every call,
        // so adding the same chapter twice lists it twice in the order.
        chapterValidationOrder.addElement(new Integer(pCurrentValidatedChpId));
    }

    public void removeCurrentChapterValidation() {
        if (chapterValidationOrder.size() > 0) {
            // Pops the newest id and drops its map entry: with order [3, 5] this leaves [3] and
            // makes chapter 3 active again, and on an empty order nothing happens.
            Object o = chapterValidationOrder
                    .remove(chapterValidationOrder.size() - 1);
            chapterValidationEntries.remove(o);
        }
    }

    public boolean hasActiveValidations() {
        // Counts map entries, not order entries, as does getNumberOfActiveValidations, so both
        // follow the Hashtable even when the two collections differ in size.
        return !chapterValidationEntries.isEmpty();
    }

    public int getNumberOfActiveValidations() {
        return chapterValidationEntries.size();
    }

    public Enumeration getActiveChapterValidationIds() {
        // Returns ids in Hashtable key order, not push order; getChapterValidationOrder gives the
        // push order.
        return chapterValidationEntries.keys();
    }

    /*
     * Methods for serialization which just fill the validation entries & order
     * into the newly created chapter validation object
     */

    public void addChapterValidationEntryForSerialization(int pNextIdAfterValidation,
        int pCurrentValidatedChpId) {
        chapterValidationEntries.put(new Integer(pCurrentValidatedChpId),
            new BChapterValidationEntry(pNextIdAfterValidation,
                pCurrentValidatedChpId));
    }

    public void addChapterValidationIdToOrderForSerialization(int chapterValidationId) {
        chapterValidationOrder.addElement(new Integer(chapterValidationId));
    }

    /*
     * Method for transforming legacy results.
     */
    
    public void addLegacyChapterValidationEntryForSerialization(
        BChapterValidationEntry entry) {
        // Unlike the split serialization helpers, this keys the given entry by its own validated
        // chapter id and appends that id to the order in one call.
        int id = entry.getCurrentValidatedChpId();
        chapterValidationEntries.put(new Integer(id), entry);
        chapterValidationOrder.addElement(new Integer(id));
    }

}
