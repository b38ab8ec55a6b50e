/*
 * Schedules one wake-up alarm per recipe step through AlarmManager. Each timer's start and end
 * times are kept in an in-memory map and in a private SharedPreferences file, both keyed by recipe
 * name and step with spaces removed. launchTimer fills both stores and sets the alarm. stopTimer
 * clears both stores and cancels the alarm, while onReceive only clears the stores once the alarm
 * has fired. getAlarmInfo reads the map first and otherwise rebuilds the times from the stored
 * JSON, without a PendingIntent.
 */
package fr.elnobex.cyrillignac.app.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.JsonObject
import fr.elnobex.cyrillignac.app.broadcast.receiver.TimerReceiver
import fr.elnobex.cyrillignac.data.model.UiTimerType

class TimerManagerImpl(private val context: Context) : TimerManager {

    private val gson: Gson = Gson()
    private val preference: SharedPreferences = context.getSharedPreferences(TimerManager.TIMER_MANAGER_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE)
    /**
     * This map lasts only as long as this instance, and entries that getAlarmInfo reads back from
     * preferences are not put into it.
     */
    private val cache = mutableMapOf<String, TimerManager.AlarmInfo>()

    override fun launchTimer(
        recipeName: String,
        currentStepIndex: Int,
        timeInSeconds: Long,
        timerType: UiTimerType
    ): TimerManager.AlarmInfo = context.let { appContext ->
        val pendingIntent = getPendingIntent(recipeName, currentStepIndex, timerType)

        // Times are epoch milliseconds, so a timeInSeconds of 90 puts endTime 90000 ms after the
        // current time.
        val alarmInfo = TimerManager.AlarmInfo(
            System.currentTimeMillis(),
            System.currentTimeMillis() + timeInSeconds * 1000,
            pendingIntent
        )
        cache[getKeyFrom(recipeName, currentStepIndex)] = alarmInfo
        // RTC_WAKEUP fires at the wall-clock endTime and wakes the device. If the AlarmManager is
        // null, no alarm is set, but the timer is still cached and stored.
        getAlarmManager(appContext)?.set(
            AlarmManager.RTC_WAKEUP,
            alarmInfo.endTime,
            pendingIntent
        )
        // The value is saved as JSON with start_time and end_time so getAlarmInfo can rebuild the
        // times once the cache is gone. apply writes in the background.
        with(preference.edit()) {
            putString(
                getKeyFrom(recipeName, currentStepIndex),
                JsonObject().apply {
                    addProperty(TimerManager.PREFERENCE_START_TIME_KEY, alarmInfo.startTime)
                    addProperty(TimerManager.PREFERENCE_END_TIME_KEY, alarmInfo.endTime)
                }.toString()
            )
            apply()
        }
        return alarmInfo
    }

    override fun stopTimer(recipeName: String, currentStep: Int, timerType: UiTimerType) {
        context.let { appContext ->
            val key = getKeyFrom(recipeName, currentStep)
            with(preference.edit()) {
                remove(key)
                // commit writes synchronously, unlike the apply calls used in launchTimer and
                // onReceive.
                commit()
            }
            // A timer no longer in this cache, after a restart say, gets its PendingIntent
            // rebuilt the way launchTimer made it, so its alarm is cancelled either way.
            val timer = cache.remove(key)
            getAlarmManager(appContext)?.cancel(
                timer?.intent ?: getPendingIntent(recipeName, currentStep, timerType)
            )
        }
    }

    override fun onReceive(recipeName: String, currentStep: Int) {
        val key = getKeyFrom(recipeName, currentStep)
        // The alarm has already fired here, so nothing is cancelled.
        cache.remove(key)
        with(preference.edit()) {
            // Only this timer's entry goes; other running timers stay stored.
            remove(key)
            apply()
        }
    }

    override fun getAlarmInfo(recipeName: String, currentStep: Int): TimerManager.AlarmInfo? {
        // A cache hit returns the AlarmInfo built at launch, including its intent. Otherwise the
        // stored JSON is parsed into an AlarmInfo whose intent is null, and if neither store has
        // the key the result is null.
        return cache[getKeyFrom(recipeName, currentStep)]
            ?: preference.getString(getKeyFrom(recipeName, currentStep), null)?.let { jsonAlarm ->
                gson.fromJson(jsonAlarm, JsonObject::class.java).let { jsonObjectAlarm ->
                    return@let TimerManager.AlarmInfo(
                        jsonObjectAlarm.get(TimerManager.PREFERENCE_START_TIME_KEY).asLong,
                        jsonObjectAlarm.get(TimerManager.PREFERENCE_END_TIME_KEY).asLong,
                        null
                    )
                }
            }
    }

    /**
     * Every timer uses the same request code, action and component, but its own data URI.
     * PendingIntent matching ignores extras, not data, so each recipe step gets its own
     * PendingIntent and alarm; launching the same step again replaces its alarm, and stopTimer
     * rebuilds the one launchTimer made.
     */
    private fun getPendingIntent(
        recipeName: String,
        currentStep: Int,
        timerType: UiTimerType
    ): PendingIntent {
        val intent = Intent(context, TimerReceiver::class.java).apply {
            action = Intent.ACTION_VIEW
            // The data URI carries the step key, such as Tarteauxpommes#2, as its scheme-specific
            // part, which makes the Intent differ for each step.
            data = Uri.fromParts("timer", getKeyFrom(recipeName, currentStep), null)
            putExtra(TimerManager.EXTRA_RECIPE_NAME, recipeName)
            putExtra(TimerManager.EXTRA_CURRENT_STEP_INDEX, currentStep)
            // The timer type travels as its enum name string.
            putExtra(TimerManager.EXTRA_RECIPE_TIMER_TYPE, timerType.name)
        }
        return PendingIntent.getBroadcast(
            context,
            TimerManager.REQUEST_CODE_WAKE_UP,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Spaces are removed after joining, so "Pain perdu" with step 1 gives "Painperdu#1", and names
     * that differ only by spaces share one key.
     */
    private fun getKeyFrom(recipeName: String, recipeStep: Int) =
        "$recipeName#$recipeStep".replace(" ", "")

    /**
     * This is null when the service is unavailable, in which case callers skip scheduling or
     * cancelling.
     */
    private fun getAlarmManager(context: Context): AlarmManager? =
        ContextCompat.getSystemService(context, AlarmManager::class.java)

}
