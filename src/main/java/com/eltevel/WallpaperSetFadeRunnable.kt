/*
 * Fades the wallpaper confirmation image to transparent over one second, after a half-second
 * delay, then hides it.
 */
package com.eltevel

import android.view.animation.AccelerateInterpolator

internal class WallpaperSetFadeRunnable(val activity: MainActivity) : Runnable {

    override fun run() {
        activity.ivWallpaperSet.animate().alpha(0F).setDuration(1000).setStartDelay(500).setInterpolator(AccelerateInterpolator()).withEndAction(WallpaperSetHideRunnable(this)).start()
    }
}
