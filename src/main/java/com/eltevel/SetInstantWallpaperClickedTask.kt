/*
 * Sets the image on the pager's current page as the wallpaper, with a progress indicator showing
 * meanwhile. Loading, resizing and setting the bitmap run on a background dispatcher. Unlike the
 * lock-screen task, there is no success flag: once the block returns, the message, id recording
 * and wallpaper animation always follow on the main thread.
 */
package com.eltevel

import android.app.WallpaperManager
import androidx.lifecycle.coroutineScope
import androidx.viewpager.widget.ViewPager
import com.wang.avi.AVLoadingIndicatorView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SetInstantWallpaperClickedTask(private val activity: MainActivity, private val shouldShowAd: Boolean) : Runnable {

    override fun run() {
        activity.lifecycle.coroutineScope.launch {
            activity.findViewById<AVLoadingIndicatorView>(R.id.progressBarSettingWallpaper).smoothToShow()
            withContext(Dispatchers.Default) {
                val fragment = activity.adapter!!.getFragment(activity.findViewById<ViewPager>(R.id.viewPager).currentItem)
                val imageBitmap = fragment.getBitmap(false)
                val resizedBitmap = activity.resizeImageForImageView(imageBitmap)
                // Called with no flags, this sets the system wallpaper.
                WallpaperManager.getInstance(activity).setBitmap(resizedBitmap)
                // The full ad is shown only when it was requested and
                // Config.fullAdAfterSettingWallpaper contains Constants.POST.
                if (shouldShowAd && Config.fullAdAfterSettingWallpaper.contains(Constants.POST)) {
                    activity.showAd()
                }
            }
            activity.showMessage(R.string.wallpaper_changed)
            activity.responder!!.setInstantWallpaper(activity.getCurrentId())
            activity.animateWallpaperSet()
            activity.findViewById<AVLoadingIndicatorView>(R.id.progressBarSettingWallpaper).smoothToHide()
        }
    }
}
