/*
 * Shows one DeepBox node in a bottom sheet: a PDF preview with page buttons, an image preview, or
 * a saved-file notice for other types. newInstance packs the node data into fragment arguments,
 * and onCreate unpacks them, registers the view model observers, then asks the view model to load
 * the node. The download observer picks the preview path by mime type, and the share-link observer
 * turns a returned link into a share intent. The observers are tied to the host activity's
 * lifecycle, so callbacks can arrive after the view is gone; each one checks _binding first. When
 * storage permission is missing, the response body is kept and permissionStorageGranted reruns the
 * PDF path with it.
 */
package ch.abacus.android.abaclik3.deepbox.views

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import ch.abacus.abaclik3.databinding.DialogDeepBoxContentBinding
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.deepbox.DeepBoxActivity
import ch.abacus.android.abaclik3.deepbox.network.Resource
import ch.abacus.android.abaclik3.deepbox.network.Status
import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxFileManager
import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxUIUtils
import ch.abacus.android.abaclik3.deepbox.viewmodels.DeepBoxContentViewModel
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.utils.AbaUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.ResponseBody

import org.koin.androidx.viewmodel.ext.android.getStateViewModel
import org.koin.core.KoinComponent
import org.koin.core.inject

class DeepBoxContentDialog: BottomSheetDialogFragment(), KoinComponent {

    private var _binding: DialogDeepBoxContentBinding? = null
    /**
     * This throws if read before onCreateView or after onDestroyView, so only code running while
     * the view exists may use it.
     */
    private val binding get() = _binding!!
    private val deepBoxFileManager: DeepBoxFileManager by inject()
    /**
     * Resolved on first use, which is in onCreate through setupObservers.
     */
    private val viewModel: DeepBoxContentViewModel by lazy {
        getStateViewModel<DeepBoxContentViewModel>()
    }
    /**
     * These fields are filled from the fragment arguments by putArgs; size stays 0 when no file
     * size was given.
     */
    var nodeId: String? = ""
    var title: String? = ""
    private var deepBoxAccountId: Long = 0
    var mimeType: String? = ""
    var size = 0

    /**
     * The keys here must match those read in putArgs; a null fileSize is stored as 0.
     */
    private fun getArgs(deepBoxAccountId: Long, nodeId: String?, title: String?, mimeType: String?, fileSize: Int?): Bundle {
        return Bundle().apply {
            putLong("deepBoxAccountId", deepBoxAccountId)
            putString("nodeId", nodeId)
            putString("title", title)
            putString("mimeType", mimeType)
            putInt("fileSize", fileSize ?: 0)
        }
    }

    /**
     * With a null bundle the account id and size become 0 and the strings become null.
     */
    private fun putArgs(bundle: Bundle?) {
        this.deepBoxAccountId = bundle?.getLong("deepBoxAccountId") ?: 0L
        this.nodeId = bundle?.getString("nodeId")
        this.title = bundle?.getString("title")
        this.mimeType = bundle?.getString("mimeType")
        this.size = bundle?.getInt("fileSize") ?: 0
    }

