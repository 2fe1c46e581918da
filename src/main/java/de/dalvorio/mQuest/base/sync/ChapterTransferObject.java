/*
 * Flat carrier for one chapter's settings: ids of the chapter and its parent, a count and flags, a
 * rotation schedule, property and filter strings, three raw Hashtable tables and an order index.
 * It can be filled at once through the long constructor or field by field through setters, and
 * getters return stored values as they are. Rotation schedules are always held as
 * BRotationScheduleWrapper, built from the schedule passed in. The Hashtable fields keep the
 * caller's tables by reference.
 */
package de.dalvorio.mQuest.base.sync;

import de.dalvorio.mQuest.base.businesslogic.model.impl.BRotationSchedule;

import java.util.Hashtable;

public class ChapterTransferObject {
	
	/**
	 * Each key string is spelled exactly as the field it names; for example,
	 * JSON_KEY_ROTATION_SCHEDULE is "rotationsSchedule", the field's name, not the accessor name
	 * getRotationSchedule.
	 */
	public static final String JSON_KEY_ID = "chapterId";
	public static final String JSON_KEY_PARENT_ID = "parent";
	public static final String JSON_KEY_COUNT = "count";
	public static final String JSON_KEY_REQUIRED_MOUTOFN = "requiredMOutOfN";
	public static final String JSON_KEY_COMPLETE = "complete";
	public static final String JSON_KEY_CHAPTER_OVERVIEW = "chapteroverview";
	public static final String JSON_KEY_CHAPTER_PERMUTATION = "chapterpermutation";
	public static final String JSON_KEY_ROTATION_SCHEDULE = "rotationsSchedule";
	public static final String JSON_KEY_ELEMENT_PROPERTIES = "elementProperties";
	public static final String JSON_KEY_RAW_NAME = "rawName";
	public static final String JSON_KEY_RAW_TEXT = "rawText";
	public static final String JSON_KEY_VARNAME = "varname";
	public static final String JSON_KEY_IS_DYNAMIC = "dynamicChapter";
	public static final String JSON_KEY_FILTER_EXPRESSION = "filterExpression";
	public static final String JSON_KEY_RAW_DYNAMIC_CHAPTER_ITERATION_PREFIX = "rawDynamicChapterIterationPrefix";
	public static final String JSON_KEY_ORDER_INDEX = "orderIndex";
	
	/**
	 * Leaves every field at its initializer: ids and count -1, chapterpermutation 1, flags false,
	 * references null and orderIndex 0.
	 */
	public ChapterTransferObject(){
		
	}
	
	/**
	 * Arguments map one to one onto fields, except that dynamic fills dynamicChapter and the
	 * schedule is wrapped.
	 */
	public ChapterTransferObject(int chapterId, int parent,int count,boolean requiredMOutOfN,boolean complete,boolean chapteroverview, int chapterpermutation, BRotationSchedule rotationsSchedule, String elementProperties, Hashtable rawName, Hashtable rawText, Hashtable rawDynamicChapterIterationPrefix, String varname, boolean dynamic, String filterExpression, int orderIndex){
	
		this.chapterId = chapterId;
		this.parent=parent;
		this.count = count;
		this.requiredMOutOfN = requiredMOutOfN;
		this.complete = complete;
		this.chapteroverview = chapteroverview;
		this.chapterpermutation = chapterpermutation;
		// The wrapper is built from the schedule's values at this moment, so later replacing the
		// caller's schedule or its items does not change this object; null stays null.
		this.rotationsSchedule = rotationsSchedule == null ? null :new BRotationScheduleWrapper(rotationsSchedule);
		this.elementProperties = elementProperties;
		this.rawName = rawName;
		this.rawText = rawText;
		this.varname = varname;
		this.dynamicChapter = dynamic;
		this.filterExpression = filterExpression;
		this.setRawDynamicChapterIterationPrefix(rawDynamicChapterIterationPrefix);
		this.orderIndex = orderIndex;
	}
	
	
	private int chapterId = -1;
	private int parent = -1;
	private int count = -1;
	private boolean requiredMOutOfN;
	private boolean complete;
	private boolean chapteroverview;
	/**
	 * Defaults to 1, unlike the -1 defaults above.
	 */
	private int chapterpermutation = 1;
	/**
	 * Exposed two ways: getRotationSchedule and setRotationSchedule use the base type and wrap on
	 * set, while getRotationsSchedule and setRotationsSchedule work with the wrapper directly.
	 */
	private BRotationScheduleWrapper rotationsSchedule;
	private String elementProperties;
	/**
	 * The raw Hashtable fields are untyped and hold whatever table the caller passed, not a copy.
	 */
	private Hashtable rawName;
	private Hashtable rawText;
	private String varname;
	private boolean dynamicChapter;
	private String filterExpression;
	private Hashtable rawDynamicChapterIterationPrefix;
	private int orderIndex;
	
