/*
 * Defines the contract for per-step recipe countdown timers, each identified by a recipe name and
 * step index: launch it, stop it, clear it from onReceive when it fires, and read its times back.
 * The constants name the preference file, the JSON fields saved for each timer and the extras
 * carried by the broadcast Intent.
 */
package fr.elnobex.cyrillignac.app.service

import android.app.PendingIntent
import android.content.Context
import fr.elnobex.cyrillignac.data.model.UiTimerType

interface TimerManager {
    fun launchTimer(recipeName: String, currentStepIndex: Int, timeInSeconds: Long = 3, timerType: UiTimerType) : AlarmInfo
    fun stopTimer(recipeName: String, currentStep: Int, timerType: UiTimerType)
    fun onReceive(recipeName: String, currentStep: Int)
    fun getAlarmInfo(recipeName: String, currentStep: Int) : AlarmInfo?

    data class AlarmInfo(
        val startTime: Long,
        val endTime: Long,
        val intent: PendingIntent?
    ) {
        // This is in milliseconds, because both times are epoch milliseconds. For example, start
        // 1000 and end 4000 give 3000.
        val duration: Int get() = (endTime - startTime).toInt()
    }

    companion object {
        const val TIMER_MANAGER_PREFERENCE_FILE_NAME = "timer_preference"

        const val PREFERENCE_START_TIME_KEY = "start_time"
        const val PREFERENCE_END_TIME_KEY = "end_time"

        const val EXTRA_RECIPE_NAME = "extra_recipe_name"
        const val EXTRA_CURRENT_STEP_INDEX = "extra_current_step_index"
        const val EXTRA_RECIPE_TIMER_TYPE = "extra_recipe_timer_type"

        /**
         * Every timer uses this one request code; its data URI tells the timers' PendingIntents
         * apart.
         */
        const val REQUEST_CODE_WAKE_UP = 1001
        fun newInstance(context: Context): TimerManager = TimerManagerImpl(context)
    }

}
