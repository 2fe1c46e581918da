/*
 * Reads the title and URL of a configurable menu entry from the MQuest base factory's properties
 * DAO, and opens that URL in a browser. If the stored value fails URL validation, it shows a
 * translated toast instead. A shared instance lives in the companion.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management

import android.app.Activity
import android.content.Context
import android.widget.Toast
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys
import de.dalvorio.mQuestSurvey._mq.tools.UrlTools
import de.dalvorio.mQuestSurvey.context.MQuest

class MenuItemLink {


	/**
	 * label and url both go through this lookup and differ only in the configuration key.
	 */
	private fun load(key: String, context: Context): String {
		val factory = MQuest.getInstance(context).baseFactory
		val mQuestPropertiesDAO = factory.mQuestPropertiesDAO
		return mQuestPropertiesDAO.getUTF(key, true, true)
	}

	fun label(context: Context): String {
		val key = MQuestConfigurationKeys.MENU_ITEM_LINK_TITLE
		return load(key, context)
	}

	fun url(context: Context): String {
		val key = MQuestConfigurationKeys.MENU_ITEM_LINK_URL
		return load(key, context)
	}

	fun open(activity: Activity) {
		val context: Context = activity
		val url = url(context)
		// validateUrl rejects blank values and anything java.net.URL cannot parse, such as a value
		// without a scheme, so these show the toast rather than firing an intent.
		if (!UrlTools.instance.validateUrl(url)) {
			Toast.makeText(context, I18NTexts.getI18NText("NO_URL_MENU_LINK_ITEM"), Toast.LENGTH_SHORT).show()
		} else {
			UrlTools.instance.open(url, activity)
		}
	}

	companion object {
		val instance = MenuItemLink()
	}
}
