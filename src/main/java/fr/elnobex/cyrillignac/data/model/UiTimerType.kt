/*
 * Names the kinds of step timer, each giving a string resource for its notification message, and
 * maps text labels to them.
 */
package fr.elnobex.cyrillignac.data.model

import fr.elnobex.cyrillignac.R
import java.util.Locale

enum class UiTimerType {
  Oven {
    override val notificationMessage = R.string.shared_notification_message_oven
  },
  Fridge {
    override val notificationMessage = R.string.shared_notification_message_fridge
  },
  Other {
    override val notificationMessage = R.string.shared_notification_message_other
  };

  abstract val notificationMessage: Int

  companion object {

    private val availableTimerType = mapOf(
      "oven" to Oven,
      "fridge" to Fridge,
      "other" to Other
    )

    /**
     * Lowercases with the default locale, so "Oven" matches Oven; null or unknown labels throw
     * IllegalStateException.
     */
    fun getFromString(type: String?): UiTimerType {
      return availableTimerType[type?.toLowerCase(Locale.getDefault())]
        ?: error("No type available for $type")
    }

  }
}
