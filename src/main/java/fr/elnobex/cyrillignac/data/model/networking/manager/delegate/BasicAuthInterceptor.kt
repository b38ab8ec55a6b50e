/*
 * Acts as a property delegate that hands out an OkHttp interceptor, which adds a Basic
 * Authorization header built from the given user and password to each request.
 */
package fr.elnobex.cyrillignac.data.model.networking.manager.delegate

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Request

class BasicAuthInterceptor(
    userName: String,
    password: String
) : ReadOnlyProperty<Any, Interceptor> {

    /**
     * Encoded once at construction as "Basic " followed by the Base64 of user:password.
     */
    private var credentials: String = Credentials.basic(userName, password)

    override fun getValue(thisRef: Any, property: KProperty<*>): Interceptor =
        Interceptor { chain: Interceptor.Chain ->
            val request: Request = chain.request()
            val authenticatedRequest: Request =
                request.newBuilder()
                    .addHeader(Authorization, credentials)
                    .build()
            chain.proceed(authenticatedRequest)
        }

    companion object {
        private const val Authorization = "Authorization"
    }

}
