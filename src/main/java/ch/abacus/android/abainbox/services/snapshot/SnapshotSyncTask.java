/*
 * A background job that reads its extras, sets up communication with the account's server, and
 * sends one snapshot request. Create sends a snapshot id and yields a CreateSnapshotEvent. Browse
 * sends a snapshot session and a record range and yields a BrowseSnapshotEvent. Each event gets
 * the account name and the caller id from the extras, so the screen that asked can pick out its
 * own results.
 */
package ch.abacus.android.abainbox.services.snapshot;

import android.content.Context;
import android.os.Bundle;

import ch.abacus.android.abainbox.events.BaseSnapshotEvent;
import ch.abacus.android.abainbox.events.BrowseSnapshotEvent;
import ch.abacus.android.abainbox.events.CreateSnapshotEvent;
import ch.abacus.android.abainbox.services.snapshot.data.SnapshotBrowse;
import ch.abacus.android.abainbox.services.snapshot.response.ResponseBrowseSnapshot;
import ch.abacus.android.abainbox.services.snapshot.response.ResponseCreateSnapshot;
import ch.abacus.android.abainbox.util.BaseSyncTask;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

/**
 * Prompt lists of the process engine: creates a snapshot (a server-side result set) and browses
 * its records. The "Action" extra chooses which; the result carries the caller's id back.
 */
public class SnapshotSyncTask extends BaseSyncTask<BaseSnapshotEvent>
{
    /**
     * The keys are prefixed with the class's simple name, for example
     * "SnapshotSyncTask.createSnapshot", so they stay distinct from other tasks' keys.
     */
    public static final String ACTION_CREATE_SNAPSHOT = SnapshotSyncTask.class.getSimpleName() + ".createSnapshot";
    public static final String ACTION_BROWSE_SNAPSHOT = SnapshotSyncTask.class.getSimpleName() + ".browseSnapshot";
    public static final String EXTRA_CALLER_ID = SnapshotSyncTask.class.getSimpleName() + ".callerId";
    public static final String EXTRA_SNAPSHOT_ID = SnapshotSyncTask.class.getSimpleName() + ".snapshotId";
    public static final String EXTRA_SNAPSHOT_SESSION = SnapshotSyncTask.class.getSimpleName() + ".snapshotSession";
    public static final String EXTRA_BROWSE = SnapshotSyncTask.class.getSimpleName() + ".browse";

    public SnapshotSyncTask(Context context, Bundle extras)
    {
        super(context, extras);
    }

    @Override
    public BaseSnapshotEvent execute(TaskCallbacks taskCallbacks) throws Exception
    {
        super.execute(taskCallbacks);
        Bundle extras = getExtras();
        // The action is read under the literal key "Action", not under one of the constants above.
        // It must equal one of the two ACTION values exactly.
        String action = extras.getString("Action");
        // This must run before either request, because both take the session id and mandant from
        // the returned state.
        CommunicationState state = initCommunication();
        BaseSnapshotEvent result;
        if (ACTION_CREATE_SNAPSHOT.equals(action))
        {
            CreateSnapshotEvent event = new CreateSnapshotEvent();
            // Only the parsed body, the second element of what callServer returns, is kept.
            event.data = callServer(state, m_RequestBuilder.buildCreateSnapshot(state.session.id, state.abaclikAccount.getMandant(),
                    extras.getString(EXTRA_SNAPSHOT_ID)), ResponseCreateSnapshot.class).second;
            result = event;
        }
        else if (ACTION_BROWSE_SNAPSHOT.equals(action))
        {
            SnapshotBrowse browse = (SnapshotBrowse) extras.getSerializable(EXTRA_BROWSE);
            BrowseSnapshotEvent event = new BrowseSnapshotEvent();
            // If the extras hold no browse range, a new SnapshotBrowse with offset 0 and limit 0
            // is sent.
            event.data = callServer(state, m_RequestBuilder.buildBrowseSnapshot(state.session.id, state.abaclikAccount.getMandant(),
                    extras.getString(EXTRA_SNAPSHOT_SESSION), browse != null ? browse : new SnapshotBrowse()), ResponseBrowseSnapshot.class).second;
            result = event;
        }
        else
        {
            // Also reached when the extra is missing; the message then reads "invalid action:
            // null".
            throw new RuntimeException("invalid action: " + action);
        }
        // Set after the branches so that both event types carry the account and caller.
        result.accountName = state.systemAccount.name;
        result.CallerID = extras.getString(EXTRA_CALLER_ID);
        return result;
    }
}
