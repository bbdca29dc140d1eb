/*
 * Tests network rules under Robolectric with real objects: the ping result and its failures, the
 * failure types of the repositories, how a use case delivers a failure, and the entry counter in
 * user preferences. Going offline clears the active network in the shadow connectivity manager,
 * which NetworkHandler then sees.
 */
package com.eltevel

import android.net.ConnectivityManager
import android.util.DisplayMetrics
import com.eltevel.core.exception.Failure
import com.eltevel.core.exception.NetworkConnectionException
import com.eltevel.core.exception.PingException
import com.eltevel.core.functional.Either
import com.eltevel.core.interactor.UseCase
import com.eltevel.core.platform.AppContextProvider
import com.eltevel.core.platform.NetworkHandler
import com.eltevel.core.platform.UserPreferences
import com.eltevel.features.ping.PingProcessor
import com.eltevel.features.serverdata.ServerInfoService
import com.eltevel.features.serverdata.ServerRepository
import com.eltevel.features.wallpapers.GetWallpapers
import com.eltevel.features.wallpapers.WallpapersRepository
import com.eltevel.features.wallpapers.WallpapersService
import com.eltevel.models.Server
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.ServerSocket

class NetworkRulesTest : AppTest() {

    /**
     * Built from the same application that owns the shadow connectivity manager, so goOffline
     * affects it.
     */
    private val network = NetworkHandler(app)

    private fun goOffline() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    private fun ping(path: String): Long = runBlocking {
        // The server carries only an address and a status URL; the path picks which backend
        // response the ping gets.
        PingProcessor(network).pingServer(Server().apply { address = "wallpapers.example"; serverStatusUrl = "http://wallpapers.example$path" })
    }

    private fun assertPingFails(path: String, message: String) {
        try {
            ping(path)
            fail("ping of $path succeeded")
        } catch (e: PingException) {
            assertEquals(message, e.message)
        }
    }

    @Test
    fun pingNeedsTheBodyOkFromA2xxAndAConnection() {
        backend.start()
        // A reachable server that answers OK gives a non-negative ping time.
        assertTrue(ping("/status") >= 0)
        // /exit answers with a 2xx status but its body is not OK, so the ping fails as unhealthy.
        assertPingFails("/exit", "Server is not health")
        // A non-2xx status fails with a different message.
        assertPingFails("/missing", "Failed to fetch status")
        // A server that takes the request and never answers counts as 2000 ms, at the timeout.
        ServerSocket(0).use { stalled -> assertEquals(2000L, ping(":${stalled.localPort}/status")) }
        goOffline()
        try {
            ping("/status")
            fail("offline ping succeeded")
        } catch (expected: NetworkConnectionException) {
        }
        // Three requests reach the backend, /status, /exit and /missing; the stalled socket and
        // the offline ping do not.
        assertEquals(3, backend.requests.size)
    }

    /**
     * A Gson converter without a shared client, which is enough for one-off services in a test.
     */
    private fun retrofit(baseUrl: String) = Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build()

    @Test
    fun repositoriesFailWithServerErrorOnNon2xxAndNetworkConnectionOffline() {
        backend.start()
        val missing = WallpapersRepository.Network(network, WallpapersService(retrofit("http://wallpapers.example/missing/")))
        // A non-2xx answer becomes Failure.ServerError rather than a thrown exception.
        assertTrue((missing.wallpapers() as Either.Left).a is Failure.ServerError)

        goOffline()
        val settings = ServerRepository.Network(network, AppContextProvider(app),
            UserPreferences(app.getSharedPreferences("test", 0)), ServerInfoService(retrofit("http://wallpapers.example/")))
        // Offline, initialData returns NetworkConnection without sending a request, which the
        // single recorded request confirms.
        assertTrue((settings.initialData(DisplayMetrics()) as Either.Left).a is Failure.NetworkConnection)
        assertTrue(backend.requests.single().startsWith("/missing/wallpapers"))
    }

    @Test
    fun useCaseHandsTheFailureBackOnTheCallersScope() {
        goOffline()
        val getWallpapers = GetWallpapers(WallpapersRepository.Network(network, WallpapersService(retrofit("https://api.example/"))))
        var failure: Failure? = null
        // The failure arrives on MainScope's main thread, which waitUntil reaches by idling the
        // looper.
        getWallpapers.execute(MainScope(), UseCase.None(), { fail("no result offline") }, { failure = it })
        waitUntil { failure != null }
        assertTrue(failure is Failure.NetworkConnection)
    }

    @Test
    fun entryCountStartsAtOneAndCountsEachEntry() {
        val preferences = UserPreferences(app.getSharedPreferences("entries", 0))
        // The count starts at 1 and the first increase leaves it at 1, so only the second entry
        // raises it to 2.
        assertEquals(1, preferences.getEnterCount())
        preferences.increaseEnterCount()
        assertEquals(1, preferences.getEnterCount())
        preferences.increaseEnterCount()
        assertEquals(2, preferences.getEnterCount())
    }
}
