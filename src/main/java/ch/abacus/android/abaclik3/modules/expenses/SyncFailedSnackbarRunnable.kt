/*
 * Shows an indefinite error snackbar after a failed sync, with a retry action that triggers a new
 * upload. The message is the generic sync error when the item has no validation errors. Otherwise
 * the errors are shown as a bullet list, which is why HTML output is enabled.
 */
package ch.abacus.android.abaclik3.modules.expenses

import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.libs.ui.Notification
import ch.abacus.android.abaclik3.utils.ValidationErrorUtils

internal class SyncFailedSnackbarRunnable(internal val activity: ExpensesDetailsActivity) : Runnable {

    override fun run() {
        val msg: String = if (ValidationErrorUtils.getValidationErrors(activity.item).isEmpty()){
            activity.getString(R.string.sync_item_error)
        } else {
            ValidationErrorUtils.getValidationErrorsAsBulletListString(activity, activity.item)
        }

        val notificationBuilder = Notification.Builder(activity.binding.root, msg)
            .setSeverity(Notification.Severity.ERROR)
            .setLength(Notification.NotificationLength.INDEFINITE)
            .setHtmlOutput(true)

        // The action holds this runnable so its click can reach the activity and call uploadItem.
        val retrySyncAction = Notification.NotificationAction(activity.getString(R.string.sync_error_retry), R.color.white, SyncFailedSnackbarAction(this))

        notificationBuilder.setAction(retrySyncAction)


        val uploadFailedSnackbar = AbaNotification.showSnackbarExplicitly(notificationBuilder.build())
        val scrollListener = SyncFailedScrollListener(uploadFailedSnackbar)
        // A scroll view keeps only one scroll-change listener, so this replaces any earlier one
        // and lets the next scroll close this snackbar.
        activity.binding.body.root.setOnScrollChangeListener(scrollListener)
    }
}
