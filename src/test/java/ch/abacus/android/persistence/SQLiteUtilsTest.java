/*
 * Tests SQL helpers: splitting a script into statements, running them on in-memory databases,
 * comparing two schemas with Diff, and turning values into selection arguments, SQL literals,
 * order clauses and quoted names.
 */
package ch.abacus.android.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.test.core.app.ApplicationProvider;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SQLiteUtilsTest {

	/**
	 * The script holds cases a splitter must get right: a line comment, semicolons inside a string
	 * default and a block comment, a trigger whose body has its own semicolons, and a last
	 * statement without a semicolon.
	 */
	private static final String SCRIPT = "-- schema\n"
			+ "CREATE TABLE T (ID INTEGER PRIMARY KEY, NAME TEXT NOT NULL DEFAULT 'a;b');\n"
			+ "/* log; */ CREATE TABLE LOG (MSG TEXT);\n"
			+ "CREATE TRIGGER T_INS AFTER INSERT ON T BEGIN\n"
			+ "  INSERT INTO LOG VALUES (CASE WHEN NEW.NAME = '' THEN 'empty' ELSE NEW.NAME END);\n"
			+ "END;\n"
			+ "CREATE INDEX T_NAME ON T(NAME)";

	private static List<String> split(String script) throws Exception {
		final List<String> statements = new ArrayList<>();
		SQLiteUtils.splitScript(statements, new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)));
		return statements;
	}

	@Test
	public void scriptRunsAndSchemaDiffFindsChanges() throws Exception {
		final List<String> statements = split(SCRIPT);
		// Four statements come out; the trigger stays whole and ends with END, without the
		// semicolon that ended it in the script.
		assertEquals(4, statements.size());
		assertTrue(statements.get(2).endsWith("END"));

		// Each ":memory:" opens a separate, empty database.
		try (SupportSQLiteDatabase a = SQLite.open(ApplicationProvider.getApplicationContext(), ":memory:", SQLiteDatabase.CREATE_IF_NECESSARY);
			 SupportSQLiteDatabase b = SQLite.open(ApplicationProvider.getApplicationContext(), ":memory:", SQLiteDatabase.CREATE_IF_NECESSARY)) {
			SQLiteUtils.executeScript(a, statements);
			// b gets everything but the index, so the column diff is empty and the index diff
			// reports T_NAME as removed.
			SQLiteUtils.executeScript(b, statements.subList(0, 3));
			// toConstExpr doubles the quote in "it's"; the trigger then copies the name into LOG,
			// which the query below reads back.
			a.execSQL("INSERT INTO T (NAME) VALUES (" + SQLiteUtils.toConstExpr("it's") + ")");

			final SQLiteSchemaUtils.SchemaMetadata ma = SQLiteSchemaUtils.getSchemaMetadata(a, null);
			final SQLiteSchemaUtils.SchemaMetadata mb = SQLiteSchemaUtils.getSchemaMetadata(b, null);
			assertTrue(Diff.create(ma.columns, mb.columns, new SQLiteSchemaUtils.DeclComparator(), new SQLiteSchemaUtils.DeclIdentityComparator()).isEmpty());
			final Diff<String> indices = Diff.create(ma.indices, mb.indices, new SQLiteSchemaUtils.DeclComparator(), new SQLiteSchemaUtils.DeclIdentityComparator());
			assertFalse(indices.isEmpty());
			assertEquals(List.of("T_NAME ON T(NAME)"), indices.getRemoved());
			try (android.database.Cursor c = a.query("SELECT MSG FROM LOG")) {
				assertTrue(c.moveToFirst());
				assertEquals("it's", c.getString(0));
			}
		}
	}

	@Test
	public void valuesBecomeArgumentsLiteralsAndOrderDeclarations() {
		// true becomes "1", null the keyword NULL and a quote inside a literal is doubled;
		// appendSelectionArg adds 5 as "5" at the end; ASC_CI gives a case-insensitive ascending
		// clause; a double quote in a name is doubled and the name wrapped in double quotes.
		assertEquals("1", SQLiteUtils.toSelectionArg(true));
		assertEquals("NULL", SQLiteUtils.toConstExpr(null));
		assertEquals("'a''b'", SQLiteUtils.toConstExpr("a'b"));
		assertEquals(List.of("x", "5"), List.of(SQLiteUtils.appendSelectionArg(new String[]{"x"}, 5)));
		assertEquals("COLLATE NOCASE ASC", SQLiteUtils.getOrderDeclaration(null, Order.ASC_CI));
		assertNull(SQLiteUtils.getOrderDeclaration(null, null));
		assertEquals("\"a\"\"b\"", SQLiteUtils.quoteName("a\"b"));
	}
}
