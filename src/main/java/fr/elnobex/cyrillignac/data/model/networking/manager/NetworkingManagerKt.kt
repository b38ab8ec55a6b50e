@file:JvmName("NetworkingManagerKt")

package fr.elnobex.cyrillignac.data.model.networking.manager

/**
 * reified T lets callers write create<SubscribeApi>() without passing a Class.
 */
inline fun <reified T> NetworkingManager.create(): T = retrofit.create(T::class.java)
