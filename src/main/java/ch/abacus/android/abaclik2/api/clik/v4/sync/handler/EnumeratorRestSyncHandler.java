/*
 * Synchronizes enumerators of one or more enumeration types from the ClikApi REST service into the
 * local database, then posts EventBus notifications for the kinds of data requested. onPerformSync
 * either reads a single enumerator by type and id, or lists whole enumerations, skipping types
 * whose sync state is up to date and writing a MetaData row after each successful list. Both paths
 * go through updateEnumeration, which converts API objects with EnumeratorToDBMapper and upserts
 * them in one transaction, then deletes flagged rows that no item references in a second
 * transaction. resolveDependencies schedules constraint, userfield-definition and transaction
 * handlers around this one, while normalizeExtras and equalToOrSubsetOf limit request comparison
 * to the five extras in PROPERTIES.
 */
package ch.abacus.android.abaclik2.api.clik.v4.sync.handler;

import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import ch.abacus.android.abaclik2.api.clik.v4.sync.base.RestSyncHandlerV4;
import ch.abacus.android.abaclik2.api.clik.v4.sync.mapper.EnumeratorToDBMapper;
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
import ch.abacus.android.abaclik3.api.abacus.v4.calls.TransactionsRestSyncHandlerAbacus;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager;
import ch.abacus.android.message.LogMessage;
import ch.abacus.api.gen.clik.v4.client.retrofit2.api.ClikApi;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator;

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
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.koin.java.KoinJavaComponent;

import retrofit2.Response;

public class EnumeratorRestSyncHandler extends RestSyncHandlerV4 {
    public static final String EXTRA_ENUMERATION = "enumeration";
    public static final String EXTRA_ENUMERATOR_ID = "enumeratorId";
    public static final String EXTRA_PARENT_ID = "parentId";
    public static final String EXTRA_DATE_FROM = "dateFrom";
    public static final String EXTRA_DATE_TO = "dateTo";
    private static final String TAG = EnumeratorRestSyncHandler.class.getName();
    /**
     * Every enumeration type except USERFIELD_DEFINITION; only these trigger the
     * userfield-definition prerequisite in resolveDependencies, so a userfield-definition request
     * never schedules itself as its own prerequisite.
     */
    public static final java.util.EnumSet<EnumerationType> ENUMERATIONS_WITH_USER_FIELDS = EnumSet.complementOf(EnumSet.of(EnumerationType.USERFIELD_DEFINITION));
    /**
     * EnumSet.allOf returns a mutable set, and the static block below removes WORK_PACKAGE from
     * it. At runtime the set therefore holds every type but WORK_PACKAGE. onPerformSync lists a
     * type without a parent id only if the type is in this set.
     */
    public static final java.util.EnumSet<EnumerationType> ENUMERATIONS_WITH_BULK_DOWNLOAD = EnumSet.allOf(EnumerationType.class);
    /**
     * The only extras that change what this handler does; normalizeExtras drops every other key,
     * and equalToOrSubsetOf compares these one by one.
     */
    private static final List<String> PROPERTIES = Arrays.asList(EXTRA_ENUMERATION, EXTRA_ENUMERATOR_ID, EXTRA_PARENT_ID, EXTRA_DATE_FROM, EXTRA_DATE_TO);

    static {
        // Runs at class initialisation after the static field initialisers above, so WORK_PACKAGE
        // is listed only when a parent id narrows the request.
        ENUMERATIONS_WITH_BULK_DOWNLOAD.remove(EnumerationType.WORK_PACKAGE);
    }

    /**
     * Resolved through Koin when the handler is constructed; supplies the enumerator and metadata
     * DAOs and the raw database used in updateEnumeration.
     */
    public DaoSession daoSession = KoinJavaComponent.get(DaoSession.class);

    public EventBus eventBus = KoinJavaComponent.get(EventBus.class);

