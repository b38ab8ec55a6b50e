/*
 * Animation helpers: one builds a ValueAnimator that reports a fraction from 0 to 1 or back, the
 * other mixes two ARGB colors by such a fraction, so they suit color fades.
 */
package fr.elnobex.cyrillignac.app.extension

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.graphics.Color

fun getValueAnimator(
    forward: Boolean = true, duration: Long,
    interpolator: TimeInterpolator, updateListener: (Float) -> Unit
): ValueAnimator {
    val valueAnimator: ValueAnimator
    if (forward) {
        valueAnimator = ValueAnimator.ofFloat(0f, 1f)
    } else {
        valueAnimator = ValueAnimator.ofFloat(1f, 0f)
    }
    // animatedValue is a Float because the animator was made with ofFloat.
    valueAnimator.addUpdateListener { updateListener(it.animatedValue as Float) }
    valueAnimator.duration = duration
    valueAnimator.interpolator = interpolator
    return valueAnimator
}

/**
 * Blend between two colors (from, to). As ratio goes from 0.0 to 1.0, we go from
 * colorFrom to colorTo.
 */
fun blendColors(fromColor: Int, toColor: Int, ratio: Float): Int {
    val inverseRatio = 1f - ratio
    val r = (Color.red(fromColor) * inverseRatio) + (Color.red(toColor) * ratio)
    val g = (Color.green(fromColor) * inverseRatio) + (Color.green(toColor) * ratio)
    val b = (Color.blue(fromColor) * inverseRatio) + (Color.blue(toColor) * ratio)
    val a = (Color.alpha(fromColor) * inverseRatio) + (Color.alpha(toColor) * ratio)
    // Each channel is truncated; e.g. red 200 to 0 at ratio 0.25 gives 150.
    return Color.argb(a.toInt(), r.toInt(), g.toInt(), b.toInt())
}
