/*
 * Models one questionnaire chapter that can be handled both as chapter configuration and as a
 * survey element. The copy constructor takes the chapter settings from any IBChapter template.
 * Display state such as text, type, choices, commands, messages and response is set through
 * separate setters and is not copied. Several survey element accessors are aliases of chapter
 * fields: getSurveyElementId returns the chapter id, getHeader the name, and getParentId the
 * parent. All accessors store and return references without copying.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBChapterResponse;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class Chapter implements Serializable, IBChapter
{
    private static final long serialVersionUID = -1515055996921739030L;

    /**
     * id, parent, count, type and choiceType start at -1 and chapterpermutation at 1; these are
     * the values callers see before anything is set.
     */
    private int id = -1;
    private int parent = -1;
    private int count = -1;
    private int chapterpermutation = 1;
    /**
     * Starts empty rather than null so getCommands works on a new chapter; setCommands may later
     * swap in another table.
     */
    private Hashtable commands = new Hashtable();
    /**
     * addMessage and deleteMessages work on this one Vector, and getMessages returns it itself, so
     * changes through any of them are visible to every holder.
     */
    private Vector messages = new Vector();
    /**
     * Typed as the survey element response, although setResponse only accepts an
     * IBChapterResponse.
     */
    private ISurveyElementResponse response;
    /**
     * Not part of IBChapter, so only reachable through this class; the template constructor leaves
     * it at 0.
     */
    private int orderIndex;
    private int type = -1;
    private IChoice[] choices;
    private int choiceType = -1;
    /**
     * Starts true, the value isQuickclick reports for a new chapter.
     */
    private boolean quickClick = true;
    private String text;
    private String name;
    private boolean chapteroverview;
    private boolean complete;
    private boolean requiredMOutOfN;
    private BRotationSchedule rotationsSchedule;
    private String elementProperties;
    private boolean isDynamic;
    private String varname;
    private String filterExpression;
    private String dynamicChapterIterationPrefix;

    public Chapter()
    {

    }

    /**
     * Copies fourteen chapter settings by calling the template's getters; a null template throws
     * NullPointerException at the first call. Fields not listed keep their defaults: text stays
     * null, orderIndex 0, type -1, and commands and messages are fresh empty collections, so the
     * copy carries no display state from the template.
     */
    public Chapter(IBChapter chapterTemplate)
    {
        this.id = chapterTemplate.getChapterId();
        this.name = chapterTemplate.getName();
        this.count = chapterTemplate.getCount();
        this.chapterpermutation = chapterTemplate.getChapterpermutation();
        this.chapteroverview = chapterTemplate.isChapteroverview();
        this.complete = chapterTemplate.isComplete();
        this.parent = chapterTemplate.getParent();
        this.requiredMOutOfN = chapterTemplate.isRequiredMOutOfN();
        // Copies the reference, not the schedule, so the new chapter and the template share one
        // schedule object.
        this.rotationsSchedule = chapterTemplate.getRotationsSchedule();
        this.elementProperties = chapterTemplate.getElementProperties();
        this.isDynamic = chapterTemplate.isDynamicChapter();
        this.varname = chapterTemplate.getVarname();
        this.filterExpression = chapterTemplate.getFilterExpression();
        this.dynamicChapterIterationPrefix = chapterTemplate.getDynamicChapterIterationPrefix();
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#getChapterId()
     */
    @Override
    public int getChapterId()
    {
        // Same field getSurveyElementId returns, so the chapter id and the survey element id
        // always agree.
        return this.id;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#setId(int)
     */
    @Override
    public void setId(int id)
    {
        this.id = id;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#getCount()
     */
    @Override
    public int getCount()
    {
        return this.count;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#setCount(int)
     */
    @Override
    public void setCount(int count)
    {
        this.count = count;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#getName()
     */
    @Override
    public String getName()
    {
        return name;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#setName(java.lang.String)
     */
    @Override
    public void setName(String name)
    {
        this.name = name;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#getChapterpermutation()
     */
    @Override
    public int getChapterpermutation()
    {
        return this.chapterpermutation;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#setChapterpermutation(int)
     */
    @Override
    public void setChapterpermutation(int chapterpermutation)
    {
        this.chapterpermutation = chapterpermutation;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#isChapteroverview()
     */
    @Override
    public boolean isChapteroverview()
    {
        return chapteroverview;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#setChapteroverview(boolean)
     */
    @Override
    public void setChapteroverview(boolean chapteroverview)
    {
        this.chapteroverview = chapteroverview;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#isComplete()
     */
    @Override
    public boolean isComplete()
    {
        return complete;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#setComplete(boolean)
     */
    @Override
    public void setComplete(boolean complete)
    {
        this.complete = complete;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#getParent()
     */
    @Override
    public int getParent()
    {
        // Same field getParentId returns.
        return parent;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#setParent(int)
     */
    @Override
    public void setParent(int parent)
    {
        this.parent = parent;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#isRequiredMOutOfN()
     */
    @Override
    public boolean isRequiredMOutOfN()
    {
        return requiredMOutOfN;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#setRequiredMOutOfN(boolean)
     */
    @Override
    public void setRequiredMOutOfN(boolean requiredMOutOfN)
    {
        this.requiredMOutOfN = requiredMOutOfN;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#getRotationsSchedule()
     */
    @Override
    public BRotationSchedule getRotationsSchedule()
    {
        return rotationsSchedule;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#setRotationsSchedule(de.dalvorio.mQuest.base.businesslogic.model.impl.
     * BRotationSchedule)
     */
    @Override
    public void setRotationsSchedule(BRotationSchedule rotationsSchedule)
    {
        this.rotationsSchedule = rotationsSchedule;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#setElementProperties(java.lang.String)
     */
    @Override
    public void setElementProperties(String elementProperties)
    {
        this.elementProperties = elementProperties;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#getElementProperties()
     */
    @Override
    public String getElementProperties()
    {
        return elementProperties;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#setText(java.lang.String)
     */
    @Override
    public void setText(String text)
    {
        this.text = text;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#getText()
     */
    @Override
    public String getText()
    {
        return text;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#isDynamicChapter()
     */
    @Override
    public boolean isDynamicChapter()
    {
        return isDynamic;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#setDynamicChapter(boolean)
     */
    @Override
    public void setDynamicChapter(boolean isDynamic)
    {
        this.isDynamic = isDynamic;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#setVarname(java.lang.String)
     */
    @Override
    public void setVarname(String varname)
    {
        this.varname = varname;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#getVarname()
     */
    @Override
    public String getVarname()
    {
        return varname;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#setFilterExpression(java.lang.String)
     */
    @Override
    public void setFilterExpression(String filterExpression)
    {
        this.filterExpression = filterExpression;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#getFilterExpression()
     */
    @Override
    public String getFilterExpression()
    {
        return filterExpression;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#setDynamicChapterIterationPrefix(java.lang.String)
     */
    @Override
    public void setDynamicChapterIterationPrefix(String dynamicChapterIterationPrefix)
    {
        this.dynamicChapterIterationPrefix = dynamicChapterIterationPrefix;
    }

    public int getOrderIndex()
    {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex)
    {
        this.orderIndex = orderIndex;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter#getDynamicChapterIterationPrefix()
     */
    @Override
    public String getDynamicChapterIterationPrefix()
    {
        return dynamicChapterIterationPrefix;
    }

    @Override
    public int getSurveyElementId()
    {
        // Returns the chapter id, so a chapter is found as a survey element under the same number;
        // it stays -1 until setId or the template constructor sets it.
        return id;
    }

    @Override
    public int getType()
    {
        return type;
    }

    @Override
    public String getHeader()
    {
        // The header is the chapter name, not the value set by setText; a chapter with only text
        // set has a null header.
        return name;
    }

    @Override
    public IChoice[] getChoices()
    {
        return choices;
    }

    @Override
    public Hashtable getCommands()
    {
        // Returns the live table, so edits by the caller change this chapter's commands.
        return commands;
    }

    @Override
    public ISurveyElementResponse getResponse()
    {
        return response;
    }

    @Override
    public Vector getMessages()
    {
        return messages;
    }

    @Override
    public void addMessage(IMessage message)
    {
        // Appends at the end, so messages keep the order they were added in, duplicates included.
        messages.addElement(message);
    }

    @Override
    public void deleteMessages()
    {
        // Empties the Vector in place instead of replacing it, so references obtained earlier from
        // getMessages also become empty.
        messages.removeAllElements();
    }

    @Override
    public void setCommands(Hashtable commands)
    {
        this.commands = commands;
    }

    @Override
    public int getParentId()
    {
        // Alias of getParent; both read the same field.
        return parent;

    }

    @Override
    public void setChoices(IChoice[] choices)
    {
        this.choices = choices;
    }

    @Override
    public void setType(int type)
    {
        this.type = type;
    }

    @Override
    public void setResponse(IBChapterResponse response)
    {
        // Accepted as IBChapterResponse but handed out by getResponse as ISurveyElementResponse.
        this.response = response;
    }

    @Override
    public int getChoiceType()
    {
        // Starts at -1 and is not among the fields the template constructor copies.
        return choiceType;
    }

    @Override
    public boolean isQuickclick()
    {
        return this.quickClick;
    }

}
