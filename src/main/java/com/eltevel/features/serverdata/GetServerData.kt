/*
 * Use case that fetches the initial server data: run passes the screen's display metrics straight
 * to ServerRepository.initialData and returns its Either of failure or response.
 */
package com.eltevel.features.serverdata

import android.util.DisplayMetrics
import com.eltevel.core.exception.Failure
import com.eltevel.core.functional.Either
import com.eltevel.core.interactor.UseCase
import com.eltevel.models.InitialResponse

class GetServerData(
        private val serverRepository: ServerRepository) : UseCase<InitialResponse, DisplayMetrics>(){

    override suspend fun run(params: DisplayMetrics): Either<Failure, InitialResponse> =
            serverRepository.initialData(params)
}
