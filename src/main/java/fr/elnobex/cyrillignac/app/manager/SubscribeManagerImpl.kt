/*
 * Wraps one email address in a members-array JSON request, sends it through the subscribe API on
 * the IO dispatcher, and returns the parsed response body, or null when the call is unsuccessful
 * or throws.
 */
package fr.elnobex.cyrillignac.app.manager

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import fr.elnobex.cyrillignac.data.model.SubscribeRemote
import fr.elnobex.cyrillignac.data.model.networking.manager.api.SubscribeApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SubscribeManagerImpl(private val subscribeApi: SubscribeApi) : SubscribeManager {
    /**
     * Override postSubscribe
     *
     * @param email String
     * @return SubscribeRemote?
     */
    override suspend fun postSubscribe(email: String): SubscribeRemote? {
        return withContext(Dispatchers.IO) {
            try {
                // The body holds a single member with status "subscribed", and update_existing is
                // set to true.
                val response = subscribeApi.postSubscribe(
                    JsonObject().apply {
                        add("members", JsonArray().apply {
                            add(JsonObject().apply {
                                addProperty("email_address", email)
                                addProperty("status", "subscribed")
                            })
                        })

                        addProperty("update_existing", true)
                    }
                )
                // A non-2xx response and any caught exception both give null, so callers cannot
                // tell a rejected request from a network error; a successful response can still
                // give null if it has no body.
                if (response.isSuccessful) {
                    return@withContext response.body()
                } else {
                    return@withContext null
                }
            } catch (e: Exception) {
                return@withContext null
            }
        }
    }
}
