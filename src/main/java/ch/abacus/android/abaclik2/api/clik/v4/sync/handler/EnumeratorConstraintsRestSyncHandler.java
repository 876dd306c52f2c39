/*
 * Downloads enumerator constraints from the Clik v4 REST API during a sync run and writes them
 * into the local SQLite tables. onPerformSync takes one of two paths. The bulk path fetches the
 * constraints of every selected enumeration type and stores each enumerator's constraint JSON. The
 * other path fetches a single enumerator, or each MCG enumerator one by one, and also rebuilds its
 * combination constraint rows. That rebuild marks the existing root rows with base rule 0, loads
 * the excepted remote ids into a temporary table, and maps them to local ids through a temporary
 * view; updateRestrictions then upserts the roots and exception rows, and any roots still at 0 are
 * deleted along with orphaned exceptions. All database work runs in transactions on the session's
 * raw database, and a refresh event is posted once every fetch and merge has returned without
 * throwing.
 */
package ch.abacus.android.abaclik2.api.clik.v4.sync.handler;

import android.content.Context;
import android.content.SyncResult;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import ch.abacus.android.abaclik2.api.RestSyncHandler;
import ch.abacus.android.abaclik2.api.clik.v4.sync.base.RestSyncHandlerV4;
import ch.abacus.android.abaclik2.api.clik.v4.sync.mapper.EnumeratorToDBMapper;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraintDao;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraintExceptionDao;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.persistence.filter.internal.RawStatementBuilder;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.Step;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abaclik3.db.DBHelper;
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager;
import ch.abacus.android.message.LogMessage;
import ch.abacus.api.gen.clik.v4.client.retrofit2.api.ClikApi;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.CombinationConstraintEntry;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EnumeratorConstraints;
import ch.abacus.openapi.util.OpenAPIUtils;

import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;
import org.koin.java.KoinJavaComponent;

import retrofit2.Response;

/**
 * The extras choose the work: enumeration narrows the types that are fetched, and a present
 * enumeratorId switches to the single-enumerator path. Both arrive as strings and are parsed in
 * onPerformSync.
 */
public class EnumeratorConstraintsRestSyncHandler extends RestSyncHandlerV4 {
    /**
     * Holds the API value of an EnumerationType; it is parsed with EnumerationType.fromValue.
     */
    public static final String EXTRA_ENUMERATION = "enumeration";
    /**
     * Holds the remote id of one enumerator; when it is present, only that enumerator is fetched
     * and its combination constraints are rebuilt.
     */
    public static final String EXTRA_ENUMERATOR_ID = "enumeratorId";
    private static final String TAG = EnumeratorConstraintsRestSyncHandler.class.getName();

    /**
     * Only these types are ever fetched. getSelectedTypes intersects a requested type with this
     * set, so a request for any other type fetches nothing but still posts the refresh event.
     */
    public static final Set<EnumerationType> ENUMERATIONS_WITH_CONSTRAINTS = EnumSet.of(
            EnumerationType.SERVICE_CODE,
            EnumerationType.ABSENCE_TYPE,
            EnumerationType.EXPENSE_TYPE,
            EnumerationType.PROJECT,
            EnumerationType.WORK_PACKAGE,
            EnumerationType.TRIP_EXPENSE_TYPE,
            EnumerationType.MCG
    );

    /**
     * Maximum size of a single constraint range.
     */
    private static final BigInteger MAX_COMBINATION_CONSTRAINT_RANGE_SIZE = BigInteger.valueOf(30_000L);

    /**
     * These are the only extras this handler keeps: normalizeExtras drops every other key, and
     * equalToOrSubsetOf compares requests on exactly these two properties.
     */
    private static final List<String> PROPERTIES = Arrays.asList(
            EXTRA_ENUMERATION,
            EXTRA_ENUMERATOR_ID
    );

    /**
     * Resolved from Koin when the handler is constructed. It supplies both the raw database used
     * for the hand-built SQL and the DAO used by loadEnumerator.
     */
    public DaoSession daoSession = KoinJavaComponent.get(DaoSession.class);
    /**
     * Maps API enumeration types to the local Enumerator.Type. Its id is the value written to the
     * Type and TargetEnumeration columns.
     */
    protected EnumeratorToDBMapper enumeratorToDBMapper = KoinJavaComponent.get(EnumeratorToDBMapper.class);
    /**
     * Receives the DOWNLOAD_ENUMERATOR_RESTRICTION event at the end of onPerformSync.
     */
    private final EventBus eventBus = KoinJavaComponent.get(EventBus.class);
    /**
     * Used only to list the MCG enumerators of the account, because MCG constraints must be
     * requested one enumerator at a time.
     */
    private final DBHelper dbHelper = KoinJavaComponent.get(DBHelper.class);

    /**
     * Shared between the single-enumerator fetch and its callers. The fetch resets it to true,
     * sets it to false on an HTTP failure, and the caller merges only while it is true. Only the
     * per-enumerator overload writes it.
     */
    private boolean requestSuccessful = true;


    @Override
    public void normalizeExtras(TreeMap<String, String> extras) {
        super.normalizeExtras(extras);

        // This runs after the base normalization. For example, {enumeration=PROJECT, foo=1}
        // becomes {enumeration=PROJECT}, so a key outside PROPERTIES cannot make two requests
        // differ.
        extras.keySet().retainAll(PROPERTIES);
    }

