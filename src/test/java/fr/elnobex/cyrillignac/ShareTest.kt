/*
 * Covers the two ways a recipe screen shares. The final row's share button starts a camera capture
 * that writes to a new file in the app's external pictures folder, exposed through the app's
 * FileProvider. On a successful result a dialog offers choices, and item 1 sends that same URI
 * through a chooser. The toolbar's share item opens a store page only when some app handles market
 * URIs.
 */
package fr.elnobex.cyrillignac

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ShareTest : AppTest() {

    /**
     * Robolectric's record of the activities this activity started.
     */
    private val started get() = shadowOf(activity)

    @Test
    fun photoOfThePastryIsTakenThenSentToContacts() {
        openRecipe("Chocolate mousse")
        // Clears the activities started at launch, so the next one read comes from the tap.
        started.clearNextStartedActivities()
        view<RecyclerView>(R.id.recipe_fragment_content_recycler_view).holderAt(9)
            .itemView.findViewById<View>(R.id.final_share_pastry).performClick()
        idle()

        val capture = started.nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val photo = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("fr.elnobex.cyrillignac.provider", photo.authority)
        val pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        // Exactly one file was created, and its name starts with result_ followed by the recipe
        // title without its space.
        assertTrue(pictures.listFiles()!!.single().name.startsWith("result_Chocolatemousse_"))

        // Reports a successful capture back to the activity, as the camera app would.
        started.receiveResult(capture, Activity.RESULT_OK, null)
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 1 of the dialog's list is the choice that leads to the send chooser.
        shadowOf(dialog.listView).performItemClick(1)
        idle()

        val chooser = started.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(photo, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun cancelledCaptureSharesNothing() {
        openRecipe("Chocolate mousse")
        view<RecyclerView>(R.id.recipe_fragment_content_recycler_view).holderAt(9)
            .itemView.findViewById<View>(R.id.final_share_pastry).performClick()
        idle()
        started.receiveResult(started.nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        idle()
        // A cancelled capture shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun shareItemOpensTheStorePageOnlyWhenAStoreIsThere() {
        openRecipe("Chocolate mousse")
        started.clearNextStartedActivities()
        val toolbar = view<Toolbar>(R.id.recipe_fragment_toolbar)
        toolbar.clickMenu(R.id.recipe_share)
        // With no store app installed, the share item starts nothing.
        assertNull(started.nextStartedActivity)

        installHandler(IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("market") })
        toolbar.clickMenu(R.id.recipe_share)
        assertEquals("market", started.nextStartedActivity.data!!.scheme)
    }
}
