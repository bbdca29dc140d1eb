/*
 * Robolectric tests of browsing: swiping pages with full-screen ads, the list menu, the page
 * number dialog, and ad placement around setting a wallpaper. Ads are counted from log lines with
 * tag Ads. Backend settings are changed before launch, so the app's first settings request already
 * carries them.
 */
package com.eltevel

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ToggleButton
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

class BrowseTest : AppTest() {

    private val pager: ViewPager get() = activity.findViewById(R.id.viewPager)

    private fun adsOpened() = ShadowLog.getLogsForTag("Ads").count { it.msg == "onAdOpened" }

    private fun adsLoaded() = ShadowLog.getLogsForTag("Ads").count { it.msg == "onAdLoaded" }

    @Test
    fun swipingShowsEachWallpaperAndEverySecondChangeShowsAnAdAfterThePreloadScreen() {
        backend.settings.addProperty("reklama_full_ilosc", 2)
        backend.settings.addProperty("reklama_full_opcja_przerwa_sekund", 0)
        launch()
        pager.currentItem = 1
        idle(50)
        // The counter is one-based: item 1 of five pages reads 2/5.
        assertEquals("2/5", text(R.id.tvPageCounter))
        val id = backend.listNew()[1]
        assertEquals(id, activity.getCurrentId())
        // Showing a page fetches that page's big image from the backend.
        waitUntil { backend.requests.contains("/images/big/$id.jpg") }
        // A single page change shows no ad.
        assertEquals(0, adsOpened())

        pager.currentItem = 2
        idle(50)
        // On the second change the preload screen appears first, the ad opens within the next
        // second, and the screen is gone 2.5 s after the change.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.adFullscreenPreloadContainer).visibility)
        idle(1000)
        assertEquals(1, adsOpened())
        idle(1500)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.adFullscreenPreloadContainer).visibility)

        pager.currentItem = 3
        // Two quick changes with no idle between them still lead to one more ad once 2.5 s have
        // passed.
        pager.currentItem = 4
        idle(2500)
        assertEquals("the closed ad is followed by the next", 2, adsOpened())
    }

    @Test
    fun menuPicksOneListAtATimeAndEmptyFavoritesShowTheirView() {
        launch()
        click(R.id.toggleMenu)
        // 600 ms lets the menu finish opening before the favourites button is checked.
        idle(600)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnFavor).visibility)

        click(R.id.btnTop)
        assertEquals(backend.listTop()[0], activity.getCurrentId())
        // The three list buttons act as a single choice: only the one picked stays checked.
        assertEquals(listOf(false, true, false), listOf(R.id.btnNews, R.id.btnTop, R.id.btnFavor)
            .map { activity.findViewById<ToggleButton>(it).isChecked })

        click(R.id.btnFavor)
        // An empty list reads 0/0.
        assertEquals("0/0", text(R.id.tvPageCounter))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutNoFavorites).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.actionContainer).visibility)

        click(R.id.btnFavor)
        assertTrue("a checked list stays checked", activity.findViewById<ToggleButton>(R.id.btnFavor).isChecked)
    }

    private fun enterNumber(number: String) {
        click(R.id.tvPageCounter)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        findEditText(dialog.window!!.decorView)!!.setText(number)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(50)
    }

    /**
     * Walks the dialog's view tree depth-first and returns the first EditText it meets, or null if
     * the tree has none.
     */
    private fun findEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEditText(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun numberDialogMovesThePager() {
        launch()
        enterNumber("3")
        assertEquals("3/5", text(R.id.tvPageCounter))
        // Number 3 maps to index 2, because the dialog takes a one-based page.
        assertEquals(backend.listNew()[2], activity.getCurrentId())
    }

    @Test
    fun numberDialogClampsToTheCountAndRejectsAWrongEntry() {
        launch()
        enterNumber("99")
        // 99 is beyond the five pages, so the pager lands on the last one.
        assertEquals("5/5", text(R.id.tvPageCounter))
        enterNumber("x")
        assertEquals("Wrong number", ShadowToast.getTextOfLatestToast())
        // A rejected entry leaves the page where it was.
        assertEquals("5/5", text(R.id.tvPageCounter))
    }

    @Test
    fun adPlacementBeforeSettingRunsTheAdFirstAndTheGlobalLimitBlocksTheNext() {
        backend.settings.addProperty("reklama_full_ustaw", "przed")
        backend.settings.addProperty("reklama_full_opcja_pokaz", "1")
        launch()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.adViewBottom).visibility)
        click(R.id.ibShowActions)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.adViewTop).visibility)

        click(R.id.btnSetWallpaper)
        // With placement before setting, the ad opens at the click, before the set report arrives.
        assertEquals(1, adsOpened())
        waitUntil { backend.reports["set:${activity.getCurrentId()}"] == 1 }
        assertEquals("the next ad is loaded once the first closes", 2, adsLoaded())

        click(R.id.btnSetWallpaper)
        waitUntil { backend.reports["set:${activity.getCurrentId()}"] == 2 }
        // A second set within the global limit opens no new ad, and the activity stays open.
        assertEquals(1, adsOpened())
        assertFalse(activity.isFinishing)
    }
}
