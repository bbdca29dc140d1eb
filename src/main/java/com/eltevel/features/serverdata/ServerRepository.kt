/*
 * Fetches initial data over the network and reports the outcome as an Either. Network checks
 * connectivity, builds the query from display metrics, app context and the stored enter count,
 * then runs the call synchronously through request, which turns each outcome into Right or a
 * Failure.
 */
package com.eltevel.features.serverdata

import android.util.DisplayMetrics
import com.eltevel.core.exception.Failure
import com.eltevel.core.functional.Either
import com.eltevel.core.platform.AppContextProvider
import com.eltevel.core.platform.NetworkHandler
import com.eltevel.core.platform.UserPreferences
import com.eltevel.models.InitialResponse
import retrofit2.Call
import retrofit2.Response

interface ServerRepository{

    //method responsible for gettint all needed info for certain actions
    fun initialData(displayMetrics: DisplayMetrics) : Either<Failure, InitialResponse>

    class Network(
            private val networkHandler: NetworkHandler,
            private val appContextProvider: AppContextProvider,
            private val userPreferences: UserPreferences,
            private val service: ServerInfoService
    ) : ServerRepository {
        override fun initialData(displayMetrics: DisplayMetrics): Either<Failure, InitialResponse> {
            // Any connectivity value other than true returns a NetworkConnection failure without
            // sending a request.
            return when (networkHandler.isConnected){
                true -> request(service.initialResponse(
                        appContextProvider.appId,
                        displayMetrics.widthPixels,
                        displayMetrics.heightPixels,
                        displayMetrics.densityDpi,
                        appContextProvider.lang,
                        userPreferences.getEnterCount()
                ), {it}, InitialResponse())
                else-> Either.Left(Failure.NetworkConnection())
            }
        }

        // Generic helper; initialData passes the identity transform and an empty InitialResponse
        // as the default. call.execute blocks the calling thread until the response arrives.
        private fun <T, R> request(
                call: Call<T>,
                transform: (T) -> R,
                default: T
        ) : Either<Failure, R>{
            //exception handling in case when they something go wrong
            return try {
                //sending request
                val response: Response<T> = call.execute()
                //returning proper response
                when (response.isSuccessful){
                    // A successful response with no body yields Right(default), so callers get an
                    // empty InitialResponse instead of null.
                    true -> Either.Right(transform((response.body() ?: default)))
                    false -> Either.Left(Failure.ServerError())
                }
            }catch (exception: Throwable){
                // Any throwable, such as an IOException from execute, becomes the same ServerError
                // used for a non-successful status.
                Either.Left(Failure.ServerError())
            }
        }
    }
}
