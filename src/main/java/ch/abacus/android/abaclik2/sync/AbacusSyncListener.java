/*
 * EventBus subscriber on the main thread that filters sync events and passes them to subclass
 * callbacks. An event passes only if its request id is in requestIds (or requestIds is null). Its
 * URI, without the query, must also match a registered base URI exactly or, for deep entries, as a
 * descendant. The fence type then selects onSyncStarted, onSyncSucceeded or onSyncFailed; CHANGE
 * calls nothing.
 */
package ch.abacus.android.abaclik2.sync;

import android.net.Uri;
import android.os.Handler;

import ch.abacus.android.abaclik2.sync.events.SyncEvent;
import ch.abacus.android.abaclik3.base.AbaLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AbacusSyncListener {

    private static final String TAG = AbacusSyncListener.class.getName();

    /**
     * Maps each base URI to a deep flag. The map starts empty, so no event passes until entries
     * are added.
     */
    final Map<Uri, Boolean> baseUris = new HashMap<>();

    private final Set<String> requestIds;

    public AbacusSyncListener(final Handler handler, final Set<String> requestIds) {
        this.requestIds = requestIds;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final SyncEvent event) {
        // The only caller of notify, so isLocal is always false in the callbacks.
        notify(event.uri, false);
    }

    protected abstract void onSyncStarted(String requestId, boolean isLocal, Uri baseUri);

    protected abstract void onSyncSucceeded(String requestId, boolean isLocal, Uri baseUri);

    protected abstract void onSyncFailed(String requestId, boolean isLocal, Uri baseUri);

    private void notify(final Uri uri, final boolean fromSync) {
        AbaLog.Companion.d(TAG, "received notification: " + uri);

        final String requestId = AbacusContentProvider.getUriRequestId(uri);

        // skip the notification if no request for the requestid
        if (requestIds != null && !requestIds.contains(requestId)) {
            return;
        }

        // skip the notification if no base uri matches the incoming uri
        boolean uriFound = false;
        for (final Map.Entry<Uri, Boolean> entry : baseUris.entrySet()) {
            final Uri childUri = entry.getKey();
            final Boolean deep = entry.getValue();
            // Rebuilt from scheme, authority and path only, so the requestId and fence query parts
            // do not block a match.
            final Uri notificationUri = new Uri.Builder().scheme(uri.getScheme()).encodedAuthority(uri.getEncodedAuthority()).encodedPath(uri.getEncodedPath()).build();

            if (notificationUri.equals(childUri)) {
                uriFound = true;
                break;
            }

            // The added "/" keeps .../acct from matching .../acct2, while .../acct/inbox still
            // matches.
            if ((deep) && (notificationUri.toString().startsWith(childUri.toString() + "/"))) {
                uriFound = true;
                break;
            }
        }

        if (!uriFound) {
            return;
        }

        switch (AbacusContentProvider.getUriType(uri)) {
            case SYNC_STARTED:
                onSyncStarted(requestId, fromSync, uri);
                break;
            case SYNC_SUCCEEDED:
                onSyncSucceeded(requestId, fromSync, uri);
                break;
            case SYNC_FAILED:
                onSyncFailed(requestId, fromSync, uri);
                break;
        }
    }
}
