/*
 * Base class for the app tests, run under Robolectric with native graphics. Before each test it
 * fixes the device id and points external storage at one temp folder. launch starts the backend
 * and the real activity lifecycle. After each test it stops Koin, clears preferences and logging
 * trees, drops the observers of the shared ObservableObject and stops the backend, because all of
 * these outlive a single test in the same process.
 */
package com.eltevel

import android.app.Application
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import standin.Backend
import timber.log.Timber
import java.io.File
import java.time.Duration

/**
 * Starts the app as Android does, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {
    val backend = Backend()
    /**
     * Set only by launch, so reading activity fails in a test that has not launched.
     */
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUpDevice() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test-device")
        // One shared storage as on a device: Constants keeps the first test's Pictures folder, and
        // the FileProvider serves it from the external storage root.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath())
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE.toPath())
    }

    @After
    fun tearDown() {
        stopKoin()
        Preferences.clear()
        Timber.uprootAll()
        // The singleton keeps observers from earlier activities; without this step they would
        // receive a later test's connection updates.
        ObservableObject.getInstance().deleteObservers()
        backend.stop()
    }

    /** Starts the backend and the app, and waits for the first list. */
    fun launch(): MainActivity {
        backend.start()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // A non-empty page counter is the sign that the first list has arrived; the extra 200 ms
        // lets pending UI work run.
        waitUntil { text(R.id.tvPageCounter).isNotEmpty() }
        idle(200)
        return activity
    }

    fun text(id: Int): String = activity.findViewById<TextView>(id).text.toString()

    fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        // Each click advances the looper by 50 ms so that the work the click posts gets to run.
        idle(50)
    }

    fun idle(millis: Long) {
        // Moves the paused main looper's clock forward and runs everything that falls due in that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    fun waitUntil(condition: () -> Boolean) {
        // At most 300 rounds of 50 ms of looper time plus 20 ms of real sleep: about 15 s of
        // looper time and 6 s of wall time before it fails. The real sleep gives background
        // threads and the backend time to make progress.
        repeat(300) {
            if (condition()) return
            idle(50)
            Thread.sleep(20)
        }
        fail("timed out")
    }

    companion object {
        val STORAGE: File = File(System.getProperty("java.io.tmpdir"), "wallpapers-storage").apply { mkdirs() }
    }
}
