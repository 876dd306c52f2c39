/*
 * Content provider that stores nothing. query, insert, update and delete return null or 0, and its
 * static helpers only build and parse URIs under its authority. These URIs name an account and an
 * optional content path. Fence URIs add a request id and a sync stage, so listeners can address
 * and filter sync notifications.
 */
package ch.abacus.android.abaclik2.sync;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class AbacusContentProvider extends ContentProvider {

    // The authority is the symbolic name for the provider class
    public static final String AUTHORITY = "ch.abacus.android.abaclik3.provider";

    public static final String SCHEME = "content";

    public static final Uri BASE_URI = Uri.parse(SCHEME + "://" + AUTHORITY);

    /**
     * Counter shared by the whole process. It restarts at 0 when the process does, so ids are
     * unique only within one run.
     */
    private static final AtomicLong currentRequestId = new AtomicLong();

    public enum UriType {
        SYNC_STARTED, SYNC_SUCCEEDED, SYNC_FAILED, CHANGE
    }

    public static String createRequestId() {
        // Ids are hexadecimal: the first is "1" and the tenth is "a".
        return Long.toHexString(currentRequestId.incrementAndGet());
    }

    public static String getUriRequestId(final Uri uri) {
        return uri.getQueryParameter("requestId");
    }

    public static UriType getUriType(final Uri uri) {
        try {
            // toUpperCase lets "sync_failed" match SYNC_FAILED. A missing fence (null) or an
            // unknown value throws and is treated as CHANGE.
            return UriType.valueOf(uri.getQueryParameter("fence").toUpperCase());
        } catch (final Exception e) {
            e.printStackTrace();
            return UriType.CHANGE;
        }
    }

    public static String getRequestUriAccount(final Uri uri) {
        final List<String> pathSegments = uri.getPathSegments();

        if (pathSegments != null && pathSegments.size() > 0) {
            // The first path segment holds the account name, as created by
            // createContentUriBuilder.
            return pathSegments.get(0);
        }

        return null;
    }

    public static String getUriContentPath(final Uri uri) {
        final List<String> pathSegments = uri.getPathSegments();

        if (pathSegments != null && pathSegments.size() > 1) {
            // Only the second segment is returned; deeper segments are ignored.
            return pathSegments.get(1);
        }

        return null;
    }

    private static Uri.Builder createContentUriBuilder(final Account account, final String contentPath) {
        final Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME);
        builder.authority(AUTHORITY);
        // appendPath encodes the name as one segment, so a name containing "/" still reads back
        // whole through getPathSegments.
        builder.appendPath(account.name);

        if (contentPath != null) {
            builder.appendPath(contentPath);
        }

        return builder;
    }

    public static Uri createContentUri(final Account account, final String contentPath) {
        return createContentUriBuilder(account, contentPath).build();
    }

    public static Uri createFenceUri(final Account account, final String contentPath, final String requestId, final UriType type) {
        final Uri.Builder builder = createContentUriBuilder(account, contentPath);

        if (requestId != null) {
            builder.appendQueryParameter("requestId", requestId);
        }

        builder.appendQueryParameter("fence", type.name());

        return builder.build();
    }

    @Override
    public void shutdown() {
        // nothing
    }

    @Override
    public boolean onCreate() {
        // called once to create the provider
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String whereClause, final String[] selectionArgs, final String sortOrder) {
        // called client to retrieve data
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        // called client to insert data
        return null;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        // called client to update data
        return 0;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        // called client to delete data
        return 0;
    }

    @Override
    public String getType(final Uri uri) {
        return null;
    }
}
