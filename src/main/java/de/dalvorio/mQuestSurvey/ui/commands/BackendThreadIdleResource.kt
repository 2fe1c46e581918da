/*
 * Espresso idling resource that its owner switches between busy and idle; it starts idle and
 * reports only switches to idle, through the registered callback.
 */
package de.dalvorio.mQuestSurvey.ui.commands

import androidx.test.espresso.IdlingResource
import java.util.concurrent.atomic.AtomicBoolean

class BackendThreadIdleResource : IdlingResource {
    @Volatile
    private var mCallback: IdlingResource.ResourceCallback? = null
    private val mIsIdleNow: AtomicBoolean = AtomicBoolean(true)

    override fun getName(): String {
        return javaClass.name
    }

    override fun isIdleNow(): Boolean {
        return mIsIdleNow.get()
    }

    override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback) {
        mCallback = callback
    }

    fun setIdleState(isIdleNow: Boolean) {
        mIsIdleNow.set(isIdleNow)
        // Every call with true notifies again, even when already idle, and nothing fires before a
        // callback is registered.
        if (isIdleNow && mCallback != null) {
            mCallback!!.onTransitionToIdle()
        }
    }
}
