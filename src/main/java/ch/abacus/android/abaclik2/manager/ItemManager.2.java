package ch.abacus.android.abaclik2.manager;
import android.content.Context;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.ItemMetadata;
import ch.abacus.android.abaclik2.data.ItemMetadataDao;
import ch.abacus.android.abaclik2.data.ItemProperty;
import ch.abacus.android.abaclik2.data.ItemPropertyDao;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.persistence.filter.Filter;
import ch.abacus.android.abaclik2.persistence.filter.FilterUtils;
import ch.abacus.android.abaclik2.persistence.filter.Group;
import ch.abacus.android.abaclik2.persistence.filter.internal.RawStatementBuilder;
import ch.abacus.android.abaclik2.persistence.greendao.GreenDaoUtils;
import ch.abacus.android.abaclik2.util.ItemAction;
import ch.abacus.android.abaclik2.util.ItemActionUtils;
import ch.abacus.android.abainbox.util.UuidGenerator;
import ch.abacus.android.lib.util.android.LazyCursorList;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.persistence.Order;
import ch.abacus.android.persistence.SQLiteUtils;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.CountQuery;
import org.greenrobot.greendao.query.LazyList;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class ItemManager {

    public enum TimerCommand {
        PAUSE, START, STOP
    }

    /**
     * Hooks around cloneInDatabase. Throwing from either hook aborts the clone and rolls back its
     * transaction.
     */
    public static class ItemCloneCallback {
        /**
         * Default veto: a time span with no end counts as a running timer, and such an item is not
         * cloned.
         */
        public void onPreClone(Item item) throws Exception {
            //don't clone if a timer is active
            for (TimeSpan timeSpan : item.getTimeSpans()) {
                if (timeSpan.getEnd() == null) {
                    throw new Exception("item has an active timer");
                }
            }
        }

        public void onPostClone(Item item) throws Exception {
        }
    }

    private static final String TAG;

    private final DaoSession daoSession;

    private final Context context;
    private final AbaClikNotificationManager notificationManager;
    private final UuidGenerator uuidGenerator;
    private final ItemActionUtils itemActionUtils;
    private final SupportSQLiteDatabase db;


    /**
     * Returns the linked enumerator if there is one, else the given one; null stays null.
     */
    public Enumerator resolveLinks(Enumerator enumerator, AbaCliKAccount account) {
        if (enumerator != null) {
            Enumerator linkedEnumerator = getLinkedEnumerator(enumerator, account);
            if (linkedEnumerator != null) {
                enumerator = linkedEnumerator;
            }
        }
        return enumerator;
    }

    /**
     * @param clientId    the clientId belonging to the item's enumerator list
     * @param workPackage the work package effectively assigned to the item
     * @return true if the work package was defined as child of the (link-resolved) clientId
     */
    public boolean isValidWorkPackage(AbaCliKAccount account, Enumerator clientId, Enumerator workPackage) {
        if (account == null) {
            return false;
        }
        // Compared against the linked enumerator when clientId has one, otherwise against clientId
        // itself.
        clientId = resolveLinks(clientId, account);
        return clientId != null && clientId.getId() != null &&
                workPackage.getParentId() != null && workPackage.getParentId().equals(clientId.getId());
    }

    public LazyCursorList<Group> getItemGroups(Filter filter, String sortedColumn, String[] groupingColumn,
                                               String[] aggregateType, Order order[]) {
        return FilterUtils.queryGroups(db, filter, sortedColumn, groupingColumn, aggregateType, order);
    }

    /**
     * Returns all items that comply with the given filter.
     */
    public List<Item> getItems(ItemFilter itemFilter, String sortedColumn) {
        return getItemsQuery(itemFilter, sortedColumn).list();
    }

    public Query<Item> getItemsQuery(ItemFilter itemFilter, String sortedColumn) {
        ItemQueryBuilder itemQueryBuilder = new ItemQueryBuilder(itemFilter, "T", sortedColumn, null);
        String[] selectionArgs = itemQueryBuilder.getSelectionArgs();
        Query<Item> query = itemQueryBuilder.get().build();
        if (selectionArgs != null) {
            GreenDaoUtils.setParameters(query, selectionArgs);
        }
        return query;
    }

    /**
     * Counts items per status. A null status column is counted under a null key; statuses with no
     * items are absent from the map.
     */
    public Map<Item.Status, Long> getItemStatusCounts(ItemFilter itemFilter) {
        String selection = null;
        String[] selectionArgs = null;
        if (itemFilter != null) {
            ItemFilter.SQLPredicate predicate = itemFilter.getSQLPredicate(context, daoSession, "T");
            // An empty predicate is treated as no filter, and then no arguments are passed either.
            if (predicate.getSelection() != null && predicate.getSelection().length() > 0) {
                selection = predicate.getSelection();
                selectionArgs = SQLiteUtils.appendSelectionArgs(selectionArgs, predicate.getSelectionArgs());
            }
        }
        Map<Item.Status, Long> result = new HashMap<>();
        Cursor cursor = db.query("SELECT T." + ItemDao.Properties.Status.columnName + ", COUNT(T." + ItemDao.Properties.Id.columnName + ")" +
                "FROM " + ItemDao.TABLENAME + " T" + ((selection != null) ? " WHERE (" + selection + ")" : "")
                + " GROUP BY T." + ItemDao.Properties.Status.columnName + ";", selectionArgs);
        try {
            while (cursor.moveToNext()) {
                Item.Status status = !cursor.isNull(0) ? Item.Status.fromId(cursor.getInt(0)) : null;
                result.put(status, cursor.getLong(1));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Latest non-deleted item dated on or before date (now if null). A null account or type means
     * no filter on it. Returns null if nothing matches.
     */
    public Item getLastItem(AbaCliKAccount account, Item.Type type, Date date) {
        String[] selectionArgs = null;
        // The account id is needed as a query argument, so an unsaved account is rejected.
        if (account != null && account.getId() == null) {
            throw new IllegalArgumentException("account must be persistent");
        }
        if (date == null) {
            date = new Date();
        }
        QueryBuilder<Item> queryBuilder = daoSession.getItemDao().queryBuilder();
        // Each eq(null) is a placeholder filled from selectionArgs; args are appended in the same
        // order as these where clauses, so the two must be kept in step.
        if (account != null) {
            queryBuilder.where(ItemDao.Properties.AccountId.eq(null));
            selectionArgs = SQLiteUtils.appendSelectionArg(selectionArgs, account.getId().longValue());
        }
        if (type != null) {
            queryBuilder.where(ItemDao.Properties.Type.eq(null));
            selectionArgs = SQLiteUtils.appendSelectionArg(selectionArgs, type.id);
        }
        Property date_column = ItemDao.Properties.Date;
        queryBuilder.where(date_column.isNotNull());
        queryBuilder.where(date_column.le(date)); // <- date_column <= date_value
        queryBuilder.where(ItemDao.Properties.Deleted.eq(0));
        queryBuilder.orderDesc(date_column); // <- ORDER BY date_column desc
        // Tie-break for items with the same date: the one with the highest id is returned.
        queryBuilder.orderDesc(ItemDao.Properties.Id);
        queryBuilder.limit(1); // <- SELECT ... FROM ... WHERE ... ORDER ... LIMIT 1 (only first row returned)
        queryBuilder.build();
        Query<Item> query = queryBuilder.build();
        if (selectionArgs != null) {
            GreenDaoUtils.setParameters(query, selectionArgs);
        }
        LazyList<Item> result = query.listLazy();
        // The lazy list holds an open cursor; the entity is read before the finally block closes
        // it.
        try {
            if (result.size() > 0) {
                return result.get(0);
            }
            return null;
        } finally {
            result.close();
        }
    }

    /**
     * A missing id yields a null entry, so the result has the same size and order as itemIds.
     */
    public List<Item> loadItems(Collection<Long> itemIds) {
        List<Item> items = new ArrayList<>(itemIds.size());
        for (Long itemId : itemIds) {
            items.add(daoSession.getItemDao().load(itemId));
        }
        return items;
    }

    /**
     * Keyed by the property definition's remote id, in query order. Properties without a
     * definition are logged and skipped.
     */
    public LinkedHashMap<String, Serializable> loadItemProperties(Item item) {
        LinkedHashMap<String, Serializable> result = new LinkedHashMap<String, Serializable>();
        QueryBuilder<ItemProperty> queryBuilder = daoSession.getItemPropertyDao().queryBuilder();
        queryBuilder.where(ItemPropertyDao.Properties.ItemId.eq(item.getId()));
        List<ItemProperty> itemProperties = queryBuilder.list();
        for (ItemProperty itemProperty : itemProperties) {
            Enumerator propertyDefinition = itemProperty.getProperty();
            if (propertyDefinition == null) {
                notificationManager.log(LogMessage.Level.ERROR, TAG, "missing property id", null);
                continue;
            }
            result.put(propertyDefinition.getRemoteId(), itemProperty.getValue());
        }
        return result;
    }

    /**
     * return the set of actions which can be executed on <b>at least one item</b> of the set.
     */
    public Set<ItemAction> getAllItemActions(List<Item> items) {
        if (items.isEmpty()) {
            return Collections.emptySet();
        }
        // Union of the actions of every item.
        Set<ItemAction> result = EnumSet.noneOf(ItemAction.class);
        for (Item item : items) {
            Set<ItemAction> temp = itemActionUtils.getActions(item);
            result.addAll(temp);
        }
        return result;
    }

    /**
     * return the set of actions which can be executed on <b>all items</b> of the set.
     */
    public Set<ItemAction> getAvailableItemActions(List<Item> items) {
        // An empty list yields an empty set, not every action.
        if (items.isEmpty()) {
            return Collections.emptySet();
        }
        // Intersection: start from every action and keep only those each item allows; once empty
        // it cannot grow, so the loop stops early.
        Set<ItemAction> result = EnumSet.allOf(ItemAction.class);
        for (Item item : items) {
            result.retainAll(itemActionUtils.getActions(item));
            if (result.isEmpty()) {
                break;
            }
        }
        return result;
    }

    /**
     * return the set of actions which can be executed on the item.
     */
    public Set<ItemAction> getAllItemActions(Item item) {
        return getAllItemActions(Collections.singletonList(item));
    }

    /**
     * return the set of actions which can be executed on the item.
     */
    public Set<ItemAction> getAvailableItemActions(Item item) {
        return getAvailableItemActions(Collections.singletonList(item));
    }

    public long getItemCount(ItemFilter filter, String sortedColumn) {
        ItemQueryBuilder itemQueryBuilder = new ItemQueryBuilder(filter, "T", sortedColumn, null);
        String[] selectionArgs = itemQueryBuilder.getSelectionArgs();
        CountQuery<Item> countQuery = itemQueryBuilder.get().buildCount();
        if (selectionArgs != null) {
            GreenDaoUtils.setParameters(countQuery, selectionArgs);
        }
        long result = countQuery.count();
        return result;
    }

    /**
     * Only for new items; an item that already has an id is rejected. Validation and notification
     * run after the insert.
     */
    public void insertInternal(Item item, boolean modifiedLocally, boolean validateFilterMatch, boolean notifyChange) {
        if (item.getId() != null) {
            throw new IllegalArgumentException();
        }
        item.setModifiedLocally(modifiedLocally);
        daoSession.getItemDao().insert(item);
        if (validateFilterMatch) {
            validate(context, item, 1);
        }
        if (notifyChange) {
            notifyItemChanged(item, 0);
        }
    }

    /**
     * A null modified keeps the current modified-locally flag.
     */
    public void updateInternal(final Item item, final Boolean modified, boolean validateFilterMatch, boolean notifyChange) {
        if (item.getId() == null) {
            throw new IllegalArgumentException();
        }
        // Status side effects and the row update share one transaction, so timers and attachments
        // are not changed if the update fails.
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                handleStatusChangeNonTransactional(item);
                if (modified != null) {
                    item.setModifiedLocally(modified);
                }
                daoSession.getItemDao().update(item);
            }
        });
        // Runs after the transaction has committed.
        if (validateFilterMatch) {
            validate(context, item, 1);
        }
        if (notifyChange) {
            notifyItemChanged(item, 0);
        }
    }

    public void insert(Item item) {
        insertInternal(item, true, true, true);
    }

    public void update(Item item) {
        updateInternal(item, true, true, true);
    }

    private void handleStatusChangeNonTransactional(Item item) {
        // A status that does not allow a running timer pauses it, with the status change as
        // trigger.
        if (!canHaveActiveTimer(item)) {
            controlTimerNonTransactional(item, TimerCommand.PAUSE, new Date(), ZoneTrigger.Type.STATUS_CHANGE);
        }
        switch (item.getStatusEnum()) {
            case INVALID:
            case CREATED: {
                // Going back to INVALID or CREATED clears the cloud upload state of every
                // attachment.
                List<Attachment> attachments = getAttachments(item, Order.ASC, false);
                for (Attachment attachment : attachments) {
                    attachment.clearCloudUpload();
                    update(attachment);
                }
                break;
            }
            default:
                break;
        }
    }

    public Item cloneInDatabase(final long itemId, final Date newDate, final ItemCloneCallback callback) throws Exception {
        final ItemCloneCallback finalCallback = (callback == null) ? new ItemCloneCallback() : callback;
        // Everything runs in one transaction; a veto from onPreClone or a failed insert rolls
        // back, so no partial clone remains.
        return daoSession.callInTx(new Callable<Item>() {

            @Override
            public Item call() throws Exception {
                Item source = daoSession.getItemDao().load(itemId);
                finalCallback.onPreClone(source);
                // The callback may change the loaded item, so the key is checked again; cloning
                // must start from the row that was asked for.
                if (!ch.abacus.android.lib.util.Objects.nullSafeEquals(source.getId(), itemId)) {
                    throw new Exception("primary key was modified");
                }
                GeoObject geoObject = source.getLocation();
                // Related lists are loaded here, while the id still points at the source row;
                // after the id is cleared they could no longer be looked up for the source.
                List<ItemProperty> properties = source.getProperties();
                source.getAttachments();
                source.getTimeSpans();
                // The clone must not share the source's location row, so the link is cleared on
                // both sides.
                if (geoObject != null) {
                    source.setLocationId(null);
                    source.setLocation(null);
                    geoObject.setId(null);
                }
                // clone
                source.setId(null);
                source.setRemoteId(uuidGenerator.generate());
                if (newDate != null) {
                    source.setDate(newDate);
                }
                daoSession.getItemDao().insert(source);
                // Properties are copied as new rows (id cleared) and pointed at the clone, which
                // already has its new id from the insert above.
                for (ItemProperty itemProperty : properties) {
                    itemProperty.setId(null);
                    itemProperty.setItem(source);
                    daoSession.getItemPropertyDao().insert(itemProperty);
                }
                finalCallback.onPostClone(source);
                return source;
            }
        });
    }

    public void insertOrUpdate(Item item, Map<String, Serializable> itemProperties) {
        // Saves with no new metadata and counts the save as a local modification.
        insertOrUpdate(item, itemProperties, null, true);
    }

    public void insertOrUpdate(final Item item, final Map<String, Serializable> itemProperties,
                               final List<ItemMetadata> newMetadata, final boolean metadataModified) throws DaoException {
        // The account id is needed by the property-definition delete below.
        if (item.getAccountId() == null) {
            throw new IllegalArgumentException("account not set");
        }
        boolean exception = false;
        try {
            daoSession.callInTx(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    Date currentDate = new Date();
                    // Decided before the insert, since insertInternal assigns the id; it selects
                    // CREATED or ANY_MODIFIED metadata further down.
                    boolean itemCreated = item.getId() == null;
                    if (itemCreated) {
                        // Validation and notification are held back until after the transaction.
                        insertInternal(item, metadataModified, false, false);
                    } else {
                        updateInternal(item, metadataModified, false, false);
                    }
                    if (itemProperties != null && !itemProperties.isEmpty()) {
                        // remove properties whose definition is not among the given keys
                        db.execSQL(new RawStatementBuilder()
                                .append("DELETE FROM ").appendName(ItemPropertyDao.TABLENAME)
                                .append(" WHERE NOT EXISTS(")
                                .append("SELECT * FROM ").appendName(EnumeratorDao.TABLENAME).append(' ').appendName("PROPERTY_DEFINITION")
                                .append(" WHERE ").appendName("PROPERTY_DEFINITION", EnumeratorDao.Properties.Id.columnName)
                                .append(" = ").appendName(ItemPropertyDao.TABLENAME, ItemPropertyDao.Properties.PropertyId.columnName)
                                .append(" AND ").appendName("PROPERTY_DEFINITION", EnumeratorDao.Properties.AccountId.columnName)
                                .append(" = ").appendValue(item.getAccountId())
                                .append(" AND ").appendName("PROPERTY_DEFINITION", EnumeratorDao.Properties.Type.columnName)
                                .append(" = ").appendValue(Enumerator.Type.USERFIELD_DEFINITION.id)
                                .append(" AND ").appendName("PROPERTY_DEFINITION", EnumeratorDao.Properties.RemoteId.columnName)
                                .append(" IN ").appendStringArray(itemProperties.keySet())
                                .append(')')
                                .toString());
                        // Rows from createItemProperties without an id are inserted, the others
                        // updated.
                        for (ItemProperty itemProperty : createItemProperties(item, itemProperties)) {
                            if (itemProperty.getId() == null) {
                                daoSession.getItemPropertyDao().insert(itemProperty);
                            } else {
                                daoSession.getItemPropertyDao().update(itemProperty);
                            }
                        }
                    } else {
                        // delete all properties of the item
                        db.execSQL(new RawStatementBuilder()
                                .append("DELETE FROM ").appendName(ItemPropertyDao.TABLENAME)
                                .append(" WHERE ").appendName(ItemPropertyDao.Properties.ItemId.columnName).append(" = ").appendValue(item.getId())
                                .toString());
                    }
                    // update metadata
                    if (newMetadata != null) {
                        // delete remote metadata
                        db.execSQL(new RawStatementBuilder()
                                .append("DELETE FROM ").appendName(ItemMetadataDao.TABLENAME)
                                .append(" WHERE ").appendName(ItemMetadataDao.Properties.ItemId.columnName).append(" = ").appendValue(item.getId())
                                .append(" AND ").appendName(ItemMetadataDao.Properties.Local.columnName).append(" = ").appendValue(false)
                                .toString());
                        // Given metadata replaces all remote metadata of the item; local rows
                        // stay.
                        for (ItemMetadata itemMetadata : newMetadata) {
                            itemMetadata.setItem(item);
                            daoSession.getItemMetadataDao().insert(itemMetadata);
                        }
                    } else if (item.getTypeEnum() == Item.Type.IN_OUT) {
                        // delete all local ANY_MODIFIED metadata of item
                        db.execSQL(new RawStatementBuilder()
                                .append("DELETE FROM ").appendName(ItemMetadataDao.TABLENAME)
                                .append(" WHERE ").appendName(ItemMetadataDao.Properties.ItemId.columnName).append(" = ").appendValue(item.getId())
                                .append(" AND ").appendName(ItemMetadataDao.Properties.Local.columnName).append(" = ").appendValue(true)
                                .append(" AND ").appendName(ItemMetadataDao.Properties.Type.columnName).append(" = ").appendValue(ItemMetadata.Type.ANY_MODIFIED.id)
                                .toString());
                        // Only one local ANY_MODIFIED row is kept per IN_OUT item: older ones are
                        // deleted first, and a new record is added only when the change counts as
                        // modified.
                        if (metadataModified) {
                            // record the modification
                            ItemMetadata itemMetadata = new ItemMetadata();
                            itemMetadata.setItem(item);
                            itemMetadata.setLocal(false);
                            itemMetadata.setTypeEnum(itemCreated ? ItemMetadata.Type.CREATED : ItemMetadata.Type.ANY_MODIFIED);
                            // All rows of this save share the same timestamp, taken when the
                            // transaction started.
                            itemMetadata.setDate(currentDate);
                            itemMetadata.setSourceEnum(ItemMetadata.InOutSource.AbaClikManual);
                            itemMetadata.setUserName(item.getAccount() != null ? item.getAccount().getUsername() : null);
                            daoSession.getItemMetadataDao().insert(itemMetadata);
                        }
                    }
                    return null;

                }
            });
        } catch (Exception e) {
            // Failures are printed and swallowed; the caller cannot tell that the save was rolled
            // back.
            exception = true;
            e.printStackTrace();
        }
        // Only after a commit: reload the item from the database, then validate and notify.
        if (!exception) {
            // refresh object
            item.refresh();
            validate(context, item, 1);
            notifyItemChanged(item, 0);
        }

    }

}
