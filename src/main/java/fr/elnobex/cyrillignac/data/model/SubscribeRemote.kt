/*
 * Result of a subscribe request: new members, updated members and errors, each list possibly null.
 */
package fr.elnobex.cyrillignac.data.model

import com.google.gson.annotations.SerializedName

data class SubscribeRemote(
    @SerializedName("new_members") val newMembers : List<SubscriberRemote>?,
    @SerializedName("updated_members") val updatedMembers : List<SubscriberRemote>?,
    @SerializedName("errors") val errors : List<ErrorRemote>?,
)
