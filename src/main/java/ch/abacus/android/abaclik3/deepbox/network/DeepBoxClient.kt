/*
 * Declares the Retrofit contract for the DeepBox REST API, where each suspend function is one HTTP
 * call and Retrofit generates the implementation from the annotations. @Path values fill the URL
 * template, @Query values are appended to it, and @Body objects are serialized by whatever
 * converter the Retrofit instance was built with. The routes nest: a boxNodeId is always addressed
 * under its deepBoxNodeId, and files, queue, trash, keys and shares hang off that pair, while
 * nodes/, search and analysis/ routes address a node by its id alone. Listing calls share paging
 * through offset and limit. Calls typed with a model throw on a non-2xx status, while those
 * returning Response<Unit> hand the status back for the caller to inspect.
 */
package ch.abacus.android.abaclik3.deepbox.network

import ch.abacus.android.abaclik3.deepbox.models.AnalyzeResponse
import ch.abacus.android.abaclik3.deepbox.models.Box
import ch.abacus.android.abaclik3.deepbox.models.BoxData
import ch.abacus.android.abaclik3.deepbox.models.BoxKey
import ch.abacus.android.abaclik3.deepbox.models.BoxKeyAdd
import ch.abacus.android.abaclik3.deepbox.models.BoxUpdate
import ch.abacus.android.abaclik3.deepbox.models.Comment
import ch.abacus.android.abaclik3.deepbox.models.CommentData
import ch.abacus.android.abaclik3.deepbox.models.ContentData
import ch.abacus.android.abaclik3.deepbox.models.DeepBox
import ch.abacus.android.abaclik3.deepbox.models.DeepBoxData
import ch.abacus.android.abaclik3.deepbox.models.GenericFolder
import ch.abacus.android.abaclik3.deepbox.models.Me
import ch.abacus.android.abaclik3.deepbox.models.MonoString
import ch.abacus.android.abaclik3.deepbox.models.Node
import ch.abacus.android.abaclik3.deepbox.models.NodeInfo
import ch.abacus.android.abaclik3.deepbox.models.NodeMove
import ch.abacus.android.abaclik3.deepbox.models.NodePost
import ch.abacus.android.abaclik3.deepbox.models.NodeUpdate
import ch.abacus.android.abaclik3.deepbox.models.OnboardData
import ch.abacus.android.abaclik3.deepbox.models.PathData
import ch.abacus.android.abaclik3.deepbox.models.SearchData
import ch.abacus.android.abaclik3.deepbox.models.Share
import ch.abacus.android.abaclik3.deepbox.models.ShareAdd
import ch.abacus.android.abaclik3.deepbox.models.ShareData
import ch.abacus.android.abaclik3.deepbox.models.ShareUpdate
import ch.abacus.android.abaclik3.deepbox.models.TransferResponse
import ch.abacus.android.abaclik3.deepbox.models.Tuple

import java.util.ArrayList

import kotlin.Unit

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * No implementation exists in source; Retrofit.create builds a proxy whose relative paths resolve
 * against the builder's base URL, and every method is suspend, so calls must run inside a
 * coroutine.
 */
interface DeepBoxClient {
    //user endpoints

    @GET("users/me")
    suspend fun getUser(@Query("meta-keys") metaKeys: ArrayList<String>?): Me?

    @POST("system/onboard")
    suspend fun postOnboard(
        @Body onboardData: OnboardData
    ): Me

    //deepBox endpoints

    //get a list of all DeepBoxes delivered per page
    @GET("deepBoxes")
    suspend fun getDeepBoxData(
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 50,
        @Query("order") order: String = "name"
    ): DeepBoxData

    /**
     * The name and companyId travel as query parameters rather than a body, and neither has a
     * default, so both must be supplied.
     */
    @POST("deepBoxes")
    suspend fun postDeepBox(
        @Query("name") name: String,
        @Query("companyId") companyId: String
    ): DeepBox

