/*
 * Shows one horizontal row of recipe cards inside the home list. Each row holder owns a nested
 * RecyclerView, its own HomeRecipeAdapter and one spacing Decoration. bind first attaches the
 * adapter, applies an optional height and adds the decoration once, then submits the recipes and
 * the click listener. The adapter then creates HomeRecipeViewHolder cards and binds each one to
 * its recipe.
 */
package fr.elnobex.cyrillignac.app.component.viewholder.home

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.cyrillignac.R
import fr.elnobex.cyrillignac.app.component.listener.OnRecipeClickListener
import fr.elnobex.cyrillignac.app.extension.dp
import fr.elnobex.cyrillignac.app.extension.isFirstItem
import fr.elnobex.cyrillignac.app.extension.isLastItem
import fr.elnobex.cyrillignac.data.model.UiRecipe

class HomeRowCategoryViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        fun newInstance(parent: ViewGroup) = HomeRowCategoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_holder_home_row_category, parent, false))
    }

    /**
     * One adapter per row holder is kept for its whole life and gets new data on each bind.
     */
    private val adapter = HomeRecipeAdapter()

    fun bind(data: List<UiRecipe>, onRecipeClickListener: OnRecipeClickListener, viewHeight: Int?) {
        itemView.findViewById<RecyclerView>(R.id.home_row_category_recycler_view).apply {
            adapter = this@HomeRowCategoryViewHolder.adapter
            // If viewHeight is null, the nested list keeps whatever height it already had,
            // including a height set by an earlier bind.
            viewHeight?.run {
                layoutParams.height = this
            }
            // Reused holders are bound many times, so without this check every bind would add
            // another decoration and the spacing would keep growing.
            if (itemDecorationCount == 0) {
                addItemDecoration(Decoration())
            }
        }
        adapter.submit(data, onRecipeClickListener)
    }

    inner class HomeRecipeAdapter : RecyclerView.Adapter<HomeRecipeViewHolder>() {
        private var data: List<UiRecipe> = emptyList()
        /**
         * Reading this before submit would throw, but until then the item count is 0, so
         * onBindViewHolder is never called.
         */
        private lateinit var onRecipeClickListener: OnRecipeClickListener

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = HomeRecipeViewHolder.newInstance(parent)

        override fun getItemCount() = data.size

        override fun onBindViewHolder(holder: HomeRecipeViewHolder, position: Int) {
            holder.bind(data[position], onRecipeClickListener)
        }

        fun submit(data: List<UiRecipe>, onRecipeClickListener: OnRecipeClickListener) {
            this.data = data
            this.onRecipeClickListener = onRecipeClickListener
            // Every card is rebound with no diffing, so each bind redraws the whole row.
            notifyDataSetChanged()
        }
    }

    inner class Decoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Only inner edges get space. With three cards, the first gets left 0 and right dp(8),
            // the middle gets dp(8) on both sides, and the last gets left dp(8) and right 0.
            // Adjacent cards are therefore two dp(8) apart.
            outRect.set(
                if (parent.isFirstItem(view)) 0 else view.dp(8),
                0,
                if (parent.isLastItem(view)) 0 else view.dp(8),
                0
            )
        }
    }

}
