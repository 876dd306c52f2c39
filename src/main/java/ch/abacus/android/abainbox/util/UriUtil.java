/*
 * Grants the fixed package read, write and persistable permission on a URI, in three separate
 * calls. A failure, such as a SecurityException when the caller may not grant that URI, is logged
 * and swallowed, and any grants after the failing call are skipped.
 */
package ch.abacus.android.abainbox.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ch.abacus.android.abaclik3.base.AbaLog;

public class UriUtil {

    private static final String TAG = UriUtil.class.getName();

    public static void grantPermissions(Context context, Uri uri) {
        try {
            context.grantUriPermission("ch.abacus.android.abainbox", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.grantUriPermission("ch.abacus.android.abainbox", uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.grantUriPermission("ch.abacus.android.abainbox", uri, Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        } catch (Exception e) {
            AbaLog.Companion.e(TAG, "failed to set flag", e);
        }
    }
}
