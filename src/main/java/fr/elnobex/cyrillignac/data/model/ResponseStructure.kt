package fr.elnobex.cyrillignac.data.model

import com.google.gson.annotations.SerializedName

/**
 * Envelope for responses whose payload sits under the "data" key. T is the payload type.
 */
data class ResponseStructure<T>(
    @SerializedName("data")
    val data: T,
)
