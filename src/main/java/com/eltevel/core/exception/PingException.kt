/*
 * Raised by a failed ping, with a message that says why, which the tests check.
 */
package com.eltevel.core.exception

class PingException(message: String?) : Exception(message)
