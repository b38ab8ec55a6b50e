/*
 * Tell whether a child view sits at the first or last adapter position; isLastItem returns false
 * without an adapter.
 */
package fr.elnobex.cyrillignac.app.extension

import android.view.View

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.isLastItem(view: View): Boolean {
    return adapter?.run {
        itemCount.let { count -> getChildAdapterPosition(view) == count - 1 }
    } ?: false
}

fun RecyclerView.isFirstItem(view: View): Boolean {
    return getChildAdapterPosition(view) == 0
}
