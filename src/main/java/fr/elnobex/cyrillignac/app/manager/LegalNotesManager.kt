/*
 * Declares access to the legal notes document as a Uri, with a factory returning the file-backed
 * implementation.
 */
package fr.elnobex.cyrillignac.app.manager

import android.content.Context
import android.net.Uri

interface LegalNotesManager {

    fun getLegalNotesUri(): Uri

    companion object {
        fun newInstance(context: Context): LegalNotesManager =
            LegalNotesManagerImpl(context)
    }
}
