/*
 * Tests step timers on the recipe screen. The start button schedules an RTC_WAKEUP alarm and swaps
 * itself for a countdown, a progress bar and a cancel button; cancelling removes the alarm. Each
 * step keeps its own alarm, told apart by the step index in its intent, and a newly created
 * TimerManager can still stop one of them. Recycled step rows must show only the controls of the
 * step they are bound to. A fired alarm posts a notification and clears the stored timers, and its
 * content intent relaunches MainActivity on the recipe at that step.
 */
package fr.elnobex.cyrillignac

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.cyrillignac.app.activity.MainActivity
import fr.elnobex.cyrillignac.app.fragment.RecipeFragment
import fr.elnobex.cyrillignac.app.service.TimerManager
import fr.elnobex.cyrillignac.data.model.UiTimerType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

class TimerTest : AppTest() {

    /**
     * Robolectric's alarm manager, which records scheduled alarms so that they can be inspected
     * and fired.
     */
    private val alarms get() = shadowOf(activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    /** Apple tart's first step (list position 8) has a 5 s timer of type "other". */
    private fun startFirstStepTimer(): View {
        openRecipe("Apple tart")
        // Position 8 is Apple tart's first step row.
        return startTimerAt(8).itemView
    }

    /** Taps the start button of the step row at position and returns that row. */
    private fun startTimerAt(position: Int): RecyclerView.ViewHolder =
        view<RecyclerView>(R.id.recipe_fragment_content_recycler_view).holderAt(position).also {
            it.itemView.findViewById<View>(R.id.recipe_step_start_timer_button).performClick()
            idle()
        }

    @Test
    fun startSchedulesTheAlarmAndCancelRemovesIt() {
        val before = System.currentTimeMillis()
        val step = startFirstStepTimer()
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        // The trigger time minus the time taken before the tap must lie between 5000 ms and 5000
        // plus the test's elapsed time; for example, with 30 ms elapsed it must be between 5000
        // and 5030.
        assertTrue(alarm.triggerAtTime - before in 5000..5000 + (System.currentTimeMillis() - before))
        assertEquals(View.VISIBLE, step.findViewById<View>(R.id.recipe_step_chronometer).visibility)
        assertEquals(View.VISIBLE, step.findViewById<View>(R.id.recipe_step_progress).visibility)
        assertEquals(View.GONE, step.findViewById<View>(R.id.recipe_step_start_timer_button).visibility)
        // Before counting down, the text shows the full 5 s as minutes : seconds.
        assertEquals("00 : 05", step.findViewById<TextView>(R.id.recipe_step_chronometer).text.toString())

        // Rebinding the step finds its running timer.
        val list = view<RecyclerView>(R.id.recipe_fragment_content_recycler_view)
        // Forces the step row to be bound again.
        list.adapter!!.notifyItemChanged(8)
        val rebound = list.holderAt(8).itemView
        assertEquals(View.VISIBLE, rebound.findViewById<View>(R.id.recipe_step_chronometer).visibility)
        assertEquals(View.GONE, rebound.findViewById<View>(R.id.recipe_step_start_timer_button).visibility)

        rebound.findViewById<View>(R.id.recipe_timer_cancel_button).performClick()
        idle()
        // Cancel removes the alarm and brings the start button back.
        assertNull(alarms.peekNextScheduledAlarm())
        assertEquals(View.GONE, rebound.findViewById<View>(R.id.recipe_step_chronometer).visibility)
        assertEquals(View.VISIBLE, rebound.findViewById<View>(R.id.recipe_step_start_timer_button).visibility)
        // Cancelled within its first second, the countdown never starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("00 : 05", rebound.findViewById<TextView>(R.id.recipe_step_chronometer).text.toString())
    }

    @Test
    fun eachStepKeepsItsAlarmAndAManagerWithNothingCachedStillStopsOne() {
        startFirstStepTimer()
        // Position 9 is the second step, which has a timer of its own.
        startTimerAt(9)
        // The two alarms exist side by side, one for each step.
        assertEquals(2, alarms.scheduledAlarms.size)

        // As after a restart of the app.
        TimerManager.newInstance(activity).stopTimer("Apple tart", 1, UiTimerType.Other)
        // The first step's index is 1, so the only alarm left is the second step's, with index 2
        // in its intent extra.
        assertEquals(listOf(2), alarms.scheduledAlarms.map { shadowOf(it.operation).savedIntent.getIntExtra("extra_current_step_index", 0) })
    }

    @Test
    fun recycledRowShowsOnlyWhatItsNewStepOffers() {
        openRecipe("Lemon tart")
        val list = view<RecyclerView>(R.id.recipe_fragment_content_recycler_view)
        // Position 14 is a Lemon tart step, and its timer is started here.
        val row = startTimerAt(14)
        // The cast lets bindViewHolder accept this holder; that call binds the row to another
        // position without scrolling.
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        fun shown(id: Int) = row.itemView.findViewById<View>(id).visibility == View.VISIBLE
        val controls = listOf(R.id.recipe_step_start_timer_button, R.id.recipe_step_chronometer, R.id.recipe_step_progress, R.id.recipe_timer_cancel_button)

        // Bound to the next step, which has a timer but none running.
        adapter.bindViewHolder(row, 15)
        // The controls are listed in this order: start, countdown, progress, cancel; only start is
        // shown.
        assertEquals(listOf(true, false, false, false), controls.map { shown(it) })
        // The foreground overlay on the animation image is fully transparent when no timer runs.
        assertEquals(0, (row.itemView.findViewById<View>(R.id.recipe_step_animation_image).foreground as ColorDrawable).alpha)

        // Back on its running timer, then bound to the first step, which has no timer.
        adapter.bindViewHolder(row, 14)
        // Bound back to position 14, the row finds its running timer again.
        assertTrue(shown(R.id.recipe_step_chronometer))
        adapter.bindViewHolder(row, 13)
        // Position 13 is a step without a timer, so none of the four controls show.
        assertEquals(listOf(false, false, false, false), controls.map { shown(it) })
        // Nor once the 25 min timer it showed would have run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(26))
        // After 26 simulated minutes the 25 min countdown would have ended, yet none of the
        // controls reappears on this row.
        assertEquals(listOf(false, false, false, false), controls.map { shown(it) })
    }

    @Test
    fun firedAlarmNotifiesAndItsIntentOpensTheRecipeAtTheStep() {
        startFirstStepTimer()
        // Fires the alarm as the system would, which delivers its pending intent.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        idle()

        // Exactly one notification is posted.
        val notification = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications.single()
        val shadow = shadowOf(notification)
        assertEquals("Pastry Recipes", shadow.contentTitle.toString())
        assertEquals("Your timer is over: go on to the next step.", shadow.contentText.toString())
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("recipe_timer_finish") })
        // The stored timers are cleared.
        assertTrue(activity.getSharedPreferences("timer_preference", Context.MODE_PRIVATE).all.isEmpty())

        // The last intent saved in the notification's pending intent is the deep link to the
        // recipe.
        val deepLink = shadowOf(notification.contentIntent).savedIntents.last()
        // A new MainActivity is built with that intent and replaces activity, so that screen and
        // view now read from it.
        activity = Robolectric.buildActivity(MainActivity::class.java, deepLink).setup().get()
        // 200 ms of simulated time lets the activity navigate to the recipe and scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(screen is RecipeFragment)
        assertEquals("Apple tart", screen.requireArguments().getString("arg_recipe_title"))
        // The step argument 1 is the first step, the same index that the alarm carried.
        assertEquals(1, screen.requireArguments().getInt("arg_recipe_step"))
        // The step is scrolled into view and the app bar collapsed.
        val list = view<RecyclerView>(R.id.recipe_fragment_content_recycler_view)
        // Position 8, the first step row, is visible on screen.
        assertTrue(list.findViewHolderForAdapterPosition(8)!!.itemView.isShown)
    }
}
