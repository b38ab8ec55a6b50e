/*
 * Supplies recipe data to callers through callbacks: categories are loaded once and then reused,
 * recipes are read lazily and then searched or looked up by title, and notes and subscriptions go
 * through their managers. All async work runs in viewModelScope, so it is cancelled when the
 * ViewModel is cleared, and callbacks run on that scope's main dispatcher.
 */
package fr.elnobex.cyrillignac.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fr.elnobex.cyrillignac.app.manager.NotesManager
import fr.elnobex.cyrillignac.app.manager.SubscribeManager
import fr.elnobex.cyrillignac.app.manager.UiRecipeAssetManager
import fr.elnobex.cyrillignac.data.model.SubscribeRemote
import fr.elnobex.cyrillignac.data.model.UiCategory
import fr.elnobex.cyrillignac.data.model.UiRecipe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecipeViewModel(
    private val recipeManager: UiRecipeAssetManager,
    private val notesManager: NotesManager,
    private val subscribeManager: SubscribeManager
) : ViewModel() {

    /**
     * An empty list means not yet loaded, so if the manager returns no categories, every call
     * loads them again.
     */
    private var allCategory: List<UiCategory> = listOf()

    /**
     * Read from the manager on first use only, then reused by both search and lookup.
     */
    private val recipes by lazy {
        recipeManager.allRecipes
    }

    fun getAllCategories(onSuccess: (allCategory: List<UiCategory>) -> Unit) {
        if (allCategory.isEmpty()) {
            viewModelScope.launch {
                allCategory = recipeManager.getAllCategories()
                onSuccess(allCategory)
            }
        } else {
            onSuccess(allCategory)
        }
    }

    fun findRecipeByTitle(title: String): UiRecipe? = recipes.find { it.title == title }

    fun searchRecipes(query: String?, onSuccess: (recipes: List<UiRecipe>) -> Unit) {
        viewModelScope.launch {
            onSuccess(
                withContext(Dispatchers.Default) {
                    // A null query becomes "", which every title contains, so null returns all
                    // recipes.
                    recipes.filter { it.title.contains(query ?: "", ignoreCase = true) }
                }
            )
        }
    }

    fun openNotes(title: String, onSuccess: (notes: String) -> Unit) {
        viewModelScope.launch {
            val notes = withContext(Dispatchers.IO) {
                notesManager.getNotes(title)
            }
            onSuccess(
                notes
            )
        }
    }

    fun saveNote(title: String, notes: String, onSuccess: (saved: Boolean) -> Unit) {
        viewModelScope.launch {
            val saved = withContext(Dispatchers.IO) {
                // Blank text such as "  " deletes the stored note instead of saving it.
                if (notes.isBlank()) {
                    notesManager.deleteNotes(title)
                } else {
                    notesManager.saveNotes(title, notes)
                }
            }
            onSuccess(
                saved
            )
        }
    }

    fun isNotesModified(recipeTitle: String, notes: String): Boolean {
        // Turns a null answer from the manager into an exception, so callers always get a Boolean.
        return notesManager.isNoteModified(recipeTitle, notes) ?: throw IllegalStateException("Result can not be null")
    }

    fun postSubscribe(email: String, block: (SubscribeRemote?) -> Unit) {
        viewModelScope.launch {
            // No dispatcher switch is made here, and the result, possibly null, goes straight to
            // block.
            block(subscribeManager.postSubscribe(email))
        }
    }
}
