/*
 * Relays every connectivity broadcast as a Boolean to the observers of the shared ObservableObject
 * instance; a null active network counts as false.
 */
package com.eltevel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.eltevel.core.extensions.getNetworkInfo

/**
 * Reports each connectivity change to ObservableObject: true when connected.
 */
class InternetBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        ObservableObject.getInstance().updateValue(context.getNetworkInfo()?.isConnected == true)
    }
}
