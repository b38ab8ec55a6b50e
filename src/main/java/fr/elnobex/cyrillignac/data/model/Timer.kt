/*
 * Step timer made of a type string and an integer duration.
 */
package fr.elnobex.cyrillignac.data.model

import com.google.gson.annotations.SerializedName

data class Timer(
    @SerializedName("type") val type:String,
    @SerializedName("duration") val duration:Int,
)
