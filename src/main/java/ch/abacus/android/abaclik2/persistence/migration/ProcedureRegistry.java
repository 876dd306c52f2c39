/*
 * Holds database schema procedures and finds a chain of migrations between two versions. Init
 * procedures create a given version from scratch, and migration procedures are keyed by old and
 * new version. Each registration widens firstVersion and latestVersion to the lowest and highest
 * version seen, and findMigrationPath rejects requests outside that range before it searches the
 * nested version table depth first. createFromScriptAssets fills a registry from SQL asset files
 * and wraps each script's statements in a Procedure that runs them on migrate.
 */
package ch.abacus.android.abaclik2.persistence.migration;

import android.content.res.AssetManager;

import androidx.collection.SparseArrayCompat;
import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.abacus.android.abaclik2.persistence.macro.MacroProcessor;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.persistence.SQLiteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.util.Assert;

public class ProcedureRegistry
{
    private static final String TAG = ProcedureRegistry.class.getName();

    /**
     * [old version] [new version] => migration procedure
     */
    protected final SparseArrayCompat<SparseArrayCompat<Procedure>> procedures = new SparseArrayCompat<SparseArrayCompat<Procedure>>();

    /**
     * [new version] => migration procedure
     */
    protected final SparseArrayCompat<Procedure> initProcedures = new SparseArrayCompat<Procedure>();

    // first version with migration script
    protected int firstVersion = Integer.MAX_VALUE;
    // last version with migration script
    protected int latestVersion = Integer.MIN_VALUE;

    /**
     * Stays Integer.MAX_VALUE until something is registered.
     */
    public int getFirstVersion()
    {
        return firstVersion;
    }

    /**
     * Stays Integer.MIN_VALUE while the registry is empty.
     */
    public int getLatestVersion()
    {
        return latestVersion;
    }

    public void registerInit(Procedure procedure)
    {
        Objects.requireNonNull(procedure);
        int newVersion = procedure.getNewVersion();
        // Only one schema procedure is allowed per target version; a second one throws instead of
        // replacing the first.
        if (initProcedures.get(newVersion) != null) {
            throw new IllegalArgumentException("procedure for version " + newVersion + " does already exist");
        }
        initProcedures.put(newVersion, procedure);

        firstVersion = Math.min(firstVersion, newVersion);
        latestVersion = Math.max(latestVersion, newVersion);
    }

    public void register(int oldVersion, Procedure procedure)
    {
        Objects.requireNonNull(procedure);

        int newVersion = procedure.getNewVersion();
        // The inner table for oldVersion is created on first use, so the duplicate check is needed
        // only when that table already existed.
        SparseArrayCompat<Procedure> nested = procedures.get(oldVersion);
        if (nested == null) {
            nested = new SparseArrayCompat<>();
            procedures.put(oldVersion, nested);
        } else if (nested.get(newVersion) != null) {
            throw new IllegalArgumentException("Duplicate migration procedure for version " + oldVersion + " => " + newVersion);
        }
        nested.put(newVersion, procedure);

        // Both ends count: registering 1 => 2 on an empty registry sets firstVersion to 1 and
        // latestVersion to 2.
        firstVersion = Math.min(firstVersion, Math.min(oldVersion, newVersion));
        latestVersion = Math.max(latestVersion, Math.max(oldVersion, newVersion));
    }

    public void registerRange(int from, int to, Procedure procedure)
    {
        // Registers the same procedure once for every old version from from to to inclusive, so
        // each of them migrates straight to the procedure's new version; if from > to nothing is
        // registered, and a duplicate pair throws partway through, leaving the earlier versions
        // registered.
        for (int version = from; version <= to; version++) {
            register(version, procedure);
        }
    }

    public Procedure findInitProcedure(int version)
    {
        return initProcedures.get(version);
    }

    public List<Procedure> findMigrationPath(int oldVersion, int newVersion)
    {
        // Null means no path was found: it is returned when the versions fall outside the
        // registered range or when no chain of procedures links them.
        List<Procedure> result = null;

        if (oldVersion == newVersion) {
            // empty list (not null): nothing to migrate
            result = Collections.emptyList();
        } else if (oldVersion >= firstVersion && newVersion <= latestVersion) {
            SparseArrayCompat<Procedure> nested = procedures.get(oldVersion);
            if (nested != null) {
                result = findMigrationPath(nested, newVersion);
            }
        }

        return result;
    }

    private List<Procedure> findMigrationPath(SparseArrayCompat<Procedure> path, int newVersion)
    {
        Set<SparseArrayCompat<Procedure>> visited = Collections.newSetFromMap(new IdentityHashMap<SparseArrayCompat<Procedure>, Boolean>());
        visited.add(path);
        return findMigrationPath(path, newVersion, visited);
    }

