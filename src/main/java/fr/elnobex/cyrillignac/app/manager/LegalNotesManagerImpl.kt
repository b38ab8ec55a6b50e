/*
 * Copies the legal notes PDF for the current language from the app assets into the app's external
 * documents directory, then exposes it through a FileProvider content Uri with read permission
 * granted. The copy is made only when the file is not already there.
 */
package fr.elnobex.cyrillignac.app.manager

import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.net.Uri
import android.os.Environment
import android.util.Log
import androidx.core.content.FileProvider
import fr.elnobex.cyrillignac.app.CyrilLignacApplication
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

internal class LegalNotesManagerImpl(private val context: Context) : LegalNotesManager {
    private val assets: AssetManager = context.assets
    /**
     * Construction throws when no external documents directory is available, so newInstance can
     * throw as well.
     */
    private val storageDir: File = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        ?: throw IllegalStateException("DIRECTORY_DOCUMENTS does not exist")
    /**
     * Falls back to English when the device language is not in ACCEPTED_LANGUAGES; in that case
     * the asset read is "en/legal_notes.pdf".
     */
    private val language = Locale.getDefault().language.let {
        if (CyrilLignacApplication.ACCEPTED_LANGUAGES.contains(it)) it else Locale.ENGLISH.language
    }

    override fun getLegalNotesUri(): Uri {
        val file = File(storageDir, LEGAL_NOTES_FILE_NAME)
        // The copy happens only when the file is missing, so a later change of device language
        // does not replace an existing copy.
        if (!file.exists()) assets.open(ASSET_PATH_LEGALS_NOTES.format(language)).use { input ->
            FileOutputStream(storageDir.getOrCreate(LEGAL_NOTES_FILE_NAME)).use { outputStream ->
                val data = ByteArray(1024)
                // Copies in 1024-byte chunks: the first read happens before the loop and each
                // later read at its end, and the loop stops when read returns -1.
                var count = input.read(data)
                do {
                    Log.i(TAG, "getLegalNotesUri: $count")
                    outputStream.write(data, 0, count)
                    count = input.read(data)
                } while (count != -1)
            }
        }
        // The authority is the package name plus ".provider" and has to match a FileProvider
        // declared for this app.
        val contentUri = FileProvider.getUriForFile(context, "${context.applicationContext.packageName}.provider", file)
        context.grantUriPermission(context.packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return contentUri
    }

    companion object {
        private const val LEGAL_NOTES_FILE_NAME = "legal_notes.pdf"
        private const val ASSET_PATH_LEGALS_NOTES = "%s/$LEGAL_NOTES_FILE_NAME"
        private const val TAG = "LegalNotesManagerImpl"
    }

    /**
     * Returns the named child of this directory, creating it readable and writable when absent;
     * throws IOException when this is not a directory or creation fails.
     */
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
