/*
 * Queries and deletes Attachment rows through a caller-supplied greenDAO session, by remote id, by
 * owning item, or by item plus file name. The bulk delete bypasses the session cache and then
 * clears the whole session.
 */
package ch.abacus.android.abaclik3.db

import ch.abacus.android.abaclik2.data.Attachment
import ch.abacus.android.abaclik2.data.AttachmentDao
import ch.abacus.android.abaclik2.data.DaoSession

object DBHelperAttachment {

    /**
     * unique returns null when nothing matches and throws if more than one row has this remote id.
     */
    fun getAttachmentToRemoteId(daoSession: DaoSession, remoteId: String): Attachment? {
        return daoSession.attachmentDao
            .queryBuilder()
            .apply {
                where(AttachmentDao.Properties.RemoteId.eq(remoteId))
            }
            .unique()
    }

    /**
     * Only signed PDFs not flagged as deleted are returned for the item; `in` with a single value
     * acts as equality.
     */
    fun getAttachmentsToSync(daoSession: DaoSession, itemId: Long): List<Attachment> {
        return daoSession.attachmentDao
            .queryBuilder()
            .apply {
                where(
                    AttachmentDao.Properties.ItemId.`in`(itemId),
                    AttachmentDao.Properties.Deleted.notEq(true),
                    AttachmentDao.Properties.Type.eq(Attachment.Type.SIGNED_PDF.id)
                )
            }
            .list()
    }

    fun deleteAllAttachmentsToItem(daoSession: DaoSession, itemId: Long) {
        val queryBuilder = daoSession.queryBuilder(Attachment::class.java)
        queryBuilder.where(AttachmentDao.Properties.ItemId.eq(itemId))
        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities()
        // The bulk delete leaves cached entities in the identity scope, so clearing stops later
        // reads from returning removed rows; it evicts the cached entities of every DAO, not just
        // attachments.
        daoSession.clear()
    }

    fun getAttachmentToItemWithName(
        daoSession: DaoSession,
        itemId: Long,
        name: String
    ): Attachment? {
        // unique throws if two attachments of the item share this file name.
        return daoSession.attachmentDao
            .queryBuilder()
            .apply {
                where(
                    AttachmentDao.Properties.ItemId.eq(itemId),
                    AttachmentDao.Properties.File.eq(name)
                )
            }
            .unique()
    }
}
