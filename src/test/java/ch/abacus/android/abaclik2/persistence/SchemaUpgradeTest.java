/*
 * Opens database files with the open-helper factory and callback the app itself uses, then checks
 * the outcome. A new file gets the current schema and its seed rows. A version-69 file is upgraded
 * to exactly the columns of a new one. A version-68 file is refused and left as stored.
 * createOldDatabase writes the old files as the current schema minus what the 69-to-70 step adds,
 * stamped with the requested version. schema() flattens all columns of a database into a set, so
 * two databases compare as sets.
 */
package ch.abacus.android.abaclik2.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;
import androidx.test.core.app.ApplicationProvider;

import ch.abacus.android.abaclik2.application.GreenDaoSupportDatabase;
import ch.abacus.android.abaclik2.data.DaoMaster;
import ch.abacus.android.persistence.SQLite;

import com.google.common.collect.Sets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's database: created with its seed rows, and older files upgraded when the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class SchemaUpgradeTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Returns the first column of the first row as a long; the query must produce at least one
     * row.
     */
    private static long count(SupportSQLiteDatabase db, String sql) {
        try (Cursor cursor = db.query(sql)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    @Test
    public void createsTheSchemaWithItsSeedRows() {
        SupportSQLiteOpenHelper helper = openAsTheApp("new.db");
        SupportSQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(DaoMaster.SCHEMA_VERSION, db.getVersion());
        // Each seed row created by the app's callback must exist exactly once.
        assertEquals(1, count(db, "SELECT COUNT(*) FROM PREFERENCE WHERE KEY = 'setup_wizard_show_on_start' AND VALUE = 'true'"));
        assertEquals(1, count(db, "SELECT COUNT(*) FROM ACCOUNT WHERE GLOBAL_ID = '{BD3D9F7B-A0BA-4344-AE35-D128D95046BF}'"));
        helper.close();
    }

    /** A database file at the given version: schema 70 without what the 69_70 script adds. */
    private void createOldDatabase(String name, int version) {
        // A plain framework helper rather than the app's, so nothing migrates while the old file
        // is written; after onCreate its callback version becomes the file's version.
        SupportSQLiteOpenHelper old = new FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration
                .builder(context).name(name).callback(new SupportSQLiteOpenHelper.Callback(version) {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        DaoMaster.createAllTables(new GreenDaoSupportDatabase(db), false);
                        db.execSQL("DROP TABLE DEEPBOX_ACCOUNT");
                        db.execSQL("ALTER TABLE ACCOUNT DROP COLUMN DEEPBOX_ACCOUNT_ID");
                        db.execSQL("ALTER TABLE ACCOUNT DROP COLUMN HIDDEN");
                        // A row that exists before the upgrade; the upgrade test later expects
                        // HIDDEN = 0 on it.
                        db.execSQL("INSERT INTO ACCOUNT (NAME, READONLY, DELETED, BUSINESS, TYPE) VALUES ('Work', 0, 0, 1, 0)");
                    }

                    @Override
                    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                }).build());
        // Opening for writing runs onCreate and stamps the version; closing releases the file
        // before the app's helper opens it.
        old.getWritableDatabase();
        old.close();
    }

    /** Opens the file the way the app opens its database. */
    private SupportSQLiteOpenHelper openAsTheApp(String name) {
        // Uses the same factory and callback as the app, so opening an older file runs the app's
        // upgrade or refusal logic.
        return SQLite.getOpenHelperFactory(context).create(SupportSQLiteOpenHelper.Configuration.builder(context)
                .callback(new AbaClikSQLiteOpenHelperCallback(context)).name(name).build());
    }

    private static Set<String> schema(SupportSQLiteDatabase db) {
        Set<String> columns = new HashSet<>();
        try (Cursor tables = db.query("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite%' ORDER BY name")) {
            while (tables.moveToNext()) {
                try (Cursor cursor = db.query("PRAGMA table_info(\"" + tables.getString(0) + "\")")) {
                    while (cursor.moveToNext()) {
                        columns.add(tables.getString(0) + "." + cursor.getString(1) + " " + cursor.getString(2)
                                + (cursor.getInt(3) != 0 ? " NOT NULL" : "") + " " + cursor.getString(4));
                    }
                }
            }
        }
        return columns;
    }

    @Test
    public void upgradesASchema69DatabaseToTheSchemaOfANewOne() {
        createOldDatabase("v69.db", 69);
        SupportSQLiteOpenHelper upgraded = openAsTheApp("v69.db");
        // A file created new at the current version serves as the reference schema.
        SupportSQLiteOpenHelper created = openAsTheApp("new.db");
        SupportSQLiteDatabase db = upgraded.getWritableDatabase();

        assertEquals(DaoMaster.SCHEMA_VERSION, db.getVersion());
        assertEquals(1, count(db, "SELECT COUNT(*) FROM ACCOUNT WHERE NAME = 'Work' AND HIDDEN = 0"));
        // An empty symmetric difference means neither side has an extra column, and every type,
        // NOT NULL flag and default agrees.
        assertEquals(Collections.emptySet(), Sets.symmetricDifference(schema(created.getReadableDatabase()), schema(db)));
        upgraded.close();
        created.close();
    }

    @Test
    public void refusesADatabaseWithoutAMigrationPathAndLeavesItUnchanged() {
        createOldDatabase("v68.db", 68);
        SupportSQLiteOpenHelper helper = openAsTheApp("v68.db");
        // Opening through the app's helper throws, and the message names both the file version and
        // the target version.
        assertEquals("Cannot migrate from 68 to 70", assertThrows(IllegalStateException.class, helper::getWritableDatabase).getMessage());
        helper.close();

        // Reopens with a callback at version 68 and empty hooks, so neither creation nor upgrade
        // runs and the file is read as it is on disk.
        SupportSQLiteDatabase db = SQLite.getOpenHelperFactory(context).create(SupportSQLiteOpenHelper.Configuration
                .builder(context).name("v68.db").callback(new SupportSQLiteOpenHelper.Callback(68) {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                    }

                    @Override
                    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                }).build()).getReadableDatabase();
        // The version is still 68 and the table the upgrade would add is still missing, so the
        // refused upgrade wrote nothing.
        assertEquals(68, db.getVersion());
        assertEquals(0, count(db, "SELECT COUNT(*) FROM sqlite_master WHERE name = 'DEEPBOX_ACCOUNT'"));
    }
}
