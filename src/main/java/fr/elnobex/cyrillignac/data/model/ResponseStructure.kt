/*
 * Wraps JSON nested under a data key, and unwraps Retrofit responses into their bodies.
 */
package fr.elnobex.cyrillignac.data.model

import com.google.gson.annotations.SerializedName
import retrofit2.Response

data class ResponseStructure<T>(
    @SerializedName("data")
    val data: T,
)

fun<T> Response<T>.safeUnwrap(successCode:Int? = null): T {
    /**
     * Given successCode 201, a 200 reply throws; without it, any non-2xx code throws.
     */
    if (!(successCode?.let { this.code().equals(it)} ?: this.isSuccessful)) {
        throw IllegalStateException("Body is null")
    }

    return this.body() ?: throw IllegalStateException("Body is null")
}
