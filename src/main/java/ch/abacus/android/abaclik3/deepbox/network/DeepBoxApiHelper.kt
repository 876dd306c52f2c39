/*
 * Exposes DeepBox operations by forwarding each call to the injected DeepBoxClient and returning
 * its result unchanged. No state is kept besides the client, so methods can be called in any
 * order. Nothing is caught here, so any exception the client throws reaches the caller. The two
 * upload methods are the only ones that build request data themselves, turning an optional Tuple
 * into a JSON part; a few others reorder arguments or wrap a string in a model before the call.
 */
package ch.abacus.android.abaclik3.deepbox.network

import ch.abacus.android.abaclik3.deepbox.models.Box
import ch.abacus.android.abaclik3.deepbox.models.BoxData
import ch.abacus.android.abaclik3.deepbox.models.BoxUpdate
import ch.abacus.android.abaclik3.deepbox.models.Comment
import ch.abacus.android.abaclik3.deepbox.models.CommentData
import ch.abacus.android.abaclik3.deepbox.models.ContentData
import ch.abacus.android.abaclik3.deepbox.models.DocTypeTuple
import ch.abacus.android.abaclik3.deepbox.models.Node
import ch.abacus.android.abaclik3.deepbox.models.NodeInfo
import ch.abacus.android.abaclik3.deepbox.models.NodeMove
import ch.abacus.android.abaclik3.deepbox.models.NodePost
import ch.abacus.android.abaclik3.deepbox.models.NodeUpdate
import ch.abacus.android.abaclik3.deepbox.models.Path
import ch.abacus.android.abaclik3.deepbox.models.SearchData
import ch.abacus.android.abaclik3.deepbox.models.Share
import ch.abacus.android.abaclik3.deepbox.models.ShareAdd
import ch.abacus.android.abaclik3.deepbox.models.ShareData
import ch.abacus.android.abaclik3.deepbox.models.Tuple

import com.google.gson.Gson

import java.util.ArrayList

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import retrofit2.Response

/**
 * The internal constructor keeps creation within the module, and the client is the only field.
 */
class DeepBoxApiHelper internal constructor(private val apiClient: DeepBoxClient) {
    suspend fun getDocumentTypes(): ArrayList<Tuple> {
        return apiClient.getDocumentTypes()
    }
    suspend fun getDeepBoxBoxes(deepBoxNodeId: String): BoxData {
        return apiClient.getDeepBoxesToDeepBoxNodeId(deepBoxNodeId)
    }

    /**
     * Makes the same client call as getDeepBoxBoxes, so both return the same BoxData for one node
     * id.
     */
    suspend fun fetchBoxes(deepBoxNodeId: String): BoxData {
        return apiClient.getDeepBoxesToDeepBoxNodeId(deepBoxNodeId)
    }

    suspend fun getNodes(nodeId: String): ContentData {
        return apiClient.getNodeToNodeId(nodeId)
    }

    suspend fun getFilesContent(deepBoxNodeId: String, boxNodeId: String): ContentData {
        return apiClient.getFilesToDeepBoxNodeIdAndBoxNodeId(deepBoxNodeId, boxNodeId)
    }

    suspend fun getNodeInfo(nodeId: String): NodeInfo {
        return apiClient.getNodeInfo(nodeId)
    }

    suspend fun getFileDownload(nodeId: String): ResponseBody {
        return apiClient.getFileDownload(nodeId)
    }

    suspend fun getThumbnailUrl(nodeId: String): ResponseBody {
        return apiClient.getThumbnailUrl(nodeId)
    }

    suspend fun getTrashContent(deepBoxNodeId: String, boxNodeId: String): ContentData {
        return apiClient.getTrashToDeepBoxNodeIdAndBoxNodeId(deepBoxNodeId, boxNodeId)
    }

    suspend fun getQueueContent(deepBoxNodeId: String, boxNodeId: String): ContentData {
        return apiClient.getQueueToDeepBoxNodeIdAndBoxNodeId(deepBoxNodeId, boxNodeId)
    }

    suspend fun getSharesContent(deepBoxNodeId: String, boxNodeId: String): ShareData {
        return apiClient.getSharesToDeepBoxNodeIdAndBoxNodeId(deepBoxNodeId, boxNodeId)
    }

    /**
     * Sends names unchanged with a NodePost(null) body; createNewFolderInNode differs only by also
     * passing parentFolderNodeId.
     */
    suspend fun createNewFolder(
        deepBoxNodeId: String,
        boxNodeId: String,
        names: ArrayList<String>
    ): ArrayList<Node> {
        return apiClient.postFilesToDeepBoxNodeIdAndBoxNodeId(
            deepBoxNodeId,
            boxNodeId,
            names,
            NodePost(null)
        )
    }

    suspend fun createNewFolderInNode(deepBoxNodeId: String, boxNodeId: String, parentFolderNodeId: String, names: ArrayList<String>): ArrayList<Node> {
        return apiClient.createNewFolderInNode(deepBoxNodeId, boxNodeId, parentFolderNodeId, names, NodePost(null))
    }

    /**
     * offset is forwarded without any range check, so a negative or too-large value is left to the
     * client and server.
     */
    suspend fun getFilesSubContent(deepBoxNodeId: String, boxNodeId: String, nodeId: String, offset: Int): ContentData {
        return apiClient.getFilesToDeepBoxNodeIdAndBoxNodeIdAndNodeId(deepBoxNodeId, boxNodeId, nodeId, offset)
    }

