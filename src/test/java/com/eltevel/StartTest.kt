package com.eltevel

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.widget.ToggleButton
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class StartTest : AppTest() {

    @Test
    fun startAsksForTheSettingsAndShowsTheNewList() {
        launch()
        assertEquals("1/5", text(R.id.tvPageCounter))
        assertTrue(activity.findViewById<ToggleButton>(R.id.btnNews).isChecked)
        assertEquals(backend.listNew()[0], activity.getCurrentId())
        // first throws if no settings request was made; the request itself is the failure message.
        val request = backend.requests.first { it.startsWith("/android/serwery.php?") }
        assertTrue(request, request.contains("app=wallpapers_3d") && request.contains("wejsc=1") && request.contains("ppi="))
    }

    @Test
    fun offlineStartShowsTheNoInternetDialogAndConnectingLoadsTheList() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetworkInfo
        // The old network is kept so it can be restored later; with none active, the app sees no
        // connection.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        backend.start()
        // The activity is set up only after the network is removed, so it starts offline.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("Turn on Wi-Fi", dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).text)
        assertEquals("Try again", dialog.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).text)

        // A connectivity broadcast while still offline must load nothing: the counter stays empty
        // and actions only give a toast.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle(50)
        click(R.id.ibShowActions)
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        assertEquals("", text(R.id.tvPageCounter))

        shadowOf(connectivity).setActiveNetworkInfo(network)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitUntil { text(R.id.tvPageCounter) == "1/5" }
        assertFalse(dialog.isShowing)
    }

    @Test
    fun recreatedActivityKeepsItsListAndPosition() {
        launch()
        click(R.id.btnTop)
        activity.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        idle(50)
        controller.recreate()
        // Page index 2 shows as 3/5, and both the top list and the position must survive
        // recreation.
        waitUntil { text(R.id.tvPageCounter) == "3/5" }
        assertTrue(activity.findViewById<ToggleButton>(R.id.btnTop).isChecked)
        assertEquals(backend.listTop()[2], activity.getCurrentId())
        // ObservableObject is one shared instance, so a destroyed activity that kept its observer
        // would make this 2.
        assertEquals("only the new activity hears the connection", 1, ObservableObject.getInstance().countObservers())
    }

    @Test
    fun blockAndRedirectOpensTheOtherAppsStorePageAndCloses() {
        // Backend sends a copy of settings in the serwery.php answer, so the setting must be added
        // before launch.
        backend.settings.addProperty("blokuj_i_przekieruj", "com.example.other")
        launch()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Uri.parse("market://details?id=com.example.other"), intent.data)
        // Infix and binds tighter than !=, so this tests the NEW_TASK bit.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(activity.isFinishing)
    }
}
