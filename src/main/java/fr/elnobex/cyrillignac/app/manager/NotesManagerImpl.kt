/*
 * Stores each recipe's notes as a text file named after the title plus .txt inside one directory.
 * Failures are logged and turned into return values (an empty string, false or null) instead of
 * thrown exceptions.
 */
package fr.elnobex.cyrillignac.app.manager

import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import kotlin.io.readText
import kotlin.io.use

internal class NotesManagerImpl(private val inAppDirectory: File) : NotesManager {

    /**
     * Only an existing regular file is rejected here; a missing path passes, and later getOrCreate
     * calls throw on it because isDirectory is false.
     */
    init { if (inAppDirectory.isFile) throw IOException("The inAppDirectory must be a directory") }

    override fun getNotes(recipeTitle: String): String = try {
        // Reading creates an empty file when none exists, so a title with no notes yields "".
        InputStreamReader(FileInputStream(inAppDirectory.getOrCreate("${recipeTitle}${NotesManager.FILE_EXTENSION}"))).use {
            it.readText()
        }
    } catch (e: Exception) {
        Log.i(NotesManager.TAG, "getNotes: ", e)
        ""
    }

    override fun saveNotes(recipeTitle: String, notes: String): Boolean = try {
        val file = inAppDirectory.getOrCreate("${recipeTitle}${NotesManager.FILE_EXTENSION}")
        // Passing false to FileWriter truncates the file, so saved notes replace the old content.
        FileWriter(file, false).apply {
            write(notes)
            close()
        }
        true
    } catch (e: Exception) {
        Log.i(NotesManager.TAG, "getNotes: ", e)
        false
    }

    override fun deleteNotes(recipeTitle: String): Boolean = try {
        // A missing file counts as success; the result of delete itself is not checked.
        File(inAppDirectory, "${recipeTitle}${NotesManager.FILE_EXTENSION}").takeIf { it.exists() }?.delete()
        true
    } catch (e: Exception) {
        Log.e(NotesManager.TAG, "deleteNotes: ", e)
        false
    }

    override fun isNoteModified(recipeTitle: String, notes: String): Boolean? = try {
        // Unlike getNotes, this does not create the file, so a missing note makes the read throw
        // and the result null.
        val localNotes = FileInputStream(File(inAppDirectory, "${recipeTitle}${NotesManager.FILE_EXTENSION}")).run {
            InputStreamReader(this).use { it.readText() }
        }
        localNotes != notes
    } catch (e: Exception) {
        Log.e(NotesManager.TAG, "isNoteModified: ", e)
        null
    }

    @Throws(IOException::class)
    private fun File.getOrCreate(fileName: String): File = if (isDirectory) File(this, fileName).also {
        if (!it.exists()) {
            if (it.createNewFile()) {
                it.setWritable(true)
                it.setReadable(true)
            } else throw IOException("File \"$fileName\" can not be create")
        }
    } else throw IOException("Must be a directory")
}
