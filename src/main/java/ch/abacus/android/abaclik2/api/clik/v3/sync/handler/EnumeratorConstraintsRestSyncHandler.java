/*
 * Downloads v3 enumerator constraints and writes them as JSON into the constraints column of
 * matching local enumerator rows. Without an enumerator id it fetches whole enumerations, one at a
 * time: in one transaction it clears that type's constraints and stores the new ones. With an id
 * it fetches that single enumerator, which also needs the enumeration. Extras are reduced to those
 * two keys, which also decide whether one sync request covers another. Each run ends by posting an
 * event that enumerator restrictions were downloaded.
 */
package ch.abacus.android.abaclik2.api.clik.v3.sync.handler;

import android.content.Context;
import android.content.SyncResult;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import ch.abacus.android.abaclik2.api.RestSyncHandler;
import ch.abacus.android.abaclik2.api.clik.v3.sync.base.RestSyncHandlerV3;
import ch.abacus.android.abaclik2.api.clik.v3.sync.mapper.EnumeratorToDBMapper;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.persistence.filter.internal.RawStatementBuilder;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager;
import ch.abacus.api.gen.clik.v3.client.retrofit2.api.ClikApi;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EnumeratorConstraints;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.koin.java.KoinJavaComponent;

import retrofit2.Response;

/**
 * Downloads the constraints (entry schemas) of the v3 enumerators and keeps them as JSON in the
 * enumerators' constraints column: of all enumerators of the selected enumerations, or of one
 * enumerator. The v3 API has no combination constraints.
 */
public class EnumeratorConstraintsRestSyncHandler extends RestSyncHandlerV3 {
    public static final String EXTRA_ENUMERATION = "enumeration";
    public static final String EXTRA_ENUMERATOR_ID = "enumeratorId";

    /**
     * The enumerations fetched when no enumeration is given.
     */
    public static final Set<EnumerationType> ENUMERATIONS_WITH_CONSTRAINTS = EnumSet.of(
            EnumerationType.SERVICE_CODE,
            EnumerationType.ABSENCE_TYPE,
            EnumerationType.EXPENSE_TYPE,
            EnumerationType.PROJECT,
            EnumerationType.WORK_PACKAGE,
            EnumerationType.TRIP_EXPENSE_TYPE
    );

    /**
     * These are the only extras normalizeExtras keeps and equalToOrSubsetOf compares.
     */
    private static final List<String> PROPERTIES = Arrays.asList(
            EXTRA_ENUMERATION,
            EXTRA_ENUMERATOR_ID
    );

    public DaoSession daoSession = KoinJavaComponent.get(DaoSession.class);
    protected EnumeratorToDBMapper enumeratorToDBMapper = KoinJavaComponent.get(EnumeratorToDBMapper.class);
    private final EventBus eventBus = KoinJavaComponent.get(EventBus.class);

    @Override
    public void normalizeExtras(TreeMap<String, String> extras) {
        super.normalizeExtras(extras);
        // Other extras are dropped, so requests that differ only in unrelated extras normalize to
        // the same map.
        extras.keySet().retainAll(PROPERTIES);
    }

    @Override
    protected boolean equalToOrSubsetOf(TreeMap<String, String> a, TreeMap<String, String> b) {
        // If the base check fails, each of the two properties must pass nullInBOrEqual; the loop
        // stops at the first one that fails.
        boolean res = super.equalToOrSubsetOf(a, b);
        if (!res) {
            res = true;
            for (String prop : PROPERTIES) {
                res &= nullInBOrEqual(a, b, prop);
                if (!res) break;
            }
        }
        return res;
    }

