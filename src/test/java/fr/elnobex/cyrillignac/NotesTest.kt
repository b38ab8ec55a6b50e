/*
 * Tests the notes screen reached from a recipe's toolbar menu. Validated text is written to a file
 * named after the recipe in the app's files folder and read back when the screen reopens; blank
 * text removes the file. Back with edited text asks for confirmation, while back with unchanged
 * text leaves at once.
 */
package fr.elnobex.cyrillignac

import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import fr.elnobex.cyrillignac.app.fragment.HomeFragment
import fr.elnobex.cyrillignac.app.fragment.NotesFragment
import fr.elnobex.cyrillignac.app.fragment.RecipeFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class NotesTest : AppTest() {

    /**
     * Lemon tart's notes are kept in this file, named after the recipe title.
     */
    private val notesFile get() = File(activity.filesDir, "Lemon tart.txt")

    private fun openNotes() {
        view<Toolbar>(R.id.recipe_fragment_toolbar).clickMenu(R.id.recipe_notes)
        assertTrue(screen is NotesFragment)
    }

    private fun typeAndValidate(text: String) {
        view<EditText>(R.id.notes_input).setText(text)
        view<Toolbar>(R.id.notes_toolbar).clickMenu(R.id.notes_validate)
        // Validation returns to the recipe screen, possibly after background work, hence the wait.
        waitUntil { screen is RecipeFragment }
    }

    @Test
    fun savedNotesShowAgainWhenReopened() {
        openRecipe("Lemon tart")
        openNotes()
        assertEquals("", view<EditText>(R.id.notes_input).text.toString())
        typeAndValidate("Less sugar next time")
        assertEquals("Notes saved", ShadowToast.getTextOfLatestToast())

        openNotes()
        // Saved text loads asynchronously, so the field is polled until it shows that text.
        waitUntil { view<EditText>(R.id.notes_input).text.toString() == "Less sugar next time" }
        assertEquals("Less sugar next time", notesFile.readText())

        // Leaving unchanged notes asks nothing, and back then goes on as usual.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(screen is RecipeFragment)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(screen is HomeFragment)
    }

    @Test
    fun backWithChangedNotesAsksAndNoKeepsTheSavedText() {
        openRecipe("Lemon tart")
        openNotes()
        typeAndValidate("First")
        openNotes()
        waitUntil { view<EditText>(R.id.notes_input).text.toString() == "First" }
        view<EditText>(R.id.notes_input).setText("Second")

        view<Toolbar>(R.id.notes_toolbar).clickNavigation()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The negative answer leaves without saving, so the file keeps the text validated earlier.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(screen is RecipeFragment)
        assertEquals("First", notesFile.readText())
    }

    @Test
    fun checkingNotesForChangesLeavesNoFileOpen() {
        openRecipe("Lemon tart")
        openNotes()
        typeAndValidate("Kept")
        // Counts this process's open file descriptors through /proc/self/fd, a Linux path.
        val openFiles = File("/proc/self/fd")
        val before = openFiles.list()!!.size
        repeat(100) { activity.recipeViewModel.isNotesModified("Lemon tart", "Kept") }
        // A hundred checks that each left a file open would add about a hundred descriptors; fewer
        // than ten new ones shows that none is kept per call.
        assertTrue(openFiles.list()!!.size - before < 10)
    }

    @Test
    fun blankNotesDeleteTheFile() {
        openRecipe("Lemon tart")
        openNotes()
        typeAndValidate("Something")
        assertTrue(notesFile.exists())
        openNotes()
        // Whitespace alone counts as blank.
        typeAndValidate("   ")
        assertFalse(notesFile.exists())
    }
}
