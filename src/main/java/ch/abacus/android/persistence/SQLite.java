package ch.abacus.android.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import java.lang.reflect.Constructor;

/**
 * Opens SQLite databases through the platform's SQLite.
 */
public final class SQLite {

	private SQLite() {
	}

	/**
	 * @return the factory of open helpers for the app's databases
	 */
	public static SupportSQLiteOpenHelper.Factory getOpenHelperFactory(Context context) {
		return new FrameworkSQLiteOpenHelperFactory();
	}

	/**
	 * Opens a database file (or ":memory:") directly, without an open helper; close it when done.
	 *
	 * @param flags flags of {@link SQLiteDatabase#openDatabase(String, SQLiteDatabase.CursorFactory, int)}
	 */
	public static SupportSQLiteDatabase open(Context context, String path, int flags) {
		final SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null, flags);
		try {
			// the framework wrapper of androidx.sqlite has no public constructor
			final Constructor<?> constructor = Class.forName("androidx.sqlite.db.framework.FrameworkSQLiteDatabase")
					.getDeclaredConstructor(SQLiteDatabase.class);
			constructor.setAccessible(true);
			return (SupportSQLiteDatabase) constructor.newInstance(database);
		} catch (ReflectiveOperationException e) {
			database.close();
			throw new IllegalStateException("Failed to wrap database " + path, e);
		}
	}
}
