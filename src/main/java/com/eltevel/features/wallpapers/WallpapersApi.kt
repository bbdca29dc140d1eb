/*
 * Retrofit endpoint: a GET on the relative path "wallpapers" returning strings.
 */
package com.eltevel.features.wallpapers

import retrofit2.Call
import retrofit2.http.GET

interface WallpapersApi {

    @GET(WALLPAPERS)
    fun wallpapers(): Call<List<String>>

    companion object {
        private const val WALLPAPERS = "wallpapers"
    }
}
