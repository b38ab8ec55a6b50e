/*
 * Turns one recipe into a flat, ordered list of row models and shows each row with its own view
 * holder, using resource ids as view types. submit builds the list and rebinds everything.
 * getItemViewType maps each model class to an id, and onCreateViewHolder maps that id back to a
 * holder, so the two `when` blocks must list the same ids. Step rows start their animated drawable
 * while attached and pause it when detached. Decoration reads the same view types, and for meal
 * rows also the type of the neighbouring row, to draw divider lines and set spacing.
 */
package fr.elnobex.cyrillignac.app.adapter

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.cyrillignac.R
import fr.elnobex.cyrillignac.app.component.viewholder.recipe.FinalViewHolder
import fr.elnobex.cyrillignac.app.component.viewholder.recipe.IntroductionViewHolder
import fr.elnobex.cyrillignac.app.component.viewholder.recipe.MealIngredientViewHolder
import fr.elnobex.cyrillignac.app.component.viewholder.recipe.MealTitleViewHolder
import fr.elnobex.cyrillignac.app.component.viewholder.recipe.RecipeViewHolder
import fr.elnobex.cyrillignac.app.component.viewholder.recipe.RecipeViewHolderModel
import fr.elnobex.cyrillignac.app.component.viewholder.recipe.ResumeViewHolder
import fr.elnobex.cyrillignac.app.component.viewholder.recipe.StepHeaderViewHolder
import fr.elnobex.cyrillignac.app.component.viewholder.recipe.StepViewHolder
import fr.elnobex.cyrillignac.app.extension.dp
import fr.elnobex.cyrillignac.app.extension.dpF
import fr.elnobex.cyrillignac.app.extension.getCompatColor
import fr.elnobex.cyrillignac.data.model.UiRecipe

/**
 * The share listener given here is attached to the final row every time that row is bound.
 */
class RecipeAdapter(private val onSharePastryClickListener: FinalViewHolder.OnSharePastryClickListener) : RecyclerView.Adapter<RecipeViewHolder<RecipeViewHolderModel>>() {

  /**
   * Stays empty until submit runs, so getItemCount is 0 before the first recipe. submit replaces
   * it as a whole and never edits it in place.
   */
  private var _data: List<RecipeViewHolderModel> = emptyList()

  /**
   * Any model class not listed here throws, so a new row model needs a branch here and in
   * onCreateViewHolder.
   */
  override fun getItemViewType(position: Int) = when (val item = _data[position]) {
    is IntroductionViewHolder.Model -> R.id.recipe_introduction_view_holder_type
    is ResumeViewHolder.Model -> R.id.recipe_resume_view_holder_type
    is MealTitleViewHolder.Model -> R.id.recipe_meal_title_view_holder_type
    is MealIngredientViewHolder.Model -> R.id.recipe_meal_ingredient_view_holder_type
    is StepHeaderViewHolder.Model -> R.id.recipe_step_header_view_holder_type
    is StepViewHolder.Model -> R.id.recipe_step_view_holder_type
    is FinalViewHolder.Model -> R.id.recipe_final_view_holder_type
    else -> throw IllegalStateException("No Model for $position")
  }

  /**
   * The unchecked cast lets one adapter type hold every holder kind; each holder only ever
   * receives the model its view type came from.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipeViewHolder<RecipeViewHolderModel> =
    when (viewType) {
      R.id.recipe_final_view_holder_type -> FinalViewHolder.newInstance(parent)
      R.id.recipe_introduction_view_holder_type -> IntroductionViewHolder.newInstance(parent)
      R.id.recipe_meal_ingredient_view_holder_type -> MealIngredientViewHolder.newInstance(parent)
      R.id.recipe_meal_title_view_holder_type -> MealTitleViewHolder.newInstance(parent)
      R.id.recipe_resume_view_holder_type -> ResumeViewHolder.newInstance(parent)
      R.id.recipe_step_header_view_holder_type -> StepHeaderViewHolder.newInstance(parent)
      R.id.recipe_step_view_holder_type -> StepViewHolder.newInstance(parent)
      else -> throw IllegalStateException("No Model for $viewType")
    } as RecipeViewHolder<RecipeViewHolderModel>

  override fun getItemCount(): Int = _data.size

  /**
   * Binds first, then re-attaches the listener, so a recycled final holder always points at this
   * adapter's listener.
   */
  override fun onBindViewHolder(holder: RecipeViewHolder<RecipeViewHolderModel>, position: Int) {
    holder.bind(_data[position])
    when (holder.itemViewType) {
      R.id.recipe_final_view_holder_type -> (holder as FinalViewHolder).attachListener(onSharePastryClickListener)
      else -> {
      }
    }
  }

