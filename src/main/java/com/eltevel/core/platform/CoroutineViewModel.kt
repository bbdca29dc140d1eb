/*
 * Gives view models a coroutine scope on the main thread whose coroutines all share one parent
 * job, which is cancelled when the view model is cleared.
 */
package com.eltevel.core.platform

import androidx.annotation.CallSuper
import androidx.lifecycle.ViewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

abstract class CoroutineViewModel : ViewModel(), CoroutineScope {
    private val parentJob: Job = Job()
    /**
     * A getter, so each read builds a new context, but every read uses the same parent job.
     */
    override val coroutineContext: CoroutineContext get() = parentJob + Dispatchers.Main

    @CallSuper
    override fun onCleared() {
        super.onCleared()
        parentJob.cancel()
    }
}
