/*
 * Display meal made of a title, an ingredient list and a drawable for the ingredients.
 */
package fr.elnobex.cyrillignac.data.model

import android.graphics.drawable.Drawable

data class UiMeal(
    val title: String,
    val ingredients: List<Ingredient>,
    val ingredientsImage: Drawable
)
