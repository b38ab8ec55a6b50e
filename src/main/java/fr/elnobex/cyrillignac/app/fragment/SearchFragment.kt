/*
 * Shows a recipe search screen with two lists: category placeholders while the search bar is
 * empty, and recipe results once text is typed. The fragment is itself the (UiRecipe, View) click
 * callback handed to both adapters. A tap in either list therefore runs invoke, which hides the
 * keyboard, logs an analytics event and navigates to the recipe screen with the title as argument.
 * The view model comes from the hosting MainActivity in onCreate and must be set before
 * onViewCreated reads it. Every text change toggles the two lists and reruns the search, whose
 * callback refills the results and logs the query.
 */
package fr.elnobex.cyrillignac.app.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import fr.elnobex.cyrillignac.R
import fr.elnobex.cyrillignac.app.activity.MainActivity
import fr.elnobex.cyrillignac.app.adapter.SearchPlaceHolderAdapter
import fr.elnobex.cyrillignac.app.adapter.SearchResultAdapter
import fr.elnobex.cyrillignac.app.analytics.AnalyticsConstantes
import fr.elnobex.cyrillignac.app.viewmodel.RecipeViewModel
import fr.elnobex.cyrillignac.data.model.UiRecipe
import org.koin.android.ext.android.inject

class SearchFragment : Fragment(R.layout.fragment_search), (UiRecipe, View) -> Unit {

    private val firebaseAnalytics: FirebaseAnalytics by inject()

    /**
     * Runs for taps in both lists; the recipe title is the only data passed on, both to analytics
     * and as the navigation argument.
     */
    override operator fun invoke(recipe: UiRecipe, view: View) {
        hideKeyboard(view)
        view.rootView.clearFocus()
        firebaseAnalytics.logEvent(AnalyticsConstantes.SEARCH_RECIPE_ACCESS, bundleOf(AnalyticsConstantes.KeyParameters.KEY_RECIPE_TITLE to recipe.title))
        findNavController().navigate(R.id.action_search_fragment_to_recipe_fragment, bundleOf(RecipeFragment.ARG_RECIPE_TITLE to recipe.title))
    }

    lateinit var viewModel: RecipeViewModel

    private val placeHolderAdapter = SearchPlaceHolderAdapter(this)
    private val searchResultAdapter = SearchResultAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the host is another activity; if activity is null the lateinit field
        // stays unset and the reads in onViewCreated throw.
        activity?.let { viewModel = (it as MainActivity).recipeViewModel }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPlaceHolder(view)
        initSearch(view)
    }

    private fun initPlaceHolder(view: View) {
        view.findViewById<RecyclerView>(R.id.search_place_holder).adapter = placeHolderAdapter
        // Categories arrive through a callback and are submitted to the placeholder list.
        viewModel.getAllCategories {
            placeHolderAdapter.submit(it)
        }
    }

    private fun initSearch(view: View) {
        view.findViewById<RecyclerView>(R.id.search_result).adapter = searchResultAdapter
        view.findViewById<Toolbar>(R.id.search_toolbar).apply {
            setOnMenuItemClickListener {
                // Only the delete item is handled and returns true; clearing the text fires
                // onTextChanged with empty text, which brings the placeholder list back.
                return@setOnMenuItemClickListener when (it.itemId) {
                    R.id.search_delete -> {
                        view.findViewById<AppCompatEditText>(R.id.search_bar).setText(null)
                        return@setOnMenuItemClickListener true
                    }
                    else -> false
                }
            }
            setNavigationOnClickListener { findNavController().navigateUp() }
        }

        view.findViewById<AppCompatEditText>(R.id.search_bar).apply {
            addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Null or empty text shows the category placeholders and hides the
                        // results; any character flips this, so typing "a" shows the results list.
                        if (s.isNullOrEmpty()) {
                            view.findViewById<RecyclerView>(R.id.search_result).visibility = View.GONE
                            view.findViewById<RecyclerView>(R.id.search_place_holder).visibility = View.VISIBLE
                        } else {
                            view.findViewById<RecyclerView>(R.id.search_result).visibility = View.VISIBLE
                            view.findViewById<RecyclerView>(R.id.search_place_holder).visibility = View.GONE
                        }
                        // The search runs on every change, including an empty query, and the
                        // analytics event is logged once per result callback with the query, or ""
                        // when it is null.
                        viewModel.searchRecipes(s?.toString()) {
                            searchResultAdapter.submit(it)
                            firebaseAnalytics.logEvent(AnalyticsConstantes.SEARCH, bundleOf(AnalyticsConstantes.KeyParameters.KEY_SEARCH_QUERY to (s ?: "")))
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {

                    }
                }
            )
        }
    }

    private fun hideKeyboard(view: View) {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.rootView.windowToken, 0)
    }
}
