/*
 * End action of the wallpaper fade, which hides the confirmation image.
 */
package com.eltevel

import com.eltevel.core.extensions.hide

internal class WallpaperSetHideRunnable(private val fade: WallpaperSetFadeRunnable) : Runnable {

    override fun run() = fade.activity.ivWallpaperSet.hide()
}
