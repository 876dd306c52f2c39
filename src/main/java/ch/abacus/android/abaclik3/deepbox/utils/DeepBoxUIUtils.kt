/*
 * Gathers small stateless UI helpers for DeepBox screens: a share chooser, three dialogs and a
 * dp-to-pixel conversion. The dialog helpers need an AppCompatActivity to attach to, and the
 * no-account dialog finishes that activity once the user confirms.
 */
package ch.abacus.android.abaclik3.deepbox.utils

import android.content.Context
import android.content.Intent
import android.util.DisplayMetrics
import androidx.appcompat.app.AppCompatActivity
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.ui.AlertDialogHelper
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.koin.core.KoinComponent

object DeepBoxUIUtils : KoinComponent {
    /**
     * The URI travels as plain text in EXTRA_TEXT, so receivers get the string rather than an
     * attached file. With a null context nothing is started.
     */
    fun createFileShareIntent(context: Context?, pdfURI: String?) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "DeepBox File Share")
            putExtra(Intent.EXTRA_TEXT, pdfURI)
        }
        context?.startActivity(Intent.createChooser(shareIntent, "choose one"))
    }

    /**
     * The dialog is not cancelable, so OK is the only way to close it, and OK finishes the
     * activity.
     */
    fun showNoDeepboxAccountDialog(activity: AppCompatActivity) {
        MaterialAlertDialogBuilder(activity, R.style.FullScreenDialog)
            .setTitle(R.string.deepbox_no_account)
            .setMessage(R.string.deepbox_no_account_message)
            .setCancelable(false)
            .setPositiveButton(R.string.action_ok) { _, _ ->
                activity.finish()
            }
            .show()
    }

    fun showDeepboxAccountDeleteDialog(
        activity: AppCompatActivity, callback: () -> Unit
    ) {
        AlertDialogHelper.showQuestionDialog(
            activity,
            R.string.deepbox_delete_account,
            R.string.deepbox_delete_account_confirmation,
            callback
        )
    }

    fun showFileCouldNotBeUploadedDialog(activity: AppCompatActivity, message: String?) {
        AlertDialogHelper.showInfoDialog(
            activity,
            activity.getString(R.string.deepbox_upload_failed),
            message ?: ""
        )
    }

    fun convertDpToPixel(dp: Float, context: Context): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        // Scales by densityDpi over the 160 dpi baseline; for example, on a 480 dpi screen, 16 dp
        // gives 16 × 3 = 48 px.
        return dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }
}
