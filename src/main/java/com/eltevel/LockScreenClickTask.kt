/*
 * Sets the image on the pager's current page as the lock-screen wallpaper, showing a progress
 * indicator while it works. The bitmap comes from the adapter's fragment for the current item, is
 * resized by the activity and is passed to WallpaperManager on a background dispatcher. Only when
 * that returns true does the activity show a message, record the current id with its responder and
 * play the lock-screen animation.
 */
package com.eltevel

import android.app.WallpaperManager
import android.os.Build
import androidx.lifecycle.coroutineScope
import androidx.viewpager.widget.ViewPager
import com.wang.avi.AVLoadingIndicatorView
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class LockScreenClickTask(private val activity: MainActivity, private val shouldShowAd: Boolean) : Runnable {

    override fun run() {
        // The coroutine is tied to the activity's lifecycle, so it is cancelled if the activity is
        // destroyed.
        activity.lifecycle.coroutineScope.launch {
            activity.findViewById<AVLoadingIndicatorView>(R.id.progressBarSettingWallpaper).smoothToShow()
            val changed = withContext(Dispatchers.Default) {
                val fragment = activity.adapter!!.getFragment(activity.findViewById<ViewPager>(R.id.viewPager).currentItem)
                val imageBitmap = fragment.getBitmap(false)
                try {
                    val resizedBitmap = activity.resizeImageForImageView(imageBitmap)
                    // setBitmap with FLAG_LOCK exists only from API 24 (N), so on older devices
                    // this step is skipped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        WallpaperManager.getInstance(activity).setBitmap(resizedBitmap, null, true, WallpaperManager.FLAG_LOCK)
                    }
                    if (shouldShowAd && Config.fullAdAfterSettingWallpaper.contains(Constants.POST)) {
                        activity.showAd()
                    }
                    true
                } catch (e: IOException) {
                    e.printStackTrace()
                    false
                }
            }
            // A failed set is neither announced nor reported.
            if (changed) {
                activity.showMessage(R.string.wallpaper_changed)
                activity.responder!!.setInstantWallpaper(activity.getCurrentId())
                activity.animateLockscreenSet()
            }
            activity.findViewById<AVLoadingIndicatorView>(R.id.progressBarSettingWallpaper).smoothToHide()
        }
    }
}
