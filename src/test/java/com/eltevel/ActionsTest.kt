/*
 * Robolectric tests for the action buttons of the wallpaper on screen. Each test launches the app,
 * opens the actions and then checks one of them: the favourite toggle, setting the home or lock
 * screen wallpaper, downloading, Set As or sharing. Results are checked on the device side,
 * through preferences, the wallpaper manager, files, notifications, toasts and chooser intents,
 * and through the reports and requests the backend records.
 */
package com.eltevel

import android.Manifest
import android.app.NotificationManager
import android.app.WallpaperManager
import android.content.Intent
import android.net.Uri
import android.util.DisplayMetrics
import android.widget.ToggleButton
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.Backend
import java.io.File

class ActionsTest : AppTest() {

    /**
     * Returns the id shown when the actions open; the reports and file names are keyed by it.
     */
    private fun launchWithActions(): String {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        launch()
        click(R.id.ibShowActions)
        return activity.getCurrentId()
    }

    @Test
    fun heartTogglesTheFavoriteAndReportsIt() {
        val id = launchWithActions()
        click(R.id.tglFavorite)
        assertTrue(FavoriteManager(app).isFavorite(id))
        // Reports are counted per action and id, so the second toggle is checked under its own
        // unlike key rather than as a count of 2.
        waitUntil { backend.reports["like:$id"] == 1 }

        click(R.id.tglFavorite)
        assertFalse(FavoriteManager(app).isFavorite(id))
        waitUntil { backend.reports["unlike:$id"] == 1 }
    }

    /**
     * The real metrics include the system bars, so this is the full display height the set
     * wallpaper must match.
     */
    private fun screenHeight() = DisplayMetrics().also { activity.windowManager.defaultDisplay.getRealMetrics(it) }.heightPixels

    private fun assertButtonSetsWallpaperAtScreenHeight(button: Int, which: Int) {
        val id = launchWithActions()
        click(button)
        waitUntil { backend.reports["set:$id"] == 1 }
        assertEquals(screenHeight(), shadowOf(WallpaperManager.getInstance(app)).getBitmap(which)!!.height)
        assertEquals("Wallpaper changed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun homeScreenButtonSetsTheShownWallpaperAtScreenHeight() =
        assertButtonSetsWallpaperAtScreenHeight(R.id.btnSetWallpaper, WallpaperManager.FLAG_SYSTEM)

    @Test
    fun lockScreenButtonSetsTheLockScreenWallpaper() =
        assertButtonSetsWallpaperAtScreenHeight(R.id.btnLockScreen, WallpaperManager.FLAG_LOCK)

    private fun image(id: String): ByteArray {
        // Ids 102 and 105 map to the same file, so a byte match alone cannot tell those two apart.
        val images = mapOf("101" to "red", "102" to "green", "103" to "blue", "104" to "amber", "105" to "green")
        return File(Backend.DATA, "images/${images[id]}.jpg").readBytes()
    }

    @Test
    fun downloadSavesTheWallpaperNotifiesAndReports() {
        val id = launchWithActions()
        click(R.id.btnDownload)
        waitUntil { backend.reports["download:$id"] == 1 }
        // The saved file must match the served image byte for byte.
        assertArrayEquals(image(id), File(Constants.SAVE_WALLPAPERS_DIRECTORY, "$id.jpg").readBytes())
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(Constants.WALLPAPER_DOWNLOADED_CHANNEL_ID, notification.channelId)
        // The notification's tap intent must open those same bytes through a content URI.
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertArrayEquals(image(id), app.contentResolver.openInputStream(open.data!!)!!.readBytes())
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE })
        // Advances the looper so that a toast still queued on the main thread is shown before it
        // is read.
        idle(100)
        assertEquals("Wallpaper downloaded", ShadowToast.getTextOfLatestToast())
    }

    /** Clicks the button and returns the intent of the chooser it opens. */
    private fun chosenIntent(button: Int): Intent {
        click(button)
        // The chooser opens only after asynchronous work, so the test polls for it instead of
        // reading it at once.
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun moreDownloadsTheWallpaperAndOffersSetAs() {
        val id = launchWithActions()
        val setAs = chosenIntent(R.id.btnMore)
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.action)
        assertEquals("image/jpeg", setAs.type)
        assertArrayEquals(image(id), app.contentResolver.openInputStream(setAs.data!!)!!.readBytes())
        // Offering Set As is also reported as a set for this id.
        waitUntil { backend.reports["set:$id"] == 1 }
    }

    @Test
    fun shareOpensTheChooserWithTheImageAndTheConfiguredText() {
        val id = launchWithActions()
        val share = chosenIntent(R.id.btnShare)
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("Wallpaper $id: market://details?id=wallpapers_3d", share.getStringExtra(Intent.EXTRA_TEXT))
        assertNotNull(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // The shared image is fetched from the share path, not from the big image path.
        assertTrue(backend.requests.contains("/images/share/$id.jpg"))
    }
}
