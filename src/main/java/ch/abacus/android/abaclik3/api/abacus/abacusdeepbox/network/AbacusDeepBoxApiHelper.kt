/*
 * Thin layer over AbacusDeepBoxClient. getStatus passes straight through, while uploadToQueue
 * turns optional QueueData into a JSON request body before sending the multipart upload.
 */
package ch.abacus.android.abaclik3.api.abacus.abacusdeepbox.network

import ch.abacus.android.abaclik3.api.abacus.abacusdeepbox.models.QueueData
import ch.abacus.android.abaclik3.api.abacus.abacusdeepbox.models.Status
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

class AbacusDeepBoxApiHelper(private val apiClient: AbacusDeepBoxClient) {

    suspend fun getStatus(deepBoxIdentifier: String): Status {
        return apiClient.getStatus(deepBoxIdentifier)
    }

    suspend fun uploadToQueue(mandantId: String, attachmentFilePart: MultipartBody.Part, queueData: QueueData?): Response<Unit> {
        // Stays null when queueData is null, and Retrofit then leaves the json part out of the
        // request.
        var jsonData: RequestBody? = null
        queueData?.let {
            // A default Gson leaves null fields out of the JSON.
            val json = Gson().toJson(it)
            jsonData = json.toRequestBody("application/json".toMediaTypeOrNull())
        }

        return apiClient.uploadToQueue(
            mandantId,
            attachmentFilePart,
            jsonData
        )
    }
}
