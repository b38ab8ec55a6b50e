/*
 * Defines the About screen's sections as singleton subclasses of a sealed class. Each section has
 * a string-resource title and a list of rows. Clicking a row logs a Firebase Analytics event, then
 * launches an outside activity: a browser, a mail-app chooser or a PDF viewer. The companion's
 * `values` gathers every section into one title-to-rows map for the screen to show.
 */
package fr.elnobex.cyrillignac.data.model

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.annotation.StringRes
import androidx.core.net.toUri
import com.google.firebase.analytics.FirebaseAnalytics
import fr.elnobex.cyrillignac.R
import fr.elnobex.cyrillignac.app.analytics.AnalyticsConstantes
import fr.elnobex.cyrillignac.app.manager.LegalNotesManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

sealed class About : KoinComponent {
    abstract val title: Int

    abstract val listOfRow: List<About.Row>

    /**
     * Resolved lazily from Koin on its first use, which is the first click on any row, not when
     * the section object is created.
     */
    protected val firebaseAnalytics: FirebaseAnalytics by inject()

    /**
     * Pairs a label resource with a click handler; handlers take their Context from the clicked
     * View.
     */
    class Row(
        @StringRes val title: Int,
        val onClick: (View) -> Unit
    )

    companion object {
        // The order of this list sets the order of the sections in `values`.
        private val allItem: List<About> = listOf(FindCyrilLignac, Partenaires, Support, LegalNotes)

        // `associate` keeps insertion order; if two sections shared a title, only the later
        // section's rows would remain.
        val values = allItem.associate { it.title to it.listOfRow }
    }

    object FindCyrilLignac : About() {
        @StringRes
        override val title = R.string.about_find_cyril_lignac_section_title

        override val listOfRow = listOf(
            toRow(R.string.about_find_cyril_lignac_section_info) {
                firebaseAnalytics.logEvent(AnalyticsConstantes.REDIRECTION_WEBSITE, null)
                val context = it.context
                context.startActivity(Intent().apply {
                    data = "http://www.chef-site.example/".toUri()
                    // ACTION_VIEW on an http(s) URI lets the system pick a browser.
                    action = Intent.ACTION_VIEW
                })
            }
        )
    }

    object Partenaires : About() {
        @StringRes
        override val title = R.string.about_partenaires_section_title

        override val listOfRow = listOf(
            toRow(R.string.about_partenaires_row_asa) {
                firebaseAnalytics.logEvent(AnalyticsConstantes.REDIRECTION_PARTNER_ASA, null)
                val context = it.context
                context.startActivity(Intent().apply {
                    data = "https://www.asa-selection.com".toUri()
                    action = Intent.ACTION_VIEW
                })
            },
            toRow(R.string.about_partenaires_row_kenwood) {
                firebaseAnalytics.logEvent(AnalyticsConstantes.REDIRECTION_PARTNER_KENWOOD, null)
                val context = it.context
                context.startActivity(Intent().apply {
                    data = "https://www.kenwoodworld.com/".toUri()
                    action = Intent.ACTION_VIEW
                })
            }
        )
    }

    object Support : About() {
        @StringRes
        override val title = R.string.about_support_section_title

        override val listOfRow = listOf(
            toRow(R.string.about_support_row_send_mail) {
                firebaseAnalytics.logEvent(AnalyticsConstantes.MAIL_TO_SUPPORT, null)
                val emailSupport = "support@dessert-app.example"
                // ACTION_SENDTO with a mailto: URI limits the candidates to apps that handle mail.
                val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse("mailto:$emailSupport")
                    // The subject resource gets the installed app's versionName as its format
                    // argument, so support mails name the app version.
                    putExtra(
                        Intent.EXTRA_SUBJECT,
                        it.context.getString(
                            R.string.about_support_row_send_mail_subject,
                            it.context.packageManager.getPackageInfo(it.context.packageName, 0).versionName
                        )
                    )
                    putExtra(Intent.EXTRA_TEXT, it.context.getString(R.string.about_support_row_send_mail_body))
                }
                // The chooser lets the user pick the mail app and reuses the row label as the
                // chooser title.
                it.context.startActivity(
                    Intent.createChooser(emailIntent, it.context.getString(R.string.about_support_row_send_mail))
                )
            }
        )
    }

    object LegalNotes : About() {
        @StringRes
        override val title = R.string.about_legal_notes_section_title

        override val listOfRow = listOf(
            toRow(R.string.about_legal_notes_row_gcu) {
                firebaseAnalytics.logEvent(AnalyticsConstantes.REDIRECTION_LEGAL_NOTES, null)
                // The URI is fetched from LegalNotesManager through Koin on every click rather
                // than kept in the object.
                val legalNotesUri = getKoin().get<LegalNotesManager>().getLegalNotesUri()
                val context = it.context

                val intent = Intent().apply {
                    action = Intent.ACTION_VIEW
                    // Data and type are set in one call because a separate setData would clear a
                    // type set earlier.
                    setDataAndType(legalNotesUri, "application/pdf")
                    // Lets the PDF viewer read the document through the content URI
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // The intent starts only if some app can open a PDF; otherwise the click only logs
                // the event.
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                }
            }
        )
    }

    /**
     * Rows read as `toRow(R.string.x) { ... }`.
     */
    internal fun toRow(@StringRes title: Int, onClick: (View) -> Unit): Row =
        Row(title, onClick = onClick)
}
