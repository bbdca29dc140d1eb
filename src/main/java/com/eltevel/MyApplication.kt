/*
 * Sets up process-wide libraries when the application starts: Timber logging through
 * CrashlyticsTree, the Fresco image pipeline, mobile ads with the app id from resources, Kotpref
 * preferences, and Koin with the Retrofit and Android context modules.
 */
package com.eltevel

import androidx.multidex.MultiDexApplication
import com.chibatching.kotpref.Kotpref
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.android.gms.ads.MobileAds
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImageTranscoderType
import com.facebook.imagepipeline.core.MemoryChunkType
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import timber.log.Timber

class MyApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        // The tree is planted first, so log calls made during the later setup steps go through
        // CrashlyticsTree.
        Timber.plant(CrashlyticsTree())
        val context = this
        // Java memory, transcoder and decoding: the native pipeline's libraries don't load everywhere
        Fresco.initialize(context, ImagePipelineConfig.newBuilder(context)
            .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
            .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
            .experiment().setNativeCodeDisabled(true)
            .build())
        MobileAds.initialize(context, getString(R.string.id_ad_app))
        Kotpref.init(context)
        startKoin {
            // Makes the application context available to Koin definitions.
            androidContext(context)
            modules(listOf(retrofitModule, androidContextModules))
        }
    }
}
