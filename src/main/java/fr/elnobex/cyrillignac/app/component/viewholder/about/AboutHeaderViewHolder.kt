/*
 * Shows one section heading in the about list by resolving a string resource into the holder's
 * single text view. newInstance inflates the layout, and bind fills it in again each time the
 * holder is reused.
 */
package fr.elnobex.cyrillignac.app.component.viewholder.about

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.cyrillignac.R

class AboutHeaderViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        /**
         * attachToRoot is false because the RecyclerView attaches the view itself; parent is
         * passed only so the layout params are built for it.
         */
        fun newInstance(parent: ViewGroup) = AboutHeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_holder_about_header, parent, false))
    }

    fun bind(@StringRes item: Int) {
        // item is a string resource id, not text, and is resolved through the item view's context
        // on every bind.
        itemView.findViewById<AppCompatTextView>(R.id.about_header_text_view).text = itemView.context.getString(item)
    }
}
