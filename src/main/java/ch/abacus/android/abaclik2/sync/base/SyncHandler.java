/*
 * Base class for sync handlers that the task graph creates reflectively, so it requires a public
 * class and a public no-argument constructor. Params carries per-request data (accounts, settings,
 * extras, flags) and is copied shallowly for each task. The default hooks drop null extras,
 * compare extras by exact equality and add no dependencies; subclasses override them to change how
 * tasks merge and order. Static helpers wrap database calls and can log a query's SQLite plan.
 */
package ch.abacus.android.abaclik2.sync.base;

import android.accounts.Account;
import android.database.Cursor;
import android.os.Bundle;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import ch.abacus.android.abaclik2.activity.account.AccountInfo;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.lib.annotation.Accessibility;
import ch.abacus.android.lib.annotation.RequireClass;
import ch.abacus.android.lib.annotation.RequireConstructor;
import ch.abacus.android.lib.util.android.BundleUtils;
import ch.abacus.auth.client.Settings;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

@RequireClass(access = Accessibility.PUBLIC)
@RequireConstructor(access = Accessibility.PUBLIC, params = {})
abstract public class SyncHandler {
    private static final String TAG = SyncHandler.class.getCanonicalName();
    private static final boolean DEBUG = false;

    // Fields are public and copied by reference, so handlers share the same account, settings and
    // extras objects unless a copy reassigns a field.
    public static class Params {
        public String requestId;
        public Account systemAccount;
        public AbaCliKAccount abaclikAccount;
        public Bundle extras = Bundle.EMPTY;
        public Settings settings;
        public AccountInfo accountInfo;
        public boolean manual;
        public boolean forceUpdate;


        /**
         * Only references are copied. Reassigning a field on the copy leaves the original
         * untouched, but changing a shared object (for example putting values into the extras
         * Bundle) is seen by both.
         */
        public Params shallowCopy() {
            final Params p = new Params();
            p.requestId = requestId;
            p.systemAccount = systemAccount;
            p.abaclikAccount = abaclikAccount;
            p.extras = extras;
            p.settings = settings;
            p.accountInfo = accountInfo;
            p.manual = manual;
            p.forceUpdate = forceUpdate;
            return p;
        }

        /**
         * Returns a copy whose extras are replaced; the original keeps its own extras.
         */
        public Params withExtras(Bundle extras) {
            final Params p = shallowCopy();
            p.extras = extras;
            return p;
        }

        @Override
        public String toString() {
            return "Params{" +
                    "requestId='" + requestId + '\'' +
                    ", systemAccount=" + systemAccount +
                    ", abaclikAccount=" + abaclikAccount +
                    ", extras=" + BundleUtils.toString(extras) +
                    ", settings=" + settings +
                    ", accountInfo=" + accountInfo +
                    ", manual=" + manual +
                    ", forceUpdate=" + forceUpdate +
                    '}';
        }
    }

    // The task graph treats DISABLED and ENABLED_UP_TO_DATE as needing no run, while ENABLED still
    // needs one.
    public enum State {
        DISABLED,
        ENABLED,
        ENABLED_UP_TO_DATE,
    }

    public void normalizeExtras(TreeMap<String, String> extras) {
        // remove null values by default
        for (final Iterator<Map.Entry<String, String>> it = extras.entrySet().iterator(); it.hasNext(); ) {
            final Map.Entry<String, String> entry = it.next();
            if (entry.getValue() == null) {
                it.remove();
            }
        }
    }

    // By default only exact equality counts, so {a=1} is not treated as a subset of {a=1, b=2},
    // and two null maps are equal. Subclasses can relax this to merge narrower tasks into broader
    // ones.
    protected boolean equalToOrSubsetOf(TreeMap<String, String> a, TreeMap<String, String> b) {
        return Objects.equals(a, b);
    }

    // By default a handler adds no dependencies beyond those declared through @Config annotations.
    public void resolveDependencies(Set<TaskDependency<SyncHandler>> inOut, Params params) {

    }

    protected static SupportSQLiteStatement compileStatement(SupportSQLiteDatabase db, String sql) {
        return db.compileStatement(sql);
    }

    protected static void execSQL(SupportSQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }

    protected static Cursor rawQuery(SupportSQLiteDatabase db, String sql, String[] args) {
        return db.query(sql, args);
    }

    // Runs EXPLAIN QUERY PLAN with the same arguments and logs one line per plan row. Columns
    // missing from the result are logged as 0. Any failure is caught and logged, so calling this
    // never interrupts the caller.
    protected static void printQueryPlan(SupportSQLiteDatabase db, String sql, String[] args) {
        try (final Cursor cursor = db.query("EXPLAIN QUERY PLAN " + sql, args)) {
            if (cursor.moveToNext()) {
                final String runId = "query-plan";
                final int idColumn = cursor.getColumnIndex("selectid");
                final int orderColumn = cursor.getColumnIndex("order");
                final int fromColumn = cursor.getColumnIndex("from");
                final int detailColumn = cursor.getColumnIndex("detail");

                AbaLog.Companion.d(runId, "========================================");
                AbaLog.Companion.d(runId, sql);
                AbaLog.Companion.d(runId, "----------------------------------------");
                do {
                    int selectId = idColumn >= 0 ? cursor.getInt(idColumn) : 0;
                    int order = orderColumn >= 0 ? cursor.getInt(orderColumn) : 0;
                    int from = fromColumn >= 0 ? cursor.getInt(fromColumn) : 0;
                    String details = cursor.getString(detailColumn);
                    String line = String.format(Locale.US, "%d | %d | %d | %s", selectId, order, from, details);
                    boolean isFullTableScan = false;
                    if (details != null) {
                        // A row is logged at error level only when its detail contains the word
                        // "scan" followed somewhere by the consecutive words "using covering
                        // index". Example: "SCAN t USING COVERING INDEX i" goes to the error log,
                        // while "SCAN t" goes to the debug log.
                        final List<String> tokens = Arrays.asList(details.toLowerCase().split("\\s+"));
                        if (tokens.contains("scan")) {
                            if (Collections.indexOfSubList(tokens, Arrays.asList("using", "covering", "index")) >= 0) {
                                isFullTableScan = true;
                            }
                        }
                    }

                    if (isFullTableScan) {
                        AbaLog.Companion.e(runId, line);
                    } else {
                        AbaLog.Companion.d(runId, line);
                    }
                } while (cursor.moveToNext());
                AbaLog.Companion.d(runId, "========================================");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AbaLog.Companion.e(TAG, "failed to obtain query plan", e);
        }
    }
}
