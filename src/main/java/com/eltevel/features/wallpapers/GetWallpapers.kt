/*
 * Wraps the repository's wallpaper lookup as a use case taking no parameters, giving either a
 * failure or a string list.
 */
package com.eltevel.features.wallpapers

import com.eltevel.core.exception.Failure
import com.eltevel.core.functional.Either
import com.eltevel.core.interactor.UseCase

class GetWallpapers(private val wallpapersRepository: WallpapersRepository) : UseCase<List<String>,
        UseCase.None>() {

    override suspend fun run(params: UseCase.None): Either<Failure, List<String>> =
        wallpapersRepository.wallpapers()
}