    companion object {
        /**
         * The request code passed to requestPermissions, so the permission result reaches the host
         * activity tagged with this value.
         */
        const val REQUEST_STORAGE_CODE = 4536
        fun newInstance(
            deepBoxAccountId: Long,
            nodeId: String,
            title: String?,
            mimeType: String?,
            fileSize: Int?
        ) = DeepBoxContentDialog().apply {
            // The data is stored as fragment arguments rather than set on fields, so it is
            // restored when the fragment is recreated.
            arguments = getArgs(deepBoxAccountId, nodeId, title, mimeType, fileSize)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments must be read before the observers and setNodeId run, because both use nodeId
        // and mimeType.
        putArgs(arguments)
        setupObservers()
        // With a null nodeId no load is started, and the sheet shows only its title.
        this.nodeId?.let {
            viewModel.setNodeId(it, mimeType)
        }
    }

    private fun setupObservers() {
        setupShareObserver()
        setupDownloadFileObserver()
        fileCannotBePreviewedObserver()
    }

    private fun setupDownloadFileObserver() {
        // The cast throws ClassCastException unless the host is a DeepBoxActivity, and the
        // observer lives as long as that activity.
        viewModel.downloadFileObservable.observe(this.context as DeepBoxActivity) {
            if (_binding == null) return@observe
            it?.let { resource: Resource<ResponseBody> ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        binding.progressBar.visibility = View.GONE
                        this.nodeId?.let {
                            // PDF needs an exact match, while images match any type containing
                            // "image", for example "image/png" or "image/jpeg".
                            if (mimeType == "application/pdf") {
                                showPdfDialog(it, resource.data, title)
                            } else if (mimeType?.contains("image") == true) {
                                // The stream is decoded off the main thread, and use closes the
                                // body afterwards; the bitmap is null if the body is null or
                                // cannot be decoded.
                                CoroutineScope(Dispatchers.Main).launch {
                                    val bitmap = withContext(Dispatchers.IO) {
                                        resource.data?.use { body -> BitmapFactory.decodeStream(body.byteStream()) }
                                    }
                                    // The view may have been destroyed while decoding, so binding
                                    // is checked again after the suspension.
                                    if (_binding != null) showImageDialog(it, bitmap)
                                }
                            } else {
                                // The title falls back to the node id as the file name, and
                                // bytes() reads the whole body into memory; the saved-file view
                                // appears only if saving returns true.
                                if (deepBoxFileManager.saveDownloadedFile(title ?: it, resource.data?.bytes(), mimeType)) {
                                    showGoToFileView()
                                }
                            }
                        }
                    }
                    Status.ERROR -> {
                        // The error message replaces the preview and the spinner is hidden; the
                        // ERROR status shows no retry control.
                        binding.errorTextView.text = resource.message
                        binding.progressBar.visibility = View.GONE
                    }
                    Status.LOADING -> {
                        binding.progressBar.visibility = View.VISIBLE
                    }
                    else -> {}
                }
            }
        }
    }

    private fun fileCannotBePreviewedObserver() {
        viewModel.fileCannotBePreviewedLiveData.observe(this.context as DeepBoxActivity) {
            showFileCannotBeDisplayed()
        }
    }


    private fun setupShareObserver() {
        // SUCCESS opens a share intent for the link, and ERROR shows a notification; a SUCCESS
        // with null data does nothing.
        viewModel.shareLinkObservable.observe(this.context as DeepBoxActivity) {
            if (_binding == null) return@observe
            it?.let { result: Resource<String> ->
                when (result.status) {
                    Status.SUCCESS -> {
                        result.data?.let { link ->
                            try {
                                // A failure while building the intent shows the same notification
                                // as an ERROR status.
                                DeepBoxUIUtils.createFileShareIntent(context, link)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                AbaNotification.showNotificationError(
                                    binding.root,
                                    R.string.deepbox_node_create_share_link_failed
                                )
                            }
                        }
                    }
                    Status.ERROR -> {
                        AbaNotification.showNotificationError(
                            binding.root,
                            R.string.deepbox_node_create_share_link_failed
                        )
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * The buttons are looked up through view?, so nothing happens if the view is gone. Download
     * saves the bytes already held in memory without fetching them again, and share requests a
     * link whose result returns through setupShareObserver.
     */
    internal fun setupShareButtons(nodeId: String, bytes: ByteArray?, title: String?, mimeType: String?) {
        view?.findViewById<View>(R.id.shareButtonContainer)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.actionDownload)?.setOnClickListener {
            context?.let { ctx ->
                if (this.deepBoxFileManager.saveDownloadedFile(title ?: nodeId, bytes, mimeType)) {
                    showGoToFileView()
                }
            }
        }
        view?.findViewById<ImageView>(R.id.actionCreateShareLink)?.setOnClickListener {
            viewModel.getShareLink(nodeId)
        }
    }

    /**
     * Returns true when the permission is granted on API 23 and above, or on any lower API;
     * otherwise it returns false.
     */
    private fun checkPermissionForReadExternalStorage(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val result: Int? = this.context?.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
            if (result != null) {
                return result == PackageManager.PERMISSION_GRANTED
            }
        }
        // Below API 23 the permission is granted at install; with no context attached this
        // reports false, so the write goes through the permission request first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        return false
    }

    /**
     * A host that is not an Activity makes the cast throw; the exception is printed and then
     * rethrown to the caller.
     */
    fun requestPermissionForReadExternalStorage() {
        try {
            val ctx = this.context as Activity
            ActivityCompat.requestPermissions(
                ctx, arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), REQUEST_STORAGE_CODE
            )
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * The response waiting for a storage permission answer, replayed by permissionStorageGranted.
     */
    private var body: ResponseBody? = null

    fun permissionStorageGranted() {
        this.showPdfDialog(this.nodeId?:"", body, this.title)
    }

    /**
     * Kept in a field so onDismiss can stop the renderer.
     */
    private var deepBoxPDFManager: DeepBoxPdfManager? = null

    /**
     * Runs on the IO dispatcher from showPdfDialog. Without permission it keeps the body, requests
     * access and returns false, so showPdfDialog stops until permissionStorageGranted calls it
     * again.
     */
    internal fun writeResponseBodyToDisk(body: ResponseBody?, uuid: String): Boolean {
        if (!checkPermissionForReadExternalStorage()) {
            this.body = body
            requestPermissionForReadExternalStorage()
            return false
        }
        return deepBoxFileManager.writeApiResponseBodyToDisk(body, uuid)
    }

    /**
     * Each call writes a new file named by a random UUID, so repeated previews do not overwrite
     * one another.
     */
    internal fun showPdfDialog(nodeId: String, body: ResponseBody?, title: String?) {
        binding.pdfControlLayout.visibility = View.VISIBLE
        val uuidStr = UUID.randomUUID().toString()
        AbaLog.println("uuid: $uuidStr")
        CoroutineScope(Dispatchers.Main).launch {
            val writtenToDisk = withContext(Dispatchers.IO) {
                writeResponseBodyToDisk(body, uuidStr)
            }
            if (writtenToDisk) {
                // The path is rebuilt from the same uuid, so this relies on the file manager
                // writing to Downloads/<uuid>.pdf.
                val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/$uuidStr.pdf")
                this@DeepBoxContentDialog.context?.let {
                    deepBoxPDFManager = DeepBoxPdfManager()
                    deepBoxPDFManager?.let { pdfManager ->

                        val pdfRenderSuccess = pdfManager.renderPdfFile(file, binding.imageView, it, binding.pdfPrevious, binding.pdfNext)
                        if (pdfRenderSuccess) {
                            binding.pdfPrevious.setOnClickListener {
                                // Pages are moved by index plus or minus one from the current
                                // page; bounds are left to showPage.
                                pdfManager.showPage(pdfManager.currentPage.index - 1, binding.imageView)
                            }
                            binding.pdfNext.setOnClickListener {
                                pdfManager.showPage(pdfManager.currentPage.index + 1, binding.imageView)
                            }
                            enableRotation()
                            // A single-page document has nothing to page through, so the controls
                            // are hidden again.
                            if (pdfManager.pageCount == 1) {
                                binding.pdfControlLayout.visibility = View.GONE
                            }
                            try {
                                // The file is read back so the share buttons have bytes; if
                                // reading fails it is only logged and the buttons stay hidden.
                                val bytes = deepBoxFileManager.fullyReadFileToBytes(file)
                                setupShareButtons(nodeId, bytes, title, mimeType)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            view?.findViewById<TextView>(R.id.errorView)?.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * The renderer is stopped before the dialog is torn down; it is null unless a PDF preview was
     * started.
     */
    override fun onDismiss(dialog: DialogInterface) {
        deepBoxPDFManager?.onStopRenderer()
        super.onDismiss(dialog)
    }

    internal fun enableRotation() {
        binding.fabRotateImg.visibility = View.VISIBLE
        binding.fabRotateImg.setOnClickListener {
            // Each tap adds a further 90-degree counter-clockwise turn to the current rotation, so
            // four taps bring the image back to its start.
            binding.imageView.animate().rotationBy(-90f).start()
        }
    }

    internal fun showImageDialog(nodeId: String, bitmap: Bitmap?) {
        // Glide loads the bitmap that was already decoded; both listener methods return false, so
        // Glide still handles the result itself.
        Glide.with(this).asBitmap().load(bitmap).apply {
            this.addListener(object : RequestListener<Bitmap?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    AbaLog.println("IMAGE FAILED")
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    enableRotation()
                    val stream = ByteArrayOutputStream()
                    // The decoded bitmap is re-encoded as PNG for the share buttons, because the
                    // original response bytes were consumed during decoding.
                    resource?.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    val bytes = stream.toByteArray()
                    setupShareButtons(nodeId, bytes, title, mimeType)
                    return false
                }
            })
            this.into(binding.imageView)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Set here and cleared in onDestroyView; all binding access depends on this window.
        _binding = DialogDeepBoxContentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val toolbar = binding.toolbar
        val titleTextView = binding.titleTextView
        titleTextView.text = title
        // Selecting the view is what lets a marquee-ellipsized TextView scroll a long title.
        titleTextView.isSelected = true
        toolbar.setNavigationOnClickListener {
            dismiss()
        }
    }

    internal fun showGoToFileView() {
        binding.progressBar.visibility = View.GONE
        binding.imageView.visibility = View.INVISIBLE
        binding.downloadedFileContainer.visibility = View.VISIBLE
        // The name line combines the title with the size from the arguments, formatted by
        // AbaUtils.
        binding.downloadedFileName.text = getString(R.string.deepbox_downloaded_file_name_formatted, title, AbaUtils.getFileSizeDeepBox(size))
        binding.goToDownloadedFileButton.setOnClickListener {
            // Opens the system list of downloads, not the saved file itself.
            val intent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
            startActivity(intent)
        }
    }

    private fun showFileCannotBeDisplayed() {
        binding.progressBar.visibility = View.GONE
        binding.fabRotateImg.visibility = View.GONE
        binding.cannotDisplayContainer.visibility = View.VISIBLE
        // The unsupported mime type is put into the message.
        binding.cannotDisplayTextView.text = String.format(getString(R.string.deepbox_file_cannot_be_previewed), mimeType)
        binding.cannotDisplayFileName.text = getString(R.string.deepbox_downloaded_file_name_formatted, title, AbaUtils.getFileSizeDeepBox(size))
        binding.downloadButton.setOnClickListener {
            this.nodeId?.let {
                // The notice is hidden before the download starts, and its result arrives through
                // setupDownloadFileObserver.
                binding.cannotDisplayContainer.visibility = View.GONE
                viewModel.downloadFileButtonClicked(it)
            }
        }
        binding.shareFileButton.setOnClickListener {
            this.nodeId?.let {
                viewModel.getShareLink(it)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        // The sheet is forced fully expanded once shown, so the preview does not open half
        // collapsed.
        dialog.setOnShowListener { dialogInterface: DialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val bottomSheet: FrameLayout? = bottomSheetDialog.findViewById(R.id.design_bottom_sheet)
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet as View)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    /**
     * Display the fragment.
     * @param context the context used to retrieve the fragment manager
     * */
    fun display(context: Context?) {
        if (context is AppCompatActivity) {
            // The fragment is added with this tag through the activity's support fragment manager.
            show(context.supportFragmentManager, "AbaLookupDialog")
        } else {
            // Any other context, including null, is rejected here rather than failing later.
            throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
        }
    }
}
