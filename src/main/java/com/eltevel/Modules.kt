/*
 * Declares the Koin graph. retrofitModule builds one HTTP client, one Retrofit instance and the
 * two API services on top of it. androidContextModules builds preferences, network and context
 * helpers, and from them the repositories, use cases and view models. Each get() is resolved by
 * type when something is injected, so the two modules must be loaded together for the graph to
 * resolve. A single is built once and shared; a factory builds a new object for every request.
 */
package com.eltevel

import android.preference.PreferenceManager
import com.eltevel.core.platform.AppContextProvider
import com.eltevel.core.platform.NetworkHandler
import com.eltevel.core.platform.UserPreferences
import com.eltevel.features.ping.FastestServerViewModel
import com.eltevel.features.ping.GetFastestServer
import com.eltevel.features.ping.PingProcessor
import com.eltevel.features.serverdata.GetServerData
import com.eltevel.features.serverdata.ServerDataViewModel
import com.eltevel.features.serverdata.ServerInfoService
import com.eltevel.features.serverdata.ServerRepository
import com.eltevel.features.wallpapers.GetWallpapers
import com.eltevel.features.wallpapers.WallpapersRepository
import com.eltevel.features.wallpapers.WallpapersService
import com.eltevel.features.wallpapers.WallpapersViewModel
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

val retrofitModule = module {

    // One shared client for the whole graph; the Retrofit definition below pulls it by type.
    single {
        OkHttpClient.Builder()
                .build()
    }

    single {

        // Retrofit rejects a base URL that does not end in "/", and relative endpoint paths
        // resolve against it, so the trailing slash must stay.
        Retrofit.Builder().baseUrl("https://api.example/android/serwery.php/")
            .client(get<OkHttpClient>())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    single {
        ServerInfoService(get())
    }

    single { WallpapersService(get()) }


}
val androidContextModules = module {


        single {
            // androidContext() only resolves when the module is loaded with an Android context
            // supplied at start-up.
            PreferenceManager.getDefaultSharedPreferences(
                androidContext())
        }


    single {
        // Takes the Android context Koin was started with, in the same way the tests pass the
        // application.
        NetworkHandler(get())
    }
    // Receives the default shared preferences declared above, the only SharedPreferences in the
    // graph.
    single { UserPreferences(get()) }

    // factory gives every injection point its own PingProcessor instead of a shared one.
    factory { PingProcessor(get()) }

    single { AppContextProvider(get()) }

    // Registered under the ServerRepository interface so it can be injected as such
    single {

        // The four arguments are resolved by parameter type; the tests build the same object from
        // NetworkHandler, AppContextProvider, UserPreferences and ServerInfoService.
        ServerRepository.Network(
                get(), get(), get(), get()) as ServerRepository

    }

    factory {

        GetServerData(get())

    }


    // Each injection gets a fresh view model, so state is never shared between screens.
    factory {

        ServerDataViewModel(get())

    }

    factory {

        GetFastestServer(get())

    }


    factory { FastestServerViewModel(
            get()
    ) }

    // Built from NetworkHandler and WallpapersService, as the tests construct it.
    single { WallpapersRepository.Network(get(), get()) as WallpapersRepository }
    factory { GetWallpapers(get()) }
    factory { WallpapersViewModel(get()) }

}