    @Override
    public void onPerformSync(Context context, Params params, SyncResult syncResult, ExecutionContext executionContext) throws Exception {
        final long accountId = params.abaclikAccount.getId();
        final EnumerationType enumeration = EnumerationType.fromValue(params.extras.getString(EXTRA_ENUMERATION));
        final String enumeratorId = params.extras.getString(EXTRA_ENUMERATOR_ID);
        final SupportSQLiteDatabase db = (SupportSQLiteDatabase) daoSession.getDatabase().getRawDatabase();
        final ClikApi api = getClikApi(executionContext, params);
        final String mandantId = Integer.toString(params.abaclikAccount.getMandant());

        // Without an enumerator id the run covers whole enumerations. A given enumeration is kept
        // only if it is in ENUMERATIONS_WITH_CONSTRAINTS, so CREDIT_CARD leaves an empty set and
        // nothing is fetched. Without an enumeration, all six are fetched.
        if (enumeratorId == null) {
            final Set<EnumerationType> types;
            if (enumeration != null) {
                types = EnumSet.of(enumeration);
                types.retainAll(ENUMERATIONS_WITH_CONSTRAINTS);
            } else {
                types = ENUMERATIONS_WITH_CONSTRAINTS;
            }
            for (EnumerationType type : types) {
                final Response<List<EnumeratorConstraints>> response = execute(executionContext, api.getEnumerationConstraints(mandantId, type, true));
                // A failed request is recorded and skips only that enumeration; its stored
                // constraints are not cleared.
                if (!response.isSuccessful()) {
                    RestSyncHandler.addError(executionContext, "Failed to fetch constraints for enumeration \"" + type + "\"", response);
                    continue;
                }
                // A null body is treated as an empty list, which still clears every constraint of
                // that type.
                final List<EnumeratorConstraints> body = response.body() != null ? response.body() : Collections.<EnumeratorConstraints>emptyList();
                final Enumerator.Type dbType = enumeratorToDBMapper.convertType(type);
                // Clearing and storing share one transaction, so a failure part way rolls back to
                // the previous constraints instead of leaving them cleared.
                db.beginTransactionNonExclusive();
                try {
                    // enumerators missing from the answer keep no stale constraints
                    execSQL(db, new RawStatementBuilder()
                            .append("UPDATE ").appendName(EnumeratorDao.TABLENAME)
                            .append(" SET ").appendName(EnumeratorDao.Properties.Constraints.columnName).append(" = NULL")
                            .append(" WHERE ").appendName(EnumeratorDao.Properties.AccountId.columnName).append(" = ").appendValue(accountId)
                            .append(" AND ").appendName(EnumeratorDao.Properties.Type.columnName).append(" = ").appendValue(dbType.id)
                            .toString());
                    for (EnumeratorConstraints constraints : body) {
                        // A constraint may name its own enumerator type, otherwise the requested
                        // one is used. Rows of a type other than the cleared dbType can therefore
                        // be updated in this loop.
                        final EnumerationType constraintsType = constraints.getEnumeratorType() != null ? constraints.getEnumeratorType() : type;
                        storeConstraints(db, accountId, enumeratorToDBMapper.convertType(constraintsType), constraints.getEnumeratorId(), constraints);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } else {
            // A single-enumerator request needs the enumeration to address both the API call and
            // the row; without it the sync throws.
            if (enumeration == null) {
                throw new IllegalArgumentException("enumeration missing for enumerator " + enumeratorId);
            }
            final Response<EnumeratorConstraints> response = execute(executionContext, api.readEnumeratorConstraintsByEnumeratorId(mandantId, enumeration, enumeratorId, true));
            if (!response.isSuccessful()) {
                RestSyncHandler.addError(executionContext, "Failed to fetch constraints for \"" + enumeration + "\" \"" + enumeratorId + "\"", response);
            } else if (response.body() != null) {
                storeConstraints(db, accountId, enumeratorToDBMapper.convertType(enumeration), enumeratorId, response.body());
            }
        }

        // The event is posted even after failed requests, so it does not mean every request
        // succeeded.
        eventBus.post(RefreshDataManager.API_CALL.DOWNLOAD_ENUMERATOR_RESTRICTION);
    }

    private void storeConstraints(SupportSQLiteDatabase db, long accountId, Enumerator.Type dbType, String enumeratorId, EnumeratorConstraints constraints) throws Exception {
        // Constraints without an enumerator id cannot be matched to a row and are skipped.
        if (enumeratorId == null) {
            return;
        }
        // Only an existing row of this account, type and remote id is updated. No row is inserted,
        // so constraints of enumerators not yet stored locally are dropped.
        try (SupportSQLiteStatement statement = compileStatement(db, new RawStatementBuilder()
                .append("UPDATE ").appendName(EnumeratorDao.TABLENAME)
                .append(" SET ").appendName(EnumeratorDao.Properties.Constraints.columnName).append(" = ?")
                .append(" WHERE ").appendName(EnumeratorDao.Properties.AccountId.columnName).append(" = ").appendValue(accountId)
                .append(" AND ").appendName(EnumeratorDao.Properties.Type.columnName).append(" = ").appendValue(dbType.id)
                .append(" AND ").appendName(EnumeratorDao.Properties.RemoteId.columnName).append(" = ?")
                .toString())) {
            // The whole constraints object is stored as JSON. The enumerator id is bound as a
            // parameter, while account and type are written into the statement by appendValue.
            statement.bindString(1, apiGson.toJson(constraints));
            statement.bindString(2, enumeratorId);
            statement.executeUpdateDelete();
        }
    }
}
