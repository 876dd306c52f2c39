/*
 * Builds the rows of a RecyclerView that sums the durations of in/out or timesheet entries, with
 * one row per date bucket or one row per key and date bucket. updateList pulls entries from the
 * account-scoped managers, drops unprocessed ones for syncable accounts, sorts them newest first,
 * groups them in getGroupedItems, and appends a shared footer item when any rows remain. The
 * selected filter type and date filter are shared state, read both while grouping and while
 * binding, so changes go through updateFilterType or updateFilterDate, which rebuild the list.
 * onBindViewHolder reads the aggregate fields written during grouping, not the source entries.
 */
package ch.abacus.android.abaclik3.modules.base

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.abaclik3.databinding.RowFilteredListFooterBinding
import ch.abacus.abaclik3.databinding.RowItemsFilteredBinding
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.data.BaseItem
import ch.abacus.android.abaclik3.libs.data.TimesheetItem
import ch.abacus.android.abaclik3.modules.inout.InOutManager
import ch.abacus.android.abaclik3.modules.timesheets.TimesheetManager
import ch.abacus.android.abaclik3.utils.BouncyRecyclerViewHolder
import ch.abacus.android.abaclik3.utils.dayFormatterLocale
import ch.abacus.android.abaclik3.utils.formatWeekGroupingHeader
import ch.abacus.android.abaclik3.utils.monthFormatterLocale
import ch.abacus.android.abaclik3.utils.weekFormatterLocale
import ch.abacus.android.abaclik3.utils.yearFormatterLocale
import java.text.SimpleDateFormat
import java.util.Date
import org.koin.core.KoinComponent
import org.koin.core.inject
import org.koin.core.qualifier.named

/**
 * accentColor is passed to ContextCompat.getColor, so it must be a color resource id, not a
 * resolved color value; a null emptyView just skips empty-state toggling.
 */
