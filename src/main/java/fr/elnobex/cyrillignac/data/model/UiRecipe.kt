package fr.elnobex.cyrillignac.data.model

import android.graphics.drawable.Drawable

data class UiRecipe(
  val serves: String,
  val preparation: String,
  val baking: String?,
  val meal: List<UiMeal>,
  val steps: List<UiStep>,
  val isBonus: Boolean,
  val standing: String?,
  val title: String,
  val introduction: String?,
  val recipeFinalImage: Drawable,
  val portrait: Drawable
) {

  /**
   * Calculate the total number of rows in this recipe (subtitles + ingredients + steps)
   */
  fun getRowCount(): Int {
    // Three fixed rows plus one per step; e.g. 5 steps and meals with 3 and 4 ingredients give
    // 3+5+4+5=17.
    var rowCount = 3 + steps.size
    meal.forEach {
      // Meal count as subtitle and ingredients is the list
      rowCount += 1 + it.ingredients.size
    }
    return rowCount
  }
}
