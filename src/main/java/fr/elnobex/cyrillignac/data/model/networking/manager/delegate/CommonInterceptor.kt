/*
 * Supplies, through Kotlin property delegation, an OkHttp interceptor that rebuilds each outgoing
 * request with JSON Accept and Content-Type headers before passing it on down the chain.
 */
package fr.elnobex.cyrillignac.data.model.networking.manager.delegate

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import okhttp3.Interceptor
import okhttp3.Request

/**
 * Adds the headers that every request of the JSON API carries.
 */
class CommonInterceptor : ReadOnlyProperty<Any, Interceptor> {

    /**
     * thisRef and property are ignored, so every owner gets the same behaviour, and each read
     * creates a new Interceptor.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): Interceptor =
        Interceptor { chain: Interceptor.Chain ->
            val request: Request =
                chain.request().newBuilder()
                    .header(Accept, ApplicationJson)
                    .header(ContentType, ApplicationJson)
                    .build()
            // header() replaced, rather than added to, any Accept or Content-Type already on the
            // request.
            chain.proceed(request)
        }

    companion object {
        private const val Accept = "Accept"
        private const val ContentType = "Content-Type"
        private const val ApplicationJson = "application/json"
    }
}
