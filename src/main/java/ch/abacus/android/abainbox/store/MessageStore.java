/*
 * Stores messages received from the server with their addresses and attachment headers, and tracks
 * which ones are new. saveServerItem creates or updates one message and returns an added or
 * updated event for it; addresses and attachments are written only on creation. Downloaded content
 * goes to MessagingFileStore, and the header row then records the file name and size. Rows are
 * tied to a message through an owner type: TYPE for recipients and attachments, "From" for the
 * sender.
 */
package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.Address;
import ch.abacus.android.abainbox.data.AddressDao;
import ch.abacus.android.abainbox.data.Message;
import ch.abacus.android.abainbox.data.MessageDao;
import ch.abacus.android.abainbox.data.MessagingAttachment;
import ch.abacus.android.abainbox.data.MessagingAttachmentDao;
import ch.abacus.android.abainbox.events.InboxItemAddedEvent;
import ch.abacus.android.abainbox.events.InboxItemUpdatedEvent;
import ch.abacus.android.abainbox.services.sync.data.AddressItem;
import ch.abacus.android.abainbox.services.sync.data.MessagingItem;
import ch.abacus.android.abainbox.util.AttachmentType;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;
import org.koin.java.KoinJavaComponent;

/**
 * Messages of the inbox with their sender, recipients and attachments. Attachment contents are
 * kept in the {@link MessagingFileStore}.
 */
public class MessageStore extends AbstractMessagingStore<Message>
{
    /**
     * Used as the owner type of recipient addresses and attachment headers, as the event type and
     * as the default message type.
     */
    public static final String TYPE = "Message";

    public MessageStore(DaoSession daoSession, EventBus eventBus)
    {
        super(daoSession, eventBus, Message.class);
    }

    @Override
    public Message load(Long id)
    {
        return m_DaoSession.getMessageDao().load(id);
    }

    @Override
    public List<Message> loadAll(Long accountId)
    {
        QueryBuilder<Message> query = m_DaoSession.getMessageDao().queryBuilder();
        // A null account id lists the messages of all accounts; the newest date comes first.
        if (accountId != null)
        {
            query.where(MessageDao.Properties.AccountId.eq(accountId));
        }
        return query.orderDesc(MessageDao.Properties.Date).list();
    }

    @Override
    public Message loadByServerId(AbaCliKAccount account, String serverId)
    {
        return m_DaoSession.getMessageDao().queryBuilder().where(MessageDao.Properties.AccountId.eq(account.getId()),
                MessageDao.Properties.IdOnServer.eq(serverId)).limit(1).unique();
    }

    /**
     * New messages come in unread with their attachments marked for download; known ones take the
     * server's text and rights.
     */
    @Override
    protected Object saveServerItem(AbaCliKAccount account, MessagingItem item)
    {
        Message message = loadByServerId(account, item.id);
        boolean isNew = message == null;
        // A message not yet stored starts with its new-unread flag set, which getNewMessages and
        // getUnreadCount select on.
        if (isNew)
        {
            message = new Message();
            message.setAccount(account);
            message.setIdOnServer(item.id);
            message.setNewUnread(true);
        }
        // Falls back to the account's mandant and to TYPE when the item leaves them null; e.g. an
        // item without a mandant on an account of mandant 7 stores 7.
        message.setMandant(item.mandant != null ? item.mandant : account.getMandant());
        message.setType(item.type != null ? item.type : TYPE);
        message.setSubject(item.subject);
        message.setBody(item.body);
        message.setDate(item.date);
        message.setAllowReply(item.allowReply);
        message.setAllowDelete(item.allowDelete);
        message.setAllowForward(item.allowForward);
        // Saved before the addresses, so a new message already has the key they use as owner id.
        insertOrReplace(message);
        // A known message keeps the addresses and attachments it got when first saved; only its
        // text, date and rights change.
        if (isNew)
        {
            if (item.from != null)
            {
                // The sender is stored with owner type "From", and its key is written back to the
                // message with a second update.
                message.setFromId(insertAddress(account, message.getId(), "From", item.from.guid, item.from.name, item.from.fullName).getId());
                update(message);
            }
            for (AddressItem recipient : item.recipients)
            {
                insertAddress(account, message.getId(), TYPE, recipient.guid, recipient.name, recipient.fullName);
            }
            for (MessagingItem.Attachment attachment : item.attachments)
            {
                // Attachments whose object type AttachmentType cannot map are not stored.
                AttachmentType type = AttachmentType.fromObjectType(attachment.objectType);
                if (type != null)
                {
                    // The last argument is true here and false in insertAttachmentFromDocuments,
                    // whose content is stored at once.
                    insertAttachmentHeader(account, message.getId(), TYPE, attachment.index, attachment.name, type.dbValue, true);
                }
            }
            return new InboxItemAddedEvent(TYPE, message.getId());
        }
        return new InboxItemUpdatedEvent(TYPE, message.getId());
    }

