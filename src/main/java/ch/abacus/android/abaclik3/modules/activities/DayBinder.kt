/*
 * Builds and wires one day section of an activity list from a view binding, its items and its
 * date. The constructor does all of the state setup at once: it decides expanded or collapsed,
 * sets the visibility of the divider, item list, add button, timer button, total and arrow, and
 * fills in the day total. For days other than today it also installs a click handler that flips
 * the state and reports it to DayToggleListener. The owner calls the remaining setters afterwards
 * to fill the header, attach callbacks and style the add and timer buttons, while DayHelper
 * supplies the date tests, the day end and the total.
 */
package ch.abacus.android.abaclik3.modules.activities

import android.content.res.ColorStateList
import android.view.View
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import ch.abacus.abaclik3.databinding.ActivityListDayBinding
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.data.BaseItem
import ch.abacus.android.abaclik3.libs.helpers.Timer
import ch.abacus.android.abaclik3.modules.settings.AbacusSettings
import ch.abacus.android.abaclik3.utils.DateTimeUtils
import ch.abacus.android.abaclik3.utils.handleCollapseExpandState
import ch.abacus.android.abaclik3.utils.toggleArrow
import java.util.Date

/**
 * Binds one day row: header, expand/collapse state, add and timer buttons, and the day total. A
 * row starts expanded when it is today or opened.
 */