class FilteredActivitiesListAdapter constructor(
    private val activity: Activity,
    private val emptyView: TextView?,
    private val type: BaseItem.Type,
    private val accentColor: Int,
) :
    RecyclerView.Adapter<BouncyRecyclerViewHolder>(), KoinComponent {
    /**
     * Replaced wholesale on each updateList; the init block calls updateList, so it is set before
     * RecyclerView can call getItemCount.
     */
    private lateinit var items: ArrayList<BaseItem>
    /**
     * Both managers come from the "account_scope" Koin scope, which is created on first use if it
     * does not exist yet.
     */
    private val inOutManager: InOutManager =
        getKoin().getOrCreateScope("account_scope", named("account_scope")).get()
    private val timesheetManager: TimesheetManager =
        getKoin().getOrCreateScope("account_scope", named("account_scope")).get()

    private val dbHelper: DBHelper by inject()
    private val accountManager: AbaCliKAccountManager by inject()

    private var selectedFilterType: FilterType = FilterType.HISTORICAL//Decides how entries are grouped and which view type the rows get
    private var selectedDateFilter: FilterDate = FilterDate.DAY///Type of date to seperate data, not for filtering
    /**
     * Captured once in init; when true, only entries whose status is REMOTE_PROCESSED reach the
     * list, otherwise every entry is kept.
     */
    private var isCurrentAccountSyncable: Boolean = true

    /**
     * Used only when a date bucket yields no timestamp; buckets are created by adding an entry, so
     * each holds at least one.
     */
    private var fallbackDate: Date = Date()

    //necessary to send an item which can be checked in getItemViewType
    private val footerView: BaseItem = BaseItem().apply {
        // Its layout id differs from every FilterType.viewType, which is how getItemViewType tells
        // the footer apart from data rows.
        this.viewType = R.layout.row_filtered_list_footer
    }

    /**
     * Converts milliseconds to zero-padded hours and minutes, truncating seconds; e.g. 5,430,000
     * ms is 90 minutes and gives "01:30", null gives "00:00", and 100 hours or more prints three
     * hour digits.
     */
    val formatTime: (Long?) -> String = { time ->
        val durationInMinutes = ((time ?: 0) / 60000).toInt()
        val hours = durationInMinutes / 60
        val minutes = durationInMinutes % 60

        "${hours.toString().padStart(2, '0')}:${minutes.toString().padStart(2, '0')}"
    }

    /**
     * Stays 0 when there is no current account or it has no id, and loadActivityLabel then returns
     * an empty label for every activity.
     */
    private var currentAccountId: Long = 0

    /**
     * Kotlin runs initializers in declaration order, so this block must stay below the properties
     * it reads, such as currentAccountId and footerView.
     */
    init {
        isCurrentAccountSyncable = accountManager.hasSyncableType(accountManager.currentAccount)
        accountManager.currentAccount?.id?.let {
            currentAccountId = it.toLong()
        }
        updateList()
    }

    /**
     * Runs right after items is rebuilt, so the footer is added at most once per rebuild and only
     * when there is at least one data row.
     */
    private fun handleEmptyView() {
        if (items.isEmpty()) {
            emptyView?.visibility = View.VISIBLE
        } else {
            emptyView?.visibility = View.GONE
            items.add(footerView)
        }
    }

    /**
     * The footer must be appended before notifyDataSetChanged so the reported item count includes
     * it.
     */
    fun updateList() {
        items = getGroupedItems()
        handleEmptyView()
        notifyDataSetChanged()
    }

    /**
     * Adapter view types, distinct from the layout ids stored in BaseItem.viewType.
     */
    companion object {
        private const val VIEW_TYPE_ITEM: Int = 0
        private const val VIEW_TYPE_FOOTER: Int = 1
    }

    /**
     * Any view type other than VIEW_TYPE_ITEM inflates the footer.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BouncyRecyclerViewHolder {
        return if (viewType == VIEW_TYPE_ITEM) {
            val binding = RowItemsFilteredBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            DataViewHolder(binding)
        } else {
            val binding = RowFilteredListFooterBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            FooterViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: BouncyRecyclerViewHolder, position: Int) {
        val item = items[position]
        when (val binding = holder.binding) {
            is RowItemsFilteredBinding -> {
                // quantity is the summed duration of the row's entries; the subtitle shows the
                // entry count with the plural form chosen for that count.
                binding.valueTextView.text = formatTime(item.quantity)
                binding.subTitleTextView.text =
                    "${item.groupedEntries} ${binding.root.resources.getQuantityString( R.plurals.entries, item.groupedEntries, item.groupedEntries ) }"

                binding.filterTitleTextView.setTextColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        accentColor
                    )
                )

                // Historical rows show one date label in the coloured title; other filters use the
                // coloured title for the group name and the plain title for the date.
                if (selectedFilterType == FilterType.HISTORICAL) {
                    binding.filterTitleTextView.visibility = View.VISIBLE
                    binding.filterTitleTextView.text = if (selectedDateFilter == FilterDate.WEEK) {
                        formatWeekGroupingHeader(activity, item.timestamp)
                    } else {
                        selectedDateFilter.dateFormat.format(item.timestamp)
                    }

                    binding.titleTextView.visibility = View.GONE
                } else {
                    // Only the first row of each key group has showGroupHeader set, so the name
                    // appears once above that group's date rows.
                    if (item.showGroupHeader) {
                        binding.filterTitleTextView.visibility = View.VISIBLE
                        // Entries with a null key, or whose lookup found nothing, get an empty
                        // title and are shown under the "not assigned" string.
                        binding.filterTitleTextView.text =
                            if (item.groupedTitle.isNullOrEmpty()) activity.getString(R.string.list_item_not_assigned) else item.groupedTitle
                    } else {
                        binding.filterTitleTextView.visibility = View.GONE
                    }

                    binding.titleTextView.text = selectedDateFilter.dateFormat.format(item.timestamp)
                    // Week rows use formatWeekGroupingHeader instead of the raw week format.
                    if (selectedDateFilter == FilterDate.WEEK)
                        binding.titleTextView.text = formatWeekGroupingHeader(activity, item.timestamp)
                    else
                        binding.titleTextView.text = selectedDateFilter.dateFormat.format(item.timestamp)
                    binding.titleTextView.visibility = View.VISIBLE
                }
            }

            is RowFilteredListFooterBinding -> {

            }
        }
    }

    /**
     * Builds new lists on every call, so repeated updates never add aggregates on top of old ones.
     */
    private fun getGroupedItems(): ArrayList<BaseItem> {
        val items = ArrayList<BaseItem>()
        val allItems = ArrayList<BaseItem>()

        // Any type other than InOut is read from the timesheet manager. Sorting newest first
        // matters because the insertion-ordered maps from mutableMapOf keep groups in that order.
        if (type == BaseItem.Type.InOut) {
            allItems.addAll(inOutManager.getInOutItems().filterNot {
                (isCurrentAccountSyncable && Item.Status.fromId(it.status) != Item.Status.REMOTE_PROCESSED)
            }.sortedByDescending { it.timestamp })
        } else {
            allItems.addAll(timesheetManager.getTimesheetItems().filterNot {
                (isCurrentAccountSyncable && Item.Status.fromId(it.status) != Item.Status.REMOTE_PROCESSED)
            }.sortedByDescending { it.timestamp })
        }

        if (selectedFilterType == FilterType.HISTORICAL) {
            val groupedBySelectedFilterDate: MutableMap<String, MutableList<BaseItem>> = mutableMapOf()

            allItems.forEach {
                // Entries are bucketed by their formatted date string, so two timestamps that
                // format to the same text share a row.
                val formattedDate = selectedDateFilter.dateFormat.format(it.timestamp)

                groupedBySelectedFilterDate.getOrPut(formattedDate) { ArrayList() }.add(it)
            }

            for ((_, group) in groupedBySelectedFilterDate) {
                val baseItem = BaseItem()
                // The list is sorted descending, so the first entry is the newest in the bucket
                // and gives the row its date.
                baseItem.timestamp = group.first().timestamp
                var totalQuantity = 0L
                var totalEntries = 0

                group.forEach {
                    totalQuantity += it.quantity ?: 0L
                    totalEntries++
                }

                baseItem.quantity = totalQuantity
                baseItem.groupedEntries = totalEntries

                items.add(baseItem)
            }

        } else {
            // The key is an id from the entry and may be null; all entries with a null id form one
            // group.
            val groupedByConditionActivity: MutableMap<Long?, MutableList<BaseItem>> = mutableMapOf()

            allItems.forEach {
                var key: Long?
                when (selectedFilterType) {
                    FilterType.ACTIVITY -> {
                        // Non-historical filters read their grouping id from TimesheetItem fields.
                        key = (it as TimesheetItem).activityId
                    }

                    FilterType.PROJECT -> {
                        key = (it as TimesheetItem).projectId
                    }

                    else -> {
                        // DOSSIER and ADDRESS both fall here and group by addressId.
                        key = (it as TimesheetItem).addressId
                    }
                }

                groupedByConditionActivity.getOrPut(
                    key
                ) { ArrayList() }.add(it)
            }

            // Each key group expands to one row per date bucket, ordered by key first and then
            // newest date first.
            items.addAll(createGroupedItemsForList(groupedByConditionActivity))
        }

        // Gives every data row a layout id that differs from the footer's, which getItemViewType
        // relies on.
        items.forEach {
            it.viewType = selectedFilterType.viewType
        }

        return items
    }

    //Builds one item per date group inside each key group; only the first of a key group shows the header
    private fun createGroupedItemsForList(
        groups: Map<Long?, List<BaseItem>>,
    ): ArrayList<BaseItem> {
        val resultItems = ArrayList<BaseItem>()

        // Titles are looked up inside the date-bucket loop with the group's key, so a key group
        // with three buckets looks up the same title three times.
        for ((key, group) in groups) {
            val groupedByTimeFilter: MutableMap<String, MutableList<BaseItem>> = mutableMapOf()

            group.forEach {
                val formattedDate = selectedDateFilter.dateFormat.format(it.timestamp)
                groupedByTimeFilter.getOrPut(formattedDate) { ArrayList() }.add(it)
            }

            // Reset for each key group and cleared after its first row.
            var showGroupHeader = true

            for ((_, timeGroup) in groupedByTimeFilter) {
                var groupTitle: String
                var totalQuantity = 0L
                var totalEntries = 0
                var entryTimeStamp: Date? = null

                // Keeps the last entry's timestamp, which is the oldest in the bucket because
                // entries arrive sorted newest first.
                timeGroup.forEach {
                    totalQuantity += it.quantity ?: 0L
                    totalEntries++
                    entryTimeStamp = it.timestamp
                }

                val baseItem = BaseItem()

                // The else branch covers DOSSIER and ADDRESS and resolves a contact label.
                when (selectedFilterType) {
                    FilterType.ACTIVITY -> {
                        groupTitle = loadActivityLabel(key)
                    }

                    FilterType.PROJECT -> {
                        groupTitle = loadProjectTitle(key)
                    }

                    else -> {
                        groupTitle = loadContactTitle(key)
                    }
                }

                baseItem.groupedTitle = groupTitle
                baseItem.timestamp = entryTimeStamp ?: fallbackDate
                baseItem.showGroupHeader = showGroupHeader
                showGroupHeader = false
                baseItem.groupedEntries = totalEntries
                baseItem.quantity = totalQuantity

                resultItems.add(baseItem)
            }
        }

        return resultItems
    }

    /**
     * Returns the label of the first address found for the id, or an empty string for a null id or
     * no match.
     */
    private fun loadContactTitle(addressId: Long?): String {
        addressId?.let {
            val contactList = dbHelper.getAddressFromId(it)
            if (!contactList.isNullOrEmpty()) return contactList[0].label
        }
        return ""
    }

    /**
     * Loads every activity type of the current account and returns the label of the first with a
     * matching id; a null id, an account id of 0, or no match gives an empty string.
     */
    private fun loadActivityLabel(activityId: Long?): String {
        activityId?.takeIf { currentAccountId != 0L }
            ?.let { dbHelper.getAllActivityTypes(currentAccountId) }
            ?.takeIf { it.isNotEmpty() }
            ?.filter { it.id == activityId }
            ?.takeIf { it.isNotEmpty() }
            ?.let { return it.first().label }
        return ""
    }


    /**
     * Empty string when the id is null or the lookup returns null.
     */
    private fun loadProjectTitle(projectId: Long?): String {
        return projectId?.let { dbHelper.getEnumeratorToId(it) }?.label ?: ""
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Only two view types exist because every FilterType uses the same layout id; anything not
     * matching the footer's id is a data row.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when (item.viewType) {
            footerView.viewType -> VIEW_TYPE_FOOTER
            else -> VIEW_TYPE_ITEM
        }
    }

    class DataViewHolder(binding: RowItemsFilteredBinding) : BouncyRecyclerViewHolder(binding)

    class FooterViewHolder(binding: RowFilteredListFooterBinding) : BouncyRecyclerViewHolder(binding)

    /**
     * Each change regroups from the managers rather than reordering the current rows.
     */
    fun updateFilterType(filterType: FilterType) {
        selectedFilterType = filterType
        updateList()
    }

    fun updateFilterDate(filterDate: FilterDate) {
        selectedDateFilter = filterDate
        updateList()
    }

    /**
     * All five types share one layout, so the type only affects grouping and binding, not the view
     * type.
     */
    sealed class FilterType(val viewType: Int) {
        object HISTORICAL : FilterType(R.layout.row_items_filtered)
        object ACTIVITY : FilterType(R.layout.row_items_filtered)
        object PROJECT : FilterType(R.layout.row_items_filtered)
        object DOSSIER : FilterType(R.layout.row_items_filtered)
        object ADDRESS : FilterType(R.layout.row_items_filtered)
    }

    /**
     * Each value holds a shared formatter, used both for bucket keys and for the row's date text.
     */
    sealed class FilterDate(val dateFormat: SimpleDateFormat) {
        object DAY : FilterDate(dayFormatterLocale)
        object WEEK : FilterDate(weekFormatterLocale)
        object MONTH : FilterDate(monthFormatterLocale)
        object YEAR : FilterDate(yearFormatterLocale)
    }
}
