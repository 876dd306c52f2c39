/*
 * Feeds a RecyclerView with the in/out time entries of one day. Each InOutItem becomes an entry
 * row, a gap row or a closing footer row, picked by the layout id of its activity type. The owner
 * assigns items and date. Every row reads both, and the footer compares totals for the whole list
 * against the working-hours plan for date. Row actions go through InOutManager to open, edit, copy
 * or delete entries, and each change is reported through RefreshListListener so the owner can
 * reload a day. The AbacusSettings restriction mode hides or blocks editing in READONLY and
 * STOPWATCH modes.
 */
package ch.abacus.android.abaclik3.modules.inout

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import ch.abacus.abaclik3.databinding.ActivityListFooterBinding
import ch.abacus.abaclik3.databinding.ActivityListGapBinding
import ch.abacus.abaclik3.databinding.ActivityListItemBinding
import ch.abacus.android.abaclik2.activity.workinghours.ManageWorkinghours
import ch.abacus.android.abaclik2.activity.workinghours.WorkingHours
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.data.BaseItem
import ch.abacus.android.abaclik3.libs.data.InOutItem
import ch.abacus.android.abaclik3.libs.helpers.Account
import ch.abacus.android.abaclik3.libs.helpers.Timer
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.modules.activities.ActivitiesListActivity
import ch.abacus.android.abaclik3.modules.activities.DayHelper
import ch.abacus.android.abaclik3.modules.activities.ItemBinder
import ch.abacus.android.abaclik3.modules.expenses.InOutInfoDialog
import ch.abacus.android.abaclik3.modules.settings.AbacusSettings
import ch.abacus.android.abaclik3.utils.AbaSettingsUtils
import ch.abacus.android.abaclik3.utils.AbaUtils
import ch.abacus.android.abaclik3.utils.DateTimeUtils
import java.util.Calendar
import java.util.Date
import org.koin.core.KoinComponent
import org.koin.core.qualifier.named

/**
 * showDecimalTimes reaches ItemBinder and every DateTimeUtils.formatMinutes call here,
 * showConsolidation only switches footer rows, and progressBar is handed on to the item binder.
 */
