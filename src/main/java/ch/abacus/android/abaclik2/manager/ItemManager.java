package ch.abacus.android.abaclik2.manager;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.Link;
import ch.abacus.android.abaclik2.data.LinkDao;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.data.TimeSpanDao;
import ch.abacus.android.abaclik2.data.TripDay;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik2.persistence.conversion.TripExpenseCategoryHelper;
import ch.abacus.android.abaclik2.persistence.filter.internal.RawStatementBuilder;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik2.util.ItemActionUtils;
import ch.abacus.android.abaclik2.util.TripDateUtils;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.base.PrivacySettingsManager;
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager;
import ch.abacus.android.abainbox.util.UuidGenerator;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.viewmodel.conversion.numeric.FixedPointConverter;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;

import io.zerocopy.json.schema.JsonSchemaV7;
import io.zerocopy.json.validator.SchemaViolation;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.koin.java.KoinJavaComponent;
import org.springframework.util.Assert;

/**
 * Provides functions to access items in the local database and an event system that notifies application components about changes
 * in items
 */
public class ItemManager {

    private static final boolean ENABLE_LINKING = false;

    /**
     * Interface for receiving change notifications on items
     */
    public interface ChangeListener {

        /**
         * Event codes are compared as whole values. TIMER is 16 and ATTACHMENT_ADDED is 32, but
         * ATTACHMENT_UPDATED is 33, which is not a single bit.
         */
        int TIMER = 1 << 4;

        int ATTACHMENT_ADDED = 1 << 5;
        int ATTACHMENT_UPDATED = ATTACHMENT_ADDED + 1;

        /**
         * Called when items are changed 
         *
         * @param items the changed items
         * @param event the reason for the change or event type
         */
        void onItemsChanged(List<Item> items, int event);
    }

    private static final String TAG = ItemManager.class.getName();

    ApiHelper apiHelper;
    PrivacySettingsManager privacySettingsManager;

    private final ItemActionUtils itemActionUtils;
    private final AbaCliKPreferenceManager preferenceManager;
    private final AbaCliKAccountManager accountManager;
    private final AbaClikNotificationManager notificationManager;
    private final UuidGenerator uuidGenerator;

    private final SupportSQLiteDatabase db;
    private final DaoSession daoSession;
    private final FileStore fileStore;

    // raising queries
    private final Query<Item> qByRemoteId;
    private final Query<Enumerator> qEnumeratorByRemoteId;
    private final Query<Enumerator> qEnumeratorByBarcode;
    private final Query<Enumerator> qEnumeratorByName;
    private final Query<Link> qLink;
    private final DeleteQuery<Link> qDeleteLink;

    private final Query<TimeSpan> qActiveTimeSpan;
    private final Query<TimeSpan> qGlobalActivityActiveTimeSpans;
    private final Query<TimeSpan> qGlobalActivityActiveTimeSpansOtherThan;
    private final Query<TimeSpan> qLatestTimeSpan;
    private final Query<TimeSpan> qTimeSpans;

    /**
     * A concurrent set lets listeners be added or removed from any thread while the main thread
     * iterates it.
     */
    private final Set<ChangeListener> changeListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
    protected final Map<Long, String> lockedItems = new HashMap<>();

    private final Context context;
    private final ObjectMapper objectMapper = new ObjectMapper();
    private final Gson gson;

    private final Map<String, FixedPointConverter<CharSequence, Long>> durationConverters = new HashMap<>();
    private final Map<Account, SyncRequest> delayedSyncRequests = new HashMap<>();
    private final Runnable delayedItemSyncRequestRunnable;
    private Long lastDelayedItemSyncRequest;

    private final Handler mainHandler;


