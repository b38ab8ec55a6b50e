/*
 * Exercises the newsletter form on the home screen against a local MailingListServer. Its URL
 * reaches the app through the mailinglist.url system property, which is set before each launch.
 * send types an address, taps send, waits for the answering dialog and returns its message. The
 * tests check that message and whether the field still holds the address afterwards.
 */
package fr.elnobex.cyrillignac

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import mailinglist.MailingListServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class NewsletterTest : AppTest() {

    /**
     * This server rejects any address at refused.example.
     */
    private val server = MailingListServer(rejectedDomains = setOf("refused.example"))

    @Before
    fun pointAppAtStandIn() {
        System.setProperty("mailinglist.url", server.url)
    }

    @After
    fun stopStandIn() {
        System.clearProperty("mailinglist.url")
        server.close()
    }

    private val field get() = view<EditText>(R.id.home_email_edit_text)

    private fun tapSend() = view<View>(R.id.home_email_send_image_botton).performClick()

    /** Types the address, taps send and returns the message of the dialog that answers. */
    private fun send(address: String): String {
        // Forgets earlier dialogs, so that waitUntil waits for the answer to this send.
        ShadowDialog.reset()
        field.setText(address)
        tapSend()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        return dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    @Test
    fun subscribesThenSaysAlreadySubscribed() {
        launch()
        assertEquals("Thank you! You are now subscribed to the newsletter.", send("baker@pastry.example"))
        assertEquals("", field.text.toString())
        // This address differs only in the case of its first letter, yet it counts as the same
        // subscriber.
        assertEquals("You are already subscribed to the newsletter.", send("Baker@pastry.example"))
        assertEquals("", field.text.toString())
    }

    @Test
    fun refusedAddressShowsTheListError() {
        launch()
        assertEquals("cook@refused.example has a domain that this list does not accept.", send("cook@refused.example"))
        assertEquals("cook@refused.example", field.text.toString())
    }

    @Test
    fun noAnswerFromTheListShowsNothing() {
        launch()
        // The server is closed before the send, so the request gets no answer: no dialog appears
        // and the address stays in the field.
        server.close()
        field.setText("baker@pastry.example")
        tapSend()
        // A fixed wait, because there is no event to wait for when nothing is supposed to happen.
        Thread.sleep(1000)
        idle()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals("baker@pastry.example", field.text.toString())
    }

    @Test
    fun emptyOrMalformedAddressSendsNothing() {
        launch()
        // Validation runs before any request: an empty field and a malformed address each raise a
        // toast instead.
        tapSend()
        assertEquals("Please enter your e-mail address.", ShadowToast.getTextOfLatestToast())
        field.setText("baker@")
        tapSend()
        assertEquals("This e-mail address is not valid.", ShadowToast.getTextOfLatestToast())
        // Had either been posted, the list's answer would show in a dialog.
        Thread.sleep(500)
        idle()
        assertNull(ShadowDialog.getLatestDialog())
    }
}
