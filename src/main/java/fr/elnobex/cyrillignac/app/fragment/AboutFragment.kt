/*
 * Shows an about list in a RecyclerView with a version decoration, and hands closing back to the
 * parent fragment, both from the close button and each time this fragment pauses. The parent must
 * be a HomeFragment, as both paths cast to it and the cast throws for any other parent.
 */
package fr.elnobex.cyrillignac.app.fragment

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.cyrillignac.R
import fr.elnobex.cyrillignac.app.adapter.AboutAdapter

class AboutFragment : Fragment(R.layout.fragment_about) {

    private val aboutAdapter = AboutAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AppCompatImageButton>(R.id.about_close_button)
            .setOnClickListener {
                (parentFragment as HomeFragment).closeAboutFragment()
            }
        val aboutContentRecyclerView =
            view.findViewById<RecyclerView>(R.id.about_content_recycler_view)
        aboutContentRecyclerView.adapter = aboutAdapter

        // The guard keeps a single VersionDecoration if this runs again on a RecyclerView that
        // already has one.
        if (aboutContentRecyclerView.itemDecorationCount == 0) {
            aboutContentRecyclerView.addItemDecoration(
                AboutAdapter.VersionDecoration(aboutContentRecyclerView.resources)
            )
        }
    }

    /**
     * Closing on pause lets the parent restore its app bar and hide the bottom sheet whenever this
     * screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        (parentFragment as HomeFragment).closeAboutFragment()
    }
}
