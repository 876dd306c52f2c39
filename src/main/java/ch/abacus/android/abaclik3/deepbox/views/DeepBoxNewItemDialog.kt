/*
 * Shows a bottom sheet that previews one file, either the first page of a scanned receipt or a
 * file at a local path, and lets the user rename it, pick a document type, add a comment and
 * upload it to a private DeepBox node, a business DeepBox, or both. newInstance packs the
 * arguments, onCreate unpacks them into fields, and onViewCreated binds the views, loads the
 * folder name and document types, and resolves the file before previewing it. The upload button
 * runs prepareFileUpload, which records one label per started upload in uploadCallsToPerform. Each
 * upload observer removes its own label on success or failure, and failed uploads are saved to the
 * local queue. handleUploadCompleted and handlingUploadFailure look at that list, so the sheet
 * closes or reports an error only when no other upload is still pending.
 */
package ch.abacus.android.abaclik3.deepbox.views

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.api.abacus.abacusdeepbox.models.Status as AbacusDeepBoxStatus
import ch.abacus.android.abaclik3.api.abacus.abacusdeepbox.network.AbacusDeepBoxApiClient
import ch.abacus.android.abaclik3.api.abacus.abacusdeepbox.network.AbacusDeepBoxApiHelper
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.deepbox.models.Comment
import ch.abacus.android.abaclik3.deepbox.models.LocalDeepBoxFile
import ch.abacus.android.abaclik3.deepbox.models.Node
import ch.abacus.android.abaclik3.deepbox.models.NodeInfo
import ch.abacus.android.abaclik3.deepbox.models.Tuple
import ch.abacus.android.abaclik3.deepbox.network.ProgressRequestBody
import ch.abacus.android.abaclik3.deepbox.network.Resource
import ch.abacus.android.abaclik3.deepbox.network.Status
import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxDocTypeHandler
import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxFileManager
import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxUIUtils
import ch.abacus.android.abaclik3.deepbox.viewmodels.DeepBoxInfoViewModel
import ch.abacus.android.abaclik3.libs.helpers.DocScanner
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.utils.AbaNetworkHelper
import ch.abacus.android.abaclik3.utils.AbaUtils
import ch.abacus.android.abaclik3.utils.ViewUtils

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.textfield.TextInputEditText

import java.io.File
import java.util.Locale

import kotlinx.coroutines.Dispatchers

import okhttp3.MultipartBody

import org.koin.androidx.viewmodel.ext.android.getStateViewModel
import org.koin.core.KoinComponent
import org.koin.core.inject

import retrofit2.Response

/**
 * Implements ProgressRequestBody.Callback so upload progress reaches loadingIndicator, and
 * OnItemSelectedListener so spinner choices update selectedDocType.
 */
class DeepBoxNewItemDialog : BottomSheetDialogFragment(), KoinComponent, ProgressRequestBody.Callback, AdapterView.OnItemSelectedListener {
    /**
     * The host activity implements this to learn about a finished upload; onAttach picks it up,
     * and only handleUploadCompleted calls it, just before dismissing.
     */
    interface Callback {
        fun onFileUploaded()
    }

    /**
     * Created lazily, so the Koin lookup happens on first use in onViewCreated, after the fragment
     * is attached.
     */
    private val viewModel by lazy { getStateViewModel<DeepBoxInfoViewModel>() }

    lateinit var imageView: ImageView
    lateinit var infoContainer: LinearLayout
    lateinit var commentsContainer: LinearLayout

    lateinit var expandInfoImageView: ImageView
    lateinit var expandCommentsImageView: ImageView

    private lateinit var loadingIndicator: LinearProgressIndicator
    private lateinit var upload: Button

    /**
     * Stays null until showImageDialog resolves it, which happens asynchronously for scanner
     * images; prepareFileUpload shows an error notification while it is null.
     */
    var file: File? = null
    private var listener: Callback? = null

    private val docTypeHandler by inject<DeepBoxDocTypeHandler>()
    private val deepBoxFileManager by inject<DeepBoxFileManager>()
    private val networkHelper: AbaNetworkHelper by inject()
    private val accountManager: AbaCliKAccountManager by inject()
    private val preferenceManager: AbaCliKPreferenceManager by inject()

