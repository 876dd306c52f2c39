/*
 * Converts between stored legacy Item rows and TimesheetItem objects and builds timesheet lists on
 * top of the inherited Database access methods. Reads go through mapTimesheetItem, which fills
 * project, activity and address labels, and writes go through mapItem. Items are grouped by day
 * and, for an adapter, padded with gap and footer rows. copyTimesheetItem and copyDay clone
 * entries onto days counted from today. invokeWheel fills a Timewheel with recent defaults and
 * time bounds from the same day's entries, then stores what the user picks and reports the outcome
 * through a callback.
 */
package ch.abacus.android.abaclik3.modules.timesheets

import android.content.Context

import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik3.libs.data.AccountItem
import ch.abacus.android.abaclik3.libs.data.BaseItem
import ch.abacus.android.abaclik3.libs.data.TimesheetItem
import ch.abacus.android.abaclik3.libs.helpers.Database
import ch.abacus.android.abaclik3.libs.ui.AbaRecent
import ch.abacus.android.abaclik3.libs.ui.timewheel.Timewheel
import ch.abacus.android.abaclik3.modules.activities.DayHelper
import ch.abacus.android.abaclik3.modules.activities.resetTimePart

import java.util.Calendar
import java.util.Date
import java.util.UUID

import org.koin.core.KoinComponent

