/*
 * Left and Right use Nothing for the other side, so through covariance each one fits any Either.
 */
package com.eltevel.core.functional

/**
 * Either a failure (Left) or a result (Right).
 */
sealed class Either<out L, out R> {
    data class Left<out L>(val a: L) : Either<L, Nothing>()
    data class Right<out R>(val b: R) : Either<Nothing, R>()
}
