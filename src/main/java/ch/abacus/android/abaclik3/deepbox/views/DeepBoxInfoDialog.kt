/*
 * Shows a bottom sheet with the details of one DeepBox node: its document type, created, modified
 * and accessed stamps, owner, size, kind, policy flags, a thumbnail or folder icon, and the node's
 * comments. The node and account id travel through the fragment arguments, with the node as Gson
 * JSON, and are read back in onCreate before any view work. onViewCreated builds the static views,
 * attaches the share-link and shares observers, wires the click listeners, then hands the node id
 * to the view model and loads the comments. Each network action observes a LiveData from
 * DeepBoxInfoViewModel and maps its SUCCESS, ERROR and LOADING states onto the comments area
 * through handleCommentsVisibility. Comment edits and deletes come back in through the internal
 * launchCommentDialog and deleteComment methods.
 */
package ch.abacus.android.abaclik3.deepbox.views

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import ch.abacus.abaclik3.databinding.DialogDeepBoxInfoBinding
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.deepbox.DeepBoxActivity
import ch.abacus.android.abaclik3.deepbox.DeepBoxConfig
import ch.abacus.android.abaclik3.deepbox.models.Comment
import ch.abacus.android.abaclik3.deepbox.models.Node
import ch.abacus.android.abaclik3.deepbox.network.Status
import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxDocTypeHandler
import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxFileManager
import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxUIUtils
import ch.abacus.android.abaclik3.deepbox.utils.TimeAgoParser
import ch.abacus.android.abaclik3.deepbox.viewmodels.DeepBoxInfoViewModel
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.libs.ui.UIUtils
import ch.abacus.android.abaclik3.utils.AbaUtils
import ch.abacus.android.abaclik3.utils.ViewUtils
import ch.abacus.android.abaclik3.utils.simpleDateFormatServer
import ch.abacus.android.abaclik3.utils.themeColor
import ch.abacus.android.lib.widget.IconButton
import ch.abacus.android.lib.widget.LayerSliderLayout

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.Locale

import org.koin.androidx.viewmodel.ext.android.getStateViewModel
import org.koin.core.KoinComponent
import org.koin.core.inject

class DeepBoxInfoDialog : BottomSheetDialogFragment(), KoinComponent {

    companion object {

        /**
         * Builds the dialog with its arguments already set, so the account id and node are
         * restored from the bundle if the system recreates the fragment.
         */
        fun newInstance(accountId: Long, node: Node): DeepBoxInfoDialog {
            val instance =
                DeepBoxInfoDialog()

            // getArgs only fills a new Bundle and touches no instance state, so calling it on the
            // fresh instance is enough.
            val args = instance.getArgs(accountId, node)
            instance.arguments = args

            return instance
        }
    }

    /**
     * Stays 0 when no arguments were supplied, and is only passed on to the content dialog.
     */
    private var deepBoxAccountId: Long = 0

    /**
     * Assigned in onCreate through putArgs, so every view callback can read it, but reading it
     * before onCreate throws.
     */
    internal lateinit var node: Node

    /**
     * Non-null only between onCreateView and onDestroyView; it is cleared there so the destroyed
     * view hierarchy is not held.
     */
    private var _binding: DialogDeepBoxInfoBinding? = null

    /**
     * Throws if used outside the view lifecycle, so async callbacks that touch it observe with
     * viewLifecycleOwner.
     */
    internal val binding get() = _binding!!

    /**
     * Resolved through Koin on first use as a state view model, which happens in onViewCreated.
     */
    private val viewModel: DeepBoxInfoViewModel by lazy {
        getStateViewModel(DeepBoxInfoViewModel::class)
    }

    private val docTypeHandler: DeepBoxDocTypeHandler by inject()

    private val deepBoxFileManager: DeepBoxFileManager by inject()

    /**
     * The node is stored as JSON, so the dialog works on a deserialized copy rather than the
     * caller's object.
     */
    private fun getArgs(accountId: Long, node: Node) = Bundle().apply {
        putLong("deepBoxAccountId", accountId)
        putString("node", Gson().toJson(node))
    }

