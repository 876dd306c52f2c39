/*
 * Loads attachment headers by key and deletes all of an account's headers, whatever kind of item
 * owns them.
 */
package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.MessagingAttachment;
import ch.abacus.android.abainbox.data.MessagingAttachmentDao;

import org.greenrobot.eventbus.EventBus;

/**
 * Attachment headers of messages and tasks.
 */
public class AttachmentStore extends AbstractStore<MessagingAttachment>
{
    public AttachmentStore(DaoSession daoSession, EventBus eventBus)
    {
        super(daoSession, eventBus);
    }

    @Override
    public MessagingAttachment load(Long id)
    {
        return m_DaoSession.getMessagingAttachmentDao().load(id);
    }

    @Override
    public void deleteAllDataForAccount(AbaCliKAccount account)
    {
        // Filters on the account only, unlike MessageStore, which also matches the owner type;
        // each row goes through the inherited delete.
        for (MessagingAttachment attachment : m_DaoSession.getMessagingAttachmentDao().queryBuilder()
                .where(MessagingAttachmentDao.Properties.AccountId.eq(account.getId())).list())
        {
            delete(attachment);
        }
    }
}
