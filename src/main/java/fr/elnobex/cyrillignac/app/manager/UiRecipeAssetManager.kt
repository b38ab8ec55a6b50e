package fr.elnobex.cyrillignac.app.manager

import android.content.res.AssetManager
import fr.elnobex.cyrillignac.data.model.UiCategory
import fr.elnobex.cyrillignac.data.model.UiRecipe

interface UiRecipeAssetManager {
    /**
     * Get all categories.
     *
     * @return categories
     */
    suspend fun getAllCategories(): List<UiCategory>

    /**
     * All recipes.
     */
    val allRecipes: List<UiRecipe>

    /**
     * Callers get the implementation only through newInstance, which lets UiRecipeAssetManagerImpl
     * stay internal.
     */
    companion object {
        /**
         * New instance of [UiRecipeAssetManager].
         *
         * @param asset the asset manager
         *
         * @return UiRecipeAssetManager
         */
        fun newInstance(asset: AssetManager): UiRecipeAssetManager =
            UiRecipeAssetManagerImpl(asset)
    }
}
