package fr.elnobex.cyrillignac.app.component.viewholder.search

import android.animation.ValueAnimator
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import fr.elnobex.cyrillignac.R
import fr.elnobex.cyrillignac.app.adapter.SearchResultAdapter
import fr.elnobex.cyrillignac.app.extension.blendColors
import fr.elnobex.cyrillignac.app.extension.getCompatColor
import fr.elnobex.cyrillignac.app.extension.getValueAnimator
import fr.elnobex.cyrillignac.data.model.UiCategory
import fr.elnobex.cyrillignac.data.model.UiRecipe

/**
 * A category title with its recipes below it; tapping the title expands or collapses the recipes.
 */
class SearchCategoryViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        private const val ANIMATION_DURATION = 250L

        fun newInstance(parent: ViewGroup) = SearchCategoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_holder_search_category, parent, false))
    }

    private val recipes = itemView.findViewById<RecyclerView>(R.id.search_category_recipes)
    private var isExpanded = false
    private var animator: ValueAnimator? = null

    fun bind(
        category: UiCategory,
        onRecipeClickListener: (recipe: UiRecipe, view: View) -> Unit,
        onExpandCollapse: (isCollapseAction: Boolean) -> Unit
    ) {
        itemView.findViewById<AppCompatTextView>(R.id.search_category_title).apply {
            text = category.title
            setOnClickListener {
                val isCollapseAction = isExpanded
                animate(expand = !isCollapseAction)
                onExpandCollapse(isCollapseAction)
            }
        }
        recipes.adapter = SearchResultAdapter(onRecipeClickListener).apply { submit(category.recipes) }
        // A recycled holder starts collapsed; the adapter expands it again when it is the recorded one.
        animator?.cancel()
        show(expand = false, ratio = 0f)
    }

    fun onViewCollapsed() {
        if (isExpanded) animate(expand = false)
    }

    fun expandWithoutAnimationIfNeeded() {
        if (!isExpanded) {
            animator?.cancel()
            show(expand = true, ratio = 1f)
        }
    }

    private fun animate(expand: Boolean) {
        animator?.cancel()
        // The full height of the recipe rows, measured at the title's width.
        recipes.measure(
            View.MeasureSpec.makeMeasureSpec(itemView.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val fullHeight = recipes.measuredHeight
        animator = getValueAnimator(expand, ANIMATION_DURATION, AccelerateDecelerateInterpolator()) { ratio ->
            show(expand, ratio, fullHeight)
        }.apply { start() }
    }

    /**
     * Shows the recipes at ratio of their full height (wrapping them once fully expanded), and
     * tints the row's background by the same ratio.
     */
    private fun show(expand: Boolean, ratio: Float, fullHeight: Int = 0) {
        isExpanded = expand
        recipes.layoutParams.height =
            if (expand && ratio == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (fullHeight * ratio).toInt()
        recipes.requestLayout()
        itemView.setBackgroundColor(blendColors(Color.TRANSPARENT, itemView.getCompatColor(R.color.color_divider), ratio))
    }
}
