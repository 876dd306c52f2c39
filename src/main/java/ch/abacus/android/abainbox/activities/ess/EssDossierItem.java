package ch.abacus.android.abainbox.activities.ess;

/**
 * A dossier with the number of its documents.
 */
public class EssDossierItem extends EssItem
{
    public final long documentCount;

    public EssDossierItem(long id, String name, long documentCount)
    {
        super(id, name);
        this.documentCount = documentCount;
    }

    @Override
    public int getTypeId()
    {
        return 1;
    }
}
