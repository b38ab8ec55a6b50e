/*
 * Context helpers for hiding the soft keyboard and showing an alert titled with the app name and a
 * single OK button; the alert overloads differ only in taking a string resource or a ready string.
 */
package fr.elnobex.cyrillignac.app.extension

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import fr.elnobex.cyrillignac.R

fun Context.hideKeyboard(view: View?) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Uses the window token of the given view's root, or of a new View when none is given.
    imm.hideSoftInputFromWindow((view ?: View(this)).rootView.windowToken, 0)
}

fun Context.creationAlertDialog(message: Int, onDismissListener: DialogInterface.OnDismissListener) {
    // Not cancelable, so back and outside taps don't close it; OK dismisses it, and then
    // onDismissListener runs.
    MaterialAlertDialogBuilder(this)
        .setCancelable(false)
        .setTitle(R.string.app_name)
        .setMessage(message)
        .setOnDismissListener(onDismissListener)
        .setPositiveButton(getString(android.R.string.ok)) { dialog, _ -> dialog.dismiss() }
        .show()
}

fun Context.creationAlertDialog(message: String, onDismissListener: DialogInterface.OnDismissListener) {
    MaterialAlertDialogBuilder(this)
        .setCancelable(false)
        .setTitle(R.string.app_name)
        .setMessage(message)
        .setOnDismissListener(onDismissListener)
        .setPositiveButton(getString(android.R.string.ok)) { dialog, _ -> dialog.dismiss() }
        .show()
}
