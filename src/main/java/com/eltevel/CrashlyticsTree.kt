/*
 * A Timber tree that sends log calls at WARN priority or above to Crashlytics as non-fatal
 * reports. It first attaches the priority, tag and message as custom keys, then logs either the
 * given throwable or a new exception built from the message.
 */
package com.eltevel

import android.util.Log
import com.crashlytics.android.Crashlytics
import timber.log.Timber

class CrashlyticsTree : Timber.Tree() {

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO) {
            return
        }

        Crashlytics.setInt(CRASHLYTICS_KEY_PRIORITY, priority)
        Crashlytics.setString(CRASHLYTICS_KEY_TAG, tag)
        Crashlytics.setString(CRASHLYTICS_KEY_MESSAGE, message)

        // With no throwable, the message is wrapped in a new Exception so a report is still filed,
        // and its stack trace is captured inside this method.
        if (t == null) {
            Crashlytics.logException(Exception(message))
        } else {
            Crashlytics.logException(t)
        }

    }

    companion object {
        private const val CRASHLYTICS_KEY_MESSAGE = "message"
        private const val CRASHLYTICS_KEY_PRIORITY = "priority"
        private const val CRASHLYTICS_KEY_TAG = "tag"
    }

}
