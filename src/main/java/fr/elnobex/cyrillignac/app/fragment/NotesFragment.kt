/*
 * Lets the user edit and save text notes for one recipe, named by the title in the fragment
 * arguments. onCreate takes the RecipeViewModel from MainActivity, registers the back handler and
 * reads the title; if the activity or the argument is wrong, it logs the error and leaves the
 * screen. onViewCreated fills the text field through openNotes and wires the toolbar. Each path
 * that leaves disables the back callback before navigateUp.
 */
package fr.elnobex.cyrillignac.app.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import fr.elnobex.cyrillignac.R
import fr.elnobex.cyrillignac.app.activity.MainActivity
import fr.elnobex.cyrillignac.app.extension.hideKeyboard
import fr.elnobex.cyrillignac.app.viewmodel.RecipeViewModel

class NotesFragment : Fragment(R.layout.fragment_notes) {

    companion object {
        const val ARG_RECIPE_TITLE = "arg_recipe_title"
        private const val TAG = "NotesFragment"
    }

    // Asks whether to save unsaved notes before leaving the screen
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            requireActivity().hideKeyboard(view)
            // When the view is already gone, an empty string is compared instead of the field's
            // text.
            if (viewModel.isNotesModified(recipeTitle, view?.findViewById<AppCompatEditText>(R.id.notes_input)?.text?.toString() ?: "")) {
                MaterialAlertDialogBuilder(requireActivity())
                    .setMessage(R.string.notes_is_not_save_message)
                    .setTitle(R.string.notes_save)
                    .setPositiveButton(R.string.shared_yes) { _, _ ->
                        viewModel.saveNote(
                            recipeTitle,
                            view?.findViewById<AppCompatEditText>(R.id.notes_input)?.text?.toString() ?: ""
                        ) {
                            // Navigation waits for saveNote's callback, and the handler is
                            // disabled first so a later back press does not bring the dialog back.
                            isEnabled = false
                            findNavController().navigateUp()
                        }
                    }
                    .setNegativeButton(R.string.shared_no) { _, _ ->
                        isEnabled = false
                        findNavController().navigateUp()
                    }
                    .setCancelable(true)
                    .show()
            } else {
                isEnabled = false
                findNavController().navigateUp()
            }
        }
    }
    /**
     * Both are set only when onCreate succeeds; before that, reading them throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: RecipeViewModel
    lateinit var recipeTitle: String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // backPressedCallback is added to the activity's dispatcher with this fragment as its
            // lifecycle owner, so it only runs while this screen is started and is removed when
            // the screen is destroyed.
            viewModel = (activity as? MainActivity ?: throw IllegalStateException("Not a valid activity")).recipeViewModel
            requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
            // A missing title argument takes the same exit as a wrong activity.
            recipeTitle = arguments?.getString(ARG_RECIPE_TITLE) ?: throw IllegalStateException("No ARG for recipe title")
        } catch (e: IllegalStateException) {
            Log.e(TAG, "onCreate: ", e)
            // Disabling first stops the save dialog, which reads recipeTitle, from running when
            // the activity goes back; if the activity check failed, the callback was never
            // registered.
            backPressedCallback.isEnabled = false
            activity?.onBackPressed()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<Toolbar>(R.id.notes_toolbar)
        toolbar.setNavigationOnClickListener {
            // Routed through the back dispatcher so the toolbar arrow gets the same unsaved-notes
            // prompt as the system back button.
            activity?.onBackPressed()
        }
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.notes_validate -> {
                    // The toast and navigation happen in saveNote's completion callback, so the
                    // screen stays open until saving reports back.
                    viewModel.saveNote(recipeTitle, view.findViewById<AppCompatEditText>(R.id.notes_input).text?.toString() ?: "", {
                        Toast.makeText(view.context, getString(R.string.notes_saved), Toast.LENGTH_SHORT).show()
                        findNavController().navigateUp()
                    })
                    true
                }
                else -> true
            }

        }
        // The field starts with whatever text openNotes passes to this callback for the recipe.
        viewModel.openNotes(recipeTitle) { recipeNotesText ->
            view.findViewById<AppCompatEditText>(R.id.notes_input).setText(recipeNotesText)
        }
    }
}
