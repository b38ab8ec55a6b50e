/*
 * Retrofit service that posts a raw JSON body to a list endpoint and returns the parsed reply.
 */
package fr.elnobex.cyrillignac.data.model.networking.manager.api

import com.google.gson.JsonObject
import fr.elnobex.cyrillignac.data.model.SubscribeRemote
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface SubscribeApi {

    @POST(URL_SUBSCRIBE)
    suspend fun postSubscribe(@Body jsonObject: JsonObject): Response<SubscribeRemote>

    companion object {
        const val URL_SUBSCRIBE = "3.0/lists/LIST_ID_PLACEHOLDER"
    }
}