class DayBinder(
    private val listener: DayToggleListener,
    val binding: ActivityListDayBinding,
    val items: List<BaseItem>,
    val date: Date,
    opened: Boolean,
    itemType: BaseItem.Type,
    private val dayHelper: DayHelper,
    showDecimalTimes: Boolean,
    showTimer: Boolean = true,
    abacusSettingsRestrictionMode: AbacusSettings.ProjInOut = AbacusSettings.ProjInOut.MANUAL
) {

    /**
     * Called only from the row click handler, so it fires only for days other than today, and it
     * always receives the row's own date.
     */
    interface DayToggleListener {
        fun dayExpanded(date: Date)
        fun dayCollapsed(date: Date)
    }

    init {
        // Today is forced open whatever opened says; for example, opened=false on today still
        // gives a VISIBLE list and a GONE total.
        val expand = DayHelper.isToday(date) || opened
        val expandVisibility = if (expand) View.VISIBLE else View.GONE
        val collapseVisibility = if (expand) View.GONE else View.VISIBLE
        // INVISIBLE rather than GONE keeps the arrow's space in the layout on today, where the row
        // cannot be toggled.
        val switchVisibility = if (DayHelper.isToday(date)) View.INVISIBLE else View.VISIBLE
        // The arrow follows opened alone, not expand; on today the switch is hidden anyway.
        if (opened) {
            toggleArrow(binding.entryListSwitch, true)
        } else {
            toggleArrow(binding.entryListSwitch, false)
        }

        val timer = Timer(itemType)

        binding.divider.visibility = expandVisibility
        binding.dailyItemList.visibility = expandVisibility
        // Adding is only offered while the day still ends before 23:55
        binding.addButtonContainer.visibility =
                when(abacusSettingsRestrictionMode) {
                    // Read-only and stopwatch modes hide adding whether or not the day is
                    // expanded.
                    AbacusSettings.ProjInOut.READONLY, AbacusSettings.ProjInOut.STOPWATCH -> View.GONE
                    else -> {
                        if (expandVisibility == View.VISIBLE
                            &&  dayHelper.getDayEnd(items, date) < 1435) View.VISIBLE else View.GONE
                    }
                }
        // On today, an open timer overrides the rule above and hides adding.
        if (DayHelper.isToday(date) && timer.isTimerOpen)
            binding.addButtonContainer.visibility = View.GONE
        // Shown only on today when the timer does not block the day's items; showTimer=false then
        // hides it in every case.
        binding.timerButton.visibility = if (DayHelper.isToday(date) && !timer.isTimerBlocked(items)) View.VISIBLE else View.GONE
        if (!showTimer)
            binding.timerButton.visibility = View.GONE

        binding.totalTime.visibility = collapseVisibility
        binding.entryListSwitch.visibility = switchVisibility

        if (!DayHelper.isToday(date)) {
            binding.root.setOnClickListener(object: View.OnClickListener {
                override fun onClick(p0: View?) {
                    // The divider's visibility is the only record of the expanded state: it is
                    // flipped first and every later line in this handler reads it, so this step
                    // must stay first.
                    binding.divider.visibility = oppositeVisibility(binding.divider.visibility)
                    handleCollapseExpandState(binding.divider.visibility, binding.dailyItemList)
                    binding.addButtonContainer.visibility =
                        when(abacusSettingsRestrictionMode) {
                            AbacusSettings.ProjInOut.READONLY, AbacusSettings.ProjInOut.STOPWATCH -> View.GONE
                            else -> {
                                if (binding.divider.visibility == View.VISIBLE
                                    &&  dayHelper.getDayEnd(items, date) < 1435) View.VISIBLE else View.GONE
                            }
                        }
                    if (timer.isTimerOpen && DayHelper.isToday(date)) binding.addButtonContainer.visibility = View.GONE
                    // The total shows only while collapsed, the inverse of the divider.
                    binding.totalTime.visibility = oppositeVisibility(binding.divider.visibility)
                    if (binding.divider.visibility == View.VISIBLE) {
                        listener.dayExpanded(date)
                        toggleArrow(binding.entryListSwitch, true)
                    } else {
                        listener.dayCollapsed(date)
                        toggleArrow(binding.entryListSwitch, false)
                    }
                }
            })
        } else {
            // Today's row cannot be toggled; the empty listener replaces any handler left on the
            // reused root view.
            binding.root.isClickable = false
            binding.root.setOnClickListener {}
        }
        // Computed once here from items and date; expanding or collapsing the row does not
        // recompute it.
        binding.totalTime.text = DateTimeUtils.formatMinutes(dayHelper.getDayTotal(items, date), showDecimalTimes)
    }

    /**
     * Returning true marks the long press as consumed, so no click follows it.
     */
    fun setCopyDayLongClick(callback: () -> Unit) {
        binding.root.setOnLongClickListener {
            callback.invoke()
            true
        }
    }

    /**
     * Relative labels are checked in the order today, tomorrow, yesterday; any other date falls
     * back to BaseItem's DATEFORMAT_EEEddMMMM formatting, and only today gets the highlighted text
     * style.
     */
    fun setDateHeader() {
        binding.apply {
            headerDate.text = if (DayHelper.isToday(date)) {
                root.context.getText(R.string.activities_today)
            } else if (DayHelper.isTomorrow(date)) {
                root.context.getText(R.string.activities_tomorrow)
            } else if (DayHelper.isYesterday(date)) {
                root.context.getText(R.string.activities_yesterday)
            } else {
                BaseItem().getFormattedTimestamp(BaseItem.DATEFORMAT_EEEddMMMM, date)
            }
            if (DayHelper.isToday(date)) {
                TextViewCompat.setTextAppearance(headerDate, R.style.ActivitiesDayHeader_Today)
            } else {
                TextViewCompat.setTextAppearance(headerDate, R.style.ActivitiesDayHeader)
            }
        }
    }

    /**
     * backgroundColor is a color resource id resolved through ContextCompat, not a color value. An
     * open timer shows the progress bar reset to 0 and a stop icon, while a closed one shows play
     * and hides the bar; the click listener is replaced on every call.
     */
    fun setTimerButton(backgroundColor: Int, isTimerOpen: Boolean, callback: () -> Unit) {
        binding.apply {
            timerButton.setCardBackgroundColor(ContextCompat.getColor(timerButton.context, backgroundColor))
            if (isTimerOpen) {
                progressBar.visibility = View.VISIBLE
                progressBar.progress = 0
                tileButton.setIconResource(R.drawable.ic_action_stop)
            } else {
                tileButton.setIconResource(R.drawable.ic_action_play)
                stopTimerAnimation(progressBar)
            }

            timerButton.setOnClickListener { callback.invoke() }
        }
    }

    private fun stopTimerAnimation(bar: ProgressBar) {
        bar.apply {
            progress = 0
            visibility = View.GONE
        }
    }

    /**
     * Only Timesheet and InOut get a tint; any other type leaves the button's current tint in
     * place.
     */
    fun setAddItemButtonIcon(type: BaseItem.Type) {
        when (type) {
            BaseItem.Type.Timesheet -> ViewCompat.setBackgroundTintList(binding.buttonAddItem, ColorStateList.valueOf(
                ContextCompat.getColor(binding.root.context, R.color.timesheets_accent)
            ))
            BaseItem.Type.InOut -> ViewCompat.setBackgroundTintList(binding.buttonAddItem, ColorStateList.valueOf(
                ContextCompat.getColor(binding.root.context, R.color.in_out_accent)
            ))
            else -> {}
        }
    }

    /**
     * Tints the button for the type first, then sets the click callback, replacing any earlier
     * one.
     */
    fun setAddItemButton(type: BaseItem.Type, callback: () -> Unit) {
        setAddItemButtonIcon(type)
        binding.buttonAddItem.setOnClickListener {
            callback.invoke()
        }
    }


    /**
     * Any value other than VISIBLE, INVISIBLE included, maps to VISIBLE; for example, GONE becomes
     * VISIBLE and VISIBLE becomes GONE.
     */
    fun oppositeVisibility(visibility: Int): Int {
        if (visibility == View.VISIBLE) return View.GONE
        return View.VISIBLE
    }

}