    /**
     * Returns a single DeepBox, unlike getDeepBoxData, which pages through the whole collection.
     */
    @GET("deepBoxes/{deepBoxNodeId}")
    suspend fun getDeepBoxToDeepBoxNodeId(
        @Path("deepBoxNodeId") deepBoxNodeId: String
    ): DeepBox

    //get a list of all boxes delivered per page
    @GET("deepBoxes/{deepBoxNodeId}/boxes")
    suspend fun getDeepBoxesToDeepBoxNodeId(
        @Path("deepBoxNodeId") deepBoxNodeId: String,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 50,
        @Query("order") order: String = "name"
    ): BoxData

    //create a box
    @POST("deepBoxes/{deepBoxNodeId}/boxes")
    suspend fun postBoxToDeepBoxNodeId(
        @Path("deepBoxNodeId") deepBoxNodeId: String,
        @Query("name") name: String,
        @Query("unitId") unitId: String? = null
    ): Box

    //deepBox keys

    @POST("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/keys")
    suspend fun postKeysToDeepBoxNodeIdAndBoxNodeId(
        @Path("deepBoxNodeId") deepBoxNodeId: String,
        @Path("boxNodeId") boxNodeId: String,
        @Body boxKeyAdd: BoxKeyAdd
    ): BoxKey

    /**
     * Keys come back as a plain list with no offset or limit, so the whole set arrives in one
     * response.
     */
    @GET("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/keys")
    suspend fun getKeysToDeepBoxNodeIdAndBoxNodeId(
        @Path("deepBoxNodeId") deepBoxNodeId: String,
        @Path("boxNodeId") boxNodeId: String
    ): ArrayList<BoxKey>

    /**
     * Declared without a return type, so any response body is discarded, and a non-2xx status
     * surfaces as an HttpException rather than a return value.
     */
    @DELETE("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/keys/{keyId}")
    suspend fun deleteKeyToDeepBoxNodeIdAndBoxNodeId(
        @Path("deepBoxNodeId") deepBoxNodeId: String,
        @Path("boxNodeId") boxNodeId: String,
        @Path("keyId") keyId: String
    )
    //shares

    @POST("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/shares")
    suspend fun postShareToDeepBoxNodeIdAndBoxNodeId(
        @Path("deepBoxNodeId") deepBoxNodeId: String,
        @Path("boxNodeId") boxNodeId: String,
        @Body shareAdd: ShareAdd
    ): ArrayList<Share>

    /**
     * Differs from getSharesToDeepBoxNodeIdAndBoxNodeId only by the trailing all segment; both
     * deserialize into the same ShareData shape.
     */
    @GET("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/shares/all")
    suspend fun getAllSharesToDeepBoxNodeIdAndBoxNodeId(
        @Path("deepBoxNodeId") deepBoxNodeId: String,
        @Path("boxNodeId") boxNodeId: String,
    ): ShareData

    @GET("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/shares")
    suspend fun getSharesToDeepBoxNodeIdAndBoxNodeId(
        @Path("deepBoxNodeId") deepBoxNodeId: String,
        @Path("boxNodeId") boxNodeId: String
    ): ShareData

    /**
     * The share is addressed under its box here, whereas deleteShareToNodeId below needs only the
     * shareId.
     */
    @PUT("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/shares/{shareId}")
    suspend fun updateShareToDeepBoxNodeIdAndBoxNodeId(
        @Path("deepBoxNodeId") deepBoxNodeId: String,
        @Path("boxNodeId") boxNodeId: String,
        @Path("shareId") shareId: String,
        @Body shareUpdate: ShareUpdate
    )

    /**
     * Uses the top-level shares route, so no deepBox or box id is needed to delete a share.
     */
    @DELETE("shares/{shareId}")
    suspend fun deleteShareToNodeId(
        @Path("shareId") shareId: String
    )

    @GET("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}")
    suspend fun getBoxToDeepBoxNodeIdAndBoxNodeId(
        @Path("deepBoxNodeId") deepBoxNodeId: String,
        @Path("boxNodeId") boxNodeId: String
    ): Box

