package fr.elnobex.cyrillignac

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.cyrillignac.app.activity.MainActivity
import org.junit.After
import org.junit.Assert.fail
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as Android would (the manifest's Application, then MainActivity) and drives it
 * through its views.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var activity: MainActivity

    @After
    fun stopApp() {
        stopKoin()
        // FileProvider keeps each authority's folders in a static cache, while every test gets new ones.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        activity = it
        // The home screen's categories are read in the background.
        waitUntil { view<RecyclerView>(R.id.home_content_recycler_view).childCount > 0 }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets background work (assets, network) finish and post back to the main thread. */
    fun waitUntil(condition: () -> Boolean) {
        repeat(400) {
            idle()
            if (condition()) return
            Thread.sleep(25)
        }
        fail("condition not met")
    }

    val navHost get() = activity.supportFragmentManager.findFragmentById(R.id.main_nav_host) as NavHostFragment

    val screen: Fragment get() = navHost.childFragmentManager.primaryNavigationFragment!!

    fun <T : View> view(id: Int): T = screen.requireView().findViewById(id)

    fun Toolbar.clickNavigation() {
        (0 until childCount).map { getChildAt(it) }
            .first { it is ImageButton && it.drawable === navigationIcon }.performClick()
        idle()
    }

    fun Toolbar.clickMenu(itemId: Int) {
        menu.performIdentifierAction(itemId, 0)
        idle()
    }

    /** Scrolls the list to position and returns the view holder laid out there. */
    fun RecyclerView.holderAt(position: Int): RecyclerView.ViewHolder {
        scrollToPosition(position)
        idle()
        return findViewHolderForAdapterPosition(position)!!
    }

    /** Installs an app with an activity that handles what filter matches. */
    fun installHandler(filter: IntentFilter) {
        val handler = ComponentName("org.example.handler", "org.example.handler.Handler")
        shadowOf(activity.packageManager).apply {
            addActivityIfNotPresent(handler)
            addIntentFilterForActivity(handler, filter.apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
    }

    fun openRecipe(title: String) {
        launch()
        navHost.navController.navigate(R.id.action_home_fragment_to_recipe_fragment, androidx.core.os.bundleOf("arg_recipe_title" to title))
        idle()
    }
}
