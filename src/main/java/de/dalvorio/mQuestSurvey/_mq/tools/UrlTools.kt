package de.dalvorio.mQuestSurvey._mq.tools

import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.net.MalformedURLException
import java.net.URL

class UrlTools {
    /**
     * Validates if an URL is valid.
     *
     * @param url
     * the text to be validated
     *
     * @return true if the url is valid else false
     */
    fun validateUrl(url: String?): Boolean {
        if (url.isNullOrBlank()) {
            return false
        }
        return try {
            // The URL object is built only to validate; a missing or unknown protocol, such as
            // "example.org" with no scheme, throws and gives false.
            URL(url)
            true
        } catch (e: MalformedURLException) {
            false
        }

    }

    /**
     * Opens an URL in an installed web browser.
     *
     * @param url the url to open
     * @param activity activity context
     * @return always true
     */
    fun open(url: String, activity: Activity): Boolean {
        val uri : Uri = Uri.parse(url)
        // startActivity throws ActivityNotFoundException when no installed app handles the URI;
        // the true return does not cover that case.
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        return true
    }

    companion object {
        val instance = UrlTools()
    }
}
