/*
 * Shows one recipe's portrait, ingredients and steps under a collapsing app bar, and lets the user
 * photograph the finished pastry and share it. onCreate takes both view models from the hosting
 * MainActivity and looks up the recipe from the title argument; on failure it logs and goes back.
 * onViewCreated then reads uiRecipe to fill the header and the list. The final view holder's share
 * callback reaches invoke, which hands the camera a content Uri. A successful capture opens a
 * dialog whose two choices each rebuild a Uri from shareViewModel.currentPhotoPath and send it
 * with ACTION_SEND.
 */
package fr.elnobex.cyrillignac.app.fragment

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.Intent.ACTION_SEND
import android.content.Intent.ACTION_SENDTO
import android.content.Intent.ACTION_VIEW
import android.content.Intent.EXTRA_EMAIL
import android.content.Intent.EXTRA_STREAM
import android.content.Intent.EXTRA_SUBJECT
import android.content.Intent.EXTRA_TEXT
import android.content.Intent.EXTRA_TITLE
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.provider.MediaStore.ACTION_IMAGE_CAPTURE
import android.util.Log
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.core.content.FileProvider.getUriForFile
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import fr.elnobex.cyrillignac.R
import fr.elnobex.cyrillignac.app.activity.MainActivity
import fr.elnobex.cyrillignac.app.adapter.RecipeAdapter
import fr.elnobex.cyrillignac.app.analytics.AnalyticsConstantes
import fr.elnobex.cyrillignac.app.component.viewholder.recipe.FinalViewHolder.Model
import fr.elnobex.cyrillignac.app.component.viewholder.recipe.FinalViewHolder.OnSharePastryClickListener
import fr.elnobex.cyrillignac.app.viewmodel.RecipeViewModel
import fr.elnobex.cyrillignac.app.viewmodel.ShareViewModel
import fr.elnobex.cyrillignac.data.model.UiRecipe
import java.io.File
import kotlin.math.roundToInt
import org.koin.android.ext.android.inject

/**
 * Beginning of the cooking recipe workflow
 * We got the list of ingredients and required steps to cook a pastry
 */
class RecipeFragment : Fragment(R.layout.fragment_recipe), OnSharePastryClickListener {

    private lateinit var uiRecipe: UiRecipe
    private lateinit var recipeViewModel: RecipeViewModel
    private lateinit var shareViewModel: ShareViewModel
    private val firebaseAnalytics: FirebaseAnalytics by inject()
    /**
     * Stays null only when there are no arguments; Bundle.getInt gives 0 for a missing key, and 0
     * means no scroll.
     */
    private var currentStep: Int? = null
    /**
     * Built when the fragment is constructed and given this fragment, which implements
     * OnSharePastryClickListener.
     */
    private val recipeAdapter = RecipeAdapter(this)

