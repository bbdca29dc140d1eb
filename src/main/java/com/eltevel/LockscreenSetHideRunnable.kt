/*
 * End action of the lock-screen fade, which hides the confirmation image.
 */
package com.eltevel

import com.eltevel.core.extensions.hide

internal class LockscreenSetHideRunnable(private val fade: LockscreenSetFadeRunnable) : Runnable {

    override fun run() = fade.activity.ivLockscreenSet.hide()
}
