/*
 * Drives the About bottom sheet from the home screen with Robolectric: the toolbar's navigation
 * icon opens it, its nine rows are read by position, and each tapped row is checked by the intent
 * it starts. clickRow clears earlier started activities first, so the intent it returns comes only
 * from that tap, and null means nothing was started. The tests cover the website row, the
 * legal-notes row that needs a PDF viewer to be installed, and the support e-mail chooser.
 */
package fr.elnobex.cyrillignac

import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AboutTest : AppTest() {

    /**
     * Read again on each access, because the view it wraps belongs to whichever screen is current.
     */
    private val sheet get() = BottomSheetBehavior.from(view<View>(R.id.about_root_layout))

    private val rows get() = view<RecyclerView>(R.id.about_content_recycler_view)

    private fun openAbout() {
        launch()
        view<Toolbar>(R.id.home_toolbar).clickNavigation()
    }

    private fun clickRow(position: Int): Intent? {
        // Drops what started before, such as the notification permission asked at launch.
        shadowOf(activity).clearNextStartedActivities()
        // holderAt scrolls the row into view first, so rows below the visible area can be clicked
        // too.
        rows.holderAt(position).itemView.performClick()
        idle()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun navigationIconOpensTheSheetWithEverySectionAndCloseHidesIt() {
        openAbout()
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.state)
        assertEquals(9, rows.adapter!!.itemCount)
        // Section headers and links share one list; clickRow uses these positions below: 1 is the
        // website, 6 is the support e-mail and 8 is the legal notes.
        val texts = (0 until 9).map { (rows.holderAt(it).itemView as TextView).text.toString() }
        assertEquals(
            listOf("Find the chef", "Official website", "Partners", "ASA tableware", "Kenwood kitchen machines",
                "Support", "Write to support", "Legal", "Legal notes and terms of use"),
            texts
        )
        assertEquals(Intent.ACTION_VIEW, clickRow(1)!!.action)

        view<View>(R.id.about_close_button).performClick()
        idle()
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.state)
        // Hiding the sheet brings the home app bar back.
        assertEquals(View.VISIBLE, view<View>(R.id.home_appbar).visibility)
    }

    @Test
    fun legalNotesOpenInAPdfViewerOnlyWhenOneIsThere() {
        openAbout()
        // With no app able to open a PDF, tapping the row starts nothing.
        assertNull(clickRow(8))

        // installHandler registers an activity for ACTION_VIEW of application/pdf, so the same tap
        // now resolves.
        installHandler(IntentFilter(Intent.ACTION_VIEW, "application/pdf"))
        val intent = clickRow(8)!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/pdf", intent.type)
        val uri: Uri = intent.data!!
        assertEquals("content", uri.scheme)
        // The PDF is served through the app's FileProvider authority, and its bytes must match the
        // bundled English asset.
        assertEquals("fr.elnobex.cyrillignac.provider", uri.authority)
        val asset = activity.assets.open("en/legal_notes.pdf").readBytes()
        assertArrayEquals(asset, activity.contentResolver.openInputStream(uri)!!.readBytes())
    }

    @Test
    fun supportRowOffersAnEmailWithTheVersion() {
        openAbout()
        val chooser = clickRow(6)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("mailto", email.data!!.scheme)
        // The e-mail subject carries the app version.
        assertEquals("Support request (version 1.0.3)", email.getStringExtra(Intent.EXTRA_SUBJECT))
    }
}
