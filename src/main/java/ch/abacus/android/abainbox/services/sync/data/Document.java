package ch.abacus.android.abainbox.services.sync.data;

/**
 * An archive document named by a documents link.
 */
public class Document
{
    public String storageId;
    public String documentId;
    public String name;
}