    public ItemManager(Context context, Gson gson, SupportSQLiteDatabase db, DaoSession daoSession, FileStore fileStore,
                                     ItemActionUtils itemActionUtils, AbaCliKPreferenceManager preferenceManager,
                                     AbaCliKAccountManager accountManager, AbaClikNotificationManager notificationManager,
                                     UuidGenerator uuidGenerator, RefreshDataManager refreshDataManager) {

        // Null fields are left out of JSON written by this mapper.
        this.objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        // runs the collected sync requests once the sync delay since the last delayed request has passed
        this.delayedItemSyncRequestRunnable = new Runnable() {
            @Override
            public void run() {
                // Remaining wait is 60000 ms minus the time since the last delayed request; a null
                // timestamp counts as 0, so the first run never waits. Example: last = 100000, now
                // = 130000 gives 30000 ms left.
                final long remainingDelay = Math.max(0L, 60000L - (System.currentTimeMillis()
                        - (lastDelayedItemSyncRequest != null ? lastDelayedItemSyncRequest : 0L)));
                if (remainingDelay > 0L) {
                    // Clears any pending copy first so that only one delayed run is ever queued.
                    mainHandler.removeCallbacks(this);
                    if (mainHandler.postDelayed(this, remainingDelay)) {
                        AbaLog.Companion.i(TAG, "scheduled delayed sync");
                    } else {
                        AbaLog.Companion.e(TAG, "failed to schedule sync request via handler");
                    }
                    return;
                }

                AbaLog.Companion.i(TAG, "sync delay time reached");
                final Iterator<Map.Entry<Account, SyncRequest>> iterator = delayedSyncRequests.entrySet().iterator();
                boolean first = true;
                while (iterator.hasNext()) {
                    final Map.Entry<Account, SyncRequest> entry = iterator.next();
                    // Each entry is removed before its sync is requested, so a request is sent at
                    // most once even if a later run starts.
                    iterator.remove();
                    accountManager.requestSync(context, entry.getValue());
                    // Only the first request sent in a batch resets the timestamp, which starts
                    // the next 60000 ms window.
                    if (first) {
                        lastDelayedItemSyncRequest = System.currentTimeMillis();
                        first = false;
                    }
                }
            }
        };

        this.apiHelper = KoinJavaComponent.get(ApiHelper.class);
        this.privacySettingsManager = KoinJavaComponent.get(PrivacySettingsManager.class);

        this.context = context;

        this.gson = gson;
        this.db = db;
        this.daoSession = daoSession;
        this.fileStore = fileStore;
        this.itemActionUtils = itemActionUtils;
        this.preferenceManager = preferenceManager;
        this.accountManager = accountManager;
        this.notificationManager = notificationManager;
        this.uuidGenerator = uuidGenerator;

        // Handler on the main looper; the delayed sync runnable and all listener callbacks run on
        // it.
        this.mainHandler = new Handler(Looper.getMainLooper());

        updateResources();


        // Query raising
        final QueryBuilder<Item> byRemoteId = daoSession.getItemDao().queryBuilder();
        // The null values are only placeholders. The real values are set by index in the order of
        // the where calls (here 0 = account, 1 = remote id) before each use of the built query.
        byRemoteId.where(ItemDao.Properties.AccountId.eq(null));
        byRemoteId.where(ItemDao.Properties.RemoteId.eq(null));
        qByRemoteId = byRemoteId.build();

        final QueryBuilder<Enumerator> byEnumeratorRemoteId = daoSession.getEnumeratorDao().queryBuilder();
        byEnumeratorRemoteId.where(EnumeratorDao.Properties.AccountId.eq(null));
        byEnumeratorRemoteId.where(EnumeratorDao.Properties.Type.eq(null));
        byEnumeratorRemoteId.where(EnumeratorDao.Properties.RemoteId.eq(null));
        qEnumeratorByRemoteId = byEnumeratorRemoteId.build();

        final QueryBuilder<Enumerator> byEnumeratorBarcode = daoSession.getEnumeratorDao().queryBuilder();
        byEnumeratorBarcode.where(EnumeratorDao.Properties.AccountId.eq(null));
        byEnumeratorBarcode.where(EnumeratorDao.Properties.Deleted.eq(null));
        byEnumeratorBarcode.where(EnumeratorDao.Properties.RemoteId.eq(null));
        byEnumeratorBarcode.where(EnumeratorDao.Properties.Type.eq(null));
        qEnumeratorByBarcode = byEnumeratorBarcode.build();

        final QueryBuilder<Enumerator> byEnumeratorName = daoSession.getEnumeratorDao().queryBuilder();
        byEnumeratorName.where(EnumeratorDao.Properties.GlobalId.eq(null));
        qEnumeratorByName = byEnumeratorName.build();

        final QueryBuilder<Link> qbLink = daoSession.getLinkDao().queryBuilder();
        qbLink.where(LinkDao.Properties.AccountId.eq(null));
        qbLink.where(LinkDao.Properties.Type.eq(null));
        qbLink.where(LinkDao.Properties.SourceId.eq(null));
        qLink = qbLink.build();

        final QueryBuilder<Link> qbDeleteLink = daoSession.getLinkDao().queryBuilder();
        qbDeleteLink.where(LinkDao.Properties.AccountId.eq(null));
        qbDeleteLink.where(LinkDao.Properties.Type.eq(null));
        qbDeleteLink.where(LinkDao.Properties.SourceId.eq(null));
        qDeleteLink = qbDeleteLink.buildDelete();

        final QueryBuilder<TimeSpan> activeTimeSpan = daoSession.getTimeSpanDao().queryBuilder();
        activeTimeSpan.where(TimeSpanDao.Properties.ItemId.eq(null));
        // An active span has a start and no end yet.
        activeTimeSpan.where(TimeSpanDao.Properties.Start.isNotNull());
        activeTimeSpan.where(TimeSpanDao.Properties.End.isNull());
        this.qActiveTimeSpan = activeTimeSpan.build();

        final QueryBuilder<TimeSpan> qbGlobalActiveActivityTimers = daoSession.getTimeSpanDao().queryBuilder();
        qbGlobalActiveActivityTimers.where(TimeSpanDao.Properties.Start.isNotNull());
        qbGlobalActiveActivityTimers.where(TimeSpanDao.Properties.End.isNull());
        // The join keeps only spans whose item is an activity.
        final Join<TimeSpan, Item> gATTsJoin = qbGlobalActiveActivityTimers.join(TimeSpanDao.Properties.ItemId, Item.class);
        gATTsJoin.where(ItemDao.Properties.Type.eq(Item.Type.ACTIVITY.id));
        this.qGlobalActivityActiveTimeSpans = qbGlobalActiveActivityTimers.build();

        final QueryBuilder<TimeSpan> qbGlobalActiveActivityTimersOtherThan = daoSession.getTimeSpanDao().queryBuilder();
        qbGlobalActiveActivityTimersOtherThan.where(TimeSpanDao.Properties.Start.isNotNull());
        qbGlobalActiveActivityTimersOtherThan.where(TimeSpanDao.Properties.End.isNull());
        // The placeholder at index 2 holds the item id to exclude, so the query returns open
        // activity timers of all other items.
        qbGlobalActiveActivityTimersOtherThan.where(TimeSpanDao.Properties.ItemId.notEq(null));
        final Join<TimeSpan, Item> gATTsOtherThanJoin = qbGlobalActiveActivityTimersOtherThan.join(TimeSpanDao.Properties.ItemId, Item.class);
        gATTsOtherThanJoin.where(ItemDao.Properties.Type.eq(Item.Type.ACTIVITY.id));
        this.qGlobalActivityActiveTimeSpansOtherThan = qbGlobalActiveActivityTimersOtherThan.build();

        final QueryBuilder<TimeSpan> qbLatestTimeSpan = daoSession.getTimeSpanDao().queryBuilder();
        qbLatestTimeSpan.where(TimeSpanDao.Properties.ItemId.eq(null));
        // Highest id first with limit 1, so the newest span is the one inserted last, not the one
        // with the latest start.
        qbLatestTimeSpan.orderDesc(TimeSpanDao.Properties.Id);
        qbLatestTimeSpan.limit(1);
        this.qLatestTimeSpan = qbLatestTimeSpan.build();

        final QueryBuilder<TimeSpan> qbTimeSpans = daoSession.getTimeSpanDao().queryBuilder();
        qbTimeSpans.where(TimeSpanDao.Properties.ItemId.eq(null));
        this.qTimeSpans = qbTimeSpans.build();

        // init converters
        durationConverters.put(context.getString(R.string.pref_id_duration_format_hours_and_minutes), Convert.DURATION_CONVERTER_HH_MM);
        durationConverters.put(context.getString(R.string.pref_id_duration_format_decimal_hours), Convert.DURATION_CONVERTER_DEC_H_02);

        // Shows the current timer state once at startup, then refreshes it after every item
        // change.
        updateItemNotification();
        addChangeListener(new ChangeListener() {
            @Override
            public void onItemsChanged(List<Item> items, int event) {
                updateItemNotification();
            }
        });
        addChangeListener(new ChangeListener() {
            @Override
            public void onItemsChanged(List<Item> items, int event) {
                boolean requestDelayedSync = false;
                for (final Item item : items) {
                    // Only flagged in/out items schedule a delayed in/out sync; other items and
                    // events are ignored here.
                    if (item.getTypeEnum() == Item.Type.IN_OUT && item.getStatusEnum() == Item.Status.FLAGGED) {
                        final List<SyncRequest> syncRequests = new ArrayList<>();
                        syncRequests.add(refreshDataManager.syncInOut());
                        // Becomes true if merge returned true for any flagged in/out item. Both
                        // this listener and the runnable run on the main looper, so the plain
                        // HashMap is only touched from one thread.
                        requestDelayedSync |= SyncRequest.merge(delayedSyncRequests, syncRequests);
                    }
                }

                if (requestDelayedSync) {
                    // Backdates the timestamp so the runnable waits only about 500 ms. Example:
                    // now = 100000 stores 40500, and 60000 - (100000 - 40500) = 500. Flags
                    // arriving within that half second join the same batch.
                    lastDelayedItemSyncRequest = System.currentTimeMillis() - 60000L + 500;
                    mainHandler.post(delayedItemSyncRequestRunnable);
                }
            }
        });
    }

