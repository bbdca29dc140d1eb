/*
 * Supplies the app id from string resources and the device's current default language code; both
 * are read again on each access.
 */
package com.eltevel.core.platform

import android.content.Context
import com.eltevel.R
import java.util.Locale

/**
 * What the settings request says of this app and its user.
 */
class AppContextProvider(private val context: Context) {
    val appId: String
        get() = context.getString(R.string.id_app)

    val lang: String
        get() = Locale.getDefault().language
}
