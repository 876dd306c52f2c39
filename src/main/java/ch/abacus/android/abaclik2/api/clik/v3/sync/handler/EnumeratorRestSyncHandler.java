/*
 * Brings typed reference lists from the Clik v3 REST API into the local greenDAO Enumerator table
 * for one account. onPerformSync either fetches a single enumerator by type and id, or lists whole
 * enumerations one type at a time and skips views whose sync state is up to date. Each result goes
 * through updateEnumeration. For full lists it first flags the account's rows of that type as
 * deleted, then updates or inserts the fetched rows, then physically removes flagged rows that no
 * item references. resolveDependencies orders related syncs around this one. At the end an event
 * bus message is posted for each refreshed type of interest.
 */
package ch.abacus.android.abaclik2.api.clik.v3.sync.handler;

import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import ch.abacus.android.abaclik2.api.RestSyncHandler;
import ch.abacus.android.abaclik2.api.clik.v3.sync.base.RestSyncHandlerV3;
import ch.abacus.android.abaclik2.api.clik.v3.sync.mapper.EnumeratorToDBMapper;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.MetaData;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.persistence.filter.internal.RawStatementBuilder;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abaclik2.sync.base.TaskDependency;
import ch.abacus.android.abaclik3.api.abacus.v3.calls.TransactionsRestSyncHandlerAbacus;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager;
import ch.abacus.android.message.LogMessage;
import ch.abacus.api.gen.clik.v3.client.retrofit2.api.ClikApi;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.koin.java.KoinJavaComponent;

import retrofit2.Response;

/**
 * A sync handler whose task identity comes only from the extras listed in PROPERTIES; any other
 * extra is dropped by normalizeExtras.
 */
public class EnumeratorRestSyncHandler extends RestSyncHandlerV3 {

    private static final String TAG = EnumeratorRestSyncHandler.class.getCanonicalName();

    /**
     * Every type except USERFIELD_DEFINITION. A full sync of any of these types first schedules a
     * user-field definition sync. Excluding that type keeps the dependency from pointing at
     * itself.
     */
    public static final EnumSet<EnumerationType> ENUMERATIONS_WITH_USER_FIELDS =
            EnumSet.complementOf(EnumSet.of(EnumerationType.USERFIELD_DEFINITION));
    /**
     * allOf returns a mutable set, so the static block below can remove from it. It runs after
     * this field is set because static initializers run in textual order.
     */
    public static final EnumSet<EnumerationType> ENUMERATIONS_WITH_BULK_DOWNLOAD = EnumSet.allOf(EnumerationType.class);

    static {
        // Without WORK_PACKAGE in the set, work packages are listed only when a parentId is given.
        // A full sync never downloads them in bulk.
        ENUMERATIONS_WITH_BULK_DOWNLOAD.remove(EnumerationType.WORK_PACKAGE);
    }

    public static final String EXTRA_ENUMERATION = "enumeration";
    public static final String EXTRA_ENUMERATOR_ID = "enumeratorId";
    public static final String EXTRA_PARENT_ID = "parentId";
    public static final String EXTRA_DATE_FROM = "dateFrom";
    public static final String EXTRA_DATE_TO = "dateTo";

    /**
     * These five keys are the only extras kept and compared, so two tasks that differ only in
     * other extras count as the same task.
     */
    private static final List<String> PROPERTIES = Arrays.asList(
            EXTRA_ENUMERATION,
            EXTRA_ENUMERATOR_ID,
            EXTRA_PARENT_ID,
            EXTRA_DATE_FROM,
            EXTRA_DATE_TO
    );

    /**
     * Resolved from Koin when the handler is constructed, not lazily on each sync.
     */
    public DaoSession daoSession = KoinJavaComponent.get(DaoSession.class);
    public EventBus eventBus = KoinJavaComponent.get(EventBus.class);
    protected EnumeratorToDBMapper enumeratorToDBMapper = KoinJavaComponent.get(EnumeratorToDBMapper.class);

    @Override
    public void normalizeExtras(TreeMap<String, String> extras) {
        super.normalizeExtras(extras);
        // Calling retainAll on the key set removes the other entries from the map itself.
        extras.keySet().retainAll(PROPERTIES);
    }

    /**
     * Falls back to a per-key check when the base comparison fails. The result is true only if
     * nullInBOrEqual holds for every one of the five keys, and the loop stops at the first key
     * that fails.
     */
    @Override
    protected boolean equalToOrSubsetOf(TreeMap<String, String> extras1, TreeMap<String, String> extras2) {
        boolean equal = super.equalToOrSubsetOf(extras1, extras2);
        if (!equal) {
            equal = true;
            for (String k : PROPERTIES) {
                equal &= nullInBOrEqual(extras1, extras2, k);
                if (!equal) {
                    break;
                }
            }
        }
        return equal;
    }

