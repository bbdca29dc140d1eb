/*
 * Reports whether the device is connected or connecting by reading the network info again on each
 * access.
 */
package com.eltevel.core.platform

import android.content.Context
import com.eltevel.core.extensions.getNetworkInfo

class NetworkHandler(private val context: Context) {
    val isConnected: Boolean?
        get() {
            val networkInfo = context.getNetworkInfo()
            // Null, not false, when no network info is available.
            return networkInfo?.isConnectedOrConnecting
        }
}
