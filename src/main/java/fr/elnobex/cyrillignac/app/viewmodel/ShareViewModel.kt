/*
 * Creates an empty, uniquely named JPEG file for a recipe result photo in the app's external
 * Pictures directory and stores its absolute path. currentPhotoPath is set only after
 * createResultImageFile has run.
 */
package fr.elnobex.cyrillignac.app.viewmodel

import android.os.Environment
import androidx.lifecycle.AndroidViewModel
import fr.elnobex.cyrillignac.app.CyrilLignacApplication
import fr.elnobex.cyrillignac.data.model.UiRecipe
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class ShareViewModel(app: CyrilLignacApplication) :
    AndroidViewModel(app) {

    private val cyrilLignacApplication
        get() = getApplication<CyrilLignacApplication>()

    lateinit var currentPhotoPath: String

    @Throws(IOException::class)
    fun createResultImageFile(recipe: UiRecipe): File {
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir: File? =
            cyrilLignacApplication.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // The name joins "result_", the title without spaces and the timestamp, and createTempFile
        // adds random digits. A null storageDir makes it use the system temp directory instead.
        return File.createTempFile("result_${recipe.title.replace(" ", "")}_${timeStamp}", ".jpg", storageDir).apply {
            currentPhotoPath = absolutePath
        }
    }
}
