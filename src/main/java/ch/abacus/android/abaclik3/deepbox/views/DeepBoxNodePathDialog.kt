/*
 * Shows a full-height bottom sheet where the user browses the folders under a root node and picks
 * a destination, either for moving an existing node or for uploading a file. newInstance packs the
 * inputs into the arguments bundle, and onCreate unpacks them through putArgs. onViewCreated wires
 * the views, then loads the root node, which seeds navigationList. Cell clicks, breadcrumb taps
 * and the back button each change navigationList, and fetchFolders then lists the folder children
 * of its last entry. The action button closes the sheet and reports the current folder through
 * Callback.
 */
package ch.abacus.android.abaclik3.deepbox.views

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.deepbox.DeepBoxConfig
import ch.abacus.android.abaclik3.deepbox.DeepBoxMoveAdapter
import ch.abacus.android.abaclik3.deepbox.models.ContentData
import ch.abacus.android.abaclik3.deepbox.models.Node
import ch.abacus.android.abaclik3.deepbox.network.Resource
import ch.abacus.android.abaclik3.deepbox.network.Status
import ch.abacus.android.abaclik3.deepbox.viewmodels.DeepBoxViewModel
import ch.abacus.android.abaclik3.utils.BouncyRecyclerViewUtils
import ch.abacus.android.abaclik3.utils.ViewUtils

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlin.math.min

import org.koin.androidx.viewmodel.ext.android.getStateViewModel
import org.koin.core.KoinComponent

class DeepBoxNodePathDialog : BottomSheetDialogFragment(), KoinComponent, DeepBoxMoveAdapter.CellClickListener {

    /**
     * Chooses the toolbar and button texts, which handler the action button runs, and whether the
     * node being moved or null is reported.
     */
    sealed class Method {
        object MOVE : Method()
        object UPLOAD : Method()
    }

    /**
     * Resolved lazily, so the first access comes from onViewCreated, after the fragment is
     * attached.
     */
    private val viewModel: DeepBoxViewModel by lazy { getStateViewModel<DeepBoxViewModel>() }
    private var deepBoxAccountId: Long = 0
    /**
     * Travels through the arguments as Gson JSON. A null node serializes to "null" and reads back
     * as null.
     */
    private var node: Node? = null // Node to move
    private var deepBoxNodeId = ""
    private var boxNodeId = ""
    private var uri = ""

    private lateinit var currentTitleText: LinearLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: DeepBoxMoveAdapter
    private lateinit var emptyView: TextView
    private lateinit var actionButton: Button
    private lateinit var loadingIndicator: LinearProgressIndicator
    private lateinit var errorView: TextView
    private lateinit var errorViewRefresh: Button
    private lateinit var imageView: ImageView
    private lateinit var toolbar: Toolbar
    private lateinit var actionText: TextView

    /**
     * newInstance sets this directly, but a recreated instance starts again at MOVE. putArgs
     * restores UPLOAD from the "upload" flag in the arguments.
     */
    private var selectedMethod: Method = Method.MOVE

    /**
     * Breadcrumb path of the browse. Index 0 is the root and is shown with the files title, and
     * the last entry is the folder being shown and the one that gets reported.
     */
    internal var navigationList = arrayListOf<Node>()

    interface Callback {
        fun onNodeSelected(selectedNode: Node?, currentNode: Node, selectedMethod: Method)
    }

    /**
     * Set only when the host context implements Callback. Otherwise selections are dropped by the
     * safe calls.
     */
    private var listener: Callback? = null


    /**
     * These keys must match the ones putArgs reads. The "upload" flag is added separately in
     * newInstance.
     */
    private fun getArgs(deepBoxAccountId: Long, deepBoxNodeId: String, boxNodeId: String, node: Node?): Bundle {
        val bundle = Bundle()
        bundle.putLong("deepBoxAccountId", deepBoxAccountId)
        bundle.putString("node", Gson().toJson(node))
        bundle.putString("deepBoxNodeId", deepBoxNodeId)
        bundle.putString("boxNodeId", boxNodeId)
        return bundle
    }

    private fun putArgs(arguments: Bundle?) {
        // When arguments is null, every field falls back to 0, an empty string or null.
        deepBoxAccountId = arguments?.getLong("deepBoxAccountId") ?: 0
        node = Gson().fromJson(arguments?.getString("node"), object : TypeToken<Node>() {}.type)
        deepBoxNodeId = arguments?.getString("deepBoxNodeId") ?: ""
        boxNodeId = arguments?.getString("boxNodeId") ?: ""
        if (arguments?.getBoolean("upload") == true) selectedMethod = Method.UPLOAD
    }