    /**
     * Returns true when the superclass already finds a equal to or a subset of b. Otherwise it
     * returns true only if nullInBOrEqual holds for both enumeration and enumeratorId.
     */
    @Override
    protected boolean equalToOrSubsetOf(TreeMap<String, String> a, TreeMap<String, String> b) {
        boolean res = super.equalToOrSubsetOf(a, b);
        if (!res) {
            res = true;
            for (String prop : PROPERTIES) {
                // The &= keeps the result false once any property fails, and the break below stops
                // checking the remaining properties.
                res &= nullInBOrEqual(a, b, prop);
                if (!res) break; // short circuit
            }
        }
        return res;
    }

    /**
     * Runs one sync. Without an enumeratorId, it bulk-merges the JSON constraints per type and
     * then handles MCG per enumerator. With an enumeratorId, it fetches and fully merges that one
     * enumerator. The event is posted only if nothing threw.
     */
    @Override
    public void onPerformSync(
            Context context,
            Params params,
            SyncResult syncResult,
            ExecutionContext executionContext)
            throws Exception {
        final long accountId = params.abaclikAccount.getId();
        // The enumeration extra may be absent. A null value is passed on to getSelectedTypes,
        // which then selects every type in ENUMERATIONS_WITH_CONSTRAINTS.
        final EnumerationType enumeration = EnumerationType.fromValue(
                params.extras.getString(EXTRA_ENUMERATION));
        final String enumeratorId = params.extras.getString(EXTRA_ENUMERATOR_ID);

        // Taken once, so every combination constraint root written during this run gets the same
        // Date value.
        final long date = System.currentTimeMillis();

        // The SQL below is issued directly on the database that backs the DAO session, so it
        // shares transactions with greenDAO queries such as loadEnumerator.
        SupportSQLiteDatabase db = (SupportSQLiteDatabase) daoSession.getDatabase().getRawDatabase();

        ClikApi api = getClikApi(executionContext, params);

        // The mandant number is sent to the API as a decimal string, for example 7 becomes "7".
        String mandantId = Integer.toString(params.abaclikAccount.getMandant());

        // With no enumeratorId, every selected type is processed in turn. Each type commits in its
        // own outer transaction inside mergeConstraintsLists.
        if (enumeratorId == null) {
            // fetch the constraints of all enumerators of each selected type:
            for (EnumerationType enumerationType : getSelectedTypes(enumeration)) {
                // For MCG this returns null without a request, so the bulk merge is skipped and
                // only the per-enumerator loop below writes MCG data.
                List<EnumeratorConstraints> constraints = fetchEnumeratorConstraints(api, executionContext, mandantId, enumerationType);
                if (constraints != null) {
                    // false means the bulk path rewrites only the Constraints column. The
                    // combination constraint and exception tables are left untouched here.
                    mergeConstraintsLists(executionContext, params, db, date, enumerationType, constraints, false);
                }

                // MCG bulk request is not supported
                if (enumerationType == EnumerationType.MCG) {
                    // individual requests
                    for (Enumerator mcg : dbHelper.getEnumeratorsToType(accountId, Enumerator.Type.MCG)) {
                        // Each MCG enumerator is requested separately by its remote id. A failed
                        // request is logged and skipped, and the loop continues with the next one.
                        EnumeratorConstraints data = fetchEnumeratorConstraints(api, executionContext, mandantId, enumerationType, mcg.getRemoteId());

                        // requestSuccessful was reset by the fetch just above, so this check
                        // reflects only this enumerator's request.
                        if (data != null && requestSuccessful) {
                            mergeConstraints(executionContext, accountId, db, date, EnumerationType.MCG,
                                    mcg.getRemoteId(), data, true);
                        }
                    }
                }
            }
        } else {
            // fetch the constraints of a single enumerator and overwrite them in the db:
            EnumeratorConstraints constraints = fetchEnumeratorConstraints(api, executionContext, mandantId, enumeration, enumeratorId);
            // Here the combination constraints of this single enumerator are rebuilt as well
            // (true), not only its JSON column.
            if (constraints != null && requestSuccessful) {
                mergeConstraints(executionContext, accountId, db, date, enumeration, enumeratorId, constraints, true);
            }
        }

        // Posted after both paths, even when some fetches failed and only added errors to the
        // execution context.
        eventBus.post(RefreshDataManager.API_CALL.DOWNLOAD_ENUMERATOR_RESTRICTION);
    }

    /**
     * Example: PROJECT yields {PROJECT}, a type outside the set yields an empty set, and null
     * yields the full ENUMERATIONS_WITH_CONSTRAINTS set itself.
     */
    private Set<EnumerationType> getSelectedTypes(EnumerationType enumeration) {
        if (enumeration != null) {
            EnumSet<EnumerationType> result = EnumSet.of(enumeration);
            result.retainAll(ENUMERATIONS_WITH_CONSTRAINTS);
            return result;
        } else {
            return ENUMERATIONS_WITH_CONSTRAINTS;
        }
    }

