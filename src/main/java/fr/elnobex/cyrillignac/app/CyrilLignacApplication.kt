/*
 * Starts Koin when the process creates the application object and registers every listed module
 * against the application context. It also holds shared constants for the supported languages and
 * for notifications.
 */
package fr.elnobex.cyrillignac.app

import android.app.Application
import fr.elnobex.cyrillignac.di.assetManagerModule
import fr.elnobex.cyrillignac.di.firebaseModule
import fr.elnobex.cyrillignac.di.legalNotesManagerModule
import fr.elnobex.cyrillignac.di.networkingModule
import fr.elnobex.cyrillignac.di.notesManagerModule
import fr.elnobex.cyrillignac.di.subscribeManagerModule
import fr.elnobex.cyrillignac.di.timerManagerModule
import fr.elnobex.cyrillignac.di.viewModelModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.component.KoinComponent
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import java.util.Locale

class CyrilLignacApplication : Application(), KoinComponent {

    override fun onCreate() {
        super.onCreate()

        startKoin {
            // Binds the application context so that module definitions needing a Context can
            // resolve it once the modules below are loaded.
            androidContext(this@CyrilLignacApplication)

            loadKoinModules(
                listOf(
                    networkingModule,
                    assetManagerModule,
                    subscribeManagerModule,
                    notesManagerModule,
                    legalNotesManagerModule,
                    timerManagerModule,
                    viewModelModule,
                    firebaseModule
                )
            )
        }
    }

    companion object {
        /**
         * Holds language codes taken from Locale, "fr" then "en". Checking a device language
         * against this list limits the app to these two.
         */
        val ACCEPTED_LANGUAGES: List<String> = listOf(
            Locale.FRANCE.language,
            Locale.ENGLISH.language
        )

        const val NOTIFICATION_ID = 1000001
        const val NOTIFICATION_CHANNEL_ID = "CyrilLignacNotificationChannel"
    }
}
