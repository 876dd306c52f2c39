/*
 * Loads the current account's items of one kind through an ItemFilter, wraps them as DisplayItem
 * objects and groups them by calendar day into DisplayDay containers, adding GAP and FOOTER
 * entries. The constructor derives the filter and an optional Timer from the Type and then calls
 * loadFromDb, which builds a fresh inner DB from the current managers and filter before
 * refreshData rebuilds the shared day list. updateItem writes through DB and then rebuilds that
 * list through refreshLocalCollection. Overlap checks, label lookups, time formatting and timer
 * start and stop work on this list or on the injected managers.
 */
package ch.abacus.android.abaclik2.display;

import android.app.Activity;
import android.content.Context;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.activity.item.tasks.MailReport;
import ch.abacus.android.abaclik2.activity.workinghours.ManageWorkinghours;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Contact;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.db.DBHelper;
import ch.abacus.android.abaclik3.libs.data.BaseItem;
import ch.abacus.android.abaclik3.libs.helpers.Timer;
import ch.abacus.android.abaclik3.libs.ui.AbaNotification;
import ch.abacus.android.persistence.Order;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.koin.java.KoinJavaComponent;

/*
  The DisplayManager groups the loaded items into DisplayDay containers of DisplayItem objects,
  adding gap and footer entries for display.

  It also provides a common interface to display data in the User Interface.

  The callee needs to implement the logic itself, mapping its view and entity fields to the Display columns.

  Allows to load DB data, and handles manipulation and persisting of DisplayItems
*/
public class DisplayManager {

    private static final String TAG = DisplayManager.class.getCanonicalName();
    /**
     * Resolved through Koin when the object is built and used only by getAddressLabel to look up
     * contacts.
     */
    private final DBHelper dbHelper = KoinJavaComponent.get(DBHelper.class);

    /**
     * Rebuilt in place by each refreshData and left ordered newest day first; getData hands out
     * this live list rather than a copy.
     */
    private final ArrayList<DisplayDay> data = new ArrayList<>();
    private final DisplayPrefs displayPrefs;

    private ItemManager itemManager;
    private AbaCliKAccountManager accountManager;
    private ch.abacus.android.abaclik2.data.DaoSession daoSession;
    private final Context context;
    private final boolean isSyncableAccount;
    private Type type;
    private Item.Type dataSet;
    private boolean isTimesheet;
    private ItemFilter filter;
    /**
     * Replaced on every loadFromDb, so it holds the filter and managers as they were then; setters
     * for the managers or DaoSession only reach DB after the next load.
     */
    private DisplayManager.DB db;
    private Timer timer;
    public MailReport mailReport;

    public DisplayManager(Type type, Context context, AbaCliKAccountManager accountManager, AppConfigUtils appConfigUtils, ItemManager itemManager, DaoSession daoSession, DisplayPrefs displayPrefs) {
        this.itemManager = itemManager;
        this.accountManager = accountManager;
        this.daoSession = daoSession;
        this.displayPrefs = displayPrefs;
        this.context = context;
        this.type = type;

        // Only TIMESHEET and INOUT get a Timer; for other types timer stays null, so timerStart
        // returns -1, timerStop returns NO_TIMER and getTimerItem returns null.
        if(type == Type.TIMESHEET){
            this.timer = new Timer(BaseItem.Type.Timesheet);
        }else if(type == Type.INOUT){
            this.timer = new Timer(BaseItem.Type.InOut);
        }
        // setup saved itemFilter
        setItemFilter(type);

        ManageWorkinghours.load(context, this.accountManager.getCurrentAccountId());
        // has sync settings
        AbaCliKAccount currentAccount = accountManager.getCurrentAccount();
        // Computed once here, so it does not follow later account switches: it is true only for
        // ABACUS or ABANINJA accounts that are marked as business.
        isSyncableAccount = (currentAccount.getType() == AbaCliKAccount.Type.ABACUS.id || currentAccount.getType() == AbaCliKAccount.Type.ABANINJA.id) && accountManager.getCurrentAccount().getBusiness();

        // This populates the list
        loadFromDb();
    }