    /**
     * Way to trigger an action result when calling startActivityForResult()
     * RegisterForActivityResult let you write the callback logic at declaration
     */
    private val requestResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // Only a successful capture opens the dialog; a cancelled camera returns another code
            // and nothing follows.
            askForSharingAction()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // The view models belong to the activity, so any other host is treated like a missing
            // recipe.
            when (val activity = activity) {
                is MainActivity -> {
                    recipeViewModel = activity.recipeViewModel
                    shareViewModel = activity.shareViewModel
                }
                else -> throw IllegalStateException("Not a valid activity")
            }
            // A title argument is needed: without it uiRecipe is never set, and onViewCreated
            // reads it.
            arguments?.getString(ARG_RECIPE_TITLE)?.let {
                // Retrieve the current recipe
                uiRecipe = recipeViewModel.findRecipeByTitle(title = it)
                    ?: throw IllegalStateException("No recipe for this title $it")
            }
            currentStep = arguments?.getInt(ARG_RECIPE_STEP)
        } catch (exception: IllegalStateException) {
            // Only IllegalStateException is caught here; leaving by back press removes this
            // screen.
            Log.e(TAG, "onCreate: ", exception)
            activity?.onBackPressed()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<AppBarLayout>(R.id.recipe_fragment_appbar_layout)
            .addOnOffsetChangedListener(
                AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                    val progress = -verticalOffset.toFloat() / appBarLayout.totalScrollRange
                    // The portrait fades over the first half of the scroll: progress 0.25 gives
                    // 255 × 0.5 = 128, and 0.5 or more clamps to 0.
                    val alpha = (255f * (1 - 2 * progress)).roundToInt().coerceAtLeast(0)
                    requireView().findViewById<AppCompatImageView>(R.id.recipe_fragment_collapsing_toolbar_image_view)
                        .setImageAlpha(alpha)
                    // The white toolbar background turns opaque in step with the scroll: progress
                    // 0.5 gives alpha 128.
                    val backgroundColor = (255f * progress).roundToInt()
                    requireView().findViewById<Toolbar>(R.id.recipe_fragment_toolbar)
                        .setBackgroundColor(Color.argb(backgroundColor, 255, 255, 255))
                    Log.e("progress", "$progress")
                    // The title appears only when the bar is fully collapsed, exactly at progress
                    // 1.
                    requireView().findViewById<CollapsingToolbarLayout>(R.id.recipe_fragment_collapsing_toolbar_layout)
                        .title = if (progress == 1f) uiRecipe.title else ""
                })
        view.findViewById<Toolbar>(R.id.recipe_fragment_toolbar).apply {
            setNavigationOnClickListener { findNavController().navigateUp() }
            // Returning true marks the item as handled; other ids fall through to the default
            // handling.
            setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.recipe_notes -> {
                        findNavController().navigate(
                            R.id.action_recipe_fragment_to_notes_fragment,
                            bundleOf(ARG_RECIPE_TITLE to uiRecipe.title)
                        )
                        true
                    }
                    R.id.recipe_share -> {
                        // Logs the event first, then opens the store listing only if some app
                        // resolves the intent; otherwise the tap does nothing else.
                        firebaseAnalytics.logEvent(AnalyticsConstantes.SHARE_APPLICATION, null)
                        val intent = Intent(ACTION_VIEW)
                        intent.data = "market://details?id=com.example.desserts".toUri()
                        intent.flags = FLAG_ACTIVITY_NEW_TASK
                        if (intent.resolveActivity(context.packageManager) != null)
                            startActivity(intent)
                        true
                    }
                    else -> false
                }
            }
        }
        view.findViewById<AppCompatImageView>(R.id.recipe_fragment_collapsing_toolbar_image_view)
            .setImageDrawable(uiRecipe.portrait)
        view.findViewById<RecyclerView>(R.id.recipe_fragment_content_recycler_view).apply {
            adapter = recipeAdapter
            // Keeps up to 40 off-screen item views bound, so scrolling back over steps does not
            // rebind them.
            setItemViewCacheSize(40)
            // Adds the decoration only when none is attached, so it is never stacked.
            if (itemDecorationCount == 0)
                addItemDecoration(RecipeAdapter.Decoration(parent = this))
        }
        // The list is filled before any scroll, so the step position below refers to submitted
        // content.
        recipeAdapter.submit(uiRecipe)
        // Step 0 keeps the list at the top with the header expanded.
        currentStep?.let {
            if (it != 0) {
                // Wait for the recycler view to render
                view.postDelayed({
                    // The step index is mapped to an adapter position, since the list also holds
                    // rows that are not steps.
                    view.findViewById<RecyclerView>(R.id.recipe_fragment_content_recycler_view)
                        .scrollToPosition(recipeAdapter.getAdapterPositionForStepIndex(it))
                    // Collapsing without animation keeps the scrolled-to step from being covered
                    // by the expanded header.
                    view.findViewById<AppBarLayout>(R.id.recipe_fragment_appbar_layout)
                        .setExpanded(false, false)
                }, 100)
            }
        }
    }

    /**
     * If the file cannot be created, photoFile is null and the camera is silently not launched.
     * The authority must match the FileProvider declared for the package with the ".provider"
     * suffix. EXTRA_OUTPUT makes the camera write the full image to that Uri.
     */
    override fun invoke(view: View, model: Model) {
        val activity = activity ?: return
        Intent(ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
            // Prepare a place to store the recipe result
            val photoFile: File? = try {
                shareViewModel.createResultImageFile(uiRecipe)
            } catch (exception: Exception) {
                null
            }
            // Retrieve image Uri in the local storage, app specific
            photoFile?.also { file ->
                FileProvider.getUriForFile(
                    activity,
                    "${activity.packageName}.provider",
                    file
                ).also { imageUri ->
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                    requestResult.launch(takePictureIntent)
                }
            }
        }
    }

    /**
     * Item indexes 0 and 1 match the order of the two strings; the dialog closes after either
     * choice.
     */
    private fun askForSharingAction() {
        val activity = activity ?: return
        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.recipe_share_my_pastry)
            .setItems(
                arrayOf(
                    activity.getString(R.string.share_option_send_to_cyril),
                    activity.getString(R.string.share_option_send_to_contacts)
                )
            ) { dialog, which ->
                when (which) {
                    0 -> shareToCyrilLignac()
                    1 -> shareMyPastry()
                }
                dialog.dismiss()
            }.show()
    }

    /**
     * The event is logged before the activity check, so it is recorded even when the fragment is
     * detached.
     */
    private fun shareMyPastry() {
        firebaseAnalytics.logEvent(AnalyticsConstantes.SHARE_RECIPE_RESULT_CONTACT, null)
        val activity = activity ?: return
        val chooserTitle = activity.getString(R.string.recipe_share_my_pastry)
        // Rebuilds the Uri from the stored path rather than reusing the one given to the camera.
        val imageUri = getUriForFile(
            activity,
            "${activity.packageName}.provider",
            File(shareViewModel.currentPhotoPath)
        )
        Intent().also { intent ->
            intent.action = ACTION_SEND
            // Grants the receiving app read access to the content Uri for this share only.
            intent.flags = FLAG_GRANT_READ_URI_PERMISSION
            intent.putExtra(EXTRA_TITLE, chooserTitle)
            intent.putExtra(EXTRA_STREAM, imageUri)
            intent.putExtra(
                EXTRA_TEXT,
                activity.getString(R.string.share_to_contacts_body)
            )
            // A wildcard type lets the chooser offer any app that accepts the text and the image.
            intent.type = "*/*"
            startActivity(Intent.createChooser(intent, chooserTitle))
        }
    }

    /**
     * Sends the photo by email to a fixed team address, with the recipe title as the subject.
     */
    private fun shareToCyrilLignac() {
        firebaseAnalytics.logEvent(AnalyticsConstantes.SHARE_RECIPE_RESULT_SUPPORT_TEAM, null)
        val activity = activity ?: return
        val imageUri = getUriForFile(
            activity,
            "${activity.packageName}.provider",
            File(shareViewModel.currentPhotoPath)
        )
        Intent(ACTION_SEND).also { intent ->
            // Email apps are found through the selector; the type set below would clear data.
            intent.selector = Intent(ACTION_SENDTO, "mailto:pastry-team@desserts.example".toUri())
            intent.putExtra(EXTRA_EMAIL, arrayOf("pastry-team@desserts.example"))
            intent.putExtra(EXTRA_SUBJECT, uiRecipe.title)
            intent.putExtra(
                EXTRA_TEXT,
                activity.getString(R.string.share_to_cyril_body)
            )
            intent.putExtra(EXTRA_STREAM, imageUri)
            intent.type = "*/*"
            // Assigning flags replaces any flags set earlier, leaving only the read grant for the
            // attachment.
            intent.flags = FLAG_GRANT_READ_URI_PERMISSION

            // Only if an application can handle the intent
            if (intent.resolveActivity(activity.packageManager) != null) {
                startActivity(intent)
            }
        }
    }

    /**
     * Argument keys for this fragment; the title key is also passed to the notes screen.
     */
    companion object {
        const val ARG_RECIPE_STEP = "arg_recipe_step"
        const val ARG_RECIPE_TITLE = "arg_recipe_title"
        private const val TAG = "RecipeFragment"
    }
}
