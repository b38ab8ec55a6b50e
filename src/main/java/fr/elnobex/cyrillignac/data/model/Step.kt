/*
 * One recipe step: its text, an image name, and an optional timer.
 */
package fr.elnobex.cyrillignac.data.model

import com.google.gson.annotations.SerializedName

data class Step(
    @SerializedName("text") val text: String,
    @SerializedName("image_name") val imageName: String,
    @SerializedName("timer") val timer: Timer? = null
)