  /**
   * The animation runs only while the row is on screen.
   */
  override fun onViewAttachedToWindow(holder: RecipeViewHolder<RecipeViewHolderModel>) {
    super.onViewAttachedToWindow(holder)
    when (holder.itemViewType) {
      R.id.recipe_step_view_holder_type -> (holder as StepViewHolder).startAnimatedDrawable()
      else -> {
      }
    }
  }

  /**
   * Pausing on detach stops off-screen step rows from animating.
   */
  override fun onViewDetachedFromWindow(holder: RecipeViewHolder<RecipeViewHolderModel>) {
    super.onViewDetachedFromWindow(holder)
    when (holder.itemViewType) {
      R.id.recipe_step_view_holder_type -> (holder as StepViewHolder).pauseAnimatedDrawable()
      else -> {
      }
    }
  }

  /**
   * Rows go in this order: introduction, resume, each meal's title followed by its ingredients, a
   * step header, one row per step, and a final row. For example, two meals with 3 and 1
   * ingredients plus 4 steps give 2 + 4 + 2 + 1 + 4 + 1 = 14 rows.
   */
  fun submit(recipe: UiRecipe) {
    val data = mutableListOf<RecipeViewHolderModel>()
    data.add(IntroductionViewHolder.Model(recipe.title, recipe.introduction))
    data.add(ResumeViewHolder.Model(recipe.serves, recipe.preparation, recipe.standing, recipe.baking))
    recipe.meal.forEach { meal ->
      data.add(MealTitleViewHolder.Model(meal.title))
      meal.ingredients.forEach { ingredient ->
        data.add(MealIngredientViewHolder.Model(ingredient.name, ingredient.quantity))
      }
    }
    // The header receives the total step count, and each step row receives a 1-based number (index
    // + 1).
    data.add(StepHeaderViewHolder.Model(recipe.steps.size))
    recipe.steps.forEachIndexed { index, step ->
      data.add(StepViewHolder.Model(recipe.title, step, index + 1))
    }
    data.add(FinalViewHolder.Model(recipe.recipeFinalImage))
    // toList takes a snapshot of the builder. notifyDataSetChanged then rebinds every row without
    // per-item animations.
    _data = data.toList()
    notifyDataSetChanged()
  }

  /**
   * Casts the element at position to T. Because T is reified the cast is checked, so a model of
   * another type throws ClassCastException.
   */
  private inline fun <reified T : RecipeViewHolderModel> List<RecipeViewHolderModel>.getItem(position: Int): T = this[position] as T

  /**
   * Scans every row and keeps the index of the last step model whose currentStep equals stepIndex,
   * then returns that index plus one. If no row matches, position stays 0 and the method returns
   * 1.
   */
  fun getAdapterPositionForStepIndex(stepIndex: Int): Int {
    var position = 0
    _data.forEachIndexed { index, recipeViewHolderModel ->
      when (recipeViewHolderModel) {
        is StepViewHolder.Model -> {
          when (recipeViewHolderModel.currentStep) {
            stepIndex -> {
              position = index
            }
          }
        }
      }
    }
    return position + 1
  }

  /**
   * Both paints draw 1dp round-capped lines in theme colours resolved from the parent's context.
   */
  class Decoration(parent: RecyclerView) : RecyclerView.ItemDecoration() {
    private val introductionPaint = parent.run { Paint(Paint.ANTI_ALIAS_FLAG).apply { alpha = 255; color = getCompatColor(R.color.color_on_background); style = Paint.Style.FILL_AND_STROKE; strokeCap = Paint.Cap.ROUND; strokeWidth = dpF(1) } }
    private val resumePaint = parent.run { Paint(Paint.ANTI_ALIAS_FLAG).apply { alpha = 255; color = getCompatColor(R.color.color_divider); style = Paint.Style.FILL_AND_STROKE; strokeCap = Paint.Cap.ROUND; strokeWidth = dpF(1) } }

