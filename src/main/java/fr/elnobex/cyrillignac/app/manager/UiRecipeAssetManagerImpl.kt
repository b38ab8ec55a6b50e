/*
 * Builds the UI recipe catalogue from bundled JSON assets. It reads a per-language category index,
 * parses every recipe file that index lists, and maps each recipe, with its meals, steps and
 * timers, into UI models whose images are opened from the recipe's img folder. Parsing runs once,
 * on first access of allCategories; allRecipes flattens that result, and getAllCategories only
 * moves the first access onto the Default dispatcher. Nothing here catches errors, so a missing
 * asset or malformed JSON surfaces as an exception from whichever access triggers the parse.
 */
package fr.elnobex.cyrillignac.app.manager

import android.content.res.AssetManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import fr.elnobex.cyrillignac.app.CyrilLignacApplication
import fr.elnobex.cyrillignac.data.model.Category
import fr.elnobex.cyrillignac.data.model.Meal
import fr.elnobex.cyrillignac.data.model.Recipe
import fr.elnobex.cyrillignac.data.model.Step
import fr.elnobex.cyrillignac.data.model.Timer
import fr.elnobex.cyrillignac.data.model.UiCategory
import fr.elnobex.cyrillignac.data.model.UiMeal
import fr.elnobex.cyrillignac.data.model.UiRecipe
import fr.elnobex.cyrillignac.data.model.UiStep
import fr.elnobex.cyrillignac.data.model.UiTimer
import fr.elnobex.cyrillignac.data.model.UiTimerType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.InputStreamReader
import java.util.Locale

@Suppress("JoinDeclarationAndAssignment")
internal class UiRecipeAssetManagerImpl(
    private val asset: AssetManager
) : UiRecipeAssetManager {
    companion object {
        private const val TAG = "UiRecipeAssetManager"
        /**
         * The placeholder takes the resolved language, giving for instance
         * "en/home_category/home_categories.json".
         */
        private const val ASSET_PATH_HOME_CATEGORIES =
            "%s/home_category/" + "home_categories.json"
        private const val ASSET_PATH_FINAL_IMAGE = "img/%s/Final.jpg"
        private const val ASSET_PATH_INGREDIENTS_IMAGE = "img/%s/Ingredients.jpg"
        private const val ASSET_PATH_PORTRAIT_IMAGE = "img/%s/Portrait.jpg"
        private const val ASSET_PATH_STEP_ANIMATION_DIRECTORY = "img/%s/%s"
        private const val SUFFIX_JSON_FILE_EXTENSION = ".json"
    }

    /**
     * Resolved once, at construction: a device language outside ACCEPTED_LANGUAGES falls back to
     * "en", and later locale changes are not picked up.
     */
    private val language: String =
        Locale.getDefault().language.takeIf { it in CyrilLignacApplication.ACCEPTED_LANGUAGES }
            ?: Locale.ENGLISH.language

    /**
     * The first call does the blocking asset reads and JSON parsing on the Default dispatcher, and
     * later calls return the cached list.
     */
    override suspend fun getAllCategories(): List<UiCategory> = withContext(Dispatchers.Default) {
        return@withContext allCategories
    }

    /**
     * Each recipe's name is the third segment of its asset path without ".json", so
     * "a/b/tarte.json" gives "tarte", which then locates its images. A path with fewer than three
     * segments throws IndexOutOfBoundsException.
     */
    val allCategories: List<UiCategory> by lazy {
        Gson().fromJson<List<Category>>(
            InputStreamReader(asset.open(ASSET_PATH_HOME_CATEGORIES.format(language))).use { it.readText() },
            object : TypeToken<List<Category>>() {}.type
        ).map { category ->
            UiCategory(
                title = category.title,
                recipes = category.recipesPath.map { path ->
                    Gson().fromJson<Recipe>(
                        InputStreamReader(asset.open(path))
                            .use { it.readText() },
                        object : TypeToken<Recipe>() {}.type
                    )
                        .toUiRecipe(path.split("/")[2].removeSuffix(SUFFIX_JSON_FILE_EXTENSION))
                }
            )
        }
    }

    /**
     * reduce throws on an empty category list; otherwise recipes are concatenated in category
     * order, and a recipe listed in two categories appears twice.
     */
    override val allRecipes: List<UiRecipe> by lazy {
        allCategories.map { it.recipes }.reduce { acc, list -> acc + list }
    }

    /**
     * To UiRecipe.
     *
     * @param recipeName String
     * @return UiRecipe
     */
    private fun Recipe.toUiRecipe(recipeName: String): UiRecipe {
        // Both images are opened eagerly for every recipe during the single parse, and each meal
        // of a recipe gets its own drawable opened from that recipe's one Ingredients.jpg.
        return UiRecipe(
            serves = serves,
            preparation = preparation,
            baking = baking,
            meal = meal.map { meal -> meal.toUiMeal(recipeName) },
            steps = steps.map { step -> step.toUiStep(recipeName) },
            isBonus = isBonus,
            standing = standing,
            title = title,
            introduction = introduction,
            recipeFinalImage = asset.openDrawable(
                ASSET_PATH_FINAL_IMAGE.format(recipeName)
            ),
            portrait =
            asset.openDrawable(ASSET_PATH_PORTRAIT_IMAGE.format(recipeName))
        )
    }

    /**
     * To UiStep.
     *
     * @param recipeName String
     * @return UiStep
     */
    private fun Step.toUiStep(recipeName: String): UiStep {
        // Only the part of imageName before the first "/" is kept; for recipe "tarte",
        // "step1/frame.png" becomes "img/tarte/step1". This stays a path and is not opened here.
        return UiStep(
            text = text,
            animatedImagePath =
            ASSET_PATH_STEP_ANIMATION_DIRECTORY.format(recipeName, imageName.split("/").first()),
            timer = timer?.toUiTimer()
        )
    }

    /**
     * To UiTimer.
     *
     * @return UiTimer
     */
    private fun Timer.toUiTimer(): UiTimer {
        // The raw type string is converted by UiTimerType.getFromString, and the duration passes
        // through unchanged.
        return UiTimer(
            type = UiTimerType.getFromString(type),
            duration = duration
        )
    }

    /**
     * To UiMeal.
     *
     * @param recipeName String
     * @return UiMeal
     */
    private fun Meal.toUiMeal(recipeName: String): UiMeal =
        UiMeal(
            title = title,
            ingredients = ingredients,
            ingredientsImage =
            asset.openDrawable(ASSET_PATH_INGREDIENTS_IMAGE.format(recipeName))
        )
}
