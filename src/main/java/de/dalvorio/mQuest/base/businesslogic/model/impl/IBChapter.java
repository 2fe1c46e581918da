/*
 * Declares the chapter contract on top of the survey element interface: readable and writable
 * chapter settings, plus setters for display parts such as type, commands, choices and response
 * that the survey element side only reads. Chapter implements it, and Chapter's copy constructor
 * reads a template through these getters.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBChapterResponse;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.Hashtable;

public interface IBChapter extends ISurveyElement
{

	/**
	 * Paired with setId, not setChapterId; in Chapter it returns the same field as
	 * getSurveyElementId.
	 */
	public abstract int getChapterId();

	public abstract void setId(int id);

	public abstract int getCount();

	public abstract void setCount(int count);

	public abstract String getName();

	public abstract void setName(String name);

	public abstract int getChapterpermutation();

	public abstract void setChapterpermutation(int chapterpermutation);

	public abstract boolean isChapteroverview();

	public abstract void setChapteroverview(boolean chapteroverview);

	public abstract boolean isComplete();

	public abstract void setComplete(boolean complete);

	public abstract int getParent();

	public abstract void setParent(int parent);

	public abstract boolean isRequiredMOutOfN();

	public abstract void setRequiredMOutOfN(boolean requiredMOutOfN);

	public abstract BRotationSchedule getRotationsSchedule();

	public abstract void setRotationsSchedule(BRotationSchedule rotationsSchedule);

	public abstract void setElementProperties(String elementProperties);

	@Override
	public abstract String getElementProperties();

	public abstract void setText(String text);

	public abstract boolean isDynamicChapter();

	public abstract void setDynamicChapter(boolean isDynamic);

	public abstract void setVarname(String varname);

	@Override
	public abstract String getVarname();

	public abstract void setFilterExpression(String filterExpression);

	public abstract String getFilterExpression();

	public abstract void setDynamicChapterIterationPrefix(String dynamicChapterIterationPrefix);

	public abstract String getDynamicChapterIterationPrefix();

	public abstract void setType(int type);

	public abstract void setCommands(Hashtable commands);

	public abstract void setChoices(IChoice[] choices);

	/**
	 * Takes a narrower type than the response the survey element side returns, so implementations
	 * can only be handed a chapter response.
	 */
	public abstract void setResponse(IBChapterResponse response);

}
