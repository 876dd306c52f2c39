/*
 * Represents an in/out time entry, with optional audit info on its start and end. Its quantity
 * unit is set to the H code.
 */
package ch.abacus.android.abaclik3.libs.data

import ch.abacus.android.data.Unit

class InOutItem : BaseItem(Type.InOut) {

    var infoStart: InOutInfoItem? = null

    var infoEnd: InOutInfoItem? = null


    init {
        activityType = ActivityType.Item
        quantityUnitCode = Unit.Type.H.getCode()
    }

}
