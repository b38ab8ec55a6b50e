/*
 * Shows a flat list of recipes on the search screen, binding each row with the shared click
 * listener. submit replaces the whole list and notifies a full data change, so every visible row
 * is rebound.
 */
package fr.elnobex.cyrillignac.app.adapter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import fr.elnobex.cyrillignac.app.component.viewholder.search.SearchRecipeViewHolder
import fr.elnobex.cyrillignac.data.model.UiRecipe

/**
 * Adapter displaying [UiRecipe]s on the search screen
 */
class SearchResultAdapter(
    private val onRecipeClickListener: (recipe: UiRecipe, view: View) -> Unit
) : RecyclerView.Adapter<SearchRecipeViewHolder>() {

    /**
     * Recipes currently shown; empty until submit is first called.
     */
    private var _data: List<UiRecipe> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchRecipeViewHolder =
        SearchRecipeViewHolder.newInstance(parent)

    override fun getItemCount(): Int = _data.size

    override fun onBindViewHolder(holder: SearchRecipeViewHolder, position: Int) {
        holder.bind(_data[position], onRecipeClickListener)
    }

    /**
     * No diffing is done: any new list, even an identical one, redraws all rows.
     */
    fun submit(data: List<UiRecipe>) {
        _data = data
        notifyDataSetChanged()
    }
}
