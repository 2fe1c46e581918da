package de.dalvorio.mQuestSurvey.ui.utils

import android.app.Activity
import android.widget.Toast
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity
import java.util.Timer
import java.util.TimerTask

/**
 * Leaves the app if the back button is pressed twice
 */
class TwoTabAppLeaver private constructor() {
    /** Double tap flag  */
    private var keyDownHasBeenPressedOnce = false

    /**
     * @return a string telling the user that he should press back again to leave the app
     */
    private val infoText: String
        get() {
            val i18NText = I18NTexts.getI18NText(I18NTexts.TWO_TAB_LEAVING_CLASS_TEXT)
            return i18NText
        }

    /**
     * Leaves the app if there was a second tap on the back button until an amount of time passed
     *
     * @param mQuestStart
     */
    fun tryLeavingTheApp(mQuestStart: Activity) {
        if (mQuestStart is AbstractMQuestBaseActivity) {
            // While the wait screen shows, presses are ignored: the activity is not finished and
            // no timer is armed.
            if (keyDownHasBeenPressedOnce && !mQuestStart.isWaitscreenShowing) {
                mQuestStart.finish()
            } else if (!mQuestStart.isWaitscreenShowing) {
                setTimer(mQuestStart)
            }
        } else {
            if (keyDownHasBeenPressedOnce) {
                mQuestStart.finish()
                return
            }
            setTimer(mQuestStart)
        }
    }

    /**
     * Set and show the double tap notification message
     *
     * @param mQuestStart
     */
    private fun setTimer(mQuestStart: Activity) {
        // The flag is set before the toast so that a press inside the window finishes the
        // activity.
        keyDownHasBeenPressedOnce = true
        val toast = Toast.makeText(
            mQuestStart, infoText,
            Toast.LENGTH_SHORT
        )
        toast.show()
        // Daemon timer that clears the flag after 2000 ms, so the second press must come within
        // two seconds of the first.
        Timer(true).schedule(object : TimerTask() {
            override fun run() {
                keyDownHasBeenPressedOnce = false
            }
        }, 2000)
    }

    companion object {
        private var instance: TwoTabAppLeaver? = null

        /**
         * One shared instance, so the press flag carries over between all activities that use it.
         */
        fun getInstance(): TwoTabAppLeaver {
            if (instance == null) {
                instance = TwoTabAppLeaver()
            }
            return instance!!
        }
    }
}
