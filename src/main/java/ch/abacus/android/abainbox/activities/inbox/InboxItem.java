/*
 * Turns the three kinds of inbox entries into one serializable row model. Each from factory copies
 * the source's identity, account, sender and text, and derives the unread flag, state icon and
 * permitted actions, so the list and the screens it opens can work with a single type. Equality
 * and hashing use only Type and Id, so an item rebuilt from a refreshed entry matches the earlier
 * one.
 */
package ch.abacus.android.abainbox.activities.inbox;

import ch.abacus.android.abainbox.data.Message;
import ch.abacus.android.abainbox.data.ProcessInstance;
import ch.abacus.android.abainbox.data.Task;
import ch.abacus.android.abainbox.util.MessageState;
import ch.abacus.android.abainbox.util.TaskState;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * A row of the inbox: a message, a task or a process instance ({@link #Type}, with its local
 * {@link #Id}) and what the list shows and offers for it. Two items are equal when type and id are.
 */
public class InboxItem implements Serializable
{
    /**
     * Holds "Message", "Task" or "ProcessInstance" as set by the from factories. Together with Id
     * it forms the item's identity.
     */
    public String  Type;
    public Long    Id;
    public String  AccountName;
    public Integer mandant;
    public String  idOnServer;
    public Date    Date;
    public String  Subject;
    public String  From;
    public String  Body;
    public String  priority;
    public boolean hasAttachments;
    public boolean isUnread;
    public int     stateDrawable;
    public boolean canReply;
    public boolean canReplyAll;
    public boolean canForward;
    public boolean canAccept;
    public boolean canReject;
    public boolean canComplete;
    public boolean canDelete;

    public static InboxItem from(Message message)
    {
        InboxItem item = new InboxItem();
        item.Type = "Message";
        item.Id = message.getId();
        // AccountName stays null when the entry has no account; the same holds for From when there
        // is no sender.
        item.AccountName = message.getAccount() != null ? message.getAccount().getAndroidAccountId() : null;
        item.mandant = message.getMandant();
        item.idOnServer = message.getIdOnServer();
        item.Date = message.getDate();
        item.Subject = message.getSubject();
        item.From = message.getFrom() != null ? message.getFrom().getFullName() : null;
        item.Body = message.getBody();
        item.hasAttachments = !message.getAttachments().isEmpty();
        item.isUnread = message.getNewUnread();
        // The icon follows the unread flag: unread messages get MessageState.Unread's drawable,
        // read ones get Read's.
        item.stateDrawable = (item.isUnread ? MessageState.Unread : MessageState.Read).getDrawable();
        item.canReply = message.getAllowReply();
        // Reply-all needs reply permission and more than one recipient. With reply allowed, two
        // recipients give true and one recipient gives false.
        item.canReplyAll = message.getAllowReply() && message.getRecipients().size() > 1;
        item.canForward = message.getAllowForward();
        // Messages leave canAccept, canReject, canComplete and priority at their defaults (false,
        // false, false and null).
        item.canDelete = message.getAllowDelete();
        return item;
    }

    public static InboxItem from(Task task)
    {
        InboxItem item = new InboxItem();
        item.Type = "Task";
        item.Id = task.getId();
        item.AccountName = task.getAccount() != null ? task.getAccount().getAndroidAccountId() : null;
        item.mandant = task.getMandant();
        item.idOnServer = task.getIdOnServer();
        item.Date = task.getDate();
        item.Subject = task.getSubject();
        item.From = task.getFrom() != null ? task.getFrom().getFullName() : null;
        item.Body = task.getBody();
        // Only a priority above 1 marks the task urgent. Priority 2 gives "urgent", while 1 or
        // null leaves priority null.
        item.priority = task.getPriority() != null && task.getPriority() > 1 ? "urgent" : null;
        item.hasAttachments = !task.getAttachments().isEmpty();
        TaskState state = TaskState.fromDatabaseValue(task.getState());
        // Only the two unread states count as unread, whether assigned or not. Any other state,
        // including a null one, makes the item read.
        item.isUnread = state == TaskState.UnreadAssigned || state == TaskState.UnreadUnassigned;
        // When the stored state maps to no TaskState, the item gets icon 0 instead of a drawable.
        item.stateDrawable = state != null ? state.getDrawable() : 0;
        item.canReply = task.getAllowReply();
        item.canForward = task.getAllowForward();
        item.canAccept = task.getAllowAccept();
        item.canReject = task.getAllowReject();
        item.canComplete = task.getAllowComplete();
        item.canDelete = task.getAllowDelete();
        return item;
    }

    public static InboxItem from(ProcessInstance instance)
    {
        InboxItem item = new InboxItem();
        item.Type = "ProcessInstance";
        item.Id = instance.getId();
        item.AccountName = instance.getAccount() != null ? instance.getAccount().getAndroidAccountId() : null;
        item.mandant = instance.getCurrentMandant();
        item.idOnServer = instance.getIdOnServer();
        // Instances carry no date: they are listed as of now.
        item.Date = new Date();
        item.Subject = instance.getName();
        // Process instances get no icon (0), no attachments flag and no action flags. Only the
        // unread flag is copied over.
        item.isUnread = instance.getUnread();
        return item;
    }

    /**
     * Marks the item read or unread, with the icon of its new state.
     */
    public void changeState(boolean unread, int drawable)
    {
        isUnread = unread;
        stateDrawable = drawable;
    }

    @Override
    public boolean equals(Object o)
    {
        // instanceof is false for null, so equals(null) returns false. A subclass instance with
        // the same type and id also compares equal.
        if (!(o instanceof InboxItem))
        {
            return false;
        }
        InboxItem other = (InboxItem) o;
        // Objects.equals treats two null Types or two null Ids as equal, so two items with null
        // ids of the same type match each other.
        return Objects.equals(Type, other.Type) && Objects.equals(Id, other.Id);
    }

    @Override
    public int hashCode()
    {
        // Hashes exactly the two fields that equals compares, which keeps HashSet and HashMap
        // lookups consistent with equality.
        return Objects.hash(Type, Id);
    }
}
