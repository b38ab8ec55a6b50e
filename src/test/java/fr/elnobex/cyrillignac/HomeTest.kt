/*
 * Checks the home screen. Each category appears as a title row followed by a horizontal list of
 * recipe cards, and a tapped card opens RecipeFragment and logs an analytics event. The toolbar
 * logo sits at the toolbar's horizontal centre.
 */
package fr.elnobex.cyrillignac

import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.cyrillignac.app.fragment.RecipeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class HomeTest : AppTest() {

    @Test
    fun homeListsCategoriesAndRecipesAndOpensTheTappedOne() {
        launch()
        val home = view<RecyclerView>(R.id.home_content_recycler_view)
        val header = home.holderAt(0).itemView as TextView
        // Position 1 is the nested recipe list of the first category, Tarts, which holds two
        // cards.
        val row = home.holderAt(1).itemView as RecyclerView
        assertEquals("Tarts", header.text.toString())
        assertEquals(2, row.adapter!!.itemCount)
        assertEquals("Cold desserts", (home.holderAt(2).itemView as TextView).text.toString())
        val card = row.holderAt(1).itemView
        assertEquals("Apple tart", card.findViewById<TextView>(R.id.home_item_recipe_title).text.toString())
        assertEquals("“Thin apple slices on a buttery base.”", card.findViewById<TextView>(R.id.home_item_recipe_quote).text.toString())

        card.performClick()
        idle()

        assertTrue(screen is RecipeFragment)
        assertEquals("Apple tart", view<TextView>(R.id.recipe_introduction_title).text.toString())
        // The analytics event is checked through the messages logged under its tag in
        // Robolectric's captured log.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg == "recipe_access {recipe_title=Apple tart}" })
    }

    @Test
    fun logoIsCentredInTheToolbar() {
        launch()
        val toolbar = view<Toolbar>(R.id.home_toolbar)
        val logo = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageView && it.drawable === toolbar.logo }
        // Integer midpoints: the logo's centre, (left + right) / 2, must equal exactly half the
        // toolbar width.
        assertEquals(toolbar.width / 2, (logo.left + logo.right) / 2)
    }
}