class TimesheetManager(
    val context: Context) : Database(context, BaseItem.Type.Timesheet), KoinComponent {

    /**
     * Resolved once when the manager is built, then used for the timer lookup and as the AbaRecent
     * name.
     */
    private val currentAccount: AccountItem = account.getAccountItem(account.abaClikAccount)

    /**
     * Keys are date-only timestamps, and each list keeps the order in which getTimesheetItems
     * returned the items. With forAdapter the same map is rewritten in place, and a key for today
     * is always present afterwards.
     */
    fun getTimesheetItemsGroupedByDate(
        forAdapter: Boolean = false): Map<Date, List<TimesheetItem>> {
        val timesheetItems = mutableMapOf<Date, MutableList<TimesheetItem>>()
        getTimesheetItems().forEach { timesheetItem ->
            timesheetItems.getOrPut(timesheetItem.dateOnlyTimestamp()) { mutableListOf() }
                .add(timesheetItem)
        }
        return if (forAdapter) insertGapsAndFooters(timesheetItems) else timesheetItems
    }

    private fun getTimesheetItems(forDay: Date? = null): List<TimesheetItem> {
        // A null day loads every item; otherwise only the items of that day are loaded.
        val dbItems = if (forDay == null) getItems() else getItemsByDay(forDay)
        val timesheetItems = mutableListOf<TimesheetItem>()
        dbItems.forEach { dbItem ->
            timesheetItems.add(mapTimesheetItem(dbItem))
        }
        return timesheetItems
    }

    fun getTimesheetItems(): List<TimesheetItem> {
        return getTimesheetItems(forDay = null)
    }

    fun getTimesheetItem(id: Long?): TimesheetItem? {
        val dbItem = getItem(id)
        // Returns null when no stored row matches the id.
        return if (dbItem != null) mapTimesheetItem(dbItem) else null
    }

    fun insertTimesheetItem(timesheetItem: TimesheetItem, favoriteTable: Boolean): Long? {
        val dbItem = mapItem(timesheetItem)
        return insertItem(dbItem, BaseItem.Type.Timesheet, favoriteTable)
    }

    fun updateTimesheetItem(timesheetItem: TimesheetItem, favoriteTable: Boolean): Boolean {
        val dbItem = mapItem(timesheetItem)
        return updateItem(dbItem, favoriteTable)
    }

    fun deleteTimesheetItem(id: Long?): Boolean {
        return deleteItem(id)
    }

    fun copyTimesheetItem(item: TimesheetItem, offset: Int): TimesheetItem {
        val newDate = Calendar.getInstance()
        val today = Calendar.getInstance()
        newDate.time = item.timestamp
        // Only the year and day of year are replaced, counted from today rather than from the item's date,
        // so the copy keeps the original time of day. Calendar rolls the value over into the next
        // year when it passes the last day.
        newDate.set(Calendar.YEAR, today[Calendar.YEAR])
        newDate.set(Calendar.DAY_OF_YEAR, today[Calendar.DAY_OF_YEAR] + offset)
        // The round trip through mapItem and mapTimesheetItem yields a new TimesheetItem, so the
        // changes below do not touch the passed item. Example: an item at 09:30 with offset -1 is
        // copied to 09:30 yesterday.
        val newItem = mapTimesheetItem(mapItem(item))
        newItem.timestamp = newDate.time
        newItem.status = Item.Status.CREATED.id
        // The copy gets a random remoteId instead of the source's one.
        newItem.remoteId = UUID.randomUUID().toString()
        val newId = insertTimesheetItem(newItem, true)
        // Falls back to id 0 when the insert returns null.
        newItem.id = newId ?: 0
        return newItem
    }

    fun copyDay(day: Date, offset: Int) {
        // The day must equal a dateOnlyTimestamp key exactly; any other Date finds no group and
        // nothing is copied.
        val timesheetItems = getTimesheetItemsGroupedByDate(forAdapter = false)[day]
        if(timesheetItems != null) {
            for (timesheetItem in timesheetItems) {
                copyTimesheetItem(timesheetItem, offset)
            }
        }
    }

    private fun insertGapsAndFooters(timesheetItems: MutableMap<Date, MutableList<TimesheetItem>>): MutableMap<Date, MutableList<TimesheetItem>> {

        var hasToday = false
        timesheetItems.forEach { (date, list) ->

            if(DayHelper.isToday(date))
                hasToday = true

            // Assigning to a key that already exists replaces only the value, so the map can be
            // changed while forEach runs.
            timesheetItems[date] = insertGapsAndFooter(list)
        }
        // When no group falls on today, one holding only a footer is added under today's date
        // without its time part.
        if (!hasToday) {
            val timesheetItem = TimesheetItem()
            val list = mutableListOf<TimesheetItem>()
            list.add(timesheetItem)
            timesheetItem.activityType = BaseItem.ActivityType.Footer
            timesheetItems[resetTimePart(Date())] = list
        }
        return timesheetItems
    }

    /**
     * Treats quantity as milliseconds added to the start time and expects the list in ascending
     * time order. Example: an item at 08:00 lasting 3600000 ends at 09:00, and the next item
     * starts at 09:30. The 30 minutes are more than one minute, so a gap at 09:00 with quantity
     * 1800000 goes in between.
     */
    private fun insertGapsAndFooter(list: MutableList<TimesheetItem>): MutableList<TimesheetItem> {
        val elementsSorted = mutableListOf<TimesheetItem>()
        // The -1 sentinel keeps a gap from being added before the first item.
        var previousEndTime: Long = -1

        for (timesheetItem in list) {
            if(timesheetItem.timestamp.time - previousEndTime > 1000 * 60 && previousEndTime > -1 ){
                val timesheetItemGap = TimesheetItem()
                timesheetItemGap.activityType = BaseItem.ActivityType.Gap
                timesheetItemGap.timestamp = Date(previousEndTime)
                timesheetItemGap.quantity = timesheetItem.timestamp.time - previousEndTime
                elementsSorted.add(timesheetItemGap)
            }
            // A null quantity counts as zero length.
            previousEndTime = timesheetItem.timestamp.time + (timesheetItem.quantity ?: 0)
            elementsSorted.add(timesheetItem)
        }

        // After reversing, the latest entry comes first and the footer is appended last.
        elementsSorted.reverse()
        val footer = TimesheetItem()
        footer.activityType = BaseItem.ActivityType.Footer
        elementsSorted.add(footer)

        return elementsSorted
    }

    private fun mapItem(timesheetItem: TimesheetItem): Item {
        val newItem = setLegacyItem(timesheetItem)

        // Null ids stay null; otherwise the matching enumerator or contact object is looked up.
        newItem.project = timesheetItem.projectId?.let { dbHelper.getEnumeratorToId(it) }
        newItem.activityType = timesheetItem.activityId?.let { dbHelper.getEnumeratorToId(it) }
        newItem.contact = timesheetItem.addressId?.let { dbHelper.getContactToId(it) }
        newItem.quantityUnitCode = timesheetItem.quantityUnitCode
        return newItem
    }

    /**
     * A label is null when its id is null or when no enumerator is found for it.
     */
    private fun mapTimesheetItem(item: Item): TimesheetItem {
        val newItem = setFromLegacyItem(TimesheetItem(), item) as TimesheetItem
        newItem.projectId = item.projectId
        newItem.project = item.projectId?.let { dbHelper.getEnumeratorToId(it)?.label }
        newItem.activityId = item.activityTypeId
        newItem.activity = item.activityTypeId?.let { dbHelper.getEnumeratorToId(it)?.label }
        newItem.addressId = item.contactId
        newItem.address = getAddressLabel(item.contactId)
        return newItem
    }

    fun getTimesheetTimer(): TimesheetItem? {
        // Looks up the timer of type ACTIVITY for the account resolved at construction.
        val timerItem = getTimerItem(Item.Type.ACTIVITY, currentAccount.id)
        return timerItem?.let { mapTimesheetItem(it) }
    }

    fun invokeWheel(context: Context, newItem: TimesheetItem, callback: (Boolean) -> Unit) {

        val timewheel = Timewheel(context, newItem, 0)
        val abaRecent = AbaRecent(context, null, currentAccount.name)

        timewheel.mutability = getMutability(newItem)

        val abacusSettings = accountManager.let {
            it.getAbacusSettings(it.currentAccount) }
        // The project is defaulted and set only when the settings are missing or project time
        // control is not enabled.
        if (abacusSettings?.isProjIsTimeControl() != true) {
            // A null or non-positive id is replaced by the most recently used one.
            if(newItem.projectId ?: 0 < 1)
                newItem.projectId = abaRecent.getCategoryId(AbaRecent.Category.PROJECT)
            timewheel.setProject(newItem.projectId!!)
        }
        if(newItem.activityId ?: 0 < 1)
            newItem.activityId = abaRecent.getCategoryId(AbaRecent.Category.ACTIVITY)
        timewheel.setActivity(newItem.activityId!!)
        // An address is set only for accounts of type ABANINJA.
        if (accountManager.currentAccount?.typeEnum == AbaCliKAccount.Type.ABANINJA) {
            if(newItem.addressId ?: 0 < 1)
                newItem.addressId = abaRecent.getCategoryId(AbaRecent.Category.ADDRESS)
            timewheel.setAddress(newItem.addressId)
        }

        // Bounds are minutes of the day, from 0 to 1440.
        var limitMin = 0
        var limitMax = 1440

        // Only entries on the same day as the edited item count.
        val items = getTimesheetItems(newItem.timestamp)

        // limitMin becomes the latest end among entries ending at or before the new start.
        // limitMax becomes the earliest start among entries starting at or after the new end, but
        // only when the new item has a quantity. Example: new 600–660 with others ending at 540
        // and starting at 720 gives [540, 720].
        loop@ for (dbItem in items) {
            // Ignoriere den Eintrag, der hier gerade bearbeitet wird.
            if (dbItem.id == newItem.id) {
                continue
            }
            // Ende muss in der Zukunft liegen
            if (newItem.startTimeInMinutes() >= dbItem.endTimeInMinutes()) {
                if (limitMin < dbItem.endTimeInMinutes()) {
                    limitMin = dbItem.endTimeInMinutes()
                }
            }
            // Anfang muss in der Vergangenheit liegen
            if (newItem.endTimeInMinutes() <= dbItem.startTimeInMinutes()) {
                if (limitMax > dbItem.startTimeInMinutes() && newItem.quantity != null) {
                    limitMax = dbItem.startTimeInMinutes()
                }
                if (newItem.quantity == null) {
                    continue@loop
                }
            }
        }

        // DB Limits setzen
        timewheel.boundries = intArrayOf(limitMin, limitMax)

        timewheel.setOnTimewheelListener(object : Timewheel.OnTimewheelListener {
            // Each chosen item is copied into a new TimesheetItem carrying the picked ids. An item
            // with id 0 is inserted; any other id is marked CREATED and updated.
            override fun onSelected(items: List<BaseItem>, projectId: Long, activityId: Long, addressId: Long) {

                var didSuccess = false
                // didSuccess reflects only the last item, and an empty list leaves it false.
                for (currentItem in items) {

                    var item = TimesheetItem()
                    item.inherit(currentItem)
                    item.projectId = projectId
                    item.activityId = activityId
                    item.addressId = addressId

                    if (item.id == 0L) {
                        val newId = insertTimesheetItem(item, true)
                        item.id = newId ?: 0
                        didSuccess = newId != null
                    } else {
                        item.statusEnum = Item.Status.CREATED
                        didSuccess = updateTimesheetItem(item, true)
                    }
                }
                // The recent choices are saved whatever the store result was.
                abaRecent.setCategoryId(AbaRecent.Category.PROJECT, projectId)
                abaRecent.setCategoryId(AbaRecent.Category.ACTIVITY, activityId)
                abaRecent.setCategoryId(AbaRecent.Category.ADDRESS, addressId)
                callback(didSuccess)
            }

            // Cancelling stores nothing and reports false.
            override fun onCancel() {
                callback(false)
            }
        })
        timewheel.show(true)
    }
}
