/*
 * Feeds a RecyclerView with expense rows from the expenses manager, shown either as a feed of
 * items not yet remotely processed, with swipe actions, or as a report grouped by date, merchant,
 * project or contact. Every rebuild goes through updateList: getExpensesFromDB picks and groups
 * items using the shared selection state (list type, filter type, date filter), handleEmptyView
 * toggles the empty view and appends a footer, and then the adapter is notified. Each row's
 * viewType is a layout resource id, so onCreateViewHolder inflates it directly and
 * onBindViewHolder fills it according to that id. The update* methods change the selection state
 * and rebuild, and the delete and sync actions in feed rows rebuild once they finish.
 */
package ch.abacus.android.abaclik3.modules.expenses

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.ItemManager
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.data.ExpenseItem
import ch.abacus.android.abaclik3.libs.data.ExpensePaymentItem
import ch.abacus.android.abaclik3.libs.data.MerchantItem
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.android.abaclik3.libs.ui.UIUtils
import ch.abacus.android.abaclik3.utils.TRANSITION_NAME
import ch.abacus.android.abaclik3.utils.AbaUtils
import ch.abacus.android.abaclik3.utils.BouncyRecyclerViewHolderBase
import ch.abacus.android.abaclik3.utils.ValidationErrorUtils
import ch.abacus.android.abaclik3.utils.dayFormatterLocale
import ch.abacus.android.abaclik3.utils.formatWeekGroupingHeader
import ch.abacus.android.abaclik3.utils.monthFormatterLocale
import ch.abacus.android.abaclik3.utils.weekFormatterLocale
import ch.abacus.android.abaclik3.utils.yearFormatterLocale
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener
import ch.abacus.android.lib.widget.IconButton
import ch.abacus.android.lib.widget.LayerSliderLayout

import io.zerocopy.json.validator.SchemaViolation

import java.text.SimpleDateFormat
import java.util.Date

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The activity is used for inflating, strings and starting the details screen, and syncItem casts
 * it to ExpensesListActivity, so the sync path needs that activity type. emptyView may be null, in
 * which case empty-list handling only appends the footer.
 */
