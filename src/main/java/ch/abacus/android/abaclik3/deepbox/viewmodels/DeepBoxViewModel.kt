/*
 * Exposes DeepBox file, folder, box, share and offline-upload operations to the UI as LiveData
 * streams of Resource states. Most operations follow one path: a public trigger method posts a
 * value into a private MutableLiveData, and a public observable switchMaps that value into a
 * liveData builder. The builder runs on Dispatchers.IO, calls DeepBoxRepository, and emits
 * loading, then success or error. Navigation state sits in mutable fields (nodeId, boxNodeId,
 * deepBoxNodeId, selectedListType), and builders read it only when they run, so setIntentData must
 * come before list, search or info requests.
 */
package ch.abacus.android.abaclik3.deepbox.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap

import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.deepbox.DeepBoxConfig
import ch.abacus.android.abaclik3.deepbox.DeepBoxRepository
import ch.abacus.android.abaclik3.deepbox.models.Box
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
import ch.abacus.android.abaclik3.deepbox.network.Resource
import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxFileManager
import ch.abacus.android.abaclik3.utils.AbaNetworkHelper

import java.io.Serializable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

import org.koin.core.KoinComponent
import org.koin.core.inject

import retrofit2.Response

/**
 * Receives the repository through its constructor and resolves the network helper and file manager
 * from Koin, so it implements KoinComponent.
 */
class DeepBoxViewModel(private val deepBoxRepository: DeepBoxRepository) : ViewModel(), KoinComponent {

    /**
     * The inject() delegate resolves these lazily, on first access rather than at construction.
     */
    private val networkHelper: AbaNetworkHelper by inject()
    private val deepBoxFileManager: DeepBoxFileManager by inject()

    fun getDeepBoxAccountId(): Long {
        return deepBoxRepository.deepBoxAccountId
    }

    /**
     * Starts a queued upload only when connectivity has just come back, offline files exist and
     * the file manager permits uploads. Posting false sets uploadImmediately to false in
     * uploadOfflineFiles, so the batch first waits 5000 ms.
     */
    fun networkStateChanged(newState: Boolean) {
        if (newState && deepBoxRepository.getDeepBoxOfflineFiles().isNotEmpty() && deepBoxFileManager.isFileUploadAllowed()) {
            offlineFilesToUploadLiveData.postValue(false)
        }
    }

    /**
     * Re-triggers offlineElements so the UI reloads the local queue. postValue is used because
     * callers run on IO threads.
     */
    private fun fetchOfflineFiles() {
        offlineFilesLiveData.postValue(Unit)
    }

    /**
     * The local entry is removed first, so the refreshed list no longer contains it.
     */
    fun offlineFileDeleteClicked(item: LocalDeepBoxFile) {
        deepBoxRepository.deleteOfflineFile(item)
        offlineFilesLiveData.postValue(Unit)
    }

    /**
     * Trigger sources for the observables below. Each posted value carries the parameters for the
     * matching switchMap. Unit triggers carry none, and their builders read the navigation fields
     * instead.
     */
    private val offlineFilesLiveData = MutableLiveData<Unit>()
    /**
     * Public so the UI can post true, which uploads the queue at once without the settle delay.
     */
    val offlineFilesToUploadLiveData = MutableLiveData<Boolean>()
    private val getRootItemsLiveData = MutableLiveData<Pair<String, String>>()
    private val getSharedItemsLiveData = MutableLiveData<Unit>()
    private val newFolderLiveData = MutableLiveData<String>()
    private val deleteNodeLiveData = MutableLiveData<String>()
    private val renameNodeLiveData = MutableLiveData<Pair<String, String>>()
    private val moveNodeLiveData = MutableLiveData<Pair<String?, String?>>()
    private val listElementsLiveData = MutableLiveData<Int?>()
    private val loadMoreListElementsLiveData = MutableLiveData<Int>()
    private val nodeInfoLiveData = MutableLiveData<Unit>()
    private val restoreNodeLiveData = MutableLiveData<String?>()
    private val shareLinkLiveData = MutableLiveData<String?>()
    private val shareFolderLiveData = MutableLiveData<Pair<String?, ShareAdd>>()
    /**
     * Set once in init: true only when the repository's account id is greater than zero.
     */
    val validAccountIdAvailable = MutableLiveData<Boolean>()


