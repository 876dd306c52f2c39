/*
 * Feeds a RecyclerView with one day's timesheet entries and picks, per position, an entry row, a
 * gap row or a footer row by the layout id that each item reports. onCreateViewHolder inflates the
 * matching view binding, and ItemRow.bind hands it to bindItem, bindGap or bindFooter, which pass
 * the shared drawing work to ItemBinder and DayHelper. The owner must set items and date before
 * the list is bound, since every row reads those shared fields. Edits made through the wheel,
 * delete or copy actions report back through RefreshListListener so the owner can reload a day.
 * Booking locks and closed Ninja entries decide which actions a row offers.
 */
package ch.abacus.android.abaclik3.modules.timesheets

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import ch.abacus.abaclik3.databinding.ActivityListFooterBinding
import ch.abacus.abaclik3.databinding.ActivityListGapBinding
import ch.abacus.abaclik3.databinding.ActivityListItemBinding
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.data.BaseItem
import ch.abacus.android.abaclik3.libs.data.TimesheetItem
import ch.abacus.android.abaclik3.libs.helpers.Account
import ch.abacus.android.abaclik3.libs.helpers.SyncHelper
import ch.abacus.android.abaclik3.libs.helpers.Timer
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.modules.activities.ActivitiesListActivity
import ch.abacus.android.abaclik3.modules.activities.DayHelper
import ch.abacus.android.abaclik3.modules.activities.ItemBinder
import ch.abacus.android.abaclik3.modules.settings.AbacusSettings
import ch.abacus.android.abaclik3.utils.AbaSettingsUtils
import ch.abacus.android.abaclik3.utils.AbaUtils
import ch.abacus.android.abaclik3.utils.DateTimeUtils
import org.koin.core.KoinComponent
import org.koin.core.inject
import org.koin.core.qualifier.named
import java.util.Calendar
import java.util.Date

/**
 * The constructor values stay fixed for the adapter's lifetime. showDecimalTimes goes to each
 * row's ItemBinder and to every duration the footer formats, showConsolidation picks the footer
 * variant, and progressBar is passed unchanged into ItemBinder.bindItem.
 */
