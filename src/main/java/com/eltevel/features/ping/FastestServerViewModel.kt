/*
 * Hands a server list to the GetFastestServer use case and publishes the outcome through two
 * LiveData fields: the picked server on success, the Failure otherwise. findFastestServer starts
 * the work, and the use case reports back through one of the two private handlers.
 */
package com.eltevel.features.ping

import androidx.lifecycle.MutableLiveData
import com.eltevel.core.exception.Failure
import com.eltevel.core.platform.CoroutineViewModel
import com.eltevel.models.Server
import timber.log.Timber

class FastestServerViewModel(private val getFastestServer: GetFastestServer) : CoroutineViewModel() {

    companion object {
        val TAG = FastestServerViewModel::class.java.canonicalName!!
    }

    val fastestServer: MutableLiveData<Server> = MutableLiveData()
    var failure: MutableLiveData<Failure> = MutableLiveData()

    fun findFastestServer(servers: List<Server>) {
        getFastestServer.execute(this, servers, this::handleFastestServer, this::handleFastestServerFailure)
    }

    private fun handleFastestServer(server: Server) {
        Timber.d("Picked the fastest server ${server.address}")
        // Uses value rather than postValue, so this handler has to be invoked on the main thread.
        fastestServer.value = server
    }

    private fun handleFastestServerFailure(failure: Failure) {
        this.failure.value = failure
    }
}
