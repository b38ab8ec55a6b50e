/*
 * Presents the about screen as one flat list built from a map of header keys to row lists, with
 * each key followed by its rows. Item count, view type and binding all map a flat position back to
 * a header or row through getItem, so they stay consistent. The nested VersionDecoration paints a
 * fixed version string in the list's bottom-right corner.
 */
package fr.elnobex.cyrillignac.app.adapter

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.util.TypedValue
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.cyrillignac.R
import fr.elnobex.cyrillignac.app.component.viewholder.about.AboutHeaderViewHolder
import fr.elnobex.cyrillignac.app.component.viewholder.about.AboutRowViewHolder
import fr.elnobex.cyrillignac.app.extension.dpF
import fr.elnobex.cyrillignac.data.model.About

class AboutAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val _data: Map<Int, List<About.Row>> = About.values

    /**
     * Uses resource IDs as view types because they are distinct ints. A header is the Int map key
     * and a row is an About.Row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is Int -> R.id.about_header_view_holder
            is About.Row -> R.id.about_row_view_holder
            else -> throw IllegalStateException("No View Holder for position $position")
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            R.id.about_header_view_holder -> AboutHeaderViewHolder.newInstance(
                parent
            )
            R.id.about_row_view_holder -> AboutRowViewHolder.newInstance(
                parent
            )
            else -> {
                throw IllegalStateException("No View Holder for viewType $viewType")
            }
        }
    }

    override fun getItemCount(): Int {
        // Each section adds one header plus its rows, so sections of 2 and 3 rows give 3 + 4 = 7
        // items.
        return _data.entries.fold(
            0,
            operation = { sum, entry -> sum + entry.value.size + 1 })
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            R.id.about_header_view_holder -> (holder as AboutHeaderViewHolder).bind(itemAt(position))
            R.id.about_row_view_holder -> (holder as AboutRowViewHolder).bind(itemAt(position))
        }
    }


    private fun getItem(position: Int): Any {
        // Walks the sections in map iteration order, using one slot for the header and then the
        // rows. With sections of 2 and 3 rows, position 4 becomes 3 after the first header, 1
        // after its rows and 0 after the second header, which gives that section's first row.
        var remaining = position
        _data.entries.forEach { entry ->
            if (remaining == 0) {
                return entry.key
            }
            remaining--
            if (remaining < entry.value.size) {
                return entry.value[remaining]
            }
            remaining -= entry.value.size
        }
        throw IllegalArgumentException("Invalid position $position")
    }

    private inline fun <reified T : Any> itemAt(position: Int): T = getItem(position) as T

    class VersionDecoration(resources: Resources) : RecyclerView.ItemDecoration() {

        private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = resources.getColor(R.color.color_on_surface, null)
            typeface = when {
                // Resources.getFont exists only from API 26, so older devices fall back to the
                // default typeface.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> resources.getFont(R.font.cabin_medium)
                else -> Typeface.DEFAULT
            }
            textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                9F,
                resources.displayMetrics
            )
            style = Paint.Style.FILL_AND_STROKE
            alpha = 0xff
        }

        private val versionText = "1.0.3 (116)"
        /**
         * Measured once because neither the text nor the paint changes, and used to right-align
         * the text.
         */
        private val textSpace = textPaint.measureText(versionText)

        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDrawOver(c, parent, state)

            // Drawn in parent coordinates after the children, so the text stays above the items
            // and does not move while the list scrolls. It ends parent.dpF(16) from the right
            // edge, with its baseline the same offset above the bottom.
            c.drawText(
                versionText,
                parent.width - textSpace - parent.dpF(16),
                parent.height.toFloat() - parent.dpF(16),
                textPaint
            )
        }
    }
}
