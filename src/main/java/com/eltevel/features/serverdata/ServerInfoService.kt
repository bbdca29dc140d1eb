/*
 * Implements ServerInfoApi by passing each call on to a Retrofit-generated proxy of the same
 * interface, which is built on first use and then reused.
 */
package com.eltevel.features.serverdata

import com.eltevel.models.InitialResponse
import retrofit2.Call
import retrofit2.Retrofit

class ServerInfoService(retrofit: Retrofit) : ServerInfoApi {

    //ServerInfoAPi instance
    private val serverInfoApi by lazy {
        retrofit.create(ServerInfoApi::class.java)
    }

    override fun initialResponse(
            appId: String,
            width: Int,
            height: Int,
            ppi: Int,
            lang: String,
            entries: Int): Call<InitialResponse> {
        return serverInfoApi.initialResponse(appId, width, height, ppi, lang, entries)
    }
}