    public void loadFromDb() {
        loadFromDb(null);
    }

    public void loadFromDb(Type type) {
        if (type != null) {
            setItemFilter(type);
        }

        // A new DB is built on each load so that a filter just changed by setItemFilter is the one
        // used for the query.
        db = new DB();
        List<Item> items = db.load();

        ArrayList<DisplayItem> itemdata = new ArrayList<>();
        if (items.size() > 0) {
            if (items != null && items.size() > 0) {
                for (Item item : items) {
                    itemdata.add(new DisplayItem(item));
                }
            }

            // Puts the list in reverse natural order; refreshData relies on this, treating items
            // as latest first when it measures gaps back from 1440.
            Collections.sort(itemdata, Collections.reverseOrder());
        }
        refreshData(itemdata);
    }

    private void setItemFilter(Type type) {
        switch (type) {
            case TIMESHEET:
                dataSet = Item.Type.ACTIVITY;
                isTimesheet = true;
                break;
            case INOUT:
                dataSet = Item.Type.IN_OUT;
                isTimesheet = false;
                break;
            case ACTIVITY:
                dataSet = Item.Type.ACTIVITY;
                isTimesheet = false;
                break;
        }
        // The filter asks for inbox items of the chosen data set in ascending order, limited to
        // the current account's id; TIMESHEET and ACTIVITY share a data set and differ only in the
        // timesheet flag.
        this.filter = ItemFilter.inboxWithType(dataSet, Order.ASC, isTimesheet, null).inAccount(accountManager.getCurrentAccount().getId());
    }

    /*
     * Populates the DisplayManager's data model.
     * This is an internal method and should not be used. Use loadFromDb() instead.
     */

