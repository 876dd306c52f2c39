package ch.abacus.android.abaclik3.libs.helpers

import android.Manifest
import ch.abacus.android.abaclik2.data.Item.Status.*
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.data.BaseItem
import ch.abacus.android.abaclik3.libs.data.BaseItem.Type
import ch.abacus.android.abaclik3.libs.data.BaseItem.Type.InOut
import ch.abacus.android.abaclik3.libs.data.BaseItem.Type.Timesheet
import ch.abacus.android.abaclik3.libs.data.InOutItem
import ch.abacus.android.abaclik3.libs.data.TimesheetItem
import ch.abacus.android.abaclik3.libs.data.ZoneItem
import ch.abacus.android.abaclik3.modules.activities.DayHelper
import ch.abacus.android.abaclik3.modules.inout.InOutManager
import ch.abacus.android.abaclik3.modules.timesheets.TimesheetManager
import org.koin.core.KoinComponent
import org.koin.core.inject
import org.koin.core.qualifier.named
import kotlin.math.min

/**
 * Manages timers (starts timer if there is no timer - stops timer if there is a timer)
 */
class Timer(val type: Type) : KoinComponent {
    /**
     * Both managers come from the "account_scope" Koin scope, which is created if it does not
     * exist yet.
     */
    private val timesheetManager: TimesheetManager =
        getKoin().getOrCreateScope("account_scope", named("account_scope"))
            .get()
    private val inOutManager: InOutManager =
        getKoin().getOrCreateScope("account_scope", named("account_scope")).get()

    // Injected by Koin
    private val permissionsHelper: PermissionsHelper by inject()

    /**
     * Throws IllegalArgumentException at construction, so the else branches below are never
     * reached.
     */
    init {
        require(type == Timesheet || type == InOut) { "Type has to be either BaseItem.Type.Timesheet or BaseItem.Type.InOut" }
    }

    enum class TimerError(val errorMessage: Int) {
        OK(0), // No error occurred
        TIMER_RUNNING(R.string.timererror_running), // There is a timer already running
        TIMER_BLOCKED(R.string.timererror_blocked), // A new timer can not be started because there is already a timer set at this time
        TIMER_BAD_STATUS(R.string.timererror_badstatus), // The timer can not be stopped because it is in an invalid status
        TIMER_TOO_SHORT(R.plurals.timererror_tooshort), // The timer can not be stopped because it is too short
        DATABASE_ERROR(R.string.timererror_dberror), // General database error (for instance: could not insert timer in the database)
        NO_TIMER(R.string.timererror_notimer), // There is no timer that could be stopped
        UNKNOWN(R.string.timererror_unknown) // Unknown error (should not happen)
    }