    suspend fun getTrashSubContent(deepBoxNodeId: String, boxNodeId: String, nodeId: String, offset: Int): ContentData {
        return apiClient.getSingleTrashToDeepBoxNodeIdAndBoxNodeId(deepBoxNodeId, boxNodeId, nodeId, offset)
    }

    suspend fun createNewBox(deepBoxNodeId: String, boxName: String): Box {
        return apiClient.postBoxToDeepBoxNodeId(deepBoxNodeId, boxName)
    }

    /**
     * Takes boxNodeId before deepBoxNodeId but passes them to the client in the opposite order,
     * with newName wrapped in BoxUpdate; swapping the call's arguments would target the wrong ids.
     */
    suspend fun renameBox(boxNodeId: String, deepBoxNodeId: String, newName: String): Response<Unit> {
        return apiClient.updateBoxOfDeepBoxNodeIdAndBoxNodeId(deepBoxNodeId, boxNodeId, BoxUpdate((newName)))
    }

    suspend fun getNodeComments(nodeId: String): CommentData {
        return apiClient.getComments(nodeId)
    }

    /**
     * The client takes the text before the node id, so the order is flipped here;
     * updateNodeComment does the same with commentId last.
     */
    suspend fun postNodeComment(nodeId: String, commentText: String): Comment {
        return apiClient.postComment(commentText, nodeId)
    }

    suspend fun updateNodeComment(nodeId: String, commentId: String, newCommentText: String): Response<Unit> {
        return apiClient.updateComment(newCommentText, nodeId, commentId)
    }

    suspend fun deleteNodeComment(nodeId: String, commentId: String): Response<Unit> {
        return apiClient.deleteComment(nodeId, commentId)
    }

    /**
     * Unlike deleteNode, this returns nothing, so the caller cannot inspect the response of the
     * delete.
     */
    suspend fun deleteBox(deepBoxNodeId: String, boxNodeId: String) {
        apiClient.deleteBox(deepBoxNodeId, boxNodeId)
    }

    suspend fun deleteNode(nodeId: String, definitive: Boolean): Response<Unit> {
        return apiClient.deleteNode(nodeId, definitive)
    }

    suspend fun updateNode(nodeId: String, nodeUpdate: NodeUpdate): Response<Unit> {
        return apiClient.updateNode(nodeId, nodeUpdate)
    }

    suspend fun moveNode(nodeId: String, nodeMoveObject: NodeMove): Response<Unit> {
        return apiClient.moveNode(nodeId, nodeMoveObject)
    }

    /**
     * Calls the client's revertNode and returns the Path it yields.
     */
    suspend fun restoreNode(nodeId: String): Path {
        return apiClient.revertNode(nodeId)
    }

    /**
     * The client argument before partInput is always null here and in postFileToQueue.
     */
    suspend fun postFilesToNode(deepBoxNodeId: String, boxNodeId: String, destinationNodeId: String, partInput: MultipartBody.Part, tuple: Tuple?): ArrayList<Node> {


        // A null tuple gives a null part; otherwise only tuple.id is copied into a DocTypeTuple,
        // serialised with a new Gson instance and sent as an application/json body. The media type
        // literal is well formed, so toMediaTypeOrNull yields a non-null type.
        val docTypeTuple: RequestBody? = tuple?.let { DocTypeTuple(it.id) }?.let { docTypeTupleNotZero ->
            Gson().toJson(docTypeTupleNotZero).let { json ->
                json.toRequestBody("application/json".toMediaTypeOrNull())
            }
        }

        return apiClient.postFilesToNode(deepBoxNodeId, boxNodeId, destinationNodeId, null, partInput, docTypeTuple)
    }

    suspend fun postFileToQueue(deepBoxNodeId: String, boxNodeId: String, partInput: MultipartBody.Part, tuple: Tuple?): ArrayList<Node> {
        // Builds the document type part the same way as postFilesToNode, so a change to one needs
        // the same change here.
        val docTypeTuple: RequestBody? = tuple?.let { DocTypeTuple(it.id) }?.let { docTypeTupleNotZero ->
            Gson().toJson(docTypeTupleNotZero).let { json ->
                json.toRequestBody("application/json".toMediaTypeOrNull())
            }
        }

        // Same upload call as postFilesToNode, but without a destination node id.
        return apiClient.postFileToQueue(deepBoxNodeId, boxNodeId, null, partInput, docTypeTuple)
    }

    suspend fun createShareLink(nodeId: String): String {
        return apiClient.createShareLink(nodeId)
    }

    /**
     * java.util.ArrayList is the same type as the imported ArrayList used by the other methods.
     */
    suspend fun shareFolder(nodeId: String, shareAdd: ShareAdd): java.util.ArrayList<Share> {
        return apiClient.postShareToNodeId(nodeId, shareAdd)
    }

    suspend fun getSharesToNode(nodeId: String): ShareData {
        return apiClient.getSharesToNodeId(nodeId)
    }

    /**
     * searchString and maxResultSize are forwarded unchanged; no limit or trimming is applied
     * here.
     */
    suspend fun search(deepBoxNodeId: String, searchString: String, maxResultSize: Int): SearchData {
        return apiClient.search(deepBoxNodeId, searchString, maxResultSize)
    }
}