    /**
     * No return type, so a failed status is reported only through a thrown exception.
     */
    @DELETE("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}")
    suspend fun deleteBox(
        @Path("deepBoxNodeId") deepBoxNodeId: String,
        @Path("boxNodeId") boxNodeId: String
    )

    /**
     * Returning Response<Unit> means a non-2xx status does not throw; callers must check
     * isSuccessful themselves or a rejected update goes unnoticed.
     */
    @PUT("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}")
    suspend fun updateBoxOfDeepBoxNodeIdAndBoxNodeId(
        @Path("deepBoxNodeId") deepBoxNodeId: String,
        @Path("boxNodeId") boxNodeId: String,
        @Body boxUpdate: BoxUpdate
    ): Response<Unit>

    /**
     * Paging example: with the default limit of 50, the third page is requested with offset = 100,
     * sorted by name unless order is overridden.
     */
    @GET("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/files")
    suspend fun getFilesToDeepBoxNodeIdAndBoxNodeId(
        @Path("deepBoxNodeId") deepBoxNodeId: String,
        @Path("boxNodeId") boxNodeId: String,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 50,
        @Query("order") order: String = "name"
    ): ContentData

    /**
     * Returns the path of the box root; the variant taking a nodeId below resolves the path of a
     * folder inside the box.
     */
    @GET("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/files/path")
    suspend fun getPathDataToDeepBoxNodeIdAndBoxNodeId(
        @Path("deepBoxNodeId") deepBoxNodeId: String,
        @Path("boxNodeId") boxNodeId: String
    ): PathData

    /**
     * Unlike the other listings, the queue defaults to order "modifiedTime desc", so the most
     * recently modified entries come first.
     */
    @GET("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/queue")
    suspend fun getQueueToDeepBoxNodeIdAndBoxNodeId(
        @Path("deepBoxNodeId") deepBoxNodeId: String,
        @Path("boxNodeId") boxNodeId: String,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 50,
        @Query("order") order: String = "modifiedTime desc"
    ): ContentData

    /**
     * Lists the box's trash with the same paging defaults as the file listing.
     */
    @GET("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/trash")
    suspend fun getTrashToDeepBoxNodeIdAndBoxNodeId(
        @Path("deepBoxNodeId") deepBoxNodeId: String,
        @Path("boxNodeId") boxNodeId: String,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 50,
        @Query("order") order: String = "name"
    ): ContentData

    /**
     * Lists the trashed children of one node, paged the same way as the top-level trash.
     */
    @GET("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/trash/{nodeId}")
    suspend fun getSingleTrashToDeepBoxNodeIdAndBoxNodeId(
        @Path("deepBoxNodeId") deepBoxNodeId: String,
        @Path("boxNodeId") boxNodeId: String,
        @Path("nodeId") nodeId: String,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 50,
        @Query("order") order: String = "name"
    ): ContentData

    @GET("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/generics")
    suspend fun getGenericsToDeepBoxNodeIdAndBoxNodeId(
        @Path("deepBoxNodeId") deepBoxNodeId: String,
        @Path("boxNodeId") boxNodeId: String
    ): ArrayList<GenericFolder>

    /**
     * Each element of folders becomes its own repeated query parameter, e.g. ["A", "B"] is sent as
     * folders=A&folders=B; an empty list adds no parameter.
     */
    @POST("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/files")
    suspend fun postFilesToDeepBoxNodeIdAndBoxNodeId(
        @Path("deepBoxNodeId") deepBoxNodeId: String,
        @Path("boxNodeId") boxNodeId: String,
        @Query("folders") folders: ArrayList<String>,
        @Body nodePost: NodePost
    ): ArrayList<Node>

    /**
     * Same paging defaults as the box-level listing, but lists the children of the given nodeId
     * instead of the box root.
     */
    @GET("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/files/{nodeId}")
    suspend fun getFilesToDeepBoxNodeIdAndBoxNodeIdAndNodeId(
        @Path("deepBoxNodeId") deepBoxNodeId: String,
        @Path("boxNodeId") boxNodeId: String,
        @Path("nodeId") nodeId: String,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 50,
        @Query("order") order: String = "name"
    ): ContentData

