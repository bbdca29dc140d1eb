/*
 * Reads the active network from ConnectivityManager; null means there is no active network, and
 * callers treat that as offline.
 */
package com.eltevel.core.extensions

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

fun Context.getNetworkInfo(): NetworkInfo? =
    (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
