/*
 * Shows a meal title as a single text item. The constructor is private, so newInstance is the only
 * way to build this holder.
 */
package fr.elnobex.cyrillignac.app.component.viewholder.recipe

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import fr.elnobex.cyrillignac.R

class MealTitleViewHolder private constructor(itemView: View) :
    RecipeViewHolder<MealTitleViewHolder.Model>(itemView) {

    override fun bind(model: Model) {
        itemView.findViewById<AppCompatTextView>(R.id.recipe_meal_title).apply {
            text = model.mealTitle
        }
    }

    data class Model(
        val mealTitle: String,
    ) : RecipeViewHolderModel

    companion object {
        /**
         * The view is inflated through the parent's context, so it takes the parent's theme.
         */
        fun newInstance(parent: ViewGroup): MealTitleViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_recipe_meal_title, parent, false)

            return MealTitleViewHolder(view)
        }
    }
}
