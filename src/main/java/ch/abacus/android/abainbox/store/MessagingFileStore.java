package ch.abacus.android.abainbox.store;

import android.content.Context;

/**
 * Files of messages and tasks: attachments and archive documents.
 */
public class MessagingFileStore extends AbstractFileStore
{
    public MessagingFileStore(Context context)
    {
        super(context, "messaging");
    }
}
