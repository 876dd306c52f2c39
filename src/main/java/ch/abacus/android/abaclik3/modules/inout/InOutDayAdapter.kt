/*
 * Runs a two-level list of in/out records: the outer RecyclerView shows one row per day, newest
 * first, and each row hosts its own nested InOutItemAdapter for that day's entries. Records come
 * from an InOutManager taken from the Koin "account_scope" and are cached as a date-keyed map plus
 * a sorted date list. Most changes (item edits, copies, timer start/stop, new entries) reload both
 * through refreshData and then redraw every row. Expanded days are kept in openedDates so
 * rebinding restores them. Each bind builds a DayBinder that wires the header, add button,
 * copy-day menu and timer button, gated by the settings restriction mode.
 */
package ch.abacus.android.abaclik3.modules.inout

import android.app.Activity
import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.abaclik3.databinding.ActivityListDayBinding
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.data.BaseItem
import ch.abacus.android.abaclik3.libs.data.InOutItem
import ch.abacus.android.abaclik3.libs.helpers.Timer
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.libs.ui.Notification
import ch.abacus.android.abaclik3.modules.activities.DayBinder
import ch.abacus.android.abaclik3.modules.activities.DayHelper
import ch.abacus.android.abaclik3.modules.settings.AbacusSettings
import ch.abacus.android.abaclik3.utils.BouncyRecyclerViewHolder
import ch.abacus.android.abaclik3.utils.ViewUtils
import java.util.Calendar
import java.util.Date
import org.koin.core.KoinComponent
import org.koin.core.qualifier.named

/**
 * The display flags are handed on to the nested item adapter and to DayBinder. permissionsGranted
 * defaults to true and only affects today's row.
 */
