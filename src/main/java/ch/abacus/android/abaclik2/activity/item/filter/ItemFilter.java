/*
 * Holds item criteria, set through chained methods or the inbox factories, and turns them into
 * SQL. getSQLPredicate joins one clause per set criterion with AND and collects the arguments in
 * the same order as their placeholders. createGroupFilter and createItemEnumeratorPropertyFilter
 * put that selection into grouping Filters. A group chosen from such a Filter can be passed back
 * through inGroup, which makes getSQLPredicate add a subquery over that Filter. Filters can be
 * cloned and sent through a Parcel.
 */
package ch.abacus.android.abaclik2.activity.item.filter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.ZoneDao;
import ch.abacus.android.abaclik2.persistence.filter.Filter;
import ch.abacus.android.abaclik2.persistence.filter.FilterUtils;
import ch.abacus.android.abaclik2.persistence.filter.Group;
import ch.abacus.android.persistence.Order;
import ch.abacus.android.persistence.SQLiteUtils;

import org.greenrobot.greendao.Property;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Criteria for items: ids, types, statuses, accounts, business accounts, deleted and timesheet
 * flags, a date range, local-only items, and one group of a grouping {@link Filter}. Unset
 * criteria match every item. {@link #getSQLPredicate} turns it into a selection on the ITEM table.
 */
public class ItemFilter implements Parcelable, Cloneable {

    /**
     * The period by which {@link #createGroupFilter} groups items.
     */
    public enum GroupTimeSpan {
        /**
         * createGroupFilter splices each modifier between single quotes into its strftime call.
         */
        DAILY("start of day"),
        /**
         * The embedded quotes split this into three SQLite modifiers: back 6 days, forward to the
         * next Monday (weekday 1), then start of day. The result is the Monday on or before the
         * date. Example: a Wednesday goes back to the Thursday before, then forward to the Monday
         * two days before that Wednesday.
         */
        WEEKLY("-6 days', 'weekday 1', 'start of day"),
        MONTHLY("start of month"),
        YEARLY("start of year");

        final String modifier;

        GroupTimeSpan(String modifier) {
            this.modifier = modifier;
        }
    }

    /**
     * A selection with its arguments and the sort order (ASC/DESC) of the items.
     */
    public static class SQLPredicate {
        private final String selection;
        private final String[] selectionArgs;
        /**
         * The ORDER BY declaration, or null when the filter has no order.
         */
        private final String order;

        SQLPredicate(String selection, String[] selectionArgs, String order) {
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.order = order;
        }

        public String getSelection() {
            return selection;
        }

        public String[] getSelectionArgs() {
            return selectionArgs;
        }

        public String getOrder() {
            return order;
        }
    }

    /**
     * Null means no restriction, and getSQLPredicate likewise skips each criterion below while it
     * is null.
     */
    private ArrayList<Long> ids;
    /**
     * Never an empty array, because withTypes stores null instead. That keeps EnumSet.copyOf in
     * getTypeSet from receiving an empty list, which it rejects.
     */
    private Item.Type[] types;
    private Item.Status[] statuses;
    private long[] accounts;
    private Boolean business;
    private Boolean deleted;
    private Boolean timesheet;
    /**
     * Only FALSE adds a clause, which keeps items that have a remote id; null and TRUE include
     * local-only items.
     */
    private Boolean includeLocalOnly;
    private Date startDate;
    private Date endDate;
    private Order order;
    /**
     * Together with group, the grouping filter and the named extras of one of its groups; both
     * must be set for the group clause.
     */
    private Filter groupFilter;
    private HashMap<String, Object> group;

    public ItemFilter() {
    }

    /**
     * The items (not deleted) of one type; timesheet items or the others. A null includeLocalOnly
     * gives them all (the module lists, the day display); otherwise the open (not completed) ones,
     * the tiles' inbox, where a false includeLocalOnly leaves out items not yet on the server.
     */
    public static ItemFilter inboxWithType(Item.Type type, Order order, boolean timesheet, Boolean includeLocalOnly) {
        return inboxWithTypes(new Item.Type[]{type}, order, timesheet, includeLocalOnly);
    }

    public static ItemFilter inboxWithTypes(Item.Type[] types, Order order, boolean timesheet, Boolean includeLocalOnly) {
        ItemFilter filter = new ItemFilter()
                .withTypes(types)
                .withStatuses(includeLocalOnly != null ? Item.Status.STATUSES_NOT_COMPLETED : null)
                .withDeleted(false)
                .order(order);
        // Set directly, as there are no chained setters for these two fields.
        filter.timesheet = timesheet;
        filter.includeLocalOnly = includeLocalOnly;
        return filter;
    }

    /**
     * A null id clears the id criterion.
     */
    public ItemFilter withId(Long id) {
        return withIds(id != null ? Arrays.asList(id) : null);
    }

    public ItemFilter withIds(Collection<Long> ids) {
        this.ids = ids != null ? new ArrayList<>(ids) : null;
        return this;
    }

    public ItemFilter withType(Item.Type type) {
        return withTypes(type != null ? new Item.Type[]{type} : null);
    }

    public ItemFilter withTypes(Item.Type... types) {
        // The array is copied and normalized: null or empty stores null, so no type clause is
        // added.
        this.types = types != null && types.length > 0 ? types.clone() : null;
        return this;
    }

    public ItemFilter withTypes(Collection<Item.Type> types) {
        return withTypes(types != null ? types.toArray(new Item.Type[0]) : null);
    }

    public ItemFilter withStatuses(Item.Status... statuses) {
        this.statuses = statuses != null && statuses.length > 0 ? statuses.clone() : null;
        return this;
    }

    public ItemFilter withStatuses(Collection<Item.Status> statuses) {
        return withStatuses(statuses != null ? statuses.toArray(new Item.Status[0]) : null);
    }

    public ItemFilter inAccount(Long accountId) {
        // Stored as a one-element array; null clears the criterion.
        this.accounts = accountId != null ? new long[]{accountId} : null;
        return this;
    }

    public ItemFilter withBusiness(Boolean business) {
        this.business = business;
        return this;
    }

    public ItemFilter withDeleted(Boolean deleted) {
        this.deleted = deleted;
        return this;
    }

    public ItemFilter withStartDate(Date startDate) {
        this.startDate = startDate;
        return this;
    }

    public ItemFilter withEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public ItemFilter order(Order order) {
        this.order = order;
        return this;
    }

    /**
     * Limits the items to the rows of one group of a grouping filter over the ITEM table.
     */
    public ItemFilter inGroup(Filter filter, Group group) {
        this.groupFilter = filter;
        // Only the group's named extras are kept, and they are copied, so later changes to the
        // Group do not show here.
        this.group = new HashMap<>(group.getNamedExtras());
        return this;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public Order getOrder() {
        return order;
    }

    public Item.Type[] getTypes() {
        return types;
    }

    public long[] getAccounts() {
        return accounts;
    }

    public Boolean getBusiness() {
        return business;
    }

    public Boolean getTimesheet() {
        return timesheet;
    }

    /**
     * The only type of the filter, or null if it has none or several.
     */
    public static Item.Type getSingleTypeOrNull(ItemFilter filter) {
        return filter != null && filter.types != null && filter.types.length == 1 ? filter.types[0] : null;
    }

    /**
     * The types of the filter; all types if it has none.
     */
    public static Set<Item.Type> getTypeSet(ItemFilter filter) {
        return filter == null || filter.types == null ? EnumSet.allOf(Item.Type.class) : EnumSet.copyOf(Arrays.asList(filter.types));
    }

    /**
     * The types whose bit (1 &lt;&lt; type id) is set in the mask.
     */
    public static List<Item.Type> itemTypeMaskToEnumList(Integer mask) {
        List<Item.Type> list = new ArrayList<>();
        for (Item.Type type : Item.Type.values()) {
            // Example: mask 5 has bits 0 and 2 set, which gives the types with ids 0 and 2. A null
            // mask gives an empty list.
            if (mask != null && (mask & (1 << type.id)) != 0) {
                list.add(type);
            }
        }
        return list;
    }

    /**
     * The selection for the ITEM table under the given alias.
     */
    public SQLPredicate getSQLPredicate(Context context, DaoSession daoSession, String alias) {
        // parts and args grow in step, so the arguments follow the placeholders in the order those
        // appear in the selection.
        List<String> parts = new ArrayList<>();
        List<String> args = new ArrayList<>();
        String t = alias + ".";
        if (ids != null) {
            parts.add(t + ItemDao.Properties.Id.columnName + " IN (" + placeholders(ids.size()) + ")");
            for (Long id : ids) args.add(String.valueOf(id));
        }
        if (types != null) {
            parts.add(t + ItemDao.Properties.Type.columnName + " IN (" + placeholders(types.length) + ")");
            for (Item.Type type : types) args.add(String.valueOf(type.id));
        }
        if (statuses != null) {
            parts.add(t + ItemDao.Properties.Status.columnName + " IN (" + placeholders(statuses.length) + ")");
            for (Item.Status status : statuses) args.add(String.valueOf(status.id));
        }
        if (accounts != null) {
            parts.add(t + ItemDao.Properties.AccountId.columnName + " IN (" + placeholders(accounts.length) + ")");
            for (long account : accounts) args.add(String.valueOf(account));
        }
        if (business != null) {
            // Checks the business flag of the item's account through a correlated subquery, so
            // items whose account has no row do not match.
            parts.add("EXISTS (SELECT 1 FROM " + AbaCliKAccountDao.TABLENAME + " a WHERE a." + AbaCliKAccountDao.Properties.Id.columnName
                    + " = " + t + ItemDao.Properties.AccountId.columnName + " AND a." + AbaCliKAccountDao.Properties.Business.columnName + " = ?)");
            args.add(SQLiteUtils.toSelectionArg(business));
        }
        if (deleted != null) {
            parts.add(t + ItemDao.Properties.Deleted.columnName + " = ?");
            args.add(SQLiteUtils.toSelectionArg(deleted));
        }
        if (timesheet != null) {
            parts.add(t + ItemDao.Properties.Timesheet.columnName + " = ?");
            args.add(SQLiteUtils.toSelectionArg(timesheet));
        }
        if (Boolean.FALSE.equals(includeLocalOnly)) {
            parts.add(t + ItemDao.Properties.RemoteId.columnName + " IS NOT NULL");
        }
        if (startDate != null) {
            parts.add(t + ItemDao.Properties.Date.columnName + " >= ?");
            args.add(SQLiteUtils.toSelectionArg(startDate));
        }
        if (endDate != null) {
            parts.add(t + ItemDao.Properties.Date.columnName + " <= ?");
            args.add(SQLiteUtils.toSelectionArg(endDate));
        }
        if (groupFilter != null && group != null) {
            StringBuilder groupSelection = new StringBuilder();
            // The group's extras, rebuilt into a Group with count 0, are passed to
            // appendRootPredicate, which writes the predicate into groupSelection under alias g
            // and returns its arguments.
            String[] groupArgs = FilterUtils.appendRootPredicate(groupFilter, null, "g", groupSelection, new Group(group, 0));
            // Selects the ids of the grouping filter's rows, with its table aliased g so the alias
            // does not clash with the outer one.
            StringBuilder sub = new StringBuilder("SELECT g." + ItemDao.Properties.Id.columnName + " FROM " + groupFilter.getTable() + " g");
            for (String join : groupFilter.getJoins()) {
                // The joins are written for alias T, so each standalone "T." becomes "g.".
                // Example: "ON Z.x = T.y" becomes "ON Z.x = g.y".
                sub.append(' ').append(join.replaceAll("\\bT\\.", "g."));
            }
            if (groupSelection.length() > 0) {
                sub.append(" WHERE ").append(groupSelection);
            }
            parts.add(t + ItemDao.Properties.Id.columnName + " IN (" + sub + ")");
            // The group arguments come last, matching the subquery's place at the end of the
            // selection.
            if (groupArgs != null) args.addAll(Arrays.asList(groupArgs));
        }
        StringBuilder selection = new StringBuilder();
        for (String part : parts) {
            selection.append(selection.length() > 0 ? " AND " : "").append(part);
        }
        // An empty filter matches every row: some callers put the selection in " AND (...)".
        return new SQLPredicate(selection.length() > 0 ? selection.toString() : "1", args.isEmpty() ? null : args.toArray(new String[0]),
                order != null ? SQLiteUtils.getOrderDeclaration(order, Order.DESC) : null);
    }

    /**
     * A count of 2 gives "?,?".
     */
    private static String placeholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(i > 0 ? ",?" : "?");
        }
        return builder.toString();
    }

    /**
     * Groups the items of the filter by period (named column "date", the period's start in ms),
     * type, unit, currency and zone, with the sums "quantity" and "value".
     */
    public static Filter createGroupFilter(Context context, DaoSession daoSession, GroupTimeSpan timeSpan, ItemFilter itemFilter) {
        // The selection is built under alias T, which the joins and named columns below also use.
        SQLPredicate predicate = itemFilter.getSQLPredicate(context, daoSession, "T");
        String date = "T." + ItemDao.Properties.Date.columnName;
        Filter filter = new Filter(ItemDao.TABLENAME)
                .join("LEFT JOIN " + ZoneDao.TABLENAME + " Z ON Z." + ZoneDao.Properties.Id.columnName + " = T." + ItemDao.Properties.ZoneId.columnName)
                .namedColumn("date", "CAST(strftime('%s', " + date + " / 1000, 'unixepoch', 'localtime', '"
                        + (timeSpan != null ? timeSpan : GroupTimeSpan.DAILY).modifier + "', 'utc') AS INTEGER) * 1000")
                .namedColumn("type", "T." + ItemDao.Properties.Type.columnName)
                .namedColumn("unitCode", "T." + ItemDao.Properties.QuantityUnitCode.columnName)
                .namedColumn("unitName", "NULL")
                .namedColumn("currency", "T." + ItemDao.Properties.Currency.columnName)
                .namedColumn("zone", "Z." + ZoneDao.Properties.Name.columnName)
                .namedColumn("quantity", "SUM(T." + ItemDao.Properties.Quantity.columnName + ")")
                .namedColumn("value", "SUM(T." + ItemDao.Properties.Amount.columnName + ")")
                .groupBy("date", "type", "unitCode", "currency", "zone");
        if (predicate.getSelection().length() > 0) {
            filter.where(predicate.getSelection(), predicate.getSelectionArgs());
        }
        return filter;
    }

    /**
     * Groups the items of an account (of the given types, all if null) by the enumerator the
     * property refers to: named columns "id" and "label".
     */
    public static Filter createItemEnumeratorPropertyFilter(DaoSession daoSession, AbaCliKAccount account, Item.Type[] types, Property property) {
        // A null account adds no account clause, so items of all accounts are counted.
        ItemFilter itemFilter = new ItemFilter().withTypes(types).withDeleted(false).inAccount(account != null ? account.getId() : null);
        SQLPredicate predicate = itemFilter.getSQLPredicate(null, daoSession, "T");
        // The LEFT JOIN keeps items whose property points to no enumerator; they form a group with
        // a null label.
        Filter filter = new Filter(ItemDao.TABLENAME)
                .join("LEFT JOIN " + EnumeratorDao.TABLENAME + " E ON E." + EnumeratorDao.Properties.Id.columnName + " = T." + property.columnName)
                .namedColumn("id", "T." + property.columnName)
                .namedColumn("label", "E." + EnumeratorDao.Properties.Label.columnName)
                .groupBy("id");
        if (predicate.getSelection().length() > 0) {
            filter.where(predicate.getSelection(), predicate.getSelectionArgs());
        }
        return filter;
    }

    @Override
    public ItemFilter clone() {
        try {
            // super.clone copies every field. ids and group are then copied again, while the
            // arrays, dates, order and groupFilter are shared with the original.
            ItemFilter clone = (ItemFilter) super.clone();
            clone.ids = ids != null ? new ArrayList<>(ids) : null;
            clone.group = group != null ? new HashMap<>(group) : null;
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these back field by field in the same order.
        dest.writeValue(ids);
        dest.writeSerializable(types);
        dest.writeSerializable(statuses);
        dest.writeLongArray(accounts);
        dest.writeValue(business);
        dest.writeValue(deleted);
        dest.writeValue(timesheet);
        dest.writeValue(includeLocalOnly);
        dest.writeValue(startDate);
        dest.writeValue(endDate);
        dest.writeSerializable(order);
        dest.writeParcelable(groupFilter, flags);
        dest.writeValue(group);
    }

    @SuppressWarnings("unchecked")
    protected ItemFilter(Parcel in) {
        ClassLoader loader = ItemFilter.class.getClassLoader();
        ids = (ArrayList<Long>) in.readValue(loader);
        types = (Item.Type[]) in.readSerializable();
        statuses = (Item.Status[]) in.readSerializable();
        // createLongArray pairs with writeLongArray and restores null as null.
        accounts = in.createLongArray();
        business = (Boolean) in.readValue(loader);
        deleted = (Boolean) in.readValue(loader);
        timesheet = (Boolean) in.readValue(loader);
        includeLocalOnly = (Boolean) in.readValue(loader);
        startDate = (Date) in.readValue(loader);
        endDate = (Date) in.readValue(loader);
        order = (Order) in.readSerializable();
        // Read with Filter's class loader, because groupFilter is a Parcelable.
        groupFilter = in.readParcelable(Filter.class.getClassLoader());
        Map<String, Object> map = (Map<String, Object>) in.readValue(loader);
        // Copied into a HashMap so the field keeps its declared type whatever map readValue
        // returns.
        group = map != null ? new HashMap<>(map) : null;
    }

    public static final Creator<ItemFilter> CREATOR = new Creator<ItemFilter>() {
        @Override
        public ItemFilter createFromParcel(Parcel in) {
            return new ItemFilter(in);
        }

        @Override
        public ItemFilter[] newArray(int size) {
            return new ItemFilter[size];
        }
    };
}
