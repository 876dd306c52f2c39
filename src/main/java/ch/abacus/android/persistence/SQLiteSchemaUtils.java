package ch.abacus.android.persistence;

import android.database.Cursor;

import androidx.annotation.Nullable;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Reads a database's schema as declarations that can be compared: one per column
 * ("TABLE.COLUMN TYPE [NOT NULL] [DEFAULT x] [PK n]") and one per index ("INDEX ON TABLE(COLUMNS) [UNIQUE]").
 */
public final class SQLiteSchemaUtils {

	public static class SchemaMetadata {
		public final List<String> columns = new ArrayList<>();
		public final List<String> indices = new ArrayList<>();
	}

	/**
	 * Compares declarations ignoring case.
	 */
	public static class DeclComparator implements Comparator<String> {
		@Override
		public int compare(String a, String b) {
			return a.compareToIgnoreCase(b);
		}
	}

	/**
	 * Compares the names of declarations (their first word) ignoring case.
	 */
	public static class DeclIdentityComparator implements Comparator<String> {
		@Override
		public int compare(String a, String b) {
			return name(a).compareToIgnoreCase(name(b));
		}

		private static String name(String declaration) {
			final int space = declaration.indexOf(' ');
			return space < 0 ? declaration : declaration.substring(0, space);
		}
	}

	private SQLiteSchemaUtils() {
	}

	/**
	 * @param tableNamePattern a LIKE pattern for the tables to read, or null for all tables (without
	 *                         SQLite's own and android_metadata)
	 */
	public static SchemaMetadata getSchemaMetadata(SupportSQLiteDatabase db, @Nullable String tableNamePattern) {
		final SchemaMetadata metadata = new SchemaMetadata();
		final List<String> tables = new ArrayList<>();
		try (Cursor c = db.query("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\'"
				+ " AND name <> 'android_metadata' AND name LIKE ? ORDER BY name", new Object[]{tableNamePattern != null ? tableNamePattern : "%"})) {
			while (c.moveToNext()) {
				tables.add(c.getString(0));
			}
		}
		for (String table : tables) {
			try (Cursor c = db.query("PRAGMA table_info(" + SQLiteUtils.quoteName(table) + ")")) {
				while (c.moveToNext()) {
					final StringBuilder decl = new StringBuilder(table).append('.').append(c.getString(c.getColumnIndexOrThrow("name")));
					decl.append(' ').append(c.getString(c.getColumnIndexOrThrow("type")).toUpperCase(Locale.ROOT));
					if (c.getInt(c.getColumnIndexOrThrow("notnull")) != 0) {
						decl.append(" NOT NULL");
					}
					final int dflt = c.getColumnIndexOrThrow("dflt_value");
					if (!c.isNull(dflt)) {
						decl.append(" DEFAULT ").append(c.getString(dflt));
					}
					final int pk = c.getInt(c.getColumnIndexOrThrow("pk"));
					if (pk != 0) {
						decl.append(" PK ").append(pk);
					}
					metadata.columns.add(decl.toString());
				}
			}
			final List<String[]> indices = new ArrayList<>();
			try (Cursor c = db.query("PRAGMA index_list(" + SQLiteUtils.quoteName(table) + ")")) {
				while (c.moveToNext()) {
					indices.add(new String[]{c.getString(c.getColumnIndexOrThrow("name")),
							c.getInt(c.getColumnIndexOrThrow("unique")) != 0 ? " UNIQUE" : ""});
				}
			}
			for (String[] index : indices) {
				final List<String> columns = new ArrayList<>();
				try (Cursor c = db.query("PRAGMA index_info(" + SQLiteUtils.quoteName(index[0]) + ")")) {
					while (c.moveToNext()) {
						columns.add(c.getString(c.getColumnIndexOrThrow("name")));
					}
				}
				metadata.indices.add(index[0] + " ON " + table + "(" + String.join(",", columns) + ")" + index[1]);
			}
		}
		return metadata;
	}
}
