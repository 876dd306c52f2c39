package ch.abacus.android.abainbox.events;

/**
 * A dossier document has been downloaded (or could not be, see {@link #error}).
 */
public class FetchDocumentEvent extends BaseAccountEvent
{
    public String storageId;
    public String documentId;
}
