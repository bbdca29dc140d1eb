/*
 * Stores an entry count in shared preferences and reads it back.
 */
package com.eltevel.core.platform

import android.content.SharedPreferences

class UserPreferences(private val prefs: SharedPreferences) {

    companion object {
        private var ENTER_COUNT_KEY = "enterCount"
    }

    /**
     * Reads default to 1 but increments start from 0. With nothing stored, a read gives 1, and
     * after one increment it still gives 1.
     */
    fun getEnterCount(): Int {
        return prefs.getInt(ENTER_COUNT_KEY, 1)
    }

    fun increaseEnterCount() {
        val previous = prefs.getInt(ENTER_COUNT_KEY, 0)
        prefs.edit().putInt(ENTER_COUNT_KEY, previous + 1).apply()
    }
}
