/*
 * Base class for the recipe list holders; each subclass binds one model type that implements
 * RecipeViewHolderModel.
 */
package fr.elnobex.cyrillignac.app.component.viewholder.recipe

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.koin.core.component.KoinComponent

abstract class RecipeViewHolder<T : RecipeViewHolderModel>(itemView: View) : RecyclerView.ViewHolder(itemView), KoinComponent {
    abstract fun bind(model: T)
}
