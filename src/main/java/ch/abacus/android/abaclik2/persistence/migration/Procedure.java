package ch.abacus.android.abaclik2.persistence.migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * One step of a schema migration (or the schema script of a version) that leads to newVersion.
 */
public abstract class Procedure {
    private final int newVersion;

    public Procedure(int newVersion) {
        this.newVersion = newVersion;
    }

    public int getNewVersion() {
        return newVersion;
    }

    public abstract void onMigrate(SupportSQLiteDatabase db, int oldVersion, int newVersion);
}
