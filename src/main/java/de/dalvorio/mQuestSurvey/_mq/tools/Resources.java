/*
 * Lookup contract for a drawable by resource id and a translated text by key.
 */
package de.dalvorio.mQuestSurvey._mq.tools;

import android.graphics.drawable.Drawable;

public interface Resources {
	Drawable drawable(int resourceId);
	String i18n(String i18nKey);
}
