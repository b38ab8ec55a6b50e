/*
 * Gson model of a remote error, mapping the JSON keys email_address, error and error_code.
 */
package fr.elnobex.cyrillignac.data.model

import com.google.gson.annotations.SerializedName

data class ErrorRemote(
    @SerializedName("email_address") val emailAddress: String,
    @SerializedName("error") val error: String,
    @SerializedName("error_code") val errorCode: String
)
