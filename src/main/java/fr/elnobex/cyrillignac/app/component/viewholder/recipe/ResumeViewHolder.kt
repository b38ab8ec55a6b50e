/*
 * Fills the recipe summary item with the serves, preparation, standing and baking texts. serves
 * and preparation are required. standing and baking may be null, and then they fall back to the
 * recipe_default_value string resource, so every bind writes all four views.
 */
package fr.elnobex.cyrillignac.app.component.viewholder.recipe

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import fr.elnobex.cyrillignac.R

class ResumeViewHolder private constructor(itemView: View) : RecipeViewHolder<ResumeViewHolder.Model>(itemView) {

    override fun bind(model: Model) {
        itemView.apply {
            findViewById<AppCompatTextView>(R.id.recipe_resume_serves).apply {
                text = model.serves
            }
            findViewById<AppCompatTextView>(R.id.recipe_resume_preparation).apply {
                text = model.preparation
            }
            findViewById<AppCompatTextView>(R.id.recipe_resume_standing).apply {
                // A null standing shows the shared default text, while an empty string is shown as
                // it is.
                text = model.standing ?: itemView.context.getString(R.string.recipe_default_value)
            }
            findViewById<AppCompatTextView>(R.id.recipe_resume_baking).apply {
                text = model.baking ?: itemView.context.getString(R.string.recipe_default_value)
            }
        }
    }

    data class Model(
        val serves: String,
        val preparation: String,
        val standing: String?,
        val baking: String?,
    ) : RecipeViewHolderModel

    companion object {
        /**
         * Inflated with attachToRoot false; the RecyclerView adds the view itself.
         */
        fun newInstance(parent: ViewGroup): ResumeViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_recipe_resume, parent, false)

            return ResumeViewHolder(view)
        }
    }
}