    @GET("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/files/{nodeId}/path")
    suspend fun getPathDataToDeepBoxNodeIdAndBoxNodeIdAndNodeId(
        @Path("deepBoxNodeId") deepBoxNodeId: String,
        @Path("boxNodeId") boxNodeId: String,
        @Path("nodeId") nodeId: String
    ): PathData

    /**
     * Same request shape as postFilesToDeepBoxNodeIdAndBoxNodeId, but the folders are created
     * under nodeId rather than at the box root.
     */
    @POST("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/files/{nodeId}")
    suspend fun createNewFolderInNode(
        @Path("deepBoxNodeId") deepBoxNodeId: String,
        @Path("boxNodeId") boxNodeId: String,
        @Path("nodeId") nodeId: String,
        @Query("folders") folders: ArrayList<String>,
        @Body nodePost: NodePost
    ): ArrayList<Node>

    /**
     * The file part must already carry its own Content-Disposition name, because it is declared
     * without a part name; a null fileAttributes part and a null folders list are both left out of
     * the request.
     */
    @Multipart
    @POST("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/files/{nodeId}")
    suspend fun postFilesToNode(
        @Path("deepBoxNodeId") deepBoxNodeId: String,
        @Path("boxNodeId") boxNodeId: String,
        @Path("nodeId") nodeId: String,
        @Query("folders") folders: ArrayList<String>? = null,
        @Part file: MultipartBody.Part,
        @Part("fileAttributes") fileAttribute: RequestBody? = null
    ): ArrayList<Node>

    /**
     * The timestamp argument is sent as the analyze query parameter and omitted entirely when
     * null; the upload lands in the box's queue rather than in a folder.
     */
    @Multipart
    @POST("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/queue")
    suspend fun postFileToQueue(
        @Path("deepBoxNodeId") deepBoxNodeId: String,
        @Path("boxNodeId") boxNodeId: String,
        @Query("analyze") timestamp : String? = null,
        @Part file: MultipartBody.Part,
        @Part("fileAttributes") fileAttribute: RequestBody? = null
    ): ArrayList<Node>


    /**
     * Lists a node's children by id alone, without the deepBox and box path segments, using the
     * same paging defaults.
     */
    @GET("nodes/{nodeId}")
    suspend fun getNodeToNodeId(
        @Path("nodeId") nodeId: String,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 50,
        @Query("order") order: String = "name"
    ): ContentData

    /**
     * A null metaKeys omits the meta-keys parameter, while thumbnailUrl is always sent, as false
     * unless requested.
     */
    @GET("nodes/{nodeId}/info")
    suspend fun getNodeInfo(
        @Path("nodeId") nodeId: String,
        @Query("meta-keys") metaKeys: ArrayList<String>? = null,
        @Query("thumbnailUrl") thumbnailUrl: Boolean = false
    ): NodeInfo

    /**
     * Returns the raw ResponseBody without conversion, so the caller must read and close it.
     */
    @GET("nodes/{nodeId}/thumbnailUrl")
    suspend fun getThumbnailUrl(
        @Path("nodeId") nodeId: String
    ): ResponseBody

    @Streaming
    @GET("nodes/{nodeId}/download")
    suspend fun getFileDownload(
        @Path("nodeId") nodeId: String,
        @Query("attachment") attachment: Boolean = true
    ): ResponseBody

    /**
     * Resolves a node's path from its id alone, with no deepBox or box segments needed.
     */
    @GET("nodes/{nodeId}/path")
    suspend fun getNodePath(
        @Path("nodeId") nodeId: String
    ): PathData

    /**
     * Both nodeId and name are URL path segments, so a name containing a slash would change the
     * route rather than stay within a single segment.
     */
    @GET("nodes/{nodeId}/bin/{name}")
    suspend fun getNodeBinToName(
        @Path("nodeId") nodeId: String,
        @Path("name") name: String
    ): String

    /**
     * POST sends a request to analyze the node, while the GET below reads an AnalyzeResponse back
     * from the same route.
     */
    @POST("nodes/{nodeId}/analyze")
    suspend fun postNodeAnalyze(
        @Path("nodeId") nodeId: String
    ): AnalyzeResponse

