/*
 * Builds the home screen: a RecyclerView of recipe categories, an about panel in a bottom sheet
 * toggled by the toolbar navigation button, and an email subscription form. Categories come from
 * the RecipeViewModel owned by the hosting MainActivity. Before they reach the adapter, each
 * category's recipe cards are inflated off screen and measured, so the adapter also gets the
 * tallest card height for every position. Taps on a recipe come back through invoke, which logs an
 * analytics event and navigates by recipe title. The bottom sheet behavior is set up in
 * onViewCreated, so onResume and closeAboutFragment only work after that.
 */
package fr.elnobex.cyrillignac.app.fragment

import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.analytics.FirebaseAnalytics
import fr.elnobex.cyrillignac.R
import fr.elnobex.cyrillignac.app.activity.MainActivity
import fr.elnobex.cyrillignac.app.adapter.HomeAdapter
import fr.elnobex.cyrillignac.app.analytics.AnalyticsConstantes
import fr.elnobex.cyrillignac.app.extension.creationAlertDialog
import fr.elnobex.cyrillignac.app.extension.dp
import fr.elnobex.cyrillignac.app.extension.hideKeyboard
import fr.elnobex.cyrillignac.app.viewmodel.RecipeViewModel
import fr.elnobex.cyrillignac.data.model.UiRecipe
import org.koin.android.ext.android.inject

/**
 * Implementing the function type (UiRecipe, View) -> Unit lets the fragment pass itself to
 * HomeAdapter as the recipe click callback.
 */
class HomeFragment : Fragment(R.layout.fragment_home), (UiRecipe, View) -> Unit {

    private val firebaseAnalytics: FirebaseAnalytics by inject()

    /**
     * The adapter belongs to the fragment rather than to its view, so onViewCreated attaches the
     * same instance to each new RecyclerView.
     */
    private val homeAdapter = HomeAdapter(this)
    /**
     * Set by initNavigation during onViewCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var behavior: BottomSheetBehavior<View>
    private lateinit var viewModel: RecipeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is taken from MainActivity, so it is shared with the activity; with no
        // activity it stays uninitialised, and any other activity type makes the cast throw.
        activity?.let {
            viewModel = (it as MainActivity).recipeViewModel
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAppBar(view)

        val homeContentRecyclerView =
            view.findViewById<RecyclerView>(R.id.home_content_recycler_view)
        homeContentRecyclerView.adapter = homeAdapter

        // Adds the decoration only when none is present, so the list never holds two copies.
        if (homeContentRecyclerView.itemDecorationCount == 0)
            homeContentRecyclerView.addItemDecoration(
                HomeAdapter.Decoration()
            )
        viewModel.getAllCategories { list ->
            // Tallest measured recipe card per category position
            val mapPosition2Height = hashMapOf<Int, Int>()
            list.forEachIndexed { pos, category ->
                val heightList = category.recipes.map {
                    // Each card is inflated with no parent and filled with its image, its title
                    // and, when present, its quoted introduction, so only its content decides its
                    // height.
                    LayoutInflater.from(view.context)
                        .inflate(R.layout.view_holder_home_recipe, null)
                        .apply {
                            findViewById<AppCompatImageView>(R.id.home_item_recipe_image)
                                .setImageDrawable(it.recipeFinalImage)
                            findViewById<AppCompatTextView>(R.id.home_item_recipe_title).text =
                                it.title
                            if (it.introduction != null) {
                                findViewById<AppCompatTextView>(R.id.home_item_recipe_quote).text =
                                    context.getString(R.string.shared_quotes_template, it.introduction)
                            }
                        }.let {
                            // Width is capped at 160dp and height is unspecified, so
                            // measuredHeight is the card's natural height with its text wrapped
                            // within that width.
                            it.measure(
                                View.MeasureSpec.makeMeasureSpec(
                                    it.dp(160),
                                    View.MeasureSpec.AT_MOST
                                ),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                            )
                            Log.e("this.", "${it.measuredHeight}")
                            it.measuredHeight
                        }
                }
                // Stores the tallest card per category; for example, cards measuring 300, 340 and
                // 320 px give 340 for that position.
                mapPosition2Height[pos] = heightList.max()
            }
            homeAdapter.submitData(list, mapPosition2Height)
        }

        initSubscribe()
    }

    private fun initSubscribe() {
        // Relies on the view already existing, which holds because onViewCreated calls this.
        view!!.findViewById<AppCompatImageButton>(R.id.home_email_send_image_botton)
            .setOnClickListener {
                view?.let { checkValidAndPost(it) }
            }
    }

    override fun onResume() {
        super.onResume()
        // Each resume resets the sheet's peek height to 0, hides the keyboard and shows the app
        // bar expanded without animation, undoing the hidden app bar left by the toolbar toggle.
        behavior.peekHeight = 0
        context?.hideKeyboard(view)

        view?.findViewById<AppBarLayout>(R.id.home_appbar)?.run {
            visibility = View.VISIBLE
            setExpanded(true, false)
        }
    }

    /**
     * Called by HomeAdapter when a recipe is tapped; the title is both the analytics parameter and
     * the navigation argument.
     */
    override fun invoke(recipe: UiRecipe, view: View) {

        firebaseAnalytics.logEvent(
            AnalyticsConstantes.RECIPE_ACCESS,
            bundleOf(AnalyticsConstantes.KeyParameters.KEY_RECIPE_TITLE to recipe.title)
        )

        findNavController().navigate(
            R.id.action_home_fragment_to_recipe_fragment,
            bundleOf(RecipeFragment.ARG_RECIPE_TITLE to recipe.title)
        )
    }

