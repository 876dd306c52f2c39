/*
 * Holds one absence entry: its type, status, time span, half-day flags, approver, comment and
 * attachments. It is built as an Item-type BaseItem of kind Absence. validateItem reports only a
 * missing absence type.
 */
package ch.abacus.android.abaclik3.libs.data

import android.content.Context

import ch.abacus.android.abaclik2.data.Attachment
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik3.R

import io.zerocopy.json.validator.SchemaViolation

class AbsenceItem : BaseItem(Type.Absence) {

    var absenceStatus: Item.AbsenceStatus = Item.AbsenceStatus.NEW
    /**
     * Starts at 0, so a new item fails validation until a positive type id is assigned.
     */
    var absenceTypeId: Long? = 0
    var approver: String? = null
    var percentage: Double? = null
    var startTime: String? = null
    var endTime: String? = null
    var absenceType: String? = null
    var startHalfDay = false
    var endHalfDay = false
    var absenceComment: AbsenceCommentItem? = null
    var deletable = true

    var attachments = ArrayList<Attachment>()

    init {
        activityType = ActivityType.Item
    }

    /**
     * An empty list means the item is valid. A null type id or one of 0 or below adds a single
     * ERROR violation that carries the localized message.
     */
    fun validateItem(context: Context) : ArrayList<SchemaViolation> {
        var violations = ArrayList<SchemaViolation>()

        val typeId = absenceTypeId
        if (typeId == null || typeId <= 0L) {
            val violation = SchemaViolation()
            violation.severity(SchemaViolation.Severity.ERROR)
            violation.nonLocalizedMessage(context.getString(R.string.absence_validation_absence_type_missing))
            violations.add(violation)
        }

        return  violations
    }
}