    @Override
    public void resolveDependencies(Set<TaskDependency<SyncHandler>> dependencies, Params params) {
        super.resolveDependencies(dependencies, params);

        // getString yields null for absent extras. Those nulls are copied into the dependency
        // extras below.
        String enumeration = params.extras.getString(EXTRA_ENUMERATION);
        String enumeratorId = params.extras.getString(EXTRA_ENUMERATOR_ID);
        String parentId = params.extras.getString(EXTRA_PARENT_ID);

        // Constraints are synced after this task with the same enumeration and id. This dependency
        // is added on every call, even when both values are null.
        TaskDependency<SyncHandler> enumeratorConstraintsDependency = new TaskDependency<SyncHandler>();
        enumeratorConstraintsDependency.handlerClass = EnumeratorConstraintsRestSyncHandler.class;
        enumeratorConstraintsDependency.extras = new TreeMap<String, String>();
        enumeratorConstraintsDependency.extras.put(EXTRA_ENUMERATION, enumeration);
        enumeratorConstraintsDependency.extras.put(EXTRA_ENUMERATOR_ID, enumeratorId);
        enumeratorConstraintsDependency.runAfter = true;
        dependencies.add(enumeratorConstraintsDependency);

        // Applies only to a full sync of one type, meaning no enumeratorId and no parentId.
        // runAfter false makes the user-field definitions load before this enumeration.
        if (enumeration != null && ENUMERATIONS_WITH_USER_FIELDS.contains(EnumerationType.fromValue(enumeration))
                && enumeratorId == null && parentId == null) {
            TaskDependency<SyncHandler> enumeratorDependency = new TaskDependency<SyncHandler>();
            enumeratorDependency.handlerClass = EnumeratorRestSyncHandler.class;
            enumeratorDependency.extras = new TreeMap<String, String>();
            enumeratorDependency.extras.put(EXTRA_ENUMERATION, EnumerationType.USERFIELD_DEFINITION.getValue());
            enumeratorDependency.runAfter = false;
            dependencies.add(enumeratorDependency);
        }

        // credit card transactions are synced after the credit cards
        if (enumeration != null && EnumerationType.fromValue(enumeration) == EnumerationType.CREDIT_CARD) {
            // A transaction sync with empty extras, scheduled to run after credit cards are
            // synced.
            TaskDependency<SyncHandler> transactionDependency = new TaskDependency<SyncHandler>();
            transactionDependency.handlerClass = TransactionsRestSyncHandlerAbacus.class;
            transactionDependency.extras = new TreeMap<String, String>();
            transactionDependency.runAfter = true;
            dependencies.add(transactionDependency);
        }
    }

