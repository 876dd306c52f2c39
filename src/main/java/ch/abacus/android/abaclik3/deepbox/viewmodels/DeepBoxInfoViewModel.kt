/*
 * Exposes DeepBox operations to the UI as LiveData streams of Resource states. Each operation
 * builds a fresh liveData block on Dispatchers.IO that emits loading, then either success with the
 * repository result or error with the exception message. Shares and share links are started
 * differently: posting an id into a private MutableLiveData makes switchMap start a new request.
 * Both upload methods check connectivity first; when offline they emit an error carrying a string
 * resource picked by the upload mode and never reach the repository.
 */
package ch.abacus.android.abaclik3.deepbox.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap

import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.deepbox.DeepBoxRepository
import ch.abacus.android.abaclik3.deepbox.models.LocalDeepBoxFile
import ch.abacus.android.abaclik3.deepbox.models.Tuple
import ch.abacus.android.abaclik3.deepbox.network.Resource
import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxFileManager
import ch.abacus.android.abaclik3.utils.AbaNetworkHelper

import kotlinx.coroutines.Dispatchers

import okhttp3.MultipartBody

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The repository comes in through the constructor, while the file manager and network helper are
 * resolved through Koin.
 */
class DeepBoxInfoViewModel(
        private val deepBoxRepository: DeepBoxRepository
) : ViewModel(), KoinComponent {

    /**
     * Both delegates are resolved lazily, on first access inside an upload block.
     */
    private val deepBoxFileManager: DeepBoxFileManager by inject()
    private val networkHelper: AbaNetworkHelper by inject()

    private val sharesToNodeLiveData = MutableLiveData<String>()
    /**
     * When a new id is posted, switchMap stops following the previous request's LiveData. Nothing
     * is fetched until this observable has an active observer.
     */
    val sharesToNodeObservable = sharesToNodeLiveData.switchMap { getSharesToNode(it) }

    /**
     * A null id is ignored, so observers keep seeing the shares of the last node that was set.
     */
    fun setNodeId(nodeId: String?) {
        nodeId?.let { sharesToNodeLiveData.postValue(it) }
    }

    /**
     * nodeId is used only when uploadToQueue is false. When offline, the result stream holds a
     * single error and never a loading state.
     */
    fun uploadFileToNode(deepBoxNodeId: String, boxNodeId: String, nodeId: String, multipart: MultipartBody.Part, docType: Tuple?, uploadToQueue: Boolean) = liveData(Dispatchers.IO) {
        when {
            // Loading is emitted only after the connectivity check passes.
            networkHelper.isNetworkAvailable() -> emit(Resource.loading(null))
            else -> {
                // Offline: tell the user when the queued upload will be sent
                val errorMessage = when (deepBoxFileManager.getFileUploadMode()) {
                    DeepBoxFileManager.UploadMode.AUTO -> R.string.deepbox_offline_queue_auto
                    DeepBoxFileManager.UploadMode.WIFI -> R.string.deepbox_offline_queue_wifi
                    DeepBoxFileManager.UploadMode.MANUAL -> R.string.deepbox_offline_queue_manual
                }
                // The message argument is null here, so callers must read the string resource in
                // the third argument to show the offline notice. Three offline messages exist, one
                // for each upload mode.
                emit(Resource.error(null, null, errorMessage))
                // Returning here skips the upload, so nothing is sent while offline.
                return@liveData
            }
        }
        try {
            // True sends to the queue endpoint without the target node id. False sends directly to
            // nodeId.
            val data = when (uploadToQueue) {
                true -> deepBoxRepository.postFileToQueue(deepBoxNodeId, boxNodeId, multipart, docType)
                else -> deepBoxRepository.postFilesToNode(deepBoxNodeId, boxNodeId, nodeId, multipart, docType)
            }
            emit(Resource.success(data))
        } catch (exception: Exception) {
            exception.printStackTrace()
            // This fallback text is used when the exception has no message, so the error state
            // always carries some text.
            val message = exception.message ?: "Error occurred"
            emit(Resource.error(null, message))
        }
    }

    /**
     * The offline handling matches uploadFileToNode. The backend call also takes the optional
     * comment, which is passed through unchanged.
     */
    fun uploadFileToAbacusDeepBox(multipart: MultipartBody.Part, docType: Tuple?, comment: String?) = liveData(Dispatchers.IO) {
        when {
            networkHelper.isNetworkAvailable() -> emit(Resource.loading(null))
            else -> {
                // Offline: tell the user when the queued upload will be sent
                val errorMessage = when (deepBoxFileManager.getFileUploadMode()) {
                    DeepBoxFileManager.UploadMode.AUTO -> R.string.deepbox_offline_queue_auto
                    DeepBoxFileManager.UploadMode.WIFI -> R.string.deepbox_offline_queue_wifi
                    DeepBoxFileManager.UploadMode.MANUAL -> R.string.deepbox_offline_queue_manual
                }
                emit(Resource.error(null, null, errorMessage))
                return@liveData
            }
        }
        try {
            val data = deepBoxRepository.uploadFileToAbacusBackend(multipart, docType, comment)
            emit(Resource.success(data))
        } catch (exception: Exception) {
            exception.printStackTrace()
            val message = exception.message ?: "Error occurred"
            emit(Resource.error(null, message))
        }
    }

    /**
     * The request starts when the returned LiveData is first observed. Each call returns a new
     * LiveData, so calling the method again repeats the request.
     */
    fun getNodeInfo(nodeId: String) = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            val data = deepBoxRepository.getNodeInfo(nodeId)
            emit(Resource.success(data))
        } catch (exception: Exception) {
            exception.printStackTrace()
            val message = exception.message ?: "Error occurred"
            emit(Resource.error(null, message))
        }
    }

    fun getDocTypes() = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            val data = deepBoxRepository.getDocumentTypes()
            emit(Resource.success(data))
        } catch (exception: Exception) {
            exception.printStackTrace()
            val message = exception.message ?: "Error occurred"
            emit(Resource.error(null, message))
        }
    }

    /**
     * This method is reached only through the switchMap on sharesToNodeObservable.
     */
    private fun getSharesToNode(nodeId: String) = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            val data = deepBoxRepository.getSharesToNode(nodeId)
            emit(Resource.success(data))
        } catch (exception: Exception) {
            exception.printStackTrace()
            val message = exception.message ?: "Error occurred"
            emit(Resource.error(null, message))
        }
    }

    fun getComments(nodeId: String) = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            val data = deepBoxRepository.getNodeComments(nodeId)
            emit(Resource.success(data))
        } catch (exception: Exception) {
            exception.printStackTrace()
            val message = exception.message ?: "Error occurred"
            emit(Resource.error(null, message))
        }
    }

    /**
     * postNodeComment runs after loading is emitted, and whatever the repository returns is
     * wrapped as success.
     */
    fun uploadComment(nodeId: String, comment: String) = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            val data = deepBoxRepository.postNodeComment(nodeId, comment)
            emit(Resource.success(data))
        } catch (exception: Exception) {
            exception.printStackTrace()
            val message = exception.message ?: "Error occurred"
            emit(Resource.error(null, message))
        }
    }

    fun updateComment(nodeId: String, commentId: String, comment: String) = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            val data = deepBoxRepository.updateNodeComment(nodeId, commentId, comment)
            emit(Resource.success(data))
        } catch (exception: Exception) {
            exception.printStackTrace()
            val message = exception.message ?: "Error occurred"
            emit(Resource.error(null, message))
        }
    }

    /**
     * This follows the same loading, success and error sequence as the other comment operations,
     * keyed by both node and comment id.
     */
    fun deleteComment(nodeId: String, commentId: String) = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            val data = deepBoxRepository.deleteNodeComment(nodeId, commentId)
            emit(Resource.success(data))
        } catch (exception: Exception) {
            exception.printStackTrace()
            val message = exception.message ?: "Error occurred"
            emit(Resource.error(null, message))
        }
    }

    /**
     * The item is passed straight to the repository on the caller's thread, with no Resource
     * result and no error handling here.
     */
    fun addItemToLocalQueue(item: LocalDeepBoxFile) {
        deepBoxRepository.addQueueItem(item)
    }

    /**
     * The trigger is nullable, so a null posted by getShareLink still reaches createFileShareLink.
     */
    private val shareLinkLiveData = MutableLiveData<String?>()
    val shareLinkObservable = shareLinkLiveData.switchMap { createFileShareLink(it) }

    /**
     * postValue can be called from any thread. If several values are posted before the main thread
     * runs, only the last one starts a request.
     */
    fun getShareLink(nodeId: String?) {
        shareLinkLiveData.postValue(nodeId)
    }

    private fun createFileShareLink(nodeId: String?) = liveData(Dispatchers.IO) {
        // A null id produces one generic error with no loading state before it.
        nodeId ?: run {
            emit(Resource.error(null, "Error occurred"))
            return@liveData
        }
        emit(Resource.loading(null))
        try {
            // nodeId is not null at this point because the null case has already returned.
            val data = deepBoxRepository.createFileShareLink(nodeId!!)
            emit(Resource.success(data))
        } catch (exception: Exception) {
            exception.printStackTrace()
            val message = exception.message ?: "Error occurred"
            emit(Resource.error(null, message))
        }
    }

    /**
     * This emits whatever getThumbnailUrl returns as the success data, using the same error
     * handling as the other requests.
     */
    fun downloadThumbnail(nodeId: String) = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            val data = deepBoxRepository.getThumbnailUrl(nodeId)
            emit(Resource.success(data))
        } catch (exception: Exception) {
            exception.printStackTrace()
            val message = exception.message ?: "Error occurred"
            emit(Resource.error(null, message))
        }
    }

}