    @GET("nodes/{nodeId}/analyze")
    suspend fun getNodeAnalyze(
        @Path("nodeId") nodeId: String
    ): AnalyzeResponse


    /**
     * The explicit Content-Type header is sent along with whatever content type the converter
     * assigns to the NodeUpdate body.
     */
    @Headers("Content-Type: application/json")
    @PUT("nodes/{nodeId}")
    suspend fun updateNode(
        @Path("nodeId") nodeId: String,
        @Body nodeUpdate: NodeUpdate
    ): Response<Unit>

    /**
     * Search takes no order parameter, unlike the other listings; results are bounded by
     * parentNodeId and paged with offset and limit.
     */
    @GET("search")
    suspend fun search(
        @Query("parentNodeId") parentNodeId: String,
        @Query("q") q: String,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 50
    ): SearchData

    /**
     * Returns Response<Unit>, so a rejected move shows up only through the status code, not as a
     * thrown exception.
     */
    @Headers("Content-Type: application/json")
    @POST("nodes/{nodeId}/move")
    suspend fun moveNode(
        @Path("nodeId") nodeId: String,
        @Body nodeMove: NodeMove
    ): Response<Unit>

    /**
     * Creates shares at node level, where the box-level variant addresses the same operation
     * through deepBox and box ids.
     */
    @POST("nodes/{nodeId}/shares")
    suspend fun postShareToNodeId(
        @Path("nodeId") nodeId: String,
        @Body shareAdd: ShareAdd
    ): ArrayList<Share>

    @PUT("nodes/{nodeId}/shares/{shareId}")
    suspend fun updateShareToNodeId(
        @Path("nodeId") nodeId: String,
        @Path("shareId") shareId: String,
        @Body shareUpdate: ShareUpdate
    )

    @GET("nodes/{nodeId}/shares")
    suspend fun getSharesToNodeId(
        @Path("nodeId") nodeId: String
    ): ShareData

    /**
     * The link is returned as a bare String, so the Retrofit instance needs a converter able to
     * produce a String.
     */
    @POST("nodes/{nodeId}/link")
    suspend fun createShareLink(
        @Path("nodeId") nodeId: String
    ): String

    /**
     * Comments default to "createdTime desc", so the newest ones arrive first.
     */
    @GET("nodes/{nodeId}/comments")
    suspend fun getComments(
        @Path("nodeId") nodeId: String,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 50,
        @Query("order") order: String = "createdTime desc"
    ): CommentData

    /**
     * Retrofit matches parameters by annotation, not by position, so putting the body before the
     * path argument does not affect the request.
     */
    @POST("nodes/{nodeId}/comments")
    suspend fun postComment(
        @Body body: String,
        @Path("nodeId") nodeId: String
    ): Comment

    @DELETE("nodes/{nodeId}/comments/{commentId}")
    suspend fun deleteComment(
        @Path("nodeId") nodeId: String,
        @Path("commentId") commentId: String
    ): Response<Unit>

    /**
     * Same argument layout as postComment, with a commentId added, returning Response<Unit> so the
     * caller checks the status.
     */
    @PUT("nodes/{nodeId}/comments/{commentId}")
    suspend fun updateComment(
        @Body body: String,
        @Path("nodeId") nodeId: String,
        @Path("commentId") commentId: String
    ): Response<Unit>

    /**
     * purge defaults to false and is always sent as a query parameter.
     */
    @DELETE("nodes/{nodeId}")
    suspend fun deleteNode(
        @Path("nodeId") nodeId: String,
        @Query("purge") purge: Boolean = false
    ): Response<Unit>

    /**
     * The return type is fully qualified because the Path name in this file already refers to the
     * imported retrofit2.http.Path annotation.
     */
    @POST("nodes/{nodeId}/revert")
    suspend fun revertNode(
        @Path("nodeId") nodeId: String
    ): ch.abacus.android.abaclik3.deepbox.models.Path

