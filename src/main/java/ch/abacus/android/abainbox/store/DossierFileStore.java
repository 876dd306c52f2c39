package ch.abacus.android.abainbox.store;

import android.content.Context;

/**
 * Downloaded documents of the ESS dossiers.
 */
public class DossierFileStore extends AbstractFileStore
{
    public DossierFileStore(Context context)
    {
        super(context, "dossier");
    }
}
