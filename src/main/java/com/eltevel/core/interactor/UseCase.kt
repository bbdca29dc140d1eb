/*
 * Subclasses implement run. execute launches a coroutine on the given scope, and withContext
 * suspends it while run executes on the IO dispatcher. The coroutine then resumes on the scope's
 * dispatcher, where the Left goes to onFailure or the Right to onResult.
 */
package com.eltevel.core.interactor

import com.eltevel.core.exception.Failure
import com.eltevel.core.functional.Either
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A job that runs off the main thread; its result or failure comes back on the caller's scope.
 */
abstract class UseCase<Type, Params> {

    abstract suspend fun run(params: Params): Either<Failure, Type>

    fun execute(scope: CoroutineScope, params: Params, onResult: (Type) -> Unit, onFailure: (Failure) -> Unit) {
        scope.launch {
            when (val result = withContext(Dispatchers.IO) { run(params) }) {
                is Either.Left -> onFailure(result.a)
                is Either.Right -> onResult(result.b)
            }
        }
    }

    /**
     * The Params type for use cases that take no input.
     */
    class None
}
