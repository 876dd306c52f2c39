/*
 * Runs a batch of sync requests as a background task and waits until the worker has finished them.
 * It returns false at once when no network is available. The requests are merged per account, each
 * syncable one gets a fresh request id, and all of them go to AbacusSyncWorker.schedule, whose
 * future execute blocks on. While it waits, the task is registered on the Koin EventBus, so sync
 * messages tagged with one of its own request ids are shown in the calling activity.
 */
package ch.abacus.android.abaclik2.sync;

import android.app.Activity;
import android.content.Context;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.base.BaseTask;
import ch.abacus.android.client.AbacusConnector;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.message.LogMessage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.koin.java.KoinJavaComponent;

public class AbacusSyncTask extends BaseTask<Boolean> {

    private static final String TAG = AbacusSyncTask.class.getName();
    protected AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
    public AbaClikNotificationManager notificationManager = KoinJavaComponent.get(AbaClikNotificationManager.class);
    protected EventBus eventBus = KoinJavaComponent.get(EventBus.class);

    protected final List<SyncRequest> syncRequests;

    /**
     * Maps each generated request id to its request; execute fills it and the event handler reads
     * it to tell this task's messages from others.
     */
    private final Map<String, SyncRequest> scheduledSyncRequests = new HashMap<>();

    public AbacusSyncTask(Context context, List<SyncRequest> syncRequests) {
        super(context);
        this.syncRequests = syncRequests;
    }
    public AbacusSyncTask(Context context, SyncRequest...syncRequests) {
        this(context, Arrays.asList(syncRequests));
    }

    @Override
    public Boolean execute(TaskCallbacks callbacks) throws Exception {

        if (!AbacusConnector.isNetworkAvailable(getContext())) {
            // The error is only shown when the task was started from an activity; otherwise the
            // task just returns false.
            if (getContext() instanceof Activity) {
                notificationManager.newMessage()
                        .fromActivity((Activity) getContext())
                        .withLevel(LogMessage.Level.ERROR)
                        .withTitle(R.string.error_sync_failed)
                        .withMessage(R.string.error_no_network)
                        .show();
            }

            return false;
        }

        AbaLog.Companion.d(TAG, "Starting sync for " + syncRequests.size() + " requests");

        // Registered before scheduling so no message for a request id is missed, and unregistered
        // in finally even when waiting fails.
        eventBus.register(this);
        try {
            for (SyncRequest request: SyncRequest.merge(syncRequests).values()) {
                // Null entries and requests whose system account is not syncable are left out and
                // get no request id.
                if (request != null && accountManager.isSyncable(request.getSystemAccount())) {
                    final String requestId = AbacusContentProvider.createRequestId();
                    // The id travels in the request's extras, so messages raised during that sync
                    // can be traced back to this task.
                    request.putGlobalExtra(AbacusAccountSync.EXTRAS_SYNC_REQUEST_ID, requestId);
                    scheduledSyncRequests.put(requestId, request);
                }
            }

            // schedule returns null when it gets no requests, so it is only called with at least
            // one.
            if (!scheduledSyncRequests.isEmpty()) {
                // get() blocks this task's thread until every scheduled request has finished; its
                // combined result is not used, and the task reports true either way.
                AbacusSyncWorker.schedule(getContext(), scheduledSyncRequests.values()).get();
            }
        } finally {
            eventBus.unregister(this);
        }

        AbaLog.Companion.d(TAG, "Sync requests " + Arrays.toString(scheduledSyncRequests.keySet().toArray()) + " finished");
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AbacusAccountSync.SyncMessage syncMessage) {
        String requestId = syncMessage.requestId;
        if (requestId != null) {
            boolean shouldShowDialog = scheduledSyncRequests.containsKey(requestId);
            if (shouldShowDialog && getContext() instanceof Activity) {
                notificationManager.newMessage(syncMessage)
                        .fromActivity((Activity) getContext())
                        .show();
            }
        }
    }
}