    private void updateItemNotification() {
        final List<TimeSpan> activeTimeSpans = getActiveTimeSpans();
        final TimeSpan activeTimeSpan;
        final Item item;
        // Only the first active span drives the notification. With no running timer, item, span
        // and total are all passed as null.
        if (!activeTimeSpans.isEmpty()) {
            activeTimeSpan = activeTimeSpans.get(0);
            item = activeTimeSpan.getItem();
        } else {
            activeTimeSpan = null;
            item = null;
        }

        final Long totalTimeSpan = item != null ? getTotalTimeSpan(item, false) : null;
        notificationManager.updateItemNotification(item, activeTimeSpan, totalTimeSpan, true);
    }

    /**
     * Orders currencies by display name in the default locale. It is Serializable so that sorted
     * collections using it can be serialized.
     */
    private static class CurrencyComparator implements Comparator<Currency>, Serializable {
        private static final long serialVersionUID = 2848487761494950620L;

        @Override
        public int compare(Currency o1, Currency o2) {
            return o1.getDisplayName().compareTo(o2.getDisplayName());
        }
    }

    public static final CurrencyComparator CURRENCY_COMPARATOR = new CurrencyComparator();

    private static final TypeReference<ArrayList<SchemaViolation>> VALIDATION_ERROR_LIST_TYPE = new TypeReference<ArrayList<SchemaViolation>>() {
    };

