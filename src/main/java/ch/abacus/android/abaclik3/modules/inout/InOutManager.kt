/*
 * Stores, reads and edits in/out time entries through the Database base class, converting each
 * InOutItem to and from the legacy Item record; the companion functions turn the item's start and
 * end info into the JSON kept on that record. Reads map each returned Item to an InOutItem, and
 * the display path groups them by day and adds synthetic Gap and Footer entries. Copies clone an
 * entry to a day counted from today and insert it flagged under a fresh remote id. invokeWheel
 * opens a Timewheel limited by the same day's other entries, saves the user's choice, flags each
 * saved item (with the current location when allowed) and records recent choices. currentAccount
 * is read once at construction and used for the timer lookup and the recent list.
 */
package ch.abacus.android.abaclik3.modules.inout

import android.Manifest
import android.content.Context
import android.database.sqlite.SQLiteConstraintException

import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.libs.data.AccountItem
import ch.abacus.android.abaclik3.libs.data.BaseItem
import ch.abacus.android.abaclik3.libs.data.InOutInfoItem
import ch.abacus.android.abaclik3.libs.data.InOutItem
import ch.abacus.android.abaclik3.libs.helpers.Database
import ch.abacus.android.abaclik3.libs.helpers.PermissionsHelper
import ch.abacus.android.abaclik3.libs.ui.AbaRecent
import ch.abacus.android.abaclik3.libs.ui.timewheel.Timewheel
import ch.abacus.android.abaclik3.modules.activities.DayHelper
import ch.abacus.android.abaclik3.modules.activities.resetTimePart

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.util.Calendar
import java.util.Date
import java.util.UUID

import org.koin.core.KoinComponent
import org.koin.core.inject

class InOutManager(context: Context) : Database(context, BaseItem.Type.InOut), KoinComponent {

    /**
     * Resolved through Koin on first use, so it is only needed once invokeWheel's selection
     * callback checks permissions.
     */
    private val permissionsHelper: PermissionsHelper by inject()

    /**
     * Assigned once in init from the base class's account, so later timer lookups and recent lists
     * keep using this account.
     */
    private val currentAccount: AccountItem

    /**
     * Checked together in invokeWheel; the current location is attached only when
     * isPermissionGranted accepts this array.
     */
    val permissions = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    init {
        currentAccount = account.getAccountItem(account.abaClikAccount)
    }

    /**
     * Days come from dateOnlyTimestamp, so entries at 08:00 and 17:00 on the same date share one
     * key and list; mutableMapOf keeps the order in which days first appear in the loaded items.
     */
    fun getInOutItemsGroupedByDate(insertFooter: Boolean): MutableMap<Date, MutableList<InOutItem>> {
        val inOutItems = getInOutItems()
        val groupedInOutItems = mutableMapOf<Date, MutableList<InOutItem>>()
        for (item in inOutItems) {
            val day = item.dateOnlyTimestamp()
            if (groupedInOutItems[day] == null) {
                groupedInOutItems[day] = mutableListOf()
            }
            groupedInOutItems[day]?.add(item)
        }
        // With insertFooter the same map is changed in place and returned, its lists replaced by
        // reversed lists that include gaps and a footer.
        return if (insertFooter) insertGapsAndFooters(groupedInOutItems) else groupedInOutItems
    }

    /**
     * A null day loads every stored item, otherwise only the items of that day.
     */
    private fun getInOutItems(day: Date?): MutableList<InOutItem> {
        val items = if (day == null) getItems() else getItemsByDay(day)
        val inOutItems = mutableListOf<InOutItem>()
        for (item in items) inOutItems.add(mapInOutItem(item))
        return inOutItems
    }

    fun getInOutItems(): MutableList<InOutItem> {
        return getInOutItems(null)
    }

    fun insertInOutItem(inOutItem: InOutItem, flaggedStatus: Boolean): Long? {
        val item = mapItem(inOutItem)
        return insertItem(item, BaseItem.Type.InOut, flaggedStatus)
    }

    fun updateInOutItem(inoutItem: InOutItem, flaggedStatus: Boolean): Boolean {
        val item = mapItem(inoutItem)
        return updateItem(item, flaggedStatus)
    }

    fun deleteInOutItem(item: InOutItem): Boolean {
        return deleteInOutItem(item.id)
    }

    private fun deleteInOutItem(id: Long?): Boolean {
        return deleteItem(id)
    }

