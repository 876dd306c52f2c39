package ch.abacus.android.abaclik2.signing

import android.content.Context
import android.util.Base64
import ch.abacus.android.abaclik2.R
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Attachment
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager
import ch.abacus.android.abaclik2.manager.AccountNotFoundException
import ch.abacus.android.abaclik2.manager.ItemManager
import ch.abacus.android.abaclik2.persistence.FileStore
import ch.abacus.android.abaclik2.signing.client.SigningException
import ch.abacus.android.abaclik2.signing.client.api.SignatureApi
import ch.abacus.android.abaclik2.signing.client.api.StorageApi
import ch.abacus.android.abaclik2.sync.impl.common.handler.AbaClikExternalStorageHandler
import ch.abacus.android.abaclik3.base.AbaLog
import org.greenrobot.eventbus.EventBus
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import java.util.Date
import java.util.UUID

/**
 * Puts the files of an item on the signing service's external storage and adds a time-stamped
 * (signed) PDF of them to the item, as a SIGNED_PDF attachment that points to its stored copy.
 */
class PdfSigner : KoinComponent {

    private val itemManager: ItemManager by inject()
    private val fileStore: FileStore by inject()
    private val eventBus: EventBus by inject()

    /**
     * Posted when a file of an item (or its signed PDF) has been stored.
     */
    class UploadFinishedEvent(@JvmField val attachmentId: Long?)

    /**
     * Uploads every file of the item, builds a PDF of them, has it time-stamped and stored, and
     * keeps where each file and the PDF are stored in the item's attachments.
     */
    @Throws(SigningException::class)
    fun persistPdf(context: Context, item: Item) {
        val userId = item.account?.remoteUserId
        val storageApi = StorageApi()
        val signatureApi = SignatureApi()
        var signedPdf: Attachment? = null
        val storedIds = ArrayList<String>()
        for (attachment in item.attachments) {
            if (attachment.deleted) continue
            if (attachment.typeEnum == Attachment.Type.SIGNED_PDF) {
                signedPdf = attachment
                continue
            }
            val file = fileStore.getAttachmentFile(attachment)
            if (file == null || !file.isFile) {
                throw SigningException("missing file of attachment " + attachment.id)
            }
            val mimeType = attachment.mimeType ?: "application/octet-stream"
            val md5 = md5Base64(file)
            val token = storageApi.uploadTokenPost(userId, md5, mimeType, file.name)
                ?: throw SigningException("no upload token for attachment " + attachment.id)
            storageApi.uploadFile(token, md5, file, mimeType)
            val stored = storageApi.persistPost(userId, token.id)
                ?: throw SigningException("attachment " + attachment.id + " not stored")
            attachment.uploadUrl = stored.credentials
            itemManager.update(attachment)
            storedIds.add(stored.id)
            eventBus.post(UploadFinishedEvent(attachment.id))
        }
        if (storedIds.isEmpty()) return

        val pdf = storageApi.buildPdfPost(userId, emptyList(), storedIds)
            ?: throw SigningException("no PDF built")
        val timestamped = signatureApi.timestampPost(userId, pdf.id)
            ?: throw SigningException("PDF " + pdf.id + " not time-stamped")
        val stored = storageApi.persistPost(userId, timestamped.id)
            ?: throw SigningException("PDF " + timestamped.id + " not stored")

        val attachment = signedPdf ?: Attachment().also {
            it.item = item
            it.typeEnum = Attachment.Type.SIGNED_PDF
            it.documentId = UUID.randomUUID().toString()
            it.label = context.getString(R.string.signed_pdf_label)
        }
        attachment.remoteId = timestamped.id
        attachment.uploadUrl = stored.credentials
        attachment.mimeType = "application/pdf"
        attachment.addedAt = Date()
        if (attachment.id == null) {
            itemManager.insert(attachment)
            // The item's cached list is read again, so the entry sent next carries the signed PDF.
            item.resetAttachments()
        } else itemManager.update(attachment)
        AbaLog.d(TAG, "signed PDF of item " + item.id + " stored")
        eventBus.post(UploadFinishedEvent(attachment.id))
    }

    companion object {
        private val TAG = PdfSigner::class.java.name

        /**
         * Only server accounts (Abacus and invoicing) of an environment with a signing service can sign.
         */
        @JvmStatic
        fun isServiceAvailable(context: Context, abaclikAccount: AbaCliKAccount?, abaClikAccountManager: AbaCliKAccountManager, preferenceManager: AbaCliKPreferenceManager?): Boolean {
            if (abaclikAccount == null || abaclikAccount.deleted || !abaclikAccount.typeEnum.remote) {
                return false
            }
            return try {
                !abaClikAccountManager.abaSkySigningUrls.isNullOrEmpty()
            } catch (e: Exception) {
                false
            }
        }

        /**
         * An item needs a signed PDF when it has files (other than a signed PDF).
         */
        @JvmStatic
        fun needsToSign(item: Item?): Boolean =
            item?.attachments?.any { !it.deleted && it.typeEnum != Attachment.Type.SIGNED_PDF } ?: false

        @JvmStatic
        fun isAttachmentOnExternalStorage(attachment: Attachment?): Boolean = attachment?.uploadUrl != null

        /**
         * Asks for a sync of the item's account that stores the files of its items.
         */
        @JvmStatic
        fun startExternalStorageHandler(context: Context, accountManager: AbaCliKAccountManager, preferenceManager: AbaCliKPreferenceManager?, item: Item) {
            if (needsToSign(item) && isServiceAvailable(context, item.account, accountManager, preferenceManager)) {
                try {
                    accountManager.requestSync(context, item.account, AbaClikExternalStorageHandler::class.java)
                } catch (e: AccountNotFoundException) {
                    AbaLog.e(TAG, "cannot store the files of item " + item.id, e)
                }
            }
        }

        private fun md5Base64(file: File): String {
            val digest = MessageDigest.getInstance("MD5")
            FileInputStream(file).use { input ->
                val buffer = ByteArray(8192)
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    digest.update(buffer, 0, n)
                }
            }
            return Base64.encodeToString(digest.digest(), Base64.NO_WRAP)
        }
    }
}
