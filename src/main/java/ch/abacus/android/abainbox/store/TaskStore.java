/*
 * Turns tasks received from the server into greenDAO entities and keeps them, their addresses and
 * their attachment headers together per account. saveServerItem is the sync entry point: it
 * upserts the Task and, only for a new task, adds the sender address, recipient addresses and
 * attachment headers, then returns an added or updated event object. Attachments waiting for
 * content are listed by loadAttachmentForDownload and filled by insertAttachment, which writes the
 * bytes through the MessagingFileStore. The NewUnread flag marks tasks not yet announced and is
 * reset by clearNewTasks, while deleteAllDataForAccount removes attachments, addresses and tasks
 * of one account.
 */
package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.Address;
import ch.abacus.android.abainbox.data.AddressDao;
import ch.abacus.android.abainbox.data.Task;
import ch.abacus.android.abainbox.data.TaskDao;
import ch.abacus.android.abainbox.data.MessagingAttachment;
import ch.abacus.android.abainbox.data.MessagingAttachmentDao;
import ch.abacus.android.abainbox.events.InboxItemAddedEvent;
import ch.abacus.android.abainbox.events.InboxItemUpdatedEvent;
import ch.abacus.android.abainbox.services.sync.data.AddressItem;
import ch.abacus.android.abainbox.services.sync.data.MessagingItem;
import ch.abacus.android.abainbox.util.AttachmentType;
import ch.abacus.android.abainbox.util.TaskState;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;
import org.koin.java.KoinJavaComponent;

/**
 * Tasks of the inbox with their sender, recipients and attachments. Attachment contents are
 * kept in the {@link MessagingFileStore}.
 */
public class TaskStore extends AbstractMessagingStore<Task>
{
    /**
     * Owner type written on task attachments and recipient addresses, and the task type used when
     * the server sends none; the sender's address uses "From" instead.
     */
    public static final String TYPE = "Task";

    public TaskStore(DaoSession daoSession, EventBus eventBus)
    {
        super(daoSession, eventBus, Task.class);
    }

    @Override
    public Task load(Long id)
    {
        return m_DaoSession.getTaskDao().load(id);
    }

    @Override
    public List<Task> loadAll(Long accountId)
    {
        QueryBuilder<Task> query = m_DaoSession.getTaskDao().queryBuilder();
        // A null accountId leaves the query unfiltered, so tasks of every account are returned,
        // newest date first.
        if (accountId != null)
        {
            query.where(TaskDao.Properties.AccountId.eq(accountId));
        }
        return query.orderDesc(TaskDao.Properties.Date).list();
    }

    @Override
    public Task loadByServerId(AbaCliKAccount account, String serverId)
    {
        // limit(1) lets unique() return the first match or null instead of failing when the server
        // id occurs more than once for the account.
        return m_DaoSession.getTaskDao().queryBuilder().where(TaskDao.Properties.AccountId.eq(account.getId()),
                TaskDao.Properties.IdOnServer.eq(serverId)).limit(1).unique();
    }

    /**
     * New tasks come in unread with their attachments marked for download; known ones take the
     * server's text and rights.
     */
    @Override
    protected Object saveServerItem(AbaCliKAccount account, MessagingItem item)
    {
        Task task = loadByServerId(account, item.id);
        // Matching is by account and server id, so the same server id under two accounts yields
        // two tasks; only a new task gets the NewUnread flag, and updates leave it as it is.
        boolean isNew = task == null;
        if (isNew)
        {
            task = new Task();
            task.setAccount(account);
            task.setIdOnServer(item.id);
            task.setNewUnread(true);
        }
        // A missing mandant falls back to the account's, a missing type to TYPE.
        task.setMandant(item.mandant != null ? item.mandant : account.getMandant());
        task.setType(item.type != null ? item.type : TYPE);
        task.setSubject(item.subject);
        task.setBody(item.body);
        task.setDate(item.date);
        task.setAllowReply(item.allowReply);
        task.setAllowDelete(item.allowDelete);
        task.setAllowAccept(item.allowAccept);
        task.setAllowReject(item.allowReject);
        task.setAllowComplete(item.allowComplete);
        task.setAllowForward(item.allowForward);
        task.setCommand(item.command);
        task.setPriority(item.priority);
        task.setStartDate(item.startDate);
        task.setDueDate(item.dueDate);
        // The state is only overwritten when the server sends one, so a known task keeps its local
        // state through a sync without state; a new task without state starts as UnreadAssigned.
        if (isNew || item.state != null)
        {
            task.setState(item.state != null ? item.state : TaskState.UnreadAssigned.getDatabaseValue());
        }
        // Must run before the children below are added, because they use task.getId(), which a new
        // entity only gets when it is inserted.
        insertOrReplace(task);
        if (isNew)
        {
            if (item.from != null)
            {
                task.setFromId(insertAddress(account, task.getId(), "From", item.from.guid, item.from.name, item.from.fullName).getId());
                // The address can only be created once the task has an id, so the task is written
                // a second time to store the FromId.
                update(task);
            }
            // Recipients and attachments are only added for new tasks; for a known task the
            // existing ones stay unchanged.
            for (AddressItem recipient : item.recipients)
            {
                insertAddress(account, task.getId(), TYPE, recipient.guid, recipient.name, recipient.fullName);
            }
            for (MessagingItem.Attachment attachment : item.attachments)
            {
                AttachmentType type = AttachmentType.fromObjectType(attachment.objectType);
                // Object types AttachmentType does not know are skipped; known ones get a header
                // only, marked for download, with no content yet.
                if (type != null)
                {
                    insertAttachmentHeader(account, task.getId(), TYPE, attachment.index, attachment.name, type.dbValue, true);
                }
            }
            // The event is returned, not posted here.
            return new InboxItemAddedEvent(TYPE, task.getId());
        }
        return new InboxItemUpdatedEvent(TYPE, task.getId());
    }

