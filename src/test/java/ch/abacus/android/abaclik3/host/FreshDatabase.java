package ch.abacus.android.abaclik3.host;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik3.di.ApplicationModule;

import java.lang.reflect.Field;

/**
 * Host side (Robolectric): all tests share one sandbox, so the database that ApplicationModule keeps for the
 * life of the process would carry one test's rows into the next. Closing it (from @BeforeClass and @After) lets
 * the next test's Application open a new one in its own data directory.
 */
public final class FreshDatabase {
    private FreshDatabase() {
    }

    public static void reset() throws Exception {
        synchronized (ApplicationModule.INSTANCE.getLock()) {
            Field helper = ApplicationModule.class.getDeclaredField("sqLiteOpenHelper");
            helper.setAccessible(true);
            if (helper.get(null) != null) ((SupportSQLiteOpenHelper) helper.get(null)).close();
            for (String name : new String[]{"sqLiteOpenHelper", "daoMaster", "preferenceManager"}) {
                Field field = ApplicationModule.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            // the built-in account keeps the row id of the database it was inserted into
            AbaCliKAccountManager.BUILTIN_ACCOUNT_PERSONAL.setId(null);
        }
    }
}
