/*
 * Declares the shared HTTP client and Retrofit pair, plus a factory for the default
 * implementation.
 */
package fr.elnobex.cyrillignac.data.model.networking.manager

import okhttp3.OkHttpClient
import retrofit2.Retrofit

interface NetworkingManager {

    val okHttpClient: OkHttpClient

    val retrofit: Retrofit

    companion object {
        fun newInstance(): NetworkingManager = NetworkingManagerImpl()
    }

}

/**
 * Because T is reified, callers can write create<SubscribeApi>() without passing a Class argument.
 */
inline fun <reified T> NetworkingManager.create(): T = retrofit.create(T::class.java)
