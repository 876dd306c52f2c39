package ch.abacus.android.abainbox.activities.ess;

/**
 * The entry that opens the balance overview.
 */
public class EssBalancesItem extends EssItem
{
    public EssBalancesItem(String text)
    {
        super(0, text);
    }

    @Override
    public int getTypeId()
    {
        return 5;
    }
}
