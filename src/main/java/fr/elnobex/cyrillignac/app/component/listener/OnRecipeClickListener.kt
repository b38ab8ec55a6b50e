/*
 * Defines the callback type that receives a clicked recipe and the clicked view.
 */
package fr.elnobex.cyrillignac.app.component.listener

import android.view.View
import fr.elnobex.cyrillignac.data.model.UiRecipe

typealias OnRecipeClickListener = (recipe: UiRecipe, view: View) -> Unit
