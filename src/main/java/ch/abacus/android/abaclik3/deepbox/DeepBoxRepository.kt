/*
 * Gives callers one entry point to DeepBox data and to a per-account list of offline files. Nearly
 * every suspend method hands its arguments unchanged to the injected DeepBoxApiHelper and returns
 * that helper's result. The offline-file methods instead read and write through
 * DeepBoxOfflineFilesHandler, keyed by the current account's DeepBox id. The account and
 * preference managers are Koin lazy injections, so they resolve on first use. Real logic exists
 * only in uploadOfflineFile. It builds a request body from a stored file and routes it either to
 * the DeepBox queue or, through uploadFileToAbacusBackend, to the current Abacus account's queue.
 */
package ch.abacus.android.abaclik3.deepbox

import android.content.Context

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.api.abacus.abacusdeepbox.models.QueueData
import ch.abacus.android.abaclik3.api.abacus.abacusdeepbox.network.AbacusDeepBoxApiClient
import ch.abacus.android.abaclik3.api.abacus.abacusdeepbox.network.AbacusDeepBoxApiHelper
import ch.abacus.android.abaclik3.deepbox.models.Box
import ch.abacus.android.abaclik3.deepbox.models.BoxData
import ch.abacus.android.abaclik3.deepbox.models.Comment
import ch.abacus.android.abaclik3.deepbox.models.CommentData
import ch.abacus.android.abaclik3.deepbox.models.ContentData
import ch.abacus.android.abaclik3.deepbox.models.LocalDeepBoxFile
import ch.abacus.android.abaclik3.deepbox.models.Node
import ch.abacus.android.abaclik3.deepbox.models.NodeInfo
import ch.abacus.android.abaclik3.deepbox.models.NodeMove
import ch.abacus.android.abaclik3.deepbox.models.NodeUpdate
import ch.abacus.android.abaclik3.deepbox.models.Path
import ch.abacus.android.abaclik3.deepbox.models.SearchData
import ch.abacus.android.abaclik3.deepbox.models.Share
import ch.abacus.android.abaclik3.deepbox.models.ShareAdd
import ch.abacus.android.abaclik3.deepbox.models.ShareData
import ch.abacus.android.abaclik3.deepbox.models.Tuple
import ch.abacus.android.abaclik3.deepbox.network.DeepBoxApiHelper
import ch.abacus.android.abaclik3.deepbox.network.ProgressRequestBody
import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxOfflineFilesHandler
import ch.abacus.android.abaclik3.libs.helpers.DocScanner

import java.io.File

import okhttp3.MultipartBody

import org.koin.core.KoinComponent
import org.koin.core.inject

import retrofit2.Response

