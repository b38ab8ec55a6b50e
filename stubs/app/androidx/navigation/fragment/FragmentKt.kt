// Stand-in for navigation-fragment-ktx's Fragment.findNavController(), which is not served here: it
// hands on to NavHostFragment.findNavController of the served navigation-fragment.
@file:JvmName("FragmentKt")

package androidx.navigation.fragment

import androidx.fragment.app.Fragment
import androidx.navigation.NavController

fun Fragment.findNavController(): NavController = NavHostFragment.findNavController(this)
