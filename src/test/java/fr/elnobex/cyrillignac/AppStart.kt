package fr.elnobex.cyrillignac

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.cyrillignac.app.activity.MainActivity
import java.io.File
import mailinglist.MailingListServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app in Robolectric, its host here, as Android would: the Application from the
 * manifest, then MainActivity as the launcher, until the home screen shows. The newsletter is
 * pointed at the mailing-list stand-in from stubs/, started on a free local port. Prints what the
 * home screen lists and writes a PNG of the screen.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        MailingListServer().use { server ->
            System.setProperty("mailinglist.url", server.url)
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val home = activity.findViewById<RecyclerView>(R.id.home_content_recycler_view)
            // The categories are read in the background.
            do {
                Thread.sleep(25)
                shadowOf(Looper.getMainLooper()).idle()
            } while (home.childCount == 0)
            for (i in 0 until home.childCount) {
                val row = home.getChildAt(i)
                if (row is TextView) println("Category: ${row.text}")
                if (row is RecyclerView) for (j in 0 until row.childCount) {
                    println("  Recipe: ${row.getChildAt(j).findViewById<TextView>(R.id.home_item_recipe_title).text}")
                }
            }
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val png = File("target/home.png").absoluteFile
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: $png")
        }
    }
}