class ExpensesListAdapter(private val activity: Activity, private val emptyView: TextView?) :
    RecyclerView.Adapter<BouncyRecyclerViewHolderBase>(),
    KoinComponent {

    /**
     * Replaced as a whole on every updateList; it is set in init before RecyclerView can call
     * getItemCount, getItemViewType or onBindViewHolder.
     */
    private lateinit var expenseItems: ArrayList<ExpenseItem>

    private val expensesManager: ExpensesManager by inject()
    private val dbHelper: DBHelper by inject()
    private val itemManager: ItemManager by inject()
    private val accountManager: AbaCliKAccountManager by inject()
    private val refreshDataManager: RefreshDataManager by inject()

    /**
     * The selection state read by getExpensesFromDB and onBindViewHolder; changing it without
     * calling updateList leaves the shown rows out of date.
     */
    private var selectedListType: ListType = ListType.FEED
    private var selectedFilterType: FilterType = FilterType.HISTORICAL
    private var selectedDateFilter: FilterDate = FilterDate.DAY
    /**
     * Computed once in init; it decides which items reports include and whether status, validation
     * and sync UI is shown.
     */
    private var isCurrentAccountSyncable = true

    private var fallbackDate: Date = Date()
    /**
     * A single shared footer row whose viewType is the footer layout; onBindViewHolder has no
     * branch for that layout, so the footer is inflated but nothing in it is bound.
     */
    private val footerView = ExpenseItem().apply { viewType = R.layout.row_expenses_list_footer }

    /**
     * The footer is only appended to a non-empty list, so an empty list shows the empty view and
     * zero rows. Since getExpensesFromDB always builds a new list, the footer is added once per
     * rebuild.
     */
    private fun handleEmptyView() {
        if (expenseItems.isEmpty()) {
            this.emptyView?.visibility = View.VISIBLE
        } else {
            this.emptyView?.visibility = View.GONE
            this.expenseItems.add(footerView)
        }
    }

    /**
     * The order matters: the syncable flag must be set before updateList, because the report
     * filter in getExpensesFromDB reads it. footerView is initialized earlier because property
     * initializers run in declaration order.
     */
    init {
        isCurrentAccountSyncable =
            accountManager.hasSyncableType(accountManager.currentAccount)
        updateList()
    }

    /**
     * Reloads from the manager on every call and uses notifyDataSetChanged, so all visible rows
     * are rebound with no item animations.
     */
    fun updateList() {
        expenseItems = getExpensesFromDB()
        handleEmptyView()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BouncyRecyclerViewHolderBase {
        // viewType is a layout resource id from getItemViewType, so the same line inflates regular
        // rows, grouped rows and the footer.
        val itemView = LayoutInflater.from(activity).inflate(viewType, parent, false)
        return ExpenseRow(itemView)
    }

    /**
     * expenseItem is a var because the sync click listener reassigns it, and the delete, sync and
     * slider listeners created in this binding all capture that same variable.
     */
    override fun onBindViewHolder(holder: BouncyRecyclerViewHolderBase, position: Int) {
        var expenseItem = expenseItems[position]

        // The transition name is the item's remoteId; openDetailsActivity reads it back from the
        // view for the shared-element animation and passes it to the details screen.
        ViewCompat.setTransitionName(holder.itemView, expenseItem.remoteId)

        // FEED rows also match the first branch, because ListType.FEED and ListType.REPORT share
        // the same layout id. Grouped report rows use row_items_filtered, and the footer matches
        // neither branch.
        when (expenseItem.viewType) {
            ListType.REPORT.viewType, FilterType.HISTORICAL.viewType -> {
                // Uses the first payment's merchant group for the icon, so this branch expects
                // payments to have at least one element.
                holder.itemView.findViewById<ImageView>(R.id.img_exp_category).setImageResource(
                    getCategoryIconResId(expenseItem.payments[0])
                )
                holder.itemView.findViewById<TextView>(R.id.txt_exp_itemTitle).text =
                    expenseItem.getItemTitle(holder.itemView.context)
                holder.itemView.findViewById<TextView>(R.id.txt_exp_itemSummary).text =
                    expenseItem.getItemSummary(holder.itemView.context)
                holder.itemView.findViewById<TextView>(R.id.txt_exp_itemTotal).text =
                    expenseItem.totalText
                // Kept in a local so that syncItem can later switch this icon to the processing
                // state and rotate it.
                val statusImage =
                    holder.itemView.findViewById<ImageView>(R.id.img_exp_status)
                statusImage.setImageResource(
                    UIUtils.getStatusIconResIdToExpenseItemStatus(
                        expenseItem, expenseItem.statusEnum!!, isCurrentAccountSyncable
                    )
                )
                val itemStatus = holder.itemView.findViewById<TextView>(R.id.txt_exp_itemStatus)
                val itemError = holder.itemView.findViewById<TextView>(R.id.txt_exp_itemError)
                // Status and error views are only filled when the item has validation findings and
                // the account can sync. The boolean passed to setItemStateToView is false when any
                // finding has ERROR severity and true when all findings are of lower severity.
                if (ValidationErrorUtils.getValidationErrors(expenseItem).isEmpty()
                        .not() && isCurrentAccountSyncable
                ) {
                    if (ValidationErrorUtils.getValidationErrors(expenseItem)
                            .any { it.severity == SchemaViolation.Severity.ERROR }
                    ) {
                        AbaUtils.setItemStateToView(
                            holder.itemView.context,
                            expenseItem,
                            itemStatus,
                            itemError,
                            false
                        )
                    } else {
                        AbaUtils.setItemStateToView(
                            holder.itemView.context,
                            expenseItem,
                            itemStatus,
                            itemError,
                            true
                        )
                    }
                } else {
                    // Both views are hidden explicitly because recycled views may still show state
                    // from a previous item.
                    itemStatus.visibility = View.GONE
                    itemError.visibility = View.GONE
                }

                // Report rows get a group header and open details on a plain tap. Feed rows use
                // the slider with delete and sync actions instead.
                if (selectedListType == ListType.REPORT) {
                    val headerGroup =
                        holder.itemView.findViewById<TextView>(R.id.filterTitleTextView)
                    if (expenseItem.showGroupHeader) {
                        headerGroup.visibility = View.VISIBLE
                        // A null or empty group title, for example an expense with no project, is
                        // shown as the "not assigned" label.
                        headerGroup.text =
                            if (expenseItem.groupedTitle == null || expenseItem.groupedTitle!!.isEmpty())
                                activity.getString(R.string.list_item_not_assigned)
                            else
                                expenseItem.groupedTitle
                    } else {
                        headerGroup.visibility = View.GONE
                    }

                    holder.itemView.setOnClickListener {
                        openDetailsActivity(
                            holder.itemView,
                            expenseItem.id
                        )
                    }
                } else {
                    val slider = holder.itemView.findViewById<LayerSliderLayout>(R.id.slider)
                    // Resetting on bind stops a recycled row from staying slid open from the item
                    // it showed before.
                    slider.reset()

                    val deleteButton =
                        holder.itemView.findViewById<IconButton>(R.id.button_delete)
                    deleteButton.setOnClickListener { _ ->
                        slider.reset()

                        // Transactions linked to the item are detached and saved before the item
                        // is deleted, so they remain without a reference to it.
                        for (statement in dbHelper.getTransactionsForItemId(expenseItem.id)) {
                            statement.item = null
                            dbHelper.insertOrUpdateTransaction(statement)
                        }

                        dbHelper.deleteItemToRemoteId(expenseItem.remoteId, itemManager)
                        // Rebuilds the whole list, which drops the deleted row and may turn the
                        // list empty and show the empty view.
                        updateList()
                    }

                    val syncButton =
                        holder.itemView.findViewById<IconButton>(R.id.button_sync)
                    // The sync button appears only when all three checks pass: the account can
                    // sync, the status is null or not INVALID, and there is no ERROR-severity
                    // validation finding. Each failing case hides it explicitly for recycled
                    // views.
                    if (isCurrentAccountSyncable) {
                        if (expenseItem.status == null || expenseItem.status != Item.Status.INVALID.id) {
                            //Allow only item without validation errors
                            if (ValidationErrorUtils.getValidationErrors(expenseItem)
                                    .none { it.severity == SchemaViolation.Severity.ERROR }
                            ) {
                                syncButton.visibility = View.VISIBLE
                                syncButton.setOnClickListener { _ ->
                                    slider.close()
                                    // The item is flagged and then reloaded, so the status check
                                    // below sees the stored state after flagging, not the state
                                    // from this binding.
                                    expensesManager.flagItem(expenseItem.id, true)
                                    expenseItem = expensesManager.reloadFromItem(expenseItem)

                                    AbaUtils.setItemStateToView(
                                        syncButton.context,
                                        expensesManager.getExpenseItem(expenseItem.id),
                                        itemStatus,
                                        itemError
                                    )

                                    // Remote sync starts only if the reloaded item really ended up
                                    // FLAGGED.
                                    if (expenseItem.statusEnum == Item.Status.FLAGGED) {
                                        syncItem(expenseItem, statusImage)
                                    }
                                }
                            } else {
                                syncButton.visibility = View.GONE
                            }
                        } else {
                            syncButton.visibility = View.GONE
                        }
                    } else {
                        syncButton.visibility = View.GONE
                    }

                    // In feed rows the tap listener is on the slider rather than on the item view.
                    slider.setOnClickListener {
                        openDetailsActivity(
                            holder.itemView,
                            expenseItem.id
                        )
                    }
                }
            }

            R.layout.row_items_filtered -> {
                holder.itemView.findViewById<TextView>(R.id.valueTextView).text =
                    expenseItem.totalText
                // Builds the subtitle from the entry count and its plural form; for example, with
                // groupedEntries 3 the count text is "3" and the plural is the resource's quantity
                // string for 3.
                holder.itemView.findViewById<TextView>(R.id.subTitleTextView).text =
                    String.format(
                        holder.itemView.context.getString(
                            R.string.two_placeholders_formatted,
                            expenseItem.groupedEntries.toString(),
                            holder.itemView.resources.getQuantityString(
                                R.plurals.expenses,
                                expenseItem.groupedEntries,
                                expenseItem.groupedEntries
                            )
                        )
                    )
                val headerGroup =
                    holder.itemView.findViewById<TextView>(R.id.filterTitleTextView)
                if (expenseItem.showGroupHeader) {
                    headerGroup.visibility = View.VISIBLE
                    // Uses the same rule as report rows: a null or empty title becomes the "not
                    // assigned" label.
                    headerGroup.text =
                        if (expenseItem.groupedTitle != null && !expenseItem.groupedTitle!!.isEmpty()) expenseItem.groupedTitle else activity.getString(
                            R.string.list_item_not_assigned
                        )
                } else {
                    headerGroup.visibility = View.GONE
                }

                // For weekly grouping the formatted week is prefixed with the week label. The
                // other date filters show the formatted timestamp alone.
                if (selectedDateFilter == FilterDate.WEEK) {
                    holder.itemView.findViewById<TextView>(R.id.titleTextView).text =
                        String.format(
                            holder.itemView.context.getString(R.string.one_placeholder_formatted),
                            "${
                                holder.itemView.context.getString(R.string.report_filter_week)
                            } ${selectedDateFilter.dateFormat.format(expenseItem.timestamp)}"
                        )
                } else {
                    holder.itemView.findViewById<TextView>(R.id.titleTextView).text =
                        selectedDateFilter.dateFormat.format(expenseItem.timestamp)
                }
            }
        }
    }

    /**
     * view.context is cast to Activity for the scene transition, so rows must be inflated in an
     * activity context, which holds here because onCreateViewHolder inflates from activity.
     */
    private fun openDetailsActivity(view: View, expenseId: Long) {
        val options = ActivityOptions.makeSceneTransitionAnimation(
            (view.context as Activity),
            view, ViewCompat.getTransitionName(view)
        )
        val intent = Intent(this.activity, ExpensesDetailsActivity::class.java)
        intent.putExtra(ExpensesDetailsActivity.EXTRA_ID, expenseId)
        intent.putExtra(TRANSITION_NAME, ViewCompat.getTransitionName(view))
        // The request code EXPENSE_SAVED lets the hosting activity recognize the result when the
        // details screen closes.
        activity.startActivityForResult(
            intent,
            ExpensesDetailsActivity.EXPENSE_SAVED,
            options.toBundle()
        )
    }

    /**
     * The feed keeps items whose status is not REMOTE_PROCESSED. Reports keep only
     * REMOTE_PROCESSED items, or every item when the account cannot sync. Both are sorted newest
     * first, and a null item list from the manager yields an empty result.
     */
    private fun getExpensesFromDB(): ArrayList<ExpenseItem> {
        return if (selectedListType == ListType.FEED) {
            val list = arrayListOf<ExpenseItem>()
            expensesManager.expenseItems
                ?.filter { Item.Status.fromId(it.status) != Item.Status.REMOTE_PROCESSED }
                ?.sortedByDescending { it.timestamp }
                ?.also { list.addAll(it) }

            // Every feed row is given the shared row_expenses_list layout, overwriting any view
            // type left on the item objects.
            list.forEach { expenseItem -> expenseItem.viewType = ListType.FEED.viewType }

            list
        } else {
            var list: ArrayList<ExpenseItem>
            val listExpensesUnfiltered = arrayListOf<ExpenseItem>()
            // Reports show only processed items, or all items if the account cannot sync
            expensesManager.expenseItems
                ?.filter {
                    (isCurrentAccountSyncable.not() || Item.Status.fromId(it.status) == Item.Status.REMOTE_PROCESSED)
                }
                ?.sortedByDescending { it.timestamp }
                ?.also { listExpensesUnfiltered.addAll(it) }

            // Historical grouping keys each item by its formatted date. groupBy keeps the order of
            // first occurrence, so with newest-first input the groups also run newest first.
            if (selectedFilterType == FilterType.HISTORICAL) {
                val listByDate = listExpensesUnfiltered.groupBy {
                    selectedDateFilter.dateFormat.format(
                        it.timestamp
                    )
                }
                list = ArrayList()
                // Only the first item of each date group shows a header. For example, three
                // expenses on the same day get showGroupHeader true, false, false, and all three
                // get the same groupedTitle.
                listByDate.values.forEach { expenses ->
                    var showGroupHeader = true
                    expenses.forEach { item ->
                        item.groupedTitle =
                            if (selectedDateFilter == FilterDate.WEEK) {
                                formatWeekGroupingHeader(activity, item.timestamp)
                            } else {
                                selectedDateFilter.dateFormat.format(item.timestamp)
                            }
                        item.showGroupHeader = showGroupHeader
                        list.add(item)
                        showGroupHeader = false
                    }
                }
            } else {
                // Any filter other than MERCHANT or PROJECT, DOSSIER included, groups by contactId.
                val groupedRows = if (selectedFilterType == FilterType.MERCHANT) {
                    // Merchant grouping uses the merchant code of each expense's first payment.
                    val listByMerchantType = listExpensesUnfiltered.groupBy {
                        MerchantItem.Code.fromId(
                            it.payments[0].merchantCodeId
                        )
                    }
                    createGroupedExpenseItemsForList(listByMerchantType)
                } else if (selectedFilterType == FilterType.PROJECT) {
                    val listByProject = listExpensesUnfiltered.groupBy {
                        it.projectId
                    }
                    createGroupedExpenseItemsForList(listByProject)
                } else {
                    val listByContact = listExpensesUnfiltered.groupBy {
                        it.contactId
                    }
                    createGroupedExpenseItemsForList(listByContact)
                }
                list = ArrayList(groupedRows)
            }
            // Report rows take the filter's layout: historical rows use
            // row_expenses_list_filtered_historical and every other filter uses
            // row_items_filtered.
            list.forEach { expenseItem -> expenseItem.viewType = selectedFilterType.viewType }
            list
        }
    }

    /**
     * Builds one synthetic row per key, date bucket and currency. For example, a merchant with CHF
     * 10 and CHF 20 and one EUR 5 on the same day gives two rows: CHF with total 30 and 2 entries
     * showing the header, then EUR with total 5 and 1 entry without a header. The header is shown
     * only on the first row of each key.
     */
    private fun createGroupedExpenseItemsForList(listByKey: Map<out Any?, List<ExpenseItem>>): ArrayList<ExpenseItem> {
        val list = arrayListOf<ExpenseItem>()
        for ((key, value) in listByKey) {
            val listByDate = value.groupBy { selectedDateFilter.dateFormat.format(it.timestamp) }
            var showGroupHeader = true
            listByDate.forEach { (_, expenses) ->
                val listByCurrency = expenses.groupBy { it.currency }

                for ((currency, expensesInCurrency) in listByCurrency) {
                    // Amounts are summed as Int from the first payment of each expense only; any
                    // further payments are not counted.
                    var accumulatedPrice = 0
                    var date: Date? = null
                    var entries = 0
                    // The input is sorted newest first, so the date kept after this loop is the
                    // oldest timestamp in the bucket.
                    expensesInCurrency.forEach {
                        val payment = it.payments[0]
                        accumulatedPrice += payment.amount
                        entries++
                        date = it.timestamp
                    }

                    val expenseItem = ExpenseItem()

                    // For MERCHANT the key is a merchant code whose description resource gives the
                    // title, and a null code gives an empty title. Every other non-PROJECT filter
                    // treats the key as a contact id, and PROJECT treats it as a project id. Both
                    // ids are cast to Long.
                    expenseItem.groupedTitle = if (selectedFilterType == FilterType.MERCHANT) {
                        key?.let { activity.getString((it as MerchantItem.Code).combinedDesc) } ?: ""
                    } else if (selectedFilterType != FilterType.PROJECT) {
                        loadContactTitle(key as Long)
                    } else {
                        loadProjectTitle(key as Long)
                    }
                    expenseItem.currency = currency
                    expenseItem.timestamp = date ?: fallbackDate
                    expenseItem.showGroupHeader = showGroupHeader
                    expenseItem.groupedEntries = entries
                    // The synthetic row carries its total in the first payment slot, which the
                    // bind code reads through totalText.
                    expenseItem.payments[0] = ExpensePaymentItem(accumulatedPrice, null, 0, 0)
                    list.add(expenseItem)

                    showGroupHeader = false
                }
            }
        }
        return list
    }

    /**
     * Uses the label of the first address found for the contact, or an empty string, which the
     * header then shows as "not assigned".
     */
    private fun loadContactTitle(contactId: Long): String {
        dbHelper.getAddressFromId(contactId)?.apply {
            if (isNotEmpty()) {
                return this[0].label
            }
        }

        return ""
    }

    private fun loadProjectTitle(projectId: Long): String {
        // The enumerator's label is the project title; a missing enumerator or label falls back to
        // an empty string.
        dbHelper.getEnumeratorToId(projectId)?.label?.let { return it }
        return ""
    }

    /**
     * The icon is switched to the REMOTE_PROCESSING state and rotated before the sync starts, so
     * the row shows progress while the request runs.
     */
    private fun syncItem(expenseItem: ExpenseItem, statusImage: ImageView) {
        statusImage.setImageResource(
            UIUtils.getStatusIconResIdToExpenseItemStatus(
                expenseItem, Item.Status.REMOTE_PROCESSING, isCurrentAccountSyncable
            )
        )
        UIUtils.rotateIcon(statusImage)
        refreshDataManager.syncExpenseItems(
            activity,
            expenseItem.id,
            object : AbstractExecutionListener<Boolean>() {
                override fun onExecutionFinished(result: Boolean) {
                    // On both success and failure the activity is told the outcome first, and then
                    // the list is rebuilt from the database so row statuses match the stored
                    // state.
                    if (result) {
                        (activity as ExpensesListActivity).syncFinished(expenseItem.id)
                    } else {
                        (activity as ExpensesListActivity).syncFailed()
                    }
                    updateList()
                }

                // Errors thrown by the sync are reported to the activity the same way as a false
                // result.
                override fun onExecutionFailed(e: Throwable) {
                    (activity as ExpensesListActivity).syncFailed()
                    updateList()
                }
            })
    }

    override fun getItemCount(): Int {
        return expenseItems.size
    }

    inner class ExpenseRow(itemView: View) : BouncyRecyclerViewHolderBase(itemView)

    /**
     * Returns a layout resource id, which onCreateViewHolder uses directly for inflation.
     */
    override fun getItemViewType(position: Int): Int {
        return expenseItems[position].viewType
    }

    fun updateListType(listType: ListType) {
        selectedListType = listType
        updateList()
    }

    /**
     * Choosing a filter also switches to report mode, so it takes effect even when the feed was
     * being shown.
     */
    fun updateFilterType(filterType: FilterType) {
        selectedFilterType = filterType
        selectedListType = ListType.REPORT
        updateList()
    }

    /**
     * Like updateFilterType, this forces report mode. The new date format changes both how items
     * are grouped and how group titles are shown.
     */
    fun updateFilterDate(filterDate: FilterDate) {
        selectedListType = ListType.REPORT
        selectedDateFilter = filterDate
        updateList()
    }

    /**
     * Each date filter carries the formatter used both as the grouping key and as the displayed
     * title. The private constructor limits instances to the four objects below.
     */
    abstract class FilterDate private constructor(val dateFormat: SimpleDateFormat) {
        object DAY : FilterDate(dayFormatterLocale)
        object WEEK : FilterDate(weekFormatterLocale)
        object MONTH : FilterDate(monthFormatterLocale)
        object YEAR : FilterDate(yearFormatterLocale)
    }

    /**
     * All filters except HISTORICAL share row_items_filtered, so onBindViewHolder tells grouped
     * rows apart by layout and reads selectedFilterType only when building the list.
     */
    abstract class FilterType private constructor(val viewType: Int) {
        object HISTORICAL : FilterType(R.layout.row_expenses_list_filtered_historical)
        object MERCHANT : FilterType(R.layout.row_items_filtered)
        object PROJECT : FilterType(R.layout.row_items_filtered)
        object DOSSIER : FilterType(R.layout.row_items_filtered)
        object ADDRESS : FilterType(R.layout.row_items_filtered)
    }

    /**
     * Both list types use the same layout; feed and report behaviour differ only through checks on
     * selectedListType.
     */
    abstract class ListType private constructor(val viewType: Int) {
        object REPORT : ListType(R.layout.row_expenses_list)
        object FEED : ListType(R.layout.row_expenses_list)
    }

    /**
     * A null payment or null merchant group falls back to id 0 before the category lookup.
     */
    private fun getCategoryIconResId(item: ExpensePaymentItem?): Int {
        return MerchantItem.Category.fromId(item?.merchantGroupId ?: 0).iconOff
    }
}
