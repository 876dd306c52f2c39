/*
 * Holds one message or task as it comes from the server's listing: identity, texts, state,
 * priority, dates and read status. The allow flags tell which actions the user may take on it. The
 * sender and recipients are address book entries, and the attachments are headers only.
 */
package ch.abacus.android.abainbox.services.sync.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A message or a task as the server lists it.
 */
public class MessagingItem
{
    public String            id;
    public Integer           mandant;
    public String            type;
    public String            subject;
    public String            body;
    public String            command;
    public String            state;
    public Integer           priority;
    public Date              date;
    public Date              startDate;
    public Date              dueDate;
    public boolean           unread;
    public boolean           allowReply;
    public boolean           allowDelete;
    public boolean           allowAccept;
    public boolean           allowReject;
    public boolean           allowComplete;
    public boolean           allowForward;
    public AddressItem       from;
    /**
     * Both lists start empty, so an item built without them holds empty lists rather than null.
     */
    public List<AddressItem> recipients  = new ArrayList<>();
    public List<Attachment>  attachments = new ArrayList<>();

    /**
     * An attachment header; its content is fetched by index.
     */
    public static class Attachment
    {
        /**
         * Index used to fetch this attachment's content.
         */
        public int    index;
        public String name;
        public String objectType;
    }
}
