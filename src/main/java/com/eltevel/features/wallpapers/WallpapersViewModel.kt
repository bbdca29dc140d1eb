package com.eltevel.features.wallpapers

import androidx.lifecycle.MutableLiveData
import com.eltevel.core.exception.Failure
import com.eltevel.core.interactor.UseCase
import com.eltevel.core.platform.CoroutineViewModel

//WallpapersViewModel will be used to serve our wallpapers
class WallpapersViewModel(val getWallpapers: GetWallpapers) : CoroutineViewModel(){
    var wallpapers: MutableLiveData<List<String>> = MutableLiveData()
    private var failure: MutableLiveData<Failure> = MutableLiveData()

    fun loadWallpapers(){
        // Success is passed to handleWallpapers and failure to handleFailure.
        getWallpapers.execute(this, UseCase.None(), ::handleWallpapers, ::handleFailure)
    }

    //This function will handle our result and post it to our Live Data which is used to update our view
    private fun handleWallpapers(wallpapers : List<String>){
        // Assigning value, unlike postValue, is only allowed on the main thread.
        this.wallpapers.value = wallpapers
    }

    //This function will post errors to our Live Data variable, when our result returns a failure
    // (which is in some way an exception)
    fun handleFailure(failure: Failure){
        this.failure.value = failure
    }
}
