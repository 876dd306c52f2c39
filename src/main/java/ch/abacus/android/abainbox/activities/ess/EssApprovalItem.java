package ch.abacus.android.abainbox.activities.ess;

/**
 * The entry that opens the absences.
 */
public class EssApprovalItem extends EssItem
{
    public EssApprovalItem(String text)
    {
        super(0, text);
    }

    @Override
    public int getTypeId()
    {
        return 2;
    }
}
