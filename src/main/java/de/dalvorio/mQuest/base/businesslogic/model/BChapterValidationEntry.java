/*
 * Holds one chapter validation: the chapter being validated, the id to continue with after it, and
 * the chapter currently being reworked, each -1 when not set. The constructor sets the first two;
 * the rework chapter is set only through its setter.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

import java.io.Serializable;

public class BChapterValidationEntry implements Serializable {

    private static final long serialVersionUID = 1;
    private int nextIdAfterValidation = -1;
    private int currentValidatedChpId = -1;

    /**
     * @return the curReworkedChapter
     */
    public int getCurReworkedChapter() {
        return curReworkedChapter;
    }

    /**
     * @param curReworkedChapter
     *            the curReworkedChapter to set
     */
    public void setCurReworkedChapter(int curReworkedChapter) {
        this.curReworkedChapter = curReworkedChapter;
    }

    private int curReworkedChapter = -1;

    public BChapterValidationEntry(int pNextIdAfterValidation,
        int pCurrentValidatedChpId) {
        this.nextIdAfterValidation = pNextIdAfterValidation;
        this.currentValidatedChpId = pCurrentValidatedChpId;
    }

    public int getNextIdAfterValidation() {
        return nextIdAfterValidation;
    }

    public int getCurrentValidatedChpId() {
        return currentValidatedChpId;
    }

    /**
     * Reads the same field as getCurReworkedChapter, so both always return the same value.
     */
    public int getCurrentEditedChapter() {
        return curReworkedChapter;
    }

    /*
     * Setter & getter methods for serialization
     */
    public void setNextIdAfterValidation(int nextIdAfterValidation) {
        this.nextIdAfterValidation = nextIdAfterValidation;
    }

    public void setCurrentValidatedChpId(int currentValidatedChpId) {
        this.currentValidatedChpId = currentValidatedChpId;
    }

}
