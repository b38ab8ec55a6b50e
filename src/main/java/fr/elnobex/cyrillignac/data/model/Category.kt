/*
 * Gson model of a recipe category: a title and its recipe paths.
 */
package fr.elnobex.cyrillignac.data.model

import com.google.gson.annotations.SerializedName

data class Category(
    @SerializedName("title")
    val title: String,
    @SerializedName("recipes_path")
    val recipesPath: List<String>
)
