package ch.abacus.android.abainbox.activities.ess;

/**
 * An entry of the ESS lists. {@link #getTypeId()} tells the adapter and the click handlers what it is.
 */
public abstract class EssItem
{
    public final long id;
    public String     text;

    public EssItem(long id, String text)
    {
        this.id = id;
        this.text = text;
    }

    /**
     * 1 dossier, 2 absences, 3 process, 4 data record section, 5 balances
     */
    public abstract int getTypeId();
}