    /**
     * Bulk fetch of all enumerators' constraints of one type. It returns null when no request is
     * possible or the HTTP call failed; a successful call with no body yields an empty list.
     */
    private List<EnumeratorConstraints> fetchEnumeratorConstraints(
            ClikApi api,
            ExecutionContext executionContext,
            String mandantId,
            EnumerationType enumeration) throws Exception {

        // The caller relies on this null to skip the bulk merge and fall through to per-enumerator
        // MCG requests.
        if (enumeration == EnumerationType.MCG)
            return null; // MCG bulk request is not supported

        Response<List<EnumeratorConstraints>> response = execute(executionContext, api.getEnumerationConstraints(mandantId, enumeration, false));

        // A failure is recorded on the execution context rather than thrown, so the remaining
        // types are still processed.
        if (!response.isSuccessful()) {
            RestSyncHandler.addError(executionContext, "Failed to fetch constraints for enumeration \"" + enumeration + "\"", response);
            return null;
        }

        List<EnumeratorConstraints> body = response.body();

        // An empty list still reaches mergeConstraintsLists, which then clears the Constraints
        // column of every enumerator of this type.
        if (body == null) {
            body = Collections.emptyList();
        }

        return body;
    }

    /**
     * Fetches one enumerator's constraints. It returns null either on HTTP failure, which also
     * clears requestSuccessful, or when the successful response has no body.
     */
    private EnumeratorConstraints fetchEnumeratorConstraints(
            ClikApi api,
            ExecutionContext executionContext,
            String mandantId,
            EnumerationType enumeration,
            String enumeratorId) throws Exception {

        // The API call needs a type, so a missing enumeration extra on the single-enumerator path
        // fails the whole sync here.
        if (enumeration == null) {
            throw new IllegalArgumentException();
        }

        // Reset before every call, so a failure from an earlier enumerator does not block later
        // merges.
        requestSuccessful = true;

        Response<EnumeratorConstraints> response = execute(executionContext,
                api.readEnumeratorConstraintsByEnumeratorId(mandantId, enumeration, enumeratorId, true));

        if (!response.isSuccessful()) {
            RestSyncHandler.addError(executionContext, "Failed to fetch constraints for \"" + enumeration + "\" \"" + enumeratorId + "\"", response);
            requestSuccessful = false;
            return null;
        }

        // A body of null still counts as success. The single path then skips the merge because of
        // its null check.
        return response.body();
    }

