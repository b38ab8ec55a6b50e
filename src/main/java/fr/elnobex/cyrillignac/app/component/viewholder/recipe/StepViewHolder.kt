/*
 * Binds one recipe step row: an animation loaded from asset frames, the step number and text, and
 * an optional countdown timer. When the step has a timer, bind asks TimerManager for an alarm
 * already running for this recipe name and step. If one exists, it restores the progress bar and
 * chronometer from the time elapsed since that alarm started; otherwise it shows the start button.
 * The start and cancel buttons call TimerManager and then switch the same set of widgets through
 * setTimerVisible. The loaded animation is kept in a field so the owner can start or pause it.
 */
package fr.elnobex.cyrillignac.app.component.viewholder.recipe

import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Layout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics

import fr.elnobex.cyrillignac.R
import fr.elnobex.cyrillignac.app.analytics.AnalyticsConstantes
import fr.elnobex.cyrillignac.app.component.widget.CountDownTimerView
import fr.elnobex.cyrillignac.app.component.widget.TrackProgressBar
import fr.elnobex.cyrillignac.app.manager.openDrawable
import fr.elnobex.cyrillignac.app.service.TimerManager
import fr.elnobex.cyrillignac.data.model.UiStep
import fr.elnobex.cyrillignac.data.model.UiTimer

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class StepViewHolder private constructor(itemView: View) :
    RecipeViewHolder<StepViewHolder.Model>(itemView), KoinComponent {

    private val firebaseAnalytics: FirebaseAnalytics by inject()
    /**
     * Fetched from Koin on every access rather than cached in a delegate like the analytics field.
     */
    private val timerManager: TimerManager
        get() = getKoin().get<TimerManager>()
    /**
     * Stays null until the asynchronous load in loadAnimationDrawable finishes, so start or pause
     * calls before then do nothing.
     */
    var drawable: AnimationDrawable? = null
    private var loadJob: Job? = null

    companion object {

        private const val TIMER_DURATION_FOR_TEST: Long = 15

        /**
         * Inflates with attachToRoot false, because the list attaches the row itself.
         */
        fun newInstance(parent: ViewGroup): StepViewHolder =
            StepViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_holder_recipe_step, parent, false)
            )
    }

    override fun bind(model: Model) {
        val view = itemView

        //animated image
        loadAnimationDrawable(
            view.findViewById(R.id.recipe_step_animation_image),
            model.step.animatedImagePath
        )

        view.findViewById<AppCompatTextView>(R.id.recipe_step_animation_step).text =
            model.currentStep.toString()


        //instruction
        view.findViewById<AppCompatTextView>(R.id.recipe_step_instruction).apply {
            // Inter-word justification is applied only on Android 10 (Q) and later; older devices
            // keep the default alignment.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
            text = model.step.text
        }

        //timer
        model.step.timer?.let { uiTimer ->
            val info = timerManager.getAlarmInfo(
                recipeName = model.recipeName,
                currentStep = model.currentStep
            )
            // Becomes true only after a running alarm's state has been restored, which decides
            // whether the fallback branch below runs.
            var isTimerLaunched = false
            if (info != null) {
                view.findViewById<MaterialButton>(R.id.recipe_step_start_timer_button).visibility =
                    View.VISIBLE
                setTimerVisible(true)

                initTimerCancelButton(view, model, uiTimer)
                initTimerStartButton(view, model, uiTimer)

                view.findViewById<TrackProgressBar>(R.id.recipe_step_progress).let { progress ->
                    with(progress) { setOnProgressIsMaxListener {
                        // When the bar fills, the timer widgets are hidden and the start button
                        // comes back.
                        setTimerVisible(false)
                    } }
                    progress.max = info.duration
                    // Progress counts milliseconds elapsed since the alarm's start time.
                    progress.progress = (System.currentTimeMillis() - info.startTime).toInt()
                    progress.resume()
                }
                view.findViewById<CountDownTimerView>(R.id.recipe_step_chronometer).apply {
                    // Remaining seconds are the timer length minus whole elapsed seconds. For
                    // example, a 300 s timer started 45 500 ms ago gives 45 500 / 1000 = 45 by
                    // Long division, so the countdown starts at 255.
                    startTimer(uiTimer.duration - (System.currentTimeMillis() - info.startTime) / 1000)
                    isTimerLaunched = true
                }
            }

            if (!isTimerLaunched) {
                // Also hides the timer of a step this recycled row showed before.
                setTimerVisible(false)
                initTimerStartButton(view, model, uiTimer)
                initTimerCancelButton(view, model, uiTimer)
            }

        } ?: run {
            // Steps without a timer never show the start button, nor a recycled row's timer,
            // whose progress would show the start button again when it reaches max.
            setTimerVisible(false)
            view.findViewById<TrackProgressBar>(R.id.recipe_step_progress).pause()
            view.findViewById<MaterialButton>(R.id.recipe_step_start_timer_button).visibility =
                View.GONE
        }
    }

    private fun initTimerStartButton(view: View, model: Model, uiTimer: UiTimer) {
        // Each click launches a fresh alarm keyed by recipe name, step and timer type, then shows
        // the timer widgets.
        view.findViewById<MaterialButton>(R.id.recipe_step_start_timer_button).setOnClickListener {
            firebaseAnalytics.logEvent(AnalyticsConstantes.RECIPE_TIMER_START, null)
            val info = timerManager.launchTimer(
                recipeName = model.recipeName,
                currentStepIndex = model.currentStep,
                timeInSeconds = uiTimer.duration.toLong(),
                timerType = uiTimer.type
            )

            setTimerVisible(true)

            view.findViewById<TrackProgressBar>(R.id.recipe_step_progress).let { progress ->
                with(progress) { setOnProgressIsMaxListener {
                    setTimerVisible(false)
                } }
                // startTime comes from the alarm just launched, so the elapsed time and the
                // progress start near zero.
                progress.progress = (System.currentTimeMillis() - info.startTime).toInt()
                progress.max = info.duration
                progress.resume()
            }
            view.findViewById<CountDownTimerView>(R.id.recipe_step_chronometer).apply {
                // The countdown starts from the full timer length, unlike the restored case in
                // bind, which subtracts the elapsed time.
                startTimer(uiTimer.duration.toLong())
            }
        }
    }

    private fun initTimerCancelButton(view: View, model: Model, uiTimer: UiTimer) {
        // Stops the alarm with the same recipe name, step and type used to launch it, hides the
        // timer widgets and stops the chronometer.
        view.findViewById<AppCompatButton>(R.id.recipe_timer_cancel_button).setOnClickListener {
            firebaseAnalytics.logEvent(AnalyticsConstantes.RECIPE_TIMER_CANCEL, null)
            timerManager.stopTimer(model.recipeName, model.currentStep, uiTimer.type)
            setTimerVisible(false)
            view.findViewById<CountDownTimerView>(R.id.recipe_step_chronometer).cancelTimer()
        }
    }

    /**
     * Shows either the start button or the chronometer, progress bar and cancel button, never
     * both. While the timer shows, the animation image gets a black overlay with alpha 96 of 255;
     * otherwise the overlay is fully transparent.
     */
    fun setTimerVisible(isVisible: Boolean) {
        if (isVisible) {
            itemView.findViewById<MaterialButton>(R.id.recipe_step_start_timer_button).visibility =
                View.GONE
            itemView.findViewById<AppCompatImageView>(R.id.recipe_step_animation_image).foreground =
                ColorDrawable(Color.argb(96, 0, 0, 0))
            itemView.findViewById<CountDownTimerView>(R.id.recipe_step_chronometer).visibility =
                View.VISIBLE
            itemView.findViewById<TrackProgressBar>(R.id.recipe_step_progress).visibility = View.VISIBLE
            itemView.findViewById<AppCompatButton>(R.id.recipe_timer_cancel_button).visibility =
                View.VISIBLE
        } else {
            itemView.findViewById<MaterialButton>(R.id.recipe_step_start_timer_button).visibility =
                View.VISIBLE
            itemView.findViewById<AppCompatImageView>(R.id.recipe_step_animation_image).foreground =
                ColorDrawable(Color.argb(0, 0, 0, 0))
            itemView.findViewById<CountDownTimerView>(R.id.recipe_step_chronometer).visibility =
                View.GONE
            itemView.findViewById<TrackProgressBar>(R.id.recipe_step_progress).visibility = View.GONE
            itemView.findViewById<AppCompatButton>(R.id.recipe_timer_cancel_button).visibility = View.GONE
        }
    }

    /**
     * Has no effect until the asset frames have loaded.
     */
    fun startAnimatedDrawable() {
        drawable?.start()
    }

    fun pauseAnimatedDrawable() {
        drawable?.stop()
    }


    private fun loadAnimationDrawable(imageView: ImageView, path: String) {
        // A row bound again drops the load of the step it showed before.
        loadJob?.cancel()
        // Each load runs in its own main-thread scope. Its job is kept so the next bind can cancel
        // it, and the coroutine name carries the asset path.
        loadJob = (MainScope() + CoroutineName("Load($path)")).launch {
            // Frames are decoded on Dispatchers.Default. The result is stored and set on the
            // ImageView back on the main thread after withContext returns.
            val animationDrawable: AnimationDrawable = withContext(Dispatchers.Default) {
                AnimationDrawable().apply {
                    val assetManager = imageView.context.assets
                    // Lists the entries of the asset folder and adds each one as a 100 ms frame,
                    // in the order list returns them. For example, 30 entries give a 3 s loop. An
                    // empty listing gives an animation with no frames.
                    assetManager.list(path)
                        ?.forEach { filePath ->
                            val frame: Drawable = assetManager.openDrawable(
                                path = "${path}/$filePath"
                            )
                            addFrame(frame, 100)
                        }
                    // The animation loops until pauseAnimatedDrawable stops it.
                    isOneShot = false
                    start()
                }
            }
            drawable = animationDrawable
            imageView.setImageDrawable(animationDrawable)
        }
    }

    /**
     * recipeName and currentStep together identify the step's alarm in TimerManager, and
     * currentStep is also the number shown on the row.
     */
    data class Model(
        val recipeName: String,
        val step: UiStep,
        val currentStep: Int
    ) : RecipeViewHolderModel

}
