/*
 * Text view that shows a countdown as "MM : SS", or as "HH : MM : SS" from one hour up. startTimer
 * shows the full duration at once and starts a platform CountDownTimer one second later, whose
 * ticks update the text and call an optional callback. cancelTimer stops both the pending start
 * and a running timer.
 */
package fr.elnobex.cyrillignac.app.component.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class CountDownTimerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defstyle: Int = -1
) : AppCompatTextView(context, attrs, defstyle) {

    private var countDownTimer: CountDownTimer? = null
    private var pendingStart: Runnable? = null

    /**
     * duration is in seconds; any earlier timer or pending start is dropped first, so calls can
     * repeat.
     */
    fun startTimer(duration: Long, block: ((millisUntilFinished: Long) -> Unit)? = null) {
        countDownTimer?.cancel()
        removeCallbacks(pendingStart)
        text = formatMilliSecondsToTime(duration * 1000L)
        postDelayed(
            Runnable {
                countDownTimer = object : CountDownTimer(duration * 1000, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        post { text = formatMilliSecondsToTime(millisUntilFinished) }
                        block?.invoke(millisUntilFinished)

                    }

                    override fun onFinish() {}
                }.start()
            }.also { pendingStart = it }, 1000L
        )
    }

    private fun formatMilliSecondsToTime(milliseconds: Long): String {
        // Example: 3,725,000 ms gives 5 s, 2 min and 1 h, shown as "01 : 02 : 05"; hours wrap at
        // 24.
        val seconds = (milliseconds / 1000).rem(60)
        val minutes = (milliseconds / (1000 * 60)).rem(60)
        val hours = (milliseconds / (1000 * 60 * 60)).rem(24)
        if (hours >= 1) {
            return hours.twoDigitString() + " : " + minutes.twoDigitString() + " : " + seconds.twoDigitString()
        }
        return minutes.twoDigitString() + " : " + seconds.twoDigitString()
    }

    private fun Long.twoDigitString() = when {
        this == 0L -> "00"
        // Single digits get a leading zero, e.g. 7 becomes "07".
        this / 10 == 0L -> "0$this"
        else -> "$this"
    }

    fun cancelTimer() {
        removeCallbacks(pendingStart)
        countDownTimer?.run {
            cancel()
            countDownTimer = null
        }
    }

    companion object {
        private const val TAG = "CountDownTimerView"
    }
}