class DeepBoxRepository(
    private val deepBoxApiHelper: DeepBoxApiHelper,
    val context: Context,
    val deepBoxAccountId: Long
) : KoinComponent {

    private val accountManager: AbaCliKAccountManager by inject()
    private val preferenceManager: AbaCliKPreferenceManager by inject()

    fun getDeepBoxOfflineFiles(): ArrayList<LocalDeepBoxFile> {
        // If there is no current account or it has no DeepBox account, the id falls back to 0, and
        // the handler is asked for the list stored under that id.
        val currentAccountId = accountManager.currentAccount?.deepboxAccount?.id ?: 0
        return DeepBoxOfflineFilesHandler.getDeepBoxOfflineFilesToAccount(context, currentAccountId)
    }

    /**
     * Stores the item under the same per-account key that getDeepBoxOfflineFiles reads, with the
     * same fallback to 0, so the two stay consistent.
     */
    fun addQueueItem(item: LocalDeepBoxFile) {
        val currentAccountId = accountManager.currentAccount?.deepboxAccount?.id ?: 0
        DeepBoxOfflineFilesHandler.addItemToDeepBoxOfflineFiles(
            item,
            currentAccountId,
            context
        )
    }

    /**
     * Removal uses the current account at call time, so switching accounts between adding and
     * deleting targets a different list.
     */
    fun deleteOfflineFile(item: LocalDeepBoxFile) {
        val currentAccountId = accountManager.currentAccount?.deepboxAccount?.id ?: 0
        DeepBoxOfflineFilesHandler.removeFileFromDeepBoxOfflineFiles(
            item,
            currentAccountId,
            context
        )
    }

    /**
     * From here on, every method except uploadOfflineFile and uploadFileToAbacusBackend forwards
     * its arguments directly to a DeepBoxApiHelper call. There is no try/catch, so any exception
     * from the helper reaches the caller unchanged.
     */
    suspend fun getDocumentTypes(): ArrayList<Tuple> = deepBoxApiHelper.getDocumentTypes()

    suspend fun getDeepBoxBoxes(id: String): BoxData = deepBoxApiHelper.getDeepBoxBoxes(id)

    suspend fun fetchBoxes(id: String): BoxData = deepBoxApiHelper.fetchBoxes(id)

    suspend fun getNodeInfo(id: String): NodeInfo = deepBoxApiHelper.getNodeInfo(id)

    suspend fun getFileDownload(id: String): okhttp3.ResponseBody =
        deepBoxApiHelper.getFileDownload(id)

    suspend fun getThumbnailUrl(id: String): okhttp3.ResponseBody =
        deepBoxApiHelper.getThumbnailUrl(id)

    suspend fun getNodes(id: String): ContentData = deepBoxApiHelper.getNodes(id)

    suspend fun getFilesContent(id: String, parentId: String): ContentData =
        deepBoxApiHelper.getFilesContent(id, parentId)

    suspend fun getTrashContent(id: String, parentId: String): ContentData =
        deepBoxApiHelper.getTrashContent(id, parentId)

    suspend fun getQueueContent(id: String, parentId: String): ContentData =
        deepBoxApiHelper.getQueueContent(id, parentId)

    suspend fun getSharesContent(id: String, parentId: String): ShareData =
        deepBoxApiHelper.getSharesContent(id, parentId)

    suspend fun createNewFolder(id: String, parentId: String, names: ArrayList<String>): ArrayList<Node> =
        deepBoxApiHelper.createNewFolder(id, parentId, names)

    suspend fun createNewFolderInNode(
        id: String,
        parentId: String,
        nodeId: String,
        names: ArrayList<String>
    ): ArrayList<Node> = deepBoxApiHelper.createNewFolderInNode(id, parentId, nodeId, names)

    suspend fun getFilesSubContent(
        id: String,
        parentId: String,
        nodeId: String,
        page: Int
    ): ContentData = deepBoxApiHelper.getFilesSubContent(id, parentId, nodeId, page)

    suspend fun getTrashSubContent(
        id: String,
        parentId: String,
        nodeId: String,
        page: Int
    ): ContentData = deepBoxApiHelper.getTrashSubContent(id, parentId, nodeId, page)

    suspend fun createNewBox(id: String, parentId: String): Box =
        deepBoxApiHelper.createNewBox(id, parentId)

    /**
     * The Retrofit Response is returned unchecked, so the caller decides what a non-success status
     * means. The same holds for every Response<Unit> method below.
     */
    suspend fun renameBox(id: String, parentId: String, name: String): Response<Unit> =
        deepBoxApiHelper.renameBox(id, parentId, name)

    suspend fun getNodeComments(id: String): CommentData = deepBoxApiHelper.getNodeComments(id)

    suspend fun postNodeComment(id: String, comment: String): Comment =
        deepBoxApiHelper.postNodeComment(id, comment)

    suspend fun updateNodeComment(id: String, commentId: String, comment: String): Response<Unit> =
        deepBoxApiHelper.updateNodeComment(id, commentId, comment)

    suspend fun deleteNodeComment(id: String, commentId: String): Response<Unit> =
        deepBoxApiHelper.deleteNodeComment(id, commentId)

    suspend fun deleteNode(id: String, permanent: Boolean): Response<Unit> =
        deepBoxApiHelper.deleteNode(id, permanent)

    suspend fun updateNode(id: String, nodeUpdate: NodeUpdate): Response<Unit> =
        deepBoxApiHelper.updateNode(id, nodeUpdate)

    suspend fun moveNode(id: String, nodeMove: NodeMove): Response<Unit> =
        deepBoxApiHelper.moveNode(id, nodeMove)

    suspend fun restoreNode(id: String): Path = deepBoxApiHelper.restoreNode(id)

    /**
     * Whatever the helper returns is dropped here, so callers can only observe failure as an
     * exception.
     */
    suspend fun deleteBox(id: String, box: String) {
        deepBoxApiHelper.deleteBox(id, box)
    }

    /**
     * uploadOfflineFile makes the same helper call for files whose uploadToBusinessDeepBox is
     * false.
     */
    suspend fun postFileToQueue(
        id: String,
        parentNodeId: String,
        file: MultipartBody.Part,
        docType: Tuple?
    ): ArrayList<Node> = deepBoxApiHelper.postFileToQueue(id, parentNodeId, file, docType)

    suspend fun postFilesToNode(
        id: String, businessObjectId: String,
        nodeId: String, file: MultipartBody.Part, docType: Tuple?
    ): ArrayList<Node> =
        deepBoxApiHelper.postFilesToNode(id, businessObjectId, nodeId, file, docType)

    /**
     * The return type is Any because the branches differ: the queue branch yields the created
     * nodes and the backend branch yields a Retrofit Response.
     */
    suspend fun uploadOfflineFile(file: LocalDeepBoxFile) : Any{

        // For scanner files, fileUrl and index 0 go to DocScanner.getReceiptImageFile to obtain
        // the file. Otherwise fileUrl is opened directly as a path.
        val fileToUpload = if (file.isDocScannerFile)
            DocScanner.getReceiptImageFile(context, file.fileUrl, 0)
        else
            File(file.fileUrl)

        // The third argument is null. The last is 1 when the log-API-calls preference is on and 0
        // when it is off.
        val requestBody = ProgressRequestBody(
            fileToUpload,
            file.mimeType,
            null,
            if (preferenceManager.getBoolean(R.string.pref_key_log_api_calls)) 1 else 0
        )

        val fileName = file.title

        // Only an explicit "false" goes to the DeepBox queue; anything else goes to the Abacus backend
        return if (file.uploadToBusinessDeepBox == false) {
            // This branch sends the part under the form field "files", while the backend branch
            // uses "file". Both use the stored title as the file name.
            val fileData = MultipartBody.Part.createFormData("files", fileName, requestBody)
            val docTypeTuple = file.docType
            // deepBoxNodeId fills the id parameter and boxNodeId the parent node, in
            // postFileToQueue's order.
            deepBoxApiHelper.postFileToQueue(file.deepBoxNodeId, file.boxNodeId, fileData, docTypeTuple)
        } else {
            val fileData = MultipartBody.Part.createFormData("file", fileName, requestBody)
            val tuple = file.docType
            val description = file.comment
            // The stored comment reaches the backend only if a doc type is set as well; see the
            // QueueData construction below.
            uploadFileToAbacusBackend(fileData, tuple, description)
        }
    }

    /**
     * Creates a new client and helper for the current account on each call, so no connection state
     * is kept in this repository.
     */
    suspend fun uploadFileToAbacusBackend(body: MultipartBody.Part,
                                          tuple: Tuple?,
                                          comment: String?,): Response<Unit> {
        // Throws NullPointerException when no account is signed in, unlike the offline-file
        // methods, which fall back to id 0.
        val account = accountManager.currentAccount!!
        val apiClient = AbacusDeepBoxApiClient.getClient(account.id)
        val apiHelper = AbacusDeepBoxApiHelper(apiClient)
        // The mandant is passed as the string form of its toInt() value.
        return apiHelper.uploadToQueue(account.mandant.toInt().toString(), body,
            tuple?.let {
                QueueData(comment = comment.takeIf { !it.isNullOrEmpty() },
                    tuple.id,
                    null)
            }
        )
    }

    suspend fun createFileShareLink(id: String): String = deepBoxApiHelper.createShareLink(id)

    suspend fun shareFolder(id: String, shareAdd: ShareAdd): ArrayList<Share> =
        deepBoxApiHelper.shareFolder(id, shareAdd)

    suspend fun getSharesToNode(id: String): ShareData = deepBoxApiHelper.getSharesToNode(id)

    /**
     * page is forwarded unchanged; this method keeps no paging state.
     */
    suspend fun search(id: String, query: String, page: Int): SearchData =
        deepBoxApiHelper.search(id, query, page)
}
