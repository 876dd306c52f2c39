/*
 * Stateless UI helpers for hiding the soft keyboard, converting dp to pixels, rendering an item's
 * sync and validation state into two text views, checking for an app that handles a bill deep
 * link, and formatting file sizes in binary or decimal units. The one shared DecimalFormat serves
 * both size formatters.
 */
package ch.abacus.android.abaclik3.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.TextView

import androidx.core.text.HtmlCompat

import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.data.AbsenceItem
import ch.abacus.android.abaclik3.libs.data.BaseItem
import ch.abacus.android.abaclik3.libs.data.ExpenseItem
import ch.abacus.android.abaclik3.libs.data.InOutItem
import ch.abacus.android.abaclik3.libs.data.InvoiceItem

import java.text.DecimalFormat

import org.koin.core.KoinComponent

object AbaUtils: KoinComponent {

    private const val KiB = 1024L
    private const val MiB = 1048576L
    private const val KiB_DeepBox = 1000L
    private const val MiB_DeepBox = 1000000L
    /**
     * Prints at most two decimals and drops trailing zeros, so 1.50 becomes 1.5 and 2.00 becomes
     * 2.
     */
    private val format: DecimalFormat = DecimalFormat("#.##")

    fun hideKeyboard(activity: Activity) {
        val inputMethodManager =
            activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity.currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        // The flags value 0 asks for the keyboard to be hidden with no extra conditions.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * A null view, a view without a context or a missing input service make the call do nothing.
     */
    fun hideKeyboardFromView(view: View?) {
        (view?.context?.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager)?.run {
            hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    fun dpToPx(dp: Int): Int {
        // Uses the system density rather than an activity's and truncates, so 3 dp at density
        // 2.625 gives 7 px.
        val displayMetrics = Resources.getSystem().displayMetrics
        return (dp * displayMetrics.density).toInt()
    }

    // shows the view state (processing, failed, etc..) or the validation errors
    fun setItemStateToView(
        context: Context,
        item: BaseItem,
        statusView: TextView,
        messageView: TextView,
        showValidationAsWarning: Boolean = false
    ) {

        // An empty string means the item has no validation errors; otherwise the text is HTML and
        // is rendered below.
        val errorMessage: String = ValidationErrorUtils.getValidationErrorsAsBulletListString(
            context, item
        )
        // The error status is the default and stays for any branch below that does not override
        // it, such as invalid expenses or validation errors not shown as warnings.
        var statusMessage: Int? = R.string.item_status_error
        var statusDrawableIconId: Int? = R.drawable.indicator_error

        // Flagged and in-flight items show only their status; the other states may also list
        // validation errors.
        var showValidationErrorText = true
        when (item.statusEnum) {
            Item.Status.FLAGGED -> {
                statusMessage = R.string.item_status_flagged
                statusDrawableIconId = R.drawable.indicator_warning
                showValidationErrorText = false
            }
            Item.Status.REMOTE_PENDING,
            Item.Status.REMOTE_UPLOADING,
            Item.Status.REMOTE_PROCESSING -> {
                statusMessage = R.string.item_status_processing
                statusDrawableIconId = R.drawable.indicator_warning
                showValidationErrorText = false

            }
            // A remote failure shows sync failed for every item type.
            Item.Status.REMOTE_FAILED,
            Item.Status.INVALID -> {
                // an invalid expense keeps the generic error status instead of "sync failed"
                if (item !is ExpenseItem ||
                    item.statusEnum != Item.Status.INVALID
                ) {
                    statusMessage = R.string.item_status_sync_failed
                    statusDrawableIconId = R.drawable.indicator_error
                }
            }
            Item.Status.REMOTE_PROCESSED -> {
                // Processed in/out and absence items get no status at all, so the status view is
                // hidden.
                if (item !is InOutItem && item !is AbsenceItem) {
                    statusMessage = R.string.item_status_processed
                    statusDrawableIconId = R.drawable.indicator_success
                } else {
                    statusMessage = null
                    statusDrawableIconId = null
                }
            }
            else -> {
                // items without a remote status
                if (errorMessage.isEmpty()) {
                    statusMessage = R.string.item_status_not_synced
                    statusDrawableIconId = R.drawable.indicator_not_synced
                } else { // validationError
                    if(showValidationAsWarning) {
                        statusMessage = R.string.validation_warning
                        statusDrawableIconId = R.drawable.indicator_warning
                    }
                }
            }
        }

        if (statusDrawableIconId != null && statusMessage != null) {
            statusView.setCompoundDrawablesWithIntrinsicBounds(statusDrawableIconId, 0, 0, 0)
            // The text must be set before the colon is appended below, or the colon would be
            // overwritten.
            statusView.setText(statusMessage)
            statusView.visibility = View.VISIBLE
        } else {
            statusView.visibility = View.GONE
        }

        // Validation text appears only for states that kept the flag, with the HTML bullet list
        // rendered in legacy mode.
        if (errorMessage.isNotEmpty() && showValidationErrorText) {
            statusView.append(":")
            messageView.text = HtmlCompat.fromHtml(
                errorMessage,
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
            messageView.visibility = View.VISIBLE
        } else {
            messageView.visibility = View.GONE
        }
    }

    fun isPackageInstalled(
        packageManager: PackageManager,
        invoiceType: InvoiceItem.InvoiceType?
    ): Boolean {

        return invoiceType?.let {
            // ESR types probe the ESR bill link and all other types the QR bill link; a null type
            // gives false.
            if (invoiceType == InvoiceItem.InvoiceType.ESR_EU || invoiceType == InvoiceItem.InvoiceType.ESR_CH)
                Intent(Intent.ACTION_VIEW, Uri.parse(DeepLinkConstants.intentESRBill)).resolveActivity(
                    packageManager
                ) != null
            else
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(DeepLinkConstants.intentQRBill)
                ).resolveActivity(packageManager) != null
        } ?: false

    }

    fun getFileSize(size: Long?): String {
        if (size == null) return "-"
        return when {
            // Thresholds are strict, so exactly 1024 bytes prints "1024 Bytes", 1536 prints "1.5
            // KB" and 1048576 prints "1024 KB".
            size > MiB -> {
                "${format.format(size.toDouble() / MiB)} MB"
            }
            size > KiB -> {
                "${format.format(size.toDouble() / KiB)} KB"
            }
            else -> {
                "${format.format(size)} Bytes"
            }
        }
    }

    // converts a byte size from DeepBox, which uses decimal units
    fun getFileSizeDeepBox(size: Int?): String {
        if (size == null) return "-"
        return when {
            // Decimal steps of 1000: 1500 prints "1.5 KB" and 2500000 prints "2.5 MB".
            size > MiB_DeepBox -> {
                "${format.format(size.toDouble() / MiB_DeepBox)} MB"
            }
            size > KiB_DeepBox -> {
                "${format.format(size.toDouble() / KiB_DeepBox)} KB"
            }
            else -> {
                "${format.format(size)} Bytes"
            }
        }
    }

    fun getMimeType(url: String?): String? {
        // Returns null when the extension has no known MIME type.
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }

}
