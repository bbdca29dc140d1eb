/*
 * Persists two boolean flags and two int counters through Kotpref, each under its own key; the
 * flags default to true and the counters to 1.
 */
package com.eltevel

import com.chibatching.kotpref.KotprefModel

object Preferences: KotprefModel() {

    var firstTime: Boolean
    by booleanPref(true, "first_time" )

    var firstTimeExit: Boolean
    by booleanPref(true, "first_time_exit" )

    var exitCount: Int
            by intPref(1, "exitCount")

    var exitDialogCounter: Int
            by intPref(1, "exit_dialog_counter")
}