    /**
     * Called by AboutFragment and by the toolbar toggle; it needs a live view because requireView
     * throws otherwise.
     */
    fun closeAboutFragment() {

        requireView().findViewById<AppBarLayout>(R.id.home_appbar)
            .visibility = View.VISIBLE

        (requireView().findViewById<Toolbar>(R.id.home_toolbar).parent as AppBarLayout)
            .run {
                setExpanded(true, true)
                // Sets the sheet to collapsed and then to hidden, in that order, inside a single
                // posted task.
                post {
                    this@HomeFragment.behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    this@HomeFragment.behavior.state = BottomSheetBehavior.STATE_HIDDEN
                }
            }
    }

    private fun initAppBar(view: View) {
        initNavigation(view)
    }

    private fun initNavigation(view: View) {
        behavior = BottomSheetBehavior.from(view.findViewById<View>(R.id.about_root_layout))
        // Hideable must be true, or the sheet cannot take the STATE_HIDDEN value that
        // closeAboutFragment sets.
        behavior.isHideable = true

        val toolbar: Toolbar =
            view.findViewById(R.id.home_toolbar)

        // A missing logo drawable makes setup throw an IllegalStateException rather than leave the
        // toolbar without it.
        ContextCompat.getDrawable(toolbar.context, R.drawable.logo_big)?.let {
            // Equal insets centre the logo. For example, a 1080px toolbar and a 400px logo give
            // 340px on each side. Posted, as the toolbar has its width only once it is laid out.
            toolbar.post {
                val inset = (toolbar.width - it.intrinsicWidth) / 2
                toolbar.setContentInsetsRelative(inset, inset)
                toolbar.requestLayout()
            }
        } ?: throw IllegalStateException("Can not load logo_big")

        toolbar.setNavigationOnClickListener {
            // Works as a toggle: an expanded sheet closes, while a collapsed or hidden one
            // collapses the app bar and expands the sheet; any other state, such as dragging or
            // settling, also closes.
            when (behavior.state) {
                BottomSheetBehavior.STATE_EXPANDED -> closeAboutFragment()
                BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.STATE_HIDDEN -> {
                    (toolbar.parent as AppBarLayout).run {
                        setExpanded(false, true)
                        // The app bar becomes GONE 50 ms after its animated collapse has been
                        // started, not at once.
                        postDelayed({
                            visibility = View.GONE
                        }, 50)
                    }
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
                else -> closeAboutFragment()
            }
        }

        // Returns true only for the search item, marking that click as handled; other items fall
        // through as unhandled.
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.home_search -> {
                    findNavController().navigate(R.id.action_home_fragment_to_search_fragment)
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Stops with a toast on an empty field or on text that fails Patterns.EMAIL_ADDRESS, such as
     * "name@"; only text that passes both checks is posted.
     */
    private fun checkValidAndPost(view: View) {

        val context = view.context
        val email: String =
            view.findViewById<TextInputEditText>(R.id.home_email_edit_text).text.toString()

        if (email.isEmpty()) {
            Toast.makeText(
                context,
                context.getString(R.string.home_email_address_empty),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(
                context,
                context.getString(R.string.home_email_address_invalid),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // A null response is ignored. Only the first member or error in each list is read.
        // newMembers takes priority over updatedMembers, and errors are shown only when both are
        // empty.
        viewModel.postSubscribe(email) {
            it?.let { remote ->
                if (!remote.newMembers.isNullOrEmpty()) {
                    if (remote.newMembers.first().status == "subscribed") {
                        context.creationAlertDialog(
                            R.string.home_recipe_subscribe_success
                        ) { }
                    }
                    // The field is cleared whenever the list is non-empty, even if the status is
                    // not "subscribed"; requireView means the view must still exist when the
                    // response arrives.
                    requireView().findViewById<TextInputEditText>(R.id.home_email_edit_text)?.text?.clear()
                } else if (!remote.updatedMembers.isNullOrEmpty()) {
                    if (remote.updatedMembers.first().status == "subscribed") {
                        context.creationAlertDialog(
                            R.string.home_recipe_already_subscribe_success
                        ) { }
                    }
                    requireView().findViewById<TextInputEditText>(R.id.home_email_edit_text)?.text?.clear()
                } else if (!remote.errors.isNullOrEmpty()) {
                    context.creationAlertDialog(
                        remote.errors.first().error
                    ) { }
                }
            }
        }
    }
}
