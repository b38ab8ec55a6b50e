/*
 * Gson-mapped recipe holding serving and preparation strings, meal and step lists, and a bonus
 * flag; baking, standing and introduction text may be null.
 */
package fr.elnobex.cyrillignac.data.model

import com.google.gson.annotations.SerializedName

data class Recipe(
    @SerializedName("serves") val serves: String,
    @SerializedName("preparation") val preparation: String,
    @SerializedName("baking") val baking: String?,
    @SerializedName("meal") val meal: List<Meal>,
    @SerializedName("steps") val steps: List<Step>,
    @SerializedName("is_bonus") val isBonus:Boolean,
    @SerializedName("standing") val standing:String? = null,
    @SerializedName("title") val title: String,
    @SerializedName("introduction") val introduction: String?,
)
