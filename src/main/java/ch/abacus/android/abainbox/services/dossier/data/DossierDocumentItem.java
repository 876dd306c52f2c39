package ch.abacus.android.abainbox.services.dossier.data;

import java.util.Date;

/**
 * A document of an ESS dossier as the server lists it.
 */
public class DossierDocumentItem
{
    public String storageId;
    public String documentId;
    public String name;
    public Date   modificationDate;
}
