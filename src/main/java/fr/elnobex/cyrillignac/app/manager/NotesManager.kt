/*
 * Declares note storage keyed by recipe title, plus the .txt extension and log tag shared with the
 * implementation; isNoteModified returns null when the check fails.
 */
package fr.elnobex.cyrillignac.app.manager

import java.io.File

interface NotesManager {
    fun getNotes(recipeTitle: String): String

    fun saveNotes(recipeTitle: String, notes: String): Boolean

    fun deleteNotes(recipeTitle: String): Boolean

    fun isNoteModified(recipeTitle: String, notes: String): Boolean?

    companion object {
        const val TAG = "NotesManager"
        const val FILE_EXTENSION = ".txt"
        fun newInstance(inAppDirectory: File): NotesManager = NotesManagerImpl(inAppDirectory)
    }
}