    /**
     * These defaults hold only until onCreate, where putArgs overwrites each of them from the
     * arguments bundle.
     */
    private var deepBoxAccountId: Long = 0
    private var deepBoxId: String = ""
    private var boxId: String = ""
    private var sessionId: String = ""
    private var nodeId: String = ""
    private var isScannerImage = true
    private var uploadToQueue = false

    /**
     * Overwritten by showFileInfo and displayFile whenever AbaUtils.getMimeType returns a value;
     * it is used as the request body type and stored in each LocalDeepBoxFile.
     */
    var mimeType = "image/*"

    /**
     * Holds everything from the first dot of the file name, including the dot, so "scan.v2.jpg"
     * gives ".v2.jpg"; prepareFileUpload appends it to the chosen name.
     */
    private var fileExtension = ""

    private lateinit var rootView: View
    private lateinit var toolbar: Toolbar
    private lateinit var commentEditText: TextInputEditText

    private lateinit var spinner: Spinner
    private lateinit var fileName: TextView
    private lateinit var kind: TextView
    private lateinit var size: TextView
    private lateinit var folderName: TextView

    /**
     * Starts from the account settings and is then narrowed by the status call; it decides whether
     * a checkbox is required and whether completion waits for every pending upload.
     */
    private var supportBusinessDeepBox: Boolean = false

    /**
     * Positions match the spinner adapter because the labels are mapped from this same list in the
     * same order.
     */
    private var docTypes = ArrayList<Tuple>()
    private var selectedDocType: Tuple? = null

    /**
     * Localized labels of the uploads that are still running; the labels act as keys, so the
     * business and private targets are each tracked at most once per upload attempt.
     */
    private var uploadCallsToPerform = ArrayList<String>()

    /**
     * A null sessionId or nodeId is stored as null here, and putArgs turns it into an empty
     * string.
     */
    private fun getArgs(
        deepBoxAccountId: Long,
        sessionId: String?,
        nodeId: String?,
        deepBoxId: String,
        boxId: String,
        isScannerImage: Boolean,
        uploadToQueue: Boolean
    ): Bundle {
        val bundle = Bundle()

        bundle.putLong("deepBoxAccountId", deepBoxAccountId)
        bundle.putString("sessionId", sessionId)
        bundle.putString("deepBoxId", deepBoxId)
        bundle.putString("boxId", boxId)
        bundle.putString("nodeId", nodeId)
        bundle.putBoolean("isScannerImage", isScannerImage)
        bundle.putBoolean("uploadToQueue", uploadToQueue)

        return bundle
    }

    /**
     * A missing long reads as 0 and a missing boolean as false, and a null bundle also gives
     * false; so after this call isScannerImage is false unless the bundle sets it, whatever its
     * field initializer says.
     */
    private fun putArgs(arguments: Bundle?) {
        deepBoxAccountId = arguments?.getLong("deepBoxAccountId") ?: 0
        sessionId = arguments?.getString("sessionId") ?: ""
        deepBoxId = arguments?.getString("deepBoxId") ?:""
        boxId = arguments?.getString("boxId") ?: ""
        nodeId = arguments?.getString("nodeId") ?: ""
        isScannerImage = arguments?.getBoolean("isScannerImage") ?: false
        uploadToQueue = arguments?.getBoolean("uploadToQueue") ?: false
    }

    /**
     * Throws for a null context or any context that is not an AppCompatActivity, because only that
     * class provides supportFragmentManager.
     */
    fun display(context: Context?) {
        if (context !is AppCompatActivity) {
            throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
        }
        show(context.supportFragmentManager, TAG)
    }