    /**
     * Every new trigger value makes switchMap discard the previous builder LiveData, so observers
     * only see states from the latest request.
     */
    val offlineElements: LiveData<Resource<ArrayList<LocalDeepBoxFile>>> = offlineFilesLiveData.switchMap {
        getOfflineFiles()
    }
    val offlineFilesToUpload: LiveData<Resource<Serializable>> = offlineFilesToUploadLiveData.switchMap {
        uploadOfflineFiles(it)
    }
    val getRootItemsObservable: LiveData<Resource<ContentData>> = getRootItemsLiveData.switchMap {
        getRootList(it.first, it.second)
    }
    val getSharedItemsObservable: LiveData<Resource<ShareData>> = getSharedItemsLiveData.switchMap {
        getSharedList()
    }
    val newFolderObservable: LiveData<Resource<ArrayList<Node>>> = newFolderLiveData.switchMap {
        postNewFolder(it)
    }
    val deleteNodeObservable: LiveData<Resource<Response<Unit>>> = deleteNodeLiveData.switchMap {
        deleteNode(it)
    }
    val renameNodeObservable: LiveData<Resource<Response<Unit>>> = renameNodeLiveData.switchMap {
        postRenameNode(it.first, it.second)
    }
    val moveNodeObservable: LiveData<Resource<Response<Unit>>> = moveNodeLiveData.switchMap {
        postMoveNode(it.first, it.second)
    }
    /**
     * The posted offset is not forwarded; any posted value, null included, reruns
     * fetchListElements with its default offset 0.
     */
    val listElementsObservable: LiveData<Resource<ContentData>> = listElementsLiveData.switchMap {
        fetchListElements()
    }
    /**
     * Paging path: the posted offset goes straight to fetchListElements.
     */
    val loadMoreListElementsObservable: LiveData<Resource<ContentData>> = loadMoreListElementsLiveData.switchMap {
        fetchListElements(it)
    }
    val nodeInfoObservable: LiveData<Resource<NodeInfo>> = nodeInfoLiveData.switchMap {
        fetchNodeInfo()
    }
    val restoreNodeObservable: LiveData<Resource<Path>> = restoreNodeLiveData.switchMap {
        postRestoreNode(it)
    }
    val shareLinkObservable: LiveData<Resource<String>> = shareLinkLiveData.switchMap {
        createFileShareLink(it)
    }
    val shareFolderObservable: LiveData<Resource<ArrayList<Share>>> = shareFolderLiveData.switchMap {
        shareFolder(it.first, it.second)
    }

    /**
     * Chooses which repository listing getRootList and fetchListElements use. deleteNode also
     * passes the repository whether the TRASH list is selected.
     */
    var selectedListType: DeepBoxConfig.ListType = DeepBoxConfig.ListType.FILES
    /**
     * An empty string means nothing is selected. An empty nodeId makes listing, folder creation,
     * search and node info fall back to the box level.
     */
    var deepBoxNodeId = ""
    var boxNodeId = ""
    var nodeId = ""
    var userName = ""
    var selectedBox = ""

    init {
        validAccountIdAvailable.postValue(deepBoxRepository.deepBoxAccountId > 0)
    }

    private fun getOfflineFiles(): LiveData<Resource<ArrayList<LocalDeepBoxFile>>> = liveData(Dispatchers.IO) {
        emit(Resource.success(deepBoxRepository.getDeepBoxOfflineFiles()))
    }

