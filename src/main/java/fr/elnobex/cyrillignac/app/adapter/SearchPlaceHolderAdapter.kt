/*
 * Shows one row per category on the search screen and tracks which single row is expanded. Each
 * row's bind callback reports an expand or collapse, and the adapter updates the recorded position
 * from it. When another row expands, the adapter collapses the old row through the attached
 * RecyclerView. A row rebound at the recorded position is re-expanded without animation. submit
 * swaps the list and rebinds everything.
 */
package fr.elnobex.cyrillignac.app.adapter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import fr.elnobex.cyrillignac.app.component.viewholder.search.SearchCategoryViewHolder
import fr.elnobex.cyrillignac.data.model.UiCategory
import fr.elnobex.cyrillignac.data.model.UiRecipe

/**
 * Adapter displaying [UiCategory] and corresponding [UiRecipe]s on the search screen
 */
class SearchPlaceHolderAdapter(
    private val onRecipeClickListener: (recipe: UiRecipe, view: View) -> Unit
) : RecyclerView.Adapter<SearchCategoryViewHolder>() {

    /**
     * Categories currently shown; replaced as a whole by submit.
     */
    private var _data: List<UiCategory> = emptyList()

    /**
     * Adapter position of the expanded row, or null when none is. Only one value is kept, so only
     * one row is recorded as expanded at a time.
     */
    private var currentViewHolderIndexExpanded: Int? = null
    /**
     * Non-null only between attach and detach; used to reach the on-screen holder of the
     * previously expanded row.
     */
    private var attachedRecyclerView: RecyclerView? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchCategoryViewHolder =
        SearchCategoryViewHolder.newInstance(parent)

    override fun getItemCount(): Int = _data.size

    override fun onBindViewHolder(holder: SearchCategoryViewHolder, position: Int) {
        // The trailing lambda gets isCollapseAction from the holder and uses the position captured
        // at this bind.
        holder.bind(
            category = _data[position],
            onRecipeClickListener = onRecipeClickListener
        ) { isCollapseAction ->

            val positionCurrentlyExpanded = currentViewHolderIndexExpanded

            when {
                // Nothing recorded and a row expands: for example, expanding row 3 sets the index
                // to 3.
                positionCurrentlyExpanded == null && !isCollapseAction -> {
                    currentViewHolderIndexExpanded = position
                }
                // Another row expands while one is recorded: with row 3 expanded and row 5
                // expanding, row 3's holder is collapsed if it is visible, and the index becomes
                // 5.
                positionCurrentlyExpanded != null &&
                    positionCurrentlyExpanded != position &&
                    !isCollapseAction -> {
                    // The previously expanded holder may be off screen and thus not bound anymore
                    (
                        attachedRecyclerView?.findViewHolderForAdapterPosition(
                            positionCurrentlyExpanded
                        ) as? SearchCategoryViewHolder
                        )?.onViewCollapsed()
                    currentViewHolderIndexExpanded = position
                }
                // Only collapsing the recorded row clears the index; a collapse reported by any
                // other row falls to else and changes nothing.
                positionCurrentlyExpanded != null &&
                    positionCurrentlyExpanded == position &&
                    isCollapseAction -> {
                    currentViewHolderIndexExpanded = null
                }
                else -> Unit
            }
        }

        // Lets a row scrolled back into view, or rebound after submit, show as expanded again.
        if (currentViewHolderIndexExpanded != null && currentViewHolderIndexExpanded == position) {
            holder.expandWithoutAnimationIfNeeded()
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        attachedRecyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        attachedRecyclerView = null
    }

    /**
     * Notifies a full data change, so every visible row is rebound; the recorded expanded position
     * is not reset here.
     */
    fun submit(data: List<UiCategory>) {
        _data = data
        notifyDataSetChanged()
    }
}