    /**
     * Builds the copy by converting the item to an Item and back, which creates a new InOutItem,
     * so setting timestamp, status, remoteId and id below leaves the argument's own fields as they
     * were.
     */
    fun copyInOutItem(inOut: InOutItem, offset: Int): InOutItem {
        val calendar = Calendar.getInstance()
        val today = Calendar.getInstance()
        calendar.time = inOut.timestamp
        // The new day counts from today, not from the item's date, while the clock time is kept.
        // Example: offset = 1 copies a 14:30 entry to tomorrow at 14:30.
        calendar[Calendar.YEAR] = today[Calendar.YEAR]
        // Calendar is lenient by default, so a day past the year's end rolls over: 31 December
        // plus offset 1 becomes 1 January of the next year.
        calendar[Calendar.DAY_OF_YEAR] = today[Calendar.DAY_OF_YEAR] + offset

        val inOutItem = mapInOutItem(mapItem(inOut))
        inOutItem.timestamp = calendar.time
        inOutItem.status = Item.Status.FLAGGED.id
        // A new random remote id keeps the copy from sharing the source's remote identity.
        inOutItem.remoteId = UUID.randomUUID().toString()
        val id = insertInOutItem(inOutItem, true)
        // If the insert returns null the copy keeps id 0.
        inOutItem.id = id ?: 0
        return inOutItem
    }

    /**
     * Works on the plain grouping without gaps or footers; dateAsKey must equal a date-only key as
     * built by dateOnlyTimestamp, otherwise nothing is copied.
     */
    fun copyDay(dateAsKey: Date, offset: Int) {
        val groupedInOutItems = getInOutItemsGroupedByDate(false)
        groupedInOutItems[dateAsKey]?.let { items ->
            for (item in items) copyInOutItem(item, offset)
        }
    }

    private fun insertGapsAndFooters(groupedInOutItems: MutableMap<Date, MutableList<InOutItem>>): MutableMap<Date, MutableList<InOutItem>> {
        var foundToday = false

        // Only values of existing keys are replaced here, so iterating over keys is not disturbed.
        for (day in groupedInOutItems.keys) {
            if (DayHelper.isToday(day)) {
                foundToday = true
            }
            // The cast holds for lists created by mutableListOf in getInOutItemsGroupedByDate.
            groupedInOutItems[day] = insertGapsAndFooter(groupedInOutItems[day] as ArrayList<InOutItem>)
        }

        // Today always gets a section: with no entries it holds only a footer, added after the
        // existing days.
        if (!foundToday) {
            val list = mutableListOf<InOutItem>()
            val footer = InOutItem()
            footer.activityType = BaseItem.ActivityType.Footer
            list.add(footer)

            groupedInOutItems[resetTimePart(Date())] = list
        }

        return groupedInOutItems
    }

    /**
     * A gap is added when an item starts more than a minute after the previous one ends (start
     * plus quantity in milliseconds). Example: 09:00 with a 30-minute quantity ends at 09:30; a
     * next item at 10:00 yields a gap at 09:30 with quantity 1 800 000. The first item never gets
     * a gap because startTimeEpoch is still -1, and an item starting before the previous end gives
     * a negative difference and no gap.
     */
    private fun insertGapsAndFooter(items: MutableList<InOutItem>): MutableList<InOutItem> {
        val reversedItems = mutableListOf<InOutItem>()

        var startTimeEpoch = -1L
        for (item in items) {
            if ((item.timestamp.time - startTimeEpoch > 60 * 1000) && startTimeEpoch > -1) {
                val gap = InOutItem()
                gap.activityType = BaseItem.ActivityType.Gap
                gap.timestamp = Date(startTimeEpoch)
                gap.quantity = item.timestamp.time - startTimeEpoch
                reversedItems.add(gap)
            }

            startTimeEpoch = item.timestamp.time + (item.quantity ?: 0L)
            reversedItems.add(item)
        }

        // Reversing puts the latest entry first, so the footer added next follows the earliest
        // entry.
        reversedItems.reverse()

        // add footer at the end
        val footer = InOutItem()
        footer.activityType = BaseItem.ActivityType.Footer
        reversedItems.add(footer)

        return reversedItems
    }

    /**
     * Converts the common fields through setLegacyItem and stores both info items as JSON strings.
     */
    private fun mapItem(inoutItem: InOutItem): Item {
        return setLegacyItem(inoutItem).apply {
            infoStart = setInOutInfoItem(inoutItem.infoStart)
            infoEnd = setInOutInfoItem(inoutItem.infoEnd)
        }
    }

