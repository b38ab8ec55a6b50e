/*
 * Display grouping that pairs a category title with its recipes.
 */
package fr.elnobex.cyrillignac.data.model

data class UiCategory(
    val title: String,
    val recipes: List<UiRecipe>
)
