package ch.abacus.android.abaclik3.host;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik3.di.ApplicationModule;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Host side (Robolectric): all tests share one sandbox, so the database that ApplicationModule keeps for the
 * life of the process would carry one test's rows into the next. Before each test's Application starts, the
 * database is let go (not closed: the last test's background work may still finish on it), so the Application
 * opens a new one in that test's data directory (and FileProvider forgets
 * the roots it found in the last one, ButterKnife any click it was still debouncing). Registered in
 * META-INF/services.
 */
public final class FreshDatabase implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        reset();
    }

    public static void reset() {
        synchronized (ApplicationModule.INSTANCE.getLock()) {
            try {
                for (String name : new String[]{"sqLiteOpenHelper", "daoMaster", "preferenceManager"}) {
                    Field field = ApplicationModule.class.getDeclaredField(name);
                    field.setAccessible(true);
                    field.set(null, null);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            // the built-in account keeps the row id of the database it was inserted into
            AbaCliKAccountManager.BUILTIN_ACCOUNT_PERSONAL.setId(null);
        }
        // FileProvider keeps each authority's roots, in the data directory of the test that asked first
        try {
            Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
            // ButterKnife takes clicks again only when a runnable it posts runs; a test that ends before the
            // main looper runs it would leave every later click of the run ignored (once there is a main looper:
            // its class needs the one that the first test prepares)
            if (android.os.Looper.getMainLooper() == null) return;
            Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