    private List<Procedure> findMigrationPath(SparseArrayCompat<Procedure> path, int newVersion, Set<SparseArrayCompat<Procedure>> visited)
    {
        List<Procedure> stack = new ArrayList<>();

        // A direct procedure to the target wins over any longer chain. For example, with 1_2, 2_3
        // and 2_5 registered and a request for 1 => 5, the table for 1 has no entry for 5, so the
        // loop follows 1 => 2; the table for 2 holds 5 directly, and the result is [1_2, 2_5].
        Procedure exact = path.get(newVersion);
        if (exact != null) {
            // target version reached
            stack.add(exact);
        } else {
            // try continuing the path
            for (int i = 0; i < path.size(); i++) {
                // The keys are the new versions reachable from the current version, and each is
                // tried as the next old version in the ascending order SparseArrayCompat keeps.
                // The first chain that reaches the target is taken, and it need not be the
                // shortest.
                Procedure procedure = path.valueAt(i);
                int fromVersion = path.keyAt(i);

                SparseArrayCompat<Procedure> nested = procedures.get(fromVersion);
                // visited holds inner tables by identity, one per old version, so each version is
                // expanded at most once per search, and a cycle such as 2 => 3 => 2 cannot recurse
                // forever.
                if (nested != null && visited.add(nested)) {
                    List<Procedure> subStack = findMigrationPath(nested, newVersion, visited);
                    if (subStack != null) {
                        // found the complete path
                        stack.add(procedure);
                        stack.addAll(subStack);
                        // break out of the loop
                        break;
                    }
                }
            }
        }

        // An empty stack means this branch reached nothing; the null result tells the caller to
        // try its next key.
        return stack.isEmpty() ? null : stack;
    }

    /**
     * Build up a {@link ProcedureRegistry} based on script files. Files must be named like:
     *
     * <pre>
     *     1.sql (schema script for DB version 1)
     *     3.sql (schema script for DB version 3)
     *     1_2.sql (migration from DB 1 to DB 2)
     *     2_3.sql (migration from DB 2 to DB 3)
     *     2_5.sql (migration from DB 2 to DB 5)
     * </pre>
     *
     * @param assets the {@link AssetManager}
     * @param path the directory containing the scripts
     * @param minVersion minimum supported version
     * @param maxVersion maximum supported version
     */
    public static ProcedureRegistry createFromScriptAssets(AssetManager assets, String path, int minVersion, int maxVersion) throws IOException
    {
        // Matches 3.sql as a schema script, with group 2 null, and 2_5.sql as a migration from 2
        // to 5; the whole file name must match.
        Pattern pattern = Pattern.compile("(\\d+)(?:_(\\d+))?\\.sql");
        ProcedureRegistry procedureRegistry = new ProcedureRegistry();
        for (final String name : assets.list(path)) {
            Matcher matcher = pattern.matcher(name);
            if (!matcher.matches()) {
                AbaLog.Companion.d(TAG, "Invalid script file name: " + name);
                continue;
            }
            int from = Integer.parseInt(matcher.group(1));
            Integer to = null;
            if (matcher.group(2) != null) {
                to = Integer.parseInt(matcher.group(2));
            }
            // A script that touches any version outside minVersion..maxVersion is skipped
            // entirely.
            if (from < minVersion || from > maxVersion) {
                continue;
            }
            if (to != null && (to < minVersion || to > maxVersion)) {
                continue;
            }

            final List<String> statements = new ArrayList<String>();
            // The statements are split and macro-expanded once, here, and the Procedure captures
            // the list and replays it on every migrate; the stream is closed even if splitting
            // throws.
            final InputStream stream = assets.open(path + "/" + name, AssetManager.ACCESS_STREAMING);
            try {
                SQLiteUtils.splitScript(statements, stream);
            } finally {
                stream.close();
            }

            // Replace macros
            MacroProcessor.process(statements);

            if (to == null) {
                AbaLog.Companion.d(TAG, "Loaded schema script for " + from);
                // The constructor argument is the version the script produces; onMigrate ignores
                // the from and newVersion values it is passed.
                procedureRegistry.registerInit(new Procedure(from) {
                    @Override
                    public void onMigrate(SupportSQLiteDatabase db, int from, int newVersion)
                    {
                        SQLiteUtils.executeScript(db, statements);
                    }
                });
            } else {
                AbaLog.Companion.d(TAG, "Loaded migration script for " + from + " to " + to);
                // A name such as 3_3.sql fails here, because Spring's Assert throws
                // IllegalArgumentException when the condition is false.
                Assert.isTrue(from != to);
                procedureRegistry.register(from, new Procedure(to) {
                    @Override
                    public void onMigrate(SupportSQLiteDatabase db, int from, int newVersion)
                    {
                        SQLiteUtils.executeScript(db, statements);
                    }
                });
            }
        }

        return procedureRegistry;
    }
}
