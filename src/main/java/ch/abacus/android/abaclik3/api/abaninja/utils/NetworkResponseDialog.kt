package ch.abacus.android.abaclik3.api.abaninja.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * Shows a server response as text, on the main thread: in a dialog over an activity, as a toast
 * from any other context.
 */
object NetworkResponseDialog {

    fun showResponseDialog(context: Context, response: String) {
        Handler(Looper.getMainLooper()).post {
            if (context is Activity) {
                AlertDialog.Builder(context)
                    .setMessage(response)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            } else {
                Toast.makeText(context, response, Toast.LENGTH_LONG).show()
            }
        }
    }
}
