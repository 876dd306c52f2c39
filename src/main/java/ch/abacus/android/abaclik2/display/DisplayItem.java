package ch.abacus.android.abaclik2.display;

import ch.abacus.android.abaclik2.activity.item.ItemValues;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.manager.ItemManager;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Wraps an Item for the day view. It keeps start and end as minutes of the day and writes changes
 * back into the item's date and quantity. The natural order is chronological by getDate().
 */
public class DisplayItem implements Comparable<DisplayItem> {

    public enum DisplayType {
        PERIOD,
        GAP,
        FOOTER
    }

    private final Item item;
    /**
     * Minutes since midnight, for example 510 means 08:30. 1440 marks the end of the day (see
     * fromItemTime).
     */
    private int startTime;              // in minutes
    private int endTime;                // -1 if no end time is set
    private String projectLabel;
    private String activityLabel;
    private String addressLabel;
    private DisplayType displayType;
    private boolean selected;           // whether the element is selected
    private ItemValues itemValues;

    private Date endDate; // stores the end's day
    private Date dateTimeLimit; // the border that can not be crossed by adapting the times

    public DisplayItem(Item item) {
        this.item = item;
        Calendar cal = Calendar.getInstance();
        cal.setTime(item.getDate());
        // Minute of the day from the item's date, for example 13:45 gives 13 * 60 + 45 = 825.
        setStartTime(cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE));
        // A null quantity means the item has no end. Otherwise the quantity is a duration in
        // milliseconds: 5,400,000 / 60,000 = 90, so a start of 825 gives an end of 915. Leftover
        // seconds are dropped by the integer division. Nothing clamps the end, so it can pass
        // 1440.
        if (item.getQuantity() == null)
            setEndTime(-1);
        else
            setEndTime(getStartTime()+ Integer.valueOf(String.valueOf(item.getQuantity() / (1000 * 60))));
        // Only non-null ids are copied; the setters write them straight back into the item.
        if (item.getProjectId() != null) {
            setProjectId(item.getProjectId());
        }
        if (item.getActivityTypeId() != null) {
            setActivityId(item.getActivityTypeId());
        }
        if (item.getContactId() != null) {
            setAddressId(item.getContactId());
        }
        item.setTimesheet(item.getTimesheet());
        setDisplayType(DisplayType.PERIOD);
    }
    /**
     * Creates a new item with a random remote id, status CREATED, the hour unit, and no project,
     * activity or contact. It starts now and has no end, so its quantity is null.
     */
    public DisplayItem(Item.Type type) {
        this.item = new Item();
        item.setDate(new Date());
        item.setRemoteId(UUID.randomUUID().toString());
        item.setStatus(Item.Status.CREATED.id);
        item.setQuantityUnitCode("h"); // defaults to hours
        item.setTimesheet(false);
        item.setProjectId(null);
        item.setActivityTypeId(null);
        item.setContactId(null);
        item.setTypeEnum(type);
        item.resetTimeSpans();
        Calendar cal = Calendar.getInstance();
        cal.setTime(item.getDate());
        // A new item created at 23:59 starts at the end-of-day marker 1440.
        setStartTime(fromItemTime(cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)));
        setEndTime(-1);
        setDisplayType(DisplayType.PERIOD);
    }

    /**
     * Returns -1 when reading the item's id throws NumberFormatException or NullPointerException.
     */
    public long getId() {
        long id = -1;
        try {
            id = item.getId();
        }
        catch (NumberFormatException e) {
            // do nothing
        }
        catch (NullPointerException e) {
            // do nothing
        }
        return id;
    }

    public void setId(Long id) {
        item.setId(id);
    }

    /**
     * Returns the date taking both the static fields day, month and year and the start time into account
     *
     * @return the Date
     */
    public Date getDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(item.getDate());
        // toItemTime turns 1440 into 23:59. 1440 / 60 = 24 would make the lenient Calendar roll
        // over to 00:00 of the next day.
        cal.set(Calendar.HOUR_OF_DAY,toItemTime(startTime) / 60);
        cal.set(Calendar.MINUTE,toItemTime(startTime) % 60);
        cal.set(Calendar.SECOND,cal.get(Calendar.SECOND));
        return cal.getTime();
    }

    public void setDate(Date date) {
        item.setDate(date);
   }

    /**
     * Represents the start time as minute of the day
     *
     * @return the number of minutes since the start of the day
     */
    public int getStartTime() {
        return startTime;
    }

    /**
     * Returns the zone of this item
     * @return the zone, or null
     */
    public Zone getZone() {
        return item.getZone();
    }
    public void setZone(Zone zone) { item.setZone(zone); }

    /**
     * Writes the hour and minute into the item's date on the same calendar day and keeps the
     * seconds. For example, 510 gives 08:30.
     */
    public void setStartTime(int startTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(item.getDate());
        cal.set(Calendar.HOUR_OF_DAY,startTime / 60);
        cal.set(Calendar.MINUTE,startTime % 60);
        cal.set(Calendar.SECOND,cal.get(Calendar.SECOND));
        setDate(cal.getTime());

        // store the border for which start and end time can be adapted
        cal.set(Calendar.HOUR_OF_DAY,cal.get(Calendar.HOUR_OF_DAY) + 24);
        // The limit is exactly 24 hours after the new start. For example, a start of 08:30 gives
        // 08:30 on the following day.
        dateTimeLimit = cal.getTime();

        this.startTime = startTime;
    }

    /**
     * Represents the end time as minute of the day
     *
     * @return the number of minutes since the start of the day
     */
    public int getEndTime() {
        return endTime;
    }

    /**
     * The day of the end comes from the item's start (getDate()), also when the previous end was
     * -1. The field starts at 0, so the first call from the
     * first constructor uses the item's day.
     */
    public void setEndTime(int endTime) {
        Date date = getDate();
        if (this.endTime > -1) // use the same day as before
            date = getDate();
        setEndTime(endTime,date);
    }
    /**
     * A negative endTime clears both the end date and the quantity. Any other value takes the day
     * from date and the hour and minute from endTime. An endTime of 1440 rolls over to 00:00 of
     * the next day.
     */
    public void setEndTime(int endTime, Date date) {
        this.endTime = endTime;
        if (endTime < 0) {
            endDate = null;
            item.setQuantity(null);
        }
        else {
            // set the endDate to the same day
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.set(Calendar.HOUR_OF_DAY,this.endTime / 60);
            cal.set(Calendar.MINUTE,this.endTime % 60);
            endDate = cal.getTime();
            // distances don't save the start/end but the total distance driven -> don't change it here, keep it as it is
            if (item.getQuantityUnitCode() != null && !item.getQuantityUnitCode().equals("km"))
            {
                // Math.abs keeps the duration positive even when the end lies before the start.
                // For example, 08:30 to 10:00 gives 5,400,000 ms. A null unit code leaves the
                // quantity unchanged.
                item.setQuantity(Math.abs(endDate.getTime() - getDate().getTime()));
            }
        }
    }

    /**
     * Sets the label that will be displayed.
     * @param projectLabel The display label.
     */
    public void setProjectLabel(String projectLabel) {
        this.projectLabel = projectLabel;
    }

    /**
     * Sets the label that will be displayed.
     * @param activityLabel The display label.
     */
    public void setActivityLabel(String activityLabel) {
        this.activityLabel = activityLabel;
    }

    /**
     * Specifies how the item is drawn (default: PERIOD)
     * @return the current DisplayType
     */
    public DisplayType getDisplayType() {
        return displayType;
    }

    /**
     * Sets the DisplayType that defines how the item will be drawn
     * @param displayType the DisplayType
     */
    public void setDisplayType(DisplayType displayType) {
        this.displayType = displayType;
    }

    /**
     * Returns -1 when the item has no project, because unboxing null throws.
     */
    public long getProjectId() {
        long id = -1;
        try {
            id = item.getProjectId();
        }
        catch (NullPointerException e) {
            // do nothing
        }
        return id;
    }

    /**
     * Returns -1 when the item has no contact.
     */
    public long getAddressId() {
        long id = -1;
        try {
            id = item.getContactId();
        }
        catch (NullPointerException e) {
            // do nothing
        }
        return id;
    }

    public void setLocation(GeoObject location) {
        item.setLocation(location);

        // assign the location's id to the item as well
        item.setLocationId(location.getId());
        item.setPosLat(location.getLatitude());
        item.setPosLon(location.getLongitude());
    }

    public boolean isTimesheet() {
        return item.getTimesheet();
    }

    public void setTimesheet(boolean timesheet) {
        item.setTimesheet(timesheet);
    }

    public Item.Type getItemType() {
        return item.getTypeEnum();
    }
    public void setItemType(Item.Type type){ item.setTypeEnum(type);}

    public void setProjectId(Long projectId){
        item.setProjectId(projectId);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getExpenseCurrency() {
        return item.getCurrency();
    }

    public Long getExpenseTypeId() {
        return item.getExpenseTypeId();
    }

    public Enumerator getExpenseType() {
        return item.getExpenseType();
    }

    public Long getExpenseAmount() {
        return  item.getAmount();
    }

    public ItemValues getItemValues() {
        return itemValues;
    }

    public void setItemValues(ItemValues itemValues) {
        this.itemValues = itemValues;
    }

    public String getComment() {
        return item.getComment();
    }

    public void setComment(String comment) {
        item.setComment(comment) ;
    }

    /**
     * Returns -1 when the item has no activity type.
     */
    public long getActivityId() {
        long id = -1;
        try {
            id = item.getActivityTypeId();
        }
        catch (NullPointerException e) {
            // do nothing
        }
        return id;
    }

    public void setActivityId(Long activityId) {
        item.setActivityTypeId(activityId);
    }

    public void setAddressId(Long addressId){
        item.setContactId(addressId);
    }

    public void setAddressLabel(String addressLabel) {
        this.addressLabel = addressLabel;
    }

    public Item.Status getStatus() {
        return item.getStatusEnum();
    }
    public void setStatus(Item.Status status)
    {
        item.setStatusEnum(status);
    }

    public Item getItem() {
        return item;
    }

    public boolean isFlagged(){
       // Compares the raw status id, not the status enum.
       return item.getStatus() == Item.Status.FLAGGED.id;
    };

    /**
     * 23:59 and the end-of-day marker 1440 map onto each other, so after a round trip the two
     * cannot be told apart.
     */
    private int fromItemTime(int time) { return time == 1439 ? 1440 : time;}
    private int toItemTime(int time) { return time == 1440 ? 1439 : time;}

    /**
     * Throws IllegalArgumentException for a null date. Only the calendar day counts, in the
     * default time zone.
     */
    public boolean isSameDay(Date date) {
        if (getDate() == null || date == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(getDate());
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date);
        return isSameDay(cal1, cal2);
    }
    public boolean isToday() {
       return isRelativeDay(0);
    }
    private boolean isRelativeDay(int value) {
        Calendar cal1 = Calendar.getInstance();
        cal1.set(Calendar.DAY_OF_MONTH, cal1.get(Calendar.DAY_OF_MONTH + value));
        return isSameDay(cal1.getTime());
    }
    /**
     * The time of day is ignored; era, year and day of year must all match.
     */
    private static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    /** Returns if this item can be edited */
    public boolean isEditable(ItemManager itemManager)
    {
        // Non-PERIOD rows are always editable. A PERIOD row is locked only when the manager
        // returns mutability info whose editable flag is false; no info means editable.
        boolean editable = true;
        if (displayType == DisplayType.PERIOD)
        {
            // only items whose mutability info marks them as not editable are locked
            ItemManager.ItemMutabilityInfo mutabilityInfo = itemManager.getItemMutabilityInfo(this.item);
            if (mutabilityInfo != null && mutabilityInfo.editable == false)
            {
                editable = false;
            }
        }
        return editable;
    }

    /**
     * Checks whether this item has been modified on the Smartphone and has not been synchronized yet.
     * @return true if the item has been modified locally
     */
    public boolean isModifiedLocally() {
        return item.getModifiedLocally();
    }


    /**
     * Compares two items by chronological order.
     *
     * @param rhs the other item
     *
     * @return a positive number if rhs is earlier, a negative one if it occurs later, 0 if they occur at the exactly
     * same time
     */

    @Override
    public int compareTo(DisplayItem rhs) {
        // Items that start at the same minute compare as 0.
        return getDate().compareTo(rhs.getDate());
    }
}
