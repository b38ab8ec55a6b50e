/*
 * Gson model of a meal: a title with its list of ingredients.
 */
package fr.elnobex.cyrillignac.data.model

import com.google.gson.annotations.SerializedName

data class Meal(
    @SerializedName("title")
    val title: String,
    @SerializedName("ingredients")
    val ingredients: List<Ingredient>
)
