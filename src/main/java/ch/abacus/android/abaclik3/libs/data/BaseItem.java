/*
 * Holds the fields shared by records of kinds such as timesheet, expense or absence: a type, a
 * timestamp with a quantity in milliseconds used as a duration, a status, an account, a zone,
 * triggers, a location and list-display flags. A new item starts with the current time, a random
 * UUID as remote id, CREATED status, modified set, not closed, no activity layout and a MANUAL
 * entry trigger. The status is stored as an Integer id and mapped to Item.Status through
 * getStatusEnum and setStatusEnum. The time helpers turn the timestamp and quantity into minutes
 * of the day or into dates in the default time zone. inherit copies the identifying and stored
 * values from another item.
 */
package ch.abacus.android.abaclik3.libs.data;

import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik3.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class BaseItem {

    public static final String DATEFORMAT_HHmm = "HH:mm";
    public static final String DATEFORMAT_EEEddMMM = "EEE, dd. MMM";
    public static final String DATEFORMAT_EEEddMMMM = "EEE, dd. MMMM";
    public static final String DATEFORMAT_EEEddMMMyyyy = "EEE, dd. MMM yyyy";
    public static final String DATEFORMAT_ddMMyyyyHHmm = "dd/MM/yyyy HH:mm";

    private Type type;
    private long id;
    private Date timestamp;
    private String remoteId, comment, validationError;
    private String quantityUnitCode;
    private ZoneItem zone;
    private Long quantity;
    private boolean deleted;
    private int viewType;
    private Boolean isClosed;
    private boolean modified = false;
    private Integer status;
    private ActivityType activityType;
    private TriggerItem.Type entryTrigger;
    private TriggerItem.Type exitTrigger;
    private GeoObject location;

    /* The account of the item. */
    private AccountItem account;

    public int groupedEntries = 1;      // By default each item represents one entry,
                                        // grouped items can have more
    public String groupedTitle = "";
    public boolean showGroupHeader = false;

    /**
     * Each constant carries the layout resource used to draw a row of that kind, while None
     * carries 0 instead of a layout resource.
     */
    public enum ActivityType {
        Gap(R.layout.activity_list_gap),
        Footer(R.layout.activity_list_footer),
        Item(R.layout.activity_list_item),
        None(0);

        public final int layout;

        ActivityType(int layout) {
            this.layout = layout;
        }
    }

    public enum Type {
        Timesheet, InOut, Activity, Expense, Invoice, Absence, Trips, None
    }

    public BaseItem(Type type) {
        this.type = type;
        isClosed = false;
        deleted = false;

        // Every new item gets the current time and a fresh random UUID as its remote id, and
        // inherit overwrites both with another item's values.
        this.setTimestamp(new Date());
        this.setRemoteId(UUID.randomUUID().toString());
        this.setStatusEnum(Item.Status.CREATED);
        this.setModified(true);
        this.setClosed(false);
        this.setActivityType(ActivityType.None);
        this.setEntryTrigger(TriggerItem.Type.MANUAL);
    }

    /**
     * The no-argument form gives Type.None with the same defaults.
     */
    public BaseItem() {
        this(Type.None);
    }

    public void setClosed(boolean closed) {
        this.isClosed = closed;

    }

    public boolean isClosed() {
        return isClosed;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;

    }

    /*
    /
    / Getters / setters
    /
    */

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public ActivityType getActivityType() {
        return activityType;
    }

    public void setActivityType(ActivityType activityType) {
        this.activityType = activityType;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public AccountItem getAccount() {
        return account;
    }


    public void setAccount(AccountItem account) {
        this.account = account;
    }


    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;

    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;

    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Long getQuantity() {
        return quantity;
    }

    public void setQuantity(Long quantity) {
        this.quantity = quantity;
    }

    public TriggerItem.Type getEntryTrigger() {
        return this.entryTrigger;
    }

    public void setEntryTrigger(TriggerItem.Type entryTrigger) {
        this.entryTrigger = entryTrigger;
    }

    public TriggerItem.Type getExitTrigger() {
        return this.exitTrigger;
    }

    public void setExitTrigger(TriggerItem.Type exitTrigger) {
        this.exitTrigger = exitTrigger;
    }

    public void setLocation(GeoObject location) {
        this.location = location;
    }

    public GeoObject getLocation() {
        return this.location;
    }


    public String getQuantityUnitCode() {
        return quantityUnitCode;
    }

    public void setQuantityUnitCode(String quantityUnitCode) {
        this.quantityUnitCode = quantityUnitCode;
    }

    public ZoneItem getZone() {
        return zone;
    }

    public void setZone(ZoneItem zone) {
        this.zone = zone;
    }

    public boolean isModified() {
        return modified;
    }


    public void setModified(boolean modified) {
        this.modified = modified;

    }

    public String getFormattedTimestamp(String pattern) {
        return getFormattedTimestamp(pattern, null);
    }

    /**
     * A null date formats the item's own timestamp, or the current time if that is also null. With
     * DATEFORMAT_HHmm and a time of 14:05 the result is "14:05", and weekday and month names
     * follow the default locale.
     */
    public String getFormattedTimestamp(String pattern, Date date) {
        if (date == null) {
            SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
            return formatter.format((timestamp != null) ? timestamp : new Date());
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            return dateFormat.format(date);
        }
    }

    public Item.Status getStatusEnum() {
        // A null status reads as INVALID rather than null, and a non-null id is looked up through
        // Item.Status.fromId.
        return (status != null) ? Item.Status.fromId(status) : Item.Status.INVALID;
    }

    public void setStatusEnum(Item.Status statusEnum) {
        this.status = (statusEnum != null) ? statusEnum.id : null;
    }

    public String getValidationError() {
        return validationError;

    }

    public void setValidationError(String validationError) {
        this.validationError = validationError;
    }

    /**
     * Copies the id, timestamp, account, remote id, status, quantity, unit code, modified flag,
     * validation error and closed state. The type, comment, zone, triggers, location, activity
     * type and deleted flag keep their current values.
     */
    public void inherit(BaseItem other) {
        setId(other.id);
        setTimestamp(other.timestamp);
        setAccount(other.account);
        setRemoteId(other.remoteId);
        setStatus(other.status);
        setQuantity(other.quantity);
        setQuantityUnitCode(other.quantityUnitCode);
        setModified(other.modified);
        setStatusEnum((this.getStatusEnum() != null) ? other.getStatusEnum() : null);
        setValidationError(other.validationError);
        // A null closed flag on other is taken as not closed.
        setClosed(other.isClosed != null ? other.isClosed : false);
    }

    public int totalTimeInMinutes() {
        if (this.quantity == null) return 0;
        // The quantity is in milliseconds and the division truncates, so 5,400,000 gives 90 and
        // 5,459,999 also gives 90. A null quantity counts as 0.
        return (int) (this.quantity / 60000);
    }

    public int startTimeInMinutes() {
        // Gives the minutes since local midnight, so 08:30 gives 510, and a null timestamp throws.
        return timestampInMinutes(this.getTimestamp().getTime());
    }

    public int endTimeInMinutes() {
        // A null quantity gives -1.
        if (getQuantity() == null) return -1;
        int finalTime = timestampInMinutes((new Date(this.getTimestamp().getTime() + getQuantity())).getTime());
        // The end is the timestamp plus the quantity, read as minutes past midnight. An end
        // exactly at midnight, such as 22:00 plus 2 hours, gives 1440 rather than 0, so it stays
        // after the start. Later ends wrap, so 23:00 plus 2 hours gives 60.
        return finalTime == 0 ? 24*60 : finalTime;
    }

    /*
     / Returns the timestamp plus the quantity (no quantity counts as zero)
     */
    public Date endTimeAsDate() {
        // Unlike endTimeInMinutes, this keeps the full date, so an end past midnight falls on the
        // following day instead of wrapping.
        Calendar cal = Calendar.getInstance();
        long quantity = getQuantity() == null ? 0 : getQuantity();
        cal.setTimeInMillis(getTimestamp().getTime() + quantity);
        return cal.getTime();
    }

    public boolean isEndTimeSet() {
        // Because endTimeInMinutes turns 0 into 1440, this is false only for the -1 of a null
        // quantity.
        return this.endTimeInMinutes() > 0;
    }

    private int timestampInMinutes(long time) {
        // Calendar.getInstance uses the default time zone, so the same instant can give different
        // minutes on devices set to different zones.
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeInMillis(time);
        return rightNow.get(Calendar.MINUTE) + rightNow.get(Calendar.HOUR_OF_DAY) * 60;
    }

    public Date dateOnlyTimestamp() {
        // Returns local midnight at the start of the timestamp's day, for example 14:05 on some
        // day becomes 00:00:00.000 of that day, and a null timestamp fails in setTime.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this.timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

}