class TimesheetItemAdapter(
    private val listener: RefreshListListener,
    private val showDecimalTimes: Boolean,
    private val showConsolidation: Boolean,
    private val abacusSettings: AbacusSettings?,
    private val progressBar: ProgressBar
) : RecyclerView.Adapter<TimesheetItemAdapter.ItemRow>(), KoinComponent {

    private val accountManager: AbaCliKAccountManager by inject()

    /**
     * Taken from the Koin scope whose id and qualifier are "account_scope"; getOrCreateScope opens
     * that scope if it does not exist yet.
     */
    private val timesheetManager: TimesheetManager = getKoin()
        .getOrCreateScope("account_scope", named("account_scope"))
        .get()

    /**
     * Read once from the current account when the adapter is built; a null current account makes
     * it false. It is a var, so it only changes when someone assigns it.
     */
    var isNinjaAccount: Boolean = accountManager.getCurrentAccount()?.getTypeEnum() == AbaCliKAccount.Type.ABANINJA
    /**
     * The owner replaces this list; the adapter never calls a notify method itself. getItemCount,
     * getItemViewType and the footer's day figures all read it.
     */
    var items: List<TimesheetItem> = listOf()
    /**
     * The displayed day, defaulting to the moment of construction. Rows use it as the refresh
     * target, in the copy checks and as the base of a new footer entry's timestamp.
     */
    var date: Date = Date()
    /**
     * Only isTimerOpen is read, in the footer.
     */
    private val timer: Timer = Timer(BaseItem.Type.Timesheet)

    interface RefreshListListener {
        // The date argument names the day to reload. The default allows null, but every call in
        // this adapter passes an argument.
        fun refreshList(date: Date? = null)
    }

    /**
     * Holds any of the three bindings. Its ItemBinder and DayHelper are built once per holder and
     * are reused when the view is recycled.
     */
    inner class ItemRow(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root) {
        private val binder: ItemBinder = ItemBinder(showDecimalTimes)
        private val helper: DayHelper = DayHelper(binding.root.context)

        fun bind(items: List<TimesheetItem>, position: Int) {
            // Dispatches on the binding's concrete class, which onCreateViewHolder chose from the
            // view type; a binding of any other class binds nothing. The footer ignores position
            // and reads the adapter's whole list.
            when (binding) {
                is ActivityListItemBinding -> bindItem(binding, items[position])
                is ActivityListGapBinding -> bindGap(binding, items[position])
                is ActivityListFooterBinding -> bindFooter(binding)
            }
        }

        private fun bindItem(binding: ActivityListItemBinding, item: TimesheetItem) {
            // The lambda is the open action handed to ItemBinder. It returns early, opening
            // nothing, for an entry that lies inside the booking lock and is already processed
            // remotely. Otherwise it reloads the entry by id from TimesheetManager before opening
            // the details screen.
            binder.bindItem(binding, item, this@TimesheetItemAdapter.items, helper, abacusSettings, progressBar, {
                // PREVENT CLICKS IF EXPORT IS NOT MODIFYABLE AND LOCKS ARE ACTIVE
                if (AbaSettingsUtils.isWithinAbacusBookingLock(abacusSettings, item.timestamp) && item.statusEnum == Item.Status.REMOTE_PROCESSED) {
                    return@bindItem
                }
                ActivitiesListActivity.Companion.launchDetailsScreen(binding.root.context, timesheetManager.getItem(item.id), binding.root)
            })

            // isProjIsTimeControl gives a nullable flag, so only an explicit true hides the label.
            // Null settings, false or null show the project or the no-projects text.
            if (abacusSettings != null && abacusSettings.isProjIsTimeControl() == true) {
                binding.projectLabel.visibility = GONE
            } else {
                binding.projectLabel.text = if (item.project?.isNotBlank() == true) item.project else binding.root.resources.getString(R.string.no_projects)
            }

            // Ninja accounts show the address instead of the project
            if (isNinjaAccount) {
                binding.addressLabel.visibility = VISIBLE
                // Runs after the project block, so for Ninja accounts it overrides whatever
                // visibility that block set.
                binding.projectLabel.visibility = GONE
            } else {
                binding.addressLabel.visibility = GONE
            }

            if (item.address?.isNotBlank() == true) {
                binding.addressLabel.text = item.address
            } else {
                binding.addressLabel.text = binding.root.resources.getString(R.string.activities_no_address)
            }

            if (item.activity?.isNotBlank() == true) {
                binding.activityLabel.text = item.activity
            } else {
                binding.activityLabel.setText(binding.root.resources.getString(R.string.no_activity))
            }

            // PREVENT CLICKS IF EXPORT IS NOT MODIFYABLE AND LOCKS ARE ACTIVE
            if (!(AbaSettingsUtils.isWithinAbacusBookingLock(abacusSettings, item.timestamp) && item.statusEnum === Item.Status.REMOTE_PROCESSED)) {
                // Locked, remote-processed entries get no click listener at all. For the rest, the
                // wheel opens only if handleNinjaMutability lets the edit through, and the list
                // reloads for the adapter's date only when the wheel reports a save.
                binding.root.setOnClickListener {
                    handleNinjaMutability(item, binding.root) {
                        timesheetManager.invokeWheel(binding.root.context, item) { saved ->
                            if (saved) {
                                listener.refreshList(date)
                            }
                        }
                    }
                }
            }

            // Set status text
            AbaUtils.setItemStateToView(binding.root.context, item, binding.status, binding.error)

            // An entry that starts at minute 0 of the day or earlier gets no divider.
            binding.dividerView.visibility = if (item.startTimeInMinutes() <= 0) GONE else VISIBLE

            // Sync Button and label
            val syncHelper = SyncHelper(binding.root.context, BaseItem.Type.Timesheet)
            binding.buttonSync.iconDrawable = ContextCompat.getDrawable(binding.root.context, syncHelper.sliderIcon)
            // Sync is offered only for finished entries not yet processed remotely; the copy
            // button below needs only a set end time.
            if (item.isEndTimeSet && item.statusEnum != Item.Status.REMOTE_PROCESSED) {
                binding.buttonSync.visibility = VISIBLE
            } else {
                binding.buttonSync.visibility = GONE
            }

            if (item.isEndTimeSet) { binding.buttonCopy.visibility = VISIBLE } else { binding.buttonCopy.visibility = GONE }
            // Hide the delete button if the timesheet item is within the Abacus booking lock
            if (!AbaSettingsUtils.isWithinAbacusBookingLock(abacusSettings, item.timestamp)) {
                if (item.statusEnum === Item.Status.REMOTE_PROCESSED) {
                    if (item.account.type != Account.Type.ABANINJA) {
                        binding.buttonDelete.visibility = GONE
                    } else {
                        binding.buttonDelete.visibility = VISIBLE
                    }
                } else {
                    binding.buttonDelete.visibility = VISIBLE
                }
            } else {
                binding.buttonDelete.visibility = GONE
            }
            // The info button is hidden on every entry row.
            binding.buttonInfo.visibility = GONE

            // Closes the swipe slider before uploading so the row returns to rest; the list is not
            // refreshed here.
            binding.buttonSync.setOnClickListener {
                binding.slider.close()
                syncHelper.uploadTimesheetItem(item.id)
            }

            binding.buttonDelete.setOnClickListener {
                binding.slider.close()
                handleNinjaMutability(item, binding.root) {
                    // Reloads the entry's own day rather than the adapter's date.
                    timesheetManager.deleteTimesheetItem(item.id)
                    listener.refreshList(item.dateOnlyTimestamp())
                }
            }

            binding.buttonCopy.setOnClickListener { view ->
                var canAddActualDay = false
                var canAddForward = false
                var canAddBackward = false
                // Each target day is offered only if it differs from the displayed date and
                // DayHelper.canAddItemToDay accepts the entry there. For example, while yesterday
                // is shown, the yesterday option is false and only today and tomorrow are checked.
                canAddActualDay = if (DayHelper.isToday(date)) {
                    false
                } else {
                    helper.canAddItemToDay(Date(), item)
                }
                canAddForward = if (DayHelper.isTomorrow(date)) {
                    false
                } else {
                    helper.canAddItemToDay(DayHelper.tomorrow, item)
                }
                canAddBackward = if (DayHelper.isYesterday(date)) {
                    false
                } else {
                    helper.canAddItemToDay(DayHelper.yesterday, item)
                }

                // With no valid target, the popup is never shown and an error notification appears
                // instead.
                if (!canAddActualDay && !canAddForward && !canAddBackward) {
                    AbaNotification.showNotificationError(binding.root, R.string.activities_error_conflictcopy)
                    return@setOnClickListener
                }

                val popup = PopupMenu(view.context, view)
                popup.inflate(R.menu.copy_activity_item_menu)
                popup.menu.findItem(R.id.copyYesterday).isVisible = canAddBackward
                popup.menu.findItem(R.id.copyToday).isVisible = canAddActualDay
                popup.menu.findItem(R.id.copyTomorrow).isVisible = canAddForward
                popup.setOnMenuItemClickListener { menuItem ->
                    val addedItem = when (menuItem.itemId) {
                                        R.id.copyToday -> timesheetManager.copyTimesheetItem(item, 0)
                                        R.id.copyTomorrow -> timesheetManager.copyTimesheetItem(item, 1)
                                        R.id.copyYesterday -> timesheetManager.copyTimesheetItem(item, -1)
                                        else -> null
                                    }
                    addedItem?.let {
                        listener.refreshList(it.dateOnlyTimestamp())
                    }
                    true
                }

                popup.show()
            }
        }

        private fun bindGap(binding: ActivityListGapBinding, item: TimesheetItem) {
            // A gap row opens the wheel for the gap's own item and reloads the adapter's date once
            // it is saved.
            binder.bindGap(binding, helper, item) {
                timesheetManager.invokeWheel(binding.root.context, item) { saved ->
                    if (saved) {
                        listener.refreshList(this@TimesheetItemAdapter.date)
                    }
                }
            }
        }

        private fun bindFooter(binding: ActivityListFooterBinding) {
            // The slot comes from DayHelper over the whole list and date. Null disables the add
            // action, and its startTime and endTime are read as minutes of the day.
            val freeTime = helper.getPreviousFreeTimeSlot(this@TimesheetItemAdapter.items, this@TimesheetItemAdapter.date)
            binder.bindFooter(binding, R.color.timesheets_accent, freeTime != null, {
                if (freeTime != null) {
                    val item = TimesheetItem()
                    val startTime = Calendar.getInstance()
                    startTime.time = date
                    // Turns the slot's start minute into clock time on the displayed day;
                    // startTime 510 gives 08:30:00.000.
                    startTime[Calendar.HOUR_OF_DAY] = freeTime.startTime / 60
                    startTime[Calendar.MINUTE] = freeTime.startTime % 60
                    startTime[Calendar.SECOND] = 0
                    startTime[Calendar.MILLISECOND] = 0
                    item.timestamp = startTime.time
                    // Quantity is the slot length in milliseconds: a slot from 510 to 600 gives 90
                    // * 60000 = 5,400,000.
                    item.quantity = (freeTime.endTime - freeTime.startTime) * DateUtils.MINUTE_IN_MILLIS
                    timesheetManager.invokeWheel(binding.root.context, item) { saved ->
                        if (saved) {
                            listener.refreshList(this@TimesheetItemAdapter.date)
                        }
                    }
                }
            })

            // Activity figures come from this adapter's items, while the in/out figures are
            // fetched by type through DayHelper for the same date.
            val dayStart = helper.getDayStart(this@TimesheetItemAdapter.items, this@TimesheetItemAdapter.date)
            val dayEnd = helper.getDayEnd(this@TimesheetItemAdapter.items, this@TimesheetItemAdapter.date)
            val dayTotal = helper.getDayTotal(this@TimesheetItemAdapter.items, this@TimesheetItemAdapter.date)
            val dayInOutTimesStart = helper.getDayStart(BaseItem.Type.InOut, this@TimesheetItemAdapter.date)
            val dayInOutTimesEnd = helper.getDayEnd(BaseItem.Type.InOut, this@TimesheetItemAdapter.date)
            val dayInOutTimesTotal = helper.getDayTotal(BaseItem.Type.InOut, this@TimesheetItemAdapter.date)

            // InOutTimes
            binding.firstHeader.text = itemView.context.resources.getText(R.string.activities_in_out)
            binding.firstTotal.text = DateTimeUtils.formatMinutes(dayInOutTimesTotal, showDecimalTimes)

            // Activity Times
            binding.secondTotal.text = DateTimeUtils.formatMinutes(dayTotal, showDecimalTimes)

            // Differences
            binding.differenceTotal.text = DateTimeUtils.formatMinutes(dayTotal - dayInOutTimesTotal, showDecimalTimes)

            // Activities start/end values
            binding.secondSpan.text = String.format(binding.firstRow.context.getString(R.string.three_placeholders_formatted), DateTimeUtils.formatMinutes(dayStart), binding.firstRow.context.getString(R.string.unicode_arrow), DateTimeUtils.formatMinutes(dayEnd))

            // In/Out start/end values
            binding.firstSpan.text = String.format(binding.firstRow.context.getString(R.string.three_placeholders_formatted), DateTimeUtils.formatMinutes(dayInOutTimesStart), binding.firstRow.context.getString(R.string.unicode_arrow), DateTimeUtils.formatMinutes(dayInOutTimesEnd))

            // Hide the add button if today's timer is running or the day has no booked minutes
            if ((DayHelper.isToday(date) && timer.isTimerOpen) || dayTotal == 0) {
                binding.addButtonContainer.visibility = View.GONE
            }

            // ShowTimeConsolidation
            if (showConsolidation) {
                binding.firstRow.visibility = View.VISIBLE
                binding.thirdRow.visibility = View.VISIBLE
                binding.secondSpan.visibility = View.VISIBLE

                // With consolidation on but no booked activity minutes, only the in/out part
                // remains. The activity header and span, the difference, the divider and the first
                // row are hidden.
                if (dayTotal == 0) {
                    binding.secondHeader.visibility = View.GONE
                    binding.secondSpan.visibility = View.GONE
                    binding.differenceHeader.visibility = View.GONE
                    binding.differenceTotal.visibility = View.GONE
                    binding.divider.visibility = View.GONE
                    binding.firstRow.visibility = View.GONE
                } else {
                    binding.secondHeader.visibility = VISIBLE
                    binding.secondSpan.visibility = VISIBLE
                    binding.secondTotal.visibility = View.VISIBLE
                    binding.differenceHeader.visibility = VISIBLE
                    binding.differenceTotal.visibility = View.VISIBLE
                    binding.divider.visibility = View.VISIBLE
                    binding.firstRow.visibility = View.VISIBLE
                }
            } else {
                // Without consolidation, the first and third rows, the divider and the activity
                // span are hidden whatever the totals.
                binding.firstRow.visibility = View.GONE
                binding.thirdRow.visibility = View.GONE
                binding.divider.visibility = View.GONE
                binding.secondSpan.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemRow {
        // Matches the view type against the layout ids from getItemViewType, and any id other than
        // gap or footer inflates an entry row. attachToRoot is false because RecyclerView attaches
        // the view itself.
        val binding = when (viewType) {
            BaseItem.ActivityType.Gap.layout -> ActivityListGapBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            BaseItem.ActivityType.Footer.layout -> ActivityListFooterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            else -> ActivityListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        }
        return ItemRow(binding)
    }

    /**
     * The view type is the layout id of the item's activity type, which lets onCreateViewHolder
     * compare it with those ids.
     */
    override fun getItemViewType(position: Int): Int = items[position].getActivityType().layout

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ItemRow, position: Int) {
        holder.bind(items, position)
    }

    // Closed Ninja items cannot be modified
    private fun handleNinjaMutability(item: TimesheetItem, view: View, function: () -> Unit) {
        // Blocks the action with a notification only for closed entries of Ninja accounts; every
        // other entry runs the action at once.
        if (item.account.type == Account.Type.ABANINJA && item.account.type == Account.Type.ABANINJA && item.isClosed) {
            AbaNotification.showNotification(view, R.string.validation_ninja_closed)
        } else {
            function()
        }
    }
}
