/*
 * Gson model of an ingredient; quantity is nullable, so JSON may omit it.
 */
package fr.elnobex.cyrillignac.data.model

import com.google.gson.annotations.SerializedName

data class Ingredient(
    @SerializedName("name") val name: String,
    @SerializedName("quantity") val quantity: String?
)
