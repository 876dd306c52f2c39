/*
 * Result of SnapshotSyncTask's browse action, with the server's records in data.
 */
package ch.abacus.android.abainbox.events;

import ch.abacus.android.abainbox.services.snapshot.response.ResponseBrowseSnapshot;

public class BrowseSnapshotEvent extends BaseSnapshotEvent
{
    public ResponseBrowseSnapshot data;
}
