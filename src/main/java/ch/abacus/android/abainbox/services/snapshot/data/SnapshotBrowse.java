package ch.abacus.android.abainbox.services.snapshot.data;

import java.io.Serializable;

/**
 * Which records of a snapshot to browse.
 */
public class SnapshotBrowse implements Serializable
{
    public int offset;
    public int limit;
}