class InOutItemAdapter (
    private val listener: RefreshListListener,
    private val showDecimalTimes: Boolean,
    private val showConsolidation: Boolean,
    private val abacusSettings: AbacusSettings?,
    private val progressBar: ProgressBar
) : RecyclerView.Adapter<InOutItemAdapter.ItemRow>(), KoinComponent {

    /**
     * Resolved once per adapter from the Koin scope with id account_scope, creating that scope if
     * it does not exist yet; every entry read and write in this adapter goes through it.
     */
    private val inOutManager: InOutManager = getKoin().getOrCreateScope("account_scope", named("account_scope")).get()
    /**
     * Only read in the footer, to hide the add button for today while a timer of the in/out type
     * is open.
     */
    private val timer = Timer(BaseItem.Type.InOut)

    /**
     * Replaced as a whole by the owner; nothing in this adapter calls a notify method, so the
     * owner has to notify after assigning.
     */
    var items: List<InOutItem> = listOf()
    /**
     * The day on display: it feeds footer totals and the copy targets, and it is the day passed to
     * refreshList after wheel edits.
     */
    var date: Date = Date()
    /**
     * viewType is the layout id from getItemViewType, so Gap and Footer each get their own binding
     * and every other activity type falls back to the regular entry row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemRow {
        val binding: ViewBinding
        when (viewType) {
            BaseItem.ActivityType.Gap.layout -> {
                binding = ActivityListGapBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            }
            BaseItem.ActivityType.Footer.layout -> {
                binding = ActivityListFooterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            }
            else -> {
                binding = ActivityListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            }
        }
        return ItemRow(binding)
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].activityType.layout
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ItemRow, position: Int) {
        holder.bind(items, position)
    }

    /**
     * Called after each successful change with the day to reload: the list's date, a deleted
     * entry's day or a copy's day.
     */
    interface RefreshListListener {
        fun refreshList(date: Date? = null)
    }

    /**
     * Falls back to MANUAL when no settings were given, otherwise asks the settings with MANUAL as
     * default; it is re-evaluated on every check rather than cached.
     */
    fun getAbacusSettingsRestrictionMode(): AbacusSettings.ProjInOut {
        return abacusSettings?.let { it.getProjInOut(AbacusSettings.ProjInOut.MANUAL)!! } ?: AbacusSettings.ProjInOut.MANUAL
    }

    /**
     * The condition reduces to an ABANINJA account whose item is closed: such items only get the
     * notification, all others run function at once.
     */
    private fun handleNinjaMutability(item: InOutItem, view: View, function: () -> Unit) {
        if (item.account.type == Account.Type.ABANINJA && (item.account.type != Account.Type.ABANINJA || item.isClosed)) {
            AbaNotification.showNotification(view, R.string.validation_ninja_closed)
        } else {
            function()
        }
    }

    /**
     * Each row owns its own ItemBinder and DayHelper built from the row's context; bind dispatches
     * on the concrete binding type made in onCreateViewHolder.
     */
    inner class ItemRow(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root) {
        private val binder: ItemBinder = ItemBinder(showDecimalTimes)
        private val helper: DayHelper
        init {
            helper = DayHelper(binding.root.context)
        }

        fun bind(items: List<InOutItem>, position: Int) {
            when (binding) {
                is ActivityListItemBinding -> bindItem(binding, items[position])
                is ActivityListGapBinding -> bindGap(binding, items[position])
                is ActivityListFooterBinding -> bindFooter(binding)
            }
        }

        private fun bindItem(binding: ActivityListItemBinding, item: InOutItem) {
            // Handed to the binder as the click action; it does nothing in READONLY or STOPWATCH
            // mode, or for an ended entry that is processed remotely and falls inside the booking
            // lock, and otherwise opens details with the entry reloaded by id.
            binder.bindItem(binding, item, items, helper, abacusSettings, progressBar) {
                if (getAbacusSettingsRestrictionMode() == AbacusSettings.ProjInOut.READONLY
                    || getAbacusSettingsRestrictionMode() == AbacusSettings.ProjInOut.STOPWATCH
                    || (AbaSettingsUtils.isWithinAbacusBookingLock(abacusSettings, item.timestamp) && item.statusEnum == Item.Status.REMOTE_PROCESSED && item.isEndTimeSet)) {
                    // discard click action
                } else {
                    ActivitiesListActivity.launchDetailsScreen(binding.root.context, inOutManager.getItem(item.id), binding.root)
                }
            }
            // Project, activity, address and sync parts of the shared row layout do not apply to
            // in/out entries, so they are hidden on every bind.
            binding.projectLabel.visibility = View.GONE
            binding.activityLabel.visibility = View.GONE
            binding.addressLabel.visibility = View.GONE
            binding.buttonSync.visibility = View.GONE
            // An entry starting at minute 0, midnight, gets no divider.
            if (item.startTimeInMinutes() > 0) binding.dividerView.visibility = View.VISIBLE else binding.dividerView.visibility = View.GONE
            binding.buttonInfo.visibility = if (item.infoStart != null || item.infoEnd != null) View.VISIBLE else View.GONE
            // Copy is offered only for entries with an end time, and never in READONLY or
            // STOPWATCH mode.
            binding.buttonCopy.visibility = when (getAbacusSettingsRestrictionMode()) {
                AbacusSettings.ProjInOut.READONLY,
                AbacusSettings.ProjInOut.STOPWATCH -> View.GONE
                else -> if (item.isEndTimeSet) View.VISIBLE else View.GONE
            }
            binding.buttonDelete.visibility = when (getAbacusSettingsRestrictionMode()) {
                AbacusSettings.ProjInOut.READONLY,
                AbacusSettings.ProjInOut.STOPWATCH -> View.GONE
                else -> View.VISIBLE
            }
            // Runs after the mode check, so a locked, remotely processed entry loses delete even
            // in MANUAL mode.
            if (AbaSettingsUtils.isWithinAbacusBookingLock(abacusSettings, item.timestamp) && item.statusEnum == Item.Status.REMOTE_PROCESSED) binding.buttonDelete.visibility = View.GONE
            // The row opens the time wheel only under the same three rules that keep delete
            // visible; otherwise no listener is set here.
            if (getAbacusSettingsRestrictionMode() != AbacusSettings.ProjInOut.READONLY
                && getAbacusSettingsRestrictionMode() != AbacusSettings.ProjInOut.STOPWATCH
                && !(AbaSettingsUtils.isWithinAbacusBookingLock(abacusSettings, item.timestamp) && item.statusEnum == Item.Status.REMOTE_PROCESSED)) {
                binding.root.setOnClickListener { handleNinjaMutability(item, binding.root) {
                        // The wheel reports true on a saved change, which reloads the list's day.
                        inOutManager.invokeWheel(binding.root.context, item) {
                            if (it) listener.refreshList(date)
                        }
                    }
                }
            }
            AbaUtils.setItemStateToView(binding.root.context, item, binding.status, binding.error)
            // The slider is closed first so the row is back in place before the entry disappears.
            binding.buttonDelete.setOnClickListener {
                binding.slider.close()
                handleNinjaMutability(item, binding.root) {
                    // The entry is marked FLAGGED and written through updateInOutItem before
                    // deleteInOutItem, then the entry's own day is reloaded.
                    item.statusEnum = Item.Status.FLAGGED
                    inOutManager.updateInOutItem(item, flaggedStatus = false)
                    inOutManager.deleteInOutItem(item)
                    listener.refreshList(item.dateOnlyTimestamp())
                }
            }
            binding.buttonCopy.setOnClickListener {
                // A target day is offered only if the list is not already showing that day and
                // DayHelper says the entry fits there; viewing today with a fit only tomorrow
                // leaves just Copy tomorrow visible.
                val canBePastedToToday: Boolean = DayHelper.run { !isToday(date) && helper.canAddItemToDay(Date(), item) }
                val canBePastedToTomorrow: Boolean = DayHelper.run { !isTomorrow(date) && helper.canAddItemToDay(tomorrow, item) }
                val canBePastedToYesterday: Boolean = DayHelper.run { !isYesterday(date) && helper.canAddItemToDay(yesterday, item) }
                // With no valid target an error is shown instead of an empty menu.
                if (!canBePastedToToday && !canBePastedToTomorrow && !canBePastedToYesterday) {
                    AbaNotification.showNotificationError(binding.root, R.string.activities_error_conflictcopy)
                } else {
                    val popup = PopupMenu(it.context, it)
                    popup.inflate(R.menu.copy_activity_item_menu)
                    popup.menu.findItem(R.id.copyYesterday).isVisible = canBePastedToYesterday
                    popup.menu.findItem(R.id.copyToday).isVisible = canBePastedToToday
                    popup.menu.findItem(R.id.copyTomorrow).isVisible = canBePastedToTomorrow
                    // Menu ids map to day offsets relative to today: copyToday 0, copyTomorrow 1,
                    // copyYesterday -1; the click is always reported as handled.
                    popup.setOnMenuItemClickListener { menuItem ->
                        val copiedItem = when (menuItem.itemId) {
                            R.id.copyToday -> inOutManager.copyInOutItem(item, 0)
                            R.id.copyTomorrow -> inOutManager.copyInOutItem(item, 1)
                            R.id.copyYesterday -> inOutManager.copyInOutItem(item, -1)
                            else -> null
                        }
                        // Reloads the copy's day, so the list can jump there; an unknown menu id
                        // gives null and skips the reload.
                        copiedItem?.let { listener.refreshList(it.dateOnlyTimestamp()) }
                        return@setOnMenuItemClickListener true
                    }
                    popup.show()
                }
            }
            binding.buttonInfo.setOnClickListener { view ->
                binding.slider.close()
                // Opens the info dialog for this entry; the button is only visible when start or
                // end info exists.
                InOutInfoDialog.newInstance(item).display(view.context)
            }
        }

        private fun bindGap(binding: ActivityListGapBinding, item: InOutItem) {
            // A gap is clickable only outside READONLY and STOPWATCH and outside the booking lock,
            // where the wheel opens with the gap item.
            binder.bindGap(binding, helper, item) {
                if (getAbacusSettingsRestrictionMode() != AbacusSettings.ProjInOut.READONLY
                    && getAbacusSettingsRestrictionMode() != AbacusSettings.ProjInOut.STOPWATCH) {
                    if (!AbaSettingsUtils.isWithinAbacusBookingLock(abacusSettings, item.timestamp)) {
                        inOutManager.invokeWheel(binding.root.context, item) {
                            if (it) listener.refreshList(date)
                        }
                    }
                }
            }
        }

        private fun bindFooter(binding: ActivityListFooterBinding) {
            binding.secondHeader.text = binding.root.context.resources.getText(R.string.activities_in_out)
            // Found from all items of the day; null disables the add action in the binder.
            val previousFreeTimeSlot: DayHelper.TimeSlot? = helper.getPreviousFreeTimeSlot(items, date)
            binder.bindFooter(binding, R.color.in_out_accent, previousFreeTimeSlot != null) {
                if (previousFreeTimeSlot != null) {
                    val newItem = InOutItem()
                    val calendar = Calendar.getInstance()
                    calendar.time = date
                    // startTime is in minutes: 510 gives 08:30:00.000 on the list's date.
                    calendar[Calendar.HOUR_OF_DAY] = previousFreeTimeSlot.startTime / 60
                    calendar[Calendar.MINUTE] = previousFreeTimeSlot.startTime % 60
                    calendar[Calendar.SECOND] = 0
                    calendar[Calendar.MILLISECOND] = 0
                    newItem.timestamp = calendar.time

                    // Duration in milliseconds: a slot from 510 to 600 gives 90 minutes, 90 ×
                    // 60000 = 5400000.
                    newItem.quantity = (previousFreeTimeSlot.endTime - previousFreeTimeSlot.startTime) * DateUtils.MINUTE_IN_MILLIS
                    inOutManager.invokeWheel(binding.root.context, newItem) {
                        if (it) listener.refreshList(date)
                    }
                }
            }
            // Shift span runs from the first plan slot's start to the last slot's end, while the
            // duration adds up each slot: 480–720 and 780–1020 give span 08:00 to 17:00 but 480
            // minutes, skipping the break.
            val currentWorkingDay: List<WorkingHours> = ManageWorkinghours.getWorkingDay(date)
            val shiftStart = currentWorkingDay[0].startTime
            val shiftEnd = currentWorkingDay[currentWorkingDay.size - 1].endTime
            var shiftDuration = 0
            for (timeSlot in currentWorkingDay) {
                shiftDuration += timeSlot.endTime - timeSlot.startTime
            }
            val dayStart = helper.getDayStart(items, date)
            val dayEnd = helper.getDayEnd(items, date)
            val dayTotal = helper.getDayTotal(items, date)
            binding.secondTotal.text = DateTimeUtils.formatMinutes(dayTotal, showDecimalTimes)
            binding.firstTotal.text = DateTimeUtils.formatMinutes(shiftDuration, showDecimalTimes)
            // Worked minus planned: 450 worked against 480 planned shows -30 in the chosen format.
            binding.differenceTotal.text = DateTimeUtils.formatMinutes(dayTotal - shiftDuration, showDecimalTimes)
            binding.firstSpan.text = String.format(binding.root.context.getString(R.string.three_placeholders_formatted), DateTimeUtils.formatMinutes(shiftStart), binding.root.context.getString(R.string.unicode_arrow), DateTimeUtils.formatMinutes(shiftEnd))
            binding.secondSpan.text = String.format(binding.root.context.getString(R.string.three_placeholders_formatted), DateTimeUtils.formatMinutes(dayStart), binding.root.context.getString(R.string.unicode_arrow), DateTimeUtils.formatMinutes(dayEnd))

            // && binds tighter than ||, so the button hides when a timer is open today, or on any
            // day with no time recorded.
            if (DayHelper.isToday(date) && timer.isTimerOpen || dayTotal == 0) {
                binding.addButtonContainer.visibility = View.GONE
            } else binding.addButtonContainer.visibility = View.VISIBLE
            // READONLY and STOPWATCH always hide it; other modes keep the choice made just above.
            binding.addButtonContainer.visibility = when (getAbacusSettingsRestrictionMode()) {
                AbacusSettings.ProjInOut.READONLY,
                AbacusSettings.ProjInOut.STOPWATCH -> View.GONE
                else -> binding.addButtonContainer.visibility
            }
            // Without consolidation only the day's own totals remain; with it the plan row and
            // difference appear, unless nothing was recorded.
            if (showConsolidation) {
                binding.firstRow.visibility = View.VISIBLE
                binding.thirdRow.visibility = View.VISIBLE
                binding.secondSpan.visibility = View.VISIBLE
                // With a zero total the plan comparison and the recorded span are pointless, so
                // only the total stays visible.
                if (dayTotal == 0) {
                    binding.secondHeader.visibility = View.GONE
                    binding.secondSpan.visibility = View.GONE
                    binding.secondTotal.visibility = View.VISIBLE
                    binding.differenceTotal.visibility = View.GONE
                    binding.differenceHeader.visibility = View.GONE
                    binding.divider.visibility = View.GONE
                    binding.firstRow.visibility = View.GONE
                } else {
                    binding.secondHeader.visibility = View.VISIBLE
                    binding.secondSpan.visibility = View.VISIBLE
                    binding.secondTotal.visibility = View.VISIBLE
                    binding.differenceTotal.visibility = View.VISIBLE
                    binding.differenceHeader.visibility = View.VISIBLE
                    binding.divider.visibility = View.VISIBLE
                    binding.firstRow.visibility = View.VISIBLE
                }
            } else {
                binding.firstRow.visibility = View.GONE
                binding.thirdRow.visibility = View.GONE
                binding.divider.visibility = View.GONE
                binding.secondSpan.visibility = View.GONE
            }
        }
    }
}