    public List<MessagingAttachment> loadAttachmentForDownload()
    {
        // Covers task attachments of all accounts that still wait for their content.
        return m_DaoSession.getMessagingAttachmentDao().queryBuilder().where(MessagingAttachmentDao.Properties.OwnerType.eq(TYPE),
                MessagingAttachmentDao.Properties.Download.eq(true)).list();
    }

    /**
     * Keeps the downloaded content of the attachment; it is no longer marked for download.
     */
    public void insertAttachment(MessagingAttachment attachment, byte[] content)
    {
        // The content goes into a file; the row keeps only the file's name and the byte count, and
        // insertOrReplace writes over the existing header row by its key.
        File file = KoinJavaComponent.get(MessagingFileStore.class).storeData(attachment.getAccount(), content);
        attachment.setDataFileName(file.getName());
        attachment.setSize((long) content.length);
        attachment.setDownload(false);
        m_DaoSession.getMessagingAttachmentDao().insertOrReplace(attachment);
    }

    /**
     * Adds an archive document fetched for a documents link as an attachment of its own.
     */
    public void insertAttachmentFromDocuments(Task task, String name, byte[] data)
    {
        // PDF is chosen only by a ".pdf" suffix in any case: "Report.PDF" becomes PDF, while
        // "scan.jpg" or a null name becomes File.
        int type = name != null && name.toLowerCase().endsWith(".pdf") ? AttachmentType.PDF.dbValue : AttachmentType.File.dbValue;
        // The new index is the current attachment count, e.g. 3 for a task with three attachments;
        // it is not marked for download because insertAttachment stores the content right after.
        MessagingAttachment attachment = insertAttachmentHeader(task.getAccount(), task.getId(), TYPE, task.getAttachments().size(), name, type, false);
        insertAttachment(attachment, data);
    }

    /**
     * @return the tasks not yet announced to the user
     */
    public List<Task> getNewTasks()
    {
        // Flagged tasks of all accounts, with no ordering.
        return m_DaoSession.getTaskDao().queryBuilder().where(TaskDao.Properties.NewUnread.eq(true)).list();
    }

    /**
     * @param accountId null for all accounts
     */
    public long getUnreadCount(Long accountId)
    {
        // Both unread states count, assigned and unassigned; every other state is left out.
        QueryBuilder<Task> query = m_DaoSession.getTaskDao().queryBuilder().where(TaskDao.Properties.State.in(
                TaskState.UnreadAssigned.getDatabaseValue(), TaskState.UnreadUnassigned.getDatabaseValue()));
        if (accountId != null)
        {
            query.where(TaskDao.Properties.AccountId.eq(accountId));
        }
        return query.count();
    }

    public void clearNewTasks()
    {
        runInTx(() -> {
            // The flagged tasks are loaded inside the same runInTx block that clears them and
            // writes each one back.
            for (Task task : getNewTasks())
            {
                task.setNewUnread(false);
                update(task);
            }
        });
    }

    @Override
    public void deleteAllDataForAccount(AbaCliKAccount account)
    {
        runInTx(() -> {
            // Attachments go in one bulk delete by account and owner type; addresses are deleted
            // per task by owner id, covering both recipient (TYPE) and sender ("From") rows.
            m_DaoSession.getMessagingAttachmentDao().queryBuilder().where(MessagingAttachmentDao.Properties.AccountId.eq(account.getId()),
                    MessagingAttachmentDao.Properties.OwnerType.eq(TYPE)).buildDelete().executeDeleteWithoutDetachingEntities();
            for (Task task : loadAll(account.getId()))
            {
                m_DaoSession.getAddressDao().queryBuilder().where(AddressDao.Properties.OwnerId.eq(task.getId()),
                        AddressDao.Properties.OwnerType.in(TYPE, "From")).buildDelete().executeDeleteWithoutDetachingEntities();
                delete(task);
            }
        });
        // The bulk deletes leave cached entities in the identity scope, so the session is cleared
        // once the block has run.
        m_DaoSession.clear();
    }
}