    /**
     * Throws IllegalArgumentException for a null context or one that is not an AppCompatActivity,
     * because it needs supportFragmentManager.
     */
    fun display(context: Context?) {
        if (context !is AppCompatActivity)
            throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
        show(context.supportFragmentManager, "AbaLookupDialog")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Callback)
            listener = context
    }

    /**
     * Routes the dialog's back press to onBackPressed, which goes up one folder instead of closing
     * at once. The show listener expands the sheet to full height.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : BottomSheetDialog(requireContext()) {
            override fun onBackPressed() = this@DeepBoxNodePathDialog.onBackPressed()
        }.apply {
            setOnShowListener {
                ViewUtils.setupFullHeight(it as BottomSheetDialog, this@DeepBoxNodePathDialog.context)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any view exists, so setupMethod and setupRecyclerView already see node and
        // selectedMethod.
        putArgs(arguments)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_deepbox_node_location, container)
    }

    /**
     * refViews must come first because the later steps use the lateinit views. The adapter must
     * exist before getFilesNodeId, whose results feed refreshList.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        refViews(view)
        setupToolbar()
        setupMethod()
        setupRecyclerView()
        setupErrorView()

        getFilesNodeId()
    }

    private fun refViews(rootView: View) {
        toolbar = rootView.findViewById(R.id.toolbar)
        actionText = rootView.findViewById(R.id.actionText)
        imageView = rootView.findViewById(R.id.thumbnailImageView)
        currentTitleText = rootView.findViewById(R.id.currentTitleText)
        recyclerView = rootView.findViewById(R.id.recyclerView)
        emptyView = rootView.findViewById(R.id.emptyView)
        errorView = rootView.findViewById(R.id.errorView)
        errorViewRefresh = rootView.findViewById(R.id.errorViewRefresh)
        loadingIndicator = rootView.findViewById(R.id.loadingIndicator)
        actionButton = rootView.findViewById(R.id.actionButton)
    }

    private fun setupToolbar() {
        toolbar.setNavigationOnClickListener {
            dismiss()
        }
    }

    private fun setupMethod() {
        when (selectedMethod) {
            Method.MOVE -> {
                // The moved node's name is quoted ahead of the "move to" text.
                toolbar.title = """"${node?.name}" ${getString(R.string.deepbox_menu_item_move_to)}"""
                actionButton.text = getString(R.string.deepbox_menu_move)
            }
            Method.UPLOAD -> {
                context?.let { imageView.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.ic_action_new_file)) }
                toolbar.title = getString(R.string.deepbox_menu_upload_to)
                actionText.text = getString(R.string.deepbox_select_folder_upload)
                actionButton.text = getString(R.string.deepbox_menu_select)
            }
        }

        // Reads selectedMethod when clicked, not when the listener is set.
        actionButton.setOnClickListener {
            when (selectedMethod) {
                Method.MOVE -> updateNode()
                Method.UPLOAD -> uploadFile()
            }
        }
    }

    private fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter receives the node being moved and this fragment as its click listener.
        // this.view is already set here because onViewCreated runs after onCreateView returns.
        adapter = DeepBoxMoveAdapter(node, arrayListOf(), this, this.view?.findViewById(R.id.emptyView))
        val dividerItemDecoration = DividerItemDecoration(recyclerView.context, (recyclerView.layoutManager as LinearLayoutManager).orientation)
        recyclerView.addItemDecoration(dividerItemDecoration)
        recyclerView.adapter = adapter

        BouncyRecyclerViewUtils().setupBouncyRecyclerView(recyclerView)
    }

    /**
     * If the root never loaded, the path is empty, so retry loads the root. Otherwise it reloads
     * the current folder.
     */
    private fun setupErrorView() {
        errorViewRefresh.setOnClickListener {
            if (navigationList.isEmpty()) getFilesNodeId()
            else fetchFolders()
        }
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    private fun refreshList(list: List<Node>) {
        adapter.updateList(list)
        adapter.notifyDataSetChanged()
    }

    /**
     * For each known status exactly one of list, empty text, progress bar or error text is shown,
     * and the retry button follows the error text.
     */
    private fun handleVisibility(status: Status) {
        when (status) {
            Status.SUCCESS -> {
                recyclerView.isVisible = adapter.itemCount > 0
                emptyView.isVisible = adapter.itemCount <= 0
                loadingIndicator.isVisible = false
                errorView.isVisible = false
                errorViewRefresh.isVisible = errorView.isVisible
            }
            Status.ERROR -> {
                recyclerView.isVisible = false
                emptyView.isVisible = false
                loadingIndicator.isVisible = false
                errorView.isVisible = true
                errorViewRefresh.isVisible = errorView.isVisible
            }
            Status.LOADING -> {
                recyclerView.isVisible = false
                emptyView.isVisible = false
                loadingIndicator.isVisible = true
                errorView.isVisible = false
                errorViewRefresh.isVisible = errorView.isVisible
            }
            else -> {}
        }
        // The action button needs at least one folder in the path, because getCurrentNode would
        // throw on an empty list.
        actionButton.isVisible = navigationList.isNotEmpty()
    }

    private fun getFilesNodeId() {
        // Observed with viewLifecycleOwner so updates stop with the view. A success with null data
        // leaves the path empty, so the action button stays hidden.
        viewModel.getFilesNode(boxNodeId).observe(viewLifecycleOwner, Observer<Resource<Node?>> { resource ->
            resource?.run {
                when (resource.status) {
                    Status.SUCCESS -> {
                        resource.data?.let {
                            addNodeToNavigationView(it)
                            fetchFolders()
                        }
                    }
                    Status.ERROR -> {
                        errorView.text = resource.message
                    }
                    Status.LOADING -> {}
                    else -> {}
                }
                handleVisibility(resource.status)
            }
        })
    }

    /**
     * The !! throws when the current node has no nodeId, and getCurrentNode throws when the path
     * is empty. Each call starts a new observation.
     */
    internal fun fetchFolders() {
        viewModel.getNodes(getCurrentNode().nodeId!!).observe(viewLifecycleOwner, Observer<Resource<ContentData>> { resource ->
            resource?.run {
                when (resource.status) {
                    Status.SUCCESS -> {
                        resource.data?.run {
                            // Keeps only folder-type children. If nodes is null, the list keeps
                            // its old rows.
                            nodes?.filter { it?.type == DeepBoxConfig.DEEP_BOX_FOLDER }?.run { refreshList(this) }
                        }
                    }
                    Status.ERROR -> {
                        errorView.text = resource.message
                    }
                    Status.LOADING -> {}
                    else -> {}
                }
                handleVisibility(resource.status)
            }
        })
    }

    /**
     * Reports null as the selected node, since an upload has no existing node, together with the
     * folder being shown.
     */
    private fun uploadFile() {
        dismiss()
        listener?.onNodeSelected(null, getCurrentNode(), selectedMethod)
    }

    /**
     * The sheet is dismissed before the callback runs, in both this handler and uploadFile.
     */
    private fun updateNode() {
        dismiss()
        listener?.onNodeSelected(node, getCurrentNode(), selectedMethod)
    }

    /**
     * Drills into a folder: it becomes the new last entry, then its children are loaded.
     */
    override fun onCellClicked(node: Node) {
        addNodeToNavigationView(node)
        fetchFolders()
    }

    private fun addNodeToNavigationView(node: Node) {
        navigationList.add(node)
        refreshNavigationView()
    }

    /**
     * Truncates the path from the first equal entry to the end. For example, removing B from
     * [root, A, B, C] leaves [root, A]. The node must be present: indexOf returns -1 otherwise,
     * and subList throws IndexOutOfBoundsException.
     */
    internal fun removeNodeFromNavigationView(node: Node) {
        navigationList.subList(navigationList.indexOf(node), navigationList.size).clear()
        refreshNavigationView()
    }

    /**
     * Rebuilds every breadcrumb view after each change to the path.
     */
    private fun refreshNavigationView() {
        currentTitleText.removeAllViews()
        navigationList.forEachIndexed { i, node ->
            val navigationNode: View = LayoutInflater.from(context).inflate(R.layout.dialog_deepbox_move_navigation_item, null)
            val textView = navigationNode.findViewById<TextView>(R.id.navigationText)
            textView.text = if (i == 0) getString(R.string.deepbox_title_files) else node.name
            textView.setOnClickListener {
                // Tapping crumb i drops everything after it, so i becomes current. With four
                // entries, tapping i=1 removes from index 2 and leaves [root, A]. Tapping the last
                // crumb, i=3, gives min(4, 3)=3, which removes that crumb itself and goes up one
                // level.
                val indexToRemove = min(i + 1, navigationList.lastIndex)
                // The root entry always stays in the navigation path
                if (navigationList.size > 1) removeNodeFromNavigationView(navigationList[indexToRemove])
                fetchFolders()
            }

            // No divider before the first crumb.
            navigationNode.findViewById<TextView>(R.id.navigationDivider).isVisible = i != 0
            currentTitleText.addView(navigationNode)
        }
    }

    /**
     * Throws NoSuchElementException when the path is empty.
     */
    private fun getCurrentNode(): Node {
        return navigationList.last()
    }

    /**
     * Removes the current folder from the path. For [root, A] this leaves [root] and reloads root.
     * For [root] the path empties, so the sheet is dismissed.
     */
    private fun onBackPressed() {
        if (navigationList.isNotEmpty()) removeNodeFromNavigationView(navigationList[navigationList.lastIndex])
        if (navigationList.isNotEmpty()) fetchFolders()
        else dismiss()
    }

    companion object {
        /**
         * The default uri is empty, and the account and node id strings are stored as given.
         */
        fun newInstance(
            deepBoxAccountId: Long,
            deepBoxNodeId: String,
            boxNodeId: String,
            node: Node?,
            selectedMethod: Method,
            uri: String = ""
        ): DeepBoxNodePathDialog {
            // uri is set on the instance directly. The other values, including selectedMethod,
            // go into the arguments bundle.
            val fragment = DeepBoxNodePathDialog()
            fragment.selectedMethod = selectedMethod
            fragment.uri = uri
            fragment.arguments = fragment.getArgs(deepBoxAccountId, deepBoxNodeId, boxNodeId, node)
            // Lets putArgs bring back UPLOAD when the fragment is rebuilt from its arguments.
            fragment.arguments?.putBoolean("upload", selectedMethod == Method.UPLOAD)
            return fragment
        }
    }

}
