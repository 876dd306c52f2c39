package ch.abacus.android.abainbox.services.sync.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of a "DocumentsLink" attachment: archive documents to fetch one by one.
 */
public class DocumentsLink
{
    public List<Document> documents = new ArrayList<>();
}
