/*
 * Builds a plain ad request with nothing extra set on the builder.
 */
package com.eltevel

import android.content.Context
import com.google.android.gms.ads.AdRequest

object Utils {
    fun createAdRequest(context: Context): AdRequest = AdRequest.Builder().build()
}
