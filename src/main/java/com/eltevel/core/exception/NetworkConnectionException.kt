/*
 * Raised when there is no connection; the tests expect it from an offline ping.
 */
package com.eltevel.core.exception

class NetworkConnectionException : Exception("No internet connection")
