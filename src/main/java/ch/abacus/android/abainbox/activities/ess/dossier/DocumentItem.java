package ch.abacus.android.abainbox.activities.ess.dossier;

import ch.abacus.android.abainbox.data.DossierDocument;

/**
 * A document of the dossier list.
 */
public class DocumentItem
{
    public final DossierDocument document;

    public DocumentItem(DossierDocument document)
    {
        this.document = document;
    }
}
