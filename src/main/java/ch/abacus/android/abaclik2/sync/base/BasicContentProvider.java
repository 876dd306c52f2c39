/*
 * Base ContentProvider that sends each query, insert, update and delete to a UriHandler chosen by
 * URI. Subclasses register a path and handler class under the shared AbacusContentProvider
 * authority, and the registration index becomes the UriMatcher code. Handlers are created lazily
 * on first use and cached by that index. Each call passes along the caller's ContentResolver and
 * the database the subclass supplies through getDatabase.
 */
package ch.abacus.android.abaclik2.sync.base;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.abacus.android.abaclik2.sync.AbacusContentProvider;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public abstract class BasicContentProvider extends ContentProvider {
    /**
     * Implementations perform one URI pattern's operations on the given database; the resolver is
     * passed in so they can reach other content.
     */
    protected interface UriHandler {
        Uri insert(ContentResolver resolver, SupportSQLiteDatabase database, Uri uri, ContentValues contentValues);

        int update(ContentResolver resolver, SupportSQLiteDatabase database, Uri uri, ContentValues contentValues, String selection, String[] selectionArgs);

        Cursor query(ContentResolver resolver, SupportSQLiteDatabase database, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

        int delete(ContentResolver resolver, SupportSQLiteDatabase database, Uri uri, String selection, String[] selectionArgs);
    }

    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * handlerTypes and handlerInstances are parallel lists indexed by the UriMatcher code; a null
     * instance means the handler has not been created yet.
     */
    private final List<Class<? extends UriHandler>> handlerTypes = new ArrayList<>();
    private final List<UriHandler> handlerInstances = new ArrayList<>();

    /**
     * Codes are assigned in registration order, starting at 0. Registering one class under two
     * paths gives two codes and two separate instances. A path must be registered before a URI on
     * it is served, or getHandler rejects that URI.
     */
    protected void registerHandler(String path, Class<? extends UriHandler> handlerType) {
        int id = handlerTypes.size();
        handlerTypes.add(handlerType);
        handlerInstances.add(null);
        if (handlerTypes.size() != handlerInstances.size()) throw new IllegalStateException();

        uriMatcher.addURI(AbacusContentProvider.AUTHORITY, path, id);
    }

    private UriHandler getHandler(Uri uri) {
        // Choose the proper handler based upon the incoming URI
        int id = uriMatcher.match(uri);
        // UriMatcher returns NO_MATCH (-1) for unregistered URIs, which this check turns into an
        // IllegalArgumentException.
        if (id < 0 || id >= handlerTypes.size()) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        UriHandler handler = handlerInstances.get(id);
        if (handler == null) {
            Class<? extends UriHandler> handlerType = handlerTypes.get(id);
            try {
                while (handlerInstances.size() <= id) handlerInstances.add(null);
                // Using the declared constructor and setAccessible lets handlers keep a non-public
                // no-argument constructor. Any creation failure is rethrown wrapped in a
                // RuntimeException.
                Constructor<? extends UriHandler> constructor = handlerType.getDeclaredConstructor();
                constructor.setAccessible(true);
                handler = constructor.newInstance();
                handlerInstances.set(id, handler);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return handler;
    }

    protected abstract SupportSQLiteDatabase getDatabase();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getHandler(uri).query(getContext().getContentResolver(), getDatabase(), uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return getHandler(uri).insert(getContext().getContentResolver(), getDatabase(), uri, values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return getHandler(uri).update(getContext().getContentResolver(), getDatabase(), uri, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return getHandler(uri).delete(getContext().getContentResolver(), getDatabase(), uri, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // The reported type is the URI's path string itself.
        return uri.getPath();
    }

    @Override
    public abstract void shutdown();
}
