/*
 * Turns a scanned barcode into starting or stopping a timesheet or in/out timer for the barcode's
 * zone, and reports the outcome as a TriggerInfo. processScan looks up the zone triggers for the
 * barcode. When two or more share it, isInsideZone decides whether the exit or the entry triggers
 * apply. An entry trigger can start a Timer with a ZoneItem whose durations are clamped by the
 * companion helpers, and an exit trigger stops the running timer. Both paths record a barcode
 * trigger on the timesheet or in/out manager, which are resolved once, at construction, from the
 * account scope.
 */
package ch.abacus.android.abaclik3.libs.helpers

import android.content.Context
import ch.abacus.android.abaclik2.data.Zone
import ch.abacus.android.abaclik2.data.ZoneTrigger
import ch.abacus.android.abaclik2.data.ZoneTrigger.Action
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager
import ch.abacus.android.abaclik3.libs.data.BaseItem
import ch.abacus.android.abaclik3.libs.data.InOutItem
import ch.abacus.android.abaclik3.libs.data.TimesheetItem
import ch.abacus.android.abaclik3.libs.data.TriggerItem
import ch.abacus.android.abaclik3.libs.data.ZoneItem
import ch.abacus.android.abaclik3.libs.helpers.Timer.TimerError
import ch.abacus.android.abaclik3.modules.inout.InOutManager
import ch.abacus.android.abaclik3.modules.timesheets.TimesheetManager
import com.google.common.collect.Iterables
import org.koin.core.KoinComponent
import org.koin.core.inject
import org.koin.core.qualifier.named

