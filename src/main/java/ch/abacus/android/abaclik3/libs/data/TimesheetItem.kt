/*
 * Timesheet entry built on BaseItem, holding project, activity and address ids and names; the ids
 * default to 0.
 */
package ch.abacus.android.abaclik3.libs.data

import ch.abacus.android.data.Unit

class TimesheetItem(
    var projectId: Long? = 0,
    var project: String? = null,
    var activityId: Long? = 0,
    var activity: String? = null,
    var addressId: Long? = 0,
    var address: String? = null
) : BaseItem(Type.Timesheet) {
    /**
     * Every timesheet item starts as an Item activity whose quantity unit is hours, code "h".
     */
    init {
        setActivityType(ActivityType.Item)
        setQuantityUnitCode(Unit.Type.H.getCode())
    }
}
