/*
 * Handles the result of an item sync for the expense detail screen. When the sync reports success,
 * it reloads the item from the database. If the stored item is REMOTE_PROCESSED, it shows a
 * success snackbar with an OK action, hides the actions and rebuilds the receipt pager. Any other
 * stored status, and any thrown failure, goes to handleSyncFailed. Every path ends by resetting
 * the item's modification flag.
 */
package ch.abacus.android.abaclik3.modules.expenses

import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.libs.ui.Notification
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener

class SyncItemExecutionListener(internal val activity: ExpensesDetailsActivity) : AbstractExecutionListener<Boolean>() {
    override fun onExecutionFinished(result: Boolean) {
        if (result) {
            // check the returned item
            activity.dbHelper.getItemToId(activity.item.id)?.let { storedItem ->
                if (storedItem.statusEnum == Item.Status.REMOTE_PROCESSED) {


                    val notificationBuilder = Notification.Builder(activity.binding.root, R.string.sync_item_success)
                        .setSeverity(Notification.Severity.SUCCESS)
                        .setLength(Notification.NotificationLength.INDEFINITE)
                    val dismissAction = Notification.NotificationAction(activity.getString(R.string.app_ok), R.color.white, SyncItemSnackbarAction(this))
                    notificationBuilder.setAction(dismissAction)

                    val snackbar = AbaNotification.showSnackbarExplicitly(notificationBuilder.build())
                    val scrollListener = SyncItemScrollListener(snackbar)
                    activity.binding.body.root.setOnScrollChangeListener(scrollListener)

                    // Hiding the actions and recreating the adapter with the true flag puts the
                    // screen into its post-sync state.
                    activity.hideActions()

                    activity.binding.receipts.receiptPager.adapter = ReceiptAdapter(activity,
                        ArrayList(activity.receiptImages),
                        activity.ReceiptAdapterListener(),
                        true,
                        activity.docScanner,
                        activity.fabFavoritesHandler,
                        activity.accountManager,
                        activity.dbHelper)

                } else {
                    AbaLog.println("it.statusEnum: ${storedItem.statusEnum}")
                    activity.handleSyncFailed()
                }
            }
        }
        // This runs after every outcome of onExecutionFinished.
        activity.item.resetModificationFlag()
    }

    /**
     * Mirrors the finished path: failure feedback first, then the flag is reset.
     */
    override fun onExecutionFailed(cause: Throwable) {
        cause.printStackTrace()
        activity.handleSyncFailed()
        activity.item.resetModificationFlag()
    }
}