    /**
     * The listener is set only when the host implements Callback; otherwise a successful upload
     * just dismisses the sheet.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Callback) {
            listener = context
        }
    }

    /**
     * The full-height setup runs in the show listener, so it is applied each time the dialog is
     * shown.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setOnShowListener { di -> ViewUtils.setupFullHeight((di as BottomSheetDialog), context) }
        return dialog
    }

    /**
     * Arguments are read here so nodeId, sessionId and the flags are set before onViewCreated uses
     * them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        putArgs(arguments)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_deep_box_new_file, container)
    }

    /**
     * refViews must run first, because every later step and callback touches lateinit views.
     * Document types are cached in docTypeHandler and fetched only while that cache is empty.
     * showImageDialog runs last and may dismiss at once when a scanner session id is empty.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        refViews(view)
        setupToolbar()
        setupListeners()
        getNodeInfo(nodeId)

        if (docTypeHandler.availableDocTypes.isEmpty()) {
            getDocTypes()
        } else {
            setupDocTypeSpinner(docTypeHandler.availableDocTypes)
        }

        showImageDialog(sessionId)
    }

    private fun refViews(view: View) {
        rootView = view.findViewById(R.id.rootView)

        toolbar = view.findViewById(R.id.toolbar)
        imageView = view.findViewById(R.id.thumbnailImageView)

        infoContainer = view.findViewById(R.id.infoContainer)
        commentsContainer = view.findViewById(R.id.commentsContainer)

        expandInfoImageView = view.findViewById(R.id.expandInfoImageView)
        expandCommentsImageView = view.findViewById(R.id.expandCommentsImageView)
        commentEditText = view.findViewById(R.id.commentsEditText)

        upload = view.findViewById(R.id.uploadButton)
        loadingIndicator = view.findViewById(R.id.loadingIndicator)

        spinner = view.findViewById(R.id.typeSpinner)
        fileName = view.findViewById(R.id.fileNameEditText)
        // The upload button is enabled only while the name field has text; both text callbacks
        // apply the same rule.
        fileName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
                upload.isEnabled = !(text == null || text.isEmpty())
            }

            override fun afterTextChanged(text: Editable?) {
                upload.isEnabled = !(text == null || text.isEmpty())
            }

        })
        kind = view.findViewById(R.id.kindTextView)
        size = view.findViewById(R.id.sizeTextView)
        folderName = view.findViewById(R.id.folderName)
        // This is the default folder label; getNodeInfo may later replace it with the node's name.
        if(uploadToQueue) {
            folderName.text = context?.getString(R.string.deepbox_menu_queue)
        }else {
            folderName.text = context?.getString(R.string.deepbox_root_folder)
        }
        // The status request is made only when the account settings already allow a business
        // DeepBox.
        supportBusinessDeepBox =
            accountManager.getAbacusSettings(accountManager.currentAccount)?.supportsDeepbox(false) == true
        if (supportBusinessDeepBox) {
            getAbacusDeepBoxStatus().observe(
                viewLifecycleOwner,
                { resource ->
                    when (resource.status) {
                        // Success keeps the business option only if the status is both accessible
                        // and active; otherwise the flag is cleared and the checkbox container
                        // hidden, so uploads go only to the private box.
                        Status.SUCCESS -> {
                            val status = resource.data
                            if (status != null && status.isAccessible && status.isActive) {
                                supportBusinessDeepBox = true
                                view.findViewById<View>(R.id.uploadToBoxContainer).visibility =
                                    View.VISIBLE
                            } else {
                                supportBusinessDeepBox = false
                                view.findViewById<View>(R.id.uploadToBoxContainer).visibility =
                                    View.GONE
                            }
                        }
                        // On error, which includes being offline, the container is shown and the
                        // flag stays true, so the user still has to tick a checkbox.
                        Status.ERROR -> {
                            view.findViewById<View>(R.id.uploadToBoxContainer).visibility =
                                View.VISIBLE

                        }
                        else -> {}
                    }
                })
        }
    }

    private fun setupToolbar() {
        toolbar.setNavigationOnClickListener {
            dialog?.cancel()
        }
    }

    private fun setupListeners() {
        // The toggle listeners are attached only when a context exists, because they need it to
        // load the arrow drawables.
        context?.let { context ->
            // Toggles the info section and its expand icon
            expandInfoImageView.setOnClickListener {
                // Any visibility other than VISIBLE, whether GONE or INVISIBLE, counts as
                // collapsed, so a click expands the section.
                val expand = infoContainer.visibility != View.VISIBLE
                infoContainer.visibility = if (expand) View.VISIBLE else View.GONE
                expandInfoImageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        if (expand) android.R.drawable.arrow_up_float else android.R.drawable.arrow_down_float
                    )
                )
            }
            // Toggles the comments section and its expand icon
            expandCommentsImageView.setOnClickListener {
                val expand = commentsContainer.visibility != View.VISIBLE
                commentsContainer.visibility = if (expand) View.VISIBLE else View.GONE
                expandCommentsImageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        if (expand) android.R.drawable.arrow_up_float else android.R.drawable.arrow_down_float
                    )
                )
            }
        }

        // With business support, at least one checkbox must be ticked, otherwise a notification is
        // shown. Without it, the checkboxes are ignored and the file goes only to the private box.
        upload.setOnClickListener {
            val uploadToPrivateBoxCheckBox =
                view?.findViewById<CheckBox>(R.id.uploadToPrivateBoxCheckBox)
            val uploadToBusinessBoxCheckbox =
                view?.findViewById<CheckBox>(R.id.uploadToBusinessBoxCheckBox)
            if (supportBusinessDeepBox) {
                if ((uploadToBusinessBoxCheckbox != null &&
                            uploadToBusinessBoxCheckbox.isChecked) ||
                            (uploadToPrivateBoxCheckBox != null &&
                            uploadToPrivateBoxCheckBox.isChecked)
                ) {
                    prepareFileUpload(
                        uploadToPrivateBoxCheckBox?.isChecked ?: false,
                        uploadToBusinessBoxCheckbox?.isChecked ?: false
                    )
                } else {
                    AbaNotification.showNotification(rootView, R.string.deepbox_check_checkbox)
                }
            } else {
                prepareFileUpload(true, false)
            }
        }
    }

    /**
     * The base name is the field text, or else the file name up to its first dot. Example: the
     * file "receipt.v2.jpg" with the field set to "Invoice" is sent as "Invoice.v2.jpg", because
     * fileExtension is ".v2.jpg".
     */
    private fun prepareFileUpload(
        uploadToPrivateBox: Boolean,
        uploadToBusiness: Boolean
    ) {
        file?.let { f ->
            val filenameNonExtension = if (fileName.text.isNotEmpty()) {
                fileName.text.toString()
            } else if (f.name.contains(".")) {
                f.name.substring(0, f.name.indexOf("."))
            } else {
                f.name
            }

            loadingIndicator.visibility = View.VISIBLE
            // A single ProgressRequestBody is shared by both multipart parts, so both uploads
            // report to the same indicator. The last argument is 1 when the API call logging
            // preference is on, and 0 otherwise.
            val progressRequestBody =
                ProgressRequestBody(
                    f,
                    mimeType,
                    this,
                    if (preferenceManager.getBoolean(R.string.pref_key_log_api_calls)) 1 else 0
                )
            val name = filenameNonExtension + fileExtension

            // Each label is added just before its upload starts, so the list holds exactly the
            // targets of this attempt.
            uploadCallsToPerform.clear()
            // The business upload uses the form field "file" and sends the comment with the
            // request; its queue entry is flagged true and carries the comment.
            if (uploadToBusiness) {
                uploadCallsToPerform.add(getString(R.string.deepbox_upload_to_business_box))
                val localFile = LocalDeepBoxFile(
                    deepBoxId,
                    boxId,
                    nodeId,
                    sessionId,
                    name,
                    deepBoxAccountId,
                    isScannerImage,
                    mimeType,
                    selectedDocType,
                    true,
                    commentEditText.text.toString()
                )
                val fileToUpload =
                    MultipartBody.Part.createFormData("file", name, progressRequestBody)
                uploadFileToAbacusDeepBox(
                    fileToUpload,
                    selectedDocType,
                    commentEditText.text.toString(),
                    localFile
                )

            }
            // The private upload uses the form field "files", and its comment is posted separately
            // once the node exists (see uploadFile).
            if (uploadToPrivateBox) {
                uploadCallsToPerform.add(getString(R.string.deepbox_upload_to_private_box))
                val localFile = LocalDeepBoxFile(
                    deepBoxId,
                    boxId,
                    nodeId,
                    sessionId,
                    name,
                    deepBoxAccountId,
                    isScannerImage,
                    mimeType,
                    selectedDocType,
                    false
                )
                val fileToUpload =
                    MultipartBody.Part.createFormData("files", name, progressRequestBody)
                uploadFile(fileToUpload, selectedDocType, localFile)
            }
        } ?: run {
            AbaNotification.showNotificationError(rootView, R.string.deepbox_cannot_upload_file)
        }
    }