    public void refreshData(ArrayList<DisplayItem> itemdata) {

        // Days from the previous build that have no periods are kept aside here and re-added at
        // the end, but only for dates the new items do not already cover.
        ArrayList<DisplayDay> draftdays = new ArrayList<>();
        // Save days without periods from before.
        for (DisplayDay day : data) {
            if (day.getPeriodCount() == 0) {
                draftdays.add(day);
            }
        }

        data.clear(); // empty data table
        DisplayDay ddayPeriod = null; // DisplayDayPeriod

        boolean isToday = false;
        int lastStartTime = 1440; // Minutes per day; gaps are measured back from midnight (items are in descending order)

        for (DisplayItem ddpPeriod : itemdata) {

            if (ddpPeriod.isToday()) {
                isToday = true;
            }

            // The first item opens the first day; the following items are appended to it until
            // their date differs.
            if (null == ddayPeriod) {
                ddayPeriod = new DisplayDay(ddpPeriod.getDate(), type);
            }
            // Day change
            else if (!ddayPeriod.isSameDay(ddpPeriod.getDate())) {

                // On a date change the open day is closed with a FOOTER entry, sorted descending
                // and stored; lastStartTime is then reset so gaps in the new day are measured
                // afresh.
                DisplayItem ddaySum = new DisplayItem(dataSet);
                ddaySum.setTimesheet(type == Type.TIMESHEET);
                ddaySum.setDate(ddayPeriod.getDate());
                ddaySum.setDisplayType(DisplayItem.DisplayType.FOOTER);
                ddayPeriod.addPeriod(ddaySum);
                ddayPeriod.sortPeriods(DisplayDay.SORT.DESC);

                data.add(ddayPeriod); // Add the DisplayDayPeriod having the same date as the calendar day.
                ddayPeriod = new DisplayDay(ddpPeriod.getDate(), type); // new dayPeriod
                lastStartTime = 1440;
            }

            // Insert a gap between this item and the previously added one
            if (ddpPeriod.getEndTime() < lastStartTime && ddayPeriod.getPeriodCount() > 0 ) {
                DisplayItem ddaySum;
                ddaySum = new DisplayItem(dataSet);
                ddaySum.setTimesheet(type == Type.TIMESHEET);
                ddaySum.setDate(ddpPeriod.getDate());
                ddaySum.setEndTime(lastStartTime);
                ddaySum.setStartTime(ddpPeriod.getEndTime());
                ddaySum.setDisplayType(DisplayItem.DisplayType.GAP);
                ddayPeriod.addPeriod(ddaySum);
            }

            lastStartTime = ddpPeriod.getStartTime();
            ddayPeriod.addPeriod(ddpPeriod);
        }
        if (ddayPeriod != null) {
            // Closes the last open day the same way as on a date change; without this step the
            // oldest day would never be added.
            DisplayItem ddaySum = new DisplayItem(dataSet);
            ddaySum.setTimesheet(type == Type.TIMESHEET);
            ddaySum.setDate(ddayPeriod.getDate());
            ddaySum.setDisplayType(DisplayItem.DisplayType.FOOTER);
            ddayPeriod.addPeriod(ddaySum);
            ddayPeriod.sortPeriods(DisplayDay.SORT.DESC);

            data.add(ddayPeriod); // And the last one
        }

        // Always show today, even without items
        if (!isToday) {
            // When no item is dated today, a day for today holding only a FOOTER is added, so
            // today always appears in the list.
            DisplayDay newDay = new DisplayDay(new Date(), type);
            DisplayItem firstPeriod = new DisplayItem(dataSet);
            firstPeriod.setTimesheet(type == Type.TIMESHEET);
            firstPeriod.setDate(newDay.getDate());
            firstPeriod.setDisplayType(DisplayItem.DisplayType.FOOTER);

            newDay.addPeriod(firstPeriod);
            data.add(newDay);
        }

        // Keep the saved days that are not part of the new data
        for (DisplayDay draftday : draftdays) {
            if (!dayExists(draftday.getDate())) {
                data.add(draftday);
            }
        }
        // The days were appended in no guaranteed order (today and the kept days at the end), so
        // the final sort restores newest-first.
        Collections.sort(data, Collections.reverseOrder());
    }

    /*
     * Data Model
     */

    public ArrayList<DisplayDay> getData() {
        return data;
    }

    public ArrayList<DisplayItem> getItemData() {
        // Flattens every day into a single list, using whatever getPeriods(true) returns for each
        // day, and sorts it in reverse natural order.
        ArrayList<DisplayItem> data = new ArrayList<>();
        for (DisplayDay datum : getData()) {
            DisplayItem[] items = datum.getPeriods(true);
            for (DisplayItem item : items) {
                data.add(item);
            }
        }
        Collections.sort(data, Collections.reverseOrder());
        return data;
    }

    /*
     * DB operations
     */
    public boolean updateItem(DisplayItem item, boolean updateState) {
        return updateItem(item, updateState, null);
    }
    /**
     * Swiss Army Knife Method to
     * -> Update the item.
     * -> Persist in DB, as the item might be temporary.
     * -> If updateState is set and the item was saved, set its state to FLAGGED for upload
     *
     * @param item the item to persist
     * @return true if the item was updated
     */
    public boolean updateItem(DisplayItem item, boolean updateState, GeoObject geoObject) {

        // Only items backed by a stored Item with an id can be updated; otherwise this throws
        // before anything is written.
        if (item.getItem() == null || item.getItem().getId() == null) {
            throw new IllegalArgumentException();
        }

        if(geoObject != null) {
            item.setLocation(geoObject);
        }

        // Returns false without writing when the item is not editable; in that case the status is
        // not changed either.
        boolean updated = db.updatePeriod(item);

        if (updated && updateState) {
            // If this item was saved, change its state to flagged for upload
            // no matter if it's valid or not
            updated = itemManager.updateItemStatus(context, item.getId(), Item.Status.FLAGGED);
        }

        // Update local collection.
        item.getItem().refresh();
        // The backing Item is reloaded and the day list rebuilt whether or not the update
        // succeeded.
        refreshLocalCollection(item);

        if (!updated) {
            AbaLog.Companion.e(TAG, "failed to update item with id " + item.getId());
        }
        return updated;
    }

