/*
 * Fills one recipe card with its final image, title and quoted introduction, and reports taps
 * through an OnRecipeClickListener. HomeRowCategoryViewHolder's inner adapter creates these
 * holders through newInstance and binds them with the listener it was given.
 */
package fr.elnobex.cyrillignac.app.component.viewholder.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.cyrillignac.R
import fr.elnobex.cyrillignac.app.component.listener.OnRecipeClickListener
import fr.elnobex.cyrillignac.data.model.UiRecipe

class HomeRecipeViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        fun newInstance(parent: ViewGroup) = HomeRecipeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_holder_home_recipe, parent, false))
    }

    fun bind(recipe: UiRecipe, onRecipeClickListener: OnRecipeClickListener) {
        itemView.apply {
            // Every field is set on each bind because holders are recycled and would otherwise
            // keep the last recipe's content.
            findViewById<AppCompatImageView>(R.id.home_item_recipe_image).setImageDrawable(recipe.recipeFinalImage)
            findViewById<AppCompatTextView>(R.id.home_item_recipe_title).text = recipe.title
            // The quote is wrapped in the shared quotes template; a recipe without an
            // introduction shows none.
            recipe.introduction?.run {
                findViewById<AppCompatTextView>(R.id.home_item_recipe_quote).text = context.getString(R.string.shared_quotes_template, this)
            } ?: run { findViewById<AppCompatTextView>(R.id.home_item_recipe_quote).text = null }
            // The listener receives both the bound recipe and the tapped card view.
            setOnClickListener { onRecipeClickListener(recipe, it) }
        }
    }
}
