/*
 * Shows the finished pastry image and passes share-button clicks, with the last bound model, to a
 * listener the caller supplies. bind stores the model in _model, and the click handler reads it
 * only when a click happens. So attachListener may run before or after bind, and a click that
 * comes before any bind is ignored.
 */
package fr.elnobex.cyrillignac.app.component.viewholder.recipe

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.button.MaterialButton
import fr.elnobex.cyrillignac.R

class FinalViewHolder private constructor(itemView: View) : RecipeViewHolder<FinalViewHolder.Model>(itemView) {

    /**
     * Holds the latest bound model and stays null until bind first runs; the share click handler
     * reads it at click time.
     */
    private var _model: Model? = null

    override fun bind(model: Model) {
        _model = model
        itemView.findViewById<AppCompatImageView>(R.id.final_pastry_image).setImageDrawable(model.finalImage)
    }

    fun attachListener(onSharePastryClickListener: OnSharePastryClickListener) {
        itemView.findViewById<MaterialButton>(R.id.final_share_pastry).let { button ->
            button.setOnClickListener { view ->
                _model?.also { model ->
                    onSharePastryClickListener.invoke(view, model)
                }
            }
        }
    }

    data class Model(
        val finalImage: Drawable,
    ) : RecipeViewHolderModel

    interface OnSharePastryClickListener : (View, Model) -> Unit

    companion object {
        fun newInstance(parent: ViewGroup): FinalViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_recipe_final, parent, false)

            return FinalViewHolder(view)
        }
    }
}
