/*
 * Builds a non-cancelable progress dialog from progress_layout with a transparent window
 * background and an optional message. It is returned unshown, so the caller must call show() and
 * later dismiss it, since back and outside taps do not close it.
 */
package ch.abacus.android.abaclik3.libs.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import ch.abacus.android.abaclik3.R

object ProgressDialog {
    fun showProgressDialog(context: Context, message: String? = null): Dialog {
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.progress_layout)
        if (message != null) {
            dialog.findViewById<TextView>(R.id.message).text = message
        }
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }
}
