package ch.abacus.android.abainbox.activities.peng.showpromptlist;

/**
 * User interface description of a "ShowPromptList" step: the snapshot whose records the user
 * chooses from.
 */
public class ShowPromptList
{
    public String SnapshotId;
    public String Title;
}
