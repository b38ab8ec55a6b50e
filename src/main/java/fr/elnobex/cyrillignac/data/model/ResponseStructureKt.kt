@file:JvmName("ResponseStructureKt")

package fr.elnobex.cyrillignac.data.model

import retrofit2.Response

/**
 * With successCode, only that exact status passes; otherwise any 2xx passes. A null body also
 * throws.
 */
fun<T> Response<T>.safeUnwrap(successCode:Int? = null): T {
    if (!(successCode?.let { this.code().equals(it)} ?: this.isSuccessful)) {
        throw IllegalStateException("Body is null")
    }

    return this.body() ?: throw IllegalStateException("Body is null")
}
