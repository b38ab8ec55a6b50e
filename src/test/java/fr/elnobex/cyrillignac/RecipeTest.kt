/*
 * Opens recipes through openRecipe and reads each row of the recipe list by position:
 * introduction, summary, meal title, ingredients, step header, steps and the final pastry image.
 * The second test binds one step row to two steps in quick succession. It then checks that an
 * animation still loading for the first step does not replace the second step's animation.
 */
package fr.elnobex.cyrillignac

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.cyrillignac.app.component.viewholder.recipe.StepViewHolder
import fr.elnobex.cyrillignac.app.fragment.HomeFragment
import fr.elnobex.cyrillignac.data.model.UiStep
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RecipeTest : AppTest() {

    /**
     * holderAt scrolls before the read, so rows beyond the first screen can be read as well.
     */
    private fun RecyclerView.text(position: Int, id: Int) =
        holderAt(position).itemView.findViewById<TextView>(id).text.toString()

    @Test
    fun recipeScreenShowsEveryPartAndGoesBack() {
        openRecipe("Chocolate mousse")
        assertNotNull(view<ImageView>(R.id.recipe_fragment_collapsing_toolbar_image_view).drawable)
        val list = view<RecyclerView>(R.id.recipe_fragment_content_recycler_view)

        assertEquals("Chocolate mousse", list.text(0, R.id.recipe_introduction_title))
        // Chocolate mousse has no introduction text, so that view is hidden.
        assertEquals(View.GONE, list.holderAt(0).itemView.findViewById<View>(R.id.recipe_introduction_introduction).visibility)
        assertEquals("Serves 4", list.text(1, R.id.recipe_resume_serves))
        assertEquals("Preparation 20 min", list.text(1, R.id.recipe_resume_preparation))
        // This recipe shows None for its standing and baking times.
        assertEquals("None", list.text(1, R.id.recipe_resume_standing))
        assertEquals("None", list.text(1, R.id.recipe_resume_baking))
        assertEquals("Mousse", list.text(2, R.id.recipe_meal_title))
        assertEquals("Dark chocolate", list.text(3, R.id.recipe_meal_ingredient_name))
        assertEquals("200 g", list.text(3, R.id.recipe_meal_ingredient_quantity))
        // Position 5 is an ingredient without a quantity, which shows as an empty string.
        assertEquals("", list.text(5, R.id.recipe_meal_ingredient_quantity))
        assertEquals("2 steps", list.text(6, R.id.recipe_step_header_label))
        // Position 6 is the step header and positions 7 and 8 are the two steps; each step's label
        // is its number, counted from 1.
        assertEquals("2", list.text(8, R.id.recipe_step_animation_step))
        assertEquals("Whisk the whites with the salt and fold them into the chocolate.", list.text(8, R.id.recipe_step_instruction))
        // A step without a timer offers none.
        assertEquals(View.GONE, list.holderAt(8).itemView.findViewById<View>(R.id.recipe_step_start_timer_button).visibility)
        val animation = list.holderAt(8).itemView.findViewById<ImageView>(R.id.recipe_step_animation_image)
        // Step frames load in the background, and the drawable becomes an AnimationDrawable only
        // when loading is done.
        waitUntil { animation.drawable is AnimationDrawable }
        assertEquals(3, (animation.drawable as AnimationDrawable).numberOfFrames)
        assertNotNull(list.holderAt(9).itemView.findViewById<ImageView>(R.id.final_pastry_image).drawable)

        view<Toolbar>(R.id.recipe_fragment_toolbar).clickNavigation()
        assertTrue(screen is HomeFragment)
    }

    @Test
    fun stepRowReboundBeforeItsAnimationLoadsShowsTheLastStepsAnimation() {
        openRecipe("Lemon tart")
        // Position 13 is a step row of Lemon tart.
        val row = view<RecyclerView>(R.id.recipe_fragment_content_recycler_view).holderAt(13) as StepViewHolder
        val image = row.itemView.findViewById<ImageView>(R.id.recipe_step_animation_image)
        row.bind(StepViewHolder.Model("Lemon tart", UiStep("Bake.", "img/lemon_tart/bake", null), 2))
        // A step whose animation folder is missing gets an animation with no frames.
        row.bind(StepViewHolder.Model("Lemon tart", UiStep("Rest.", "img/lemon_tart/rest", null), 3))
        waitUntil { (image.drawable as? AnimationDrawable)?.numberOfFrames == 0 }
        // The extra wait lets any load still running for the bake step finish; it must not replace
        // the rest step's empty animation.
        Thread.sleep(500)
        idle()
        assertEquals(0, (image.drawable as AnimationDrawable).numberOfFrames)
    }
}
