/*
 * Turns node ids posted by the UI into observable share-link and file-download results, fetched
 * from DeepBoxRepository on the IO dispatcher. Public methods post an id into a private
 * MutableLiveData trigger. switchMap reacts to each new id by starting a fresh liveData block,
 * which replaces the source built for the previous id. Results arrive as Resource values. Preview
 * requests for types that cannot be previewed go to a separate signal instead.
 */
package ch.abacus.android.abaclik3.deepbox.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import ch.abacus.android.abaclik3.deepbox.DeepBoxRepository
import ch.abacus.android.abaclik3.deepbox.network.Resource
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody

class DeepBoxContentViewModel(private val deepBoxRepository: DeepBoxRepository): ViewModel() {
    private val shareLinkLiveData = MutableLiveData<String>()
    private val downloadFileLiveData = MutableLiveData<String>()
    val fileCannotBePreviewedLiveData = MutableLiveData<Unit>()
    /**
     * switchMap only runs while it is observed, so no request starts until the UI observes these
     * fields.
     */
    val shareLinkObservable: LiveData<Resource<String>> = Transformations.switchMap(shareLinkLiveData) { createFileShareLink(it)  }
    val downloadFileObservable: LiveData<Resource<ResponseBody>> = Transformations.switchMap(downloadFileLiveData) { downloadFile(it)}

    fun getShareLink(nodeId: String?) {
        shareLinkLiveData.postValue(nodeId)
    }

    private fun createFileShareLink(nodeId: String?): LiveData<Resource<String>> {
        return liveData (Dispatchers.IO) {
            // A null id skips the loading state and goes straight to a generic error.
            nodeId?.let {
                emit(Resource.loading(data = null))
                try {
                    val data = deepBoxRepository.createFileShareLink(it)
                    emit(Resource.success(data = data))
                } catch (e: Exception) {
                    e.printStackTrace()
                    emit(Resource.error(data = null, message = e.message ?: "Error occurred"))
                }
            } ?: run {
                emit(Resource.error(data = null, message = "Error occurred"))
            }
        }
    }

    /**
     * Unlike the share link, no loading state is emitted before the download result.
     */
    private fun downloadFile(nodeId: String): LiveData<Resource<ResponseBody>> {
        return liveData(Dispatchers.IO) {
            try {
                val data = deepBoxRepository.getFileDownload(nodeId)
                emit(Resource.success(data = data))
            } catch (e: Exception) {
                e.printStackTrace()
                emit(Resource.error(data = null, message = e.message ?: "Error occurred"))
            }
        }
    }

    // Only images and PDFs can be previewed; everything else is reported as not previewable.
    fun setNodeId(nodeId: String, mimeType: String?) {
        // A null mimeType counts as not previewable. Matching is by substring, so
        // "application/pdf" and "image/png" both pass.
        if (mimeType?.contains("image") == true || mimeType?.contains("pdf") == true) {
            downloadFileLiveData.postValue(nodeId)
        } else {
            fileCannotBePreviewedLiveData.postValue(Unit)
        }
    }

    /**
     * Uses the same trigger as previews but skips the mime type check.
     */
    fun downloadFileButtonClicked(nodeId: String) {
        downloadFileLiveData.postValue(nodeId)
    }
}
