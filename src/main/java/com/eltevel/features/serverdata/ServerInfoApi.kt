/*
 * Retrofit declaration of the single GET request for initial data; each argument becomes a query
 * parameter under the name in its annotation.
 */
package com.eltevel.features.serverdata

import com.eltevel.models.InitialResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

//service to get response from server
interface ServerInfoApi{
    @GET("http://wallpapers.example/android/serwery.php")
    fun initialResponse(
            @Query("app") appId: String,
            @Query("width") width: Int,
            @Query("height") height: Int,
            @Query("ppi") ppi: Int,
            @Query("jezyk") lang: String,
            @Query("wejsc") entries: Int) : Call<InitialResponse>
}