    /**
     * Info JSON that cannot be parsed becomes null here instead of failing the whole read.
     */
    private fun mapInOutItem(item: Item): InOutItem {
        return (setFromLegacyItem(InOutItem(), item) as InOutItem).apply {
            infoStart = getInOutInfoItem(item.infoStart)
            infoEnd = getInOutInfoItem(item.infoEnd)
        }
    }

    /**
     * Returns null when the current account has no running in/out timer.
     */
    fun getInOutTimer(): InOutItem? {
        val timerItem = getTimerItem(Item.Type.IN_OUT, currentAccount.id)
        return timerItem?.let {
            return mapInOutItem(it)
        }
    }

    fun getStartedPresenceItems(addressId: Long, type: BaseItem.Type): MutableList<Item> {
        return findByTypeAndZone(type, addressId)
    }

    fun saveItemWithCurrentLocation(
        itemId: Long,
    ) {
        // Abort if no item could be found
        val item = getItem(itemId) ?: return

        // When no latest location is available only the log line below runs, and the item is still
        // flagged at the end.
        this.accountManager.locationHandler.getLatestLocation()?.let { geoObject ->
            val locationId = try {
                dbHelper.insertOrUpdateGeoObject(geoObject)
            } catch (e: SQLiteConstraintException) {
                // Fall back to the id of the already stored location
                val existingId = dbHelper.getGeoObjectToId(geoObject.id)?.id ?: -1L
                e.printStackTrace()
                existingId
            }
            // The location is only attached and saved with the item when a valid id was obtained.
            if (locationId != -1L) {
                AbaLog.println("************ [Location] $locationId")
                item.location = geoObject
                AbaLog.println("*****item id: ${item.id}")

                dbHelper.insertOrUpdateItem(item)
            } else {
                AbaLog.println("************ locationId could not be set ->  ignore location and use fallback solution to flag item")
            }
        } ?: run {
            AbaLog.println("************ geoObject or currentLocation is null -> ignore location and use fallback solution to flag item")
        }
        // Reached whenever the item exists, after any location save.
        flagItem(item.id, true)
    }


    fun invokeWheel(context: Context, newItem: InOutItem, cb: (status: Boolean) -> Unit) {

        // create and fill wheel for person
        val timewheel = Timewheel(context, newItem, 0)

        val abaRecent = AbaRecent(context, null, currentAccount.name)
        val mutability = getMutability(newItem)
        timewheel.mutability = mutability

        val timestamp = newItem.timestamp
        val day = this.getInOutItems(timestamp)

        // Boundaries are minutes of the day from 0 to 1440. Example: for a new entry starting at
        // 10:00 with other entries ending at 08:30 and 09:15, the start boundary becomes 555.
        var beginImpossibleBoundary = 0
        var endImpossibleBoundary = 60 * 24

        for (item in day) {
            // Skips the entry itself so editing an existing one is not limited by its own times.
            if (item.id != newItem.id) {

                // the latest end of an earlier item limits the start
                if (newItem.startTimeInMinutes() >= item.endTimeInMinutes() && beginImpossibleBoundary < item.endTimeInMinutes()) {
                    beginImpossibleBoundary = item.endTimeInMinutes()
                }

                // the earliest start of a later item limits the end, only for items with a duration
                if (newItem.endTimeInMinutes() <= item.startTimeInMinutes() && endImpossibleBoundary > item.startTimeInMinutes()) {
                    if (newItem.quantity != null) {
                        endImpossibleBoundary = item.startTimeInMinutes()
                    }
                }
            }
        }
        timewheel.boundries = intArrayOf(beginImpossibleBoundary, endImpossibleBoundary)

        timewheel.setOnTimewheelListener(object : Timewheel.OnTimewheelListener {
            override fun onSelected(items: List<BaseItem>, projectId: Long, activityId: Long, addressId: Long) {

                // save the info from the wheel for each item
                var status = false
                for (customItem in items) {
                    val inOutItem = InOutItem()
                    inOutItem.inherit(customItem)

                    // Id 0 marks an entry not stored yet; it is inserted, otherwise updated.
                    if (inOutItem.id == 0L) {
                        val id = insertInOutItem(inOutItem, true)
                        inOutItem.id = id ?: 0
                        // status is overwritten on each pass, so the callback receives the result
                        // for the last item only.
                        status = id != null
                    } else {
                        status = updateInOutItem(inOutItem, true)
                    }

                    // The location is attached only when the wheel was opened from
                    // InOutListActivity and location permission is granted.
                    if (context is InOutListActivity && permissionsHelper.isPermissionGranted(permissions, false)) {
                        // Persist the item together with the current location.
                        saveItemWithCurrentLocation(inOutItem.id)
                    } else {
                        // Otherwise just update the item status.
                        flagItem(inOutItem.id, true)
                    }
                }

                // Recent project, activity and address are recorded after every item has been
                // saved.
                abaRecent.setCategoryId(AbaRecent.Category.PROJECT, projectId);
                abaRecent.setCategoryId(AbaRecent.Category.ACTIVITY, activityId);
                abaRecent.setCategoryId(AbaRecent.Category.ADDRESS, addressId);

                cb(status)
            }

            // Cancelling reports false and saves nothing.
            override fun onCancel() {
                cb(false)
            }
        })
        timewheel.show(true)
    }

