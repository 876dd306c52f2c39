package ch.abacus.android.abainbox.activities.editor;

import android.net.Uri;

/**
 * A file the user attaches to a new message or task, by its content URI. It is sent with the
 * outbox command under {@link #uuid}.
 */
public class UriAttachment
{
    public String uri;
    public String name;
    public String mimeType;
    public Long   size;
    public String uuid;

    public UriAttachment(Uri uri, String name, String mimeType, Long size, String uuid)
    {
        this.uri = uri.toString();
        this.name = name;
        this.mimeType = mimeType;
        this.size = size;
        this.uuid = uuid;
    }

    public Uri getUri()
    {
        return Uri.parse(uri);
    }
}
