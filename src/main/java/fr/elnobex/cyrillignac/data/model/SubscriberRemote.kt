/*
 * One subscriber as returned remotely, with email address, identifier and status as non-null
 * strings.
 */
package fr.elnobex.cyrillignac.data.model

import com.google.gson.annotations.SerializedName

data class SubscriberRemote(
    @SerializedName("email_address") val emailAddress: String,
    @SerializedName("id") val id: String,
    @SerializedName("status") val status: String
)
