/*
 * Runs when a timer broadcast arrives. It reads the recipe name, step index and timer type from
 * the intent extras. It then builds a deep link back to that recipe step and posts a notification
 * on its own channel, creating the channel first if it is missing. Afterwards it logs the
 * timer-finish analytics event and hands the name and step to the TimerManager. Both dependencies
 * come from Koin.
 */
package fr.elnobex.cyrillignac.app.broadcast.receiver

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.os.bundleOf
import androidx.navigation.NavDeepLinkBuilder

import com.google.firebase.analytics.FirebaseAnalytics

import fr.elnobex.cyrillignac.R
import fr.elnobex.cyrillignac.app.analytics.AnalyticsConstantes
import fr.elnobex.cyrillignac.app.fragment.RecipeFragment
import fr.elnobex.cyrillignac.app.service.TimerManager
import fr.elnobex.cyrillignac.data.model.UiTimerType

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

/**
 * [BroadcastReceiver] used to display a "timer end notification" when the recipe's timer is over
 */
class TimerReceiver : BroadcastReceiver(), KoinComponent {

    /**
     * Resolved from Koin lazily, on first use.
     */
    private val firebaseAnalytics: FirebaseAnalytics by inject()

    /**
     * The getter calls get() on every access, so the instance is looked up each time rather than
     * cached.
     */
    private val timerManager: TimerManager
        get() = get()

    override fun onReceive(context: Context?, intent: Intent?) {
        // Without a context nothing can be posted, so the broadcast is ignored.
        if (context == null) return

        // A missing intent or recipe name makes error() throw an IllegalStateException, stopping
        // onReceive before any notification.
        val recipeName = intent?.getStringExtra(TimerManager.EXTRA_RECIPE_NAME)
            ?: error("No recipe name")

        // Falls back to -1 when the extra is absent; that value is passed on unchanged to the deep
        // link and to timerManager.
        val currentStepIndex = intent.getIntExtra(TimerManager.EXTRA_CURRENT_STEP_INDEX, -1)

        val timerType = UiTimerType.getFromString(intent.getStringExtra(TimerManager.EXTRA_RECIPE_TIMER_TYPE))

        // Tapping the notification opens recipe_fragment in main_nav_graph with the recipe title
        // and step index as arguments.
        val pendingIntent = NavDeepLinkBuilder(context)
            .setGraph(R.navigation.main_nav_graph)
            .setDestination(R.id.recipe_fragment)
            .setArguments(
                bundleOf(
                    RecipeFragment.ARG_RECIPE_TITLE to recipeName,
                    RecipeFragment.ARG_RECIPE_STEP to currentStepIndex
                )
            )
            .createPendingIntent()

        // Auto-cancel removes the notification once tapped. DEFAULT_ALL turns on the default
        // sound, vibration and lights. Max priority and public visibility show the full text on
        // the lock screen. The message text comes from the timer type's notificationMessage
        // resource.
        val notification = NotificationCompat
            .Builder(context, NOTIFICATION_CHANNEL_ID)
            .setContentTitle(context.getString(R.string.home_title))
            .setSmallIcon(R.drawable.ic_timer)
            .setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_ALL)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentText(context.getString(timerType.notificationMessage))
            .setContentIntent(pendingIntent)
            .build()

        val notificationManager = getNotificationManager(context)

        // NotificationManagerCompat returns null here below API 26, where
        // createNotificationChannel does nothing.
        if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
            createNotificationChannel(context)
        }
        // generateViewId yields a new id on each call, so each finished timer posts a separate
        // notification instead of replacing the last one.
        notificationManager.notify(View.generateViewId(), notification)
        firebaseAnalytics.logEvent(AnalyticsConstantes.RECIPE_TIMER_FINISH, null)
        // Called last, after the notification is posted and the event logged.
        timerManager.onReceive(recipeName, currentStepIndex)
    }

    private fun getNotificationManager(context: Context) = NotificationManagerCompat.from(context)

    /**
     * Channels exist only from API 26; high importance lets the notification appear as a heads-up.
     */
    private fun createNotificationChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.shared_channel_name)
            val descriptionText = context.getString(R.string.shared_channel_description)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance).apply {
                description = descriptionText
            }
            val notificationManager = getNotificationManager(context)
            notificationManager.createNotificationChannel(channel)
        }
    }

    private companion object {
        /**
         * The same id is used by the builder, the existence check and the channel creation, so all
         * three refer to one channel.
         */
        const val NOTIFICATION_CHANNEL_ID = "RecipeTimerNotificationChannel"
    }
}
