/*
 * Builds one OkHttp client whose requests pass through the common interceptor and then the
 * basic-auth interceptor, and wraps that client in a Retrofit instance that parses JSON with Gson.
 * Properties initialise from top to bottom, so the delegated interceptors and okHttpClient must
 * stay declared above retrofit, which reads okHttpClient.
 */
package fr.elnobex.cyrillignac.data.model.networking.manager

import com.google.gson.GsonBuilder
import fr.elnobex.cyrillignac.data.model.networking.manager.delegate.BasicAuthInterceptor
import fr.elnobex.cyrillignac.data.model.networking.manager.delegate.CommonInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class NetworkingManagerImpl : NetworkingManager {

    private val commonInterceptor by CommonInterceptor()

    /**
     * The delegate's getValue runs when the client builder below reads this property, and that
     * builder is the only reader here.
     */
    private val basicAuthInterceptor by BasicAuthInterceptor(
        "api-user",
        "MAILCHIMP_API_KEY_PLACEHOLDER"
    )

    private val loggingInterceptor by lazyOf(
        HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        }
    )

    override val okHttpClient: OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
            .addInterceptor(commonInterceptor)
            .addInterceptor(basicAuthInterceptor)
            .build()

    override val retrofit: Retrofit =
        Retrofit.Builder()
            .baseUrl(System.getProperty("mailinglist.url") ?: "https://us7.api.mailchimp.com/")
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .client(okHttpClient)
            .validateEagerly(true)
            .build()

    companion object {
        // 60000 ms is 60 seconds, the value used for the connect, read and write timeouts.
        private const val CONNECTION_TIMEOUT = 60000L
    }

}
