/*
 * Builds and shows Material alert dialogs: an info dialog with an OK button only, and a yes/cancel
 * question dialog whose resource-ID overload resolves its strings and then calls the String
 * overload.
 */
package ch.abacus.android.abaclik3.libs.ui

import android.content.Context
import ch.abacus.android.abaclik3.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

object AlertDialogHelper {

    @JvmStatic
    fun showInfoDialog(context: Context, title: String?, message: String) {
        // A null title is handed straight to the builder, and the OK button has no listener, so
        // pressing it only closes the dialog.
        MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.app_ok, null)
            .show()
    }

    @JvmStatic
    fun showQuestionDialog(context: Context, titleRes: Int?, messageRes: Int, callback: () -> Unit) {
        // A null titleRes gives a null title, and no string is looked up for it.
        val title = titleRes?.let {
            context.getString(it)
        }
        val message = context.getString(messageRes)
        showQuestionDialog(context, title, message, callback)
    }

    @JvmStatic
    fun showQuestionDialog(context: Context, title: String?, message: String, callback: () -> Unit) {
        MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.app_yes) { dialog, _ ->
                dialog.dismiss()
                // The callback runs only from the yes button, after the dialog has been dismissed;
                // the cancel button never calls it.
                callback.invoke()
            }
            .setNegativeButton(R.string.button_cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }
}
