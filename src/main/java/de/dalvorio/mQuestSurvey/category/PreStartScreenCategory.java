/*
 * Mutable value object for one category. The id and questionnaire name are fixed at construction,
 * and the title and icon bitmap are set later. Until setCategoryTitle is called the title is null,
 * and CategoryComparator cannot sort it.
 */
package de.dalvorio.mQuestSurvey.category;

import android.graphics.Bitmap;

import de.dalvorio.mQuest.category.IPreStartScreenCategory;

public class PreStartScreenCategory implements IPreStartScreenCategory {

	/**
	 * Shared string constants for an intent extra key, a default category value and an icon file
	 * name.
	 */
	public static final String INTENT_EXTRA_CATEGORY = "category";
	public static final String DEFAULT_CATEGORY = "none";
	public static final String ICON_NAME = "category_icon.png";
	private String categoryId;
	private String qnnaireName;
	private Bitmap categoryIconBitmap;
	private String categoryTitle;

	public PreStartScreenCategory(String categoryId, String qnnaireName) {
		this.categoryId = categoryId;
		this.qnnaireName = qnnaireName;
		categoryIconBitmap = null;
	}

	@Override
	public String getCategoryId() {
		return categoryId;
	}

	@Override
	public String getQnnaireName() {
		return qnnaireName;
	}

	public Bitmap getCategoryIconBitmap() {
		return categoryIconBitmap;
	}

	public void setCategoryIconBitmap(Bitmap categoryIcon) {
		this.categoryIconBitmap = categoryIcon;
	}

	@Override
	public String getCategoryTitle() {
		return categoryTitle;
	}

	@Override
	public void setCategoryTitle(String categoryTitle) {
		this.categoryTitle = categoryTitle;
	}

}
