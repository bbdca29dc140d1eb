package com.eltevel

import android.util.Log
import com.eltevel.features.ping.GetFastestServer
import com.eltevel.features.ping.PingProcessor
import com.eltevel.core.exception.Failure
import com.eltevel.core.functional.Either
import com.eltevel.core.platform.NetworkHandler
import com.eltevel.features.wallpapers.WallpapersViewModel
import com.eltevel.models.Server
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import timber.log.Timber

class ServerTest : AppTest() {

    @Test
    fun fastestServerStatsShowAfterTenTapsOnThePrompter() {
        // Config.serverStats outlives a test, so without emptying it the wait below could pass at
        // once on stats from an earlier launch.
        Config.serverStats = listOf()
        launch()
        waitUntil { Config.serverStats.size == 2 }
        assertEquals(listOf("s2.wallpapers.example", "s1.wallpapers.example"), Config.serverStats.map { it.first.address })
        repeat(10) { click(R.id.ivFavoritePrompter) }
        val stats = ShadowToast.getTextOfLatestToast()
        // The toast must keep the order of the stats, with one line per server giving its time in
        // milliseconds; stats doubles as the failure message.
        assertTrue(stats, Regex("s2.wallpapers.example - \\d+ms\ns1.wallpapers.example - \\d+ms").matches(stats))
    }

    /**
     * Backend answers /status with 200 and any other unknown path with 404, so the path chooses
     * whether this server answers its ping.
     */
    private fun server(name: String, path: String, bias: Long, lessThan: Long = 0) = Server().apply {
        address = name
        serverStatusUrl = "http://$name$path"
        pingBias = bias
        this.lessThan = lessThan
    }

    @Test
    fun fastestServerTakesOneUnderItsLessThanAtOnceAndFailsWhenNoneAnswers() {
        backend.start()
        val getFastestServer = GetFastestServer(PingProcessor(NetworkHandler(app)))
        val quick = server("s1.wallpapers.example", "/status", 500, lessThan = 10_000)
        val best = server("s2.wallpapers.example", "/status", 0)
        // Expects quick to be taken despite its bias of 500, because it answers under its lessThan
        // of 10000.
        assertEquals(Either.Right(quick), runBlocking { getFastestServer.run(listOf(quick, best)) })
        // Without a lessThan, the same host's bias of 500 must make it lose to best, whose bias is
        // 0.
        assertEquals(Either.Right(best), runBlocking { getFastestServer.run(listOf(server("s1.wallpapers.example", "/status", 500), best)) })

        val down = server("s3.wallpapers.example", "/missing", 0)
        // The only server gets a 404, so run must give Left; the cast fails the test if it gives
        // Right.
        val failure = runBlocking { getFastestServer.run(listOf(down)) } as Either.Left
        assertTrue(failure.a is Failure.PingError)
    }

    @Test
    fun wallpapersViewModelLoadsTheIdsFromTheBackend() {
        launch()
        val viewModel = GlobalContext.get().get<WallpapersViewModel>()
        viewModel.loadWallpapers()
        waitUntil { viewModel.wallpapers.value != null }
        // Equality also checks order: listNew puts the newest added value first.
        assertEquals(backend.listNew(), viewModel.wallpapers.value)
    }

    @Test
    fun warningsAndErrorsGoToCrashReports() {
        launch()
        // Drops what start-up logged, so only the two lines below are judged.
        ShadowLog.clear()
        Timber.i("just so")
        Timber.w("disk is nearly full")
        val reports = ShadowLog.getLogsForTag("Crashlytics")
        // The stub logs setString as key=value at info and logException at error, so a warning
        // must set its text under message and then end in a report.
        assertTrue(reports.any { it.msg == "message=disk is nearly full" })
        assertTrue(reports.none { it.msg.contains("just so") })
        assertEquals(Log.ERROR, reports.last().type)
    }
}
