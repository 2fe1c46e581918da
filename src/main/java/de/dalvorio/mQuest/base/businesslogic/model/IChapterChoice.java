package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.mQuest.base.ui.model.IChoice;

/**
 * Ways a chapter can be left or marked. No constant uses the value 11.
 */
public interface IChapterChoice extends IChoice {

    // chapter leaving types
    public final static int CHAPTER_CHOICE_TYPE_LEAVE_FORWARD = 1;

    public final static int CHAPTER_CHOICE_TYPE_LEAVE_BACKWARD = 2;

    public final static int CHAPTER_CHOICE_TYPE_INCOMPLETE = 3;

    public final static int CHAPTER_CHOICE_TYPE_COMPLETE = 4;

    // exceeding repetition threshold for validation
    public final static int CHAPTER_CHOICE_TYPE_INCOMPLETED_ON_VALIDATION = 5;

    public final static int CHAPTER_CHOICE_TYPE_SEMI_COMPLETE = 6;

    // exceeding repetition threshold for validation
    public final static int CHAPTER_CHOICE_TYPE_PARTIAL_INCOMPLETE = 7;

    // Leave dynamic iteration
    public final static int CHAPTER_CHOICE_TYPE_DYNAMIC_CHAPTER_ITERATION_INCOMPLETE = 8;

    // Leave dynamic iteration
    public final static int CHAPTER_CHOICE_TYPE_DYNAMIC_CHAPTER_ITERATION_COMPLETE = 9;

    // Leave run
    public final static int CHAPTER_CHOICE_TYPE_PRESET_CHAPTER_ITERATION_COMPLETE = 10;

    // Leave run
    public final static int CHAPTER_CHOICE_TYPE_PRESET_CHAPTER_ITERATION_INCOMPLETE = 12;
    
    // presented dynamic iteration
    public final static int CHAPTER_CHOICE_TYPE_DYNAMIC_CHAPTER_ITERATION_OPEN = 13;

    /**
     * Returns one of the constants above; BChapterChoice returns -1 when no type was set.
     */
    public int getChapterChoiceType();
}
