package ch.abacus.android.abainbox.services.sync.requestdata;

import ch.abacus.android.abainbox.activities.editor.UriAttachment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What the user did with a message or task, kept in an outbox until the upload sync sends it.
 * The attached files are sent along as parts named by their uuid.
 */
public class RequestDataWithAttachments
{
    public String              command;
    public Integer             mandant;
    public String              type;
    public String              item;
    public String              reference;
    public String              subject;
    public String              body;
    public Boolean             receipt;
    public Boolean             allowReply;
    public Date                date;
    public String              operation;
    public List<String>        recipients  = new ArrayList<>();
    public List<UriAttachment> attachments = new ArrayList<>();
}
