/*
 * Shows one tappable row in the about list. newInstance inflates the row layout. bind then sets
 * the title from the row's string resource and hands taps to the row's own onClick action.
 */
package fr.elnobex.cyrillignac.app.component.viewholder.about

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.cyrillignac.R
import fr.elnobex.cyrillignac.data.model.About

class AboutRowViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        fun newInstance(parent: ViewGroup) = AboutRowViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_holder_about_row, parent, false))
    }

    fun bind(row: About.Row) {
        itemView.apply {
            findViewById<AppCompatTextView>(R.id.about_row_text_view).text = itemView.context.getString(row.title)
            // The listener is replaced on every bind, so a recycled holder never runs the action
            // of the row it showed before, and the tapped view is forwarded to onClick.
            setOnClickListener { row.onClick(it) }
        }
    }
}