    val permissions: Array<String> = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION)

    companion object {
        // 60,000 ms = 1 minute; used as the default minimum length in stop().
        const val MIN_TIMER_LENGTH_IN_MILLISECONDS: Long = 60000L
        // 43,200,000 ms = 12 hours.
        const val DEFAULT_ZONE_MAX_LENGTH_IN_MILLISECONDS: Long = 43200000L
        // 86,340,000 ms = 23 h 59 min; upper bound for a stored quantity.
        const val MAX_TIMER_LENGTH_IN_MILLISECONDS: Long = 86340000L
    }

    fun start(): TimerError {
        return start(null)
    }

    /**
     * Starts a timer for the provided type and zone
     * @param zone Zone to be associated with the timer (may be null)
     */
    fun start(zone: ZoneItem?): TimerError {
        // The running check comes first, so an open timer reports TIMER_RUNNING rather than
        // TIMER_BLOCKED.
        if (isTimerOpen) return TimerError.TIMER_RUNNING
        if (this.isTimerBlocked) return TimerError.TIMER_BLOCKED
        var result: Long? = null
        when (type) {
            Timesheet -> {
                val timesheetItem = TimesheetItem()
                zone?.let { timesheetItem.zone = zone }
                result = timesheetManager.insertTimesheetItem(timesheetItem, false)
            }
            InOut -> {
                val inOutItem = InOutItem()
                zone?.let { inOutItem.zone = zone }
                // Location handling uses the id returned by the insert and runs only when the
                // insert succeeded.
                result = inOutManager.insertInOutItem(inOutItem, true)
                result?.let {
                    if (permissionsHelper.isPermissionGranted(permissions, false)) {
                        inOutManager.saveItemWithCurrentLocation(it)
                    } else {
                        // Flag item because we don't have the permission to store the location
                        inOutManager.flagItem(it, true)
                    }
                }
            }
            else -> {
            }
        }
        // A null id from the insert means the item was not stored.
        return if (result == null) TimerError.DATABASE_ERROR else TimerError.OK
    }

    fun stop(): TimerError {
        return stop(MIN_TIMER_LENGTH_IN_MILLISECONDS)
    }

    /**
     * Stops the provided timer for the provided type
     * @param minTimerLength Defines what millisecond threshold a timer must have to be considered a valid timer
     */
    fun stop(minTimerLength: Long): TimerError {
        // No timer running? Return error
        val timerItem = timer ?: return TimerError.NO_TIMER
        // Some checks
        // Is timer long enough? (no check if the quantity is already set)
        if (timerItem.quantity == null && System.currentTimeMillis() - timerItem.timestamp.time < minTimerLength) {
            return TimerError.TIMER_TOO_SHORT
        }
        // Does the status allow the timer to be stopped?
        if (isInvalidStatus) {
            return TimerError.TIMER_BAD_STATUS
        }
        // Set quantity
        timerItem.quantity = min(System.currentTimeMillis() - timerItem.timestamp.time, MAX_TIMER_LENGTH_IN_MILLISECONDS)
        // Stop timer for the corresponding type
        when (type) {
            Timesheet -> return if (!timesheetManager.updateTimesheetItem(timerItem as TimesheetItem, true)) {
                TimerError.DATABASE_ERROR
            } else {
                TimerError.OK
            }
            InOut -> {
                val item = timerItem as InOutItem
                // Update item and save location
                if (!inOutManager.updateInOutItem(item, true)) {
                    return TimerError.DATABASE_ERROR
                }
                if (permissionsHelper.isPermissionGranted(permissions, false)) {
                    inOutManager.saveItemWithCurrentLocation(item.id)
                } else {
                    // Flag item because we don't have the permission to store the location
                    inOutManager.flagItem(item.id, true)
                }
                return TimerError.OK
            }
            else -> return TimerError.UNKNOWN
        }
    }

    /**
     * Returns true if a timer of type was opened
     */
    val isTimerOpen: Boolean
        get() = timer != null

    /**
     * Check if timer is blocked by other timer for the provided list
     * @param items List of items to check for
     */
    fun isTimerBlocked(items: List<BaseItem>): Boolean {
        val now = System.currentTimeMillis()
        val max = now + MAX_TIMER_LENGTH_IN_MILLISECONDS
        // An empty list never blocks.
        if (items.isEmpty()) {
            return false  // Nothing to do, timer is not blocked
        }
        for (item in items) {
            val timestamp = item.timestamp.time
            if (timestamp < max) {
                // An item blocks only if its timestamp is today and its end time is still in the
                // future. Items from other days never block.
                if (DayHelper.isToday(item.timestamp) && item.endTimeAsDate().time > now) {
                    return true  // Ok, there is a running chrono, so the timer is blocked anyway
                } else {
                    continue  // This item does not block the timer
                }
            }
        }
        return false  // No item blocks the timer
    }

    /**
     * Check if timer is blocked by other timer
     */
    val isTimerBlocked: Boolean
        get() {
            var items: List<BaseItem> = ArrayList()
            when (type) {
                Timesheet -> items = timesheetManager.getTimesheetItems()
                InOut -> items = inOutManager.getInOutItems()
                else -> {
                }
            }
            return isTimerBlocked(items)
        }
    private val isInvalidStatus: Boolean
        private get() {
            val item = timer ?: return false
            val status = fromId(item.status)
            // Stopping is allowed only in the listed statuses. With no timer this returns false,
            // though stop() has already returned NO_TIMER in that case.
            return !(status == FLAGGED ||
                    status == INVALID ||
                    status == CREATED ||
                    status == REMOTE_FAILED ||
                    status == REMOTE_PROCESSED ||
                    status == STATUSES_COMPLETED)
        }
    /**
     * Looked up from the manager on every access, never cached here.
     */
    val timer: BaseItem?
        get() = when (type) {
            Timesheet -> timesheetManager.getTimesheetTimer()
            InOut -> inOutManager.getInOutTimer()
            else -> null
        }
}