	public int getChapterId() {
		return chapterId;
	}
	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}
	public int getParent() {
		return parent;
	}
	public void setParent(int parent) {
		this.parent = parent;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public boolean isRequiredMOutOfN() {
		return requiredMOutOfN;
	}
	public void setRequiredMOutOfN(boolean requiredMOutOfN) {
		this.requiredMOutOfN = requiredMOutOfN;
	}
	public boolean isComplete() {
		return complete;
	}
	public void setComplete(boolean complete) {
		this.complete = complete;
	}
	public boolean isChapteroverview() {
		return chapteroverview;
	}
	public void setChapteroverview(boolean chapteroverview) {
		this.chapteroverview = chapteroverview;
	}
	public int getChapterpermutation() {
		return chapterpermutation;
	}
	public void setChapterpermutation(int chapterpermutation) {
		this.chapterpermutation = chapterpermutation;
	}
	public BRotationSchedule getRotationSchedule() {
		return rotationsSchedule;
	}
	/**
	 * Accepts any BRotationSchedule, including a wrapper, and always stores a fresh wrapper built
	 * from it.
	 */
	public void setRotationSchedule(BRotationSchedule rotationsSchedule) {
		this.rotationsSchedule = rotationsSchedule==null ? null : new BRotationScheduleWrapper(rotationsSchedule);
	}
	public String getElementProperties() {
		return elementProperties;
	}
	public void setElementProperties(String elementProperties) {
		this.elementProperties = elementProperties;
	}
	public Hashtable getRawName() {
		return rawName;
	}
	public void setRawName(Hashtable rawName) {
		this.rawName = rawName;
	}
	public Hashtable getRawText() {
		return rawText;
	}
	public void setRawText(Hashtable rawText) {
		this.rawText = rawText;
	}
	public String getVarname() {
		return varname;
	}
	public void setVarname(String varname) {
		this.varname = varname;
	}
	public BRotationScheduleWrapper getRotationsSchedule() {
		return rotationsSchedule;
	}
	/**
	 * Stores the given wrapper itself, unlike setRotationSchedule, so the caller and this object
	 * share it.
	 */
	public void setRotationsSchedule(BRotationScheduleWrapper rotationsSchedule) {
		this.rotationsSchedule = rotationsSchedule;
	}
	public boolean isDynamicChapter() {
		return dynamicChapter;
	}
	public void setDynamicChapter(boolean dynamicChapter) {
		this.dynamicChapter = dynamicChapter;
	}
	public String getFilterExpression() {
		return filterExpression;
	}
	public void setFilterExpression(String filterExpression) {
		this.filterExpression = filterExpression;
	}
	public Hashtable getRawDynamicChapterIterationPrefix() {
		return rawDynamicChapterIterationPrefix;
	}
	public void setRawDynamicChapterIterationPrefix(
			Hashtable rawDynamicChapterIterationPrefix) {
		this.rawDynamicChapterIterationPrefix = rawDynamicChapterIterationPrefix;
	}
	public int getOrderIndex() {
		return orderIndex;
	}
	public void setOrderIndex(int orderIndex) {
		this.orderIndex = orderIndex;
	}
}
