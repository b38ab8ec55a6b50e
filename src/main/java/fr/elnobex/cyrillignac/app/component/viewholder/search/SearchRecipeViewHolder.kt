/*
 * Shows one recipe title in a search list row: newInstance inflates the row without attaching it
 * to the parent, and bind fills the title and routes row clicks.
 */
package fr.elnobex.cyrillignac.app.component.viewholder.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import fr.elnobex.cyrillignac.R
import fr.elnobex.cyrillignac.data.model.UiRecipe

class SearchRecipeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        fun newInstance(parent: ViewGroup): SearchRecipeViewHolder {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_search_recipe, parent, false)
            return SearchRecipeViewHolder(v)
        }
    }

    fun bind(recipe: UiRecipe, onRecipeClickListener: (recipe: UiRecipe, view: View) -> Unit) {
        itemView.findViewById<AppCompatTextView>(R.id.search_recipe_title).text = recipe.title
        // Set again on every bind, so a recycled row passes its current recipe and the clicked
        // view.
        itemView.setOnClickListener { onRecipeClickListener(recipe, it) }
    }
}
