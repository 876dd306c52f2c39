package ch.abacus.android.abaclik3.host;

import android.content.ContentResolver;
import android.content.SyncStatusObserver;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Host side (Robolectric): the sync status listeners of {@link ContentResolver}, which the real class hands to
 * the system's content service, a service Robolectric does not run. Registered in robolectric.properties.
 */
@Implements(ContentResolver.class)
public class ShadowSyncStatusContentResolver extends ShadowContentResolver {

    private static final Set<SyncStatusObserver> observers = new CopyOnWriteArraySet<>();

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        observers.add(callback);
        return callback;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        observers.remove(handle);
    }
}