    /**
     * Runs on the IO dispatcher. When offline, it emits only an error and never a loading state.
     * Any exception becomes an error resource with "Error occurred" as the fallback message; this
     * includes the `!!` on a missing current account and a failed number conversion.
     */
    private fun getAbacusDeepBoxStatus(): LiveData<Resource<AbacusDeepBoxStatus>> = liveData(Dispatchers.IO) {
        if (!networkHelper.isNetworkAvailable()) {
            emit(Resource.error(null, getString(R.string.deepbox_offline_queue_auto)))
            return@liveData
        }
        emit(Resource.loading(null))
        try {
            val abaClikAccount = accountManager.getCurrentAccount()!!
            val accountId = abaClikAccount.id
            val apiClient = AbacusDeepBoxApiClient.getClient(accountId)
            val deepBoxService = AbacusDeepBoxApiHelper(apiClient)
            // The mandant value is converted to Int and back to text, so the dossier number is
            // sent as a plain integer string.
            val dossierNumber = abaClikAccount.mandant.toInt().toString()
            return@liveData emit(Resource.success(deepBoxService.getStatus(dossierNumber)))

        } catch (exception: Exception) {
            emit(Resource.error(null, exception.message ?: "Error occurred"))
        }
    }

    /**
     * For scanner images, sessionId is a scan session: an empty one closes the sheet. Otherwise
     * sessionId is used directly as a file path.
     */
    private fun showImageDialog(sessionId: String) {
        if (isScannerImage) {
            if (sessionId.isEmpty()) {
                dismiss()
                return
            }
            context?.let { context ->
                val scanner = DocScanner(context)
                // The first page is saved under a name with the "qr_" prefix when it carries a QR
                // or ESR code. file is then set to page 0 even when the page list is empty.
                scanner.getReceiptImages(sessionId) { receiptFile ->
                    receiptFile.firstOrNull()?.let { page ->
                        scanner.saveScannedImage(DocScanner.getReceiptImageFilename(sessionId, 0, if (page.qrCode || page.esrCode) "qr_" else ""), page.scanPage)
                    }
                    file = DocScanner.getReceiptImageFile(context, sessionId, 0)
                    showFileInfo()
                    displayFile()
                }
            }
        } else {
            file = File(sessionId)
            showFileInfo()

            displayFile()
        }
    }