    /**
     * Replaces the stored constraints of one enumeration type with the given list. It first clears
     * every enumerator of that type in the account, then merges each entry, so enumerators missing
     * from the list keep a NULL Constraints value.
     */
    private void mergeConstraintsLists(
            ExecutionContext executionContext,
            Params params,
            SupportSQLiteDatabase db,
            long date,
            EnumerationType enumeration,
            List<EnumeratorConstraints> constraintsList,
            boolean deleteExistingCombinationConstraints)
            throws Exception {
        final long accountId = params.abaclikAccount.getId();

        // Resolved once for the whole list. The per-entry merge resolves its own type from each
        // entry instead.
        final Enumerator.Type dbEnumeratorType = enumeratorToDBMapper.convertType(enumeration);

        // Every per-entry mergeConstraints opens its own begin/end pair inside this one. All of
        // them are committed together when this outer transaction ends.
        db.beginTransactionNonExclusive();
        try {
            { // set constraints of all enumerators of this type in the account to null:
                // Clears all enumerators of this type in the account first. Entries in the
                // response then set their value again, and the rest stay NULL.
                execSQL(db, new RawStatementBuilder()
                        .append("UPDATE ").appendName("ENUMERATOR")
                        .append(" SET ").appendName(EnumeratorDao.Properties.Constraints.columnName).append(" = NULL")
                        .append(" WHERE ").appendName(EnumeratorDao.Properties.AccountId.columnName).append(" = ").appendValue(accountId)
                        .append(" AND ").appendName(EnumeratorDao.Properties.Type.columnName).append(" = ").appendValue(dbEnumeratorType.id)
                        .toString());
            }

            // Marks every root row whose enumerator belongs to this account and type with base
            // rule 0. The correlated subquery matches each root's EnumeratorId against the
            // ENUMERATOR ids of that type.
            if (deleteExistingCombinationConstraints) {
                // reset the base rule of existing combination constraints of this type:
                execSQL(db, new RawStatementBuilder()
                        .append("UPDATE ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT")
                        .append(" SET ")
                        .appendName(EnumeratorCombinationConstraintDao.Properties.BaseRule.columnName).append(" = ").appendValue(0)
                        .append(" WHERE (")
                        .appendName(EnumeratorCombinationConstraintDao.Properties.EnumeratorId.columnName).append(" IN (")
                        .append("SELECT ").appendName("E", EnumeratorDao.Properties.Id.columnName)
                        .append(" FROM ").append("ENUMERATOR").append(" ").appendName("E")
                        .append(" WHERE ").appendName("E", EnumeratorDao.Properties.AccountId.columnName).append(" = ").appendValue(accountId)
                        .append(" AND ").appendName("E", EnumeratorDao.Properties.Type.columnName).append(" = ").appendValue(dbEnumeratorType.id)
                        .append(" AND ").appendName("E", EnumeratorDao.Properties.Id.columnName).append(" = ").appendName(EnumeratorCombinationConstraintDao.Properties.EnumeratorId.columnName)
                        .append(")")
                        .toString());
            }

            // Each entry supplies its own type and remote id. The UPDATE in mergeConstraints then
            // matches on those values, not on the enumeration parameter.
            for (EnumeratorConstraints data : constraintsList) {
                mergeConstraints(executionContext, accountId, db, date, data.getEnumeratorType(), data.getEnumeratorId(),
                        data, deleteExistingCombinationConstraints);
            }

            // Only reached if every entry merged without throwing. An exception skips this line,
            // and endTransaction then rolls everything back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes one enumerator's constraints. With deleteExistingCombinationConstraints, it rebuilds
     * its combination constraint roots and exceptions from data, then stores data as JSON, or NULL
     * when data is null, in the Constraints column.
     */
    private void mergeConstraints(
            ExecutionContext executionContext,
            long accountId,
            SupportSQLiteDatabase db,
            long date,
            EnumerationType enumerator,
            String enumeratorId,
            EnumeratorConstraints data,
            boolean deleteExistingCombinationConstraints)
            throws Exception {

        // The Constraints UPDATE is limited to this account, this local type and the remote id
        // bound at parameter 2.
        final Enumerator.Type dbEnumeratorType = enumeratorToDBMapper.convertType(enumerator);

        // The statement is compiled before the transaction and closed in the finally block after
        // endTransaction. Parameter 1 is the JSON and parameter 2 is the remote id.
        SupportSQLiteStatement updateStatement = compileStatement(db, new RawStatementBuilder()
                .append("UPDATE ").appendName("ENUMERATOR")
                .append(" SET ").appendName(EnumeratorDao.Properties.Constraints.columnName).append(" = ?")
                .append(" WHERE ").appendName(EnumeratorDao.Properties.AccountId.columnName).append(" = ").appendValue(accountId)
                .append(" AND ").appendName(EnumeratorDao.Properties.Type.columnName).append(" = ").appendValue(dbEnumeratorType.id)
                .append(" AND ").appendName(EnumeratorDao.Properties.RemoteId.columnName).append(" = ?")
                .toString());

        db.beginTransactionNonExclusive();
        try {

            // Reset the base rule of the existing combination constraints. Root records which
            // are not updated afterwards keep base rule 0 and are deleted at the end.
            if (deleteExistingCombinationConstraints) {

                // greenDAO lookup by account, local type and remote id. If the enumerator is not
                // stored locally, the reset is skipped.
                final Enumerator resetEnumerator = loadEnumerator(accountId, dbEnumeratorType, enumeratorId);
                if (resetEnumerator != null) {
                    final long resetEnumeratorId = resetEnumerator.getId();
                    execSQL(db, new RawStatementBuilder()
                                    .append("UPDATE ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT")
                                    .append(" SET").appendName(EnumeratorCombinationConstraintDao.Properties.BaseRule.columnName).append(" = ")
                                    .appendValue(0).append(',')
                                    .appendName(EnumeratorCombinationConstraintDao.Properties.Date.columnName).append(" = ")
                                    .appendValue(date)
                                    .append(" WHERE ")
                                    .appendName(EnumeratorCombinationConstraintDao.Properties.EnumeratorId.columnName).append(" = ")
                                    .appendValue(resetEnumeratorId)
                                    .toString());
                }

                // Only a payload with a combination constraints map builds the temporary table.
                // Without one, the reset roots stay at base rule 0 and are deleted below.
                if (data != null &&
                        data.getCombinationConstraints() != null) {
                    // We use a temporary table to host the allow exceptions. The table is then
                    // used as source for the restriction view.
                    executionContext.step("createSourceTable", new Step<Void>() {
                        @Override
                        public Void execute() throws Exception {
                            // Any leftover temporary table is dropped before a fresh one is
                            // created, because the CREATE below has no IF NOT EXISTS.
                            execSQL(db,
                                    new RawStatementBuilder()
                                            .append("DROP TABLE IF EXISTS ").appendName(TMP_TABLE_RESTRICTIONS).toString());

                            // The table has a single column of remote ids of the restricted (B)
                            // enumerators that form exceptions to the base rule.
                            execSQL(db,
                                    new RawStatementBuilder()
                                            .append("CREATE TEMP TABLE ").appendName(TMP_TABLE_RESTRICTIONS).append('(')
                                            .appendName(TMP_TABLE_RESTRICTIONS_B_REMOTE_ID).append(" INTEGER NOT NULL")
                                            .append(')')
                                            .toString());

                            // The unique index lets INSERT OR IGNORE below skip a repeated remote
                            // id. For example, the exception list [5, [4, 6]] stores 4, 5 and 6
                            // once each.
                            executionContext.step("createSourceTableIndex", new Step<Void>() {
                                @Override
                                public Void execute() {
                                    execSQL(db,
                                            new RawStatementBuilder()
                                                    .append("CREATE UNIQUE INDEX ").appendName(TMP_TABLE_RESTRICTIONS + "__" + TMP_TABLE_RESTRICTIONS_B_REMOTE_ID).append(" ON ")
                                                    .appendName(TMP_TABLE_RESTRICTIONS).append(" (").appendName(TMP_TABLE_RESTRICTIONS_B_REMOTE_ID).append(')')
                                                    .toString());

                                    return null;
                                }
                            });

                            return null;
                        }
                    });

                    // Note: the exceptions are single ids or two-element ranges of ids
                    final SupportSQLiteStatement sourceInsertStatement = compileStatement(db,
                            new RawStatementBuilder()
                                    .append("INSERT OR IGNORE INTO ").appendName(TMP_TABLE_RESTRICTIONS).append('(')
                                    .appendName(TMP_TABLE_RESTRICTIONS_B_REMOTE_ID).append(')')
                                    .append("VALUES(?)")
                                    .toString());
                    // The insert statement is shared by all entries and is closed in the finally
                    // block even if an entry throws.
                    try {
                    // Each map key names the restricted enumeration type (B), and each value holds
                    // its allow rule and the excepted remote ids.
                    for (Map.Entry<String, CombinationConstraintEntry> entry : data.getCombinationConstraints().entrySet()) {
                        final CombinationConstraintEntry remoteConstraint = entry.getValue();

                        // The restricting side (A) is the enumerator from the payload itself, so
                        // these values are the same for every entry.
                        final EnumerationType remoteAEnumeratorType = data.getEnumeratorType();
                        final Enumerator.Type dbAEnumeratorType = enumeratorToDBMapper.convertType(remoteAEnumeratorType);
                        final String remoteAEnumeratorId = data.getEnumeratorId();

                        // The map key is parsed with the same fromValue used for the extras, then
                        // mapped to the local type whose id goes into the view and the root row.
                        final EnumerationType remoteBEnumeratorType = EnumerationType.fromValue(entry.getKey());
                        final Enumerator.Type dbBEnumeratorType = enumeratorToDBMapper.convertType(remoteBEnumeratorType);

                        final Enumerator aEnumerator = loadEnumerator(accountId, dbAEnumeratorType, remoteAEnumeratorId);
                        if (aEnumerator == null) {
                            executionContext.log(LogMessage.Level.ERROR, "Restricting " + remoteAEnumeratorType + " enumerator not found: " + remoteAEnumeratorId);
                            return;
                        }

                        // This local id becomes the EnumeratorId of the root row and the constant
                        // A_ID column of the view.
                        final long restrictingEnumeratorId = aEnumerator.getId();

                        executionContext.step("replaceSourceTableContent", new Step<Void>() {
                            @Override
                            public Void execute() throws Exception {
                                // A missing except list inserts nothing, so the base rule then
                                // applies to every target without exception.
                                if (remoteConstraint.getExcept() != null) {
                                    for (Object o : remoteConstraint.getExcept()) {
                                        // Numbers and strings are both bound as text. The INTEGER
                                        // column's affinity stores numeric text such as "12" as an
                                        // integer, which matches the integer join against RemoteId
                                        // in the view.
                                        if (o instanceof Number) {
                                            sourceInsertStatement.bindString(1, o.toString());
                                            sourceInsertStatement.executeInsert();
                                        } else if (o instanceof String) {
                                            sourceInsertStatement.bindString(1, o.toString());
                                            sourceInsertStatement.executeInsert();
                                        } else if (o != null && o.getClass().isArray()) {
                                            if (Array.getLength(o) != 2) {
                                                throw new IllegalArgumentException("Sparse array range is expected to contain two elements, but contains " + Array.getLength(o));
                                            }
                                            // Both bounds are converted through OpenAPIUtils. If
                                            // either bound cannot be converted, the range is
                                            // rejected with an IOException.
                                            BigInteger lower = OpenAPIUtils.scalarToBigInteger(Array.get(o, 0));
                                            BigInteger upper = OpenAPIUtils.scalarToBigInteger(Array.get(o, 1));
                                            if (lower == null || upper == null) {
                                                throw new IOException("invalid range: [" + lower + "," + upper + "]");
                                            }
                                            // The size is the difference of the bounds. For
                                            // example, [10, 13] gives 3 and inserts 10, 11, 12 and
                                            // 13. [0, 30000] is accepted, while [0, 30001] exceeds
                                            // MAX_COMBINATION_CONSTRAINT_RANGE_SIZE and is
                                            // rejected, as is any range whose upper bound is below
                                            // its lower bound.
                                            BigInteger rangeSize = upper.subtract(lower);
                                            if (rangeSize.compareTo(BigInteger.ZERO) < 0) {
                                                throw new IOException("invalid range: [" + lower + "," + upper + "]");
                                            }
                                            // limit size of range to prevent loop lockups:
                                            if (rangeSize.compareTo(MAX_COMBINATION_CONSTRAINT_RANGE_SIZE) > 0) {
                                                throw new IOException("invalid range: [" + lower + "," + upper + "]");
                                            }

                                            // Inserts every id from lower up to upper inclusive,
                                            // so a range of size n inserts n + 1 ids.
                                            for (; lower.compareTo(upper) <= 0; lower = lower.add(BigInteger.ONE)) {
                                                sourceInsertStatement.bindString(1, lower.toString());
                                                sourceInsertStatement.executeInsert();
                                            }
                                        } else if (o instanceof List) {
                                            // A JSON array deserialized as a List gets the same
                                            // checks and expansion as the array branch above.
                                            List<Object> tuple = (List<Object>) o;
                                            if (tuple.size() != 2) {
                                                throw new IllegalArgumentException("Sparse array range is expected to contain two elements, but contains " + tuple.size());
                                            }
                                            BigInteger lower = OpenAPIUtils.scalarToBigInteger(tuple.get(0));
                                            BigInteger upper = OpenAPIUtils.scalarToBigInteger(tuple.get(1));
                                            if (lower == null || upper == null) {
                                                throw new IOException("invalid range: [" + lower + "," + upper + "]");
                                            }
                                            BigInteger rangeSize = upper.subtract(lower);
                                            if (rangeSize.compareTo(BigInteger.ZERO) < 0) {
                                                throw new IOException("invalid range: [" + lower + "," + upper + "]");
                                            }
                                            // limit size of range to prevent loop lockups:
                                            if (rangeSize.compareTo(MAX_COMBINATION_CONSTRAINT_RANGE_SIZE) > 0) {
                                                throw new IOException("invalid range: [" + lower + "," + upper + "]");
                                            }

                                            for (; lower.compareTo(upper) <= 0; lower = lower.add(BigInteger.ONE)) {
                                                sourceInsertStatement.bindString(1, lower.toString());
                                                sourceInsertStatement.executeInsert();
                                            }
                                        } else if (o != null) {
                                            throw new IllegalArgumentException("Unsupported sparse array item type: " + o.getClass());
                                        } else {
                                            throw new IllegalArgumentException("Sparse array item ist null");
                                        }
                                    }
                                }
                                return null;
                            }
                        });

                        executionContext.step("createTempView", new Step<Void>() {
                            @Override
                            public Void execute() {
                                // The view is dropped and recreated for each entry because it
                                // embeds this entry's restricting id and restricted type as
                                // literal values.
                                execSQL(db,
                                        new RawStatementBuilder()
                                                .append("DROP VIEW IF EXISTS ").appendName(TMP_VIEW_RESTRICTIONS).toString());

                                // Joins the source remote ids to ENUMERATOR rows of this account
                                // and B type, giving local B ids next to the constant A id. Remote
                                // ids with no matching local enumerator drop out of the join.
                                execSQL(db,
                                        new RawStatementBuilder()
                                                .append("CREATE TEMP VIEW ").appendName(TMP_VIEW_RESTRICTIONS).append(" AS ")
                                                .append("SELECT ").appendValue(restrictingEnumeratorId)
                                                .append(" AS ").appendName(TMP_VIEW_RESTRICTIONS_A_ID)
                                                .append(',').appendName("E_B", EnumeratorDao.Properties.Id.columnName).append(" AS ").appendName(TMP_VIEW_RESTRICTIONS_B_ID)
                                                .append(" FROM ").appendName(TMP_TABLE_RESTRICTIONS).append(' ').appendName("SOURCE")
                                                .append(" INNER JOIN ").appendName("ENUMERATOR").append(' ').appendName("E_B")
                                                .append(" ON ").appendName("E_B", EnumeratorDao.Properties.AccountId.columnName).append(" = ").appendValue(accountId)
                                                .append(" AND ").appendName("E_B", EnumeratorDao.Properties.Type.columnName).append(" = ").appendValue(dbBEnumeratorType.id)
                                                .append(" AND ").appendName("E_B", EnumeratorDao.Properties.RemoteId.columnName).append(" = ").appendName("SOURCE", TMP_TABLE_RESTRICTIONS_B_REMOTE_ID)
                                                .toString());

                                return null;
                            }
                        });

                        // 0 is reserved as the "not refreshed" marker set above. Here NONE maps to
                        // 2 (forbidden) and ALL maps to 1 (allowed), and the view's ids are the
                        // exceptions to that rule.
                        final int baseRule;
                        switch (remoteConstraint.getAllow()) {
                            case NONE:
                                baseRule = 2; // forbidden
                                break;
                            case ALL:
                                baseRule = 1; // allowed
                                break;
                            default:
                                throw new IllegalArgumentException("Unimplemented rule: " + remoteConstraint.getAllow());
                        }

                        // Upserts the root row for (A, B type) with the new base rule, which lifts
                        // it from 0. It then makes that root's exception rows match the temporary
                        // view exactly.
                        updateRestrictions(
                                executionContext,
                                db,
                                restrictingEnumeratorId,
                                dbBEnumeratorType,
                                baseRule,
                                TMP_VIEW_RESTRICTIONS,
                                date
                        );

                        executionContext.step("dropView", new Step<Void>() {
                            @Override
                            public Void execute() {
                                // The view is dropped so the next entry can create it again with
                                // its own values.
                                execSQL(db,
                                        new RawStatementBuilder()
                                                .append("DROP VIEW ").appendName(TMP_VIEW_RESTRICTIONS).toString());

                                return null;
                            }
                        });
                    }
                    } finally {
                        // The statement is closed before the table is dropped, so no compiled
                        // statement still refers to it.
                        sourceInsertStatement.close();
                    }

                    executionContext.step("dropSourceTable", new Step<Void>() {
                        @Override
                        public Void execute() {
                            // Dropping the table also removes its unique index.
                            execSQL(db,
                                    new RawStatementBuilder()
                                            .append("DROP TABLE IF EXISTS ").appendName(TMP_TABLE_RESTRICTIONS).toString());

                            return null;
                        }
                    });

                    // implicit drop of index
                }

                // Deletes every root still at base rule 0 in the whole table, not only this
                // enumerator's. These are roots that were reset and not refreshed by
                // updateRestrictions.
                try (SupportSQLiteStatement oldRootDeleteStatement = compileStatement(db,
                        new RawStatementBuilder()
                                .append("DELETE FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT")
                                .append(" WHERE ").appendName(EnumeratorCombinationConstraintDao.Properties.BaseRule.columnName).append(" = ").appendValue(0)
                                .toString())) {
                    // The count is only logged. Zero is normal when every reset root was
                    // refreshed.
                    final int deletedRootCount = oldRootDeleteStatement.executeUpdateDelete();
                    executionContext.log(LogMessage.Level.VERBOSE, "Deleted old restriction roots: " + deletedRootCount);
                }

                // Silently remove all target associations which do not have a corresponding combination constraint
                // (missing root record or missing target enumerator):
                try (SupportSQLiteStatement orphanDeleteStatement = compileStatement(db,
                        new RawStatementBuilder()
                                .append("DELETE FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION")
                                .append(" WHERE ")
                                .append(" NOT EXISTS(")
                                .append("  SELECT * FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT")
                                .append("  INNER JOIN ").appendName("ENUMERATOR")
                                .append("    ON ").appendName("ENUMERATOR", EnumeratorDao.Properties.Id.columnName).append(" = ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION", EnumeratorCombinationConstraintExceptionDao.Properties.TargetId.columnName)
                                .append("  WHERE ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT", EnumeratorCombinationConstraintDao.Properties.Id.columnName).append(" = ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION", EnumeratorCombinationConstraintExceptionDao.Properties.RootId.columnName)
                                .append(')')
                                .toString())) {
                    // Removes exception rows whose root was just deleted or whose target
                    // enumerator no longer exists in ENUMERATOR.
                    final int removedTargetRelationCount = orphanDeleteStatement.executeUpdateDelete();
                    executionContext.log(LogMessage.Level.VERBOSE, "Deleted orphaned associations: " + removedTargetRelationCount);
                }
            }

            // The whole payload, including its combination constraints map, is serialized with the
            // inherited apiGson instance.
            if (data != null) {
                updateStatement.bindString(1, apiGson.toJson(data));
            } else {
                updateStatement.bindNull(1);
            }

            // The remote id is bound as a string. If no enumerator of this account and type has
            // it, the UPDATE changes nothing and no error is raised.
            updateStatement.bindString(2, enumeratorId);

            updateStatement.executeUpdateDelete();

            // Commits the reset, rebuild, deletions and JSON update as one unit. Any exception
            // leaves the transaction unmarked, and endTransaction rolls it all back.
            db.setTransactionSuccessful();
        } finally {
            // The transaction is ended before the statement compiled outside it is closed.
            db.endTransaction();
            updateStatement.close();
        }
    }

    /**
     * Finds the local enumerator by account, local type and remote id. It returns null when none
     * exists, and greenDAO's unique() throws if more than one row matches.
     */
    private Enumerator loadEnumerator(long accountId, Enumerator.Type dbEnumeratorType, String remoteId) {
        QueryBuilder<Enumerator> builder = daoSession.getEnumeratorDao().queryBuilder();
        builder.where(EnumeratorDao.Properties.AccountId.eq(accountId));
        builder.where(EnumeratorDao.Properties.Type.eq(dbEnumeratorType.id));
        builder.where(EnumeratorDao.Properties.RemoteId.eq(remoteId));
        return builder.unique();
    }

    /**
     * Synchronizes the root row and exception rows of one (restricting enumerator, restricted
     * type) pair. importViewName must name a view with a B_ID column of local target ids. Callers
     * fill that view before calling and may drop it afterwards.
     */
    public static void updateRestrictions(
            final ExecutionContext executionContext,
            final SupportSQLiteDatabase db,
            final long restrictingEnumeratorId,
            final Enumerator.Type restrictedEnumeration,
            final int baseRule,
            final String importViewName,
            final long date)
            throws Exception {

        // This method can run on its own or inside mergeConstraints' transaction. Its root upsert
        // and association changes either all take effect or none do.
        db.beginTransactionNonExclusive();
        try {
            // The step returns the id of the single root row for the pair, either found or newly
            // inserted, which the two association steps below use.
            final long rootId = executionContext.step("insertOrUpdateRootRecord", new Step<Long>() {
                @Override
                public Long execute() throws Exception {
                    long rootId = 0L;
                    int rootRecordChanges = 0;

                    // update root records (in case it already exists):
                    try (SupportSQLiteStatement updateRootStatement = compileStatement(db,
                            new RawStatementBuilder()
                                    .append("UPDATE ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT")
                                    .append(" SET ")
                                    .appendName(EnumeratorCombinationConstraintDao.Properties.BaseRule.columnName).append(" = ").appendValue(baseRule).append(',')
                                    .appendName(EnumeratorCombinationConstraintDao.Properties.Date.columnName).append(" = ").appendValue(date)
                                    .append(" WHERE ")
                                    .appendName(EnumeratorCombinationConstraintDao.Properties.EnumeratorId.columnName).append(" = ").appendValue(restrictingEnumeratorId)
                                    .append(" AND ")
                                    .appendName(EnumeratorCombinationConstraintDao.Properties.TargetEnumeration.columnName).append(" = ").appendValue(restrictedEnumeration.id)
                                    .toString())) {

                        // The UPDATE runs first so that an existing root keeps its id and its
                        // exception rows. Only its base rule and date change.
                        rootRecordChanges = updateRootStatement.executeUpdateDelete();

                        executionContext.log(LogMessage.Level.VERBOSE, "Updated root records: " + rootRecordChanges);
                    }

                    // insert missing root record:
                    if (rootRecordChanges != 0 && rootRecordChanges != 1) {
                        // At most one root may exist per restricting enumerator and target
                        // enumeration. Finding two or more aborts the step and rolls back the
                        // transaction.
                        throw new RuntimeException();
                    }

                    // With no existing root, one is inserted. Example: (enumerator 42, target type
                    // id 3, rule 2) has no row yet, so a new row is inserted and its rowid becomes
                    // rootId.
                    if (rootRecordChanges == 0) {
                        try (SupportSQLiteStatement insertRootStatement = compileStatement(db,
                                new RawStatementBuilder()
                                        .append("INSERT INTO ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT").append('(')
                                        .appendName(EnumeratorCombinationConstraintDao.Properties.EnumeratorId.columnName).append(',')
                                        .appendName(EnumeratorCombinationConstraintDao.Properties.TargetEnumeration.columnName).append(',')
                                        .appendName(EnumeratorCombinationConstraintDao.Properties.BaseRule.columnName).append(',')
                                        .appendName(EnumeratorCombinationConstraintDao.Properties.Date.columnName).append(") ")
                                        .append("VALUES(")
                                        .appendValue(restrictingEnumeratorId).append(',')
                                        .appendValue(restrictedEnumeration.id).append(',')
                                        .appendValue(baseRule).append(',')
                                        .appendValue(date)
                                        .append(')')
                                        .toString()
                        )) {
                            // SQLiteStatement.executeInsert returns -1 when the row was not
                            // inserted, which the log line reports as 0 inserted.
                            rootId = insertRootStatement.executeInsert();

                            executionContext.log(LogMessage.Level.VERBOSE, "Inserted root records: " + ((rootId == -1L) ? 0 : 1));
                        }
                    } else {
                        try (SupportSQLiteStatement selectRootStatement = compileStatement(db,
                                new RawStatementBuilder()
                                        .append("SELECT ").appendName(EnumeratorCombinationConstraintDao.Properties.Id.columnName)
                                        .append(" FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT")
                                        .append(" WHERE ").appendName(EnumeratorCombinationConstraintDao.Properties.EnumeratorId.columnName).append(" = ").appendValue(restrictingEnumeratorId)
                                        .append(" AND ").appendName(EnumeratorCombinationConstraintDao.Properties.TargetEnumeration.columnName).append(" = ").appendValue(restrictedEnumeration.id)
                                        .toString()
                        )) {
                            // Exactly one row matched the UPDATE, so this query reads that single
                            // existing root's id.
                            rootId = selectRootStatement.simpleQueryForLong();
                        }
                    }

                    return rootId;
                }
            }).longValue();

            // Removes this root's exceptions whose target is no longer in the view, so deselected
            // targets disappear while unchanged ones keep their rows.
            executionContext.step("deleteAssociations", new Step<Void>() {
                @Override
                public Void execute() throws Exception {
                    // remove associations which are no longer contained in the imported view:
                    try (SupportSQLiteStatement deleteAssociationsStatement = compileStatement(db,
                            new RawStatementBuilder()
                                    .append("DELETE FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION")
                                    .append(" WHERE ")
                                    .append("  ").appendName(EnumeratorCombinationConstraintExceptionDao.Properties.RootId.columnName).append(" = ").appendValue(rootId)
                                    .append("  AND NOT EXISTS(")
                                    .append("    SELECT * FROM ").appendName(importViewName).append(' ').appendName("R")
                                    .append("    WHERE ").appendName("R", TMP_VIEW_RESTRICTIONS_B_ID).append(" = ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION", EnumeratorCombinationConstraintExceptionDao.Properties.TargetId.columnName)
                                    .append(')')
                                    .toString())) {

                        // Only rows of this root are affected. Exceptions of other roots are left
                        // alone.
                        final int removedCount = deleteAssociationsStatement.executeUpdateDelete();

                        executionContext.log(LogMessage.Level.VERBOSE, "Deleted associations: " + removedCount);
                    }

                    return null;
                }
            });

            // Adds the view's targets under this root. INSERT OR IGNORE skips any insert that
            // would violate a uniqueness constraint, so targets kept by the previous step are
            // skipped rather than failing.
            executionContext.step("insertAssociations", new Step<Void>() {
                @Override
                public Void execute() throws Exception {

                    try (SupportSQLiteStatement insertAssociationsStatement = compileStatement(db,
                            new RawStatementBuilder()
                                    .append("INSERT OR IGNORE INTO ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION").append('(')
                                    .appendName(EnumeratorCombinationConstraintExceptionDao.Properties.RootId.columnName).append(',')
                                    .appendName(EnumeratorCombinationConstraintExceptionDao.Properties.TargetId.columnName).append(')')
                                    .append(" SELECT ").appendValue(rootId).append(',')
                                    .appendName("R", TMP_VIEW_RESTRICTIONS_B_ID)
                                    .append(" FROM ").appendName(importViewName).append(' ').appendName("R")
                                    .toString()
                    )) {

                        // executeUpdateDelete is used because INSERT ... SELECT can add many rows,
                        // and it returns how many were added.
                        final int insertedCount = insertAssociationsStatement.executeUpdateDelete();

                        executionContext.log(LogMessage.Level.VERBOSE, "Inserted associations: " + insertedCount);
                    }

                    return null;
                }
            });

            // Only reached after the root upsert and both association steps have succeeded.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Temporary table to host data used during update: The source table.
     */
    private final static String TMP_TABLE_RESTRICTIONS = "__TMP_TABLE_RESTRICTIONS";
    /**
     * This temporary view maps source remote ids to local ids. It is created and dropped once per
     * combination constraint entry.
     */
    private final static String TMP_VIEW_RESTRICTIONS = "__TMP_VIEW_RESTRICTIONS";

    /**
     * This is the single column of the source table. It holds a remote id of the restricted (B)
     * enumerator.
     */
    private final static String TMP_TABLE_RESTRICTIONS_B_REMOTE_ID = "B_REMOTE_ID";

    /**
     * This view column holds the local ENUMERATOR id of a restricted target. updateRestrictions
     * reads it when deleting and inserting exception rows.
     */
    private final static String TMP_VIEW_RESTRICTIONS_B_ID = "B_ID";
    /**
     * This view column holds the local id of the restricting enumerator. It has the same constant
     * value in every row of a given view.
     */
    private final static String TMP_VIEW_RESTRICTIONS_A_ID = "A_ID";
}