    companion object {

        /**
         * These keys are used for both writing and reading the info JSON; changing one stops
         * stored values under the old key from being read.
         */
        private const val INFO_ORIGIN_SOURCE = "originSource"
        private const val INFO_MODIFY_SOURCE = "modifySource"
        private const val INFO_LOCATION_TEXT = "locationText"
        private const val INFO_CREATION_USER = "creationUser"
        private const val INFO_MODIFY_USER = "modifyUser"
        private const val INFO_CREATION_TIME = "creationTime"
        private const val INFO_MODIFY_TIME = "modifyTime"

        /**
         * Converts seconds to HH:MM:SS; 3725 gives 01:02:05, and hours are not capped, so 90000
         * gives 25:00:00.
         */
        fun formatTimer(timer: Int): String {
            val hours = timer / 3600
            val minutes = (timer / 60) - (hours * 60)
            val seconds = timer % 60

            return StringBuffer()
                .append(String.format("%02d", hours)+":")
                .append(String.format("%02d", minutes)+":")
                .append(String.format("%02d", seconds))
                .toString()
        }

        /**
         * Null input gives null; each key is optional and left unset when absent. Input that is
         * not a JSON object, or a value of the wrong type, throws inside the try, is printed and
         * yields null.
         */
        fun getInOutInfoItem(informationInJson: String?): InOutInfoItem? {
            try {
                informationInJson?.let {
                    val json = JsonParser.parseString(it).asJsonObject

                    val inOutInfoItem = InOutInfoItem()
                    json[INFO_ORIGIN_SOURCE]?.let {
                        inOutInfoItem.originSource = InOutInfoItem.InfoSource.getByValue(it.asInt)
                    }
                    json[INFO_MODIFY_SOURCE]?.let {
                        inOutInfoItem.modifySource = InOutInfoItem.InfoSource.getByValue(it.asInt)
                    }
                    json[INFO_LOCATION_TEXT]?.let {
                        inOutInfoItem.locationText = it.asString
                    }
                    json[INFO_CREATION_USER]?.let {
                        inOutInfoItem.creationUser = it.asString
                    }
                    json[INFO_MODIFY_USER]?.let {
                        inOutInfoItem.modifyUser = it.asString
                    }
                    json[INFO_CREATION_TIME]?.let {
                        inOutInfoItem.creationTime = Date(it.asLong)
                    }
                    json[INFO_MODIFY_TIME]?.let {
                        inOutInfoItem.modifyTime = Date(it.asLong)
                    }
                    return inOutInfoItem
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Writes only non-null fields, times as epoch milliseconds, so getInOutInfoItem can read
         * the result back; a null info item gives null.
         */
        fun setInOutInfoItem(inOutInfoItem: InOutInfoItem?): String?  {
            inOutInfoItem?.let {
                val json = JsonObject()
                it.originSource?.let { originSource ->
                    json.addProperty(INFO_ORIGIN_SOURCE, originSource.value)
                }
                it.modifySource?.let { modifySource ->
                    json.addProperty(INFO_MODIFY_SOURCE, modifySource.value)
                }
                it.locationText?.let { locationText ->
                    json.addProperty(INFO_LOCATION_TEXT, locationText)
                }
                it.creationUser?.let { creationUser ->
                    json.addProperty(INFO_CREATION_USER, creationUser)
                }
                it.modifyUser?.let { modifyUser ->
                    json.addProperty(INFO_MODIFY_USER, modifyUser)
                }
                it.creationTime?.let { creationTime ->
                    json.addProperty(INFO_CREATION_TIME, creationTime.time)
                }
                it.modifyTime?.let { modifyTime ->
                    json.addProperty(INFO_MODIFY_TIME, modifyTime.time)
                }

                return json.toString()
            }

            return null
        }
    }
}