    private void refreshLocalCollection(DisplayItem item) {
        // Update local collection.

        ArrayList<DisplayItem> data = getItemData();

        boolean found = false;
        // An entry with a matching id is replaced by the new item; when there is none the item is
        // appended. The list is then fed to refreshData, which rebuilds the days from it.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId() == item.getId()) {
                data.set(i, item);
                found = true;
            }
        }
        if (!found) {
            data.add(item);
        }
        refreshData(data);
    }

    public Item getItem(long id) {
        return db.getItem(id);
    }

    public DisplayItem setItemCategories(DisplayItem item) {
        // Copies the project, activity type and contact ids from the last ACTIVITY item of the
        // current account, skipping null and -1 values. The labels are always recomputed
        // afterwards, so ids left unset get the "no project/activity/address" text.
        Item activity = itemManager.getLastItem(getAccountManager().getCurrentAccount(), Item.Type.ACTIVITY, null);

        if (activity != null) {
            Long projectId = activity.getProjectId();
            if (projectId != null && projectId != -1) {
                item.setProjectId(projectId);
            }
            Long activityId = activity.getActivityTypeId();
            if (activityId != null && activityId != -1) {
                item.setActivityId(activityId);
            }
            Long addressId = activity.getContactId();
            if (addressId != null && addressId != -1) {
                item.setAddressId(addressId);
            }
        }

        // Set labels
        item.setProjectLabel(getProjectLabel(item.getProjectId()));
        item.setActivityLabel(getActivityLabel(item.getActivityId()));
        item.setAddressLabel(getAddressLabel(item.getAddressId()));
        return item;
    }

    /*
     * UI Operations
     */

    public void notifyUser(int message) {
        // The context must be an Activity whose layout contains bottomAppBar; any exception,
        // including a failed cast, is only printed and no notification is shown.
        try {
            AbaNotification.showNotification(((Activity) context).findViewById(R.id.bottomAppBar), message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Helpers
     */
    public DisplayDay getDay(Date date) {
        // Linear search that returns the first day whose date matches, or null when none does.
        for (DisplayDay day : data) {
            if (day.isSameDay(date)) {
                return day;
            }
        }
        return null;
    }

    public boolean dayExists(Date date) {
        return null != getDay(date);
    }

    public DisplayItem[] getDayPeriods(Date date, boolean sorted) {

        for (DisplayDay day : data) {
            if (day.isSameDay(date)) {
                return day.getPeriods(sorted);
            }
        }
        return null;
    }

    public ItemFilter getItemFilter() {
        return filter;
    }

    public boolean isPeriodSet() {
        Calendar cal = Calendar.getInstance();
        // Checks the one-minute span that starts at the current minute of the day, for example
        // 10:15 gives 615 to 616.
        int timeNow = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        return isPeriodSet(new Date(), timeNow, timeNow + 1, null);
    }

    /**
     * get true if there is a period at the given date and time
     *
     * @param date
     * @param startTime
     * @param endTime
     * @return true if there is a period at the given date and time
     */
    public boolean isPeriodSet(Date date, int startTime, int endTime) {
        return isPeriodSet(date, startTime, endTime, null);
    }

    public boolean isPeriodSet(Date date, int startTime, int endTimeEdited, Long excludedItemId) {
        // With no day for the date there is nothing to overlap, so the result is false.
        DisplayItem[] items = getDayPeriods(date, true);
        // no items = no conflict.
        if (null == items) {
            return false;
        }

        boolean result = false;
        for (DisplayItem item : items) {
            if (excludedItemId == null || item.getId() != excludedItemId) {
                int startTimeTest = item.getStartTime();
                int endTimeTest = item.getEndTime();
                // A negative end marks a period without an end: it conflicts when it starts before
                // any item, or strictly inside one. A start equal to an item's start matches
                // neither test.
                if (endTimeEdited < 0) {
                    // New period
                    if (startTime < startTimeTest) {
                        result = true;
                    }
                    if (startTime > startTimeTest && startTime < endTimeTest) {
                        result = true;
                    }
                } else if (startTime < endTimeTest && endTimeEdited > startTimeTest) {
                    result = true;
                }
            }
        }
        return result;
    }

    public static String formatTime(int minutes, boolean asDecimalHours) {
        return formatTime(minutes, false, asDecimalHours);
    }

    public static String formatTime(int minutes, boolean asClockTime, boolean asDecimalHours) {
        // The sign is handled on its own and the digits are formatted from the absolute value, so
        // -90 gives "-01:30".
        String negative = "";
        if (minutes < 0) {
            negative = "-";
        }

        int absMinutes = Math.abs(minutes);
        if (asDecimalHours && !asClockTime) {
            // Decimal output needs asDecimalHours without asClockTime, for example 90 gives
            // "1.50"; String.format uses the default locale, so the separator may be a comma.
            return negative + String.format("%.2f", absMinutes / 60f);
        }

        int hour = absMinutes / 60;

        if (hour < 24) {
            return negative + String.format("%02d:%02d", hour , absMinutes % 60);
        } else {
            // Only one day is subtracted: 1530 minutes (25:30) gives "01:30", but 3000 minutes (50
            // hours) gives "26:00".
            return negative + String.format("%02d:%02d", hour - 24 , absMinutes % 60);
        }
    }

    public Context getContext() {
        return context;
    }

    public ItemManager getItemManager() {
        return itemManager;
    }

    public void setItemManager(ItemManager itemManager) {
        this.itemManager = itemManager;
    }

    public AbaCliKAccountManager getAccountManager() {
        return accountManager;
    }

    public void setAccountManager(AbaCliKAccountManager accountManager) {
        this.accountManager = accountManager;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public String getProjectLabel(Long projectId) {
        return getCategoryLabel(projectId, R.string.lbl_no_project);
    }

    public String getActivityLabel(Long activityId) {
        return getCategoryLabel(activityId, R.string.lbl_no_activity);
    }

    public String getAddressLabel(Long addressId) {
        Contact contact = dbHelper.getContactToId(addressId);
        if (contact == null) {
            return context.getString(R.string.activities_no_address);
        }
        return contact.getLabel();
    }

    /**
     * Falls back to the given string resource when DB is not yet built or has no label for the id.
     */
    private String getCategoryLabel(Long categoryId, int alternate) {
        String label = null;
        if (db != null) {
            label = db.getCategoryLabel(categoryId);
        }
        return (null == label)
                ? context.getString(alternate)
                : label;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Long timerStart(DisplayItem timerItem, ZoneTrigger.Type source) {
        if(timer == null){
            return -1L;
        }else if(timer.start() == Timer.TimerError.OK){
            timerItem.setId(timer.getTimer().getId());
            return timer.getTimer().getId();
        }else{
            return -1L;
        }
    }


    public Timer.TimerError timerStop(ZoneTrigger.Type source) {
        if(timer == null){
            return Timer.TimerError.NO_TIMER;
        }else{
            return timer.stop();
        }
    }

    public BaseItem getTimerItem(){
        if(timer == null){
            return null;
        }else{
            return this.timer.getTimer();
        }
    }

    public static int getTimeElapsed(Date timerStart) {
        Calendar cal = Calendar.getInstance();
        // Whole seconds from timerStart until now, truncated to int: a start 90,500 ms ago gives
        // 90.
        long endTime = cal.getTime().getTime();
        cal.setTime(timerStart);
        long startTime = cal.getTime().getTime();
        return  (int) ((endTime - startTime)/1000);
    }

    public boolean shouldAutosync(Long itemId) {
        // True only for a syncable account, an item the current filter can find, type IN_OUT, and
        // both the account's upload-automatically setting and the manager's per-item check.
        if (itemId > -1 && isSyncableAccount) {


            Item item = db.getItem(itemId);
            if (item != null && item.getTypeEnum() == Item.Type.IN_OUT && accountManager.getSyncSettings(accountManager.getCurrentAccount()).uploadAutomatically && accountManager.shouldUploadAutomatically(item)) {
                return true;
            } else {
                return false;
            }
        } else return false;

    }

    public void checkAutoSync(Long id) {
        Item item = db.getItem(id);
        if (item != null) {
            DisplayItem displayItem = new DisplayItem(item);
            checkAutoSync(displayItem);
        }
    }

    public void checkAutoSync(DisplayItem displayItem) {
        // Unlike shouldAutosync, this checks only the account and the item type, then saves the
        // item and flags it for upload; updateItem throws if the item has no stored id.
        if (isSyncableAccount && displayItem.getItemType() == Item.Type.IN_OUT) {
            // Save and flag the item for upload
            updateItem(displayItem, true);
        }
    }

    /**
     * Drawable resource ids for the idle and running timer icons.
     */
    public static final class TimerIcons {
        public static int PLAY = R.drawable.ic_timer_play;
        public static int PLAYING = R.drawable.ic_timer_playing;
    }

    /**
     * Holds the managers, DaoSession and filter as they were when DisplayManager created it; every
     * query goes through the filter held here.
     */
    private class DB {

        private final DaoSession daoSession;
        private final AbaCliKAccountManager accountManager;
        private final ItemManager itemManager;
        private final long id;
        private final ItemFilter filter;

        public DB() {
            this.id = 0;
            this.itemManager = DisplayManager.this.itemManager;
            this.accountManager = DisplayManager.this.accountManager;
            this.daoSession = DisplayManager.this.daoSession;
            this.filter = DisplayManager.this.filter;
        }

        public List<Item> load() {
            return itemManager.getItems(filter, "");
        }


        public boolean updatePeriod(DisplayItem item) {
            return updatePeriod(item, false);
        }

        public boolean updatePeriod(DisplayItem item, boolean editStatus) {

            // Non-editable items are refused unless editStatus is set.
            if (!item.isEditable(itemManager) && !editStatus) {
                return false;
            }

            // Negative ids such as -1 are turned into null before the write, so no negative
            // category id is stored.
            if (item.getActivityId() < 0) {
                item.setActivityId(null);
            }

            if (item.getProjectId() < 0) {
                item.setProjectId(null);
            }

            if (item.getAddressId() < 0) {
                item.setAddressId(null);
            }
            Item dbItem = item.getItem();
            // The item is always tied to the current account before it is written, and true is
            // returned once the write has been issued.
            dbItem.setAccountId(accountManager.getCurrentAccount().getId());
            itemManager.update(dbItem);
            return true;
        }

        public Item getItem(DisplayItem item) {
            return getItem(item.getId());
        }

        public Item getItem(long id) {
            // The filter is cloned so the shared filter is not narrowed. Items outside it, such as
            // another type, another account or ones not in the inbox, yield null.
            ItemFilter filter = this.filter.clone().withId(id);
            List<Item> items = itemManager.getItems(filter, "");
            return (items.size() > 0) ? items.get(0) : null;
        }

        public String getCategoryLabel(Long categoryId) {
            // Negative ids mean "none" and return null, so the caller falls back to its default
            // text; otherwise the Enumerator is loaded by id through the DaoSession.
            if (categoryId < 0) {
                return null;
            }

            String label = null;

            Enumerator category = daoSession.getEnumeratorDao().load(categoryId);
            if (category != null) {
                label = category.getLabel();
            }
            return label;
        }
    }

    /**
     * EXPENSES has no case in setItemFilter and gets no Timer.
     */
    public enum Type {
        ACTIVITY,
        TIMESHEET,
        INOUT,
        EXPENSES;
    }
}