    private static final Map<JsonSchemaV7.Type, Object> TYPES_WITHOUT_NULLABLE_INPUT = ImmutableMap.of(JsonSchemaV7.Type.BOOLEAN, false);

    private Unit defaultMoneyUnit;
    private Unit defaultHourUnit;
    private Unit defaultQuantityUnit;

    /**
     * Rebuilds the default unit labels from string resources, so call again when resources change.
     */
    public void updateResources() {
        this.defaultMoneyUnit = new Unit(Unit.Type.CURRENCY, context.getString(R.string.unit_money));
        this.defaultHourUnit = new Unit(Unit.Type.H, context.getString(R.string.unit_hr));
        this.defaultQuantityUnit = new Unit(Unit.Type._1, context.getString(R.string.unit_pc));
    }

    ////// Events
    /**
     * Adds a change listener
     *
     * @param listener the event listener to add
     * @see ch.abacus.android.abaclik2.manager.ItemManager.ChangeListener
     */
    public void addChangeListener(ChangeListener listener) {
        // Fails fast on null, since the backing ConcurrentHashMap cannot hold a null key.
        Objects.requireNonNull(listener);
        changeListeners.add(listener);
    }

    /**
     * Removes a change listener
     *
     * @param listener the event listener to remove
     * @see ch.abacus.android.abaclik2.manager.ItemManager.ChangeListener
     */
    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
    }

    /**
     * Listeners always run later on the main looper, never on the calling thread. The list is
     * handed over as is, so callers should not change it afterwards.
     */
    public void notifyItemsChanged(final List<Item> items, final int event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ChangeListener listener : changeListeners) {
                    listener.onItemsChanged(items, event);
                }
            }
        });
    }

    public void notifyItemChanged(Item item, int event) {
        notifyItemsChanged(Collections.singletonList(item), event);
    }

    // counts created, not deleted in/out items of the item's account whose time range overlaps the item's
    public long countOverlaps(Item item) {
        // Quantity is treated as a duration in milliseconds added to the date. With a null
        // quantity, the range has zero length.
        final long from = item.getDate().getTime();
        long to = item.getDate().getTime();
        if (item.getQuantity() != null) {
            to += item.getQuantity();
        }

        final RawStatementBuilder sb = new RawStatementBuilder();
        sb.append("SELECT COUNT(*)");
        sb.append(" FROM ").appendName("ITEM");
        sb.append(" WHERE ").appendName(ItemDao.Properties.AccountId.columnName).append("=").appendValue(item.getAccountId());
        // Half-open overlap test: a row counts if it starts before this item ends and ends after
        // it starts, so ranges that only touch do not count. Example: item 08:00 for 3600000 ms
        // counts a row 08:30-10:00 but not one at 09:00-10:00.
        sb.append(" AND ").appendName(ItemDao.Properties.Date.columnName).append("<").appendValue(to);
        // Rows with a null quantity yield NULL here and are never counted. If the item itself is
        // stored, created, in/out and has a positive quantity, it counts itself.
        sb.append(" AND ").appendName(ItemDao.Properties.Date.columnName).append("+").appendName(ItemDao.Properties.Quantity.columnName).append(">").appendValue(from);
        sb.append(" AND ").appendName(ItemDao.Properties.Deleted.columnName).append("=0");
        sb.append(" AND ").appendName(ItemDao.Properties.Status.columnName).append("=").appendValue(Item.Status.CREATED.id);
        sb.append(" AND ").appendName(ItemDao.Properties.Type.columnName).append("=").appendValue(Item.Type.IN_OUT.id);

        try (final Cursor c = db.query(sb.toString(), new String[0])) {
            // COUNT(*) always returns exactly one row, so this holds for an empty match.
            Assert.isTrue(c.moveToNext());
            return c.getLong(0);
        }
    }

    public List<Item> findByTypeAndZone(Item.Type type, long zoneId) {
        final QueryBuilder<Item> qb = daoSession.getItemDao().queryBuilder();
        // Only undeleted, created items of the given type and zone that have an open time span are
        // returned.
        qb.where(ItemDao.Properties.Deleted.eq(0), ItemDao.Properties.Status.eq(Item.Status.CREATED.id), ItemDao.Properties.Type.eq(type.id), ItemDao.Properties.ZoneId.eq(zoneId));
        final Join<Item, TimeSpan> join = qb.join(TimeSpan.class, TimeSpanDao.Properties.ItemId);
        join.where(TimeSpanDao.Properties.Start.isNotNull());
        join.where(TimeSpanDao.Properties.End.isNull());
        return qb.list();
    }

    public List<Item> getByLocationId(long locationId) {
        final QueryBuilder<Item> qb = daoSession.getItemDao().queryBuilder();
        qb.where(ItemDao.Properties.LocationId.eq(locationId));
        return qb.list();
    }

    public boolean isPaidItemExisting(TripDay tripDay, String expenseCategoryId) {
        // The day window runs from 00:00 to 23:59 of the trip day's date, in the local time of
        // that date.
        final Date dayStart = TripDateUtils.setTime(tripDay.getDate(), 0, 0);
        final Date dayEnd = TripDateUtils.setTime(tripDay.getDate(), 23, 59);

        final QueryBuilder<Item> qb = daoSession.getItemDao().queryBuilder();
        qb.where(ItemDao.Properties.TripId.eq(tripDay.getTripId()), ItemDao.Properties.Deleted.eq(false),
                ItemDao.Properties.Date.ge(dayStart), ItemDao.Properties.Date.le(dayEnd));

        final List<Item> items = qb.list();
        // Returns on the first item of the day whose expense type matches; items without an
        // expense type or categories are skipped.
        for (final Item item : items) {
            final Enumerator expenseType = item.getExpenseType();
            if (expenseType != null) {
                final String expenseTypeTripExpenseCategories = expenseType.getTripExpenseCategories();
                if (expenseTypeTripExpenseCategories != null) {
                    // Each known category id is checked by its own helper. Any other id matches
                    // nothing, so the method returns false.
                    switch (expenseCategoryId) {
                        case "{17570A79-3FF7-4022-B289-11D3BBC37BAB}":
                            if (TripExpenseCategoryHelper.isBreakfast(expenseTypeTripExpenseCategories)) {
                                return true;
                            }
                            break;
                        case "{0F37DC1B-BA79-47F7-BC43-B467B71FA2D1}":
                            if (TripExpenseCategoryHelper.isLunch(expenseTypeTripExpenseCategories)) {
                                return true;
                            }
                            break;
                        case "{35572EF8-6AE3-46CF-AB2B-0233D54F2753}":
                            if (TripExpenseCategoryHelper.isDinner(expenseTypeTripExpenseCategories)) {
                                return true;
                            }
                            break;
                        case "{49811CA6-B977-4D9E-A8D0-E0A8B1912706}":
                            if (TripExpenseCategoryHelper.isEntertainment(expenseTypeTripExpenseCategories)) {
                                return true;
                            }
                            break;
                        case "{986FDBC6-909B-47EA-B527-AE301C0ED0E6}":
                            if (TripExpenseCategoryHelper.isLodging(expenseTypeTripExpenseCategories)) {
                                return true;
                            }
                            break;
                    }
                }
            }
        }

        return false;
    }
}
