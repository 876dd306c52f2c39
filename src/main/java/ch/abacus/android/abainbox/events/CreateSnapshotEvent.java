/*
 * Result of SnapshotSyncTask's create action, with the server's answer in data.
 */
package ch.abacus.android.abainbox.events;

import ch.abacus.android.abainbox.services.snapshot.response.ResponseCreateSnapshot;

public class CreateSnapshotEvent extends BaseSnapshotEvent
{
    public ResponseCreateSnapshot data;
}
