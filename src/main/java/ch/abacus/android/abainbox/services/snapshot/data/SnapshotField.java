package ch.abacus.android.abainbox.services.snapshot.data;

/**
 * A column of a snapshot; records key their values by {@link #column}.
 */
public class SnapshotField
{
    public String  name;
    public int     column;
    public boolean visible;
}