class InOutDayAdapter(
    private val layoutManager: LinearLayoutManager,
    internal val context: Context,
    private val showDecimalTimes: Boolean,
    private val showConsolidation: Boolean,
    private val abacusSettings: AbacusSettings?,
    private val showInOutTimer: Boolean,
    private val permissionsGranted: Boolean = true
) : RecyclerView.Adapter<InOutDayAdapter.DayHeader>(),
    KoinComponent,
    InOutItemAdapter.RefreshListListener,
    DayBinder.DayToggleListener {
    /**
     * getOrCreateScope reuses the "account_scope" scope if it already exists, so this manager is
     * shared with other code in that scope.
     */
    private val inOutManager: InOutManager =
        getKoin().getOrCreateScope("account_scope", named("account_scope")).get()
    /**
     * Replaced as a whole on every refreshData; addEmptyDay is the only place that inserts into it
     * directly.
     */
    private var data = mutableMapOf<Date, MutableList<InOutItem>>()
    /**
     * Adapter positions index into this list, so it must hold exactly the keys of data in
     * descending order.
     */
    private var dates = mutableListOf<Date>()
    /**
     * refreshData never clears this set, so expanded days survive reloads; entries are removed
     * only through dayCollapsed.
     */
    private val openedDates = mutableSetOf<Date>()
    internal var dayHelper = DayHelper(context)
    /**
     * One timer serves all day rows; its button is shown as running only on today's row.
     */
    val timer = Timer(BaseItem.Type.InOut)

    init {
        // Property initializers above run first, so inOutManager is ready when the first load
        // happens.
        refreshData()
    }

    /**
     * Passing a date also marks that day as opened, so a day that was just edited stays expanded
     * after the full reload.
     */
    fun refreshData(date: Date? = null) {
        data = inOutManager.getInOutItemsGroupedByDate(true)
        if (date != null) {
            openedDates.add(date)
        }
        // Example: keys Mar 3, Mar 5, Mar 1 become [Mar 5, Mar 3, Mar 1], so position 0 is always
        // the newest day.
        dates = data.keys.toList().sortedDescending().toMutableList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DayHeader {
        val binding =
            ActivityListDayBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DayHeader(binding)
    }

    override fun getItemCount(): Int {
        return dates.size
    }

    override fun onBindViewHolder(
        holder: DayHeader,
        position: Int
    ) {
        val date = dates[position]
        // A date missing from the map is bound as an empty list rather than failing.
        data[dates[position]].let {
            holder.bind(holder, date, it ?: emptyList(), inOutManager)
        }
    }

    /**
     * Does nothing if the day already exists. Otherwise it adds the day with a single Footer item
     * so the row has content, opens it and scrolls to it. The next refreshData replaces the whole
     * map with the manager's result.
     */
    fun addEmptyDay(date: Date) {
        if (data[date] == null) {
            dates.add(date)
            // Sorting after the append keeps the descending order, so the indexOf used for
            // scrolling matches the row's real position.
            dates.sortDescending()
            data[date] = mutableListOf(InOutItem().apply {
                activityType = BaseItem.ActivityType.Footer
            })
            openedDates.add(date)
            notifyDataSetChanged()
            layoutManager.scrollToPosition(dates.indexOf(date))
        }
    }

    /**
     * Falls back to MANUAL when no settings object was supplied.
     */
    fun getAbacusSettingsRestrictionMode(): AbacusSettings.ProjInOut {
        return if (abacusSettings != null) abacusSettings.getProjInOut(AbacusSettings.ProjInOut.MANUAL)!!
        else AbacusSettings.ProjInOut.MANUAL
    }

    /**
     * Called by the nested item adapter, so any change inside one day reloads every day.
     */
    override fun refreshList(date: Date?) {
        refreshData(date)
    }

    /**
     * DayBinder reports expand and collapse here so that later binds pass the right opened state.
     */
    override fun dayExpanded(date: Date) {
        openedDates.add(date)
    }

    override fun dayCollapsed(date: Date) {
        openedDates.remove(date)
    }

    /**
     * Each holder creates one nested adapter and a vertical list once; bind only swaps the date
     * and items, so recycled rows reuse them.
     */
    inner class DayHeader(binding: ActivityListDayBinding) : BouncyRecyclerViewHolder(binding) {
        private val itemsAdapter =
            InOutItemAdapter(
                this@InOutDayAdapter,
                showDecimalTimes,
                showConsolidation,
                abacusSettings,
                binding.progressBar
            )

        init {
            val context = binding.root.context
            val layoutManager = LinearLayoutManager(context).apply {
                orientation = RecyclerView.VERTICAL
            }
            binding.dailyItemList.apply {
                setHasFixedSize(true)
                adapter = itemsAdapter
                setLayoutManager(layoutManager)
            }
        }

        fun bind(
            holder: BouncyRecyclerViewHolder,
            date: Date,
            items: List<InOutItem>,
            inOutManager: InOutManager
        ) {
            // The passed inOutManager is the adapter's own field, and onBindViewHolder passes this
            // same holder.
            val binding = holder.binding as ActivityListDayBinding
            itemsAdapter.date = date
            itemsAdapter.items = items
            itemsAdapter.notifyDataSetChanged()
            // Past and future days warn about Item entries with no quantity; today's row warns
            // only about missing location permission.
            if (!DayHelper.isToday(date)) {
                binding.warningImage.visibility =
                    // Show warning icon if there are items with missing quantities
                    if (items.any { it.quantity == null && it.activityType == BaseItem.ActivityType.Item }) View.VISIBLE
                    else View.GONE
                binding.warningMissingLocationImage.visibility = View.GONE
                // Show warning dialog on warning icon click
                if (binding.warningImage.visibility == View.VISIBLE) {
                    // Listeners are reassigned on every bind because recycled rows would otherwise
                    // keep the previous day's handler; the else branch clears it with a no-op.
                    binding.warningImage.setOnClickListener {
                        ViewUtils.showAlertDialog(
                            context,
                            context.getString(R.string.inout_warning)
                        )
                    }
                } else binding.warningImage.setOnClickListener { }
            } else {
                binding.warningImage.visibility = View.GONE
                if (!permissionsGranted) {
                    binding.warningMissingLocationImage.visibility = View.VISIBLE
                    binding.warningMissingLocationImage.setOnClickListener {
                        ViewUtils.showAlertDialog(
                            context,
                            context.getString(R.string.inout_missing_location_permission)
                        )
                    }
                } else {
                    binding.warningMissingLocationImage.visibility = View.GONE
                    binding.warningMissingLocationImage.setOnClickListener { }
                }
            }
            val type = BaseItem.Type.InOut
            // A fresh DayBinder is built per bind with the day's current opened state and
            // restriction mode.
            val dayBinder = DayBinder(
                this@InOutDayAdapter,
                binding,
                items,
                date,
                openedDates.contains(date),
                type,
                dayHelper,
                showDecimalTimes,
                showInOutTimer,
                getAbacusSettingsRestrictionMode()
            )
            dayBinder.setDateHeader()
            dayBinder.setAddItemButtonIcon(type)
            dayBinder.setAddItemButton(type) {
                // Nothing happens when there is no free slot. Start and end are treated as minutes
                // after midnight: start 510 and end 600 give 08:30 and a quantity of 90 × 60,000 =
                // 5,400,000 ms.
                dayHelper.getNextFreeTimeSlot(BaseItem.Type.InOut, date)?.let {
                    val newItem = InOutItem()
                    newItem.timestamp = Calendar.getInstance().apply {
                        time = date
                        set(Calendar.HOUR_OF_DAY, it.startTime / 60)
                        set(Calendar.MINUTE, it.startTime % 60)
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                    }.time
                    newItem.quantity = (it.endTime - it.startTime).toLong() * DateUtils.MINUTE_IN_MILLIS
                    // Only a confirmed save reloads, and passing the date keeps this day expanded.
                    inOutManager.invokeWheel(binding.root.context, newItem) { saved ->
                        if (saved) refreshData(date)
                    }
                }
            }
            dayBinder.setCopyDayLongClick {
                // Copying is disabled in READONLY and STOPWATCH modes.
                if (getAbacusSettingsRestrictionMode() == AbacusSettings.ProjInOut.READONLY || getAbacusSettingsRestrictionMode() == AbacusSettings.ProjInOut.STOPWATCH) return@setCopyDayLongClick
                // Show popup menu with copy actions
                val showToday = !DayHelper.isToday(date) && dayHelper.canMergeDays(
                    date,
                    Date(),
                    BaseItem.Type.InOut
                )
                val showTomorrow =
                    !DayHelper.isTomorrow(date) && dayHelper.canMergeDays(
                        date,
                        DayHelper.tomorrow,
                        BaseItem.Type.InOut
                    )
                val showYesterday =
                    !DayHelper.isYesterday(date) && dayHelper.canMergeDays(
                        date,
                        DayHelper.yesterday,
                        BaseItem.Type.InOut
                    )
                // The menu appears only if at least one target is allowed. A target is hidden when
                // the source already is that day or canMergeDays rejects the pair.
                if (showToday || showTomorrow || showYesterday) {
                    val popupMenu = PopupMenu(binding.root.context, binding.dayHeader)
                    popupMenu.inflate(R.menu.copy_activity_item_menu)
                    popupMenu.menu.findItem(R.id.copyYesterday).isVisible = showYesterday
                    popupMenu.menu.findItem(R.id.copyToday).isVisible = showToday
                    popupMenu.menu.findItem(R.id.copyTomorrow).isVisible = showTomorrow
                    popupMenu.setOnMenuItemClickListener {
                        when (it.itemId) {
                            R.id.copyToday -> {
                                // The second argument 0, 1 and -1 goes with the today, tomorrow
                                // and yesterday entries respectively.
                                inOutManager.copyDay(
                                    date,
                                    0
                                )
                            }

                            R.id.copyTomorrow -> {
                                inOutManager.copyDay(
                                    date,
                                    1
                                )
                            }

                            R.id.copyYesterday -> {
                                inOutManager.copyDay(
                                    date,
                                    -1
                                )
                            }
                        }
                        // Reloads without a date after any click and returns true to consume the
                        // event.
                        refreshData()
                        true
                    }
                    popupMenu.show()
                }
            }
            dayBinder.setTimerButton(
                R.color.in_out_primary,
                DayHelper.isToday(date) && timer.isTimerOpen
            ) {
                if (timer.isTimerOpen) {
                    // OK reloads. The two known errors show a long error notification, which needs
                    // the row's context to be an Activity containing activity_list_layout. Other
                    // results are ignored.
                    when (timer.stop()) {
                        Timer.TimerError.OK -> refreshData()
                        Timer.TimerError.TIMER_BAD_STATUS -> {
                            AbaNotification.showNotification(
                                Notification.Builder(
                                    (binding.root.context as Activity).findViewById(R.id.activity_list_layout),
                                    binding.root.context.getString(Timer.TimerError.TIMER_BAD_STATUS.errorMessage))
                                .setSeverity(Notification.Severity.ERROR)
                                .setLength(Notification.NotificationLength.LONG).build()
                            )
                        }

                        Timer.TimerError.TIMER_TOO_SHORT -> {
                            // Quantity 1 selects the plural form and 1 is also the format
                            // argument.
                            val message =
                                binding.root.resources.getQuantityString(
                                    Timer.TimerError.TIMER_TOO_SHORT.errorMessage,
                                    1,
                                    1
                                )
                            AbaNotification.showNotification(
                                Notification.Builder(
                                    (binding.root.context as Activity).findViewById(R.id.activity_list_layout),
                                    message
                                )
                                    .setSeverity(Notification.Severity.ERROR)
                                    .setLength(Notification.NotificationLength.LONG).build()
                            )
                        }

                        else -> {
                            // Do nothing
                        }
                    }
                } else {
                    // A failed start is silent; only OK reloads the list.
                    when (timer.start()) {
                        Timer.TimerError.OK -> refreshData()
                        else -> {
                            // Do nothing
                        }
                    }
                }
            }
            // This has to run after setTimerButton: READONLY hides the button, and every other
            // mode keeps the visibility DayBinder set.
            binding.timerButton.visibility = when (getAbacusSettingsRestrictionMode()) {
                AbacusSettings.ProjInOut.READONLY -> View.GONE
                else -> binding.timerButton.visibility
            }
        }
    }
}
