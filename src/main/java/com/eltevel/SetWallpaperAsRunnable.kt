/*
 * Starts a DownloadTask for the activity's current wallpaper and stores it on the activity. Only
 * when the download succeeds does it ask the activity's responder to set that wallpaper, and it
 * may then show a full-screen ad.
 */
package com.eltevel

import com.eltevel.tasks.DownloadTask
import com.eltevel.tasks.TaskListener
import kotlinx.android.synthetic.main.activity_main.circleProgressBar

/**
 * Downloads the current wallpaper, then offers the system "Set As" chooser for it.
 */
internal class SetWallpaperAsRunnable(private val activity: MainActivity, private val shouldShowAd: Boolean) : Runnable {

    override fun run() {
        activity.setWallpaperAsTask = DownloadTask(activity.circleProgressBar, activity.getCurrentId(), object : TaskListener {
            override fun onTaskFinished(success: Boolean, wallpaperId: String) {
                if (!success) {
                    return
                }
                // Uses the id the task reports, which is the one it downloaded even if the pager
                // has moved on since.
                activity.responder!!.setAsWallpaper(wallpaperId)
                if (shouldShowAd && Config.fullAddAfterMore.contains(Constants.POST)) {
                    activity.showAd()
                }
            }
        })
        activity.setWallpaperAsTask!!.execute()
    }
}
