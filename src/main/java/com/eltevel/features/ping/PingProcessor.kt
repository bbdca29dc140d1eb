package com.eltevel.features.ping

import com.eltevel.core.exception.NetworkConnectionException
import com.eltevel.core.exception.PingException
import com.eltevel.core.platform.NetworkHandler
import com.eltevel.models.Server
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import timber.log.Timber
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class PingProcessor(private val networkHandler: NetworkHandler) {
    private val client = OkHttpClient()

    /**
     * This method sends get method and measure how long ping lasts
     */
    @Suppress("IfThenToElvis")
    suspend fun pingServer(server: Server): Long {

        // Anything other than true, including null, is treated as offline, so the ping is never
        // sent.
        if (networkHandler.isConnected != true) {
            Timber.e("No internet connection")
            throw NetworkConnectionException()
        }

        return try {
            //measuredPing takes value returned by ping method but if it is null it returns 2000
            val measuredPing = withTimeoutOrNull(2000L) {
                ping(server.serverStatusUrl)
            }
            val result = if (measuredPing == null) 2000L else measuredPing
            Timber.d("${server.address} respond with ping: $result")
            result
        } catch (e: Throwable) {
            Timber.e(e, "Ping failed with reason ${e.message}")
            throw PingException(e.message)
        }
    }

    /**
     * This method sends get method to data source and then measure how long
     * response takes
     */
    private suspend fun ping(serverStatusUrl: String): Long {
        val request = Request.Builder()
                .url(serverStatusUrl)
                .build()
        Timber.d("Sending get method at ${request.url()}")
        val startTime = System.currentTimeMillis()
        // The call is enqueued, not executed, so the 2000 ms timeout in pingServer cancels it.
        val call = client.newCall(request)
        suspendCancellableCoroutine<Response> { continuation ->
            continuation.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) = continuation.resumeWithException(e)
                override fun onResponse(call: Call, response: Response) = continuation.resume(response)
            })
        }.use { response ->
            if (!response.isSuccessful) throw PingException("Failed to fetch status")

            //when body is null
            val body = response.body() ?: throw PingException("body is null")


            // The body must be exactly "ok"; any other text, even with a trailing newline, counts
            // as unhealthy.
            if (body.string() != "ok")
                throw PingException("Server is not health")
        }
        // The elapsed time covers connecting, reading the body and the check, for example 1150 -
        // 1000 = 150 ms.
        return System.currentTimeMillis() - startTime
    }
}
