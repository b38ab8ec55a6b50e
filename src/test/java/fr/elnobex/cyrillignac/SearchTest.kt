/*
 * Tests the search screen opened from the home toolbar. With an empty query the screen lists the
 * categories as expandable rows. Typing switches to a flat list of results, matched regardless of
 * case and logged to analytics, and each result opens its recipe. A second test taps category
 * titles and uses the height of each nested recipe list to check that at most one category is open
 * at a time.
 */
package fr.elnobex.cyrillignac

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.cyrillignac.app.fragment.HomeFragment
import fr.elnobex.cyrillignac.app.fragment.RecipeFragment
import fr.elnobex.cyrillignac.app.fragment.SearchFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

class SearchTest : AppTest() {

    private fun openSearch() {
        launch()
        activity.findViewById<Toolbar>(R.id.home_toolbar).clickMenu(R.id.home_search)
        assertTrue(screen is SearchFragment)
    }

    @Test
    fun typingFindsTheRecipeWhichOpensOnTap() {
        openSearch()
        // search_place_holder holds the category rows shown while the query is empty;
        // search_result holds the matches.
        val categories = view<RecyclerView>(R.id.search_place_holder)
        val results = view<RecyclerView>(R.id.search_result)
        assertEquals(View.VISIBLE, categories.visibility)
        assertEquals(2, categories.adapter!!.itemCount)

        // An upper-case query still finds Chocolate mousse, so matching ignores case.
        view<EditText>(R.id.search_bar).setText("MOUSSE")
        idle()
        assertEquals(View.VISIBLE, results.visibility)
        assertEquals(View.GONE, categories.visibility)
        val found = results.holderAt(0).itemView as TextView
        assertEquals(1, results.adapter!!.itemCount)
        assertEquals("Chocolate mousse", found.text.toString())
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg == "search {search_query=MOUSSE}" })

        // The delete menu item empties the query, which brings the categories back.
        view<Toolbar>(R.id.search_toolbar).clickMenu(R.id.search_delete)
        assertEquals("", view<EditText>(R.id.search_bar).text.toString())
        assertEquals(View.VISIBLE, categories.visibility)

        view<EditText>(R.id.search_bar).setText("tart")
        idle()
        // Two recipes match tart, and the one at position 1 is Apple tart.
        assertEquals(2, results.adapter!!.itemCount)
        results.holderAt(1).itemView.performClick()
        idle()
        assertTrue(screen is RecipeFragment)
        assertEquals("Apple tart", screen.requireArguments().getString("arg_recipe_title"))

        view<Toolbar>(R.id.recipe_fragment_toolbar).clickNavigation()
        // Back from the recipe returns to the search screen, whose own navigation icon then
        // returns home.
        view<Toolbar>(R.id.search_toolbar).clickNavigation()
        assertTrue(screen is HomeFragment)
    }

    @Test
    fun onlyOneCategoryStaysExpanded() {
        openSearch()
        val categories = view<RecyclerView>(R.id.search_place_holder)
        val tarts = categories.holderAt(0).itemView
        val cold = categories.holderAt(1).itemView
        fun recipesHeight(category: View) = category.findViewById<View>(R.id.search_category_recipes).height
        fun tap(category: View) {
            category.findViewById<View>(R.id.search_category_title).performClick()
            // idleFor moves the main looper's clock one second ahead, well past the 250 ms expand
            // or collapse animation, so the heights read afterwards are final.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        // Categories start collapsed, with their recipe list at zero height.
        assertEquals(0, recipesHeight(tarts))

        tap(tarts)
        assertTrue(recipesHeight(tarts) > 0)
        tap(cold)
        // Opening Cold desserts collapses Tarts.
        assertEquals(0, recipesHeight(tarts))
        assertTrue(recipesHeight(cold) > 0)
        tap(cold)
        // Tapping the open category again collapses it.
        assertEquals(0, recipesHeight(cold))

        // An expanded category's rows open their recipe.
        tap(tarts)
        val lemon = tarts.findViewById<RecyclerView>(R.id.search_category_recipes).holderAt(0).itemView as TextView
        assertEquals("Lemon tart", lemon.text.toString())
        lemon.performClick()
        idle()
        assertEquals("Lemon tart", screen.requireArguments().getString("arg_recipe_title"))
    }
}