    /**
     * Lines are drawn over the children at child.y + height + 1dp, inside the 1dp bottom gap that
     * getItemOffsets reserves for the introduction and resume rows.
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
      super.onDrawOver(c, parent, state)
      parent.children.iterator().forEach { child ->
        when (parent.getChildViewHolder(child).itemViewType) {
          R.id.recipe_introduction_view_holder_type -> {
            // Inset 130dp from each side, so the line is a short centred rule rather than a
            // full-width one.
            c.drawLine(child.dpF(130), child.y + child.height + child.dp(1), parent.width - child.dpF(130), child.y + child.height + child.dp(1), introductionPaint)
          }
          R.id.recipe_resume_view_holder_type -> {
            c.drawLine(0f, child.y + child.height + child.dp(1), parent.width.toFloat(), child.y + child.height + child.dp(1), resumePaint)
          }
          R.id.recipe_meal_title_view_holder_type -> {
            // The row before is an ingredient only for the second and later meals, so the first
            // meal title gets no line. The line sits 32dp above the title, inside its 65dp top
            // offset.
            when (parent.adapter?.getItemViewType(parent.getChildLayoutPosition(child) - 1)) {
              R.id.recipe_meal_ingredient_view_holder_type -> {
                c.drawLine(child.dpF(16), child.y - child.dp(32), parent.width - child.dpF(16), child.y - child.dp(32), resumePaint)
              }
              else -> {
              }
            }
          }
          R.id.recipe_meal_ingredient_view_holder_type -> {
            // Only the last ingredient before the step header gets this full-width line, 32dp
            // below it, inside the 32dp bottom gap set in getItemOffsets.
            when (parent.adapter?.getItemViewType(parent.getChildLayoutPosition(child) + 1)) {
              R.id.recipe_step_header_view_holder_type -> {
                c.drawLine(0f, child.y + child.height + child.dp(32), parent.width.toFloat(), child.y + child.height + child.dp(32), resumePaint)
              }
              else -> {
              }
            }
          }
          R.id.recipe_step_header_view_holder_type -> {
            // Drawn at the header's bottom edge with no extra offset, unlike the introduction
            // line.
            c.drawLine(child.dpF(130), child.y + child.height, parent.width - child.dpF(130), child.y + child.height, introductionPaint)
          }
          R.id.recipe_step_view_holder_type -> {
          }
          else -> {
          }
        }
      }
    }

    /**
     * Offsets depend on view type and, for meal rows, on the neighbouring row. Branches that set
     * nothing keep the rect as the superclass left it.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
      super.getItemOffsets(outRect, view, parent, state)
      val viewHolder = parent.getChildViewHolder(view)
      when (viewHolder.itemViewType) {
        R.id.recipe_introduction_view_holder_type -> {
          outRect.set(0, 0, 0, viewHolder.itemView.dp(1))
        }
        R.id.recipe_resume_view_holder_type -> {
          outRect.set(0, 0, 0, viewHolder.itemView.dp(1))
        }
        R.id.recipe_meal_title_view_holder_type -> {
          // The first meal title follows the resume row and gets 36dp of top space. Later titles
          // follow an ingredient and get 65dp, which leaves room for the divider drawn 32dp above
          // them.
          when (parent.adapter?.getItemViewType(parent.getChildLayoutPosition(view) - 1)) {
            R.id.recipe_resume_view_holder_type -> {
              outRect.set(viewHolder.itemView.dp(16), viewHolder.itemView.dp(36), viewHolder.itemView.dp(16), viewHolder.itemView.dp(16))
            }
            R.id.recipe_meal_ingredient_view_holder_type -> {
              outRect.set(viewHolder.itemView.dp(16), viewHolder.itemView.dp(65), viewHolder.itemView.dp(16), viewHolder.itemView.dp(16))
            }
          }
        }
        R.id.recipe_meal_ingredient_view_holder_type -> {
          // The last ingredient before the step header gets a 32dp bottom gap. Other ingredients
          // get 0, so consecutive ingredients are spaced only by their 10dp top.
          when (parent.adapter?.getItemViewType(parent.getChildLayoutPosition(view) + 1)) {
            R.id.recipe_step_header_view_holder_type -> {
              outRect.set(viewHolder.itemView.dp(16), viewHolder.itemView.dp(10), viewHolder.itemView.dp(16), viewHolder.itemView.dp(32))
            }
            else -> {
              outRect.set(viewHolder.itemView.dp(16), viewHolder.itemView.dp(10), viewHolder.itemView.dp(16), viewHolder.itemView.dp(0))
            }
          }
        }
        R.id.recipe_step_header_view_holder_type -> {
          // No top gap, because the preceding ingredient already supplies 32dp.
          outRect.set(viewHolder.itemView.dp(16), 0, viewHolder.itemView.dp(16), viewHolder.itemView.dp(16))
        }
        R.id.recipe_step_view_holder_type -> {
        }
        else -> {
        }
      }
    }
  }

  companion object {
    private const val TAG = "RecipeAdapter"
  }
}
