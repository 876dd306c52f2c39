/*
 * Converts absences between AbsenceItem and the stored Item that Database handles, copying each
 * absence field both ways, and saves them together with their attachments. Reads map every stored
 * Item through mapAbsenceItem. Writes first map through mapItem, then insert or update and sync
 * attachments. The absence comment is kept in Item as a JSON string with comment, timestamp and
 * person keys, which the companion builds and parses.
 */
package ch.abacus.android.abaclik3.modules.absences

import android.content.Context

import ch.abacus.android.abaclik2.data.Attachment
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik3.libs.data.AbsenceCommentItem
import ch.abacus.android.abaclik3.libs.data.AbsenceItem
import ch.abacus.android.abaclik3.libs.data.BaseItem
import ch.abacus.android.abaclik3.libs.helpers.Database

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.util.ArrayList
import java.util.Date

class AbsencesManager(val context: Context) : Database(context, BaseItem.Type.Absence) {

    val absenceItems: ArrayList<AbsenceItem>
        get() = ArrayList(items.map { mapAbsenceItem(it) })

    fun getAbsenceItem(id: Long): AbsenceItem? {
        return getItem(id)?.run { mapAbsenceItem(this) }
    }

    private fun mapItem(item: AbsenceItem): Item = setLegacyItem(item).apply {
        startTime = item.startTime
        endTime = item.endTime
        absenceTypeId = item.absenceTypeId
        absenceStatusEnum = item.absenceStatus
        startHalfDay = item.startHalfDay
        endHalfDay = item.endHalfDay
        percentage = item.percentage
        approver = item.approver
        deletable = item.deletable
        absencesComment = getAbsenceCommentString(item.absenceComment)
    }

    /**
     * setFromLegacyItem fills the shared base fields first, and the absence-specific fields are
     * copied on top of that.
     */
    private fun mapAbsenceItem(item: Item): AbsenceItem = (setFromLegacyItem(AbsenceItem(), item) as AbsenceItem).apply {
        startTime = item.startTime
        endTime = item.endTime
        absenceTypeId = item.absenceTypeId
        absenceStatus = item.absenceStatusEnum
        startHalfDay = item.startHalfDay
        endHalfDay = item.endHalfDay
        percentage = item.percentage
        approver = item.approver
        deletable = item.deletable
        absenceComment = getAbsenceCommentItem(item.absencesComment)
        // Only generic attachments belong to the absence itself
        attachments = item.attachments.filterTo(ArrayList()) { it.typeEnum == Attachment.Type.GENERIC }
    }

    /**
     * The item is inserted before its attachments are synced, and the returned id is read from the
     * item after both steps.
     */
    fun insertAbsenceItem(absenceItem: AbsenceItem): Long = mapItem(absenceItem).let { item ->
        insertItem(item, BaseItem.Type.Absence, false)
        attachAttachments(item, absenceItem.attachments)
        item.id
    }

    /**
     * Attachments are synced before updateItem runs, and the result is updateItem's Boolean.
     */
    fun updateAbsenceItem(absenceItem: AbsenceItem): Boolean = mapItem(absenceItem).let { item ->
        attachAttachments(item, absenceItem.attachments)
        updateItem(item, false)
    }
    
    /**
     * A deleted attachment with an id is purged. A deleted one without an id is skipped, since it
     * was never stored. Every attachment that is not deleted is attached to the item.
     */
    private fun attachAttachments(item: Item, attachments: ArrayList<Attachment>) {
        attachments.forEach {
            if (it.deleted && it.id != null) itemManager.purgeAttachment(it)
            if (!it.deleted) itemManager.attach(it, item)
        }
    }
    
    companion object {

        private const val KEY_COMMENT = "comment"
        private const val KEY_TIMESTAMP = "timestamp"
        private const val KEY_PERSON = "person"

        /**
         * A null or malformed string, or JSON that is not an object, ends in the catch and yields
         * null. Missing keys leave those fields at their defaults. The timestamp is read as epoch
         * milliseconds, so {"timestamp":1000} gives Date(1000).
         */
        fun getAbsenceCommentItem(commentJson: String?): AbsenceCommentItem? {
            return try {
                val jsonObject = JsonParser.parseString(commentJson).asJsonObject
                AbsenceCommentItem().apply {
                    jsonObject[KEY_COMMENT]?.let { comment = it.asString }
                    jsonObject[KEY_TIMESTAMP]?.let { timestamp = Date(it.asLong) }
                    jsonObject[KEY_PERSON]?.let { person = it.asString }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /**
         * A null comment item stays null, so no JSON is stored. The timestamp is written as epoch
         * milliseconds, which getAbsenceCommentItem reads back.
         */
        fun getAbsenceCommentString(commentItem: AbsenceCommentItem?): String? {
            if (commentItem == null) return null
            return JsonObject().apply {
                addProperty(KEY_COMMENT, commentItem.comment)
                addProperty(KEY_TIMESTAMP, commentItem.timestamp?.time)
                addProperty(KEY_PERSON, commentItem.person)
            }.toString()
        }

    }
}
