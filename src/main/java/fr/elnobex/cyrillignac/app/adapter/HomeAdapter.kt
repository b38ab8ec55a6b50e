/*
 * Turns a list of categories into a RecyclerView list in which each category takes two positions:
 * a header showing its title, then a row holding its recipes. submitData replaces the categories
 * and a per-category height map together and rebinds every item. The adapter picks the title or
 * the recipe list by whether a position is even or odd. The nested Decoration draws a line under
 * each header and sets spacing by view type. The list is empty until submitData is called.
 */
package fr.elnobex.cyrillignac.app.adapter

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.cyrillignac.R
import fr.elnobex.cyrillignac.app.component.viewholder.home.HomeHeaderViewHolder
import fr.elnobex.cyrillignac.app.component.viewholder.home.HomeRowCategoryViewHolder
import fr.elnobex.cyrillignac.app.extension.dp
import fr.elnobex.cyrillignac.app.extension.dpF
import fr.elnobex.cyrillignac.app.extension.getCompatColor
import fr.elnobex.cyrillignac.data.model.UiCategory
import fr.elnobex.cyrillignac.data.model.UiRecipe

class HomeAdapter(private val onRecipeClickListener: (UiRecipe, View) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The item count is twice the size of this list, so an empty list shows nothing.
     */
    private var _data: List<UiCategory> = emptyList()
    /**
     * Keys are category indexes, not adapter positions. A category with no entry passes null to
     * its row.
     */
    private var _heightMapWithPosition: HashMap<Int, Int> = hashMapOf()

    override fun getItemViewType(position: Int): Int {
        // Each category takes two positions: its header, then a row holding its recipes
        // For example :
        // Header Category 1, Recipes Row 1, Header Category 2, Recipes Row 2, ...
        return when (position % 2) {
            0 -> R.id.home_header_view_holder_type
            else -> R.id.home_row_view_holder_type
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            R.id.home_header_view_holder_type -> HomeHeaderViewHolder.newInstance(parent)
            R.id.home_row_view_holder_type -> HomeRowCategoryViewHolder.newInstance(parent)
            else -> throw IllegalStateException("No View Holder for viewType $viewType")
        }

    /**
     * For example, 3 categories give 6 positions, numbered 0 to 5.
     */
    override fun getItemCount() = _data.size * 2

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            R.id.home_header_view_holder_type -> (holder as HomeHeaderViewHolder).bind(getItem(position))
            // Position 5 maps to (5 - 1) / 2 = 2, so the row gets the height stored for the third
            // category.
            R.id.home_row_view_holder_type -> {
                // The row receives the stored height of its category
                (holder as HomeRowCategoryViewHolder).bind(
                    getItem(position),
                    onRecipeClickListener,
                    _heightMapWithPosition[(position - 1) / 2]
                )
            }
            else -> throw IllegalStateException("Not a valid ViewHolder at $position")
        }
    }

    /**
     * T is inferred from the bind parameter that receives the result, so each call site decides
     * the cast.
     */
    @Suppress("UNCHECKED_CAST", "IMPLICIT_CAST_TO_ANY", "ReplaceGetOrSet")
    private inline fun <reified T> getItem(position: Int): T =
        when (position % 2) {
            // Position 4 maps to category index 2.
            0 -> _data[position / 2].title
            else -> _data[(position - 1) / 2].recipes
        } as T

    /**
     * Both values are replaced before notifyDataSetChanged, so rebinding reads the new categories
     * together with their matching heights.
     */
    fun submitData(data: List<UiCategory>, heightMapWithPosition: HashMap<Int, Int>) {
        _data = data
        _heightMapWithPosition = heightMapWithPosition
        notifyDataSetChanged()
    }

    class Decoration : RecyclerView.ItemDecoration() {
        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDrawOver(c, parent, state)
            // The paint is rebuilt on every draw pass.
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = parent.getCompatColor(R.color.color_on_background)
            paint.style = Paint.Style.FILL_AND_STROKE
            paint.strokeCap = Paint.Cap.ROUND
            paint.strokeWidth = parent.dpF(1)

            parent.children.forEach {
                when (parent.getChildViewHolder(it).itemViewType) {
                    R.id.home_header_view_holder_type -> {
                        // The line spans the header's width, 12dp below its bottom edge, which
                        // falls inside the 40dp bottom offset that getItemOffsets gives headers.
                        c.drawLine(
                            it.x,
                            it.y + it.height + parent.dp(12),
                            it.x + it.width,
                            it.y + it.height + parent.dp(12),
                            paint
                        )
                    }
                }
            }
        }

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)

            // Any other view type keeps whatever offsets super set.
            when (parent.getChildViewHolder(view).itemViewType) {
                R.id.home_header_view_holder_type -> outRect.set(
                    view.dp(16),
                    view.dp(16),
                    view.dp(16),
                    view.dp(40)
                )
                // Rows get no horizontal inset, so they can use the full width of the list.
                R.id.home_row_view_holder_type -> outRect.set(
                    0,
                    view.dp(8),
                    0,
                    view.dp(16)
                )
            }
        }
    }
}