    /**
     * A missing bundle gives an account id of 0 and a null JSON string for the node.
     */
    private fun putArgs(args: Bundle?) {
        deepBoxAccountId = args?.getLong("deepBoxAccountId") ?: 0
        node = Gson().fromJson(
            args?.getString("node"),
            object : TypeToken<Node?>() {}.type
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        // The full-height setup waits for the show event, because the sheet's views exist only
        // once the dialog is shown.
        dialog.setOnShowListener { di ->
            ViewUtils.setupFullHeight(di as BottomSheetDialog, context)
        }

        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading the arguments here rather than in onViewCreated makes node available before any
        // view is built.
        putArgs(arguments)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogDeepBoxInfoBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Views and listeners are set before the first load so the comment states have their views
     * ready; nodes without an id show the static info only.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews()
        setupObservers()
        setupListeners()

        node.nodeId?.let {
            viewModel.setNodeId(it)
            loadComments(it)
        }
    }

    private fun setupViews() {
        setupToolbar()
        setupInfoViews()
        setupPolicyViews()
        // Without file type, the button follows the node's share policy and opens the activity's
        // share flow.
        binding.shareFab.visibility = if (node.policy?.canShare == true) View.VISIBLE else View.GONE
        binding.shareFab.setOnClickListener {
            onActionShareClicked()
        }

        // For files the button is shown regardless of canShare, gets the link icon, and its
        // listener replaces the one above, so a share link is requested instead.
        if (node.type == DeepBoxConfig.DEEP_BOX_FILE) {
            binding.shareFab.visibility = View.VISIBLE
            binding.shareFab.setImageResource(R.drawable.ic_action_link)
            binding.shareFab.setOnClickListener {
                viewModel.getShareLink(node.nodeId)
            }
        }
    }

    /**
     * Only the listener for non-file nodes reaches this, so the second argument is false on that
     * path; the cast throws if the host is not a DeepBoxActivity.
     */
    private fun onActionShareClicked() {
        (context as DeepBoxActivity).onActionShareClicked(node, node.type == DeepBoxConfig.DEEP_BOX_FILE)
    }

    private fun setupObservers() {
        setupSharesToNodeObserver()
        setupShareLinkObserver()
    }

    private fun setupShareLinkObserver() {
        // The fragment's view is the lifecycle owner here, so this observation ends when the
        // view is destroyed.
        viewModel.shareLinkObservable.observe(viewLifecycleOwner) { resource ->
            resource?.let {
                when (it.status) {
                    // A success with null data does nothing, and a failure to build the share
                    // intent shows the same error as a failed request.
                    Status.SUCCESS -> {
                        it.data?.let {
                            try {
                                DeepBoxUIUtils.createFileShareIntent(context, it)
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
                    else -> {
                        // Do nothing
                    }
                }
            }
        }
    }

    private fun setupSharesToNodeObserver() {
        // The observer gets the fragment itself, and this observation also ends with the view.
        viewModel.sharesToNodeObservable.observe(
            viewLifecycleOwner,
            SharesToNodeObserver(
                this
            )
        )
    }

    private fun setupToolbar() {
        binding.toolbar.title = node.name
        // Navigation just dismisses; no state needs saving because everything is reloaded from the
        // arguments.
        binding.toolbar.setNavigationOnClickListener {
            dismiss()
        }

        UIUtils.makeToolbarTitleEllipsize(binding.toolbar)
    }

    private fun setupListeners() {
        binding.apply {
            // The three container listeners are attached only while the fragment has a context,
            // and each gets the binding to work on.
            context?.let { c ->
                infoView.setOnClickListener(InfoContainerClickListener(c, binding))

                commentsView.setOnClickListener(CommentsContainerClickListener(c, binding))

                policyView.setOnClickListener(PolicyContainerClickListener(c, binding))
            }

            // With no comment passed, the dialog callback takes the upload path.
            commentsAdd.setOnClickListener {
                launchCommentDialog()
            }

            // Retry repeats the comment load, which adds another observer for the new result.
            errorViewRetry.setOnClickListener {
                node.nodeId?.let {
                    loadComments(it)
                }
            }
        }
    }

    private fun setupInfoViews() {
        binding.apply {
            node.documentType.let {
                // The document type row stays in its layout state when the node has no type.
                if (!it.isNullOrEmpty()) {
                    documentTypeContainer.visibility = View.VISIBLE

                    // The localized name for the device language is tried first, and the handler's
                    // own mapping is used when no localization exists.
                    var docTypeText = docTypeHandler.getLocalStringToId(
                        it,
                        Locale.getDefault().language
                    )
                    if (docTypeText == null) {
                        docTypeText = docTypeHandler.getDocTypeAccordingToId(node.documentType)
                    }
                    docTypeTextView.setText(docTypeText)
                }
            }

            // Each stamp follows the same rule: the server time is parsed and shown as relative
            // text, an empty string is used when the time is absent, and if parsing throws the raw
            // server string is shown instead.
            try {
                val createdAgo = if (node.created != null && node.created?.time != null) {
                    TimeAgoParser.convertTimeToText(
                        simpleDateFormatServer.parse(
                            node.created?.time!!
                        )
                    )
                } else {
                    ""
                }
                // getString fills the two placeholders of the shared format with the time text and
                // the user's display name.
                createdTextView.text = String.format(
                    getString(
                        R.string.deepbox_info_creation_formatted,
                        createdAgo,
                        node.created?.user?.displayName
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                createdTextView.text = String.format(
                    getString(
                        R.string.deepbox_info_creation_formatted,
                        node.created?.time,
                        node.created?.user?.displayName
                    )
                )
            }

            try {
                // Same handling as the creation stamp, applied to the modified stamp and with the
                // same format string.
                val modifiedTimeAgo = if (node.modified != null && node.modified?.time != null) {
                    TimeAgoParser.convertTimeToText(
                        simpleDateFormatServer.parse(
                            node.modified?.time!!
                        )
                    )
                } else {
                    ""
                }
                modifiedTextView.text = String.format(
                    getString(
                        R.string.deepbox_info_creation_formatted,
                        modifiedTimeAgo,
                        node.modified?.user?.displayName
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                modifiedTextView.text = String.format(
                    getString(
                        R.string.deepbox_info_creation_formatted,
                        node.modified?.time,
                        node.modified?.user?.displayName
                    )
                )
            }

            try {
                // Same handling again for the last access, still with the creation format string.
                val lastAccessedTimeAgo =
                    if (node.accessed != null && node.accessed?.time != null) {
                        TimeAgoParser.convertTimeToText(
                            simpleDateFormatServer.parse(
                                node.accessed?.time!!
                            )
                        )
                    } else {
                        ""
                    }
                lastAccessedTextView.text = String.format(
                    getString(
                        R.string.deepbox_info_creation_formatted,
                        lastAccessedTimeAgo,
                        node.accessed?.user?.displayName
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                lastAccessedTextView.text = String.format(
                    getString(
                        R.string.deepbox_info_creation_formatted,
                        node.accessed?.time,
                        node.accessed?.user?.displayName
                    )
                )
            }

            ownerTextView.text = node.ownerUser?.displayName

            sizeTextView.text = AbaUtils.getFileSizeDeepBox(node.size)

            // Hidden until a thumbnail or an icon is ready, so no placeholder flashes.
            thumbnailImageView.visibility = View.INVISIBLE

            // Files show their MIME type, can be opened from the text or the thumbnail, and start
            // loading their thumbnail; folders get an icon, their type as kind, and no comments
            // card.
            if (node.type == DeepBoxConfig.DEEP_BOX_FILE) {
                kindTextView.text = node.mimeType
                shareView.visibility = View.GONE
                openTextView.visibility = View.VISIBLE
                openTextView.setOnClickListener {
                    launchContentDialog(node)
                }
                thumbnailImageView.setOnClickListener {
                    launchContentDialog(node)
                }
                downloadFile(node.nodeId)
            } else {
                context?.let {
                    // Folders with shares use the shared-folder icon; both icons are tinted with
                    // the theme's primary color.
                    if (node.hasShares == true) {
                        thumbnailImageView.setImageDrawable(
                            ContextCompat.getDrawable(
                                it,
                                R.drawable.ic_folder_shared_outline
                            )
                        )
                        ImageViewCompat.setImageTintList(
                            thumbnailImageView,
                            ColorStateList.valueOf(
                                it.themeColor(
                                    R.attr.colorPrimary
                                )
                            )
                        )
                    } else {
                        thumbnailImageView.setImageDrawable(
                            ContextCompat.getDrawable(
                                it,
                                R.drawable.ic_action_folder_outline
                            )
                        )
                        ImageViewCompat.setImageTintList(
                            thumbnailImageView,
                            ColorStateList.valueOf(
                                it.themeColor(
                                    R.attr.colorPrimary
                                )
                            )
                        )
                    }
                    // Only set inside the context check, so without a context the folder thumbnail
                    // stays invisible.
                    thumbnailImageView.visibility = View.VISIBLE
                }
                kindTextView.text = node.type
                openTextView.visibility = View.GONE
                commentsCardView.visibility = View.GONE
            }
        }
    }

    /**
     * Does nothing for a node without an id; the content dialog gets the account, id, name, MIME
     * type and size it needs.
     */
    private fun launchContentDialog(node: Node) {
        node.nodeId?.let {
            DeepBoxContentDialog.newInstance(
                deepBoxAccountId,
                it,
                node.name,
                node.mimeType,
                node.size
            )
                .display(context)
        }
    }

    /**
     * A null flag counts as not allowed, so it shows the same close icon as false.
     */
    private fun setupBooleanValues(imageView: ImageView, booleanValue: Boolean?) {
        if (booleanValue == true) {
            imageView.setImageDrawable(
                ContextCompat.getDrawable(
                    imageView.context,
                    R.drawable.routing_check
                )
            )
        } else {
            imageView.setImageDrawable(
                ContextCompat.getDrawable(
                    imageView.context,
                    R.drawable.ic_action_close
                )
            )
        }
    }

    private fun setupPolicyViews() {
        // Without a policy every flag icon keeps its layout default.
        node.policy?.let { policy ->
            binding.apply {
                setupBooleanValues(canAddChildrenImageView, policy.canAddChildren)
                setupBooleanValues(canBeDeletedImageView, policy.canDelete)
                setupBooleanValues(canBeDownloadedImageView, policy.canDownload)
                setupBooleanValues(canListChildrenImageView, policy.canListChildren)
                setupBooleanValues(canBeMovedShareOutImageView, policy.canMoveOutOfBox)
                setupBooleanValues(canBeMovedToInboxImageView, policy.canMoveToInbox)
                setupBooleanValues(canBeMovedWithinShareImageView, policy.canMoveWithinBox)
                setupBooleanValues(canBePurgedImageView, policy.canPurge)
                setupBooleanValues(canReadInfoImageView, policy.canReadNodeInfo)
                setupBooleanValues(canBeRenamedImageView, policy.canRename)
                setupBooleanValues(canBeUndeletedImageView, policy.canRevert)
                setupBooleanValues(canBeSharedImageView, policy.canShare)
            }
        }
    }

    /**
     * Reloads the node id in the view model and the comment list, the same steps onViewCreated
     * runs.
     */
    fun updateData() {
        node.nodeId?.let {
            viewModel.setNodeId(it)
            loadComments(it)
        }
    }

    /**
     * Any context that is not an AppCompatActivity, null included, throws instead of showing the
     * dialog.
     */
    fun display(context: Context?) {
        if (context is AppCompatActivity) {
            show(context.supportFragmentManager, "AbaLookupDialog")
        } else throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
    }

    /**
     * Each call observes the LiveData that downloadThumbnail returns for this id; a null id skips
     * the thumbnail entirely.
     */
    private fun downloadFile(fileId: String?) {
        fileId?.let {
            viewModel.downloadThumbnail(it).observe(viewLifecycleOwner) { resource ->
                resource?.let {
                    when (it.status) {
                        Status.SUCCESS -> {
                            // The successful data is turned into a string and loaded as an image
                            // URI.
                            showImageDialog(it.data?.string())
                        }
                        Status.ERROR -> {
                            // On failure the thumbnail falls back to the icon for the node's MIME
                            // type, tinted with the DeepBox primary color.
                            context?.let { context ->
                                binding.thumbnailImageView.setImageDrawable(
                                    deepBoxFileManager.getDrawableToMimeType(
                                        node.mimeType
                                    )
                                )
                                binding.thumbnailImageView.setColorFilter(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.deepbox_primary
                                    ), PorterDuff.Mode.SRC_IN
                                )
                                binding.thumbnailImageView.visibility = View.VISIBLE
                            }
                        }
                        else -> {
                            // Do nothing
                        }
                    }
                }
            }
        }
    }

    /**
     * Every call adds an observer on the LiveData returned by getComments, bound to the view
     * lifecycle, and each emitted state updates the comments area.
     */
    private fun loadComments(nodeId: String) {
        viewModel.getComments(nodeId).observe(viewLifecycleOwner) { resource ->
            resource?.let {
                when (it.status) {
                    Status.SUCCESS -> {
                        // A success without a comment list keeps the list already shown.
                        it.data?.let {
                            it.comments?.let { comments ->
                                refreshComments(comments)
                            }
                        }
                    }
                    Status.ERROR -> {
                        // The server message fills the error text, which handleCommentsVisibility
                        // then makes visible with the retry button.
                        binding.errorView.text = it.message
                    }
                    else -> {
                    }
                }
                // Called for every status, so a load first shows the spinner and then the list or
                // the error.
                handleCommentsVisibility(it.status)
            }
        }
    }

    /**
     * Like updateComment and deleteComment, this maps the request state onto the comments area and
     * reloads the list after success.
     */
    private fun uploadComment(nodeId: String, commentText: String) {
        viewModel.uploadComment(nodeId, commentText).observe(viewLifecycleOwner) { resource ->
            resource?.let {
                when (it.status) {
                    Status.SUCCESS -> {
                        handleCommentsVisibility(it.status)
                        // The reload then switches the area back to the loading state until the
                        // fresh list arrives.
                        loadComments(nodeId)
                    }
                    Status.ERROR -> {
                        it.message?.let {
                            AbaNotification.showNotificationError(binding.root, it)
                        }
                        // SUCCESS is used after a failed upload so the earlier list, hidden during
                        // loading, returns instead of the load error view.
                        handleCommentsVisibility(Status.SUCCESS)
                    }
                    Status.LOADING -> {
                        handleCommentsVisibility(it.status)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Only launchCommentDialog calls this, when the edited comment already has an id.
     */
    private fun updateComment(nodeId: String, commentId: String, commentText: String) {
        viewModel.updateComment(nodeId, commentId, commentText).observe(viewLifecycleOwner) { resource ->
            resource?.let {
                when (it.status) {
                    Status.SUCCESS -> {
                        handleCommentsVisibility(it.status)
                        loadComments(nodeId)
                    }
                    Status.ERROR -> {
                        it.message?.let {
                            AbaNotification.showNotificationError(binding.root, it)
                        }
                        // Restores the list view as in uploadComment; the edit is not kept, since
                        // nothing reloads the list.
                        handleCommentsVisibility(Status.SUCCESS)
                    }
                    Status.LOADING -> {
                        handleCommentsVisibility(it.status)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Internal so the comment delete listener can call it with the ids of the comment to remove.
     */
    internal fun deleteComment(nodeId: String, commentId: String) {
        viewModel.deleteComment(nodeId, commentId).observe(viewLifecycleOwner) { resource ->
                resource?.let {
                    when (it.status) {
                        Status.SUCCESS -> {
                            handleCommentsVisibility(it.status)
                            loadComments(nodeId)
                        }
                        Status.ERROR -> {
                            it.message?.let {
                                // The error is anchored on the root of the window's view tree
                                // rather than on the dialog's own root view.
                                AbaNotification.showNotificationError(binding.rootView, it)
                            }
                            handleCommentsVisibility(Status.SUCCESS)
                        }
                        Status.LOADING -> {
                            handleCommentsVisibility(it.status)
                        }
                        else -> {
                        }
                    }
                }
            }
    }

    /**
     * Exactly one of list, spinner or error is shown; the retry button always follows the error
     * text, and statuses other than these three change nothing.
     */
    private fun handleCommentsVisibility(status: Status) {
        binding.apply {
            when (status) {
                Status.SUCCESS -> {
                    commentsHolder.visibility = View.VISIBLE
                    loadingIndicator.visibility = View.GONE
                    errorView.visibility = View.GONE
                    errorViewRetry.visibility = errorView.visibility
                    // The add button appears only in the list state and only when the node's
                    // policy allows commenting.
                    commentsAdd.visibility =
                        if (!canAddComments()) View.GONE else View.VISIBLE
                }
                Status.ERROR -> {
                    commentsHolder.visibility = View.GONE
                    loadingIndicator.visibility = View.GONE
                    errorView.visibility = View.VISIBLE
                    errorViewRetry.visibility = errorView.visibility
                    commentsAdd.visibility = View.GONE
                }
                Status.LOADING -> {
                    commentsHolder.visibility = View.GONE
                    loadingIndicator.visibility = View.VISIBLE
                    errorView.visibility = View.GONE
                    errorViewRetry.visibility = errorView.visibility
                    commentsAdd.visibility = View.GONE
                }
                else -> {
                }
            }
        }
    }

    private fun canAddComments(): Boolean {
        // A missing policy or a null flag counts as not allowed.
        return node.policy?.canComment == true
    }

    /**
     * Replaces the stored list rather than appending, so a reload never duplicates comments.
     */
    private fun refreshComments(commentEntities: ArrayList<Comment>) {
        comments.clear()
        comments.addAll(commentEntities)

        populateComments()
    }

    /**
     * Rebuilds the whole holder from the stored list, one inflated row per comment.
     */
    private fun populateComments() {
        binding.commentsHolder.removeAllViews()
        comments.forEach { comment ->
            val commentView = layoutInflater.inflate(
                R.layout.deep_box_comment_item, binding.commentsHolder, false
            )
            val commentText = commentView.findViewById<TextView>(
                R.id.commentText
            )
            val buttonDelete = commentView.findViewById<IconButton>(
                R.id.buttonDelete
            )
            val slider = commentView.findViewById<LayerSliderLayout>(
                R.id.slider
            )

            commentText.text = comment.text

            // A comment without a policy gets no edit listener and no delete listener, and its
            // delete button keeps its layout visibility.
            comment.commentPolicy?.let { policy ->
                if (policy.canEdit == true) {
                    // Tapping a row opens editing only when the comment policy allows it.
                    commentView.setOnClickListener(CommentEditClickListener(commentView, slider, comment, buttonDelete, this))
                }

                buttonDelete.visibility = if (policy.canPurge == true) View.VISIBLE else View.GONE

                // The listener is attached even when canPurge hides the button.
                buttonDelete.setOnClickListener(CommentDeleteClickListener(commentView, slider, comment,
                    buttonDelete, this))
            }

            binding.commentsHolder.addView(commentView)
        }
    }

    /**
     * Keeps the last list loaded by refreshComments and serves as the source for populateComments;
     * it is filled when the fragment is constructed, before any lifecycle callback.
     */
    private val comments = ArrayList<Comment>()

    /**
     * With a comment, the dialog is prefilled with its text and saving updates it; with none, or a
     * comment without an id, saving posts a new comment.
     */
    internal fun launchCommentDialog(comment: Comment? = null) {
        DeepBoxCommentDialog.newInstance(comment?.text, object : DeepBoxCommentDialog.Callback {
            override fun onCommentChanged(commentText: String) {
                // Nothing is sent when the node has no id.
                node.nodeId?.let {
                    if (comment?.commentId != null) {
                        updateComment(it, comment.commentId, commentText)
                    } else {
                        uploadComment(it, commentText)
                    }
                }
            }
        }).display(requireContext())
    }

    /**
     * Glide is bound to this fragment, so the request follows the fragment's lifecycle; a failed
     * load shows the MIME type icon instead.
     */
    private fun showImageDialog(filePath: String?) {
        context?.let { context ->
            Glide.with(this)
                .load(Uri.parse(filePath))
                .error(deepBoxFileManager.getDrawableToMimeType(node.mimeType))
                .into(binding.thumbnailImageView)

            // The tint is cleared so the loaded image shows in its own colors.
            binding.thumbnailImageView.backgroundTintList = null
            binding.thumbnailImageView.visibility = View.VISIBLE
        }
    }
}
