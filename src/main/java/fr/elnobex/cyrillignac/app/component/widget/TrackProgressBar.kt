/*
 * Progress bar that advances itself by LOOP_DURATION every LOOP_DURATION milliseconds on the main
 * thread once resume is called, until it reaches max, then notifies the listener once. pause and
 * resume first remove the pending step, so only one loop runs at a time.
 */
package fr.elnobex.cyrillignac.app.component.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.ProgressBar

class TrackProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : ProgressBar(context, attrs, defStyleAttr) {

    private var listener: OnProgressIsMaxListener? = null

    private val _handler = Handler(Looper.getMainLooper())
    private val _seekRunnable = object : Runnable {
        override fun run() {
            // ProgressBar clamps progress to max, so with max 2500 the steps are 1000, 2000, 2500,
            // and the next run stops the loop.
            if (progress != max) {
                progress += LOOP_DURATION
                _handler.postDelayed(this, LOOP_DURATION.toLong())
                if (progress == max) {
                    listener?.onProgressIsMax()
                }
            }
        }
    }

    fun pause() {
        _handler.removeCallbacks(_seekRunnable)
    }

    fun resume() {
        _handler.removeCallbacks(_seekRunnable)
        _handler.postDelayed(_seekRunnable, LOOP_DURATION.toLong())
    }

    fun setOnProgressIsMaxListener(listener: OnProgressIsMaxListener) {
        this.listener = listener
    }

    /**
     * Wraps a plain lambda in the listener interface.
     */
    fun TrackProgressBar.setOnProgressIsMaxListener(listener: () -> Unit) {
        this.listener = object : OnProgressIsMaxListener {
            override fun onProgressIsMax() {
                listener()
            }
        }
    }

    interface OnProgressIsMaxListener {
        fun onProgressIsMax()
    }

    companion object {
        const val LOOP_DURATION = 1000
    }
}
