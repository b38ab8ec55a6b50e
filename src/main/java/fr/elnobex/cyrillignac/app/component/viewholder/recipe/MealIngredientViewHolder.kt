/*
 * Binds one ingredient line, with its name and an optional quantity, into a list item inflated
 * from its own layout.
 */
package fr.elnobex.cyrillignac.app.component.viewholder.recipe

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import fr.elnobex.cyrillignac.R

class MealIngredientViewHolder private constructor(itemView: View) :
    RecipeViewHolder<MealIngredientViewHolder.Model>(itemView) {

    override fun bind(model: Model) {
        itemView.apply {
            findViewById<AppCompatTextView>(R.id.recipe_meal_ingredient_name).apply {
                text = model.name
            }

            findViewById<AppCompatTextView>(R.id.recipe_meal_ingredient_quantity).apply {
                // A null quantity is written as an empty string instead of being skipped, so a
                // recycled view never shows the quantity of an earlier item.
                text = model.quantity ?: ""
            }
        }
    }

    data class Model(
        val name: String,
        val quantity: String?,
    ) : RecipeViewHolderModel

    companion object {
        /**
         * Inflated with attachToRoot false, because the RecyclerView attaches the item view
         * itself.
         */
        fun newInstance(parent: ViewGroup): MealIngredientViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_recipe_meal_ingredient, parent, false)

            return MealIngredientViewHolder(view)
        }
    }
}