    /**
     * Returns a fresh LiveData per call rather than going through a trigger. Without a network it
     * emits a resource-string error, and no loading state comes first. If the upload throws, the
     * local file is kept. On success the local copy is deleted and the offline list refreshed
     * before success is emitted.
     */
    fun uploadOfflineFile(offlineFile: LocalDeepBoxFile): LiveData<Resource<Any>> = liveData(Dispatchers.IO) {
        if (!networkHelper.isNetworkAvailable()) {
            emit(Resource.error(null, null, R.string.deepbox_offline_queue_error))
            return@liveData
        }
        emit(Resource.loading(null))
        try {
            val docData = deepBoxRepository.uploadOfflineFile(offlineFile)
            deepBoxRepository.deleteOfflineFile(offlineFile)
            fetchOfflineFiles()
            emit(Resource.success(data = docData))
        } catch (exception: Exception) {
            exception.printStackTrace()
            emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
        }
    }

    /**
     * Uploads queued files one after another. A failure does not stop the loop, and lastError
     * keeps only the most recent exception. With three files, progress reads "Uploading offline
     * file 1 / 3", then 2 / 3, then 3 / 3.
     */
    private fun uploadOfflineFiles(uploadImmediately: Boolean = false): LiveData<Resource<Serializable>> = liveData(Dispatchers.IO) {
        // Give the connection some time to settle unless the upload was requested directly
        if (uploadImmediately.not()) delay(5000)
        var lastError: Exception? = null
        val uploadedFiles = arrayListOf<LocalDeepBoxFile>()
        val offlineFiles = deepBoxRepository.getDeepBoxOfflineFiles()
        offlineFiles.forEachIndexed { index, offlineFile ->
            emit(Resource.loading("Uploading offline file ${index + 1} / ${offlineFiles.size}"))
            try {
                deepBoxRepository.uploadOfflineFile(offlineFile)
                uploadedFiles.add(offlineFile)
            } catch (exception: Exception) {
                lastError = exception
            }
        }
        // Error is reported only when every attempt failed. Example: two of three succeed. The two
        // are deleted locally and success carries the one remaining file, so partial failure shows
        // up as success.
        if (uploadedFiles.isNullOrEmpty() && lastError != null) {
            // The captured var cannot be smart-cast inside the lambda, hence the safe-call let.
            lastError?.let {
                emit(Resource.error(data = null, message = it.message ?: "Error occurred"))
                fetchOfflineFiles()
            }
            return@liveData
        }
        // Deletion waits until the loop ends, so the list read before the loop is not changed
        // while it is being walked.
        uploadedFiles.forEach {
            deepBoxRepository.deleteOfflineFile(it)
        }
        val offlineFilesToUpload = deepBoxRepository.getDeepBoxOfflineFiles()
        emit(Resource.success(data = offlineFilesToUpload))
        fetchOfflineFiles()
    }

    private fun getRootListItems(deepBoxNodeId: String, boxNodeId: String) {
        getRootItemsLiveData.postValue(Pair(deepBoxNodeId, boxNodeId))
    }

    /**
     * Defaults the offset to 0, the first page of the current node.
     */
    private fun loadListElements(offset: Int? = 0) {
        listElementsLiveData.postValue(offset)
    }

    fun loadMoreListElements(offset: Int) {
        loadMoreListElementsLiveData.postValue(offset)
    }