class ZoneHelper(
    val context: Context,
    val type: BaseItem.Type
) : KoinComponent {
    var info: TriggerInfo? = null
    private val zoneTriggerManager: ZoneTriggerManager by inject()
    /**
     * Resolved eagerly from the account scope, which getOrCreateScope creates if it is not open
     * yet.
     */
    private val timesheetManager: TimesheetManager = getKoin().getOrCreateScope("account_scope", named("account_scope")).get()
    private val inOutManager: InOutManager = getKoin().getOrCreateScope("account_scope", named("account_scope")).get()
    var timer: BaseItem? = null
    /**
     * Clamped minimum duration of the last zone whose entry reached the timer-start step, written
     * before start runs whatever its result.
     */
    var minDuration: Long = 0

    /**
     * A null barcode or one with no triggers yields the defaults (no zone, Invalid); with several
     * triggers, zone and afterScan end up reflecting the last one processed.
     */
    fun processScan(eventBarcode: String?): TriggerInfo {
        if (eventBarcode == null) {
            return TriggerInfo()
        }
        var triggerCollection = zoneTriggerManager.findByBarcodeId(eventBarcode)
        val info = TriggerInfo()

        // Several triggers share this barcode: pick the action matching the current presence
        if (triggerCollection.size >= 2) {
            val firstTrigger = Iterables.get(triggerCollection, 0)
            // Only the first trigger's zone is checked; for example, an InOut helper with started
            // presence there re-queries EXIT triggers, while a Timesheet helper always gets ENTRY
            // because isInsideZone is false for it.
            val action = if (isInsideZone(firstTrigger)) Action.EXIT else Action.ENTRY

            triggerCollection = zoneTriggerManager.findByBarcodeIdAndAction(eventBarcode, action.id)
        }

        triggerCollection.forEach { trigger ->
            info.zone = trigger.zone

            when (trigger.actionEnum) {

                Action.ENTRY -> {
                    // Inactive triggers, or entries into a zone already occupied, leave afterScan
                    // untouched.
                    if (trigger.isActivated && !isInsideZone(trigger)) {
                        val timer = if (type == BaseItem.Type.Timesheet)
                            timesheetManager.getTimesheetTimer()
                        else if (type == BaseItem.Type.InOut)
                            inOutManager.getInOutTimer()
                        else
                            null

                        // A running timer blocks a new start and the scan is reported as
                        // EntryOnExit instead.
                        if (timer == null) {
                            val item = when (type) {
                                BaseItem.Type.Timesheet -> TimesheetItem()
                                BaseItem.Type.InOut -> InOutItem()
                                else -> null
                            }

                            // The item serves only as a type check, so for types other than
                            // Timesheet and InOut no timer starts and afterScan keeps its prior
                            // value.
                            if (item != null) {
                                val controller = Timer(type)
                                minDuration = getMinDuration(trigger.zone.minDuration)
                                val error = controller.start(
                                    ZoneItem(
                                        id = trigger.zone.id,
                                        accountId = trigger.zone.accountId,
                                        remoteId = trigger.zone.remoteId,
                                        ordinal = trigger.zone.ordinal,
                                        comment = trigger.zone.comment,
                                        maxDuration = getMaxDuration(trigger.zone.maxDuration),
                                        minDuration = getMinDuration(trigger.zone.minDuration),
                                        name = trigger.zone.name,
                                        number = trigger.zone.number,
                                        deleted = trigger.zone.deleted,
                                        enabled = trigger.zone.enabled,
                                        enabledLocally = trigger.zone.enabledLocally
                                    )
                                )

                                if (error == TimerError.TIMER_BLOCKED)
                                    info.afterScan = AfterScan.EntryStartOverlap
                                else if (error == TimerError.OK)
                                    info.afterScan = AfterScan.EntryStart
                                else
                                    info.afterScan = AfterScan.Invalid
                            }

                            // The barcode entry trigger is recorded even when start returned an
                            // error.
                            when (type) {
                                BaseItem.Type.Timesheet ->
                                    timesheetManager.setEntryTrigger(TriggerItem.Type.BARCODE)
                                BaseItem.Type.InOut ->
                                    inOutManager.setEntryTrigger(TriggerItem.Type.BARCODE)
                                else -> {}
                            }
                        } else
                            info.afterScan = AfterScan.EntryOnExit
                    }
                }

                Action.EXIT -> {
                    val timer = if (type == BaseItem.Type.Timesheet)
                        timesheetManager.getTimesheetTimer()
                    else if (type == BaseItem.Type.InOut)
                        inOutManager.getInOutTimer()
                    else
                        null

                    // The exit trigger is recorded before the running-timer check, so it is set
                    // even when the result is ExitOnEntry.
                    when (type) {
                        BaseItem.Type.Timesheet ->
                            timesheetManager.setExitTrigger(TriggerItem.Type.BARCODE)
                        BaseItem.Type.InOut ->
                            inOutManager.setExitTrigger(TriggerItem.Type.BARCODE)
                        else -> {}
                    }

                    if (timer != null) {
                        val timerController = Timer(type)
                        // Stop uses the clamped minimum; a zone minDuration of 30000 becomes
                        // 60000, and a timer shorter than that gives TIMER_TOO_SHORT, mapped to
                        // EntryEndShort.
                        val error = timerController.stop(getMinDuration(trigger.zone.minDuration))

                        // Any error not matched below, OK included, is reported as EntryEnd.
                        info.afterScan =
                            if (error == TimerError.TIMER_TOO_SHORT) {
                                AfterScan.EntryEndShort
                            } else if (error == TimerError.TIMER_BLOCKED) {
                                AfterScan.EntryStartOverlap
                            } else if (error == TimerError.TIMER_BAD_STATUS) {
                                AfterScan.BadStatus
                            } else if (error == TimerError.DATABASE_ERROR) {
                                AfterScan.DatabaseError
                            } else
                                AfterScan.EntryEnd
                    } else {
                        info.afterScan =
                            AfterScan.ExitOnEntry
                    }
                }
                // An unknown action does nothing further, but info.zone was already set from this
                // trigger.
                null -> Unit
            }
        }

        return info
    }

    /**
     * Only InOut consults the started presence items of the trigger's zone; every other type
     * counts as outside.
     */
    private fun isInsideZone(trigger: ZoneTrigger): Boolean {
        when (type) {
            BaseItem.Type.InOut -> {
                val items = inOutManager.getStartedPresenceItems(
                    trigger.zoneId,
                    type
                )
                return items.isNotEmpty()
            }
            else -> Unit
        }

        return false
    }

    companion object {
        /**
         * Floors the value at 60000, so 0 or 30000 becomes 60000 while 90000 stays 90000.
         */
        fun getMinDuration(duration: Long): Long {
            return if (duration < 60000L)
                60000L
            else
                duration
        }

        /**
         * Caps at 86400000 minus 60000, that is 86340000, so 90000000 becomes 86340000; smaller
         * values, negatives included, pass unchanged.
         */
        fun getMaxDuration(duration: Long): Long {
            val maxDuration = 86400000L - 60000L // Max 1 day - min duration
            return if (duration > maxDuration)
                maxDuration
            else
                duration
        }
    }

    /**
     * Defaults mean a scan that matches no applicable trigger reads as Invalid with no zone.
     */
    class TriggerInfo {
        var zone: Zone? = null
        var afterScan: AfterScan = AfterScan.Invalid
    }
}
