/*
 * Robolectric tests of leaving the app. The back key first closes the actions or leaves
 * favourites. It then shows the rate dialog on early presses, and later the exit dialog built from
 * the backend's exit messages.
 */
package com.eltevel

import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LeavingTest : AppTest() {

    /**
     * Dialogs are looked up by fragment tag; null means the dialog is not shown.
     */
    private fun dialog(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    @Test
    fun backShowsTheRateDialogThenTheExitMessagesThatOpenTheStore() {
        launch()
        // The exit messages are fetched after launch, so the test waits for that request before
        // pressing back.
        waitUntil { backend.requests.any { it.startsWith("/exit?app=wallpapers_3d") } }
        idle(200)
        // The rate dialog shows on each of the first two presses, and it is dismissed before the
        // next press.
        repeat(2) {
            activity.onBackPressed()
            idle(50)
            assertTrue(dialog("rateAppDialog")!!.dialog!!.isShowing)
            dialog("rateAppDialog")!!.dismiss()
            idle(50)
        }

        activity.onBackPressed()
        idle(300)
        val exitDialog = dialog("exitDialog")!!
        val messages = exitDialog.requireView().findViewById<LinearLayout>(R.id.exitContainer)
        // The two messages come from the backend's exit response; tapping the first opens its
        // store link.
        assertEquals(2, messages.childCount)
        messages.getChildAt(0).performClick()
        assertEquals(Uri.parse("market://details?id=com.example.wallpapers.dark"), shadowOf(activity).nextStartedActivity.data)

        exitDialog.requireView().findViewById<View>(R.id.btnExit).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun rateBannerOpensTheStoreAndTheRateDialogIsNotShownAgain() {
        launch()
        activity.onBackPressed()
        idle(50)
        dialog("rateAppDialog")!!.requireView().findViewById<View>(R.id.ivBanner).performClick()
        // Tapping the banner opens a store page, and afterwards the rate dialog is not shown
        // again.
        assertEquals("play.google.com", shadowOf(activity).nextStartedActivity.data!!.host)
        dialog("rateAppDialog")!!.dismiss()
        idle(50)
        waitUntil { backend.requests.any { it.startsWith("/exit?") } }
        idle(200)
        activity.onBackPressed()
        idle(300)
        // The next back press skips the rate dialog and goes straight to the exit dialog.
        assertNull(dialog("rateAppDialog"))
        assertEquals(2, dialog("exitDialog")!!.requireView().findViewById<LinearLayout>(R.id.exitContainer).childCount)
    }

    @Test
    fun backClosesTheActionsThenLeavesFavoritesBeforeAnyDialog() {
        launch()
        click(R.id.ibShowActions)
        activity.onBackPressed()
        // 600 ms lets the actions finish closing.
        idle(600)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ibShowActions).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.actionsButtonContainer).visibility)

        click(R.id.btnFavor)
        activity.onBackPressed()
        idle(50)
        // Back from favourites returns to the first page of the new list, and no dialog is shown.
        assertEquals("1/5", text(R.id.tvPageCounter))
        assertEquals(backend.listNew()[0], activity.getCurrentId())
        assertNull(dialog("rateAppDialog"))
    }
}
