/*
 * Builds the app's Koin dependency graph. The networking manager produces the SubscribeApi client,
 * SubscribeManager receives its dependency from the graph, and RecipeViewModel pulls the shared
 * asset, notes and subscribe managers. Every manager is a single built from the Android context or
 * the graph, while the view models use factory or viewModel definitions.
 */
package fr.elnobex.cyrillignac.di

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import fr.elnobex.cyrillignac.app.CyrilLignacApplication
import fr.elnobex.cyrillignac.app.manager.LegalNotesManager
import fr.elnobex.cyrillignac.app.manager.NotesManager
import fr.elnobex.cyrillignac.app.manager.SubscribeManager
import fr.elnobex.cyrillignac.app.manager.UiRecipeAssetManager
import fr.elnobex.cyrillignac.app.service.TimerManager
import fr.elnobex.cyrillignac.app.viewmodel.RecipeViewModel
import fr.elnobex.cyrillignac.app.viewmodel.ShareViewModel
import fr.elnobex.cyrillignac.data.model.networking.manager.NetworkingManager
import fr.elnobex.cyrillignac.data.model.networking.manager.api.SubscribeApi
import fr.elnobex.cyrillignac.data.model.networking.manager.create
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Declare network modules
 */
val networkingModule = module {
	single { NetworkingManager.newInstance() }
	// Built once from the shared NetworkingManager, so later lookups return the same SubscribeApi.
	single<SubscribeApi> { get<NetworkingManager>().create<SubscribeApi>() }
}

/**
 * Declare asset manager modules
 */
val assetManagerModule = module {
	single { UiRecipeAssetManager.newInstance(androidContext().assets) }
}

val subscribeManagerModule = module {
	// get() is resolved from newInstance's parameter type, so a matching definition must be loaded
	// alongside this module.
	single { SubscribeManager.newInstance(get()) }
}

val notesManagerModule = module {
	single { NotesManager.newInstance(androidContext().filesDir) }
}

val legalNotesManagerModule = module {
	single { LegalNotesManager.newInstance(androidContext()) }
}

val timerManagerModule = module {
	single { TimerManager.newInstance(androidContext()) }
}

/**
 * Declare view models
 */
val viewModelModule = module {
	// factory gives each injection a new RecipeViewModel rather than one retained by a
	// ViewModelStore. Its three managers are still the shared singles.
	factory { RecipeViewModel(get<UiRecipeAssetManager>(), get<NotesManager>(), get<SubscribeManager>()) }
	// The cast throws ClassCastException if the running Application is not CyrilLignacApplication.
	viewModel { ShareViewModel(app = androidApplication() as CyrilLignacApplication) }
}

/**
 * Firebase
 */
val firebaseModule = module(createdAtStart = true) {
	// Because of createdAtStart, Koin builds these instances when the module loads, not on first
	// injection.
	single { FirebaseCrashlytics.getInstance() }
	single { FirebaseAnalytics.getInstance(androidApplication()) }
}
