/*
 * Binds a recipe title and an optional introduction to one list item. The title is always set. The
 * introduction view is hidden when the model carries null, and otherwise it is shown with its text
 * formatted through the shared_quotes_template string resource.
 */
package fr.elnobex.cyrillignac.app.component.viewholder.recipe

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import fr.elnobex.cyrillignac.R

class IntroductionViewHolder private constructor(itemView: View) :
    RecipeViewHolder<IntroductionViewHolder.Model>(itemView) {

    override fun bind(model: Model) {
        itemView.apply {
            findViewById<AppCompatTextView>(R.id.recipe_introduction_title).apply {
                text = model.title
            }
            // Visibility is set in both branches because a recycled holder keeps its state from an
            // earlier bind. An empty string is not null, so its view stays visible.
            if (model.introduction == null) {
                findViewById<AppCompatTextView>(R.id.recipe_introduction_introduction).apply {
                    visibility = View.GONE
                }
            } else {
                findViewById<AppCompatTextView>(R.id.recipe_introduction_introduction).apply {
                    visibility = View.VISIBLE
                    text = itemView.context.getString(R.string.shared_quotes_template, model.introduction)
                }

            }
        }
    }

    data class Model(
        val title: String,
        val introduction: String?,
    ) : RecipeViewHolderModel

    companion object {
        fun newInstance(parent: ViewGroup): IntroductionViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_recipe_introduction, parent, false)

            return IntroductionViewHolder(view)
        }
    }
}
