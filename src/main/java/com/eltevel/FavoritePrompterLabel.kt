/*
 * Formats a server with its latency in milliseconds, as "address - 42ms".
 */
package com.eltevel

import com.eltevel.models.Server

internal object FavoritePrompterLabel : (Pair<Server, Long>) -> String {
    override fun invoke(it: Pair<Server, Long>) = "${it.first.address} - ${it.second}ms"
}