    @POST("nodes/{nodeId}/bin")
    suspend fun postNodeBin(
        @Path("nodeId") nodeId: String,
        @Body nodePost: NodePost
    )

    @FormUrlEncoded
    @POST("nodes/{nodeId}")
    suspend fun postNode(
        @Path("nodeId") nodeId: String,
        @Field("folders") folders: String
    ): ArrayList<Node>

    /**
     * Both identifiers are path segments, and no request body is sent.
     */
    @POST("nodes/{nodeId}/send/to/{recipientBoxKey}")
    suspend fun postRecipientBoxKey(
        @Path("nodeId") nodeId: String,
        @Path("recipientBoxKey") recipientBoxKey: String
    )

    /**
     * Takes no parameters and returns the result wrapped in a MonoString.
     */
    @GET("analysis/countries")
    suspend fun getCountries(): MonoString

    @GET("analysis/document_types")
    suspend fun getDocumentTypes(): ArrayList<Tuple>

    /**
     * The document type is a path segment, while the nodeId travels as a query parameter.
     */
    @GET("analysis/document_types/{type}/editor_configuration")
    suspend fun getEditorConfiguration(
        @Path("type") type: String,
        @Query("nodeId") nodeId: String
    ): MonoString

    /**
     * The String body is serialized by the configured converter, and nothing is returned, so a
     * failure surfaces only as an exception.
     */
    @PUT("analysis/documents/{nodeId}/data")
    suspend fun updateData(
        @Body body: String,
        @Path("nodeId") nodeId: String
    )

    @GET("analysis/documents/{nodeId}/data")
    suspend fun getNodeData(
        @Path("nodeId") nodeId: String
    ): String

    /**
     * Uses the same documents/{nodeId} prefix as getNodeData but reads the status sub-resource as
     * a String.
     */
    @GET("analysis/documents/{nodeId}/status")
    suspend fun getNodeStatus(
        @Path("nodeId") nodeId: String
    ): String

    /**
     * Both the address and the country are required query parameters.
     */
    @GET("analysis/parsed_address")
    suspend fun getParsedAddress(
        @Query("address") address: String,
        @Query("country") country: String
    ): MonoString

    @POST("analysis/documents/{nodeId}/actions")
    suspend fun postActions(
        @Body body: String,
        @Path("nodeId") nodeId: String
    ): MonoString

    /**
     * All three arguments are required query parameters, and the result comes back as a
     * MonoString.
     */
    @GET("analysis/search")
    suspend fun analysisSearch(
        @Query("nodeId") nodeId: String,
        @Query("searchTable") searchTable: String,
        @Query("searchText") searchText: String
    ) : MonoString

    /**
     * The page is an Int path segment, so it is inserted into the URL in decimal form.
     */
    @POST("analysis/documents/{nodeId}/pages/{page}/analyze")
    suspend fun postAnalyze(
        @Path("nodeId") nodeId: String,
        @Path("page") page: Int,
    ): AnalyzeResponse

    @GET("analysis/documents/{nodeId}/pages/{page}/data")
    suspend fun getPageData(
        @Path("nodeId") nodeId: String,
        @Path("page") page: Int,
    ): String

    /**
     * The ids are passed as query parameters here, not as path segments as in the deepBoxes
     * routes.
     */
    @POST("analysis/transfer")
    suspend fun postTransfer(
        @Query("deepBoxNodeId") deepBoxNodeId: String,
        @Query("boxNodeId") boxNodeId: String,
    ): TransferResponse

    /**
     * The transferRef is a path segment, and the String body is sent through the configured
     * converter.
     */
    @POST("analysis/transfer/{transferRef}")
    suspend fun postTransferCompleted(
        @Body body: String,
        @Path("transferRef") transferRef: String
    )

    /**
     * The page is addressed by nodeId and page number, and format is always sent, defaulting to
     * "pdf".
     */
    @GET("analysis/documents/{nodeId}/pages/{page}")
    suspend fun getPage(
        @Path("nodeId") nodeId: String,
        @Path("page") page: Int,
        @Query("format") format: String = "pdf"
    )
}
