/*
 * View helpers that convert dp to pixels with the display density, rounded or as a Float (e.g. 8
 * dp at density 2.0 gives 16), and read a color resource without a theme.
 */
package fr.elnobex.cyrillignac.app.extension

import android.util.TypedValue
import android.view.View

import androidx.annotation.ColorRes

import kotlin.math.roundToInt

fun View.dp(number: Number): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        number.toFloat(), resources.displayMetrics
    ).roundToInt()
}

fun View.dpF(number: Number): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        number.toFloat(), resources.displayMetrics
    )
}

fun View.getCompatColor(@ColorRes res: Int): Int {
    return resources.getColor(res, null)
}
