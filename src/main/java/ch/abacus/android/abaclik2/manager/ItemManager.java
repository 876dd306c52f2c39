/*
 * Keeps items and their related rows (time spans, attachments, user-field properties, metadata,
 * enumerators, links, locations) in the local database through a greenDAO DaoSession and
 * hand-written SQLite statements. It also posts item change events to registered listeners on the
 * main thread. Writers such as insertOrUpdate, updateInternal, delete and purge work inside DAO
 * transactions, then validate through ApiHelper and post change events. Two listeners installed by
 * the constructor refresh the running-timer notification and batch an in/out sync request through
 * a delayed runnable on the main handler. Timers are time-span rows per item, started and ended by
 * controlTimerNonTransactional and summed by SQL aggregates for display. An in-memory token map
 * locks item ids for callers that need exclusive use.
 */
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
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDoneException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.webkit.MimeTypeMap;
import androidx.sqlite.db.SupportSQLiteStatement;
import ch.abacus.android.abaclik2.activity.activity.ItemPropertyComponentAdapter;
import ch.abacus.android.abaclik2.activity.activity.LabelledEnumerator;
import ch.abacus.android.abaclik2.activity.item.ItemFilterListActivity;
import ch.abacus.android.abaclik2.activity.item.ItemValues;
import ch.abacus.android.abaclik2.activity.item.filter.EnumeratorFilter;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilterEntry;
import ch.abacus.android.abaclik2.activity.signature.SignatureDetailsActivity;
import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.AttachmentDao;
import ch.abacus.android.abaclik2.data.ContactDao;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraint;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraintDao;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraintExceptionDao;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.GeoObjectDao;
import ch.abacus.android.abaclik2.data.ItemMetadata;
import ch.abacus.android.abaclik2.data.ItemMetadataDao;
import ch.abacus.android.abaclik2.data.ItemProperty;
import ch.abacus.android.abaclik2.data.ItemPropertyDao;
import ch.abacus.android.abaclik2.data.MetaData;
import ch.abacus.android.abaclik2.data.MetaDataDao;
import ch.abacus.android.abaclik2.data.ProductServiceDao;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.data.ZoneDao;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.persistence.ColumnOrder;
import ch.abacus.android.abaclik2.persistence.Ordering;
import ch.abacus.android.abaclik2.persistence.filter.Filter;
import ch.abacus.android.abaclik2.persistence.filter.FilterUtils;
import ch.abacus.android.abaclik2.persistence.filter.Group;
import ch.abacus.android.abaclik2.persistence.greendao.GreenDaoUtils;
import ch.abacus.android.abaclik2.sync.AbacusAccountSync;
import ch.abacus.android.abaclik2.sync.ItemFileService;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.Step;
import ch.abacus.android.abaclik2.sync.data.PaymentState;
import ch.abacus.android.abaclik2.util.ItemAction;
import ch.abacus.android.abaclik2.util.UnionList;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.lib.util.CurrencyUtils;
import ch.abacus.android.lib.util.Objects2;
import ch.abacus.android.lib.util.PatternUtils;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.util.android.LazyCursorList;
import ch.abacus.android.lib.util.android.MimeUtils;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.PropertyDefinition;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.persistence.Order;
import ch.abacus.android.persistence.SQLiteUtils;
import ch.abacus.android.validation.PropertyConstraint;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.JSONSchema;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.UUID;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.CountQuery;
import org.greenrobot.greendao.query.LazyList;
import org.greenrobot.greendao.query.WhereCondition;
import static ch.abacus.android.abaclik2.api.clik.ApiHelper.castScalar;
import static ch.abacus.android.lib.gson.GsonUtils.optAbstractJsonObject;
import static ch.abacus.android.lib.gson.GsonUtils.optJsonObject;
import static com.google.gson.reflect.TypeToken.getParameterized;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.util.Arrays.asList;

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
         * Event codes passed to onItemsChanged; the writers in this class otherwise pass 0. TIMER
         * is 1 << 4 = 16 and ATTACHMENT_ADDED is 1 << 5 = 32.
         */
        int TIMER = 1 << 4;

        int ATTACHMENT_ADDED = 1 << 5;
        /**
         * Equals 33, so it carries the same 32 bit as ATTACHMENT_ADDED; a bit test for 32 matches
         * both codes, and only a comparison of the whole value tells them apart.
         */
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

    /**
     * Taken from the Koin container in the constructor rather than passed in; it supplies
     * validation, item constraints, error texts and property translations per account.
     */
    ApiHelper apiHelper;
    /**
     * Consulted before a failed timer pause is reported to Crashlytics; when its current option is
     * none, nothing is reported.
     */
    PrivacySettingsManager privacySettingsManager;

    private final ItemActionUtils itemActionUtils;
    private final AbaCliKPreferenceManager preferenceManager;
    private final AbaCliKAccountManager accountManager;
    private final AbaClikNotificationManager notificationManager;
    private final UuidGenerator uuidGenerator;

    /**
     * Raw database handle for the hand-written SQL in this class; several of those statements run
     * inside daoSession transactions, next to DAO calls.
     */
    private final SupportSQLiteDatabase db;
    private final DaoSession daoSession;
    private final FileStore fileStore;

    // raising queries
    private final Query<Item> qByRemoteId;
    /**
     * Prebuilt greenDAO queries whose eq(null) conditions act as parameter slots; callers fill
     * them with setParameter in the order the where calls were made. They go through
     * forCurrentThread() because a greenDAO Query belongs to the thread that built it.
     */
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
     * Backed by a ConcurrentHashMap, so listeners can be added or removed from any thread while
     * the main-thread dispatch in notifyItemsChanged iterates the set.
     */
    private final Set<ChangeListener> changeListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Maps an item id to the token of its current holder; every read and write synchronizes on
     * this map.
     */
    protected final Map<Long, String> lockedItems = new HashMap<>();

    private final Context context;
    private final ObjectMapper objectMapper = new ObjectMapper();
    private final Gson gson;

    /**
     * Keyed by the stored values of the duration-format preference; getUnitConverter looks up the
     * user's choice here for hour units.
     */
    private final Map<String, FixedPointConverter<CharSequence, Long>> durationConverters = new HashMap<>();
    /**
     * Pending sync requests per Android account, merged by SyncRequest.merge and drained by
     * delayedItemSyncRequestRunnable. It is only touched inside runnables posted to mainHandler,
     * which serializes access to this plain HashMap.
     */
    private final Map<Account, SyncRequest> delayedSyncRequests = new HashMap<>();
    private final Runnable delayedItemSyncRequestRunnable;
    /**
     * Wall-clock milliseconds of the last drained batch, or a back-dated value set by the in/out
     * listener; null means no batch was sent yet, which lets the runnable fire at once.
     */
    private Long lastDelayedItemSyncRequest;

    private final Handler mainHandler;


    public ItemManager(Context context, Gson gson, SupportSQLiteDatabase db, DaoSession daoSession, FileStore fileStore,
                                     ItemActionUtils itemActionUtils, AbaCliKPreferenceManager preferenceManager,
                                     AbaCliKAccountManager accountManager, AbaClikNotificationManager notificationManager,
                                     UuidGenerator uuidGenerator, RefreshDataManager refreshDataManager) {

        // Null-valued fields are left out of the JSON that setValidationError stores on an item.
        this.objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        // runs the collected sync requests once the sync delay since the last delayed request has passed
        this.delayedItemSyncRequestRunnable = new Runnable() {
            @Override
            public void run() {
                // remainingDelay is 60000 minus the milliseconds since lastDelayedItemSyncRequest,
                // floored at 0. Example: a batch 10000 ms ago gives 50000, so the runnable reposts
                // itself for 50000 ms. With no earlier batch, null counts as 0, the elapsed time
                // is the whole epoch time, and the result is 0.
                final long remainingDelay = Math.max(0L, 60000L - (System.currentTimeMillis()
                        - (lastDelayedItemSyncRequest != null ? lastDelayedItemSyncRequest : 0L)));
                if (remainingDelay > 0L) {
                    // Removing pending copies first keeps a single scheduled run, however often
                    // the runnable has been posted.
                    mainHandler.removeCallbacks(this);
                    if (mainHandler.postDelayed(this, remainingDelay)) {
                        AbaLog.Companion.i(TAG, "scheduled delayed sync");
                    } else {
                        AbaLog.Companion.e(TAG, "failed to schedule sync request via handler");
                    }
                    return;
                }

                AbaLog.Companion.i(TAG, "sync delay time reached");
                // Each entry is removed before its request is handed to the account manager, so
                // requests merged afterwards start a new batch.
                final Iterator<Map.Entry<Account, SyncRequest>> iterator = delayedSyncRequests.entrySet().iterator();
                boolean first = true;
                while (iterator.hasNext()) {
                    final Map.Entry<Account, SyncRequest> entry = iterator.next();
                    iterator.remove();
                    accountManager.requestSync(context, entry.getValue());
                    // The timestamp is taken once per drained batch; an empty map leaves it
                    // unchanged, so the next post still sees the old gap.
                    if (first) {
                        lastDelayedItemSyncRequest = System.currentTimeMillis();
                        first = false;
                    }
                }
            }
        };

        // Both helpers come from Koin, so the container must be started before this manager is
        // constructed.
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

        // Handler on the main looper: change dispatch, the delayed-sync runnable and
        // requestDelayedSync all run on the UI thread through it.
        this.mainHandler = new Handler(Looper.getMainLooper());

        // Builds the default money, hour and quantity units from string resources before anything
        // can ask for units.
        updateResources();


        // Query raising
        final QueryBuilder<Item> byRemoteId = daoSession.getItemDao().queryBuilder();
        // qByRemoteId parameters: slot 0 is the account id, slot 1 the remote id, as bound by
        // loadByRemoteId.
        byRemoteId.where(ItemDao.Properties.AccountId.eq(null));
        byRemoteId.where(ItemDao.Properties.RemoteId.eq(null));
        qByRemoteId = byRemoteId.build();

        final QueryBuilder<Enumerator> byEnumeratorRemoteId = daoSession.getEnumeratorDao().queryBuilder();
        // Parameters: 0 account id, 1 enumerator type id, 2 remote id, matching
        // getEnumeratorByRemoteId.
        byEnumeratorRemoteId.where(EnumeratorDao.Properties.AccountId.eq(null));
        byEnumeratorRemoteId.where(EnumeratorDao.Properties.Type.eq(null));
        byEnumeratorRemoteId.where(EnumeratorDao.Properties.RemoteId.eq(null));
        qEnumeratorByRemoteId = byEnumeratorRemoteId.build();

        final QueryBuilder<Enumerator> byEnumeratorBarcode = daoSession.getEnumeratorDao().queryBuilder();
        // Parameters: 0 account id, 1 deleted flag, 2 remote id, 3 type id. getEnumeratorByBarcode
        // binds the barcode to slot 2, so the barcode is compared with the RemoteId column.
        byEnumeratorBarcode.where(EnumeratorDao.Properties.AccountId.eq(null));
        byEnumeratorBarcode.where(EnumeratorDao.Properties.Deleted.eq(null));
        byEnumeratorBarcode.where(EnumeratorDao.Properties.RemoteId.eq(null));
        byEnumeratorBarcode.where(EnumeratorDao.Properties.Type.eq(null));
        qEnumeratorByBarcode = byEnumeratorBarcode.build();

        final QueryBuilder<Enumerator> byEnumeratorName = daoSession.getEnumeratorDao().queryBuilder();
        // The only condition is on GlobalId; getEnumeratorByGlobalId fills slot 0.
        byEnumeratorName.where(EnumeratorDao.Properties.GlobalId.eq(null));
        qEnumeratorByName = byEnumeratorName.build();

        final QueryBuilder<Link> qbLink = daoSession.getLinkDao().queryBuilder();
        // Parameters for this query and the delete query below: 0 account id, 1 enumerator type, 2
        // source enumerator id.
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
        // The open span of one item: started and not ended; slot 0 is the item id.
        // getActiveTimeSpan reads it with unique(), which throws when an item has more than one
        // open span.
        activeTimeSpan.where(TimeSpanDao.Properties.ItemId.eq(null));
        activeTimeSpan.where(TimeSpanDao.Properties.Start.isNotNull());
        activeTimeSpan.where(TimeSpanDao.Properties.End.isNull());
        this.qActiveTimeSpan = activeTimeSpan.build();

        final QueryBuilder<TimeSpan> qbGlobalActiveActivityTimers = daoSession.getTimeSpanDao().queryBuilder();
        // Open spans of every ACTIVITY item in all accounts, found by joining TIME_SPAN to ITEM on
        // the item id; the query has no parameters.
        qbGlobalActiveActivityTimers.where(TimeSpanDao.Properties.Start.isNotNull());
        qbGlobalActiveActivityTimers.where(TimeSpanDao.Properties.End.isNull());
        final Join<TimeSpan, Item> gATTsJoin = qbGlobalActiveActivityTimers.join(TimeSpanDao.Properties.ItemId, Item.class);
        gATTsJoin.where(ItemDao.Properties.Type.eq(Item.Type.ACTIVITY.id));
        this.qGlobalActivityActiveTimeSpans = qbGlobalActiveActivityTimers.build();

        final QueryBuilder<TimeSpan> qbGlobalActiveActivityTimersOtherThan = daoSession.getTimeSpanDao().queryBuilder();
        qbGlobalActiveActivityTimersOtherThan.where(TimeSpanDao.Properties.Start.isNotNull());
        qbGlobalActiveActivityTimersOtherThan.where(TimeSpanDao.Properties.End.isNull());
        // Same as the query above, minus the spans of one item; slot 0 is the item id to exclude.
        qbGlobalActiveActivityTimersOtherThan.where(TimeSpanDao.Properties.ItemId.notEq(null));
        final Join<TimeSpan, Item> gATTsOtherThanJoin = qbGlobalActiveActivityTimersOtherThan.join(TimeSpanDao.Properties.ItemId, Item.class);
        gATTsOtherThanJoin.where(ItemDao.Properties.Type.eq(Item.Type.ACTIVITY.id));
        this.qGlobalActivityActiveTimeSpansOtherThan = qbGlobalActiveActivityTimersOtherThan.build();

        final QueryBuilder<TimeSpan> qbLatestTimeSpan = daoSession.getTimeSpanDao().queryBuilder();
        // The span with the highest id for one item, open or closed; slot 0 is the item id.
        qbLatestTimeSpan.where(TimeSpanDao.Properties.ItemId.eq(null));
        qbLatestTimeSpan.orderDesc(TimeSpanDao.Properties.Id);
        qbLatestTimeSpan.limit(1);
        this.qLatestTimeSpan = qbLatestTimeSpan.build();

        final QueryBuilder<TimeSpan> qbTimeSpans = daoSession.getTimeSpanDao().queryBuilder();
        // All spans of one item, in no set order; slot 0 is the item id.
        qbTimeSpans.where(TimeSpanDao.Properties.ItemId.eq(null));
        this.qTimeSpans = qbTimeSpans.build();

        // init converters
        durationConverters.put(context.getString(R.string.pref_id_duration_format_hours_and_minutes), Convert.DURATION_CONVERTER_HH_MM);
        // Each preference value maps to its converter, so the user's stored choice can be looked
        // up directly; unknown values fall back to the default converter.
        durationConverters.put(context.getString(R.string.pref_id_duration_format_decimal_hours), Convert.DURATION_CONVERTER_DEC_H_02);

        // The running-timer notification is refreshed once at start and again after every change
        // event, whatever its code.
        updateItemNotification();
        addChangeListener(new ChangeListener() {
            @Override
            public void onItemsChanged(List<Item> items, int event) {
                updateItemNotification();
            }
        });
        // Flagged in/out items trigger an in/out sync shortly after the change, so their upload
        // does not wait for the full delay.
        addChangeListener(new ChangeListener() {
            @Override
            public void onItemsChanged(List<Item> items, int event) {
                boolean requestDelayedSync = false;
                for (final Item item : items) {
                    // Each flagged in/out item merges one more syncInOut request; merge reports
                    // whether the pending map changed, and any change is enough to schedule.
                    if (item.getTypeEnum() == Item.Type.IN_OUT && item.getStatusEnum() == Item.Status.FLAGGED) {
                        final List<SyncRequest> syncRequests = new ArrayList<>();
                        syncRequests.add(refreshDataManager.syncInOut());
                        requestDelayedSync |= SyncRequest.merge(delayedSyncRequests, syncRequests);
                    }
                }

                if (requestDelayedSync) {
                    // Back-dates the last batch so the runnable computes 60000 - (60000 - 500) =
                    // 500 ms: the batch goes out about half a second later, which lets events
                    // arriving in quick succession share it.
                    lastDelayedItemSyncRequest = System.currentTimeMillis() - 60000L + 500;
                    mainHandler.post(delayedItemSyncRequestRunnable);
                }
            }
        });
    }

    /**
     * Shows the first open span of any activity item with the item's committed total; with no open
     * span, item, span and total are all passed as null.
     */
    private void updateItemNotification() {
        final List<TimeSpan> activeTimeSpans = getActiveTimeSpans();
        final TimeSpan activeTimeSpan;
        final Item item;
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
     * Sorts currencies by display name in the default locale; Serializable so sorted collections
     * that hold it can be serialized.
     */
    private static class CurrencyComparator implements Comparator<Currency>, Serializable {
        private static final long serialVersionUID = 2848487761494950620L;

        @Override
        public int compare(Currency o1, Currency o2) {
            return o1.getDisplayName().compareTo(o2.getDisplayName());
        }
    }

    /**
     * Shared instance used to sort the currencies not yet used in getCurrenciesWithSuggestions.
     */
    public static final CurrencyComparator CURRENCY_COMPARATOR = new CurrencyComparator();

    /**
     * Jackson type token for reading the JSON list written by setValidationError back into
     * SchemaViolation objects.
     */
    private static final TypeReference<ArrayList<SchemaViolation>> VALIDATION_ERROR_LIST_TYPE = new TypeReference<ArrayList<SchemaViolation>>() {
    };

    private static final Map<JsonSchemaV7.Type, Object> TYPES_WITHOUT_NULLABLE_INPUT = ImmutableMap.of(JsonSchemaV7.Type.BOOLEAN, false);

    /**
     * Rebuilt by updateResources; getUnit returns these when a quantity, hour or currency unit has
     * no explicit code.
     */
    private Unit defaultMoneyUnit;
    private Unit defaultHourUnit;
    private Unit defaultQuantityUnit;

    /**
     * Creates new Unit objects from the context's current strings, so later getUnit and
     * getDefaultUnit calls carry the labels of the resources in effect at this call.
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
        // Null is rejected early with NullPointerException; the backing ConcurrentHashMap would
        // not accept a null key either.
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
     * Delivery is posted to the main thread and this returns at once; listeners get the same list
     * instance, not a copy, so changes made to it before delivery are what they see.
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
        // Example: date 09:00 with quantity 3600000 gives the range 09:00 to 10:00; a stored entry
        // at 09:30 with quantity 3600000 counts, because 09:30 < 10:00 and 10:30 > 09:00. Without
        // a quantity, the range is a single instant and only entries spanning it count.
        final long from = item.getDate().getTime();
        long to = item.getDate().getTime();
        if (item.getQuantity() != null) {
            to += item.getQuantity();
        }

        final RawStatementBuilder sb = new RawStatementBuilder();
        sb.append("SELECT COUNT(*)");
        sb.append(" FROM ").appendName("ITEM");
        sb.append(" WHERE ").appendName(ItemDao.Properties.AccountId.columnName).append("=").appendValue(item.getAccountId());
        sb.append(" AND ").appendName(ItemDao.Properties.Date.columnName).append("<").appendValue(to);
        // A row whose Quantity is NULL makes this sum NULL, so it never matches. No condition
        // excludes the item's own id, so a persisted item that meets the conditions is included in
        // its own count.
        sb.append(" AND ").appendName(ItemDao.Properties.Date.columnName).append("+").appendName(ItemDao.Properties.Quantity.columnName).append(">").appendValue(from);
        sb.append(" AND ").appendName(ItemDao.Properties.Deleted.columnName).append("=0");
        sb.append(" AND ").appendName(ItemDao.Properties.Status.columnName).append("=").appendValue(Item.Status.CREATED.id);
        sb.append(" AND ").appendName(ItemDao.Properties.Type.columnName).append("=").appendValue(Item.Type.IN_OUT.id);

        // An aggregate without GROUP BY yields exactly one row; Spring's Assert.isTrue throws
        // IllegalArgumentException if the cursor has none.
        try (final Cursor c = db.query(sb.toString(), new String[0])) {
            Assert.isTrue(c.moveToNext());
            return c.getLong(0);
        }
    }

    /**
     * Created, non-deleted items of the given type and zone that join to a time span with a start
     * and no end, that is, entries whose timer is still running.
     */
    public List<Item> findByTypeAndZone(Item.Type type, long zoneId) {
        final QueryBuilder<Item> qb = daoSession.getItemDao().queryBuilder();
        qb.where(ItemDao.Properties.Deleted.eq(0), ItemDao.Properties.Status.eq(Item.Status.CREATED.id), ItemDao.Properties.Type.eq(type.id), ItemDao.Properties.ZoneId.eq(zoneId));
        final Join<Item, TimeSpan> join = qb.join(TimeSpan.class, TimeSpanDao.Properties.ItemId);
        join.where(TimeSpanDao.Properties.Start.isNotNull());
        join.where(TimeSpanDao.Properties.End.isNull());
        return qb.list();
    }

    /**
     * Matches on location id only; deleted items are included.
     */
    public List<Item> getByLocationId(long locationId) {
        final QueryBuilder<Item> qb = daoSession.getItemDao().queryBuilder();
        qb.where(ItemDao.Properties.LocationId.eq(locationId));
        return qb.list();
    }

    /**
     * Looks for a non-deleted item of the trip, dated within the trip day, whose expense type
     * carries the category named by expenseCategoryId; TripDateUtils.setTime supplies the 00:00
     * and 23:59 bounds of that day.
     */
    public boolean isPaidItemExisting(TripDay tripDay, String expenseCategoryId) {
        final Date dayStart = TripDateUtils.setTime(tripDay.getDate(), 0, 0);
        final Date dayEnd = TripDateUtils.setTime(tripDay.getDate(), 23, 59);

        final QueryBuilder<Item> qb = daoSession.getItemDao().queryBuilder();
        qb.where(ItemDao.Properties.TripId.eq(tripDay.getTripId()), ItemDao.Properties.Deleted.eq(false),
                ItemDao.Properties.Date.ge(dayStart), ItemDao.Properties.Date.le(dayEnd));

        final List<Item> items = qb.list();
        for (final Item item : items) {
            final Enumerator expenseType = item.getExpenseType();
            if (expenseType != null) {
                final Integer expenseTypeTripExpenseCategories = expenseType.getTripExpenseCategories();
                if (expenseTypeTripExpenseCategories != null) {
                    // Each recognized identifier is paired with one TripExpenseCategoryHelper test
                    // on the expense type's category value; an unrecognized identifier matches
                    // nothing, and the method then ends with false.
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


    /**
     * Commands for controlTimer. PAUSE and STOP take the same action, ending the open span; they
     * differ only in when getAvailableTimerCommands offers them.
     */
    public enum TimerCommand {
        PAUSE, START, STOP
    }

    /**
     * Hooks run inside the transaction of cloneInDatabase, so an exception from either one rolls
     * the whole clone back. The default onPreClone throws when any span of the item has no end.
     */
    public static class ItemCloneCallback {
        public void onPreClone(Item item) throws Exception {
            //don't clone if a timer is active
            for (TimeSpan timeSpan : item.getTimeSpans()) {
                if (timeSpan.getEnd() == null) {
                    throw new Exception("item has an active timer");
                }
            }
        }

        /**
         * No-op by default; called once the clone row and its properties are inserted, with the
         * clone entity as argument.
         */
        public void onPostClone(Item item) throws Exception {
        }
    }


    /**
     * Replaces the enumerator by its linked counterpart for the account when a link exists; a null
     * enumerator or a null account leaves the input as it is.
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
        // Without an account no link can be resolved, so the package counts as invalid. Otherwise
        // the package must name the resolved client as its direct parent, compared by local id.
        if (account == null) {
            return false;
        }
        clientId = resolveLinks(clientId, account);
        return clientId != null && clientId.getId() != null &&
                workPackage.getParentId() != null && workPackage.getParentId().equals(clientId.getId());
    }

    /**
     * Delegates to FilterUtils against the raw database, with the caller's extra condition,
     * arguments and order columns.
     */
    public LazyCursorList<Group> getItemGroups(Filter filter, String condition, String[] conditionArgs,
                                               String[] orderColumns, Order orders[]) {
        return FilterUtils.queryGroups(db, filter, condition, conditionArgs, orderColumns, orders);
    }

    /**
     * Returns all items that comply with the given filter.
     */
    public List<Item> getItems(ItemFilter itemFilter, String searchQuery) {
        return getItemsQuery(itemFilter, searchQuery).list();
    }

    /**
     * getSelectionArgs runs before get(), so it returns only the constructor's null and
     * setParameters is skipped; the filter and search values are already bound through the
     * conditions that get() creates.
     */
    public Query<Item> getItemsQuery(ItemFilter itemFilter, String searchQuery) {
        ItemQueryBuilder itemQueryBuilder = new ItemQueryBuilder(itemFilter, "T", searchQuery, null);
        String[] selectionArgs = itemQueryBuilder.getSelectionArgs();
        Query<Item> query = itemQueryBuilder.get().build();
        if (selectionArgs != null) {
            GreenDaoUtils.setParameters(query, selectionArgs);
        }
        return query;
    }

    /**
     * Counts items per status under the optional filter; alias T must match the alias the
     * predicate was built with. A row with a NULL status is counted under the null key, and an
     * empty selection leaves out the WHERE clause.
     */
    public Map<Item.Status, Long> getItemStatusCounts(ItemFilter itemFilter) {
        String selection = null;
        String[] selectionArgs = null;
        if (itemFilter != null) {
            ItemFilter.SQLPredicate predicate = itemFilter.getSQLPredicate(context, daoSession, "T");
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
     * Returns the newest non-deleted item dated at or before date, where null means now,
     * optionally limited to an account and a type; ties on date go to the highest id. The account
     * must be persistent because its id is bound as a parameter.
     */
    public Item getLastItem(AbaCliKAccount account, Item.Type type, Date date) {
        String[] selectionArgs = null;
        if (account != null && account.getId() == null) {
            throw new IllegalArgumentException("account must be persistent");
        }
        if (date == null) {
            date = new Date();
        }
        QueryBuilder<Item> queryBuilder = daoSession.getItemDao().queryBuilder();
        // Placeholder conditions and selection arguments are added in the same order, so their
        // positions line up when setParameters binds them.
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
        queryBuilder.orderDesc(ItemDao.Properties.Id);
        queryBuilder.limit(1); // <- SELECT ... FROM ... WHERE ... ORDER ... LIMIT 1 (only first row returned)
        queryBuilder.build();
        Query<Item> query = queryBuilder.build();
        if (selectionArgs != null) {
            GreenDaoUtils.setParameters(query, selectionArgs);
        }
        // The lazy list holds an open cursor; the finally block closes it after the single row has
        // been read.
        LazyList<Item> result = query.listLazy();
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
     * Loads one by one in the given order; an id with no row yields null at its position in the
     * list.
     */
    public List<Item> loadItems(Collection<Long> itemIds) {
        List<Item> items = new ArrayList<>(itemIds.size());
        for (Long itemId : itemIds) {
            items.add(daoSession.getItemDao().load(itemId));
        }
        return items;
    }

    /**
     * Keys are the remote ids of the property definitions, values the stored strings; a property
     * whose definition row is missing is logged and skipped. Two properties with the same
     * definition leave the later value under the first key position.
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
        // Union of the actions of every item; an empty list gives an immutable empty set.
        if (items.isEmpty()) {
            return Collections.emptySet();
        }
        Set<ItemAction> result = EnumSet.noneOf(ItemAction.class);
        for (Item item : items) {
            result.addAll(itemActionUtils.getActions(item));
        }
        return result;
    }

    /**
     * return the set of actions which can be executed on <b>all items</b> of the set.
     */
    public Set<ItemAction> getAvailableItemActions(List<Item> items) {
        if (items.isEmpty()) {
            return Collections.emptySet();
        }
        // Starts from every action and intersects with each item's actions, stopping once nothing
        // is left. Example: {FLAG, UPLOAD} and {FLAG} give {FLAG}.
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

    /**
     * Counts rows under the same filter and search conditions that getItemsQuery uses.
     */
    public long getItemCount(ItemFilter filter, String searchQuery) {
        ItemQueryBuilder itemQueryBuilder = new ItemQueryBuilder(filter, "T", searchQuery, null);
        String[] selectionArgs = itemQueryBuilder.getSelectionArgs();
        CountQuery<Item> countQuery = itemQueryBuilder.get().buildCount();
        if (selectionArgs != null) {
            GreenDaoUtils.setParameters(countQuery, selectionArgs);
        }
        return countQuery.count();
    }

    /**
     * Only for new items; an item that already has an id is rejected. Validation with flag 1 and a
     * change event with code 0 follow the insert and can each be switched off, as insertOrUpdate
     * does to run them once after its transaction.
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

    public void updateInternal(final Item item, final Boolean modified, boolean validateFilterMatch, boolean notifyChange) {
        if (item.getId() == null) {
            throw new IllegalArgumentException();
        }
        // Status side effects run before the row is written and in the same transaction; a null
        // modified keeps the item's current modified-locally flag.
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                // May pause the timer, which ends in a nested updateInternal call; by then no span
                // is open, PAUSE is no longer among the available commands, and the nested call
                // goes no deeper.
                handleStatusChangeNonTransactional(item);
                if (modified != null) {
                    item.setModifiedLocally(modified);
                }
                daoSession.getItemDao().update(item);
            }
        });
        if (validateFilterMatch) {
            validate(context, item, 1);
        }
        if (notifyChange) {
            notifyItemChanged(item, 0);
        }
    }

    /**
     * Public insert: marks the item as locally modified, validates and notifies.
     */
    public void insert(Item item) {
        insertInternal(item, true, true, true);
    }

    /**
     * Public update: marks the item as locally modified, validates and notifies.
     */
    public void update(Item item) {
        updateInternal(item, true, true, true);
    }

    /**
     * Items that cannot hold a timer, being deleted or not CREATED, get their open span ended now,
     * recorded as triggered by a status change. INVALID and CREATED items also have the
     * cloud-upload state of their attachments cleared, each saved through update(Attachment),
     * which posts its own change event.
     */
    private void handleStatusChangeNonTransactional(Item item) {
        if (!canHaveActiveTimer(item)) {
            controlTimerNonTransactional(item, TimerCommand.PAUSE, new Date(), ZoneTrigger.Type.STATUS_CHANGE);
        }
        switch (item.getStatusEnum()) {
            case INVALID:
            case CREATED: {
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

    /**
     * Copies an item in one transaction: the loaded entity itself becomes the clone by clearing
     * its id and inserting it again, with a new remote id and the optional new date.
     */
    public Item cloneInDatabase(final long itemId, final Date newDate, final ItemCloneCallback callback) throws Exception {
        final ItemCloneCallback finalCallback = (callback == null) ? new ItemCloneCallback() : callback;
        return daoSession.callInTx(new Callable<Item>() {

            @Override
            public Item call() throws Exception {
                Item source = daoSession.getItemDao().load(itemId);
                finalCallback.onPreClone(source);
                // Stops when a callback changed the primary key, since the clone is built from
                // this very entity.
                if (!ch.abacus.android.lib.util.Objects.nullSafeEquals(source.getId(), itemId)) {
                    throw new Exception("primary key was modified");
                }
                GeoObject geoObject = source.getLocation();
                List<ItemProperty> properties = source.getProperties();
                // The attachment and span lists are loaded while the id still refers to the
                // source; these rows are not copied to the clone.
                source.getAttachments();
                source.getTimeSpans();
                // The clone must not share the source's location row, so the location is stored
                // again as a new row and attached to the clone.
                if (geoObject != null) {
                    source.setLocationId(null);
                    source.setLocation(null);
                    geoObject.setId(null);
                    daoSession.getGeoObjectDao().insert(geoObject);
                    source.setLocation(geoObject);
                }
                // clone
                source.setId(null);
                // The clone gets its own remote id, because loadByRemoteId expects a remote id to
                // be unique within an account.
                source.setRemoteId(uuidGenerator.generate());
                if (newDate != null) {
                    source.setDate(newDate);
                }
                daoSession.getItemDao().insert(source);
                // The properties were read from the source before its id was cleared; each one is
                // reinserted as a new row pointing at the clone.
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

    /**
     * Saves without replacing metadata and marks the item as locally modified.
     */
    public void insertOrUpdate(Item item, Map<String, Serializable> itemProperties) {
        insertOrUpdate(item, itemProperties, null, true);
    }

    public void insertOrUpdate(final Item item, final Map<String, Serializable> itemProperties,
                               final List<ItemMetadata> newMetadata, final boolean metadataModified) throws DaoException {
        // The account id goes into the property SQL below, so it is checked before anything is
        // written.
        if (item.getAccountId() == null) {
            throw new IllegalArgumentException("account not set");
        }
        boolean exception = false;
        try {
            daoSession.callInTx(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    Date currentDate = new Date();
                    // insertInternal and updateInternal run with validation and notification off;
                    // both happen once after the commit.
                    boolean itemCreated = item.getId() == null;
                    if (itemCreated) {
                        insertInternal(item, metadataModified, false, false);
                    } else {
                        updateInternal(item, metadataModified, false, false);
                    }
                    // With a non-empty map, rows are first deleted and then one row per known key
                    // is upserted. The DELETE has no ITEM_ID term: it removes every property row
                    // for which no user-field definition of this account with one of the given
                    // keys exists. A null or empty map deletes every property of this item.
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
                        // createItemProperties looks up existing rows by item and definition, so
                        // entries that carry an id are updated and the rest inserted.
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
                        // The non-local rows were deleted just above; the given rows are inserted
                        // in their place, and local rows stay.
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
                        // For in/out items without given metadata, the local ANY_MODIFIED row is
                        // replaced on each save, so at most one remains, while CREATED rows stay.
                        // Example: the first save of a new item with metadataModified set writes a
                        // local CREATED row; each later save deletes the old ANY_MODIFIED row and
                        // writes a fresh one stamped with currentDate.
                        if (metadataModified) {
                            // record the modification
                            ItemMetadata itemMetadata = new ItemMetadata();
                            itemMetadata.setItem(item);
                            itemMetadata.setLocal(true);
                            itemMetadata.setTypeEnum(itemCreated ? ItemMetadata.Type.CREATED : ItemMetadata.Type.ANY_MODIFIED);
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
            // Failures are printed and rethrown, so the caller learns that the save was rolled
            // back.
            exception = true;
            e.printStackTrace();
            throw new DaoException("failed to save item", e);
        }
        if (!exception) {
            // refresh object
            item.refresh();
            // Runs after a committed save only: the item was reloaded from its row, is validated
            // with flag 1, and one change event is posted for the whole save.
            validate(context, item, 1);
            notifyItemChanged(item, 0);
        }

    }

    /**
     * Collects the user-field definitions that an item type may carry under the given entry
     * schemas, keyed by remote id in the definitions' Index order.
     */
    public LinkedHashMap<String, PropertyDefinition<Serializable>> loadUserFieldPropertyDefinitions(AbaCliKAccount account, Item.Type type, List<Enumerator> entrySchemas) {
        LinkedHashMap<String, PropertyDefinition<Serializable>> containerSpecificPropertyDefinitions = new LinkedHashMap<>();
        if (entrySchemas == null) {
            return null;
        }
        // Null entries are removed from the caller's list in place; a null or all-null list yields
        // null rather than an empty map.
        Iterables.removeIf(entrySchemas, Predicates.isNull());
        if (entrySchemas.isEmpty()) {
            return null;
        }
        Set<String> userFieldRemoteIds = new HashSet<>();
        Set<String> mandatoryUserFieldRemoteIds = new HashSet<>();
        for (Enumerator entrySchema : entrySchemas) {
            // Each schema is resolved through its link first; a schema bound to another account is
            // rejected with IllegalArgumentException.
            entrySchema = resolveLinks(entrySchema, account);
            if (entrySchema.getAccountId() != null && !entrySchema.getAccountId().equals(account.getId())) {
                throw new IllegalArgumentException();
            }
            // A schema with no constraints JSON is skipped.
            JsonObject entrySchemaJs = gson.fromJson(entrySchema.getConstraints(), JsonObject.class);
            if (entrySchemaJs == null) {
                continue;
            }
            // Two layouts are read: an entrySchemas object keyed by item type id as a string, of
            // which only the entry for type is used, or a single entrySchema used for every type.
            // Both take field names from properties.userFields.properties and required names from
            // properties.userFields.required.
            if (entrySchemaJs.has("entrySchemas")) {
                JsonObject entrySchemas_ = optJsonObject(gson, entrySchemaJs, JsonObject.class, "entrySchemas");
                if (entrySchemas_ == null) {
                    continue;
                }
                for (Map.Entry<String, JsonElement> entry : entrySchemas_.entrySet()) {
                    String type_ = entry.getKey();
                    // Example: for an item type with id 3, only the key "3" is read and every
                    // other key is skipped.
                    if (!Integer.toString(type.id).equals(type_)) {
                        continue;
                    }
                    JsonObject entrySchemaItem = entry.getValue().getAsJsonObject();
                    JsonObject properties = optJsonObject(gson, entrySchemaItem, JsonObject.class, "properties", "userFields", "properties");
                    JsonArray required = optJsonObject(gson, entrySchemaItem, JsonArray.class, "properties", "userFields", "required");
                    if (properties != null) {
                        userFieldRemoteIds.addAll(properties.keySet());
                    }
                    if (required != null) {
                        for (JsonElement jsonElement : required) {
                            // Required names go into both sets, so a required field is loaded even
                            // when properties does not list it.
                            userFieldRemoteIds.add(jsonElement.getAsString());
                            mandatoryUserFieldRemoteIds.add(jsonElement.getAsString());
                        }
                    }
                }
            } else {
                JsonObject properties = optJsonObject(gson, entrySchemaJs, JsonObject.class, "entrySchema", "properties", "userFields", "properties");
                JsonArray required = optJsonObject(gson, entrySchemaJs, JsonArray.class, "entrySchema", "properties", "userFields", "required");
                if (properties != null) {
                    userFieldRemoteIds.addAll(properties.keySet());
                }
                if (required != null) {
                    for (JsonElement jsonElement : required) {
                        userFieldRemoteIds.add(jsonElement.getAsString());
                        mandatoryUserFieldRemoteIds.add(jsonElement.getAsString());
                    }
                }
            }
        }
        List<Enumerator> userFieldDefinitions;
        // Only definitions that exist locally for the account come back; names with no row are
        // dropped without notice.
        if (!userFieldRemoteIds.isEmpty()) {
            QueryBuilder<Enumerator> qb = daoSession.getEnumeratorDao().queryBuilder();
            qb.where(EnumeratorDao.Properties.AccountId.eq(account.getId()));
            qb.where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.USERFIELD_DEFINITION.id));
            qb.where(EnumeratorDao.Properties.RemoteId.in(userFieldRemoteIds));
            qb.orderAsc(EnumeratorDao.Properties.Index);
            userFieldDefinitions = qb.list();
        } else {
            userFieldDefinitions = Collections.emptyList();
        }
        for (Enumerator userFieldDefinition : userFieldDefinitions) {
            try {
                boolean mandatory = false;
                // Marks the definition mandatory when its remote id is among the required names.
                for (String mandatoryUserField : mandatoryUserFieldRemoteIds) {
                    if (mandatoryUserField.equals(userFieldDefinition.getRemoteId())) {
                        mandatory = true;
                    }
                }
                containerSpecificPropertyDefinitions.put(
                        userFieldDefinition.getRemoteId(),
                        (PropertyDefinition<Serializable>) createUserFieldPropertyDefinition(
                                userFieldDefinition.getRemoteId(),
                                Objects2.coalesce(userFieldDefinition.getLabel(), userFieldDefinition.getRemoteId()),
                                mandatory,
                                userFieldDefinition));
            } catch (Exception e) {
                // A definition that cannot become a property definition is logged and left out;
                // the other definitions are still returned.
                notificationManager.log(LogMessage.Level.ERROR, TAG, "failed to determine the user field property definition", e);
            }
        }
        return containerSpecificPropertyDefinitions;
    }

    /**
     * Turns a USERFIELD_DEFINITION enumerator into a form property definition, using the JSON
     * schema under $json.schema in its extras; the property is nullable exactly when it is not
     * mandatory.
     */
    public PropertyDefinition<? extends Serializable> createUserFieldPropertyDefinition(String name, String label, @SuppressWarnings("SameParameterValue") boolean mandatory, Enumerator userField) throws Exception {
        if (userField.getTypeEnum() != Enumerator.Type.USERFIELD_DEFINITION) {
            throw new IllegalArgumentException();
        }
        if (label == null) {
            label = name;
        }
        JSONSchema schema = (JSONSchema) optAbstractJsonObject(gson, gson.fromJson(userField.getExtras(), JsonObject.class), JSONSchema.class, "$json", "schema");
        if (schema == null) {
            throw new Exception("the user field has no schema");
        }
        if (schema.getType() == null) {
            throw new Exception("the user field has no type");
        }
        PropertyDefinition p;
        switch (schema.getType()) {
            case STRING:
                p = new PropertyDefinition<>(
                        name,
                        label,
                        JsonSchemaV7.Type.STRING,
                        !mandatory,
                        schema.getMaxLength());
                break;
            case NUMBER:
                // Digit counts start at -1 meaning unknown, and the minimum and maximum raise
                // them. Example: minimum 0.5 (precision 1, scale 1) and maximum 1000 (precision 4,
                // scale 0) give 4 integer and 1 fraction digits; multipleOf 0.25 (scale 2) keeps
                // min(1, 2) = 1, so the field has precision 5 and scale 1.
                int integerDigits = -1;
                int fractionDigits = -1;
                for (BigDecimal bound : asList(schema.getMinimum(), schema.getMaximum())) {
                    if (bound == null) {
                        continue;
                    }
                    integerDigits = max(integerDigits, bound.precision() - bound.scale());
                    fractionDigits = max(fractionDigits, bound.scale());
                }
                // Caps the fraction digits only when a bound has set them; from -1, min stays -1
                // and the default of 9 applies below.
                if (schema.getMultipleOf() != null) {
                    fractionDigits = min(fractionDigits, schema.getMultipleOf().stripTrailingZeros().scale());
                }
                // Without bounds, the field gets 9 integer and 9 fraction digits, a total
                // precision of 18.
                if (integerDigits < 0) {
                    integerDigits = 9;
                }
                if (fractionDigits < 0) {
                    fractionDigits = 9;
                }
                p = new PropertyDefinition<Serializable>(
                        name,
                        label,
                        JsonSchemaV7.Type.NUMBER,
                        !mandatory,
                        integerDigits + fractionDigits,
                        fractionDigits);
                break;
            case BOOLEAN:
                p = new PropertyDefinition<>(
                        name,
                        label,
                        JsonSchemaV7.Type.BOOLEAN,
                        !mandatory);
                break;
            default:
                throw new Exception("unsupported/unimplemented user field type: " + schema.getType());
        }
        // The schema default is cast to the property's type by ApiHelper.castScalar.
        p.defaultValue = castScalar(p.type, schema.getDefault());
        List<Object> enum_ = schema.getEnum();
        List<String> enumLabels = (List<String>) optAbstractJsonObject(gson, gson.fromJson(userField.getExtras(), JsonObject.class),
                getParameterized(List.class, String.class).getType(), "$json", "enumLabels");
        // Enum values become labelled entries in schema order; labels from $json.enumLabels must
        // pair one to one with the values, otherwise the string form of each value serves as its
        // label.
        if (enum_ != null) {
            p.enumeration = new LinkedHashSet<>();
            if (enumLabels != null && enumLabels.size() != enum_.size()) {
                throw new IllegalArgumentException("when specified, the enum label list must have the same length as the enum value list");
            }
            for (int i = 0; i < enum_.size(); i++) {
                Serializable value = (Serializable) enum_.get(i);
                String enumLabel = enumLabels != null ? enumLabels.get(i) : castScalar(String.class, value);
                p.enumeration.add(new LabelledEnumerator(enumLabel, value));
            }
        }
        return p;
    }

    /**
     * Turns user-field values into ItemProperty entities without saving them. Values whose remote
     * id has no local definition in the item's account are skipped, and rows that already exist
     * for the item receive their id so the caller updates rather than inserts them.
     */
    public List<ItemProperty> createItemProperties(Item item, Map<String, Serializable> userFieldValues) {
        List<ItemProperty> itemProperties = new ArrayList<>();
        if (userFieldValues == null) {
            return itemProperties;
        }
        // Both statements are compiled once and rebound for each entry; try-with-resources closes
        // them, and an IOException on close becomes a RuntimeException.
        try (SupportSQLiteStatement queryItemPropertyId = db.compileStatement(
                new RawStatementBuilder()
                        .append("SELECT ").appendName(ItemPropertyDao.Properties.Id.columnName)
                        .append(" FROM ").appendName("ITEM_PROPERTY").append(' ').appendName("PROPERTY")
                        .append(" WHERE ").appendName("PROPERTY", ItemPropertyDao.Properties.ItemId.columnName)
                        .append(" = ").appendValue(item.getId())
                        .append(" AND ").appendName("PROPERTY", ItemPropertyDao.Properties.PropertyId.columnName)
                        .append(" = ?")
                        .toString()
        )) {
            try (SupportSQLiteStatement queryUserFieldDefinitionId = db.compileStatement(
                    new RawStatementBuilder()
                            .append("SELECT ").appendName(EnumeratorDao.Properties.Id.columnName)
                            .append(" FROM ").appendName("ENUMERATOR").append(' ').appendName("PROPERTY_DEFINITION")
                            .append(" WHERE ").appendName("PROPERTY_DEFINITION", EnumeratorDao.Properties.AccountId.columnName)
                            .append(" = ").appendValue(item.getAccountId())
                            .append(" AND ").appendName("PROPERTY_DEFINITION", EnumeratorDao.Properties.Type.columnName)
                            .append(" = ").appendValue(Enumerator.Type.USERFIELD_DEFINITION.id)
                            .append(" AND ").appendName("PROPERTY_DEFINITION", EnumeratorDao.Properties.RemoteId.columnName)
                            .append(" = ?")
                            .toString()
            )) {
                for (Map.Entry<String, Serializable> userFieldValue : userFieldValues.entrySet()) {
                    String userFieldRemoteId = userFieldValue.getKey();
                    Serializable value = userFieldValue.getValue();
                    String stringValue = castScalar(String.class, value);
                    queryUserFieldDefinitionId.bindString(1, userFieldRemoteId);
                    Long propertyId;
                    try {
                        propertyId = queryUserFieldDefinitionId.simpleQueryForLong();
                    } catch (SQLiteDoneException e) {
                        // values without a local user field definition are skipped
                        continue;
                    }
                    queryItemPropertyId.bindLong(1, propertyId);
                    Long itemPropertyId;
                    try {
                        // No existing row for this item and definition means a new property, with
                        // a null id.
                        itemPropertyId = queryItemPropertyId.simpleQueryForLong();
                    } catch (SQLiteDoneException e) {
                        itemPropertyId = null;
                    }
                    // The stored type follows the Java class of the value through
                    // ItemPropertyComponentAdapter; a null value is stored as STRING.
                    ItemProperty.Type type = ItemProperty.Type.STRING;
                    if (userFieldValue.getValue() != null) {
                        type = ItemPropertyComponentAdapter.getType(userFieldValue.getValue().getClass());
                    }
                    ItemProperty itemProperty = new ItemProperty();
                    itemProperty.__setDaoSession(daoSession);
                    itemProperty.setId(itemPropertyId);
                    // A transient item leaves the item id of the property unset.
                    if (item.getId() != null) {
                        itemProperty.setItemId(item.getId());
                    }
                    itemProperty.setPropertyId(propertyId);
                    itemProperty.setTypeEnum(type);
                    itemProperty.setValue(stringValue);
                    itemProperties.add(itemProperty);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return itemProperties;
    }

    /**
     * Inserts a transient item so that time spans and attachments can refer to its id; a missing
     * status becomes INVALID. Persisted items are left untouched and no event is posted for them.
     */
    public void persistIfNecessary(Item item) {
        if (item.getId() == null) {
            if (item.getStatusEnum() == null) {
                item.setStatusEnum(Item.Status.INVALID);
            }
            daoSession.getItemDao().insert(item);
            notifyItemChanged(item, 0);
        }
    }

    /**
     * Attachments must belong to a persisted item; unlike update, insert posts no change event.
     */
    public void insert(Attachment attachment) {
        if (attachment.getItem() == null) {
            throw new IllegalArgumentException("Attachment is not associated to an item");
        }
        if (attachment.getItem().getId() == null) {
            throw new IllegalArgumentException("Attachment is associated to a non-persistent item");
        }
        daoSession.getAttachmentDao().insert(attachment);
    }

    public void update(Attachment attachment) {
        if (attachment.getItem() == null) {
            throw new IllegalArgumentException("Attachment is not associated to an item");
        }
        if (attachment.getItem().getId() == null) {
            throw new IllegalArgumentException("Attachment is associated to a non-persistent item");
        }
        daoSession.getAttachmentDao().update(attachment);
        if (attachment.getItem() != null) {
            notifyItemChanged(attachment.getItem(), 0);
        }
    }

    /**
     * Soft delete: the row stays with its deleted flag set, and undelete can reverse it.
     */
    public void delete(final Item item) {
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                deleteItemNonTransactional(item);
                notifyItemChanged(item, 0);
            }
        });
        notifyItemChanged(item, 0);
    }

    /**
     * Removes the open span row outright instead of ending it, so its time is never counted; no
     * event is posted.
     */
    public void deleteActiveTimeSpan(final Item item) {
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                TimeSpan tsActive = getActiveTimeSpan(item).orNull();
                if (tsActive != null) {
                    daoSession.getTimeSpanDao().delete(tsActive);
                }
            }
        });
    }

    /**
     * Soft-deletes every item in one transaction, then posts one event for the whole list.
     */
    public void delete(final List<Item> items) {
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                for (Item item : items) {
                    deleteItemNonTransactional(item);
                }
            }
        });
        notifyItemsChanged(items, 0);
    }

    /**
     * Clears the deleted flag only; the modification date and any status set by deletion stay.
     */
    public void undelete(Item item) {
        item.setDeleted(false);
        daoSession.getItemDao().update(item);
        notifyItemChanged(item, 0);
    }

    public void undelete(final List<Item> items) {
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                for (Item item : items) {
                    item.setDeleted(false);
                    daoSession.getItemDao().update(item);
                }
            }
        });
        notifyItemsChanged(items, 0);
    }

    /**
     * Hard delete in a transaction, with attachment files removed only after the commit. The loop
     * reads the attachment list that greenDAO cached on the entity while purging, since the rows
     * no longer exist.
     */
    public void purge(final Item item) {
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                purgeItemNonTransactional(item);
            }
        });
        for (Attachment attachment : item.getAttachments()) {
            fileStore.deleteAttachmentFile(attachment);
        }
        notifyItemChanged(item, 0);
    }

    public void purge(final List<Item> items) {
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                for (Item item : items) {
                    purgeItemNonTransactional(item);
                }
            }
        });
        for (Item item : items) {
            for (Attachment attachment : item.getAttachments()) {
                fileStore.deleteAttachmentFile(attachment);
            }
        }
        notifyItemsChanged(items, 0);
    }

    /**
     * Deletes the row, then the file, without a transaction; the owning item, if any, is notified.
     */
    public void purgeAttachment(Attachment attachment) {
        purgeAttachmentNonTransactional(attachment);
        fileStore.deleteAttachmentFile(attachment);
        if (attachment.getItem() != null) {
            notifyItemChanged(attachment.getItem(), 0);
        }
    }

    /**
     * Rows are deleted in one transaction and files after it; the owning items are reloaded by id
     * so listeners receive current state in a single event.
     */
    public void purgeAttachments(final List<Attachment> attachments) {
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                for (final Attachment attachment : attachments) {
                    purgeAttachmentNonTransactional(attachment);
                }
            }
        });
        Set<Long> itemIds = new HashSet<>();
        for (Attachment attachment : attachments) {
            fileStore.deleteAttachmentFile(attachment);
            Item item = attachment.getItem();
            if (item != null) {
                itemIds.add(item.getId());
            }
        }
        if (!itemIds.isEmpty()) {
            notifyItemsChanged(loadItems(itemIds), 0);
        }
    }

    /**
     * Removes everything stored for one account: restriction records, its items with their rows
     * and files, links, enumerators and metadata. The items are read before the transaction
     * because their files are deleted after the commit.
     */
    public void purgeAccountData(final AbaCliKAccount account) {
        if (account.getId() != null) {
            // An execution context that never reports cancellation, used only to run and log the
            // named steps.
            final ExecutionContext executionContext = new AbacusAccountSync.BaseExecutionContext(notificationManager, TAG) {
                @Override
                public boolean isCancelled() {
                    return false;
                }
            };
            QueryBuilder<Item> queryBuilder = daoSession.getItemDao().queryBuilder();
            queryBuilder.where(ItemDao.Properties.AccountId.eq(null));
            Query<Item> query = queryBuilder.build();
            query.setParameter(0, account.getId());
            final List<Item> items = query.list();
            daoSession.runInTx(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A failing step surfaces as a RuntimeException, which rolls back the
                        // whole purge.
                        executionContext.step("deleteAllRestrictions",
                            new Step<Void>() {
                                @Override
                                public Void execute() throws Exception {
                                    // Constraint roots whose enumerator belongs to the account are
                                    // deleted first, so the next step sees their exceptions as
                                    // orphans.
                                    step("deleteRestrictionRoots",
                                        new Step<Void>() {
                                            @Override
                                            public Void execute() throws Exception {
                                                try (SupportSQLiteStatement statement = ItemManager.this.db.compileStatement(
                                                    new RawStatementBuilder()
                                                        .append("DELETE FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT")
                                                        .append("WHERE ").appendName(EnumeratorCombinationConstraintDao.Properties.Id.columnName)
                                                        .append("IN (")
                                                        .append("SELECT ")
                                                        .appendName("RESTRICTION_ROOT", EnumeratorCombinationConstraintDao.Properties.Id.columnName)
                                                        .append(" FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT").append(' ')
                                                        .appendName("RESTRICTION_ROOT")
                                                        .append(" INNER JOIN ").appendName("ENUMERATOR").append(' ')
                                                        .appendName("ENUMERATOR")
                                                        .append(" ON ").appendName("ENUMERATOR", EnumeratorDao.Properties.Id.columnName)
                                                        .append(" = ")
                                                        .appendName("RESTRICTION_ROOT", EnumeratorCombinationConstraintDao.Properties.EnumeratorId.columnName)
                                                        .append(" WHERE ").appendName("ENUMERATOR", EnumeratorDao.Properties.AccountId.columnName)
                                                        .append(" = ").appendValue(account.getId())
                                                        .append(")")
                                                        .toString()
                                                )) {
                                                    int count = statement.executeUpdateDelete();
                                                    executionContext.log(LogMessage.Level.VERBOSE, "Deleted restriction root records: " + count);
                                                }
                                                return null;
                                            }
                                        }
                                    );
                                    // Deletes every constraint exception whose root no longer
                                    // exists, in all accounts.
                                    step("deleteRestrictions",
                                        new Step<Void>() {
                                            @Override
                                            public Void execute() throws Exception {
                                                try (SupportSQLiteStatement statement = ItemManager.this.db.compileStatement(
                                                    new RawStatementBuilder()
                                                        .append("DELETE FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION")
                                                        .append("WHERE ")
                                                        .appendName(EnumeratorCombinationConstraintExceptionDao.Properties.Id.columnName)
                                                        .append("NOT IN(")
                                                        .append("SELECT ")
                                                        .appendName("RESTRICTION", EnumeratorCombinationConstraintExceptionDao.Properties.Id.columnName)
                                                        .append(" FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION").append(' ')
                                                        .appendName("RESTRICTION")
                                                        .append(" INNER JOIN ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT").append(' ')
                                                        .appendName("RESTRICTION_ROOT")
                                                        .append(" ON ")
                                                        .appendName("RESTRICTION_ROOT", EnumeratorCombinationConstraintDao.Properties.Id.columnName)
                                                        .append(" = ")
                                                        .appendName("RESTRICTION", EnumeratorCombinationConstraintExceptionDao.Properties.RootId.columnName)
                                                        .append(")")
                                                        .toString()
                                                )) {
                                                    int count = statement.executeUpdateDelete();
                                                    executionContext.log(LogMessage.Level.VERBOSE, "Deleted restriction records: " + count);
                                                }
                                                return null;
                                            }
                                        }
                                    );
                                    return null;
                                }
                            }
                        );
                    } catch (Exception e) {
                        throw new RuntimeException("failed to delete restrictions", e);
                    }
                    // Items are purged one by one so their attachments, spans, metadata,
                    // properties and locations go with them.
                    for (Item item : items) {
                        ItemManager.this.purgeItemNonTransactional(item);
                    }
                    // Links, enumerators and metadata are deleted in bulk without detaching cached
                    // entities, so instances already held by the session stay in memory.
                    QueryBuilder<Link> linkQueryBuilder = ItemManager.this.daoSession.getLinkDao().queryBuilder();
                    linkQueryBuilder.where(LinkDao.Properties.AccountId.eq(null));
                    DeleteQuery<Link> deleteQuery = linkQueryBuilder.buildDelete();
                    deleteQuery.setParameter(0, account.getId());
                    deleteQuery.executeDeleteWithoutDetachingEntities();

                    QueryBuilder<Enumerator> enumeratorQueryBuilder =
                        ItemManager.this.daoSession.getEnumeratorDao().queryBuilder();
                    enumeratorQueryBuilder.where(EnumeratorDao.Properties.AccountId.eq(null));
                    DeleteQuery<Enumerator> enumeratorDeleteQuery = enumeratorQueryBuilder.buildDelete();
                    enumeratorDeleteQuery.setParameter(0, account.getId());
                    enumeratorDeleteQuery.executeDeleteWithoutDetachingEntities();

                    QueryBuilder<MetaData> metaDataQueryBuilder = ItemManager.this.daoSession.getMetaDataDao()
                        .queryBuilder();
                    metaDataQueryBuilder.where(MetaDataDao.Properties.AccountId.eq(null));
                    DeleteQuery<MetaData> metaDataDeleteQuery = metaDataQueryBuilder.buildDelete();
                    metaDataDeleteQuery.setParameter(0, account.getId());
                    metaDataDeleteQuery.executeDeleteWithoutDetachingEntities();
                }
            });
            // Files are deleted after the rows are gone, from the attachment lists cached on the
            // loaded items.
            for (Item item : items) {
                for (Attachment attachment : item.getAttachments()) {
                    fileStore.deleteAttachmentFile(attachment);
                }
            }
            notifyItemsChanged(items, 0);
        } else {
            AbaLog.Companion.e(TAG, "Purge failed, account id is null");
        }
    }

    /**
     * Soft delete used by delete(): pauses a running timer, sets the deleted flag, stamps a UTC
     * modification date with a fixed +00:00 suffix and, for ABANINJA accounts, moves a
     * REMOTE_PROCESSED item back to FLAGGED. The save keeps the modified flag and posts an event.
     */
    private void deleteItemNonTransactional(Item item) {
        pauseTimerNonTransactional(item, ZoneTrigger.Type.MANUALLY);
        item.setDeleted(true);
        final SimpleDateFormat modificationDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+00:00'", Locale.getDefault());
        modificationDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        item.setModificationDate(modificationDateFormat.format(Calendar.getInstance().getTime()));
        final AbaCliKAccount account = item.getAccount();
        if (item.getStatusEnum() == Item.Status.REMOTE_PROCESSED
            && account != null
            && account.getTypeEnum() == AbaCliKAccount.Type.ABANINJA) {
            item.setStatusEnum(Item.Status.FLAGGED);
        }
        updateInternal(item, null, false, true);
    }

    /**
     * A failure while pausing is logged and the purge goes on.
     */
    private void purgeItemNonTransactional(final Item item) {
        if (item.getId() == null) {
            throw new IllegalArgumentException();
        }
        try {
            pauseTimerNonTransactional(item, ZoneTrigger.Type.MANUALLY);
        } catch (Exception e) {
            e.printStackTrace();
            AbaLog.Companion.e(TAG, "failed to pause timer during purge", e);
        }
        for (Attachment attachment : item.getAttachments()) {
            purgeAttachmentNonTransactional(attachment);
        }
        // Dependent rows are removed by item id before the item row itself.
        QueryBuilder<TimeSpan> queryBuilder = daoSession.getTimeSpanDao().queryBuilder();
        queryBuilder.where(TimeSpanDao.Properties.ItemId.eq(item.getId()));
        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();

        QueryBuilder<ItemMetadata> metadataQueryBuilder = daoSession.getItemMetadataDao().queryBuilder();
        metadataQueryBuilder.where(ItemMetadataDao.Properties.ItemId.eq(item.getId()));
        metadataQueryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();

        QueryBuilder<ItemProperty> itemPropertyQueryBuilder = daoSession.getItemPropertyDao().queryBuilder();
        itemPropertyQueryBuilder.where(ItemPropertyDao.Properties.ItemId.eq(item.getId()));
        itemPropertyQueryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();

        // Only a persisted location row is deleted; each item has its own location row, as
        // cloneInDatabase copies it rather than sharing it.
        if (item.getLocation() != null && item.getLocation().getId() != null) {
            daoSession.getGeoObjectDao().delete(item.getLocation());
        }

        item.setDeleted(true);
        daoSession.getItemDao().delete(item);
    }

    /**
     * The flag is set on the in-memory entity before the delete, so code still holding it sees it
     * as deleted.
     */
    private void purgeAttachmentNonTransactional(Attachment attachment) {
        attachment.setDeleted(true);
        daoSession.getAttachmentDao().delete(attachment);
    }

    /**
     * Does nothing without an open span. A refused pause does not throw; it is reported to
     * Crashlytics as an IllegalStateException unless the privacy option is none.
     */
    private void pauseTimerNonTransactional(Item item, ZoneTrigger.Type triggerType) {
        if (getActiveTimeSpan(item).isPresent()) {
            if (!controlTimerNonTransactional(item, TimerCommand.PAUSE, new Date(), triggerType)) {
                if (privacySettingsManager.isCurrentOptionNone()){
                    // Nothing is reported when analytics is switched off.
                } else {
                    // Give Crashlytics extra details about this problem.
                    FirebaseCrashlytics.getInstance().recordException(
                            new IllegalStateException("Failed to pause timer." +
                                    " ZoneTrigger.Type=" + triggerType +
                                    " Item.remoteId=" + item.getRemoteId()));
                }
            }
        }
    }

    /**
     * Depends on the current account, not the item's: for ABANINJA accounts, in/out and activity
     * items stay editable until closed; every other case follows the status.
     */
    public boolean isEditable(Item item) {
        final AbaCliKAccount account = accountManager.getCurrentAccount();
        if (account.getTypeEnum() == AbaCliKAccount.Type.ABANINJA &&
            (item.getTypeEnum() == Item.Type.IN_OUT || item.getTypeEnum() == Item.Type.ACTIVITY)) {
            return !item.getIsClosed();
        }
        return Item.Status.isEditable(item.getStatusEnum());
    }

    /**
     * Returns null for null or transient items. The start and end dates are editable only when the
     * item is, and no start- or end-time metadata from a source outside MUTABLE_IN_ABACLIK exists.
     */
    public ItemMutabilityInfo getItemMutabilityInfo(Item item) {
        if (item == null || item.getId() == null) {
            return null;
        }
        ItemMutabilityInfo itemMutabilityInfo = new ItemMutabilityInfo();
        itemMutabilityInfo.locked = isLocked(item);
        itemMutabilityInfo.editable = isEditable(item);
        if (item.getId() != null && itemMutabilityInfo.editable) {
            itemMutabilityInfo.startDateEditable = determineMutability(item.getId(),
                Arrays.asList(ItemMetadata.Type.START_TIME_CREATED, ItemMetadata.Type.START_TIME_MODIFIED));
            itemMutabilityInfo.endDateEditable = determineMutability(item.getId(),
                Arrays.asList(ItemMetadata.Type.END_TIME_CREATED, ItemMetadata.Type.END_TIME_MODIFIED));
        } else {
            itemMutabilityInfo.startDateEditable = itemMutabilityInfo.editable;
            itemMutabilityInfo.endDateEditable = itemMutabilityInfo.editable;
        }
        return itemMutabilityInfo;
    }

    /**
     * Runs SELECT EXISTS over the item's metadata of the given types whose source is not in
     * MUTABLE_IN_ABACLIK; a hit fixes the date, so the result is true only when EXISTS gives 0.
     */
    private boolean determineMutability(long itemId, List<ItemMetadata.Type> metadataTypes) {
        if (metadataTypes == null || metadataTypes.isEmpty()) {
            throw new IllegalArgumentException();
        }
        Database db = daoSession.getDatabase();
        try (Cursor cursor = db.rawQuery(
            new RawStatementBuilder()
                .append("SELECT EXISTS(")
                .append(" SELECT ")
                .append(" * ")
                .append(" FROM ")
                .appendName("ITEM_METADATA")
                .append(" WHERE ").appendName(ItemMetadataDao.Properties.ItemId.columnName).append(" = ?")
                .append(" AND ").appendName(ItemMetadataDao.Properties.Type.columnName).append(" IN ")
                .appendIntegerArray(
                    Iterables.transform(metadataTypes, new Function<ItemMetadata.Type, Integer>() {
                        @Override public Integer apply(ItemMetadata.Type t) {
                            return t.id;
                        }
                    })
                )
                .append(" AND ").appendName(ItemMetadataDao.Properties.Source.columnName)
                .append(" NOT IN ")
                .appendIntegerArray(
                    Iterables.transform(ItemMetadata.InOutSource.MUTABLE_IN_ABACLIK, new Function<ItemMetadata.InOutSource, Integer>() {
                        @Override public Integer apply(ItemMetadata.InOutSource t) {
                            return t.id;
                        }
                    })
                )
                .append(") AS IMMUTABLE")
                .toString(),
            new String[] { SQLiteUtils.toConstExpr(Long.valueOf(itemId)) })) {
            // EXISTS always yields exactly one row, so the cursor is not checked.
            cursor.moveToNext();
            return cursor.getInt(0) == 0;
        }
    }

    /**
     * Only live CREATED items may keep a running timer; handleStatusChangeNonTransactional pauses
     * all others.
     */
    public boolean canHaveActiveTimer(Item item) {
        return !item.getDeleted() && item.getStatusEnum() == Item.Status.CREATED;
    }

    /**
     * Binds the attachment to the item, gives it a remote id when blank, then inserts or updates
     * it by whether it has an id; the event code tells listeners which of the two happened.
     */
    public void attach(Attachment attachment, Item item) {
        attachment.setItem(item);
        if (StringUtils.isNullOrBlank(attachment.getRemoteId())) {
            attachment.setRemoteId(uuidGenerator.generate());
        }
        if (attachment.getId() == null) {
            daoSession.getAttachmentDao().insert(attachment);
            notifyItemChanged(item, ChangeListener.ATTACHMENT_ADDED);
        } else {
            daoSession.getAttachmentDao().update(attachment);
            notifyItemChanged(item, ChangeListener.ATTACHMENT_UPDATED);
        }
    }

    /**
     * Gathers every URI the intent carries: its data URI and EXTRA_STREAM given as one URI or as a
     * list. The LinkedHashSet drops repeats and keeps order; other EXTRA_STREAM types are logged
     * and ignored.
     */
    public void attachAsync(Context context, Intent intent, Item item) {
        Set<Uri> uris = new LinkedHashSet<>();
        if (intent.getData() != null) {
            uris.add(intent.getData());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Object extraStream = extras.get(Intent.EXTRA_STREAM);
            if (extraStream instanceof List) {
                uris.addAll(intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
            } else if (extraStream instanceof Uri) {
                uris.add((Uri) extraStream);
            } else if (extraStream != null) {
                AbaLog.Companion.e(TAG,"unsupported EXTRA_STREAM of type" + extraStream.getClass());
            }
        }
        for (Uri uri : uris) {
            attachAsync(context, intent, uri, item);
        }
    }

    /**
     * The file extension comes from the URI text, else from the MIME type that the content
     * resolver reports; when neither yields one, the new file has no suffix. The attaching itself
     * is handed to ItemFileService through a started service.
     */
    public void attachAsync(Context context, Intent intent, Uri uri, Item item) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (ext.isEmpty()) {
            String mimeType = context.getContentResolver().getType(uri);
            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        }
        File file = newAttachmentFile(ext != null ? "." + ext : null);
        Intent serviceIntent = ItemFileService.createIntentWithItem(context, intent, uri, file, 10485760L, item);
        context.startService(serviceIntent);
    }

    /**
     * Only the highest Version of each DocumentId is returned, through a correlated subquery.
     * Conditions are added in the order item, type, deleted, the last two only when given, so the
     * parameter index grows with them.
     */
    public List<Attachment> getAttachments(Item item, Order order, Attachment.Type type, Boolean deleted) {
        if (item == null) {
            return Collections.emptyList();
        }
        QueryBuilder<Attachment> queryBuilder = daoSession.getAttachmentDao().queryBuilder();
        queryBuilder.where(AttachmentDao.Properties.ItemId.eq(null));
        if (type != null) {
            queryBuilder.where(AttachmentDao.Properties.Type.eq(null));
        }
        if (deleted != null) {
            queryBuilder.where(AttachmentDao.Properties.Deleted.eq(null));
        }
        queryBuilder.where(new WhereCondition.StringCondition(
            "T." + AttachmentDao.Properties.Version.columnName + " = (" +
                "SELECT MAX(A." + AttachmentDao.Properties.Version.columnName + ") " +
                "FROM ATTACHMENT A " +
                "WHERE A." + AttachmentDao.Properties.DocumentId.columnName + " = " +
                "T." + AttachmentDao.Properties.DocumentId.columnName +
            ")")
        );
        if (order != null) {
            queryBuilder.orderCustom(AttachmentDao.Properties.AddedAt, SQLiteUtils.getOrderDeclaration(
                order, Order.DESC
            ));
            queryBuilder.orderCustom(AttachmentDao.Properties.Label, SQLiteUtils.getOrderDeclaration(
                order, Order.DESC
            ));
        }
        Query<Attachment> query = queryBuilder.build();
        // Parameters are numbered in the order their conditions were added.
        int index = 0;
        query.setParameter(index++, SQLiteUtils.toSelectionArg(item.getId()));
        if (type != null) {
            query.setParameter(index++, SQLiteUtils.toSelectionArg(Integer.valueOf(type.id)));
        }
        if (deleted != null) {
            query.setParameter(index, SQLiteUtils.toSelectionArg(deleted));
        }
        return query.list();
    }

    /**
     * Filled by getItemMutabilityInfo; an inner class, so each instance belongs to an ItemManager.
     */
    public class ItemMutabilityInfo {
        public boolean locked;
        public boolean editable;
        public boolean startDateEditable;
        public boolean endDateEditable;
    }

    // requires query parameter(s): items.id, attachments.id
    public Attachment getAttachment(Item item, Long attachmentId) {
        // Latest versions of one item's attachments, optionally narrowed to one id; unique()
        // throws when more than one row matches, which can happen when attachmentId is null.
        if (item == null) {
            return null;
        }
        final QueryBuilder<Attachment> qb = daoSession.getAttachmentDao().queryBuilder();
        qb.where(AttachmentDao.Properties.ItemId.eq(null));  // parameter 0
        if (attachmentId != null) {
            qb.where(AttachmentDao.Properties.Id.eq(null));  // parameter 1
        }
        qb.where(new WhereCondition.StringCondition("T." + AttachmentDao.Properties.Version.columnName + " = (SELECT MAX(A." + AttachmentDao.Properties.Version.columnName + ") FROM ATTACHMENT A WHERE A." + AttachmentDao.Properties.DocumentId.columnName + " = T." + AttachmentDao.Properties.DocumentId.columnName + ")"));
        final Query<Attachment> query = qb.build();
        query.setParameter(0, SQLiteUtils.toSelectionArg(item.getId()));
        if (attachmentId != null) {
            query.setParameter(1, SQLiteUtils.toSelectionArg(attachmentId));
        }
        return query.unique();
    }

    // requires query parameter(s): items.id, attachments.remote_id
    public Attachment getAttachmentByRemoteId(Item item, String remoteId) {
        // Same as getAttachment, matched by remote id; unique() throws when more than one row
        // matches.
        if (item == null) {
            return null;
        }
        final QueryBuilder<Attachment> qb = daoSession.getAttachmentDao().queryBuilder();
        qb.where(AttachmentDao.Properties.ItemId.eq(null));  // parameter 0
        if (remoteId != null) {
            qb.where(AttachmentDao.Properties.RemoteId.eq(null));  // parameter 1
        }
        qb.where(new WhereCondition.StringCondition("T." + AttachmentDao.Properties.Version.columnName + " = (SELECT MAX(A." + AttachmentDao.Properties.Version.columnName + ") FROM ATTACHMENT A WHERE A." + AttachmentDao.Properties.DocumentId.columnName + " = T." + AttachmentDao.Properties.DocumentId.columnName + ")"));
        final Query<Attachment> query = qb.build();
        query.setParameter(0, SQLiteUtils.toSelectionArg(item.getId()));
        if (remoteId != null) {
            query.setParameter(1, SQLiteUtils.toSelectionArg(remoteId));
        }
        return query.unique();
    }

    // requires query parameter(s): items.id
    public List<Attachment> getAttachments(Item item, Order order, Boolean deleted) {
        // Same latest-version filter as the four-argument overload, without a type condition.
        if (item == null) {
            return Collections.emptyList();
        }
        final QueryBuilder<Attachment> qb = daoSession.getAttachmentDao().queryBuilder();
        qb.where(AttachmentDao.Properties.ItemId.eq(null));  // parameter 0
        if (deleted != null) {
            qb.where(AttachmentDao.Properties.Deleted.eq(null));  // parameter 1
        }
        qb.where(new WhereCondition.StringCondition("T." + AttachmentDao.Properties.Version.columnName + " = (SELECT MAX(A." + AttachmentDao.Properties.Version.columnName + ") FROM ATTACHMENT A WHERE A." + AttachmentDao.Properties.DocumentId.columnName + " = T." + AttachmentDao.Properties.DocumentId.columnName + ")"));
        if (order != null) {
            qb.orderCustom(AttachmentDao.Properties.AddedAt, SQLiteUtils.getOrderDeclaration(order, Order.DESC));
            qb.orderCustom(AttachmentDao.Properties.Label, SQLiteUtils.getOrderDeclaration(order, Order.DESC));
        }
        final Query<Attachment> query = qb.build();
        query.setParameter(0, SQLiteUtils.toSelectionArg(item.getId()));
        if (deleted != null) {
            query.setParameter(1, SQLiteUtils.toSelectionArg(deleted));
        }
        return query.list();
    }

    public File getAttachmentFile(Attachment a) {
        return fileStore.getAttachmentFile(a);
    }

    public String getAttachmentMimeType(Attachment a) {
        // The MIME type comes from the stored file's name, not from the attachment's mimeType
        // field.
        return MimeUtils.getMimeTypeFromUrl(getAttachmentFile(a).toURI().toString());
    }

    public File newAttachmentFile(String filename) {
        return fileStore.newAttachmentFile(filename);
    }

    public void delete(Attachment a) {
        daoSession.getAttachmentDao().delete(a);
    }

    /**
     * Counts and millisecond durations of an item's spans; -1 in every field means readTimerStats
     * did not compute them.
     */
    public static class TimerStats {
        public long committedTimeSpanCount;
        public long committedTimeSpanDuration;
        public long activeTimespanCount;
        public long activeTimespanDuration;
        public long totalTimespanCount;
        public long totalTimespanDuration;
    }

    /**
     * A null attachment yields null data.
     */
    public SignatureDetailsActivity.Data createSignatureData(Attachment a) {
        final SignatureDetailsActivity.Data data;
        if (a != null) {
            data = new SignatureDetailsActivity.Data();
            data.setId(a.getId());
            data.setTmpBitmapFile(fileStore.getAttachmentFile(a));
            data.setName(a.getLabel());
        } else {
            data = null;
        }
        return data;
    }

    // creates a new, not yet persisted signature attachment
    public Attachment createAttachment(SignatureDetailsActivity.Data data) {
        // A random document id starts a new version chain. The MIME type comes from the bitmap
        // file's name, and a file URI that cannot become a URL is reported as
        // IllegalArgumentException. The attachment is not saved here.
        final Attachment a = new Attachment();
        a.setDocumentId(UUID.randomUUID().toString());
        a.setAddedAt(new Date(System.currentTimeMillis()));
        final File f = data.getTmpBitmapFile();
        if (f != null) {
            a.setFile(f.getName());
            try {
                a.setMimeType(MimeUtils.getMimeTypeFromUrl(f.toURI().toURL().toString()));
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(e);
            }
        }
        a.setTypeEnum(Attachment.Type.SIGNATURE);
        a.setLabel(data.getName());
        return a;
    }

    /**
     * Same for any attachment type; file must not be null, and the attachment is not saved here.
     */
    public Attachment createAttachment(Attachment.Type type, String label, File file) {
        final Attachment a = new Attachment();
        a.setDocumentId(UUID.randomUUID().toString());
        try {
            a.setMimeType(MimeUtils.getMimeTypeFromUrl(file.toURI().toURL().toString()));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
        a.setFile(file.getName());
        a.setType(type.id);
        a.setLabel(label);
        a.setAddedAt(new Date(System.currentTimeMillis()));
        return a;
    }

    public SignatureDetailsActivity.Data getSignatureData(Item item) {
        return createSignatureData(getSignatureAttachment(item));
    }

    // requires query parameter(s): items.id, attachments.type, attachments.deleted
    public Attachment getSignatureAttachment(Item item) {
        // Newest non-deleted signature by id; unlike getAttachments, no version filter applies.
        if (item.getId() == null) {
            return null;
        }
        final QueryBuilder<Attachment> qb = daoSession.getAttachmentDao().queryBuilder();
        qb.where(AttachmentDao.Properties.ItemId.eq(null));  // parameter 0
        qb.where(AttachmentDao.Properties.Type.eq(null));  // parameter 1
        qb.where(AttachmentDao.Properties.Deleted.eq(null));  // parameter 2
        qb.orderCustom(AttachmentDao.Properties.Id, "DESC");
        final Query<Attachment> query = qb.build();
        query.setParameter(0, SQLiteUtils.toSelectionArg(item.getId()));
        query.setParameter(1, SQLiteUtils.toSelectionArg(Attachment.Type.SIGNATURE.id));
        query.setParameter(2, SQLiteUtils.toSelectionArg(false));
        final List<Attachment> attachments = query.list();
        return !attachments.isEmpty() ? attachments.get(0) : null;
    }

    /**
     * Replaces the signature in one transaction: every current non-deleted signature is purged,
     * then a new one is attached when data is given, so null data just removes the signature.
     */
    public Attachment setSignature(Item item, SignatureDetailsActivity.Data data) {
        if (item.getId() == null) {
            throw new IllegalArgumentException();
        }
        return daoSession.callInTxNoException(new Callable<Attachment>() {
            @Override
            public Attachment call() {
                List<Attachment> attachments = getAttachments(item, Order.DESC, Attachment.Type.SIGNATURE, false);
                purgeAttachments(attachments);
                Attachment attachment = null;
                if (data != null) {
                    attachment = createAttachment(data);
                    attach(attachment, item);
                }
                return attachment;
            }
        });
    }

    // may require queries that contain query parameter: items.id
    public Long getTotalTimeSpan(Item item, boolean includeActiveTimespans) {
        // Total duration in ms for items with a temporal unit: an explicit quantity wins,
        // otherwise spans are summed, counting open ones up to now only when
        // includeActiveTimespans is set. Example: a closed 3600000 ms span and one running for
        // 1800000 ms give 5400000 with open spans and 3600000 without. No qualifying span gives
        // null.
        final Unit.Type unitType = Unit.Type.forCode(item.getQuantityUnitCode());
        if (unitType == null || !unitType.temporal) {
            return null;
        }
        final Long quantity = item.getQuantity();
        if (quantity != null) {
            return quantity;
        }
        if (item.getId() == null) {
            return null;  // optimization: prevent queries that will yield no results anyway
        }
        final String tColId = TimeSpanDao.Properties.Id.columnName;
        final String tColEnd = TimeSpanDao.Properties.End.columnName;
        final String tColStart = TimeSpanDao.Properties.Start.columnName;
        final String tColItemId = TimeSpanDao.Properties.ItemId.columnName;
        final long now = System.currentTimeMillis();
        // IFNULL turns a missing end into now, so an open span contributes the time since its
        // start.
        Cursor cursor = db.query("SELECT COUNT(t." + tColId + ") AS count, SUM(IFNULL(t." + tColEnd + "," + "?" + ") - t." + tColStart + ") AS total_duration"
                + " FROM TIME_SPAN t"
                + " WHERE t." + tColItemId + " = " + "?"  // parameter 1
                + " AND t." + tColStart + " IS NOT NULL"
                + " AND (t." + tColEnd + " IS NOT NULL OR " + "?" + ")", new String[]{  // parameter 0 and 2
                SQLiteUtils.toSelectionArg(now),
                SQLiteUtils.toSelectionArg(item.getId()),
                SQLiteUtils.toSelectionArg(includeActiveTimespans)
        });
        try {
            if (cursor.moveToNext() && cursor.getLong(0) > 0) {
                return cursor.getLong(1);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    // may contain queries; query parameter: items.id
    public void readTimerStats(Item item, TimerStats timerStats) {
        // Fills timerStats with one aggregate query; -1 stays in every field when the item is
        // null, has a non-temporal unit, has an explicit quantity or has no id.
        timerStats.committedTimeSpanCount = -1;
        timerStats.committedTimeSpanDuration = -1;
        timerStats.activeTimespanCount = -1;
        timerStats.activeTimespanDuration = -1;
        timerStats.totalTimespanCount = -1;
        timerStats.totalTimespanDuration = -1;
        if (item == null) {
            return;
        }
        final Unit.Type type = Unit.Type.forCode(item.getQuantityUnitCode());
        if (type == null || !type.temporal || item.getQuantity() != null) {
            return;
        }
        if (item.getId() == null) {
            return;
        }
        final String tColEnd = TimeSpanDao.Properties.End.columnName;
        final String tColStart = TimeSpanDao.Properties.Start.columnName;
        final String tColId = TimeSpanDao.Properties.Id.columnName;
        final String tColItemId = TimeSpanDao.Properties.ItemId.columnName;
        final String millis = SQLiteUtils.toSelectionArg(System.currentTimeMillis());
        // CASE sums split spans into committed ones (with an end) and active ones (without); both
        // duration slots get the same now. Example: a committed 09:00 to 10:00 span and an active
        // one started 20 minutes ago give counts 1, 1, 2 and durations 3600000, 1200000, 4800000.
        final Cursor cursor = db.query("SELECT SUM(CASE WHEN t." + tColEnd + " IS NOT NULL THEN 1 ELSE 0 END) AS committedTimeSpanCount,"
                + " SUM(CASE WHEN t." + tColEnd + " IS NOT NULL THEN t." + tColEnd + " - t." + tColStart + " ELSE 0 END) AS committedTimeSpanDuration,"
                + " SUM(CASE WHEN t." + tColEnd + " IS NULL THEN 1 ELSE 0 END) AS activeTimeSpanCount,"
                + " SUM(CASE WHEN t." + tColEnd + " IS NULL THEN " + "?" + " - t." + tColStart + " ELSE 0 END) AS activeTimespanDuration," // first parameter
                + " COUNT(t." + tColId + ") AS totalTimeSpanCount,"
                + " SUM(IFNULL(t." + tColEnd + "," + "?" + ") - t." + tColStart + ") AS totalTimespanDuration" // second parameter
                + " FROM TIME_SPAN t"
                + " WHERE t." + tColItemId + " = " + "?"  // third parameter
                + " AND t." + tColStart + " IS NOT NULL", new String[]{
                millis,
                millis,
                SQLiteUtils.toSelectionArg(item.getId())
        });
        try {
            // An aggregate without GROUP BY returns one row even for an item with no spans; the
            // SUMs are then NULL, which getLong reads as 0, and the count is 0.
            if (!cursor.moveToNext()) {
                throw new IllegalStateException();
            }
            timerStats.committedTimeSpanCount = cursor.getLong(0);
            timerStats.committedTimeSpanDuration = cursor.getLong(1);
            timerStats.activeTimespanCount = cursor.getLong(2);
            timerStats.activeTimespanDuration = cursor.getLong(3);
            timerStats.totalTimespanCount = cursor.getLong(4);
            timerStats.totalTimespanDuration = cursor.getLong(5);
        } finally {
            cursor.close();
        }
    }

    // requires query parameter: items.id
    public void readItemValues(ItemValues values, Item item) {
        // Fills the display strings for an item: quantity with unit for activities and expenses,
        // running or recorded duration and end time for in/out items. Other item types get only
        // the currency formatter and the timer stats.
        values.quantityStr = null;
        values.unitStr = null;
        values.rangeStr = null;

        // load timer stats in any case
        readTimerStats(item, values.timerStats);

        if (item != null) {
            values.currencyFormatter.setCurrency(Convert.currencyFromCode(item.getCurrency()));
            // Flat items keep the null strings set above.
            if (!item.getFlat()) {
                final Unit unit = getCurrentUnit(item);
                Long rawQuantity = item.getQuantity();
                Converter convQuantity = getUnitConverter(unit);
                switch (item.getTypeEnum()) {
                    case ACTIVITY: {
                        if (unit != null) {
                            values.unitStr = unit.getLabel();
                            if (unit.isTemporal()) {
                                readTimerStats(item, values.timerStats);
                                // Without an explicit quantity, the span total is shown; a running
                                // span switches the display to hours, minutes and seconds.
                                if (rawQuantity == null && values.timerStats.totalTimespanCount > 0) {
                                    if (values.timerStats.activeTimespanDuration > 0) {
                                        convQuantity = Convert.DURATION_CONVERTER_HH_MM_SS;
                                    }
                                    rawQuantity = values.timerStats.totalTimespanDuration;
                                }
                            }
                            // No quantity and no spans display as 0 in the unit's format.
                            values.quantityStr = (CharSequence) convQuantity.convertBack(rawQuantity != null ? rawQuantity : 0, null);
                        }
                        break;
                    }

                    case IN_OUT: {
                        if (item.getQuantity() != null) {
                            // The end time is the start date plus the quantity, formatted with the
                            // device's time format.
                            final Date end = new Date(item.getDate().getTime() + item.getQuantity());
                            final java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
                            values.rangeStr = timeFormat.format(end);
                        }
                        final AtomicBoolean active = new AtomicBoolean(false);
                        rawQuantity = getRawQuantity(item, active);
                        boolean converterChanged = active.get();
                        // With no recorded time, an item dated in the past shows the time since
                        // its date as a running duration; a future date shows nothing.
                        if (rawQuantity == null) {
                            final Date start = item.getDate();
                            final Date now = new Date();
                            if (start.getTime() <= now.getTime()) {
                                rawQuantity = now.getTime() - start.getTime();
                                converterChanged = true;
                            }
                        }
                        if (converterChanged) {
                            convQuantity = Convert.DURATION_CONVERTER_HH_MM_SS;
                        }
                        // Negative durations are not shown.
                        if (rawQuantity != null && rawQuantity >= 0) {
                            values.unitStr = unit.getLabel();
                            values.quantityStr = (CharSequence) convQuantity.convertBack(rawQuantity, null);
                        }
                        break;
                    }

                    case TRIP_EXPENSE:
                    case EXPENSE: {
                        // Currency units, or none, show the amount with the item's currency code;
                        // other units show the quantity in that unit.
                        if (unit == null || unit.getType() == Unit.Type.CURRENCY) {
                            values.unitStr = item.getCurrency();
                            values.quantityStr = values.currencyFormatter.convertBack(item.getAmount(), null);
                        } else {
                            values.unitStr = unit.getLabel();
                            values.quantityStr = (CharSequence) convQuantity.convertBack(rawQuantity != null ? rawQuantity : 0, null);
                        }
                        break;
                    }
                }
            }

        } else {
            // Without an item, the formatter uses the currency of the default locale.
            values.currencyFormatter.setCurrency(CurrencyUtils.getCurrencyInstance(Locale.getDefault()));
        }
    }

    // requires query parameter: items.id (via readTimerStats)
    public Long getRawQuantity(Item item, AtomicBoolean wasDurationSpanningTimeChangeExclusive) {
        // Explicit quantity first, else the span total when the item's unit is temporal and spans
        // exist; otherwise null. The flag, when given, is reset before anything is read.
        Long rawQuantity = item.getQuantity();
        if (wasDurationSpanningTimeChangeExclusive != null) {
            wasDurationSpanningTimeChangeExclusive.set(false);
        }
        if (rawQuantity == null && getCurrentUnit(item).isTemporal()) {
            final TimerStats timerStats = new TimerStats();
            readTimerStats(item, timerStats);
            if (timerStats.totalTimespanCount > 0) {
                rawQuantity = timerStats.totalTimespanDuration;
                // flag is set when a time span is still running
                if (wasDurationSpanningTimeChangeExclusive != null) {
                    wasDurationSpanningTimeChangeExclusive.set(timerStats.activeTimespanDuration > 0);
                }
            }
        }
        return rawQuantity;
    }

    /**
     * Open spans of ACTIVITY items in all accounts; forCurrentThread gives a copy of the query
     * that the calling thread may use.
     */
    public List<TimeSpan> getActiveTimeSpans() {
        return qGlobalActivityActiveTimeSpans.forCurrentThread().list();
    }

    /**
     * A transient item has no spans to exclude, so every open activity span is returned.
     */
    public List<TimeSpan> getActiveTimeSpansOtherThan(Item item) {
        if (item.getId() == null) {
            return getActiveTimeSpans();
        }
        final Query<TimeSpan> query = qGlobalActivityActiveTimeSpansOtherThan.forCurrentThread();
        query.setParameter(0, item.getId());
        return query.list();
    }

    /**
     * Absent for transient items or when no span is open.
     */
    public Optional<TimeSpan> getActiveTimeSpan(Item item) {
        TimeSpan entity = null;
        if (item.getId() != null) {
            final Query<TimeSpan> query = qActiveTimeSpan.forCurrentThread();
            query.setParameter(0, item.getId());
            entity = query.unique();
        }
        return Optional.fromNullable(entity);
    }

    /**
     * Fetches the latest time span of the item.
     * Note: the latest time span is not necessarily active.
     * <p/>
     * Is different from getActiveTimeSpan if multiple timespans exist, some of which are active and some are inactive.
     */
    public Optional<TimeSpan> getLatestTimeSpan(Item item) {
        TimeSpan entity = null;
        if (item.getId() != null) {
            final Query<TimeSpan> query = qLatestTimeSpan.forCurrentThread();
            query.setParameter(0, item.getId());
            entity = query.unique();
        }
        return Optional.fromNullable(entity);
    }

    // requires query parameter: timespans.item_id
    public List<TimeSpan> getTimeSpans(Item item) {
        return getTimeSpansByItemId(item.getId());
    }

    /**
     * Returns a new mutable list; a null id yields an empty one.
     */
    public List<TimeSpan> getTimeSpansByItemId(Long id) {
        List<TimeSpan> timeSpans = new ArrayList<>();
        if (id != null) {
            final Query<TimeSpan> query = qTimeSpans.forCurrentThread();
            query.setParameter(0, id);
            timeSpans.addAll(query.list());
        }
        return timeSpans;
    }

	/**
	 * Determines the order of the entries that will be returned as suggestion for a field.
	 */
	public enum SuggestionType {

		/**
		 * Specifies, that the suggested enumeratorItems should be ordered by their most recent use.
		 */
		MOST_RECENTLY_USED
	}

	/**
	 * Returns the available {@link TimerCommand}s for a given {@link Item}.
	 *
	 * @param item the {@link Item}, for which the {@link TimerCommand}s should be determined. It must not be null.
	 * @return the available {@link TimerCommand}s for the given {@link Item}. It never returns null.
	 */
	public Set<TimerCommand> getAvailableTimerCommands(final Item item) {
		/* Contains the available timer commands for the given item. */
		Set<TimerCommand> result = EnumSet.noneOf(TimerCommand.class);

		// Non-editable items get an empty set. START and PAUSE exclude each other, chosen by
		// whether a span is open.
		boolean editable = isEditable(item);
		if (editable) {
			Optional<TimeSpan> activeSpan = getActiveTimeSpan(item);
			result.add(activeSpan.isPresent() ? TimerCommand.PAUSE : TimerCommand.START);

			/* Allow stop only if there is a latest time span. */
			Optional<TimeSpan> latestSpan = getLatestTimeSpan(item);
			// STOP therefore stays available after a pause, when no span is open;
			// controlTimerNonTransactional then changes no span but still saves the item.
			if (latestSpan.isPresent()) {
				result.add(TimerCommand.STOP);
			}
		}

		return result;
	}

	/**
	 * Controls the timer for the given {@link Item} by starting, pausing or stopping within a transaction and notifies
	 * about the change of the item afterwards.
	 *
	 * @param item            the {@link Item} which timer should be controlled. It must not be null.
	 * @param timerCommand    the {@link TimerCommand} to execute.
	 * @param date            a {@link Date} which will be associated to the time span for start / end.
	 * @param zoneTriggerType the initiator of the timer entry.
	 * @return true if the timer command could be executed, otherwise false.
	 */
	public boolean controlTimer(Item item, final TimerCommand timerCommand, final Date date,
								final ZoneTrigger.Type zoneTriggerType) {
		Objects.requireNonNull(item);
		// The change event with code TIMER is posted even when the command was refused.
		final boolean result = daoSession.callInTxNoException(() -> controlTimerNonTransactional(item, timerCommand,
				date, zoneTriggerType));
		notifyItemChanged(item, ChangeListener.TIMER);
		return result;
	}
	/**
	 * Creates a presence item for the given {@link AbaCliKAccount} and {@link Zone}.
	 *
	 * @param account the account in which the item should be created. It must not be null.
	 * @param zone    the {@link Zone} for the item. It must not be null
	 * @return the created item.
	 */
	public Item createPresenceItem(final AbaCliKAccount account, final Zone zone) {
		// Built in memory only, with in/out type, hour unit code, the current date, a new remote
		// id and CREATED status; the caller saves it.
		final Item result = new Item();
		result.setAccount(account);

		result.setQuantityUnitCode(getDefaultUnit(Item.Type.IN_OUT).getType().code);
		result.setDate(new Date());

		/* Generate a remote identifier and let the status be CREATED. */
		result.setRemoteId(uuidGenerator.generate());
		result.setStatusEnum(Item.Status.CREATED);
		result.setTypeEnum(Item.Type.IN_OUT);
		result.setZone(zone);
		return result;
	}

	/**
	 * Creates a presence item for the given {@link Zone} and its {@link Zone#getAccount()}.
	 *
	 * @param zone the {@link Zone} for the item. It must not be null
	 * @return the created item.
	 */
	public Item createPresenceItem(final Zone zone) {
		return createPresenceItem(zone.getAccount(), zone);
	}

	/**
	 * Starts the time span of the given {@link Item}. If there is already a latest time span, that time span is
	 * updated to match the given start date. Otherwise a new time span is started.
	 *
	 * @param item            the {@link Item} for which the time span should be started. It must not be null.
	 * @param zoneTriggerType the {@link ZoneTrigger.Type} that triggered the timer start.
	 * @param startDate       the start date.
	 */
	public void startPresenceItem(final Item item, final ZoneTrigger.Type zoneTriggerType, final Date startDate) {
		// Non-editable items are ignored. An existing latest span, open or closed, has its start
		// moved instead of a new span being created.
		if (isEditable(item)) {
			TimeSpan timeSpan = getLatestTimeSpan(item).orNull();
			if (timeSpan != null) {
				timeSpan.setStart(startDate);
				// Written straight through the DAO, so no validation or change event follows in
				// this branch.
				daoSession.getTimeSpanDao().update(timeSpan);
			} else {
				controlTimer(item, TimerCommand.START, startDate, zoneTriggerType);
			}
		}
	}

	/**
	 * Stops the time span of the given {@link Item}. If the latest time span has already ended, its end is updated to
	 * match the given end date, otherwise the timer is stopped. Afterwards the status of the item is changed back to
	 * {@link Item.Status#CREATED} and its quantity is updated.
	 *
	 * @param item            the {@link Item} for which the time span should be stopped. It must not be null.
	 * @param zoneTriggerType the {@link ZoneTrigger.Type} that triggered the timer stop.
	 * @param endDate         the end date.
	 */
	public void stopPresenceItem(final Item item, final ZoneTrigger.Type zoneTriggerType, final Date endDate) {
		// A closed latest span gets its end moved; otherwise STOP ends the open span. The status
		// then goes back to CREATED and the committed span total becomes the quantity, followed by
		// a save with validation and an event.
		if (isEditable(item)) {
			TimeSpan timeSpan = getLatestTimeSpan(item).orNull();
			if (timeSpan != null && timeSpan.getEnd() != null) {
				timeSpan.setEnd(endDate);
				daoSession.getTimeSpanDao().update(timeSpan);
			} else {
				controlTimer(item, TimerCommand.STOP, endDate, zoneTriggerType);
			}
			item.setStatusEnum(Item.Status.CREATED);
			item.setQuantity(getTotalTimeSpan(item, false));
			this.updateInternal(item, true, true, true);
		}
	}

	/**
	 * Returns all presence {@link Item}s of the given {@link Zone}.
	 *
	 * @param zoneId the id of the {@link Zone} for which the {@link Item}s should be queried.
	 * @return all presence items for the given zone.
	 */
	public List<Item> getStartedPresenceItems(final long zoneId) {
		// Only items with a running timer match, through the open-span join in findByTypeAndZone.
		return findByTypeAndZone(Item.Type.IN_OUT, zoneId);
	}

	/**
	 * Controls the timer for the given {@link Item} by starting, pausing or stopping and returns the flag whether the
	 * timer action was executed or not. It must be called within a transaction.
	 *
	 * @param item            the {@link Item} which timer should be controlled. It must not be null.
	 * @param timerCommand    the {@link TimerCommand} to execute.
	 * @param date            a {@link Date} which will be associated to the time span for start / end.
	 * @param zoneTriggerType the initiator of the timer entry.
	 * @return the flag whether the timer action was executed or not.
	 */
	public Boolean controlTimerNonTransactional(Item item, TimerCommand timerCommand, Date date, ZoneTrigger.Type zoneTriggerType) {
		// Must run inside a transaction. Returns false when the item is not editable or the
		// command is not available at the moment.
		if (isEditable(item)) {
			Optional<TimeSpan> activeSpanOptional = getActiveTimeSpan(item);
			TimeSpan activeSpan = activeSpanOptional.orNull();
			if (getAvailableTimerCommands(item).contains(timerCommand)) {
				/* The item must be persistent before time spans can refer to it. */
				persistIfNecessary(item);

				switch (timerCommand) {
					case START:
						/* Create a new time span if there is no active one. */
						if (activeSpan == null) {
							// START is offered only without an open span, so a new span is created
							// here: startedAt is the wall-clock time, start the given date.
							activeSpan = new TimeSpan();
							activeSpan.setItem(item);
							activeSpan.setStartedAt(new Date());
						}
						activeSpan.setStart(date);
						activeSpan.setStartedBy(zoneTriggerType.id);
						break;

					case PAUSE:
					case STOP:
						/* Only an active time span can be ended. */
						if (activeSpan != null) {
							// end is the given date; stoppedAt records the wall-clock time of the
							// command.
							activeSpan.setEnd(date);
							activeSpan.setStoppedAt(new Date());
							activeSpan.setStoppedBy(zoneTriggerType.id);
						}
						break;

					default:
						break;
				}

				/* Update a loaded time span, insert a new one. */
				if (activeSpan != null) {
					if (activeSpan.getId() != null) {
						daoSession.getTimeSpanDao().update(activeSpan);
					} else {
						daoSession.getTimeSpanDao().insert(activeSpan);
					}
				}

				// refresh reloads the item from its row, so field changes not yet saved on this
				// instance are replaced before updateInternal writes it.
				item.refresh();
				updateInternal(item, true, true, true);
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Inserts or updates the given enumerator.
	 *
	 * @param enumerator the enumerator that should be updated or inserted. It must not be null. The id of this
	 *                   enumerator will be updated.
	 */
	public void insertOrUpdate(Enumerator enumerator) {
		if (enumerator.getId() == null) {
			daoSession.getEnumeratorDao().insert(enumerator);
		} else {
			daoSession.getEnumeratorDao().update(enumerator);
		}
	}

	/**
	 * Returns the unique {@link Enumerator} entry that belongs to the given {@link AbaCliKAccount} and matches the given
	 * {@link Enumerator} type and {@link Enumerator#getRemoteId()}.
	 *
	 * @param account  The account the desired enumerator belongs to.
	 * @param type     The type of the desired enumerator.
	 * @param remoteId The id to filter the enumerator for.
	 * @return The matching enumerator with the given id, type and account or {@code null}.
	 */
	public Enumerator getEnumeratorByRemoteId(final AbaCliKAccount account, final Enumerator.Type type, final String remoteId) {
		// unique() throws when the account holds more than one enumerator of that type and remote
		// id.
		return qEnumeratorByRemoteId.forCurrentThread()
				.setParameter(0, account.getId())
				.setParameter(1, type.id)
				.setParameter(2, remoteId)
				.unique();
	}

	/**
	 * Returns a list of all stored enumerator items that match the given {@link EnumeratorFilter}, ordered by type and
	 * label if an order is given.
	 *
	 * @param enumeratorFilter the filter that should be applied on the enumeratorItems. It must not be null.
	 * @param order            ordering, or null for no ordering
	 * @return the matching enumeratorItems.
	 */
	public List<Enumerator> getEnumerators(final EnumeratorFilter enumeratorFilter, Order order) {
		// Filter conditions come from buildBasicEnumeratorQuery; with an order, rows sort by type,
		// then label.
		QueryBuilder<Enumerator> qb = daoSession.getEnumeratorDao().queryBuilder();

		String[] enumParams;
		enumParams = buildBasicEnumeratorQuery(qb, enumeratorFilter);

		if (order != null) {
			qb.orderCustom(ch.abacus.android.abaclik2.data.EnumeratorDao.Properties.Type,
					SQLiteUtils.getOrderDeclaration(order, Order.DESC));
			qb.orderCustom(ch.abacus.android.abaclik2.data.EnumeratorDao.Properties.Label,
					SQLiteUtils.getOrderDeclaration(order, Order.DESC));
		}

		final Query<Enumerator> query = qb.build();
		GreenDaoUtils.setParameters(query, enumParams);

		return query.list();
	}

	/**
	 * Retrieves the {@link Enumerator} with the given barcode based on the given {@link AbaCliKAccount} and
	 * {@link Enumerator.Type}.
	 *
	 * @param account the account the enumerator belongs to.
	 * @param barCode the barcode of the enumerator.
	 * @param type    the {@link Enumerator.Type type} of the enumerator.
	 * @return the {@link Enumerator} associated with the given params
	 */
	public Enumerator getEnumeratorByBarcode(final AbaCliKAccount account, final String barCode, Enumerator.Type type) {
		// Slot 1 is the Deleted column, bound to 0 so deleted entries are skipped; slot 2, the
		// barcode, is the RemoteId condition.
		final Query<Enumerator> query = qEnumeratorByBarcode.forCurrentThread();
		query.setParameter(0, account.getId());
		query.setParameter(1, 0);
		query.setParameter(2, barCode);
		query.setParameter(3, type.id);
		return query.unique();
	}

	/**
	 * Searches for the {@link Enumerator} with the given global id.
	 *
	 * @param globalId the global id of the enumerator.
	 * @return the enumerator with the given global id if such exists, else null.
	 */
	public Enumerator getEnumeratorByGlobalId(final String globalId) {
		final Query<Enumerator> query = qEnumeratorByName.forCurrentThread();
		query.setParameter(0, globalId);
		return query.unique();
	}

	/**
	 * Returns all enumeratorItems that represent absence times of a given {@link AbaCliKAccount}.
	 *
	 * @param account the account that should be used for enumerator query. It must not be null.
	 * @param type    the type of the enumerator item, which represent an absence time. It must not be null.
	 * @return all enumeratorItems that represent the given absence time type and account.
	 */
	public List<Enumerator> getEnumerationByAbsenceType(final AbaCliKAccount account, final Enumerator.BuiltinAbsenceType type) {
		// Filters by SubType and account only; deleted entries are included.
		QueryBuilder<Enumerator> qb = daoSession.getEnumeratorDao().queryBuilder();
		qb.where(ch.abacus.android.abaclik2.data.EnumeratorDao.Properties.SubType.eq(type.id));
		qb.where(ch.abacus.android.abaclik2.data.EnumeratorDao.Properties.AccountId.eq(account.getId()));
		return qb.build().list();
	}

	/**
	 * Returns a union list that contains the enumeratorItems matching the given {@link EnumeratorFilter}. The result
	 * will be ordered by a given {@link Ordering}.
	 *
	 * <ul>
	 * <li>The first list contains up to {@code limit} suggested entries according to the given suggestion type. It is
	 * empty if no suggestions are requested.</li>
	 * <li>The second list contains the enumerators which have a remote id.</li>
	 * <li>The third list contains the enumerators without a remote id. It is only included if the current account is
	 * not an AbaNinja account.</li>
	 * </ul>
	 *
	 * @param enumeratorFilter the filter that should be applied on the enumeratorItems. It must not be null.
	 * @param ordering         the sort order that should be applied on the returned list. It must not be null.
	 * @param suggestionType   the suggestion type that should be used for the first list, or null if no suggestions are
	 *                         needed.
	 * @param limit            the maximum number of entries of the first list, or zero if no suggestions are needed.
	 * @param totalCount       return parameter containing the number of entries in the first list containing
	 *                         suggestions, or null.
	 * @return an union list containing two or three lists.
	 */
	public UnionList<Enumerator> getEnumeratorsWithSuggestions(final EnumeratorFilter enumeratorFilter,
															   final Ordering ordering, SuggestionType suggestionType, int limit,
															   AtomicInteger totalCount) {
		try {
			final Integer type;
			// A type is known only when the filter names exactly one enumeration; it picks the
			// item column used for recency and the extra sort keys below.
			if (enumeratorFilter.getEnumerations() != null && enumeratorFilter.getEnumerations().length == 1) {
				type = enumeratorFilter.getEnumerations()[0];
			} else {
				type = null;
			}

			Enumerator.Type enumeratorType = null;
			if (type != null) {
				enumeratorType = Resources.getBuiltinType(type);
			}
			final Property enumeratorFkProperty = getFkProperty(enumeratorType);

			/* Query for fetching suggestions. */
			final Query<Enumerator> querySuggestions;
			if (limit > 0 && suggestionType != null) {
				final QueryBuilder<Enumerator> qb = daoSession.getEnumeratorDao().queryBuilder();
				final String[] enumParams;
				enumParams = buildBasicEnumeratorQuery(qb, enumeratorFilter);

				switch (suggestionType) {
					case MOST_RECENTLY_USED:
						String selectMostRecentlyUsed;
						// Recency is the latest date of a non-deleted, non-flat item that refers
						// to the enumerator through the foreign-key column, optionally limited to
						// the filter's item types.
						if (enumeratorFkProperty != null) {
							selectMostRecentlyUsed = "(SELECT MAX(i."
									+ ItemDao.Properties.Date.columnName
									+ ") FROM ITEM i WHERE i."
									+ enumeratorFkProperty.columnName
									+ " = t."
									+ ch.abacus.android.abaclik2.data.EnumeratorDao.Properties.Id.columnName
									+ " AND i." + ItemDao.Properties.Deleted.columnName + " == 0 AND i."
									+ ItemDao.Properties.Flat.columnName + " == 0";
							selectMostRecentlyUsed += (enumeratorFilter.getItemTypeMask() != null) ?
									" AND i."
											+ ItemDao.Properties.Type.columnName
											+ " IN("
											+ StringUtils.implodeToCharSequence(
											ItemFilter.itemTypeMaskToEnumList(enumeratorFilter.getItemTypeMask()), ",",
											new StringUtils.Appender<Item.Type>() {
												@Override
												public void append(StringBuilder builder, Item.Type object) {
													builder.append(object.id);
												}
											})
											+ ")"
									: "";
							selectMostRecentlyUsed += ")";
						} else {
							// Without a foreign-key column the expression becomes the text null,
							// so the condition reads null IS NOT NULL, which is false, and no
							// suggestions come back.
							selectMostRecentlyUsed = null;
						}
						// Only enumerators used by at least one item qualify.
						qb.where(new WhereCondition.StringCondition(selectMostRecentlyUsed + " IS NOT NULL "));
						if (enumeratorFilter.getAccount() != null) {
							// For a non-business filter account every row passes; for a business
							// account only enumerators with an account, or with a link row whose
							// account id is set, pass.
							qb.whereOr(
									new WhereCondition.StringCondition("EXISTS (SELECT * FROM ACCOUNT AS ACCOUNT WHERE ACCOUNT." +
											"_id = " + enumeratorFilter.getAccount() + " AND NOT " +
											"ACCOUNT." +
											AbaCliKAccountDao.Properties.Business.columnName +
											")"), qb.or(EnumeratorDao.Properties.AccountId.isNotNull(),
											new WhereCondition.StringCondition(
													"EXISTS (SELECT * FROM LINK AS LINK " + "WHERE T." +
															"_id = LINK.SOURCE_ID AND LINK." +
															LinkDao.Properties.AccountId.columnName + ")")));
						}
						qb.orderRaw(selectMostRecentlyUsed + " DESC");
						break;
					default:
						break;
				}
				// Caps the suggestions at limit rows, most recently used first.
				qb.limit(limit);

				querySuggestions = qb.build();
				GreenDaoUtils.setParameters(querySuggestions, enumParams);
			} else {
				querySuggestions = null;
			}

			/* Query for fetching all enumeratorItems without a remote id. */
			final Query<Enumerator> queryRaw;
			// Local entries without a remote id are listed only when the current account is not of
			// the ABANINJA type.
			if (accountManager.getCurrentAccount().getTypeEnum() != AbaCliKAccount.Type.ABANINJA) {
				final QueryBuilder<Enumerator> qb = daoSession.getEnumeratorDao().queryBuilder();
				String[] enumParams;
				enumParams = buildBasicEnumeratorQuery(qb, enumeratorFilter);
				qb.where(ch.abacus.android.abaclik2.data.EnumeratorDao.Properties.RemoteId.isNull());

				// Each column order needs its own order or a default order; otherwise
				// IllegalArgumentException.
				for (ColumnOrder columnOrder : ordering.getColumnOrders()) {
					if (columnOrder.order == null && ordering.getDefaultOrder() == null) {
						throw new IllegalArgumentException("columnOrder.order and ordering.defaultOrder are null");
					}

					qb.orderRaw("T." + SQLiteUtils.quoteName(columnOrder.column) + " " +
							SQLiteUtils.getOrderDeclaration(columnOrder.order, ordering.getDefaultOrder()));
				}

				/* Order by label next. */
				if (ordering.getDefaultOrder() != null) {
					qb.orderCustom(ch.abacus.android.abaclik2.data.EnumeratorDao.Properties.Label,
							SQLiteUtils.getOrderDeclaration(ordering.getDefaultOrder(), Order.DESC));
				}

				queryRaw = qb.build();
				GreenDaoUtils.setParameters(queryRaw, enumParams);
			} else {
				queryRaw = null;
			}

			/* Query for fetching all entries with a remote id. */
			final QueryBuilder<Enumerator> qb = daoSession.getEnumeratorDao().queryBuilder();
			String[] enumParams;
			enumParams = buildBasicEnumeratorQuery(qb, enumeratorFilter);
			qb.where(EnumeratorDao.Properties.RemoteId.isNotNull());

			for (ColumnOrder columnOrder : ordering.getColumnOrders()) {
				if (columnOrder.order == null && ordering.getDefaultOrder() == null) {
					throw new IllegalArgumentException("columnOrder.order and ordering.defaultOrder are null");
				}

				qb.orderRaw("T." + SQLiteUtils.quoteName(columnOrder.column) + " " +
						SQLiteUtils.getOrderDeclaration(columnOrder.order, ordering.getDefaultOrder()));
			}

			/* Order by category or secondary label first, then by label. */
			if (ordering.getDefaultOrder() != null) {
				// With a default order, expense and trip expense types sort by category label,
				// tariffs by secondary label, each before the label.
				if (enumeratorType == Enumerator.Type.EXPENSE_TYPE || enumeratorType == Enumerator.Type.TRIP_EXPENSE_TYPE) {
					qb.orderCustom(EnumeratorDao.Properties.CategoryLabel,
							SQLiteUtils.getOrderDeclaration(ordering.getDefaultOrder(), Order.DESC));
				} else if (enumeratorType == Enumerator.Type.TARIFF) {
					qb.orderCustom(EnumeratorDao.Properties.SecondaryLabel,
							SQLiteUtils.getOrderDeclaration(ordering.getDefaultOrder(), Order.DESC));
				}
				qb.orderCustom(EnumeratorDao.Properties.Label,
						SQLiteUtils.getOrderDeclaration(ordering.getDefaultOrder(), Order.DESC));
			}

			final Query<Enumerator> queryUnioned = qb.build();
			GreenDaoUtils.setParameters(queryUnioned, enumParams);

			// The lists are lazy and keep their cursors open while the UnionList is in use.
			final List<Enumerator> suggestions = querySuggestions != null ?
					querySuggestions.listLazy()
					: Collections.<Enumerator>emptyList();
			if (totalCount != null) {
				// totalCount receives the size of the first part, the suggestions.
				totalCount.set(suggestions.size());
			}

			/* Fetch all remaining results in union. */
			final List<Enumerator> withRemoteId = queryUnioned.listLazy();

			if (queryRaw == null) {
				return new UnionList<Enumerator>(suggestions, withRemoteId);
			}

			final List<Enumerator> withoutRemoteId = queryRaw.listLazy();
			return new UnionList<Enumerator>(suggestions, withRemoteId, withoutRemoteId);
		} catch (Exception e) {
			// Any failure, checked or not, leaves wrapped in a RuntimeException.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Adds a link between the given enumeratorItems within a transaction. The source must have neither an account nor
	 * a remote id, the target must have both. The types of these enumeratorItems must be equal. An existing link of
	 * the source for the account of the target is removed first.
	 *
	 * @param source the source enumerator that will be linked to a target enumerator. It must not be null.
	 * @param target the target enumerator that belongs to an account. It must not be null.
	 */
	public void linkEnumerator(final Enumerator source, final Enumerator target) {
		if (source == null || target == null) {
			// throw null raises a NullPointerException.
			throw null;
		}

		/* The enumerators are reloaded by their ids within the transaction. */
		final Long sourceId = source.getId();
		// Only the ids are captured; both entities are reloaded inside the transaction, so the
		// checks run against stored state.
		final Long targetId = target.getId();

		daoSession.runInTx(new Runnable() {
			@Override
			public void run() {
				Enumerator localSource = daoSession.getEnumeratorDao().load(sourceId);
				Enumerator localTarget = daoSession.getEnumeratorDao().load(targetId);

				if (localSource == null) {
					throw new NullPointerException("source enumerator is not persistent, id=" + sourceId);
				}

				if (localTarget == null) {
					throw new NullPointerException("target enumerator is not persistent, id=" + targetId);
				}

				if (localSource.getType() != localTarget.getType()) {
					throw new IllegalArgumentException("enumerator types must be equal");
				}

				if (localSource.getAccount() != null) {
					throw new IllegalArgumentException("abacus account of source must be null");
				}

				if (localSource.getRemoteId() != null) {
					throw new IllegalArgumentException("abacus id of source must be null");
				}

				if (localTarget.getAccount() == null) {
					throw new IllegalArgumentException("abacus account of target must not be null");
				}

				if (localTarget.getRemoteId() == null) {
					throw new IllegalArgumentException("abacus id of target must not be null");
				}

				// An older link of the source for the target's account is removed before the new
				// one is inserted.
				unlinkEnumerator(localSource, localTarget.getAccount());

				Link link = new Link();
				link.setAccount(localTarget.getAccount());
				link.setType(localSource.getType());
				link.setSource(localSource);
				link.setTarget(localTarget);
				// insertOrReplace overwrites a link row with the same key.
				daoSession.getLinkDao().insertOrReplace(link);
			}
		});
	}

	/**
	 * Returns the abacus enumeratorItem that is linked to the given local enumeratorItem.
	 *
	 * @param localEnumerator the local enumeratorItem. It must not be null. If it is not persisted a
	 *                        {@link NullPointerException} will be thrown.
	 * @param account         the {@link AbaCliKAccount} for which the linked abacus enumeratorItem should be returned. There
	 *                        must not exist more than one linked enumeratorItem. If this is the case a {@link SQLException}
	 *                        will be thrown.
	 * @return the linked abacus enumeratorItem or null if no entry was found. If the given account is null null will be
	 * returned.
	 * @throws SQLException if there exists more than one linked enumeratorItem.
	 */
	public Enumerator getLinkedEnumerator(final Enumerator localEnumerator, final AbaCliKAccount account) {
		if (account == null) {
			return null;
		}

		Objects.requireNonNull(localEnumerator);
		Objects.requireNonNull(localEnumerator.getId(), "source must be persistent");
		Objects.requireNonNull(account.getId(), "account must be persistent");

		/* Find the link that does match the given source and account. */
		Query<Link> query = qLink.forCurrentThread();
		query.setParameter(0, account.getId());
		query.setParameter(1, localEnumerator.getType());
		query.setParameter(2, localEnumerator.getId());

		// More than one matching link is reported as android.database.SQLException; the lazy list
		// is closed in every case.
		LazyList<Link> links = query.listLazy();
		try {
			final int count = links.size();
			if (count == 0) {
				return null;
			} else if (count != 1) {
				throw new SQLException("Non-unique result; got " + links.size() + " rows");
			} else {
				return links.get(0).getTarget();
			}
		} finally {
			links.close();
		}
	}

	/**
	 * Resolves the given enumerators that restrict the entries of the given enumerator type to their linked
	 * enumerators. Null entries, entries of a non-restrictable type and entries of the given type are skipped.
	 *
	 * @param account             the account for which the linked enumerators should be resolved.
	 * @param enumeratorType      the enumerator type for which the restrictions should be returned. It must not be
	 *                            null.
	 * @param unresolvedEnumerators the enumerators that should be resolved. It must not be null.
	 * @return the resolved enumerator entries.
	 */
	public Collection<Enumerator> resolveRestrictingEnumerators(final AbaCliKAccount account,
																final Enumerator.Type enumeratorType,
																final Enumerator... unresolvedEnumerators) {

		/* Filter valid enumerators only. */
		Collection<Enumerator> filtered = Collections2.filter(Arrays.asList(unresolvedEnumerators),
				new Predicate<Enumerator>() {
					@Override
					public boolean apply(Enumerator input) {
						return input != null && EnumeratorCombinationConstraint.RESTRICTABLE_TYPES.contains
								(input.getTypeEnum()) && input.getType() != enumeratorType.id;
					}
				});

		/* Transform enumerators to their linked one. */
		Collection<Enumerator> transformed = Collections2.transform(filtered, new Function<Enumerator, Enumerator>
				() {
			@Override
			public Enumerator apply(Enumerator input) {
				return resolveLinks(input, account);
			}
		});

		// Both Collections2 results are live views: the filter and resolveLinks run again on every
		// iteration, so each pass over the result may query the database.
		return transformed;
	}

	/**
	 * Returns all links that have the given enumerator as source.
	 *
	 * @param enumerator the enumerator for which all links should be returned. It must not be null.
	 * @return a list containing the links of the given enumerator, or an empty list if it is not persistent. It never
	 * returns null.
	 */
	public List<Link> getLinks(final Enumerator enumerator) {
		// A transient enumerator cannot be the source of a link.
		if (enumerator.getId() == null) {
			return Collections.emptyList();
		}

		QueryBuilder<Link> qb = daoSession.getLinkDao().queryBuilder();
		qb.where(LinkDao.Properties.SourceId.eq(null));
		Query<Link> query = qb.build();
		query.setParameter(0, enumerator.getId());
		return query.list();
	}

	/**
	 * Returns all items that reference a given enumerator.
	 *
	 * @param enumerator the enumerator for which all references should be returned. It must not be null.
	 * @param account    the account to which the items should belong, or null for items of all accounts.
	 * @return a list of {@link Item}s that reference the given enumerator.
	 * @throws IllegalArgumentException if items cannot reference enumerators of the given type.
	 */
	public List<Item> getReferencingItems(final Enumerator enumerator, final AbaCliKAccount account) {
		// Only enumerator types with an item foreign-key column are accepted; slot 0 is the
		// enumerator id, slot 1 the optional account id.
		Property enumeratorFkProperty = getFkProperty(enumerator.getType());
		if (enumeratorFkProperty == null) {
			throw new IllegalArgumentException();
		}

		QueryBuilder<Item> qb = daoSession.getItemDao().queryBuilder();
		qb.where(enumeratorFkProperty.eq(null));
		if (account != null) {
			qb.where(ItemDao.Properties.AccountId.eq(null));
		}
		Query<Item> query = qb.build();
		query.setParameter(0, enumerator.getId());
		if (account != null) {
			query.setParameter(1, account.getId());
		}
		return query.list();
	}

	/**
	 * Counts items that refer to the enumerator through its type's foreign-key column; the account
	 * id is bound directly, the enumerator id through slot 0.
	 */
	public long getReferenceCount(final Enumerator enumerator, final AbaCliKAccount account) {
		final Property fkProperty = getFkProperty(enumerator.getType());

		if (fkProperty == null) {
			throw new IllegalArgumentException("Unsupported type enumeration type: " + enumerator.getType());
		}

		final QueryBuilder<Item> builder = daoSession.getItemDao().queryBuilder();
		builder.where(fkProperty.eq(null));
		if (account != null) {
			builder.where(ItemDao.Properties.AccountId.eq(account.getId()));
		}
		final CountQuery<Item> query = builder.buildCount();
		query.setParameter(0, enumerator.getId());
		return query.count();
	}

	/**
	 * Deletes the source's links for the destination account; the source must be persisted, local
	 * and without a remote id, and isLinkMutable must allow the change.
	 */
	public void unlinkEnumerator(final Enumerator source, final AbaCliKAccount destination) {
		if (source == null || destination == null) {
			throw new NullPointerException();
		}
		Objects.requireNonNull(source.getId(), "source must be persistent");
		if (source.getAccount() != null) {
			throw new IllegalArgumentException("account of source must be null");
		}
		if (source.getRemoteId() != null) {
			throw new IllegalArgumentException("abacus id of source must be null");
		}
		if (!isLinkMutable(source, destination)) {
			throw new IllegalArgumentException("link ist not mutable");
		}

		// qDeleteLink is shared and bound without forCurrentThread; greenDAO checks the thread on
		// setParameter, so this must run on the thread that built the manager.
		qDeleteLink.setParameter(0, destination.getId());
		qDeleteLink.setParameter(1, source.getType());
		qDeleteLink.setParameter(2, source.getId());
		qDeleteLink.executeDeleteWithoutDetachingEntities();
	}

	/**
	 * Only local, writable enumerators are editable; isDeletable applies the same test.
	 */
	public boolean isEditable(final Enumerator enumerator) {
		return enumerator.getRemoteId() == null && !enumerator.getReadonly();
	}

	public boolean isDeletable(final Enumerator enumerator) {
		return enumerator.getRemoteId() == null && !enumerator.getReadonly();
	}

	/**
	 * True for local entries without a link, for entries linked in the account, and for entries of
	 * the same account by id. A null account makes the link lookup return null.
	 */
	public boolean isAssignableInContextOf(final Enumerator enumerator, final AbaCliKAccount abaCliKAccount) {
		final Enumerator linkedEnumerator = getLinkedEnumerator(enumerator, abaCliKAccount);

		return enumerator.getAccount() == null && linkedEnumerator == null
				|| linkedEnumerator != null
				|| AbaCliKAccount.ID_COMPARATOR.compare(enumerator.getAccount(), abaCliKAccount) == 0;
	}

	/**
	 * Soft delete; a transient enumerator only gets the flag in memory.
	 */
	public void delete(final Enumerator enumerator) {
		enumerator.setDeleted(true);
		if (enumerator.getId() != null) {
			daoSession.getEnumeratorDao().update(enumerator);
		}
	}

	/**
	 * Turns the filter into a raw condition on alias T with bound arguments and returns a copy of
	 * those arguments, which callers pass to setParameters after build.
	 */
	private String[] buildBasicEnumeratorQuery(final QueryBuilder<Enumerator> builder, final EnumeratorFilter filter) {
		final Filter filter_ = EnumeratorFilter.createFilter(daoSession, filter);
		final StringBuilder selection = new StringBuilder();
		final String[] args = FilterUtils.appendRootPredicate(filter_, null, "T", selection, null);
		builder.where(new WhereCondition.StringCondition(selection.toString(), args));
		return SQLiteUtils.appendSelectionArgs(null, args);
	}

	/**
	 * Item column that refers to an enumerator of the given type; null for types that items do not
	 * reference.
	 */
	private static Property getFkProperty(final Enumerator.Type enumType) {
		if (enumType != null) {
			switch (enumType) {
				case FOLDER:
					return ItemDao.Properties.FolderId;
				case ACTIVITY_TYPE:
					return ItemDao.Properties.ActivityTypeId;
				case CREDIT_CARD:
					return ItemDao.Properties.PaymentMediumId;
				case PROJECT:
					return ItemDao.Properties.ProjectId;
				case TRIP_EXPENSE_TYPE:
				case EXPENSE_TYPE:
					return ItemDao.Properties.ExpenseTypeId;
			}
		}
		return null;
	}

	private static Property getFkProperty(final int enumType) {
		return getFkProperty(Resources.getBuiltinType(enumType));
	}

	public Unit getDefaultHourUnit() {
		return defaultHourUnit;
	}

	/**
	 * A blank unit code counts as none, so the default unit of the type applies.
	 */
	public Unit getUnit(final String unitTypeCode, final String unitCode) {
		final String unitCode_ = StringUtils.blankToNull(unitCode);
		return getUnit(Unit.Type.forCode(unitTypeCode), unitCode_);
	}

	/**
	 * Quantity, hour and currency fall back to the default units without a code; MIN, D and KM
	 * always get a new unit, possibly with a null code; other types are rejected. No type at all
	 * means a quantity unit.
	 */
	public Unit getUnit(final Unit.Type unitType, final String unitCode) {
		if (unitType != null) {
			switch (unitType) {
				case _1:
					return unitCode != null ? new Unit(unitType, unitCode) : defaultQuantityUnit;
				case H:
					return unitCode != null ? new Unit(unitType, unitCode) : defaultHourUnit;
				case CURRENCY:
					return unitCode != null ? new Unit(unitType, unitCode) : defaultMoneyUnit;
				case MIN:
				case D:
				case KM:
					return new Unit(unitType, unitCode);
				default:
					throw new IllegalArgumentException();
			}
		}
		else {
			return unitCode != null ? new Unit(Unit.Type._1, unitCode) : defaultQuantityUnit;
		}
	}

	/**
	 * Enumerators of the listed value-bearing types always map their value unit; other types only
	 * when they define a unit code. Unknown type ids are logged and give null.
	 */
	public Unit getUnit(final Enumerator enumerator) {
		final int enumTypeId = enumerator.getType();
		final Enumerator.Type enumType =Enumerator.Type.forId(enumTypeId);

		if (enumType == null) {
			notificationManager.log(LogMessage.Level.ERROR, TAG, "unknown enumerator type: " + enumTypeId, null);
			return null;
		}

		switch (enumType) {
			case ACTIVITY_TYPE:
			case EXPENSE_TYPE:
			case TRIP_EXPENSE_TYPE:
			case CREDIT_CARD:
			case ABSENCE_TYPE:
				return getUnit(enumerator.getValueUnitCode(), enumerator.getValueUnitDescriptiveName());
		}
		if (enumerator.getValueUnitCode() != null) {
			return getUnit(enumerator.getValueUnitCode(), enumerator.getValueUnitDescriptiveName());
		}
		return null;
	}

	/**
	 * Hour units follow the current account's duration-format preference when it maps to a known
	 * converter; every other case uses the unit's default converter.
	 */
	public FixedPointConverter<CharSequence, Long> getUnitConverter(final Unit unit) {
		if (unit.getType() == Unit.Type.H) {
			final AbaCliKAccount account = accountManager.getCurrentAccount();
			if (account!=null) {
				final String durationPrecision = preferenceManager.getAccount(accountManager, account.getId())
						.get(R.string.pref_key_duration_format);
				final FixedPointConverter<CharSequence, Long> converter = durationConverters.get(durationPrecision);
				if(converter!=null) {
					return converter;
				}
			}
		}
		return Convert.getDefaultUnitConverter(unit);
	}

	/**
	 * The linked enumerator's unit is used only when its type equals the type coded on the item;
	 * otherwise the default unit of that type.
	 */
	public Unit getCurrentUnit(final Item item) {
		final Unit linkedUnit = getLinkedUnit(item);
		final Unit.Type linkedUnitType = Unit.Type.forCode(item.getQuantityUnitCode());
		if (linkedUnit != null && linkedUnit.getType() == linkedUnitType) {
			return linkedUnit;
		}
		else {
			return getUnit(linkedUnitType, null);
		}
	}

	/**
	 * Activity, expense and absence items take the unit of their link-resolved type enumerator
	 * when its unit code equals the item's; in/out and DEEPBOX items never have one; other item
	 * types throw IllegalStateException.
	 */
	public Unit getLinkedUnit(final Item item) {
		final Unit unitInContextOfLink;
		final Enumerator linkedEnumerator;

		switch (item.getTypeEnum()) {
			case ACTIVITY:
				linkedEnumerator = resolveLinks(item.getActivityType(), item.getAccount());
				break;
			case IN_OUT:
			case DEEPBOX:
				linkedEnumerator = null;
				break;
			case EXPENSE:
			case TRIP_EXPENSE:
				linkedEnumerator = resolveLinks(item.getExpenseType(), item.getAccount());
				break;
			case ABSENCE:
				linkedEnumerator = resolveLinks(item.getAbsenceType(), item.getAccount());
				break;
			default:
				throw new IllegalStateException("Unimplemented item type: " + item.getTypeEnum());
		}

		if (linkedEnumerator != null) {
			final String currentUnitCode = item.getQuantityUnitCode();
			if (currentUnitCode == null) {
				return null;
			}
			final String enumUnitCode = linkedEnumerator.getValueUnitCode();
			if (currentUnitCode.equals(enumUnitCode)) {
				unitInContextOfLink = getUnit(currentUnitCode, linkedEnumerator.getValueUnitDescriptiveName());
			}
			else {
				unitInContextOfLink = null;
			}
		}
		else {
			unitInContextOfLink = null;
		}
		return unitInContextOfLink;
	}

	/**
	 * Scales with the unit's default converter, not with the duration preference used for display.
	 */
	public BigDecimal getQuantity(final Item item, final AtomicBoolean wasDurationSpanningTimeChangeExclusive) {
		final Long unitValue = getRawQuantity(item, wasDurationSpanningTimeChangeExclusive);
		final FixedPointConverter<CharSequence, Long> converter = Convert.getDefaultUnitConverter(getCurrentUnit(item));
		return Convert.getScaledValue(converter, unitValue);
	}

	/**
	 * The quantity is turned into the stored long by the unit's default converter, and the unit
	 * type code is stored next to it.
	 */
	public void setQuantity(final Item item, final BigDecimal quantity, final Unit unit) {
		final FixedPointConverter<CharSequence, Long> converter = Convert.getDefaultUnitConverter(unit);
		item.setQuantity(Convert.getUnscaledValue(converter, quantity));
		item.setQuantityUnitCode(unit.getType().code);
	}

	/**
	 * TRIP_EXPENSE and every type not listed use the quantity unit.
	 */
	public Unit getDefaultUnit(final Item.Type type) {
		switch (type) {
			case ACTIVITY:
			case IN_OUT:
				return defaultHourUnit;
			case EXPENSE:
				return defaultMoneyUnit;
			default:
				return defaultQuantityUnit;
		}
	}

	/**
	 * <p>Die zuletzt verwendete Währung des Kontos; falls keine vorhanden ist, die Währung der Standard-Locale.
	 */
	public Currency getDefaultCurrency(final AbaCliKAccount account) {
		// Returns null when the account has no used currency and the default locale has none
		// either.
		final Set<Currency> lastUsedCurrencies = getLastUsedCurrencies(account, 1, null);
		Currency maybeCurrency = null;

		if (lastUsedCurrencies.size() > 0) {
			maybeCurrency = lastUsedCurrencies.iterator().next();
		}
		if (maybeCurrency == null) {
			try {
				maybeCurrency = CurrencyUtils.getCurrencyInstance(Locale.getDefault());
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return maybeCurrency;
	}

	/**
	 * Die verwendeten Währungen, die dem Muster entsprechen, geordnet nach der neuesten Buchung.
	 *
	 * @return eine geordnete Menge von Currency
	 */
	public Set<Currency> getLastUsedCurrencies(final AbaCliKAccount account, final int maxResult, final Pattern pattern) {

		final Set<Currency> currencies = new LinkedHashSet<Currency>();
		final QueryBuilder<Item> builder = daoSession.getItemDao().queryBuilder();
		builder.where(ItemDao.Properties.Currency.isNotNull());
		if (account != null && account.getId() != null) {
			builder.where(ItemDao.Properties.AccountId.eq(account.getId()));
		}
		builder.orderDesc(ItemDao.Properties.Date);
		builder.limit(maxResult);

		// Distinct currency codes of non-deleted items, newest use first, at most maxResult,
		// optionally within one account.
		final String usedCurrencyWhere = ItemDao.Properties.Currency.columnName + " IS NOT NULL"
				+ " AND " + ItemDao.Properties.Deleted.columnName + " != 1";
		String selection = null;
		String[] selectionArgs = null;

		if (account != null && account.getId() != null) {
			selection = usedCurrencyWhere + " AND " + ItemDao.Properties.AccountId.columnName + " = ?";
			selectionArgs = SQLiteUtils.appendSelectionArg(selectionArgs, account.getId().longValue());
		} else {
			selection = usedCurrencyWhere;
		}
		// maxResult is bound last, for the LIMIT placeholder.
		selectionArgs = SQLiteUtils.appendSelectionArg(selectionArgs, maxResult);

		// raw query: distinct currencies ordered by their latest use
		final StringBuilder sql = new StringBuilder();
		sql.append("SELECT ").append(ItemDao.Properties.Currency.columnName)
				.append(" FROM ").append("ITEM")
				.append(" WHERE ").append(selection)
				.append(" GROUP BY ").append(ItemDao.Properties.Currency.columnName)
				.append(" ORDER BY MAX(").append(ItemDao.Properties.Date.columnName).append(") DESC")
				.append(" LIMIT ?").append(';');

		final Cursor result = db.query(sql.toString(), selectionArgs);
		try {
			// Codes that Currency.getInstance rejects are printed and skipped. The pattern is
			// applied after LIMIT, so fewer than maxResult currencies can come back.
			while (result.moveToNext()) {
				try {
					final String currencyCode = result.getString(0);
					final Currency currency = Currency.getInstance(currencyCode);
					if (matchCurrency(pattern, currency)) {
						currencies.add(currency);
					}
				}
				catch (final IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		} finally {
			result.close();
		}
		return currencies;
	}

	/**
	 * @param search der Suchstring oder <code>null</code>
	 * @param distinctCount limit the number of suggested currencies based on distinct existing currencies (distinct booking currencies) (greater than 0). Additional currencies will be suggested if less than that
	 *                      are available for booking.
	 * @return die Currency analog {@link #getLastUsedCurrencies(AbaCliKAccount, int, Pattern)}, jedoch ergänzt um diverse viele andere.
	 */
	public List<Currency> getCurrenciesWithSuggestions(final String search, final AbaCliKAccount account, final int distinctCount, final AtomicInteger distinctLimit) {
		// Used currencies that match the search come first, by recency, followed by every other
		// matching currency sorted by display name; distinctLimit tells the caller where the first
		// group ends.
		final String pattern_ = PatternUtils.spaceSeparatedToRegexPattern(search, true, false, false);
		final Pattern pattern;

		if (pattern_ != null) {
			pattern = Pattern.compile(pattern_, Pattern.CASE_INSENSITIVE);
		}
		else {
			pattern = null;
		}

		final List<Currency> allPossibleCurrencies = CurrencyUtils.getAvailableCurrencies();

		final Set<Currency> distinctCurrencies = getLastUsedCurrencies(account, distinctCount, pattern);
		distinctLimit.set(distinctCurrencies.size());

		final List<Currency> otherCurrencies = new ArrayList<Currency>();
		for (final Currency currency : allPossibleCurrencies) {
			if (matchCurrency(pattern, currency) && !distinctCurrencies.contains(currency)) {
				otherCurrencies.add(currency);
			}
		}

		Collections.sort(otherCurrencies, CURRENCY_COMPARATOR);

		otherCurrencies.addAll(0, distinctCurrencies);

		return otherCurrencies;
	}

	/**
	 * A null pattern matches everything; otherwise the pattern must match the whole code, symbol
	 * or display name, as Matcher.matches requires.
	 */
	private static boolean matchCurrency(final Pattern pattern, final Currency currency) {
		boolean ok;
		if (pattern == null
				|| pattern.matcher(currency.getCurrencyCode()).matches()
				|| currency.getSymbol() != null && pattern.matcher(currency.getSymbol()).matches()
				|| currency.getDisplayName() != null && pattern.matcher(currency.getDisplayName()).matches()) {
			ok = true;
		}
		else {
			ok = false;
		}
		return ok;
	}

	/**
	 * A null or empty filter gives an empty list. The like() value is only a placeholder, replaced
	 * by %filter%; % and _ inside filter act as SQL wildcards.
	 */
	public List<GeoObject> getGeoObjects(final String filter) {
		if (filter == null || filter.isEmpty()) {
			return Collections.emptyList();
		}
		final QueryBuilder<GeoObject> builder = daoSession.getGeoObjectDao().queryBuilder();
		builder.where(GeoObjectDao.Properties.Name.like("%whatever%"));
		final Query<GeoObject> query = builder.build();
		query.setParameter(0, "%" + filter + "%");
		return query.list();
	}

	public void insertOrUpdate(final GeoObject geoObject) {
		if (geoObject.getId() != null) {
			daoSession.getGeoObjectDao().update(geoObject);
		}
		else {
			daoSession.getGeoObjectDao().insert(geoObject);
		}
	}

	public void delete(final GeoObject geoObject) {
		daoSession.getGeoObjectDao().delete(geoObject);

	}

	/**
	 * Ids of the account's items that are flagged, not deleted and locally modified, optionally
	 * narrowed by the filter under alias t. A row lacking id, status or account aborts with
	 * IllegalArgumentException.
	 */
	public Set<Long> loadItemsToUpload(final AbaCliKAccount account, final ItemFilter filter) {
		final Set<Long> itemIds = new HashSet<Long>();

		final StringBuilder selection = new StringBuilder();
		selection.append("SELECT ")
				.append("t.").append(ItemDao.Properties.Id.columnName).append(',')
				.append("t.").append(ItemDao.Properties.Status.columnName).append(',')
				.append("t.").append(ItemDao.Properties.AccountId.columnName)
				.append(" FROM ITEM t")
				.append(" WHERE ")
				.append("t.").append(ItemDao.Properties.AccountId.columnName).append("=").append(account.getId())
				.append(" AND ")
				.append("t.").append(ItemDao.Properties.Status.columnName).append(" = ").append(Item.Status.FLAGGED.id)
				.append(" AND ")
				.append("t.").append(ItemDao.Properties.Deleted.columnName).append(" = ").append(0)
				.append(" AND ")
				.append("t.").append(ItemDao.Properties.ModifiedLocally.columnName).append(" != ").append(0);

		String[] args = null;
		if (filter != null) {
			final ItemFilter.SQLPredicate predicate = filter.getSQLPredicate(context, daoSession, "t");
			selection.append(" AND (").append(predicate.getSelection()).append(")");
			args = SQLiteUtils.appendSelectionArgs(null, predicate.getSelectionArgs());
		}
		final Cursor c = db.query(
				selection.toString()
				, args
		);
		try {
			while (c.moveToNext()) {

				final Long itemId = !c.isNull(0) ? c.getLong(0) : null;
				final Item.Status status = !c.isNull(1) ? Item.Status.fromId(c.getInt(1)) : null;
				final Long accountId = !c.isNull(2) ? c.getLong(2) : null;

				if (itemId == null) {
					throw new IllegalArgumentException("item has no id");
				}
				if (status == null) {
					throw new IllegalArgumentException("item " + itemId + " has no status");
				}
				if (accountId == null) {
					throw new IllegalArgumentException("item " + itemId + " has no account");
				}
				itemIds.add(itemId);
			}
		}
		finally {
			c.close();
		}
		return itemIds;
	}

	/**
	 * Newest non-deleted in/out item of the account by date, or null.
	 */
	public Item loadLastPresenceItemByAccountId(long accountId) {
		QueryBuilder<Item> qb = daoSession.getItemDao().queryBuilder();
		qb.where(ItemDao.Properties.Deleted.eq(0),
				ItemDao.Properties.AccountId.eq(accountId),
				ItemDao.Properties.Type.eq(Item.Type.IN_OUT.id));
		qb.orderDesc(ItemDao.Properties.Date);
		qb.limit(1);
		return qb.unique();
	}

    /**
     * Ids of all the account's items, deleted ones included, with the same null checks as
     * loadItemsToUpload.
     */
    public Set<Long> loadItemIdsFromAccount(AbaCliKAccount account) {
        Set<Long> itemIdSet = new HashSet<>();
        String itemIdColumnName = ItemDao.Properties.Id.columnName;
        String itemStateColumnName = ItemDao.Properties.Status.columnName;
        String accountIdColumnName = ItemDao.Properties.AccountId.columnName;
        String sql = "SELECT t." + itemIdColumnName + ",t." + itemStateColumnName + ",t." + accountIdColumnName + " FROM ITEM t WHERE t." + accountIdColumnName + "=" + account.getId();
        Cursor cursor = this.db.query(sql, null);
        try {
            while (cursor.moveToNext()) {
                Long itemId = !cursor.isNull(0) ? cursor.getLong(0) : null;
                Item.Status itemState = !cursor.isNull(1) ? Item.Status.fromId(cursor.getInt(1)) : null;
                Long itemAccountId = !cursor.isNull(2) ? cursor.getLong(2) : null;
                if ((itemId == null)) {
                    throw new IllegalArgumentException("item has no id");
                }
                if ((itemState == null)) {
                    throw new IllegalArgumentException("item " + itemId + " has no status");
                }
                if ((itemAccountId == null)) {
                    throw new IllegalArgumentException("item " + itemId + " has no account");
                }
                itemIdSet.add(itemId);
            }
        } finally {
            cursor.close();
        }
        return itemIdSet;
    }

    /**
     * unique() throws when the account holds the remote id more than once.
     */
    public Item loadByRemoteId(AbaCliKAccount account, String remoteId) {
        final Query<Item> query = this.qByRemoteId.forCurrentThread();
        query.setParameter(0, account.getId());
        query.setParameter(1, remoteId);
        return query.unique();
    }

    /**
     * Constraints come from the ApiHelper instance of the item's account, so the item must have an
     * account.
     */
    public ConstraintMap getItemConstraints(Item item) {
        return this.apiHelper.get(item.getAccount().getId()).getItemConstraints(item);
    }

    /**
     * Only for persisted items: reloads the row, stores the violations as JSON and saves without
     * touching the modified flag. Unsaved changes on the instance are replaced by the reload.
     */
    public boolean saveValidationErrors(final Context ctx, final Item item, final Collection<SchemaViolation> violations) {
        if (!(item.getId() == null)) {
            this.daoSession.runInTx(new Runnable() {
                @Override
                public void run() {
                    daoSession.getItemDao().refresh(item);
                    setValidationError(item, violations);
                    updateInternal(item, null, false, true);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null becomes an empty list, stored as an empty JSON array.
     */
    public void setValidationError(Item item, Collection<SchemaViolation> errors) {
        try {
            if (errors == null) {
                errors = Collections.emptyList();
            }
            item.setValidationError(this.objectMapper.writeValueAsString(errors));
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Missing or empty JSON gives an empty list; unreadable JSON is rethrown unchecked.
     */
    public Collection<SchemaViolation> getValidationError(Item item) {
        try {
            String errorMessages = item.getValidationError();
            if ((errorMessages == null || errorMessages.isEmpty())) {
                return Collections.emptyList();
            }
            return this.objectMapper.readValue(errorMessages, VALIDATION_ERROR_LIST_TYPE);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * flags is passed through; this class passes 1 after saves, 3 before status changes and 7 in
     * flagItems.
     */
    public ValidationResult validate(Context ctx, Item item, List<ItemProperty> itemProperties, int flags) {
        return this.apiHelper.validate(ctx, item, itemProperties, flags);
    }

    public ValidationResult validate(Context ctx, Item item, int flags) {
        return validate(ctx, item, null, flags);
    }

    public List<String> getLastErrors(Context ctx, Item item) {
        return this.apiHelper.getLastErrors(ctx, item, this);
    }

    public String getLastErrorsAsMultiLineString(Context ctx, Item item) {
        return StringUtils.implodeToCharSequence(getLastErrors(ctx, item), "\n").toString();
    }

    /**
     * Example: errors a and b give &#8226; a<br/>&#8226; b<br/>; the texts are inserted without
     * escaping.
     */
    public String getLastErrorsAsBulletListString(Context ctx, Item item) {
        String val = "";
        for (String s : getLastErrors(ctx, item)) {
            val += "&#8226; " + s + "<br/>";
        }
        return val;
    }

    public void appendValidationErrorMessage(Context ctx, Long accountId, StringBuilder buffer, Collection<SchemaViolation> violations) {
        this.apiHelper.get(accountId).appendValidationErrorMessage(ctx, buffer, violations);
    }

    public void appendValidationErrorMessage(Context ctx, AbaCliKAccount account, StringBuilder buffer, Collection<SchemaViolation> violations) {
        appendValidationErrorMessage(ctx, account.getId(), buffer, violations);
    }

    public CharSequence getItemPropertyTranslation(Context ctx, AbaCliKAccount itemAccount, String propertyPath) {
        return this.apiHelper.get(itemAccount.getId()).getItemPropertyTranslation(ctx, propertyPath);
    }

    /**
     * True only when exactly one item changed; -1 and 0 both give false.
     */
    public boolean updateItemStatus(Context ctx, Long itemId, Item.Status newState) {
        return 1 == updateItemStatus(ctx, Collections.singleton(itemId), newState, false);
    }

    /**
     * Returns the number of items set to newState, or -1 when a non-partial change is refused.
     * Only FLAGGED, CREATED and REMOTE_PENDING map to an action; any other state changes nothing.
     */
    public int updateItemStatus(final Context ctx, final Collection<Long> itemIds, final Item.Status newState, final boolean partial) {
        return this.daoSession.callInTxNoException(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int updated = 0;
                List<Item> items;
                final ItemAction itemAction;
                switch (newState) {
                    case FLAGGED:
                        itemAction = ItemAction.FLAG;
                        break;
                    case CREATED:
                        itemAction = ItemAction.UNFLAG;
                        break;
                     case REMOTE_PENDING:
                         itemAction = ItemAction.UPLOAD;
                         break;
                    default:
                        itemAction = null;
                        break;
                }
                // Partial mode changes each item that allows the action (FLAG also needs a clean
                // validation) and saves every loaded item, changed or not.
                if (partial) {
                    if (null != itemAction) {
                        items = loadItems(itemIds);
                        for (Item item : items) {
                            if ((itemActionUtils.getActions(item).contains(itemAction) && ((itemAction != ItemAction.FLAG) || validate(ctx, item, null, 3).schemaViolations.isEmpty()))) {
                                item.setStatusEnum(newState);
                                updated++;
                            }
                            updateInternal(item, null, false, true);
                        }
                    }
                } else {
                    // All-or-nothing mode: every item must allow the action, and for FLAG every
                    // item must validate, before any is written, so the -1 returns leave the
                    // database untouched.
                    items = loadItems(itemIds);
                    if ((null != itemAction) && getAvailableItemActions(items).contains(itemAction)) {
                        for (Item item : items) {
                            if ((itemAction == ItemAction.FLAG) && !validate(ctx, item, null, 3).schemaViolations.isEmpty()) {
                                return -1;
                            }
                        }
                        for (Item item : items) {
                            item.setStatusEnum(newState);
                            updateInternal(item, null, false, true);
                        }
                        updated += items.size();
                    } else {
                        return -1;
                    }
                }
                return updated;
            }
        });
    }

    /**
     * Returns how many items failed validation with flags 7. Only when none failed are the items
     * flagged and saved as locally modified, and not at all when the current account is local.
     */
    public int flagItems(final Context ctx, final Collection<Long> itemIds) {
        return this.daoSession.callInTxNoException(new Callable<Integer>() {
            @Override
            public Integer call() {
                List<Item> items = loadItems(itemIds);
                items = FluentIterable.from(items).filter(new Predicate<Item>() {
                    @Override
                    public boolean apply(Item item) {
                        return validate(ctx, item, null, 7).schemaViolations.isEmpty();
                    }
                }).toList();
                int revalidationErrors = itemIds.size() - items.size();
                if ((revalidationErrors == 0)) {
                    AbaCliKAccount currentAccount = accountManager.getCurrentAccount();
                    if (AbaCliKAccountManager.isLocalAccount(currentAccount)) {
                    } else {
                        for (Item item : items) {
                            item.setStatusEnum(Item.Status.FLAGGED);
                            updateInternal(item, true, false, true);
                        }
                    }
                }
                return revalidationErrors;
            }
        });
    }

    /**
     * Sets each item back to CREATED and marks it locally modified, in one transaction.
     */
    public void unflagItems(final Context ctx, final List<Long> itemIds) {
        this.daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (Item item : loadItems(itemIds)) {
                    item.setStatusEnum(Item.Status.CREATED);
                    updateInternal(item, true, false, true);
                }
            }
        });
    }

    /**
     * One sync request per account and item type, for the filter's accounts or for all accounts.
     * An account whose system account cannot be obtained gets an error status and is skipped.
     */
    public List<SyncRequest> createSyncRequests(ItemFilter filter) {
        final List<SyncRequest> syncRequests = new ArrayList();
        List<AbaCliKAccount> accounts;
        if (filter.getAccounts() == null) {
            accounts = this.accountManager.loadAll();
        } else {
            accounts = new ArrayList();
            for (long accountId : filter.getAccounts()) {
                accounts.add(this.accountManager.loadById(Long.valueOf(accountId)));
            }
        }
        for (AbaCliKAccount account : accounts) {
            Account syncAccount;
            try {
                syncAccount = this.accountManager.getSystemAccount(account);
            } catch (Exception e) {
                this.accountManager.setAccountStatus(account.getAndroidAccountId(), Collections.singletonList(this.notificationManager.getErrorDescriptor(e)));
                continue;
            }
            for (Item.Type type : ItemFilter.getTypeSet(filter)) {
                ItemFilter syncFilter = filter.clone().inAccount(account.getId()).withType(type);
                SyncRequest syncRequest = new SyncRequest(syncAccount);
                syncRequest.syncEntries(syncFilter);
                syncRequests.add(syncRequest);
            }
        }
        return syncRequests;
    }

    /**
     * Merging runs on the main thread, the only thread touching the pending map; the runnable is
     * posted only when the merge changed the map, and it sends once 60000 ms have passed since the
     * last batch.
     */
    public void requestDelayedSync(final List<SyncRequest> syncRequests) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AbaLog.Companion.v(TAG, "requesting delayed sync");
                if (SyncRequest.merge(delayedSyncRequests, syncRequests)) {
                    mainHandler.post(delayedItemSyncRequestRunnable);
                }
            }
        });
    }

    /**
     * Applies server states by remote id in lower case. Unknown states are logged and the item
     * left as it is; INVALID is logged and still applied; processed or failed in/out items go back
     * to CREATED. The server message becomes the only validation error, and the save clears the
     * modified flag.
     */
    public void updateFromServer(final AbaCliKAccount account, final List<PaymentState> states) {
        this.daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                Item localItem;
                Date now = new Date();
                for (PaymentState state : states) {
                    localItem = loadByRemoteId(account, state.identifier.toLowerCase());
                    if (localItem != null) {
                        Item.Status itemStatus = Item.Status.fromServerState(state.state);
                        if (itemStatus == null) {
                            AbaLog.Companion.w(TAG, String.format("The server reports item %s as unknown", localItem.getRemoteId()));
                        } else {
                            switch (itemStatus) {
                                case INVALID:
                                    AbaLog.Companion.w(TAG, String.format("The server reports item %s as invalid", localItem.getRemoteId()));
                                    break;
                                case REMOTE_PROCESSED:
                                case REMOTE_FAILED:
                                    if (localItem.getTypeEnum() == Item.Type.IN_OUT) {
                                        itemStatus = Item.Status.CREATED;
                                        break;
                                    }
                                    break;
                            }
                            localItem.setStatusEnum(itemStatus);
                            localItem.setStatusDate(now);
                            SchemaViolation violation = new SchemaViolation();
                            violation.nonLocalizedMessage(state.message);
                            setValidationError(localItem, Collections.singletonList(violation));
                            updateInternal(localItem, false, false, true);
                        }
                    }
                }
            }
        });
    }

    /***
     * Loads the items past the flagged state that match the given filter (ignoring its statuses),
     * and groups their remoteIds by the Android account id of their account.
     *
     * @return map from Android account id to a set of item remoteIds
     */
    @Deprecated
    private Map<String, Set<String>> loadItemsToDownload(ItemFilter itemFilter) {
        Long itemId, itemAccountId;
        String itemRemoteId;
        Item.Status itemStatus;
        Map<String, Set<String>> result = new HashMap();
        // foreign table
        String accountTable = "ACCOUNT";

        String tableAlias = "t";
        String accountTableAlias = "a";

        String itemTableId = tableAlias + "." + ItemDao.Properties.Id.columnName;
        String accountAndroidAccountId = accountTableAlias + "." + AbaCliKAccountDao.Properties.Id.columnName;

        String itemStatusColumn = tableAlias + "." + ItemDao.Properties.Status.columnName;
        String itemAccountIdColumn = tableAlias + "." + ItemDao.Properties.AccountId.columnName;
        String itemRemoteIdColumn = tableAlias + "." + ItemDao.Properties.RemoteId.columnName;

        String accountDeleted = accountTableAlias + "." + AbaCliKAccountDao.Properties.Deleted.columnName;
        String accountType = accountTableAlias + "." + AbaCliKAccountDao.Properties.Type.columnName;

        // select criteria
        String selection = null;
        String[] selectionArgs = null;

        if (itemFilter != null) {
            // take a copy as we are going to modify it
            ItemFilter filter = itemFilter.clone();
            filter.withStatuses((Item.Status[]) null);

            ItemFilter.SQLPredicate predicate = filter.getSQLPredicate(context, this.daoSession, tableAlias);

            selection = predicate.getSelection();
            if ((selection != null) && (selection.length() > 0)) {
                selectionArgs = SQLiteUtils.appendSelectionArgs(selectionArgs, predicate.getSelectionArgs());
            }
        }

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append(itemTableId).append(',').append(itemRemoteIdColumn).append(',').append(itemStatusColumn).append(',').append(itemAccountIdColumn);
        sql.append(" FROM ").append("ITEM").append(" ").append(tableAlias);
        sql.append(" WHERE ");
        sql.append(itemAccountIdColumn).append(" IS NOT NULL");
        sql.append(" AND ");
        sql.append(itemRemoteIdColumn).append(" IS NOT NULL");
        sql.append(" AND ");
        sql.append(itemStatusColumn).append(" > ").append(Item.Status.FLAGGED.id);

        sql.append(" AND EXISTS(");
        sql.append(" SELECT * FROM ").append(accountTable).append(" ").append(accountTableAlias);
        sql.append(" WHERE ").append(accountAndroidAccountId).append(" = ").append(itemAccountIdColumn);
        sql.append(" AND ").append(accountDeleted).append(" = 0");
        sql.append(" AND ").append(accountType).append(" IN (").append(AbaCliKAccount.Type.ABACUS.id).append(")");
        sql.append(")");

        if ((selection != null)) {
            sql.append(" AND(").append(selection).append(") ");
        }

        sql.append(" ORDER BY ").append(itemAccountIdColumn).append(" ASC");
        sql.append(";");

        // execute query
        Cursor cursor = this.db.query(sql.toString(), selectionArgs);

        try {
            // process result
            while (cursor.moveToNext()) {
                itemId = !cursor.isNull(0) ? cursor.getLong(0) : null;
                itemRemoteId = !cursor.isNull(1) ? cursor.getString(1) : null;
                itemStatus = !cursor.isNull(2) ? Item.Status.fromId(cursor.getInt(2)) : null;
                itemAccountId = !cursor.isNull(3) ? cursor.getLong(3) : null;

                // check parameters
                if ((itemRemoteId == null)) {
                    throw new IllegalArgumentException("item has no remoteId");
                }
                if ((itemId == null)) {
                    throw new IllegalArgumentException("item has no id");
                }
                if ((itemStatus == null)) {
                    throw new IllegalArgumentException("item " + itemId + " has no status");
                }
                if ((itemAccountId == null)) {
                    throw new IllegalArgumentException("item " + itemId + " has no account");
                }

                AbaCliKAccount account = this.daoSession.getAbaCliKAccountDao().load(itemAccountId);
                if ((account == null)) {
                    AbaLog.Companion.e(TAG, "item " + itemId + " has dangling account reference");
                    continue;
                }
                Set<String> remoteIds = result.get(account.getAndroidAccountId());
                if ((remoteIds == null)) {
                    remoteIds = new HashSet<>();
                    result.put(account.getAndroidAccountId(), remoteIds);
                }
                remoteIds.add(itemRemoteId);
            }
        } finally {
            // release cursor resources
            cursor.close();
        }

        return result;
    }

    /**
     * get never returns null: a missing key yields PropertyConstraint.unspecified(). Only get is
     * overridden, so containsKey still tells whether a constraint exists.
     */
    public static class ConstraintMap extends HashMap<String, PropertyConstraint> {
        @Override
        public PropertyConstraint get(Object key) {
            PropertyConstraint value = super.get(key);
            return (value == null) ? PropertyConstraint.unspecified() : value;
        }
    }

	/**
	 * Builds the item query for a filter and a search text, collecting the selection arguments as
	 * it goes.
	 */
	private class ItemQueryBuilder {

		private final ItemFilter filter;
		private final String tableAlias;
		private final String searchQuery;
		private String[] selectionArgs;
		private QueryBuilder<Item> builder;
		public ItemQueryBuilder(ItemFilter filter, String tableAlias, String searchQuery, String[] selectionArgs) {
			this.filter = filter;
			this.tableAlias = tableAlias;
			this.searchQuery = searchQuery;
			this.selectionArgs = selectionArgs;
		}
		
		/**
		 * A copy of the arguments collected so far; get() appends to them, so before get() only
		 * the constructor's arguments come back.
		 */
		public String[] getSelectionArgs() {
			return selectionArgs != null ? selectionArgs.clone() : null;
		}
		
		/**
		 * Creates a new builder on every call, but appends to the same argument array, so a second
		 * call repeats the arguments.
		 */
		public QueryBuilder<Item> get() {
			builder = daoSession.getItemDao().queryBuilder();
			ItemFilter.SQLPredicate predicate;
			// Newest first by default; the filter's predicate may replace the order for both date
			// and id.
			String order = "DESC";
			if (filter != null) {
				order = "DESC";
				predicate = filter.getSQLPredicate(context, daoSession, tableAlias);
				if (predicate.getSelection() != null && predicate.getSelection().length() > 0) {
					builder.where(new WhereCondition.StringCondition(predicate.getSelection(), predicate.getSelectionArgs()));
					this.selectionArgs = SQLiteUtils.appendSelectionArgs(selectionArgs, predicate.getSelectionArgs());
				}
				if (predicate.getOrder() != null) {
					order = predicate.getOrder();
				}
			}
			// The search text becomes a LIKE pattern; null means no search condition.
			String pattern = PatternUtils.spaceSeparatedToSQLLikePattern(searchQuery, true, false, false);
			if (pattern != null) {
				// An item matches when any one field does: currency, comment, scaled amount text,
				// a label of its expense type, activity type, folder or project, its location,
				// zone, product or contact.
				builder.whereOr(
					ItemDao.Properties.Currency.like(pattern),
					ItemDao.Properties.Comment.like(pattern),
					new WhereCondition.StringCondition(exprScaleColumn(tableAlias, ItemDao.Properties.Amount.columnName,
						Convert.CURRENCY_AMOUNT_SCALE_FACTOR.longValueExact(), 3) + " LIKE ?", pattern),
					new WhereCondition.StringCondition(
						"EXISTS (SELECT * FROM ENUMERATOR e " +
						" WHERE e." + EnumeratorDao.Properties.Id.columnName + " IN ( " +
							tableAlias + "." + ItemDao.Properties.ExpenseTypeId.columnName + ", " +
							tableAlias + "." + ItemDao.Properties.ActivityTypeId.columnName + ", " +
							tableAlias + "." + ItemDao.Properties.FolderId.columnName + ", " +
							tableAlias + "." + ItemDao.Properties.ProjectId.columnName +
						") AND (e." + EnumeratorDao.Properties.Label.columnName + " LIKE ? " +
							"OR e." + EnumeratorDao.Properties.SecondaryLabel.columnName + " LIKE ?" +
						"))", pattern, pattern),
					new WhereCondition.StringCondition(
						"EXISTS (SELECT * FROM GEO_OBJECT l " +
						" WHERE l." + GeoObjectDao.Properties.Id.columnName + " = " + tableAlias + "." + ItemDao.Properties.LocationId.columnName +
						" AND (COALESCE(" +
							"l." + GeoObjectDao.Properties.Name.columnName + ", " +
							"l." + GeoObjectDao.Properties.Street.columnName + " || ', ' || " +
							"l." + GeoObjectDao.Properties.City.columnName + ") LIKE ?))", pattern),
					new WhereCondition.StringCondition(
						"EXISTS (SELECT *" +
						" FROM ZONE z WHERE z." + ZoneDao.Properties.Id.columnName + "=" + tableAlias + "." + ItemDao.Properties.ZoneId.columnName +
						" AND z.name LIKE ?)", pattern),
					new WhereCondition.StringCondition(
						"EXISTS (SELECT *" +
						" FROM PRODUCT_SERVICE p WHERE p." + ProductServiceDao.Properties.Id.columnName + "=" + tableAlias + "." + ItemDao.Properties.ProductId.columnName +
						" AND p.product_description LIKE ?)", pattern),
					new WhereCondition.StringCondition(
						"EXISTS (SELECT *" +
						" FROM CONTACT c WHERE c." + ContactDao.Properties.Id.columnName + "=" + tableAlias + "." + ItemDao.Properties.ContactId.columnName +
						" AND c.label LIKE ?)", pattern)
				);
				// Nine values, one per placeholder: one each for currency, comment and amount, two
				// for the enumerator labels, one each for location, zone, product and contact.
				this.selectionArgs = SQLiteUtils.appendSelectionArgs(selectionArgs,
					new String[] {
						pattern, pattern, pattern, pattern, pattern,
						pattern, pattern, pattern, pattern
					}
				);
			}
			builder.orderCustom(ItemDao.Properties.Date, order);
			builder.orderCustom(ItemDao.Properties.Id, order);
			return builder;
		}

		/**
		 * Example: with a scale factor of 100, a stored 1250 gives ROUND(12.5, 3), which matches a
		 * search for 12.5.
		 */
		private String exprScaleColumn(String tableAlias, String columnName, long scaleFactor, int precision) {
			return "ROUND(CAST(" + tableAlias + "." + SQLiteUtils.quoteName(columnName) +
				" AS REAL) / " + scaleFactor + ", " + precision + ")";
		}

	}

	/**
	 * Maps id to remote id for the account's items the server may still change: remote id set,
	 * status past FLAGGED and not REMOTE_PROCESSED. Accounts of a non-remote type and deleted
	 * accounts give an empty map.
	 */
	public Map<Long, String> loadItemsToDownload(AbaCliKAccount account, boolean allowLocallyModified, ItemFilter filter) {
		Map<Long, String> result = new HashMap<>();
		if (!account.getTypeEnum().remote || account.getDeleted()) {
			return result;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ")
			.append("t.").append(ItemDao.Properties.Id.columnName).append(',')
			.append("t.").append(ItemDao.Properties.RemoteId.columnName).append(',')
			.append("t.").append(ItemDao.Properties.Status.columnName).append(',')
			.append("t.").append(ItemDao.Properties.AccountId.columnName)
		.append(" FROM ITEM t")
		.append(" WHERE ")
			.append("t.").append(ItemDao.Properties.AccountId.columnName).append("=").append(account.getId()).append(" AND ")
			.append("t.").append(ItemDao.Properties.RemoteId.columnName).append(" IS NOT NULL").append(" AND ")
			.append("t.").append(ItemDao.Properties.Status.columnName).append(" > ").append(Item.Status.FLAGGED.id).append(" AND ")
			.append("t.").append(ItemDao.Properties.Status.columnName).append(" != ").append(Item.Status.REMOTE_PROCESSED.id);
		// Without allowLocallyModified only unmodified items qualify; with it, modified items are
		// included but REMOTE_FAILED ones are left out.
		if (!allowLocallyModified) {
			sb.append(" AND ")
				.append("t.").append(ItemDao.Properties.ModifiedLocally.columnName).append(" == ").append(0);
		}
		if (allowLocallyModified) {
			sb.append(" AND ")
				.append("t.").append(ItemDao.Properties.Status.columnName).append("!=").append(Item.Status.REMOTE_FAILED.id);
		}
		String[] selectionArgs = null;
		if (filter != null) {
			ItemFilter.SQLPredicate predicate = filter.getSQLPredicate(context, daoSession, "t");
			sb.append(" AND ")
				.append("(").append(predicate.getSelection()).append(")");
			selectionArgs = SQLiteUtils.appendSelectionArgs(selectionArgs, predicate.getSelectionArgs());
		}
		Cursor c = db.query(sb.toString(), selectionArgs);
		try {
			while (c.moveToNext()) {
				Long id = !c.isNull(0) ? c.getLong(0) : null;
				String remoteId = !c.isNull(1) ? c.getString(1) : null;
				Item.Status status = !c.isNull(2) ? Item.Status.fromId(c.getInt(2)) : null;
				Long accountId = !c.isNull(3) ? c.getLong(3) : null;
				if (remoteId == null) {
					throw new IllegalArgumentException("item has no remoteId");
				}
				if (id == null) {
					throw new IllegalArgumentException("item has no id");
				}
				if (status == null) {
					throw new IllegalArgumentException("item " + id + " has no status");
				}
				if (accountId == null) {
					throw new IllegalArgumentException("item " + id + " has no account");
				}
				result.put(id, remoteId);
			}
		} finally {
			c.close();
		}
		return result;
	}

	private long getNextRowId(String tableName) {
		Cursor cursor = db.query("SELECT * FROM SQLITE_SEQUENCE WHERE name=?;", new String[] { tableName });
		try {
			if (cursor.getCount() == 0) {
				return 1;
			}
			if (cursor.getCount() != 1) {
				throw new IllegalArgumentException("Non-unique result for sequence query with table: " + tableName);
			}
			cursor.moveToNext();
			return cursor.getLong(cursor.getColumnIndex("seq")) + 1;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The linked entry's label wins when it is not empty; otherwise the enumerator's own label is
	 * used.
	 */
	public String getLabel(AbaCliKAccount account, Enumerator enumerator) {
		if (enumerator == null) {
			return null;
		}
		Enumerator linkedEnumerator = getLinkedEnumerator(enumerator, account);
		return linkedEnumerator != null && !TextUtils.isEmpty(linkedEnumerator.getLabel()) ? linkedEnumerator.getLabel() : enumerator.getLabel();
	}

	/**
	 * Five actions, each opening an item list grouped by project, expense type, activity type,
	 * folder or trip.
	 */
	public List<Action> getAccountActions(AbaCliKAccount account) {
		List<Action> actions = new ArrayList<Action>();

		actions.add(new Action(null, R.string.list_projects,
			ItemFilterListActivity.createIntent(context, ItemFilterListActivity.MODE_SEARCH, R.string.list_projects,
				ItemFilter.createItemEnumeratorPropertyFilter(daoSession, account, null, ItemDao.Properties.ProjectId), "DESC", R.string.no_project_assigned)
		));

		actions.add(new Action(null, R.string.list_categories,
			ItemFilterListActivity.createIntent(context, ItemFilterListActivity.MODE_SEARCH, R.string.list_categories,
				ItemFilter.createItemEnumeratorPropertyFilter(daoSession, account, new Item.Type[] { Item.Type.EXPENSE }, ItemDao.Properties.ExpenseTypeId), "DESC", R.string.no_expense_type_assigned)
		));

		actions.add(new Action(null, R.string.list_activity_types,
			ItemFilterListActivity.createIntent(context, ItemFilterListActivity.MODE_SEARCH, R.string.list_activity_types,
				ItemFilter.createItemEnumeratorPropertyFilter(daoSession, account, new Item.Type[] { Item.Type.ACTIVITY }, ItemDao.Properties.ActivityTypeId), "DESC", R.string.no_activity_type_assigned)
		));

		actions.add(new Action(null, R.string.list_folders,
			ItemFilterListActivity.createIntent(context, ItemFilterListActivity.MODE_SEARCH, R.string.list_folders,
				ItemFilter.createItemEnumeratorPropertyFilter(daoSession, account, null, ItemDao.Properties.FolderId), "DESC", R.string.no_folder_assigned)
		));

		actions.add(new Action(null, R.string.list_trips,
			ItemFilterListActivity.createIntent(context, ItemFilterListActivity.MODE_SEARCH, R.string.list_trips,
				ItemFilter.createItemEnumeratorPropertyFilter(daoSession, account, new Item.Type[] { Item.Type.TRIP_EXPENSE }, ItemDao.Properties.TripId), "DESC", R.string.no_trip_assigned)
		));

		return actions;
	}

	/**
	 * Pending, completed and deleted filters, newest first; a given account narrows all three.
	 * DEFAULT_FLAGS is passed unchanged to each entry.
	 */
	public List<ItemFilterEntry> getAccountFilterEntries(AbaCliKAccount account) {
		List<ItemFilterEntry> entries = new ArrayList<>();

		final int DEFAULT_FLAGS = 32914;
				
		{	
			ItemFilter filter = new ItemFilter().withStatuses(Item.Status.STATUSES_NOT_COMPLETED).withDeleted(Boolean.FALSE).order(Order.DESC);
			entries.add(new ItemFilterEntry(null, R.string.item_filter_pending, filter, DEFAULT_FLAGS));
		}
		{
			ItemFilter filter = new ItemFilter().withStatuses(Item.Status.STATUSES_COMPLETED).withDeleted(Boolean.FALSE).order(Order.DESC);
			entries.add(new ItemFilterEntry(null, R.string.item_filter_completed, filter, DEFAULT_FLAGS));
		}
		{
			ItemFilter filter = new ItemFilter().withDeleted(Boolean.TRUE).order(Order.DESC);
			entries.add(new ItemFilterEntry(null, R.string.item_filter_deleted, filter, DEFAULT_FLAGS));
		}

		if (account != null) {
			for (ItemFilterEntry entry : entries) {
				entry.getFilter().inAccount(account.getId());
			}
		}

		return entries;
	}

	/**
	 * Locks each id that is free or already held by the same token and adds it to intoLocked; ids
	 * held by another token are skipped. Returns true when any id is held afterwards. Example:
	 * token A with ids 1 and 2, where B holds 2, locks 1 and returns true.
	 */
	public boolean lockItems(String lockToken, Set<Long> intoLocked, Set<Long> itemIds) {
		// XXX possible side effects on illegal arguments (partial changes)
		Objects.requireNonNull(lockToken);
		boolean result = false;
		synchronized (lockedItems) {
			Iterator<Long> iterator = itemIds.iterator();
			while (iterator.hasNext()) {
				Long itemId = iterator.next();
				if (itemId == null) {
					throw new NullPointerException();
				}
				String currentToken = lockedItems.get(itemId);
				boolean tokenEquals = false;
				if (currentToken != null) {
					tokenEquals = lockToken.equals(currentToken);
				}
				// True when the id is free or already held by this token.
				boolean currentLock = !(currentToken != null && !tokenEquals);
				if (currentLock) {
					if (!tokenEquals) {
						lockedItems.put(itemId, lockToken);
					}
					intoLocked.add(itemId);
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Releases the ids that are free or held by this token, also removing them from fromLocked;
	 * returns true when any id qualified, free ones included.
	 */
	public boolean unlockItems(String lockToken, Set<Long> fromLocked, Set<Long> itemIds) {
		// XXX possible side effects on illegal arguments (partial changes)
		Objects.requireNonNull(lockToken);
		boolean result = false;
		synchronized (lockedItems) {
			Iterator<Long> iterator = itemIds.iterator();
			while (iterator.hasNext()) {
				Long itemId = iterator.next();
				String currentToken = lockedItems.get(itemId);
				boolean tokenEquals = false;
				if (currentToken != null) {
					tokenEquals = lockToken.equals(currentToken);
				}
				boolean currentLock = !(currentToken != null && !tokenEquals); 
				if (currentLock) {
					// When fromLocked is the set being iterated, removing from it would break the
					// iteration, so it is left unchanged.
					if (fromLocked != itemIds) {
						fromLocked.remove(itemId);
					}
					if (currentToken != null) {
						lockedItems.remove(itemId);
					}
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * A null target set is replaced by a throwaway set.
	 */
	public boolean lockItem(String lockToken, Set<Long> intoLocked, Long itemId) {
		if (intoLocked == null) {
			intoLocked = new HashSet<>();
		}
		return lockItems(lockToken, intoLocked, Collections.singleton(itemId));
	}

	public boolean unlockItem(String lockToken, Set<Long> fromLocked, Long itemId) {
		if (fromLocked == null) {
			fromLocked = new HashSet<>();
		}
		return unlockItems(lockToken, fromLocked, Collections.singleton(itemId));
	}

	public boolean lockItem(String lockToken, Long itemId) {
		return lockItem(lockToken, null, itemId);
	}

	public boolean unlockItem(String lockToken, Long itemId) {
		return unlockItem(lockToken, null, itemId);
	}

	/**
	 * Returns the acquired ids as an unmodifiable set.
	 */
	public Set<Long> lockItems(String lockToken, Set<Long> itemIds) {
		Set<Long> result = new HashSet<>();
		lockItems(lockToken, result, itemIds);
		return Collections.unmodifiableSet(result);
	}

	/**
	 * Passes the same set twice, so the caller's set is not modified.
	 */
	public boolean unlockItems(String lockToken, Set<Long> itemIds) {
		return unlockItems(lockToken, itemIds, itemIds);
	}

	/**
	 * True whoever holds the lock.
	 */
	public boolean isLocked(Long itemId) {
		synchronized (lockedItems) {
			return lockedItems.containsKey(itemId);
		}
	}

	public boolean isLockedBy(String lockToken, Long itemId) {
		Objects.requireNonNull(lockToken);
		synchronized (lockedItems) {
			String currentToken = lockedItems.get(itemId);
			return currentToken != null && currentToken.equals(lockToken);
		}
	}

	public boolean isLocked(Item item) {
		return item.getId() != null && isLocked(item.getId());
	}

	public boolean isLockedBy(String lockToken, Item item) {
		return item.getId() != null && isLockedBy(lockToken, item.getId());
	}

	/**
	 * Returns false for every input, so unlinkEnumerator ends in an IllegalArgumentException once
	 * its other checks pass.
	 */
	public boolean isLinkMutable(Enumerator enumerator, AbaCliKAccount account) {
		return false;
	}

	// Throws any throwable without declaring it as checked.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}}
