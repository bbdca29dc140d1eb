package com.eltevel

import android.content.Context
import androidx.multidex.MultiDexApplication
import com.chibatching.kotpref.Kotpref
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.android.gms.ads.MobileAds
import org.koin.android.ext.android.startKoin
import timber.log.Timber

class MyApplication : MultiDexApplication() {

    /**
     * Runs once per process before any activity, so these libraries are ready for every component.
     */
    override fun onCreate() {
        super.onCreate()
        // Planted first so the initialisation steps after it can log.
        Timber.plant(CrashlyticsTree())
        val context = this as Context
        Fresco.initialize(context)
        MobileAds.initialize(context, getString(R.string.id_ad_app))
        Kotpref.init(context)
        startKoin(context, listOf(retrofitModule, androidContextModules))
    }
}