    @Override
    public void onPerformSync(final Context context, final Params params, final SyncResult syncResult, final ExecutionContext executionContext) throws Exception {

        final ClikApi clikApi = getClikApi(executionContext, params);
        // The mandant is an int on the account but is passed to the API as a string.
        final String mandantId = Integer.toString(params.abaclikAccount.getMandant());

        String enumeration = params.extras.getString(EXTRA_ENUMERATION);
        final String enumeratorId = params.extras.getString(EXTRA_ENUMERATOR_ID);
        final String parentId = params.extras.getString(EXTRA_PARENT_ID);
        final String dateFrom = params.extras.getString(EXTRA_DATE_FROM);
        final String dateTo = params.extras.getString(EXTRA_DATE_TO);

        // Collects every type this run covered, including skipped and failed ones. It decides
        // which refresh events are posted at the end.
        Set<EnumerationType> types = new HashSet<>();

        // Single-enumerator path: the enumeration extra is required here to name the type.
        if (enumeratorId != null) {

            final EnumerationType enumerationType = EnumerationType.fromValue(enumeration);
            if (enumerationType == null) {
                throw new IllegalArgumentException("missing or invalid enumeration: an enumerator must be identified with a type and an id");
            }
            types.add(enumerationType);
            // The timestamp is taken before the request, so the stored sync date never falls after
            // the data it describes.
            final Date date = new Date();

            Response<Enumerator> enumeratorResponse = RestSyncHandler.execute(executionContext, clikApi.readEnumeratorById(mandantId, enumerationType, enumeratorId));

            if (enumeratorResponse.isSuccessful()) {
                Enumerator enumerator = enumeratorResponse.body();
                if (enumerator != null) {
                    // overwriteDisabled true skips the deleted-flagging step, so only this one row
                    // is updated or inserted and the rest of the type stays untouched.
                    updateEnumeration(params, executionContext, enumerationType, date, Collections.singletonList(enumerator), true);
                } else {
                    executionContext.log(LogMessage.Level.ERROR, "enumerator \"" + enumerationType + "\"/\"" + enumeratorId + "\" does not exist");
                }
            } else {
                // An HTTP failure is recorded in the execution context rather than thrown, so the
                // event posting below still runs.
                RestSyncHandler.addError(executionContext, "Failed to fetch enumerator \"" + enumerationType + "\"/\"" + enumeratorId + "\"", enumeratorResponse);
            }

        } else {

            Set<EnumerationType> available;
            if (enumeration != null) {
                available = EnumSet.of(EnumerationType.fromValue(enumeration));
            } else {
                // With no enumeration given, every type except card statements, geozones and
                // geozone triggers is synced.
                available = EnumSet.allOf(EnumerationType.class);
                available.remove(EnumerationType.CARD_STATEMENT);
                available.remove(EnumerationType.GEOZONE);
                available.remove(EnumerationType.GEOZONE_TRIGGER);
            }

            types.addAll(available);
            for (EnumerationType t : available) {
                try {
                    // The view oid identifies the cached view for account, type and parent. It
                    // feeds both the up-to-date check and the MetaData row written after a
                    // successful update.
                    Uri viewOid = AbaCliKAccountManager.getViewOid(params.abaclikAccount, enumeratorToDBMapper.convertType(t), parentId);
                    if (parentId != null || ENUMERATIONS_WITH_BULK_DOWNLOAD.contains(t)) {

                        // Up-to-date types are skipped, but they stay in types, so their refresh
                        // events are still posted.
                        if (isUpToDate(params, viewOid)) {
                            executionContext.log(LogMessage.Level.DEBUG, "skipping " + t + ": up to date");
                            continue;
                        }

                        final Date date = new Date();

                        Response<List<Enumerator>> enumeratorsResponse = RestSyncHandler.execute(executionContext, clikApi.listEnumerators(mandantId, t, parentId, dateFrom, dateTo));

                        // The body is read before the success check. It is used only once the
                        // response is known to be successful.
                        List<Enumerator> enumerators = enumeratorsResponse.body();
                        if (!enumeratorsResponse.isSuccessful()) {
                            RestSyncHandler.addError(executionContext, "Failed to fetch enumeration \"" + t + "\"", enumeratorsResponse);
                            continue;
                        }

                        // overwriteDisabled false: every row of this type is flagged as deleted
                        // first. Rows missing from the response keep the flag and may be purged
                        // afterwards.
                        updateEnumeration(params, executionContext, t, date, enumerators, false);

                        // Records the view as synced at the pre-request date, with no expiration
                        // and no extras. It is written only after updateEnumeration returned
                        // without throwing.
                        MetaData metaData = new MetaData();
                        metaData.setAccount(params.abaclikAccount);
                        metaData.setOid(viewOid.toString());
                        metaData.setDate(date);
                        metaData.setExpiration_date(null);
                        metaData.setExtras(null);
                        daoSession.getMetaDataDao().insertOrReplace(metaData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AbaLog.Companion.e(TAG, "error", e);
                    if (e instanceof IOException) {
                        syncResult.stats.numIoExceptions++;
                    } else {
                        syncResult.databaseError = true;
                    }
                }
            }
        }

        // Each event is posted when its type is in types, whether or not its data changed. For
        // example, a full sync with no enumeration posts every event below.
        if (types.contains(EnumerationType.PROJECT)) {
            eventBus.post(RefreshDataManager.API_CALL.DOWNLOAD_PROJECTS);
        }

        if (types.contains(EnumerationType.SERVICE_CODE)) {
            eventBus.post(RefreshDataManager.API_CALL.DOWNLOAD_ACTIVITY_TYPES);
        }

        if (types.contains(EnumerationType.EXPENSE_TYPE)) {
            eventBus.post(RefreshDataManager.API_CALL.DOWNLOAD_EXPENSE_TYPES);
        }

        if (types.contains(EnumerationType.TRIP_EXPENSE_TYPE)) {
            eventBus.post(RefreshDataManager.API_CALL.DOWNLOAD_TRIP_EXPENSE_TYPES);
        }

        if (types.contains(EnumerationType.WORK_PACKAGE)) {
            eventBus.post(RefreshDataManager.API_CALL.DOWNLOAD_WORK_PACKAGES);
        }

        if (types.contains(EnumerationType.COUNTRY)) {
            eventBus.post(RefreshDataManager.API_CALL.DOWNLOAD_COUNTRIES);
        }

        if (types.contains(EnumerationType.ALLOWANCE)) {
            eventBus.post(RefreshDataManager.API_CALL.DOWNLOAD_TARIFFS);
        }

        if (types.contains(EnumerationType.CREDIT_CARD)) {
            eventBus.post(RefreshDataManager.API_CALL.DOWNLOAD_CREDIT_CARDS);
        }

        if (types.contains(EnumerationType.ABSENCE_TYPE)) {
            eventBus.post(RefreshDataManager.API_CALL.DOWNLOAD_ABSENCE_TYPES);
        }
    }

    /**
     * Iterables.transform maps lazily, so each API object is converted while the loop below
     * iterates, inside the write transaction. A null list becomes empty, which with
     * overwriteDisabled false leaves every row of the type flagged as deleted.
     */
    private void updateEnumeration(final Params params, ExecutionContext executionContext, EnumerationType enumerationType, final Date date, Iterable<Enumerator> enumerators, boolean overwriteDisabled) throws Exception {
        ch.abacus.android.abaclik2.data.Enumerator.Type type = enumeratorToDBMapper.convertType(enumerationType);
        Function<Enumerator, ch.abacus.android.abaclik2.data.Enumerator> mapperFunction = enumeratorToDBMapper.getConversionFunction(params.abaclikAccount, type);
        Iterable<Enumerator> fixed = enumerators == null ? Collections.<Enumerator>emptyList() : enumerators;
        Iterable<ch.abacus.android.abaclik2.data.Enumerator> mapped = Iterables.transform(fixed, mapperFunction);
        updateEnumeration(executionContext, (SupportSQLiteDatabase) daoSession.getDatabase().getRawDatabase(), params.abaclikAccount, type, overwriteDisabled, date, mapped);
    }

    private boolean isUpToDate(final Params params, Uri viewOid) {
        // forceUpdate always forces a fetch. Otherwise the sync state is read with the manual or
        // the general flag, depending on how the sync was started.
        return !params.forceUpdate && accountManager.getSyncState(params.abaclikAccount, viewOid, params.manual ? AbaCliKAccountManager.FLAG_MANUAL : AbaCliKAccountManager.FLAG_GENERAL).upToDate;
    }

    /**
     * Works in two transactions: the first flags rows and upserts the fetched ones, the second
     * purges unreferenced flagged rows. The purge runs only if the first transaction returned
     * normally.
     */
    private void updateEnumeration(ExecutionContext executionContext, SupportSQLiteDatabase db, AbaCliKAccount abaCliKAccount, ch.abacus.android.abaclik2.data.Enumerator.Type type, boolean overwriteDisabled, final Date date, Iterable<ch.abacus.android.abaclik2.data.Enumerator> enumerators) throws Exception {

        long inserted = 0, updated = 0;
        db.beginTransactionNonExclusive();
        try {
            EnumeratorDao enumeratorDao = daoSession.getEnumeratorDao();
            QueryBuilder<ch.abacus.android.abaclik2.data.Enumerator> enumeratorQueryBuilder = enumeratorDao.queryBuilder();
            // The three eq(null) conditions are placeholders for parameters 0, 1 and 2, in the
            // order of these where calls. The query is built once and rebound for each row.
            enumeratorQueryBuilder.where(EnumeratorDao.Properties.AccountId.eq(null));
            enumeratorQueryBuilder.where(EnumeratorDao.Properties.Type.eq(null));
            enumeratorQueryBuilder.where(EnumeratorDao.Properties.RemoteId.eq(null));
            Query<ch.abacus.android.abaclik2.data.Enumerator> enumeratorQuery = enumeratorQueryBuilder.build();

            if (!overwriteDisabled) {
                // Marks all of the account's rows of this type as deleted. A fetched row that
                // matches an existing one overwrites that row through update below.
                db.execSQL(new RawStatementBuilder()
                                .append("UPDATE ").appendName(EnumeratorDao.TABLENAME)
                                .append(" SET ").appendName(EnumeratorDao.Properties.Deleted.columnName).append(" = ").appendValue(Boolean.TRUE)
                                .append(" WHERE ").appendName(EnumeratorDao.Properties.AccountId.columnName).append(" = ").appendValue(abaCliKAccount.getId())
                                .append(" AND ").appendName(EnumeratorDao.Properties.Type.columnName).append(" = ").appendValue(type.id)
                                .toString()
                );
            }

            for (ch.abacus.android.abaclik2.data.Enumerator enumerator : enumerators) {

                // Rebinds account, type and remote id, so each lookup finds the local row for the
                // same remote enumerator.
                enumeratorQuery.setParameter(0, abaCliKAccount.getId());
                enumeratorQuery.setParameter(1, type.id);
                enumeratorQuery.setParameter(2, enumerator.getRemoteId());

                // unique expects at most one local row per account, type and remote id.
                ch.abacus.android.abaclik2.data.Enumerator existing = enumeratorQuery.unique();

                // Reusing the existing primary key makes the entity an update of that row. A null
                // id leads to an insert.
                enumerator.setId(existing != null ? existing.getId() : null);

                // A fetched enumerator without constraints would otherwise erase constraints
                // stored earlier, since update writes the whole entity.
                if (enumerator.getConstraints() == null && existing != null && existing.getConstraints() != null) {
                    // keep the constraints already stored locally
                    enumerator.setConstraints(existing.getConstraints());
                }

                if (enumerator.getId() != null) {
                    enumeratorDao.update(enumerator);
                    updated++;
                } else {
                    enumeratorDao.insert(enumerator);
                    inserted++;
                }
            }

            // Reached only if every row was written. Otherwise endTransaction rolls back
            // everything, including the deleted flags.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        long deleted;
        db.beginTransactionNonExclusive();
        try {
            // A separate transaction, so the purge sees the committed flags and upserts.
            deleted = deleteUnreferencedEnumerators(db, type);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Inserted and updated count the rows in the first phase; deleted is the number of rows
        // the purge removed.
        AbaLog.Companion.v(TAG, "enumeration: " + type + ", inserted : " + inserted + ", updated : " + updated + ", deleted : " + deleted);
    }

    /**
     * Removes rows of the given type that are flagged as deleted and that no item references
     * through the item column matching that type. For types without such a column it removes
     * nothing and returns 0.
     */
    private static int deleteUnreferencedEnumerators(SupportSQLiteDatabase db, ch.abacus.android.abaclik2.data.Enumerator.Type type) throws IOException {

        String idColumn = null;
        // EXPENSE_TYPE and TRIP_EXPENSE_TYPE share the expense type column. Unlisted types leave
        // idColumn null, so their flagged rows are kept.
        switch (type) {
            case ACTIVITY_TYPE:
                idColumn = ItemDao.Properties.ActivityTypeId.columnName;
                break;
            case EXPENSE_TYPE:
            case TRIP_EXPENSE_TYPE:
                idColumn = ItemDao.Properties.ExpenseTypeId.columnName;
                break;
            case CREDIT_CARD:
                idColumn = ItemDao.Properties.PaymentMediumId.columnName;
                break;
            case WORK_PACKAGE:
                idColumn = ItemDao.Properties.WorkPackageId.columnName;
                break;
            case PROJECT:
                idColumn = ItemDao.Properties.ProjectId.columnName;
                break;
            case TARIFF:
                idColumn = ItemDao.Properties.TariffId.columnName;
                break;
        }

        if (idColumn != null) {
            // The left join keeps enumerators with no matching item, where the item column comes
            // back NULL. For example, a flagged project 7 that some item still names as its
            // project gets a match, so it is not deleted.
            String sql = new RawStatementBuilder()

                    .append("DELETE FROM ").appendName(EnumeratorDao.TABLENAME)
                    .append(" WHERE ").appendName(EnumeratorDao.Properties.Id.columnName)
                    .append(" IN(")

                    .append(" SELECT ").appendName("E", EnumeratorDao.Properties.Id.columnName)
                    .append(" FROM ").appendName(EnumeratorDao.TABLENAME).append(" E")
                    .append(" LEFT JOIN ").appendName(ItemDao.TABLENAME).append(" I")
                    .append(" ON ").appendName("I", idColumn).append(" = ").appendName("E", EnumeratorDao.Properties.Id.columnName)
                    .append(" WHERE ").appendName("I", idColumn).append(" IS NULL")
                    .append(" AND ").appendName("E", EnumeratorDao.Properties.Deleted.columnName).append(" = ").appendValue(Boolean.TRUE)
                    .append(" AND ").appendName("E", EnumeratorDao.Properties.Type.columnName).append(" = ").appendValue(type.id)

                    .append(")").toString();

            // The compiled statement is closed in finally whether or not the delete throws.
            // executeUpdateDelete returns the number of rows removed.
            SupportSQLiteStatement statement = db.compileStatement(sql);
            try {
                return statement.executeUpdateDelete();
            } finally {
                statement.close();
            }
        }

        // Reached only when idColumn is null.
        return 0;
    }

}
