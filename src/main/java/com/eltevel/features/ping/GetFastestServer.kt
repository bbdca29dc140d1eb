/*
 * Pings each server in list order, adds its pingBias, and keeps the lowest adjusted time, stopping
 * at the first server whose adjusted time is below its lessThan value. A server whose ping throws
 * is logged and skipped, and if no ping succeeds the result is a PingError failure. A background
 * coroutine also pings every server again and stores the servers in Config.serverStats, sorted by
 * adjusted time.
 */
package com.eltevel.features.ping

import com.eltevel.Config
import com.eltevel.core.exception.Failure
import com.eltevel.core.functional.Either
import com.eltevel.core.interactor.UseCase
import com.eltevel.models.Server
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

class GetFastestServer(val pingProcessor: PingProcessor) : UseCase<Server, List<Server>>() {
    override suspend fun run(params: List<Server>): Either<Failure, Server> {

        params.forEach { server: Server -> Timber.tag("GetFastestServer").d("%s %s %d %d", server.address, server.serverStatusUrl, server.pingBias, server.lessThan) }
        var bestServer: Pair<Long, Server>? = null
        for (server in params) {
            try {
                // For example, a 120 ms ping with pingBias 30 scores 150, and with lessThan 200
                // the loop stops at this server.
                val pinged = Pair(pingProcessor.pingServer(server) + server.pingBias, server)
                if (server.lessThan > pinged.first) {
                    // A server that answers below its lessThan threshold is taken without pinging the rest
                    println("skipped others")
                    bestServer = pinged
                    break
                }
                if (bestServer == null || pinged.first < bestServer.first) {
                    bestServer = pinged
                }
            } catch (e: Throwable) {
                Timber.d(e, "Could not ping server ${server.address}")
            }
        }


        // Nothing waits for this coroutine, so run returns its result before serverStats is
        // updated.
        GlobalScope.launch(Dispatchers.IO){
            val list = params.map { server: Server ->
                try {
                    server.lessThan.compareTo(pingProcessor.pingServer(server) + server.pingBias)
                    server to (pingProcessor.pingServer(server) + server.pingBias)
                } catch (e: Throwable) {
                    Timber.d(e)
                    null
                }
            }.filterNotNull()
                .sortedBy { (server,bias)->
                    bias
                }
                .toList()
            Config.serverStats = list
        }


        return if (bestServer == null) Either.Left(Failure.PingError("Could not ping any server"))
        else Either.Right(bestServer.second)
    }
}
