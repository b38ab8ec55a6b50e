package fr.elnobex.cyrillignac.data.model.networking.manager

import okhttp3.OkHttpClient
import retrofit2.Retrofit

interface NetworkingManager {

    val okHttpClient: OkHttpClient

    val retrofit: Retrofit

    companion object {
        /**
         * Each call builds a separate client and Retrofit; none are shared.
         */
        fun newInstance(): NetworkingManager = NetworkingManagerImpl()
    }

}
