/*
 * Exposes the initial server data to observers. initialRequest hands the display metrics to
 * GetServerData.execute along with two handlers, and whichever handler fires stores its result in
 * initialResponse or failure.
 */
package com.eltevel.features.serverdata

import android.util.DisplayMetrics
import androidx.lifecycle.MutableLiveData
import com.eltevel.core.exception.Failure
import com.eltevel.core.platform.CoroutineViewModel
import com.eltevel.models.InitialResponse

class ServerDataViewModel(private val getServerData: GetServerData) : CoroutineViewModel() {

    val initialResponse : MutableLiveData<InitialResponse> = MutableLiveData()
    var failure : MutableLiveData<Failure> = MutableLiveData()

    fun initialRequest(displayMetrics: DisplayMetrics){
        getServerData.execute(this, displayMetrics, ::handleInitialResponse, ::handleInitialFailure)
    }

    private fun handleInitialResponse(initialResponse: InitialResponse){
        // Both handlers use LiveData's value setter, which must run on the main thread.
        this.initialResponse.value = initialResponse
    }
    private fun handleInitialFailure(failure: Failure){
        this.failure.value = failure
    }
}