    /**
     * Converts API enumeration types and Enumerator objects into the database Enumerator entity
     * and its Type.
     */
    protected EnumeratorToDBMapper enumeratorToDBMapper = KoinJavaComponent.get(EnumeratorToDBMapper.class);

    @Override
    public void normalizeExtras(TreeMap<String, String> extras) {
        // Base normalization runs first, then every key outside PROPERTIES is removed, including
        // any the base call kept. For example, {enumeration=PROJECT, foo=1} becomes
        // {enumeration=PROJECT}.
        super.normalizeExtras(extras);
        // removing values that do not affect the sync handler behavior
        extras.keySet().retainAll(PROPERTIES);
    }

    @Override
    protected boolean equalToOrSubsetOf(TreeMap<String, String> requestExtras, TreeMap<String, String> originalExtras) {
        boolean result = super.equalToOrSubsetOf(requestExtras, originalExtras);
        // Only when the base comparison fails does the per-property check run. Each property must
        // pass nullInBOrEqual for the request to count as covered, and the loop stops at the first
        // property that fails.
        if (!result) {
            result = true;
            for (String property : PROPERTIES) {
                result &= nullInBOrEqual(requestExtras, originalExtras, property);
                if (!result) {
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void resolveDependencies(Set<TaskDependency<SyncHandler>> dependencies, Params params) {
        super.resolveDependencies(dependencies, params);

        // Null when the extra is absent; the null checks below depend on this.
        final String enumeration = params.extras.getString(EXTRA_ENUMERATION);
        final String enumeratorId = params.extras.getString(EXTRA_ENUMERATOR_ID);
        final String parentId = params.extras.getString(EXTRA_PARENT_ID);

        // add a dependency on the enumerator constraints
        TaskDependency<SyncHandler> enumerationAfterDependency = new TaskDependency<>();
        // Constraints for the same enumeration and enumerator are scheduled with runAfter set. A
        // null enumeration or enumerator id is stored as a null value, which the TreeMap accepts.
        enumerationAfterDependency.handlerClass = EnumeratorConstraintsRestSyncHandler.class;
        enumerationAfterDependency.extras = new TreeMap<>();
        enumerationAfterDependency.extras.put(EXTRA_ENUMERATION, enumeration);
        enumerationAfterDependency.extras.put(EXTRA_ENUMERATOR_ID, enumeratorId);
        enumerationAfterDependency.runAfter = true;
        dependencies.add(enumerationAfterDependency);

        // add a dependency on userfield definition
        // particular enumerations do not accept userfields, enumerators might be missing from the request
        if (enumeration != null && ENUMERATIONS_WITH_USER_FIELDS.contains(EnumerationType.fromValue(enumeration))) {
            if (enumeratorId == null && parentId == null) {
                TaskDependency<SyncHandler> userfieldDependency = new TaskDependency<>();
                userfieldDependency.handlerClass = EnumeratorRestSyncHandler.class;
                userfieldDependency.extras = new TreeMap<>();
                userfieldDependency.extras.put(EXTRA_ENUMERATION, EnumerationType.USERFIELD_DEFINITION.getValue());
                userfieldDependency.runAfter = false;
                dependencies.add(userfieldDependency);
            }
        }

        // add a dependency on transactions
        if (enumeration != null && EnumerationType.fromValue(enumeration) == EnumerationType.CREDIT_CARD) {
            TaskDependency<SyncHandler> transactionDependency = new TaskDependency<>();
            transactionDependency.handlerClass = TransactionsRestSyncHandlerAbacus.class;
            transactionDependency.extras = new TreeMap<>();
            transactionDependency.runAfter = true;
            dependencies.add(transactionDependency);
        }
    }

    @Override
    public void onPerformSync(
            Context context,
            Params params,
            SyncResult syncResult,
            ExecutionContext executionContext
    ) throws Exception {
        final ClikApi clikApi = getClikApi(executionContext, params);
        // The mandant number is sent to the API as a decimal string.
        final String mandantId = Integer.toString(params.abaclikAccount.getMandant());
        final String enumeration = params.extras.getString(EXTRA_ENUMERATION);
        final String enumeratorId = params.extras.getString(EXTRA_ENUMERATOR_ID);
        final String parentId = params.extras.getString(EXTRA_PARENT_ID);
        final String dateFrom = params.extras.getString(EXTRA_DATE_FROM);
        final String dateTo = params.extras.getString(EXTRA_DATE_TO);

        Set<EnumerationType> enumerationTypes = new HashSet<>();
        if (enumeratorId != null) {
            // if an enumerator id is given, fetch it regardless of the parent id or date range filter
            final EnumerationType enumerationType = EnumerationType.fromValue(enumeration);
            // readEnumeratorById needs both a type and an id, so an unresolved type aborts the
            // whole sync rather than being logged like list failures.
            if (enumerationType == null) {
                throw new IllegalArgumentException("missing or invalid enumeration: an enumerator must be identified with a type and an id");
            }
            enumerationTypes.add(enumerationType);

            // single request
            final Date now = new Date();
            // A single enumerator request bypasses the up-to-date check and writes no MetaData, so
            // it never marks the enumeration as synced.
            final Response<Enumerator> enumeratorHttpResponse = execute(executionContext, clikApi.readEnumeratorById(mandantId, enumerationType, enumeratorId));
            if (enumeratorHttpResponse.isSuccessful()) {
                // store result in DB
                final Enumerator enumerator = enumeratorHttpResponse.body();
                if (enumerator != null) {
                    // partial is true, so existing rows of this type are not flagged deleted; only
                    // this one enumerator is inserted or updated.
                    updateEnumeration(params, executionContext, enumerationType, now, Collections.singletonList(enumerator), true);
                } else {
                    // A successful response with an empty body stores nothing and is only logged.
                    executionContext.log(LogMessage.Level.ERROR, "enumerator \"" + enumerationType + "\"/\"" + enumeratorId + "\" does not exist");
                }
            } else {
                addError(executionContext, "Failed to fetch enumerator \"" + enumerationType + "\"/\"" + enumeratorId + "\"", enumeratorHttpResponse);
            }
        } else {
            if (enumeration != null) {
                // With an enumeration given, only that type is processed; otherwise every type is
                // processed except the three removed below.
                enumerationTypes = EnumSet.of(EnumerationType.fromValue(enumeration));
            } else {
                enumerationTypes = EnumSet.allOf(EnumerationType.class);
                enumerationTypes.remove(EnumerationType.CARD_STATEMENT);
                enumerationTypes.remove(EnumerationType.GEOZONE);
                enumerationTypes.remove(EnumerationType.GEOZONE_TRIGGER);
            }

            // iterate on enumeration types
            // an exception is logged and the loop continues with the next enumeration type
            for (EnumerationType enumerationType : enumerationTypes) {
                try {
                    // check if the enumeration is up to date
                    final Uri uri = AbaCliKAccountManager.getViewOid(
                            params.abaclikAccount,
                            this.enumeratorToDBMapper.convertType(enumerationType),
                            parentId
                    );
                    // Without a parent id, WORK_PACKAGE is skipped with no log and no MetaData,
                    // even though it stays in enumerationTypes for the events posted after the
                    // loop.
                    if ((parentId == null) && !ENUMERATIONS_WITH_BULK_DOWNLOAD.contains(enumerationType)) {
                        continue;
                    }
                    // A type already up to date is neither fetched nor stored, but its refresh
                    // event below is still posted.
                    if (this.isUpToDate(params, uri)) {
                        executionContext.log(LogMessage.Level.DEBUG, "skipping " + enumerationType + ": up to date");
                        continue;
                    }

                    // The timestamp is taken before the request and is stored as the MetaData date
                    // after a successful list.
                    final Date now = new Date();
                    // parentId, dateFrom and dateTo are passed through unchanged and may be null.
                    final Response<? extends Iterable<Enumerator>> enumeratorsHttpResponse = execute(executionContext, clikApi.listEnumerators(mandantId, enumerationType, parentId, dateFrom, dateTo));
                    // The body is read before the success check. On success a null body reaches
                    // updateEnumeration as an empty list, so every row of the type ends up flagged
                    // deleted.
                    final Iterable<Enumerator> enumerators = enumeratorsHttpResponse.body();

                    if (enumeratorsHttpResponse.isSuccessful()) {
                        this.updateEnumeration(params, executionContext, enumerationType, now, enumerators, false);

                        // update sync metadata
                        final MetaData metadata = new MetaData();
                        metadata.setAccount(params.abaclikAccount);
                        metadata.setOid(uri.toString());
                        metadata.setDate(now);
                        metadata.setExpiration_date(null);
                        metadata.setExtras(null);
                        daoSession.getMetaDataDao().insertOrReplace(metadata);
                    } else {
                        addError(executionContext, "Failed to fetch enumeration \"" + enumerationType + "\"", enumeratorsHttpResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AbaLog.Companion.e(TAG, "error", e);
                    // IOExceptions are counted in numIoExceptions; any other failure, including
                    // API or mapping errors, sets databaseError. In both cases the loop moves on
                    // to the next type.
                    if (e instanceof IOException) {
                        syncResult.stats.numIoExceptions++;
                    } else {
                        syncResult.databaseError = true;
                    }
                }
            }
        }

        // Events depend on the requested types, not on what was fetched. A full sync with no
        // extras therefore posts DOWNLOAD_WORK_PACKAGES although WORK_PACKAGE was skipped. Several
        // events use different names from their types: SERVICE_CODE maps to activity types and
        // ALLOWANCE to tariffs.
        if (enumerationTypes.contains(EnumerationType.PROJECT)) {
            eventBus.post(RefreshDataManager.API_CALL.DOWNLOAD_PROJECTS);
        }

        if (enumerationTypes.contains(EnumerationType.SERVICE_CODE)) {
            eventBus.post(RefreshDataManager.API_CALL.DOWNLOAD_ACTIVITY_TYPES);
        }

        if (enumerationTypes.contains(EnumerationType.EXPENSE_TYPE)) {
            eventBus.post(RefreshDataManager.API_CALL.DOWNLOAD_EXPENSE_TYPES);
        }

        if (enumerationTypes.contains(EnumerationType.TRIP_EXPENSE_TYPE)) {
            eventBus.post(RefreshDataManager.API_CALL.DOWNLOAD_TRIP_EXPENSE_TYPES);
        }

        if (enumerationTypes.contains(EnumerationType.WORK_PACKAGE)) {
            eventBus.post(RefreshDataManager.API_CALL.DOWNLOAD_WORK_PACKAGES);
        }

        if (enumerationTypes.contains(EnumerationType.COUNTRY)) {
            eventBus.post(RefreshDataManager.API_CALL.DOWNLOAD_COUNTRIES);
        }

        if (enumerationTypes.contains(EnumerationType.ALLOWANCE)) {
            eventBus.post(RefreshDataManager.API_CALL.DOWNLOAD_TARIFFS);
        }

        if (enumerationTypes.contains(EnumerationType.CREDIT_CARD)) {
            eventBus.post(RefreshDataManager.API_CALL.DOWNLOAD_CREDIT_CARDS);
        }

        if (enumerationTypes.contains(EnumerationType.ABSENCE_TYPE)) {
            eventBus.post(RefreshDataManager.API_CALL.DOWNLOAD_ABSENCE_TYPES);
        }
    }

    /**
     * Iterables.transform converts lazily, so each API object is mapped while the inner
     * updateEnumeration iterates inside its transaction, and a mapping failure rolls that
     * transaction back. A null list is treated as empty.
     */
    private void updateEnumeration(Params params, ExecutionContext executionContext, EnumerationType enumerationType, Date refDate, Iterable<Enumerator> enumerators, boolean partial) throws Exception {
        ch.abacus.android.abaclik2.data.Enumerator.Type enumeratorType = this.enumeratorToDBMapper.convertType(enumerationType);
        Function<Enumerator, ch.abacus.android.abaclik2.data.Enumerator> transform = this.enumeratorToDBMapper.getConversionFunction(params.abaclikAccount, enumeratorType);
        updateEnumeration(executionContext, (SupportSQLiteDatabase) this.daoSession.getDatabase().getRawDatabase(), params.abaclikAccount, enumeratorType, partial, refDate, Iterables.transform(enumerators != null ? enumerators : Collections.emptyList(), transform));
    }

    /**
     * A forced update is never considered up to date; otherwise the account manager's sync state
     * for the Uri decides, read with the manual or general flag depending on how the sync was
     * started.
     */
    private boolean isUpToDate(Params params, Uri uri) {
        return !params.forceUpdate
                && accountManager.getSyncState(params.abaclikAccount, uri, params.manual ? AbaCliKAccountManager.FLAG_MANUAL : AbaCliKAccountManager.FLAG_GENERAL).upToDate;
    }

    /**
     * Runs in two transactions, upsert and then delete. If the first throws, the exception
     * propagates and the delete step is not reached.
     */
    private void updateEnumeration(ExecutionContext executionContext, SupportSQLiteDatabase db, AbaCliKAccount account, ch.abacus.android.abaclik2.data.Enumerator.Type type, boolean partial, Date refDate, Iterable<ch.abacus.android.abaclik2.data.Enumerator> enumerators) throws Exception {
        // update enumerators
        db.beginTransactionNonExclusive();
        // Counted only for the verbose log at the end.
        long inserted = 0;
        long updated = 0;
        try {
            final AbstractDao<ch.abacus.android.abaclik2.data.Enumerator, ?> dao = this.daoSession.getEnumeratorDao();
            // The query is built once with three null placeholders. The setParameter calls in the
            // loop fill them by index in the order of these where calls: 0 is the account, 1 the
            // type, 2 the remote id.
            final QueryBuilder<ch.abacus.android.abaclik2.data.Enumerator> qb = dao.queryBuilder();
            qb.where(EnumeratorDao.Properties.AccountId.eq(null));
            qb.where(EnumeratorDao.Properties.Type.eq(null));
            qb.where(EnumeratorDao.Properties.RemoteId.eq(null));
            final Query<ch.abacus.android.abaclik2.data.Enumerator> query = qb.build();
            // For example, if the server returns three of five stored remote ids, the two absent
            // rows keep Deleted set to true and become candidates for
            // deleteUnreferencedEnumerators.
            if (!partial) {
                // set them all as deleted and overwrite with existing enumerators in next loop
                db.execSQL(new RawStatementBuilder()
                        .append("UPDATE ").appendName(EnumeratorDao.TABLENAME)
                        .append(" SET ").appendName(EnumeratorDao.Properties.Deleted.columnName).append(" = ").appendValue(true)
                        .append(" WHERE ").appendName(EnumeratorDao.Properties.AccountId.columnName).append(" = ").appendValue(account.getId())
                        .append(" AND ").appendName(EnumeratorDao.Properties.Type.columnName).append(" = ").appendValue(type.id)
                        .toString()
                );
            }
            for (ch.abacus.android.abaclik2.data.Enumerator enumerator : enumerators) {
                // fetch an existing enumerator with the same id
                query.setParameter(0, account.getId());
                query.setParameter(1, type.id);
                query.setParameter(2, enumerator.getRemoteId());
                // greenDAO's unique returns null when nothing matches and throws when more than
                // one row matches, which rolls back the whole transaction.
                final ch.abacus.android.abaclik2.data.Enumerator existingEnumerator = query.unique();
                // Copying the stored id makes the update below overwrite that row; a null id means
                // the remote id is new and the enumerator is inserted.
                enumerator.setId(existingEnumerator != null ? existingEnumerator.getId() : null);

                // An incoming enumerator without constraints keeps the constraints stored earlier
                // instead of erasing them.
                if (enumerator.getConstraints() == null
                        && existingEnumerator != null
                        && existingEnumerator.getConstraints() != null
                ) {
                    // keep the existing constraints
                    enumerator.setConstraints(existingEnumerator.getConstraints());
                }

                // upsert
                if (enumerator.getId() != null) {
                    dao.update(enumerator);
                    updated++;
                } else {
                    dao.insert(enumerator);
                    inserted++;
                }
            }
            // Committing here makes the deleted flags and upserts take effect together; any
            // exception before this point lets endTransaction roll both back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // delete non-referenced enumerators
        db.beginTransactionNonExclusive();
        int deleted = 0;
        try {
            // Runs in its own transaction after the upserts commit, so a failure here leaves the
            // new data in place.
            deleted += deleteUnreferencedEnumerators(db, type);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Verbose summary of the counts from both transactions.
        AbaLog.Companion.v(TAG,
                "enumeration: " + type + ", inserted : " + inserted + ", updated : " + updated + ", deleted : " + deleted
        );
    }

    /**
     * Maps the enumerator type to the item column that references it. Expense and trip expense
     * types share one column, and any other type maps to no column, so its flagged rows are never
     * deleted and 0 is returned.
     */
    private static int deleteUnreferencedEnumerators(SupportSQLiteDatabase db, ch.abacus.android.abaclik2.data.Enumerator.Type type) throws IOException {
        String columnName;
        switch (type) {
            case PROJECT:
                columnName = ItemDao.Properties.ProjectId.columnName;
                break;
            case WORK_PACKAGE:
                columnName = ItemDao.Properties.WorkPackageId.columnName;
                break;
            case ACTIVITY_TYPE:
                columnName = ItemDao.Properties.ActivityTypeId.columnName;
                break;
            case EXPENSE_TYPE:
            case TRIP_EXPENSE_TYPE:
                columnName = ItemDao.Properties.ExpenseTypeId.columnName;
                break;
            case CREDIT_CARD:
                columnName = ItemDao.Properties.PaymentMediumId.columnName;
                break;
            case TARIFF:
                columnName = ItemDao.Properties.TariffId.columnName;
                break;
            default:
                columnName = null;
                break;
        }
        // no way to have columnName null in appropriate enumerators type db, but if not there is no reason to remove a valid enuemrator
        int deleted = 0;
        // Deletes enumerators of this type that are flagged deleted and that no item references
        // through the chosen column. The LEFT JOIN leaves I's column NULL exactly when no item
        // matches. For example, a flagged project with id 7 stays while any item has ProjectId 7.
        if (columnName != null) {
            RawStatementBuilder builder = new RawStatementBuilder()
                    .append("DELETE FROM ").appendName(EnumeratorDao.TABLENAME)
                    .append(" WHERE ").appendName(EnumeratorDao.Properties.Id.columnName).append(" IN(")
                    .append(" SELECT ").appendName("E", EnumeratorDao.Properties.Id.columnName)
                    .append(" FROM ").appendName(EnumeratorDao.TABLENAME).append(" E")
                    .append(" LEFT JOIN ").appendName(ItemDao.TABLENAME).append(" I")
                    .append(" ON ").appendName("I", columnName)
                    .append(" = ").appendName("E", EnumeratorDao.Properties.Id.columnName)
                    .append(" WHERE ").appendName("I", columnName).append(" IS NULL")
                    .append(" AND ").appendName("E", EnumeratorDao.Properties.Deleted.columnName).append(" = ").appendValue(true)
                    .append(" AND ").appendName("E", EnumeratorDao.Properties.Type.columnName).append(" = ").appendValue(type.id)
                    .append(")")
            ;
            // Compiled rather than run with execSQL so that executeUpdateDelete returns the number
            // of rows removed; the statement is closed even if execution throws.
            SupportSQLiteStatement statement = db.compileStatement(builder.toString());
            try {
                deleted = statement.executeUpdateDelete();
            } finally {
                statement.close();
            }
        }
        return deleted;
    }
}