    public List<MessagingAttachment> loadAttachmentsToDownload()
    {
        // Selects the attachments of messages that are marked for download, across all accounts.
        return m_DaoSession.getMessagingAttachmentDao().queryBuilder().where(MessagingAttachmentDao.Properties.OwnerType.eq(TYPE),
                MessagingAttachmentDao.Properties.Download.eq(true)).list();
    }

    /**
     * Keeps the downloaded content of the attachment; it is no longer marked for download.
     */
    public void insertAttachment(MessagingAttachment attachment, byte[] content)
    {
        File file = KoinJavaComponent.get(MessagingFileStore.class).storeData(attachment.getAccount(), content);
        attachment.setDataFileName(file.getName());
        // The size is the byte length of the content, and clearing the flag takes the attachment
        // out of loadAttachmentsToDownload.
        attachment.setSize((long) content.length);
        attachment.setDownload(false);
        m_DaoSession.getMessagingAttachmentDao().insertOrReplace(attachment);
    }

    /**
     * Adds an archive document fetched for a documents link as an attachment of its own.
     */
    public void insertAttachmentFromDocuments(Message message, String name, byte[] data)
    {
        // Example: "Report.PDF" lowercases to "report.pdf" and becomes a PDF attachment; a null
        // name or any other ending becomes a plain file.
        int type = name != null && name.toLowerCase().endsWith(".pdf") ? AttachmentType.PDF.dbValue : AttachmentType.File.dbValue;
        // The index is the current number of attachments, so a message with two attachments gives
        // the new one index 2.
        MessagingAttachment attachment = insertAttachmentHeader(message.getAccount(), message.getId(), TYPE, message.getAttachments().size(), name, type, false);
        insertAttachment(attachment, data);
    }

    /**
     * @return the messages not yet announced to the user
     */
    public List<Message> getNewMessages()
    {
        // Spans all accounts; getUnreadCount counts the same flag.
        return m_DaoSession.getMessageDao().queryBuilder().where(MessageDao.Properties.NewUnread.eq(true)).list();
    }

    /**
     * @param accountId null for all accounts
     */
    public long getUnreadCount(Long accountId)
    {
        QueryBuilder<Message> query = m_DaoSession.getMessageDao().queryBuilder().where(MessageDao.Properties.NewUnread.eq(true));
        if (accountId != null)
        {
            query.where(MessageDao.Properties.AccountId.eq(accountId));
        }
        return query.count();
    }

    /**
     * Clears the flag of each new message in one transaction, which also brings getUnreadCount
     * down to zero.
     */
    public void clearNewMessages()
    {
        runInTx(() -> {
            for (Message message : getNewMessages())
            {
                message.setNewUnread(false);
                update(message);
            }
        });
    }

    @Override
    public void deleteAllDataForAccount(AbaCliKAccount account)
    {
        runInTx(() -> {
            // Bulk deletes bypass the session's identity scope, which is why the session is
            // cleared at the end, so no deleted entity stays cached.
            m_DaoSession.getMessagingAttachmentDao().queryBuilder().where(MessagingAttachmentDao.Properties.AccountId.eq(account.getId()),
                    MessagingAttachmentDao.Properties.OwnerType.eq(TYPE)).buildDelete().executeDeleteWithoutDetachingEntities();
            for (Message message : loadAll(account.getId()))
            {
                // Removes the sender and recipient addresses of each message before the message
                // itself.
                m_DaoSession.getAddressDao().queryBuilder().where(AddressDao.Properties.OwnerId.eq(message.getId()),
                        AddressDao.Properties.OwnerType.in(TYPE, "From")).buildDelete().executeDeleteWithoutDetachingEntities();
                delete(message);
            }
        });
        m_DaoSession.clear();
    }
}
