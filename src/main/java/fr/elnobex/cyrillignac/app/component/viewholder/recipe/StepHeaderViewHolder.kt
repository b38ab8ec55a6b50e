/*
 * Renders a step header label by formatting stepCount into the recipe_step_count string resource
 * with the item's context.
 */
package fr.elnobex.cyrillignac.app.component.viewholder.recipe

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import fr.elnobex.cyrillignac.R

class StepHeaderViewHolder private constructor(itemView: View) :
    RecipeViewHolder<StepHeaderViewHolder.Model>(itemView) {

    override fun bind(model: Model) {
        itemView.findViewById<AppCompatTextView>(R.id.recipe_step_header_label).apply {
            // stepCount is passed as a format argument, so a value of 3 fills the resource's
            // placeholder with 3, and its range is not checked.
            text = itemView.context.getString(R.string.recipe_step_count, model.stepCount)
        }
    }

    data class Model(
        val stepCount: Int,
    ) : RecipeViewHolderModel

    companion object {
        fun newInstance(parent: ViewGroup): StepHeaderViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_recipe_step_header, parent, false)

            return StepHeaderViewHolder(view)
        }
    }
}
