/*
 * Holds app-wide settings, most of them ad switches and ad timing, in a singleton that starts with
 * defaults and is filled from a server InitialResponse by setData. Most properties have private
 * setters, so only setData changes them, while server and serverStats are writable from anywhere.
 * setData ends by rebuilding the AdBlockerStack queue, which reads fullAdConfiguration.
 */
package com.eltevel

import com.eltevel.models.InitialResponse
import com.eltevel.models.Server

object Config {
    val DEBUG = false
    var enableAdsOnBottom = false
        private set
    var enableAdsOnTopOfActions = false
        private set
    var enableDownloadButton = false
        private set
    var enableFullscreenAdOnSet = false
        private set
    var fullAdGlobalLimiterSeconds = 0L
        private set
    var fullAdFrequency = 5
        private set
    var fullAdAfterSettingWallpaper = ""
        private set
    var fullAddAfterDownload = ""
        private set
    var fullAdAfterShare = ""
        private set
    var fullAddAfterMore = ""
        private set
    var notificationUrl = ""
        private set
    var shareText = ""
        private set
    var blockAndRedirectPackageName = ""
        private set
    var server = Server()
    var listNew = ""
        private set
    var listTop = ""
        private set
    var fullAdPreLoadTime = 2L
        private set
    /**
     * AdBlockerStack reads this as a per-character pattern, where '1' means show an ad and any
     * other character means skip, so "10" alternates show and skip.
     */
    var fullAdConfiguration = "10"
        private set
    var serverStats: List<Pair<Server, Long>> = listOf()

    fun setData(data: InitialResponse) {
        server = data.defaultServer
        shareText = data.shareText
        enableFullscreenAdOnSet = data.enableFullscreenAdOnSet
        enableAdsOnBottom = data.enableAdsOnBottom
        enableAdsOnTopOfActions = data.enableAdsOnTopOfActions
        fullAdAfterSettingWallpaper = data.fullAdAfterSettingWallpaper
        fullAddAfterDownload = data.fullAddAfterDownload
        fullAddAfterMore = data.fullAddAfterMore
        fullAdAfterShare = data.fullAdAfterShare
        blockAndRedirectPackageName = data.blockAndRedirectPackageName
        enableDownloadButton = data.enableDownloadButton
        notificationUrl = data.notificationUrl
        listNew = data.listNew
        listTop = data.listTop

        // While DEBUG is true, these four ad frequency, timing and pattern fields keep their local
        // defaults and ignore the server values.
        if (!DEBUG) {
            fullAdFrequency = data.fullAdFrequency
            fullAdPreLoadTime = data.fullAdPreLoadTime
            fullAdGlobalLimiterSeconds = data.fullAdGlobalLimiterSeconds
            fullAdConfiguration = data.fullAdConfiguration
        }

        // This must come after fullAdConfiguration is assigned, because refresh takes its default
        // argument from that property when it is called.
        AdBlockerStack.refresh()
    }
}
