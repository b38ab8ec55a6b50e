/*
 * Declares a suspending email subscription call with a nullable result, plus a factory wrapping
 * the given SubscribeApi.
 */
package fr.elnobex.cyrillignac.app.manager

import fr.elnobex.cyrillignac.data.model.SubscribeRemote
import fr.elnobex.cyrillignac.data.model.networking.manager.api.SubscribeApi

interface SubscribeManager {

    suspend fun postSubscribe(email: String): SubscribeRemote?

    companion object {
        fun newInstance(subscribeApi: SubscribeApi): SubscribeManager =
            SubscribeManagerImpl(subscribeApi)
    }
}
