/*
 * Shows a plain text title at the top of the home list. newInstance inflates the header layout,
 * and bind writes the given string straight into the title view.
 */
package fr.elnobex.cyrillignac.app.component.viewholder.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.cyrillignac.R

class HomeHeaderViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
        fun newInstance(parent: ViewGroup) = HomeHeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_holder_home_header, parent, false))
    }

    fun bind(title: String) {
        itemView.findViewById<TextView>(R.id.home_header_title).text = title
    }
}
