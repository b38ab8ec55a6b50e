/*
 * Hosts the main layout with its navigation host and exposes the recipe and share view models,
 * which Koin resolves. At startup it asks for the notification permission when that permission is
 * missing, no rationale is pending and the platform version has the permission.
 */
package fr.elnobex.cyrillignac.app.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.navigation.findNavController
import fr.elnobex.cyrillignac.R
import fr.elnobex.cyrillignac.app.viewmodel.RecipeViewModel
import fr.elnobex.cyrillignac.app.viewmodel.ShareViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainActivity : AppCompatActivity() {

    internal val recipeViewModel: RecipeViewModel by viewModel()
    internal val shareViewModel: ShareViewModel by viewModel()

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity reaches STARTED. The grant result is ignored.
     */
    private val requestPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            // No action
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied before super.onCreate so that the theme is in effect when the content view is
        // inflated.
        setTheme(R.style.CyrilLignac_Light)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        // Prompts only when no rationale should be shown. A user for whom the system reports that
        // a rationale is due, typically after an earlier denial, is not asked again here.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(
                Manifest.permission.POST_NOTIFICATIONS
            ) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        ) {
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    override fun onNavigateUp(): Boolean {
        return findNavController(R.id.main_nav_host).navigateUp()
    }
}
