/*
 * Lets greenDAO run on an androidx SupportSQLiteDatabase by forwarding each Database call to the
 * delegate. Compiled statements are wrapped in the nested Statement class the same way.
 * Transaction calls pass straight through, so greenDAO's begin, setTransactionSuccessful and end
 * sequence acts directly on the delegate's transaction. The checked exceptions from closing are
 * rethrown as IllegalStateException because greenDAO's interfaces declare none.
 */
package ch.abacus.android.abaclik2.application;

import android.database.Cursor;
import android.database.SQLException;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * Lets greenDAO work on an androidx {@link SupportSQLiteDatabase}, so the DAOs share the database
 * that the {@code SupportSQLiteOpenHelper} opened and migrated.
 */
public class GreenDaoSupportDatabase implements Database {

    /**
     * Closing this wrapper closes the delegate, so the wrapper must not be closed while other code
     * still uses that database.
     */
    private final SupportSQLiteDatabase delegate;

    public GreenDaoSupportDatabase(SupportSQLiteDatabase delegate) {
        this.delegate = delegate;
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        // greenDAO passes null for queries without parameters; the delegate gets an empty argument
        // array instead.
        return delegate.query(sql, selectionArgs != null ? selectionArgs : new String[0]);
    }

    @Override
    public void execSQL(String sql) throws SQLException {
        delegate.execSQL(sql);
    }

    @Override
    public void beginTransaction() {
        delegate.beginTransaction();
    }

    @Override
    public void endTransaction() {
        delegate.endTransaction();
    }

    @Override
    public boolean inTransaction() {
        return delegate.inTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        delegate.setTransactionSuccessful();
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) throws SQLException {
        delegate.execSQL(sql, bindArgs);
    }

    @Override
    public DatabaseStatement compileStatement(String sql) {
        // Every compiled statement is wrapped, so greenDAO binds and executes through
        // DatabaseStatement.
        return new Statement(delegate.compileStatement(sql));
    }

    @Override
    public boolean isDbLockedByCurrentThread() {
        return delegate.isDbLockedByCurrentThread();
    }

    @Override
    public boolean isOpen() {
        return delegate.isOpen();
    }

    @Override
    public void close() {
        // SupportSQLiteDatabase is Closeable, so its close declares IOException, which greenDAO's
        // close cannot throw.
        try {
            delegate.close();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Object getRawDatabase() {
        // This returns the androidx database, not an android.database.sqlite.SQLiteDatabase, so
        // code that casts the raw database to the latter would fail.
        return delegate;
    }

    private static class Statement implements DatabaseStatement {
        private final SupportSQLiteStatement statement;

        Statement(SupportSQLiteStatement statement) {
            this.statement = statement;
        }

        @Override
        public void execute() {
            statement.execute();
        }

        @Override
        public long simpleQueryForLong() {
            return statement.simpleQueryForLong();
        }

        @Override
        public void bindNull(int index) {
            // Bind indexes are 1-based, as in SQLite.
            statement.bindNull(index);
        }

        @Override
        public long executeInsert() {
            // Returns the row id of the inserted row, or -1 if the insert failed.
            return statement.executeInsert();
        }

        @Override
        public void bindString(int index, String value) {
            statement.bindString(index, value);
        }

        @Override
        public void bindBlob(int index, byte[] value) {
            statement.bindBlob(index, value);
        }

        @Override
        public void bindLong(int index, long value) {
            statement.bindLong(index, value);
        }

        @Override
        public void clearBindings() {
            statement.clearBindings();
        }

        @Override
        public void bindDouble(int index, double value) {
            statement.bindDouble(index, value);
        }

        @Override
        public void close() {
            try {
                // The statement's close can throw a checked exception, which is wrapped just as in
                // the database's close.
                statement.close();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Object getRawStatement() {
            return statement;
        }
    }
}
