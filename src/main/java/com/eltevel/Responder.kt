/*
 * Carries out wallpaper actions for the main activity and reports each one to the server with a
 * GET whose result is ignored. Every report builds its URL from a template in Config.server,
 * replacing [ID] with the wallpaper id and [GID] with the device's ANDROID_ID. It then adds a
 * JsonObjectRequest with empty listeners to the shared Volley queue, so responses and errors are
 * dropped. setAsWallpaper hands a saved file to the system chooser, and downloadComplete shows a
 * message and updates the gallery. setInstantWallpaper and onLikeClicked only report.
 */
package com.eltevel

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.webkit.MimeTypeMap
import android.widget.Toast

import androidx.core.content.FileProvider

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest

import org.json.JSONObject

import java.io.File

@SuppressLint("HardwareIds")
class Responder(private val mainActivity: MainActivity) {

    private val queue: RequestQueue

    init {
        queue = MyRequestQueue.getInstance(mainActivity.applicationContext).requestQueue
    }

    fun setAsWallpaper(wallpaperId: String) {

        val sdkVersion = Build.VERSION.SDK_INT
        val file = File(Constants.SAVE_WALLPAPERS_DIRECTORY, "$wallpaperId.jpg")
        val uri: Uri
        if (sdkVersion >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mainActivity, mainActivity.packageName + ".provider", file)
        } else {
            uri = Uri.fromFile(file)
        }
        // Figure out type of attachment based on extension
        val myMime = MimeTypeMap.getSingleton()

        val newIntent = Intent(Intent.ACTION_ATTACH_DATA)
        // The extension is the text after the last dot, here always "jpg", which maps to
        // image/jpeg.
        val mimeType = myMime.getMimeTypeFromExtension(
                file.toString().substring(file.toString().lastIndexOf(".") + 1))

        // Grant URI access to every app that can handle the intent
        if (sdkVersion >= Build.VERSION_CODES.N) {
            // Grants read and write access on the URI to the package of each activity that
            // resolves the intent, since those apps could not open a content URI otherwise.
            for (info in mainActivity.packageManager.queryIntentActivities(newIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
                val packageName = info.activityInfo.packageName
                mainActivity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }
        newIntent.setDataAndType(uri, mimeType)


        newIntent.putExtra("mimeType", mimeType)


        newIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)


        mainActivity.startActivityForResult(Intent.createChooser(newIntent, "Set As"), MainActivity.REQUEST_DOWNLOAD_WALLPAPER)

        // This report is queued as soon as the chooser opens, whether or not the user goes on to
        // set the wallpaper. The !! throws if the template is null.
        val headerUrl = (Config.server.reportWallpaperSet!!).replace("[ID]", wallpaperId)
        val device_id = Settings.Secure.getString(mainActivity.contentResolver, Settings.Secure.ANDROID_ID)
        val url = headerUrl.replace("[GID]", device_id)

        val request = JsonObjectRequest(Request.Method.GET, url, null,
                Response.Listener<JSONObject> {}, Response.ErrorListener {})

        queue.add(request)
    }


    fun downloadComplete(success: Boolean, wallpaperId: String) {
        // On failure only the toast appears: nothing is added to the gallery and no download
        // report is sent.
        if (!success) {
            Toast.makeText(mainActivity, "Download failed, check internet connection", Toast.LENGTH_SHORT).show()
            return
        }
        // With POST the message is handed to showAd as a Runnable, and with NONE it is shown at
        // once. Any other value shows no message here, but the gallery update and report still
        // run.
        if (Config.fullAddAfterDownload == Constants.POST)
            mainActivity.showAd(Runnable { mainActivity.showMessage(R.string.message_on_download_complete) })
        else if (Config.fullAddAfterDownload == Constants.NONE)
            mainActivity.showMessage(R.string.message_on_download_complete)

        mainActivity.addPicToGallery(wallpaperId)
        mainActivity.notifyWallpaperDownloaded(wallpaperId)

        // report
        val headerUrl = (Config.server.reportDownload!!).replace("[ID]", wallpaperId)
        val device_id = Settings.Secure.getString(mainActivity.contentResolver, Settings.Secure.ANDROID_ID)
        val url = headerUrl.replace("[GID]", device_id)

        val request = JsonObjectRequest(Request.Method.GET, url, null,
                Response.Listener<JSONObject> {}, Response.ErrorListener {})

        queue.add(request)
    }

    /**
     * Sends the same URL as the report in setAsWallpaper for a given id and device.
     */
    fun setInstantWallpaper(wallpaperId: String) {
        // report
        val headerUrl = (Config.server.reportWallpaperSet!!).replace("[ID]", wallpaperId)
        val device_id = Settings.Secure.getString(mainActivity.contentResolver, Settings.Secure.ANDROID_ID)
        val url = headerUrl.replace("[GID]", device_id)

        val request = JsonObjectRequest(Request.Method.GET, url, null,
                Response.Listener<JSONObject> {}, Response.ErrorListener {})

        queue.add(request)

    }


    /**
     * [ID] is replaced before [ID_APP], but "[ID]" is not a substring of "[ID_APP]", so the order
     * does not matter. The like flag becomes the text "true" or "false" in place of [LUBI].
     */
    fun onLikeClicked(wallpaperId: String, like: Boolean) {

        // report

        val headerUrl = (Config.server.reportLike!!).replace("[ID]", wallpaperId).replace("[ID_APP]", mainActivity.getString(R.string.id_app))
        val device_id = Settings.Secure.getString(mainActivity.contentResolver, Settings.Secure.ANDROID_ID)
        val url = headerUrl.replace("[GID]", device_id).replace("[LUBI]", like.toString())

        val request = JsonObjectRequest(Request.Method.GET, url, null,
                Response.Listener<JSONObject> {}, Response.ErrorListener {})

        queue.add(request)
    }

    companion object {

        private val TAG = "Responder"
    }
}
