/*
 * Lets the user upload or e-mail a report of timesheet, in/out and expense items for the current
 * account. Item lists from manualSync, syncItems or reportItems become id lists and go to
 * showMainDialog. There, getDays loads the items and groups them into DialogDay/DialogItem rows.
 * Then either upload or report runs directly, or a SyncReportDialog is shown with this helper
 * passed in. upload flags the items, posts an EventBus call and runs synchronize, which routes to
 * RefreshDataManager by item type and maps its Boolean result to a SyncResult. canUpload chooses
 * between upload and report, and several paths cast the context to Activity, so it must be one
 * there.
 */
package ch.abacus.android.abaclik3.libs.helpers

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.data.BaseItem
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.modules.activities.DayHelper
import ch.abacus.android.abaclik3.modules.base.SyncReportDialog
import ch.abacus.android.abaclik3.modules.expenses.ExpensesManager
import ch.abacus.android.abaclik3.modules.inout.InOutManager
import ch.abacus.android.abaclik3.modules.timesheets.TimesheetManager
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.koin.core.KoinComponent
import org.koin.core.inject
import org.koin.core.qualifier.named

/**
 * The helper keeps the given context for its whole life; synchronize and manualSync cast it to
 * Activity, so callers on those paths must pass an Activity.
 */
@SuppressLint("StaticFieldLeak")
class SyncHelper(
    private val context: Context,
    private val type: BaseItem.Type,
) : KoinComponent {

    /**
     * Resolved eagerly at construction from the Koin scope with id "account_scope", which is
     * created if it does not exist yet; inOutManager below uses the same id and qualifier, so both
     * come from one scope instance.
     */
    private val timesheetManager: TimesheetManager = getKoin()
        .getOrCreateScope("account_scope", named("account_scope"))
        .get()

    private val inOutManager: InOutManager = getKoin()
        .getOrCreateScope("account_scope", named("account_scope"))
        .get()

    /**
     * These four are lazy Koin injections, resolved only on first access rather than at
     * construction like the two managers above.
     */
    private val expensesManager by inject<ExpensesManager>()
    private val accountManager by inject<AbaCliKAccountManager>()
    private val refreshDataManager by inject<RefreshDataManager>()
    private val eventBus by inject<EventBus>()

    /**
     * The two ways items can leave the device; each entry uses the same drawable for the toolbar
     * and the slider.
     */
    enum class Method (
        @StringRes val labelResId: Int,
        @DrawableRes val toolbarIconResId: Int,
        @DrawableRes val sliderIconResId: Int,
    ) {
        Upload(R.string.sync_dialog_upload, R.drawable.ic_action_upload, R.drawable.ic_action_upload),
        Report(R.string.sync_dialog_report, R.drawable.ic_dialog_report, R.drawable.ic_dialog_report),
    }

    /**
     * SUCCESS_NEW_DATA and SUCCESS_NO_DATA mirror a true or false listener result, FAILURE carries
     * the listener's error, and NOT_IMPLEMENTED is returned for item types that synchronize does
     * not route.
     */
    enum class SyncResult {
        SUCCESS_NEW_DATA,
        SUCCESS_NO_DATA,
        FAILURE,
        NOT_IMPLEMENTED
    }

    /**
     * One calendar day of items; totalTime is in whole minutes and also counts closed or deleted
     * items that getDays leaves out of items.
     */
    data class DialogDay(
        val timestamp: Date,
        val items: ArrayList<DialogItem> = arrayListOf(),
        var totalTime: Int = 0,
    )

    /**
     * quantity keeps the raw item quantity, which report treats as milliseconds, while totalTime
     * holds the same value in whole minutes.
     */
    data class DialogItem(
        val id: Long,
        var selected: Boolean = false,
        val timestamp: Date,
        val quantity: Long? = null,
        val project: String? = null,
        val projectId: Long? = null,
        val activity: String? = null,
        val activityId: Long? = null,
        val addressId: Long? = null,
        val address: String? = null,
        val folder: String? = null,
        val folderId: Long? = null,
        val totalTime: Int = 0,
        val isNinjaAccount: Boolean = false,
        val itemState: Item.Status,
        val itemType: Item.Type,
        val zoneId: Long? = null,
        val zone: String? = null,
        val unit: String? = null,
    )

    /**
     * Re-evaluated on every read, because canUpload looks up the current account each time.
     */
    val toolbarIcon: Int
        @DrawableRes
        get() {
            return when (canUpload()) {
                true -> Method.Upload.toolbarIconResId
                false -> Method.Report.toolbarIconResId
            }
        }

    val sliderIcon: Int
        @DrawableRes
        get() {
            return when (canUpload()) {
                true -> Method.Upload.sliderIconResId
                false -> Method.Report.sliderIconResId
            }
        }

    /**
     * The type argument overrides the constructor type only when non-null; passing null syncs the
     * type given at construction. The callback runs from the listener, so it fires after the
     * refresh finishes, not before this method returns.
     */
    fun synchronize(
        type: BaseItem.Type?,
        callback: (SyncResult, Throwable?) -> Unit,
    ) {
        when (type ?: this.type) {
            BaseItem.Type.Timesheet -> {
                // Timesheet and Expense syncs pass null as the second argument, while the in/out
                // sync takes only the activity and listener.
                refreshDataManager.syncTimesheetItems(
                    context as Activity,
                    null,
                    object : AbstractExecutionListener<Boolean>() {
                        override fun onExecutionFinished(result: Boolean) {
                            callback.invoke(
                                if (result) SyncResult.SUCCESS_NEW_DATA else SyncResult.SUCCESS_NO_DATA,
                                null,
                            )
                        }

                        override fun onExecutionFailed(e: Throwable) {
                            callback.invoke(SyncResult.FAILURE, e)
                        }
                    }
                )
            }

            BaseItem.Type.InOut -> {
                refreshDataManager.syncInOutItems(
                    context as Activity,
                    object : AbstractExecutionListener<Boolean>() {
                        override fun onExecutionFinished(result: Boolean) {
                            callback.invoke(
                                if (result) SyncResult.SUCCESS_NEW_DATA else SyncResult.SUCCESS_NO_DATA,
                                null,
                            )
                        }

                        override fun onExecutionFailed(error: Throwable) {
                            callback.invoke(SyncResult.FAILURE, error)
                        }
                    }
                )
            }

            BaseItem.Type.Expense -> {
                refreshDataManager.syncExpenseItems(
                    context as Activity,
                    null,
                    object : AbstractExecutionListener<Boolean>() {
                        override fun onExecutionFinished(result: Boolean) {
                            callback.invoke(
                                if (result) SyncResult.SUCCESS_NEW_DATA else SyncResult.SUCCESS_NO_DATA,
                                null,
                            )
                        }

                        override fun onExecutionFailed(error: Throwable) {
                            callback.invoke(SyncResult.FAILURE, error)
                        }
                    }
                )
            }

            else -> {
                // Types without a sync route answer synchronously with NOT_IMPLEMENTED and no
                // error.
                callback.invoke(SyncResult.NOT_IMPLEMENTED, null)
            }
        }
    }

    /**
     * Starts three independent syncs one after another without waiting for each other; their
     * results are ignored and only errors reach handleSyncError.
     */
    fun synchronizeAll() {
        synchronize(BaseItem.Type.Timesheet) { _, error -> handleSyncError(error) }
        synchronize(BaseItem.Type.InOut) { _, error -> handleSyncError(error) }
        synchronize(BaseItem.Type.Expense) { _, error -> handleSyncError(error) }
    }

    /**
     * An empty list does nothing. When upload is allowed, a small chooser with an upload row and a
     * report row is shown first. Otherwise the items go straight to the report flow, exactly as
     * reportItems would send them.
     */
    fun manualSync(items: List<BaseItem>) {
        val itemIds = arrayListOf<Long>()
            .apply {
                items.forEach { add(it.id) }
            }

        if (itemIds.size == 0) {
            return
        }

        if (canUpload()) {
            val layoutInflater = (context as Activity).layoutInflater
            val view = layoutInflater.inflate(R.layout.dialog_sync_method, null)

            val methodDialog = MaterialAlertDialogBuilder(context)
                .setView(view)
                .setCancelable(true)
                .create()
                .apply { show() }

            // Each row starts its flow and then dismisses the chooser, so only one choice can be
            // taken per dialog.
            view.findViewById<View>(R.id.rowUpload)
                .setOnClickListener {
                    syncItems(items)
                    methodDialog.dismiss()
                }

            view.findViewById<View>(R.id.rowReport)
                .setOnClickListener {
                    reportItems(items)
                    methodDialog.dismiss()
                }

        } else {
            showMainDialog(
                itemIds,
                Method.Report
            )
        }
    }

    /**
     * A null or empty list does nothing; the return inside the inline run leaves reportItems
     * itself, not just the lambda.
     */
    fun reportItems(
        list: List<BaseItem>?
    ) {
        list
            ?.run {
                arrayListOf<Long>()
                    .apply { list.forEach { item -> add(item.id) } }
            }
            ?.run {
                if (this.size == 0) {
                    return
                }
                showMainDialog(this, Method.Report)
            }
    }

    /**
     * Same id collection as manualSync, but always with the Upload method and no chooser.
     */
    fun syncItems(items: List<BaseItem>) {
        val itemIds = arrayListOf<Long>()
            .apply { items.forEach { add(it.id) } }

        if (itemIds.size == 0) {
            return
        }

        showMainDialog(itemIds, Method.Upload)
    }

    /**
     * For a single non-expense item the days are built and upload or report runs at once without a
     * confirmation dialog. Expenses always go through SyncReportDialog, even when there is only
     * one.
     */
    private fun showMainDialog(
        itemIds: ArrayList<Long>,
        method: Method,
    ) {
        if ((itemIds.size <= 1) && (type != BaseItem.Type.Expense)) {
            val dialogDays = getDays(itemIds)

            when (method) {
                Method.Upload -> {
                    upload(dialogDays)
                }

                Method.Report -> {
                    report(dialogDays)
                }
            }

        } else {
            // getDays returns days in the order the manager returned the items, so the list is
            // sorted newest first before it reaches the dialog.
            val dialogDays = getDays(itemIds)

            // Reorder the dialog days for user convenience
            if (dialogDays.size > 1) {
                dialogDays.sortByDescending { it.timestamp }
            }

            if (type == BaseItem.Type.Expense) {
                // We're dealing with expenses
                val expenses = expensesManager.getExpenseItems()
                    .filterTo(ArrayList()) { it.id in itemIds }
                val account = accountManager.getCurrentAccount()
                // Only non-standalone accounts drop REMOTE_PROCESSED expenses for upload;
                // standalone accounts, and every report, get the full filtered list.
                val itemizedExpenses = if (account?.typeEnum != AbaCliKAccount.Type.STANDALONE) {
                    expenses
                        .filterTo(ArrayList()) { it.statusEnum != Item.Status.REMOTE_PROCESSED }
                } else {
                    null
                }

                if (method == Method.Report) {
                    SyncReportDialog(this, null, expenses, method, type)
                        .apply { display(this@SyncHelper.context) }
                } else {
                    SyncReportDialog(this, null, itemizedExpenses ?: expenses, method, type)
                        .apply { display(this@SyncHelper.context) }
                }
            } else {
                if (method == Method.Report) {
                    SyncReportDialog(this, dialogDays, null, method, type)
                        .apply { display(this@SyncHelper.context) }
                } else {
                    // Already remotely processed items are removed, and the days are rebuilt from
                    // the remaining ids. This way the upload dialog lists neither those items nor
                    // their minutes in each day's totalTime.
                    dialogDays
                        .flatMapTo(ArrayList()) { it.items }
                        .filterTo(ArrayList()) { it.itemState != Item.Status.REMOTE_PROCESSED }
                        .map { it.id }
                        .run {
                            // Filtered, nested dialog days
                            val days = getDays(ArrayList(this))

                            // Reorder here again for user convenience
                            if (days.size > 1) {
                                // Sorted again because the rebuilt days follow the manager's order
                                // once more.
                                days.sortByDescending { it.timestamp }
                            }

                            // Show dialog with actual items
                            SyncReportDialog(
                                this@SyncHelper,
                                days,
                                null,
                                method,
                                type
                            ).apply { display(this@SyncHelper.context) }
                        }
                }
            }
        }
    }

    // region Utils

    private fun getDays(itemsIds: ArrayList<Long>): ArrayList<DialogDay> {
        val result = arrayListOf<DialogDay>()

        // Item types other than these three yield no items and therefore an empty day list.
        val selectedItems = when (type) {
            BaseItem.Type.Timesheet -> timesheetManager.getSelectedItems(itemsIds)
            BaseItem.Type.InOut     -> inOutManager.getSelectedItems(itemsIds)
            BaseItem.Type.Expense   -> expensesManager.getSelectedItems(itemsIds)
            else            -> listOf()
        }

        var currentDay: DialogDay? = null

        // Only consecutive items merge into one day. If the manager returns items from 1 May, 2
        // May and then 1 May again, three DialogDay entries result, two of them dated 1 May.
        selectedItems
            .toMutableList()
            .forEach { item ->
                if (currentDay == null ||
                    !DayHelper.isSameDay(currentDay?.timestamp!!, item.date)) {
                    // We moved to another day

                    currentDay?.apply {
                        // The finished day is stored only when the next item starts a new day; the
                        // last day is added after the loop.
                        result.add(this)
                    }

                    currentDay = DialogDay(
                        timestamp = item.date
                    )
                }

                // Quantity is converted to Int and then divided into whole minutes with
                // truncation, e.g. 5,430,000 becomes 90; a null quantity counts as 0.
                val duration = item.quantity?.toInt()?.div(60_000) ?: 0
                currentDay?.totalTime += duration

                // Closed or deleted items have already added their minutes above but do not appear
                // as selectable rows.
                if (!item.isClosed && !item.deleted) {
                    currentDay?.items?.add(
                        DialogItem(
                            id = item.id,
                            timestamp = item.date,
                            quantity = item.quantity,
                            project = item.project?.label,
                            projectId = item.projectId,
                            activity = item.activityType?.label,
                            activityId = item.activityTypeId,
                            addressId = item.contactId,
                            address = item.contact?.label,
                            folder = item.folder?.label,
                            folderId = item.folderId,
                            totalTime = duration,
                            isNinjaAccount = item.account?.typeEnum == AbaCliKAccount.Type.ABANINJA,
                            itemState = item.statusEnum,
                            itemType = item.typeEnum,
                            zoneId = item.zoneId,
                            zone = item.zone?.name,
                            unit = context.getString(R.string.unit_std)
                        )
                    )
                }
            }

        currentDay?.apply {
            result.add(this)
        }

        return result
    }

    // endregion

    fun uploadTimesheetItem(timeId: Long) {
        if (canUpload()) {
            timesheetManager
                .flagItems(arrayListOf(timeId), true)
            eventBus
                .post(RefreshDataManager.API_CALL.SYNC_TIMESHEET)
            synchronize(null) { _, e -> handleSyncError(e) }
        } else {
            // Get the table item
            listOfNotNull(
                timesheetManager
                    .getTimesheetItem(timeId)
            ).run {
                reportItems(this)
            }
        }
    }

    /**
     * A null list does nothing. The cast requires callers to pass an actual ArrayList, or it
     * throws ClassCastException.
     */
    fun uploadExpenseItems(includedExpenses: List<Long>?) {
        includedExpenses
            ?.run {
                expensesManager
                    .flagItems(this as ArrayList<Long>, true)
                eventBus.post(RefreshDataManager.API_CALL.SYNC_EXPENSES)
                synchronize(null) { _, e -> handleSyncError(e) }
            }
    }

    /**
     * Every item of every day is included, whatever its selected flag. The items are flagged
     * first, then the type's EventBus call is posted, then the constructor type is synced.
     */
    fun upload(dialogDayArray: ArrayList<DialogDay>) {
        if (dialogDayArray.size == 0) return

        val checkedItemIds = arrayListOf<Long>()

        dialogDayArray.forEach { day ->
            day.items.forEach { item ->
                checkedItemIds.add(item.id)
            }
        }

        when (type) {
            BaseItem.Type.Timesheet -> {
                timesheetManager
                    .flagItems(checkedItemIds, true)
                eventBus.post(RefreshDataManager.API_CALL.SYNC_TIMESHEET)
            }

            BaseItem.Type.InOut -> {
                inOutManager
                    .flagItems(checkedItemIds, true)
                eventBus.post(RefreshDataManager.API_CALL.SYNC_INOUT)
            }

            BaseItem.Type.Expense -> {
                expensesManager
                    .flagItems(checkedItemIds, true)
                eventBus.post(RefreshDataManager.API_CALL.SYNC_EXPENSES)
            }

            else -> {
            }
        }

        synchronize(null) { _, e -> handleSyncError(e) }
    }

    fun report(dialogDayArray: ArrayList<DialogDay>) {
        if (dialogDayArray.size == 0) {
            return
        }

        // A new formatter is created on each call and uses the device's default locale.
        val formatDate = { date: Date -> SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
            .format(date) }

        // The string resource acts as a format pattern with one argument, and each line gets a
        // trailing newline.
        val formattedReport = { strResId: Int, insert: String -> String
            .format(context.getString(strResId), insert) + "\n" }

        // |sum| is in milliseconds
        val formatQuantity = { sum: Long? ->
            val duration = (sum
                    ?.toInt()
                    ?.div(60_000) ?: 0)
            duration
                .div(60)
                .toString()
                .padStart(2, '0') +
                    ":" +
                    duration
                        .rem(60)
                        .toString()
                        .padStart(2, '0')
        }

        // Add the sum of milliseconds to the given timestamp:
        // "15/05/2020 15:28" + "120000" -> "15/05/2020 15:30"
        val dateWithQuantity = { timestamp: Date, sum: Long? ->
            // Date only
            if (sum == null) {
                formatDate(timestamp)
            }

            formatDate(if (sum != null) Date(timestamp.time + sum) else timestamp)
        }

        val account = accountManager.getCurrentAccount()
        // The branch below uses the current account's type, not the isNinjaAccount flag stored on
        // each DialogItem.
        val isNinjaAccount = account?.typeEnum == AbaCliKAccount.Type.ABANINJA

        val fullReportString = StringWriter()
        val itemsString = StringWriter().apply {
            dialogDayArray.forEach { item ->
                item.items.forEach { subItem ->
                    if (subItem.itemType == Item.Type.IN_OUT) {
                        // Dealing with InOut

                        append(
                            formattedReport
                                .invoke(R.string.sync_report_inout, formatDate.invoke(subItem.timestamp))
                        )

                        append(
                            formattedReport
                                .invoke(R.string.sync_report_quantity, formatQuantity.invoke(subItem.quantity))
                        )

                        append(
                            formattedReport
                                .invoke(R.string.sync_report_zone, subItem.zone ?: context.getString(R.string.no_zone))
                        )

                    } else {
                        // Dealing with Timesheet

                        append(
                            formattedReport
                                .invoke(R.string.sync_report_from, formatDate.invoke(subItem.timestamp))
                        )

                        append(
                            formattedReport
                                .invoke(R.string.sync_report_quantity, formatQuantity.invoke(subItem.quantity))
                        )

                        append(
                            formattedReport
                                .invoke(R.string.sync_report_activity, subItem.activity ?: context.getString(R.string.no_activity))
                        )

                        // Ninja accounts list the address instead of project and folder; any
                        // missing label falls back to its "no ..." string.
                        if (!isNinjaAccount) {
                            append(
                                formattedReport
                                    .invoke(R.string.sync_report_project, subItem.project ?: context.getString(R.string.no_projects))
                            )

                            append(
                                formattedReport
                                    .invoke(R.string.sync_report_folder, subItem.folder ?: context.getString(R.string.no_folder))
                            )
                        } else {
                            append(
                                formattedReport
                                    .invoke(R.string.sync_report_address, subItem.address ?: context.getString(R.string.no_address))
                            )
                        }
                    }

                    // Begin and end lines are written for every item; the end is the timestamp
                    // plus the quantity, so a null quantity makes the end equal the begin.
                    append(
                        formattedReport
                            .invoke(R.string.sync_report_begins, formatDate.invoke(subItem.timestamp))
                    )

                    append(
                        formattedReport
                            .invoke(R.string.sync_report_ends, dateWithQuantity.invoke(subItem.timestamp, subItem.quantity))
                    )

                    // The separator ends each item block, so the last item is also followed by
                    // one.
                    append("*****************************\n")
                }
            }
        }

        // Constructor of the report mail to send
        fullReportString.apply {
            // The items to add to this report
            append(itemsString.toString())

            // The report label is appended after all item blocks, not before them.
            append(context.getString(R.string.sync_dialog_report) + "\n")
        }

        // Open mail menu
        context.apply {
            // A plain-text send intent lets the user pick any app that accepts it, mail or
            // otherwise.
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sync_dialog_report))
            shareIntent.putExtra(Intent.EXTRA_TEXT, fullReportString.toString())
            try {
                startActivity(Intent.createChooser(shareIntent, getString(R.string.sync_report_send)))
            } catch (ex: ActivityNotFoundException) {
                ex.printStackTrace()
                AbaNotification.showToastExplicitly(
                    this,
                    R.string.sync_report_error
                )
            }
        }
    }

    // region Utils

    fun canUpload(): Boolean {
        // Compares the account's stored type id with the ABACUS and ABANINJA ids; any other type,
        // or no current account, allows only reporting.
        return when (accountManager.getCurrentAccount()?.type) {
            AbaCliKAccount.Type.ABACUS.id,
            AbaCliKAccount.Type.ABANINJA.id -> {
                true
            }

            else -> {
                false
            }
        }
    }

    /**
     * Null errors are ignored, and others are only printed to the log, so the user is not told
     * about a failed sync.
     */
    private fun handleSyncError(error: Throwable?) {
        error?.printStackTrace()
    }

    // endregion
}