    /**
     * The field gets the name up to the first dot, and the extension is taken from that dot
     * onward. A name with no dot leaves the field unchanged and takes the extension from the MIME
     * mapping. For example, "scan" with type "image/jpeg" gets whatever extension
     * deepBoxFileManager returns.
     */
    fun showFileInfo() {
        file?.let { file ->
            AbaUtils.getMimeType(file.path)?.let {
                mimeType = it
            }

            if (file.name.contains(".")) {
                fileName.text = file.name.substring(0, (file.name.indexOf(".")))
                fileExtension = file.name.substring(file.name.indexOf("."), file.name.length)
            } else {
                fileExtension = deepBoxFileManager.getFileExtensionToMimeType(mimeType)
            }

            size.text = AbaUtils.getFileSize(file.length())
            kind.text = mimeType
        }
    }

    /**
     * The preview is chosen by a lowercase substring test on the MIME type. "application/pdf" is
     * rendered by DeepBoxPdfManager, any image type is loaded with Glide and shows the generic
     * icon on error, and every other type shows the generic icon.
     */
    private fun displayFile() {
        file?.let { f ->
            AbaUtils.getMimeType(f.path)?.let {
                mimeType = it
            }

            context?.let { context ->
                if (mimeType.lowercase(Locale.getDefault()).contains("pdf")) {
                    context?.let {
                        DeepBoxPdfManager().renderPdfFile(
                            f,
                            imageView,
                            it,
                            null,
                            null
                        )
                    }
                } else if (mimeType.lowercase(Locale.getDefault()).contains("image")) {
                    Glide.with(this)
                        .load(f)
                        .error(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_action_new_file
                            )
                        ).into(imageView)
                } else {
                    imageView.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_action_new_file
                        )
                    )
                }
            }
        }
    }

    /**
     * Only a successful result changes the folder label; loading and error keep the default set in
     * refViews.
     */
    private fun getNodeInfo(nodeId: String) {
        viewModel.getNodeInfo(nodeId)
            .observe(viewLifecycleOwner, { resource: Resource<NodeInfo> ->
                if (resource == null) return@observe
                when (resource.status) {
                    Status.SUCCESS -> {
                        resource.data?.node?.name?.let { folderName.text = it  }
                    }
                    Status.LOADING -> {
                    }
                    Status.ERROR -> {
                    }
                    else -> {}
                }
            })
    }

    /**
     * On error the document type section is hidden, so selectedDocType stays null and null is sent
     * with the upload.
     */
    private fun getDocTypes() {
        viewModel.getDocTypes()
            .observe(viewLifecycleOwner, { resource: Resource<ArrayList<Tuple>> ->
                if (resource == null) return@observe
                when (resource.status) {
                    Status.SUCCESS -> {
                        println(resource.data.toString())
                        setupDocTypeSpinner(resource.data)
                    }
                    Status.LOADING -> {
                    }
                    Status.ERROR -> {
                        view?.findViewById<View>(R.id.docTypeContainer)?.visibility = View.GONE
                    }
                    else -> {}
                }
            })
    }

    /**
     * The listener is registered before the adapter is set, so the initial selection and the
     * setSelection call below update selectedDocType through onItemSelected. A null list leaves
     * the previous docTypes and the cache untouched and shows an empty spinner.
     */
    private fun setupDocTypeSpinner(docTypes: ArrayList<Tuple>?) {
        spinner.onItemSelectedListener = this
        docTypes?.let {
            this.docTypes = it
            docTypeHandler.availableDocTypes = docTypes
        }

        context?.let { context ->
            val adapter =
                ArrayAdapter<String>(
                    context,
                    android.R.layout.simple_spinner_item,
                    ArrayList(docTypes?.map { docType: Tuple? -> docTypeHandler.getLocalStringToId((docType?.id), Locale.getDefault().language) ?: docType?.name ?: "" } ?: listOf())
                )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinner.adapter = adapter

            // Preselects the entry whose label is the localized "other" string, if the adapter
            // contains it.
            adapter.getPosition(docTypeHandler.getLocalStringToId("other", Locale.getDefault().language))
                .takeIf { it != -1 }
                ?.let {
                    spinner.setSelection(it)
                }
        }
    }

    /**
     * On success with no comment, the private label is removed and completion is checked. With a
     * comment, the comment is posted on the first returned node, and completion happens in
     * uploadComment. On error, the label is removed, the file is queued locally and the failure is
     * reported.
     */
    private fun uploadFile(
        file: MultipartBody.Part,
        docType: Tuple?,
        saveViaQueue: LocalDeepBoxFile
    ) {
        viewModel.uploadFileToNode(deepBoxId, boxId, nodeId, file, docType, uploadToQueue)
            .observe(viewLifecycleOwner, { resource: Resource<ArrayList<Node>> ->
                if (resource == null) return@observe
                when (resource.status) {
                    Status.SUCCESS -> {
                        val uploadedNode: Node? = resource.data?.firstOrNull()
                        if (commentEditText.text.toString().isEmpty()) {
                            if (uploadCallsToPerform.contains(getString(R.string.deepbox_upload_to_private_box))) {
                                uploadCallsToPerform.remove(getString(R.string.deepbox_upload_to_private_box))
                            }
                            handleUploadCompleted()
                        } else {
                            uploadedNode?.nodeId?.let { uploadComment(it, commentEditText.text.toString()) }
                        }
                    }
                    Status.LOADING -> {
                        loadingIndicator.visibility = View.VISIBLE
                    }
                    Status.ERROR -> {
                        if (uploadCallsToPerform.contains(getString(R.string.deepbox_upload_to_private_box))) {
                            uploadCallsToPerform.remove(getString(R.string.deepbox_upload_to_private_box))
                        }
                        viewModel.addItemToLocalQueue(saveViaQueue)
                        handlingUploadFailure(resource.message ?: resource.errorStringId?.let {
                            getString(
                                it
                            )
                        })
                    }
                    else -> {}
                }
            })
    }

    /**
     * The comment travels with this request, so success only removes the business label. On error,
     * the file is queued locally and the failure is reported.
     */
    private fun uploadFileToAbacusDeepBox(
        file: MultipartBody.Part,
        docType: Tuple?,
        comment: String,
        saveViaQueue: LocalDeepBoxFile
    ) {
        viewModel.uploadFileToAbacusDeepBox(file, docType, comment)
            .observe(viewLifecycleOwner, { resource: Resource<Response<Unit>> ->
                if (resource == null) return@observe
                when (resource.status) {
                    Status.SUCCESS -> {
                        if (uploadCallsToPerform.contains(getString(R.string.deepbox_upload_to_business_box))) {
                            uploadCallsToPerform.remove(getString(R.string.deepbox_upload_to_business_box))
                        }
                        handleUploadCompleted()
                    }
                    Status.LOADING -> {
                        loadingIndicator.visibility = View.VISIBLE
                    }
                    Status.ERROR -> {
                        if (uploadCallsToPerform.contains(getString(R.string.deepbox_upload_to_business_box))) {
                            uploadCallsToPerform.remove(getString(R.string.deepbox_upload_to_business_box))
                        }
                        viewModel.addItemToLocalQueue(saveViaQueue)
                        handlingUploadFailure(resource.message ?: resource.errorStringId?.let {
                            getString(
                                it
                            )
                        })
                    }
                    else -> {}
                }
            })
    }

    /**
     * With business support, the sheet waits until every label is gone. For example, with both
     * boxes ticked, a business success leaves the private label pending, so the sheet stays open
     * until the private upload and its comment finish. Without business support, the first success
     * notifies and dismisses.
     */
    private fun handleUploadCompleted() {
        if (supportBusinessDeepBox) {
            if (uploadCallsToPerform.isEmpty()) {
                listener?.onFileUploaded()
                dismiss()
            }
        } else {
            listener?.onFileUploaded()
            dismiss()
        }
    }

    /**
     * The error dialog appears only when no other upload is pending. If the business upload fails
     * while the private one runs, no dialog appears, and a later private success dismisses the
     * sheet through handleUploadCompleted.
     */
    private fun handlingUploadFailure(errorMsg: String?) {
        if (uploadCallsToPerform.isEmpty()) {
            DeepBoxUIUtils.showFileCouldNotBeUploadedDialog(
                context as AppCompatActivity,
                errorMsg
            )
            loadingIndicator.visibility = View.INVISIBLE
        }
    }

    /**
     * On success, the private label is removed and completion is checked. On error, the message is
     * shown and the sheet is dismissed at once, whether or not another upload is still pending.
     */
    private fun uploadComment(uuid: String, comment: String) {
        viewModel.uploadComment(uuid, comment)
            .observe(viewLifecycleOwner, { resource: Resource<Comment> ->
                if (resource == null) return@observe
                when (resource.status) {
                    Status.SUCCESS -> {
                        if (uploadCallsToPerform.contains(getString(R.string.deepbox_upload_to_private_box))) {
                            uploadCallsToPerform.remove(getString(R.string.deepbox_upload_to_private_box))
                        }
                        handleUploadCompleted()

                    }
                    Status.LOADING -> {
                        loadingIndicator.visibility = View.VISIBLE
                    }
                    Status.ERROR -> {
                        resource.message?.let {
                            AbaNotification.showNotificationError(rootView, it)
                        }
                        loadingIndicator.visibility = View.INVISIBLE
                        dismiss()
                    }
                    else -> {}
                }
            })
    }

    /**
     * Both uploads share one request body, so either of them can move this indicator.
     */
    override fun onProgressUpdate(percentage: Int) {
        loadingIndicator.progress = percentage
    }

    override fun onError() {
        AbaLog.println("ON ERROR")
    }

    override fun onFinish() {
        AbaLog.println("ON FINISH")
    }

    /**
     * The position indexes docTypes directly, which works because the adapter labels were built
     * from that list in the same order.
     */
    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
        selectedDocType = docTypes[position]
    }

    override fun onNothingSelected(p0: AdapterView<*>?) {

    }

    companion object {
        const val TAG = "DeepBoxNewItemDialog"

        /**
         * The values go into the arguments bundle rather than fields, so onCreate can read them
         * again when the fragment is recreated; uploadToQueue defaults to false.
         */
        fun newInstance(
            deepBoxAccountId: Long,
            sessionId: String?,
            nodeId: String,
            deepBoxId: String,
            boxId: String,
            isScannerImage: Boolean,
            uploadToQueue: Boolean = false
        ): DeepBoxNewItemDialog {
            val fragment = DeepBoxNewItemDialog()

            fragment.arguments = fragment.getArgs(
                deepBoxAccountId,
                sessionId,
                nodeId,
                deepBoxId,
                boxId,
                isScannerImage,
                uploadToQueue
            )

            return fragment
        }
    }
}