    /**
     * The parameters shadow the fields of the same name, but selectedListType is still read from
     * the field when the builder runs. If no box matches boxNodeId, box is null and every policy
     * check below passes.
     */
    private fun getRootList(deepBoxNodeId: String, boxNodeId: String): LiveData<Resource<ContentData>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            val boxData = deepBoxRepository.fetchBoxes(deepBoxNodeId)
            val box = boxData.boxes?.firstOrNull { it.boxNodeId == boxNodeId }
            // A missing policy flag does not restrict access
            if (selectedListType == DeepBoxConfig.ListType.FILES) {
                // Only an explicit false blocks. Example: canListFilesRoot null lists the root,
                // true lists it, false emits the not-allowed error.
                if (box?.boxPolicy?.canListFilesRoot != null && box.boxPolicy?.canListFilesRoot != true) {
                    emit(Resource.error(data = null, message = "You are not allowed to see this content"))
                    return@liveData
                }
                emit(Resource.success(deepBoxRepository.getFilesContent(deepBoxNodeId, boxNodeId)))
            } else if (selectedListType == DeepBoxConfig.ListType.TRASH) {
                if (box?.boxPolicy?.canAccessTrash != null && box.boxPolicy?.canAccessTrash != true) {
                    emit(Resource.error(data = null, message = "You are not allowed to see this content"))
                    return@liveData
                }
                emit(Resource.success(data = deepBoxRepository.getTrashContent(deepBoxNodeId, boxNodeId)))
            } else if (selectedListType == DeepBoxConfig.ListType.QUEUE) {
                if (box?.boxPolicy?.canListQueue != null && box.boxPolicy?.canListQueue != true) {
                    emit(Resource.error(data = null, message = "You are not allowed to see this content"))
                    return@liveData
                }
                emit(Resource.success(data = deepBoxRepository.getQueueContent(deepBoxNodeId, boxNodeId)))
            } else if (selectedListType == DeepBoxConfig.ListType.SHARED) {
                // Any list type not handled here, apart from SHARED, leaves only the loading state
                // emitted.
                emit(Resource.error(data = null, message = "Not yet implemented"))
            }
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
        }
    }

    /**
     * Uses the deepBoxNodeId and boxNodeId fields, so they must be set before getSharedListItems
     * is called.
     */
    private fun getSharedList(): LiveData<Resource<ShareData>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            val response = deepBoxRepository.getSharesContent(deepBoxNodeId, boxNodeId)
            emit(Resource.success(data = response))
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
        }
    }

    /**
     * Creates the folder at the box root when nodeId is empty, otherwise inside the current node.
     * The repository takes a list of names, so a single-element list is built.
     */
    private fun postNewFolder(folderName: String): LiveData<Resource<ArrayList<Node>>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            val folderNames = arrayListOf(folderName)
            if (nodeId.isEmpty()) {
                val response = deepBoxRepository.createNewFolder(deepBoxNodeId, boxNodeId, folderNames)
                emit(Resource.success(data = response))
            } else {
                val response = deepBoxRepository.createNewFolderInNode(deepBoxNodeId, boxNodeId, nodeId, folderNames)
                emit(Resource.success(data = response))
            }
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
        }
    }

    /**
     * The repository receives deepBoxNodeId first and boxId second, the reverse of this method's
     * parameter order.
     */
    fun deleteBox(boxId: String, deepBoxNodeId: String): LiveData<Resource<Unit>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            deepBoxRepository.deleteBox(deepBoxNodeId, boxId)
            emit(Resource.success(data = Unit))
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
        }
    }

    /**
     * A non-successful HTTP response is turned into an exception carrying the status message. If
     * that message is empty, the error text is empty rather than the fallback.
     */
    private fun deleteNode(nodeId: String): LiveData<Resource<Response<Unit>>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            val response = deepBoxRepository.deleteNode(nodeId, selectedListType == DeepBoxConfig.ListType.TRASH)
            if (!response.isSuccessful) {
                throw Exception(response.message())
            }
            emit(Resource.success(data = response))
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
        }
    }

    /**
     * Unlike the node operations, the HTTP response is not checked here, so a non-successful
     * status still emits success.
     */
    fun renameBox(boxId: String, deepBoxNodeId: String, newName: String): LiveData<Resource<Response<Unit>>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            val response = deepBoxRepository.renameBox(boxId, deepBoxNodeId, newName)
            emit(Resource.success(data = response))
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
        }
    }

    /**
     * Pair order from renameNode is (name, id), matching this parameter order.
     */
    private fun postRenameNode(newName: String, nodeId: String): LiveData<Resource<Response<Unit>>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            val nodeUpdate = NodeUpdate(newName)
            val response = deepBoxRepository.updateNode(nodeId, nodeUpdate)
            if (!response.isSuccessful) {
                throw Exception(response.message())
            }
            emit(Resource.success(data = response))
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
        }
    }

    /**
     * A null nodeId ends the builder without emitting anything, so observers get no state at all.
     * A null parentNodeId is passed on inside NodeMove.
     */
    private fun postMoveNode(nodeId: String?, parentNodeId: String?): LiveData<Resource<Response<Unit>>> = liveData(Dispatchers.IO) {
        nodeId ?: return@liveData
        emit(Resource.loading(null))
        try {
            val response = deepBoxRepository.moveNode(nodeId, NodeMove(parentNodeId))
            if (!response.isSuccessful) {
                throw Exception(response.message())
            }
            emit(Resource.success(data = response))
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
        }
    }

    /**
     * Serves both the first page and further pages. A null offset becomes 0. Types other than
     * FILES and TRASH emit only loading.
     */
    private fun fetchListElements(offset: Int? = 0): LiveData<Resource<ContentData>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            if (selectedListType == DeepBoxConfig.ListType.FILES) {
                emit(Resource.success(deepBoxRepository.getFilesSubContent(deepBoxNodeId, boxNodeId, nodeId, offset ?: 0)))
            } else if (selectedListType == DeepBoxConfig.ListType.TRASH) {
                emit(Resource.success(deepBoxRepository.getTrashSubContent(deepBoxNodeId, boxNodeId, nodeId, offset ?: 0)))
            }

        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
        }
    }

    /**
     * Searches within the current folder when one is selected, otherwise across the whole box.
     * Like the other public builders, each call returns a fresh LiveData.
     */
    fun search(query: String, offset: Int? = 0): LiveData<Resource<SearchData>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            val node = if (nodeId.isNotEmpty()) nodeId else boxNodeId
            emit(Resource.success(deepBoxRepository.search(node, query, offset ?: 0)))
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
        }
    }

    /**
     * Describes the current folder, or the box itself when no folder is selected.
     */
    private fun fetchNodeInfo(): LiveData<Resource<NodeInfo>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            if (nodeId.isEmpty()) {
                emit(Resource.success(deepBoxRepository.getNodeInfo(boxNodeId)))
            } else {
                emit(Resource.success(deepBoxRepository.getNodeInfo(nodeId)))
            }
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
        }
    }

    /**
     * A null id emits the generic error directly, with no loading state first.
     */
    private fun postRestoreNode(nodeId: String?): LiveData<Resource<Path>> = liveData(Dispatchers.IO) {
        if (nodeId == null) {
            emit(Resource.error(data = null, message = "Error occurred"))
            return@liveData
        }
        emit(Resource.loading(null))
        try {
            val response = deepBoxRepository.restoreNode(nodeId)
            emit(Resource.success(data = response))
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
        }
    }

    /**
     * After a successful share, loadListView re-posts the listing trigger so the current view
     * reloads. A failure skips that reload.
     */
    private fun shareFolder(nodeId: String?, shareAdd: ShareAdd): LiveData<Resource<ArrayList<Share>>> = liveData(Dispatchers.IO) {
        if (nodeId == null) {
            emit(Resource.error(data = null, message = "Error occurred"))
            return@liveData
        }
        emit(Resource.loading(null))
        try {
            val response = deepBoxRepository.shareFolder(nodeId, shareAdd)
            emit(Resource.success(data = response))
            loadListView()
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
        }
    }

    private fun createFileShareLink(nodeId: String?): LiveData<Resource<String>> = liveData(Dispatchers.IO) {
        if (nodeId == null) {
            emit(Resource.error(data = null, message = "Error occurred"))
            return@liveData
        }
        emit(Resource.loading(null))
        try {
            val response = deepBoxRepository.createFileShareLink(nodeId)
            emit(Resource.success(data = response))
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
        }
    }

    /**
     * Carries no parameters, so the shared list follows the ids set through setIntentData.
     */
    fun getSharedListItems() {
        getSharedItemsLiveData.postValue(Unit)
    }

    fun createNewFolder(folderName: String) {
        newFolderLiveData.postValue(folderName)
    }

    fun deleteNodeClicked(nodeId: String) {
        deleteNodeLiveData.postValue(nodeId)
    }

    fun renameNode(folderName: String, nodeId: String) {
        renameNodeLiveData.postValue(Pair(folderName, nodeId))
    }

    fun moveNode(nodeId: String?, parentNodeId: String?) {
        moveNodeLiveData.postValue(Pair(nodeId, parentNodeId))
    }

    fun getNodeInfo() {
        nodeInfoLiveData.postValue(Unit)
    }

    fun restoreNode(nodeId: String?) {
        restoreNodeLiveData.postValue(nodeId)
    }

    private fun getShareLink(nodeId: String?) {
        shareLinkLiveData.postValue(nodeId)
    }

    /**
     * Only share == true requests a link; false does nothing.
     */
    fun shareClicked(node: Node, share: Boolean) {
        if (share) {
            getShareLink(node.nodeId)
        }
    }

    fun shareFolderClicked(nodeId: String?, shareAdd: ShareAdd) {
        shareFolderLiveData.postValue(Pair(nodeId, shareAdd))
    }

    /**
     * Fetches node info for each box one at a time. Boxes without a boxNodeId are skipped by
     * returning from that forEach iteration. A single failing request replaces the whole result
     * with an error.
     */
    fun getBoxes(deepBoxNodeId: String): LiveData<Resource<ArrayList<NodeInfo>>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            val boxes = deepBoxRepository.getDeepBoxBoxes(deepBoxNodeId)
            val nodes = arrayListOf<NodeInfo>()
            boxes.boxes?.forEach {
                nodes.add(deepBoxRepository.getNodeInfo(it.boxNodeId ?: return@forEach))
            }
            emit(Resource.success(data = nodes))
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
        }
    }

    /**
     * Finds the first child node whose name is exactly "files". Success carries null when there is
     * no such node.
     */
    fun getFilesNode(boxNodeId: String): LiveData<Resource<Node?>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            val data = deepBoxRepository.getNodes(boxNodeId).nodes
            val node = data?.firstOrNull { it?.name == "files" }
            emit(Resource.success(data = node))
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
        }
    }

    fun getNodes(nodeId: String): LiveData<Resource<ContentData>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            val data = deepBoxRepository.getNodes(nodeId)
            emit(Resource.success(data = data))
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
        }
    }

    fun createNewBox(deepBoxNodeId: String, name: String): LiveData<Resource<Box>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            emit(Resource.success(data = deepBoxRepository.createNewBox(deepBoxNodeId, name)))
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
        }
    }

    /**
     * Every field is assigned before loadListView runs, because loadListView branches on nodeId
     * and the builders read these fields when they execute.
     */
    fun setIntentData(nodeId: String, boxNodeId: String, deepBoxNodeId: String, userName: String, selectedBox: String) {
        this.nodeId = nodeId
        this.boxNodeId = boxNodeId
        this.deepBoxNodeId = deepBoxNodeId
        this.userName = userName
        this.selectedBox = selectedBox
        loadListView()
    }

    fun getDocTypes(): LiveData<Resource<ArrayList<Tuple>>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            emit(Resource.success(data = deepBoxRepository.getDocumentTypes()))
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
        }
    }

    /**
     * An empty nodeId shows the box root (or the local queue), otherwise the current folder's
     * elements starting at offset 0.
     */
    fun loadListView() {
        if (nodeId.isEmpty()) {
            getRootContentList()
        } else {
            loadListElements()
        }
    }

    /**
     * OFFLINE reads only the local queue and makes no network request. Every other type goes
     * through getRootList.
     */
    private fun getRootContentList() {
        if (selectedListType == DeepBoxConfig.ListType.OFFLINE) {
            fetchOfflineFiles()
        } else {
            getRootListItems(deepBoxNodeId, boxNodeId)
        }
    }
}
