/*
 * Typed failures that use cases return inside Either.Left; PingError carries a text message.
 */
package com.eltevel.core.exception

/**
 * What a use case hands back instead of its result.
 */
sealed class Failure {
    class NetworkConnection : Failure()
    class ServerError : Failure()
    class PingError(val message: String) : Failure()
}
