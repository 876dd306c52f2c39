/*
 * Shows timesheet entries as a vertical list of day cards, newest first, with each card holding a
 * nested list of that day's items. The outer adapter loads the date-grouped map from the
 * account-scoped TimesheetManager, uses a sorted date list as its row positions and remembers
 * which days are expanded across rebinds. Each card's DayBinder wires the header, add, copy-day
 * and timer buttons. Successful actions and callbacks from the nested item adapter call
 * refreshData, which reloads everything and redraws every card.
 */
package ch.abacus.android.abaclik3.modules.timesheets

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.abaclik3.databinding.ActivityListDayBinding
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.data.BaseItem
import ch.abacus.android.abaclik3.libs.data.TimesheetItem
import ch.abacus.android.abaclik3.libs.helpers.Timer
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.modules.activities.DayBinder
import ch.abacus.android.abaclik3.modules.activities.DayHelper
import ch.abacus.android.abaclik3.modules.settings.AbacusSettings
import ch.abacus.android.abaclik3.utils.BouncyRecyclerViewHolder
import java.util.Calendar
import java.util.Date
import org.koin.core.KoinComponent
import org.koin.core.qualifier.named

class TimesheetDayAdapter(private val layoutManager: LinearLayoutManager, context: Context,
                          private val showDecimalTimes: Boolean, private val showConsolidation: Boolean, private val abacusSettings: AbacusSettings?,
                          private val showTimesheetTimer: Boolean) :
        RecyclerView.Adapter<TimesheetDayAdapter.DayHeader>(),
        TimesheetItemAdapter.RefreshListListener,
        DayBinder.DayToggleListener, KoinComponent {

    /**
     * Resolved once per adapter instance from the Koin scope with id and qualifier
     * "account_scope"; the scope is created if it does not exist yet.
     */
    private val timesheetManager: TimesheetManager =
        getKoin().getOrCreateScope("account_scope", named("account_scope")).get<TimesheetManager>()
    /**
     * Holds each day's items by date, while dates is the descending list of its keys that maps row
     * positions to days, so the two must always be changed together.
     */
    private var data: MutableMap<Date, List<TimesheetItem>> = mutableMapOf()
    private var dates: MutableList<Date> = mutableListOf()
    /**
     * refreshData never clears this set, so days the user opened stay open after a reload.
     */
    private val openedDates: MutableSet<Date> = mutableSetOf()

    val dayHelper = DayHelper(context)
    val timer = Timer(BaseItem.Type.Timesheet)

    init {
        refreshData()
    }

    /**
     * Replaces data and dates wholesale with the manager's current grouping. The optional date is
     * marked expanded before the redraw, so its card rebinds already open.
     */
    fun refreshData(date: Date? = null) {
        data = timesheetManager.getTimesheetItemsGroupedByDate(true).toMutableMap()
        if (date != null) {
            openedDates.add(date)
        }
        dates = data.keys.toList().sortedDescending().toMutableList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayHeader {
        val binding: ActivityListDayBinding =
                ActivityListDayBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DayHeader(binding)
    }

    override fun getItemCount(): Int {
        return dates.size
    }

    override fun onBindViewHolder(holder: DayHeader, position: Int) {
        // A date with no entry in data binds with an empty item list instead of failing.
        holder.bind(holder, dates[position], data[dates[position]] ?: listOf(), timesheetManager)
    }

    /**
     * Does nothing if the date already has items. Otherwise the day gets a single Footer-type
     * item, opens expanded and is scrolled to at its index after the descending sort. The next
     * refreshData replaces data with the manager's map, so this day remains only if the manager
     * returns it.
     */
    fun addEmptyDay(date: Date) {
        if (data[date] == null) {
            dates.add(date)
            dates.sortDescending()
            data[date] = listOf(TimesheetItem().apply {
                this.activityType = BaseItem.ActivityType.Footer
            })
            openedDates.add(date)
            notifyDataSetChanged()
            layoutManager.scrollToPosition(dates.indexOf(date))
        }
    }

    /**
     * Called by the nested item adapters after an item changes; the given date stays expanded.
     */
    override fun refreshList(date: Date?) {
        refreshData(date)
    }

    /**
     * Expand and collapse state is recorded here so that bind can pass it to each new DayBinder.
     */
    override fun dayExpanded(date: Date) {
        openedDates.add(date)
    }

    override fun dayCollapsed(date: Date) {
        openedDates.remove(date)
    }

    /**
     * The nested adapter and its layout manager are created once per holder; bind only swaps the
     * date and items when the holder is reused.
     */
    inner class DayHeader(binding: ActivityListDayBinding) : BouncyRecyclerViewHolder(binding) {
        private val itemsAdapter =
                TimesheetItemAdapter(
                        this@TimesheetDayAdapter, showDecimalTimes, showConsolidation, abacusSettings,
                        binding.progressBar
                )

        init {
            val linearLayoutManager = LinearLayoutManager(binding.root.context)
            linearLayoutManager.orientation = RecyclerView.VERTICAL
            with(binding.dailyItemList) {
                setHasFixedSize(true)
                adapter = itemsAdapter
                layoutManager = linearLayoutManager
            }
        }

        /**
         * A new DayBinder is built on every bind, so listeners always capture the current date and
         * items.
         */
        fun bind(holder: BouncyRecyclerViewHolder, date: Date, items: List<TimesheetItem>, timesheetManager: TimesheetManager) {
            val binding = (holder.binding as ActivityListDayBinding)
            itemsAdapter.date = date
            itemsAdapter.items = items
            itemsAdapter.notifyDataSetChanged()
            val dayBinder = DayBinder(
                    this@TimesheetDayAdapter, binding, items, date, openedDates.contains(date), BaseItem.Type.Timesheet, dayHelper,
                    showDecimalTimes, showTimesheetTimer
            )
            dayBinder.setDateHeader()
            dayBinder.setAddItemButtonIcon(BaseItem.Type.Timesheet)
            dayBinder.setAddItemButton(BaseItem.Type.Timesheet) {
                // If no free slot is found, the tap does nothing. Slot times are minutes of the
                // day: a start of 510 and an end of 570 give 08:30 and a quantity of 60 × 60 ×
                // 1000 = 3,600,000 ms.
                dayHelper.getNextFreeTimeSlot(BaseItem.Type.Timesheet, date)?.let {
                    timesheetManager.invokeWheel(
                            binding.root.context,
                            TimesheetItem().apply {
                                this.timestamp = Calendar.getInstance().apply {
                                    time = date
                                    set(Calendar.HOUR_OF_DAY, it.startTime / 60)
                                    set(Calendar.MINUTE, it.startTime % 60)
                                    set(Calendar.SECOND, 0)
                                    set(Calendar.MILLISECOND, 0)
                                }.time
                                this.quantity = (it.endTime - it.startTime) * 60 * 1000L
                            },
                    ) { wheelResult ->
                        if (wheelResult) {
                            // Passing the date keeps this day expanded after the reload.
                            refreshData(date)
                        }
                    }
                }
            }
            dayBinder.setCopyDayLongClick {
                // Each copy target is offered only when it is a different day from this one and
                // the days can be merged. The menu opens only if at least one target is offered.
                val showCopyTodayItem = !DayHelper.isToday(date) && dayHelper.canMergeDays(date, Date(), BaseItem.Type.Timesheet)
                val showCopyTomorrowItem = !DayHelper.isTomorrow(date) && dayHelper.canMergeDays(date, DayHelper.tomorrow, BaseItem.Type.Timesheet)
                val showCopyYesterdayItem = !DayHelper.isYesterday(date) && dayHelper.canMergeDays(date, DayHelper.yesterday, BaseItem.Type.Timesheet)
                if (showCopyTodayItem || showCopyTomorrowItem || showCopyYesterdayItem) {
                    PopupMenu(binding.root.context, binding.dayHeader).apply {
                        inflate(R.menu.copy_activity_item_menu)
                        menu.findItem(R.id.copyYesterday).isVisible = showCopyYesterdayItem
                        menu.findItem(R.id.copyToday).isVisible = showCopyTodayItem
                        menu.findItem(R.id.copyTomorrow).isVisible = showCopyTomorrowItem

                        setOnMenuItemClickListener { item ->

                            when (item.itemId) {
                                // Each target passes its own offset: 0 for today, 1 for tomorrow
                                // and -1 for yesterday.
                                R.id.copyToday -> timesheetManager.copyDay(date, 0)
                                R.id.copyTomorrow -> timesheetManager.copyDay(date, 1)
                                R.id.copyYesterday -> timesheetManager.copyDay(date, -1)
                            }
                            // The reload runs after any menu click, even for item ids not matched
                            // above.
                            refreshData()
                            true
                        }
                        show()
                    }
                }
            }
            // The timer state is read at bind time for the button's look, and the click handler
            // checks it again at tap time.
            dayBinder.setTimerButton(R.color.timesheets_accent, timer.isTimerOpen) {
                if (timer.isTimerOpen) {
                    val error = timer.stop()
                    when (error) {
                        Timer.TimerError.OK -> refreshData()
                        Timer.TimerError.TIMER_BAD_STATUS -> AbaNotification.showNotificationError(binding.root, error.errorMessage)
                        // The plural resource is resolved with quantity 1 and the format argument
                        // 1.
                        Timer.TimerError.TIMER_TOO_SHORT -> AbaNotification.showNotificationError(
                                binding.root, binding.root.resources.getQuantityString(error.errorMessage, 1, 1)
                        )
                        else -> {}
                    }
                } else {
                    // Any result other than OK from start is ignored without a message.
                    when (timer.start()) {
                        Timer.TimerError.OK -> refreshData()
                        else -> {}
                    }
                }
            }
        }
    }
}
