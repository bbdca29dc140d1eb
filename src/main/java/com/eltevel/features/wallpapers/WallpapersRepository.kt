/*
 * Fetches the wallpaper list over the network and returns Either: Right with the strings or Left
 * with a failure. The Network variant checks connectivity first, then runs the service's call
 * synchronously through a generic request helper.
 */
package com.eltevel.features.wallpapers

import com.eltevel.core.exception.Failure
import com.eltevel.core.functional.Either
import com.eltevel.core.functional.Either.Left
import com.eltevel.core.functional.Either.Right
import com.eltevel.core.platform.NetworkHandler
import retrofit2.Call

interface WallpapersRepository {
    fun wallpapers(): Either<Failure, List<String>>

    class Network(private val networkHandler: NetworkHandler,
                  private val service: WallpapersService) : WallpapersRepository {

        override fun wallpapers(): Either<Failure, List<String>> {
            return when(networkHandler.isConnected){
                // Identity transform, so a successful response with a null body yields an empty
                // list.
                true -> request(service.wallpapers(), {it}, emptyList())
                else -> Left(Failure.NetworkConnection())
            }
        }

        private fun <T, R> request(call: Call<T>, transform: (T) -> R, default: T): Either<Failure, R> {
            return try {
                val response = call.execute()
                when (response.isSuccessful) {
                    true -> Right(transform((response.body() ?: default)))
                    false -> Left(Failure.ServerError())
                }
            } catch (exception: Throwable) {
                // Any exception from execute is reported like an unsuccessful response.
                Left(Failure.ServerError())
            }
        }
    }

}
