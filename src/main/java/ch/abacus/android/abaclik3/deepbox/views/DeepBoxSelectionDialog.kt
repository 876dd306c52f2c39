/*
 * Shows the boxes under one DeepBox node in a bottom sheet, lets the user pick one, and lets them
 * create, rename or delete boxes. newInstance packs four values into the fragment arguments, and
 * onCreate unpacks them into fields. onViewCreated binds the views, wires the buttons and the
 * rename observer, then loads the list. Each view model call returns LiveData whose SUCCESS, ERROR
 * and LOADING states drive handleVisibility, which switches between the list, the empty text, the
 * progress bar and the error views. A successful create, rename or delete reloads the list, and a
 * tap on a row reports the box to the host through Callback and closes the sheet.
 */
package ch.abacus.android.abaclik3.deepbox.views

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.deepbox.models.Node
import ch.abacus.android.abaclik3.deepbox.models.NodeInfo
import ch.abacus.android.abaclik3.deepbox.network.Status
import ch.abacus.android.abaclik3.deepbox.viewmodels.DeepBoxViewModel
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.utils.themeColor
import ch.abacus.android.lib.widget.IconButton
import ch.abacus.android.lib.widget.LayerSliderLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.progressindicator.LinearProgressIndicator
import org.koin.androidx.viewmodel.ext.android.getStateViewModel

/**
 * Bundle keys shared by getArgs and putArgs, so a key changed in one place must change in the
 * other.
 */
private const val ARG_DEEP_BOX_ACCOUNT_ID = "deepBoxAccountId"
private const val ARG_DEEP_BOX_NODE_ID = "deepBoxNodeId"
private const val ARG_SELECTED_BOX_NODE_ID = "selectedBoxNodeId"
private const val ARG_USERNAME = "username"

class DeepBoxSelectionDialog : BottomSheetDialogFragment() {

    /**
     * The host activity gets this by implementing it (see onAttach); the Node passed in is null
     * when the tapped NodeInfo carries no node.
     */
    interface Callback {
        fun onBoxSelected(node: Node?)
    }

    /**
     * Parent node id passed to every view model call that lists, creates, renames or deletes
     * boxes.
     */
    private var deepBoxNodeId: String = ""
    private var deepBoxAccountId: Long = 0
    /**
     * Id of the currently chosen box; bind compares each row's node id with it to highlight that
     * row.
     */
    private var selectedBoxNodeId: String = ""
    private var username: String = ""

    private lateinit var add: ImageView
    private lateinit var refresh: ImageView
    private lateinit var title: TextView
    private lateinit var rootView: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: TextView
    private lateinit var errorView: TextView
    private lateinit var errorViewRefresh: Button
    private lateinit var loadingIndicator: LinearProgressIndicator

    /**
     * Set only in onAttach, and only when the context implements Callback; otherwise a row tap
     * just dismisses the sheet.
     */
    private var listener: Callback? = null
    /**
     * Resolved through Koin on first access, which happens from onViewCreated onward, once the
     * fragment is attached.
     */
    private val viewModel: DeepBoxViewModel by lazy { getStateViewModel<DeepBoxViewModel>() }

    /**
     * The adapter reads boxes directly, so boxes is the only data behind the list and must be
     * changed only through refreshList.
     */
    private val adapter = BoxAdapter()
    private val boxes = arrayListOf<NodeInfo>()

    /**
     * Private, yet newInstance can call it because apply runs with the new dialog as receiver.
     */
    private fun getArgs(
            deepBoxAccountId: Long,
            deepBoxNodeId: String,
            selectedBoxNodeId: String,
            username: String
    ) =
            bundleOf(
                    ARG_DEEP_BOX_ACCOUNT_ID to deepBoxAccountId,
                    ARG_DEEP_BOX_NODE_ID to deepBoxNodeId,
                    ARG_SELECTED_BOX_NODE_ID to selectedBoxNodeId,
                    ARG_USERNAME to username
            )

    /**
     * A null bundle or a missing string key falls back to 0 or an empty string instead of failing.
     */
    private fun putArgs(bundle: Bundle?) {
        deepBoxAccountId = bundle?.getLong(ARG_DEEP_BOX_ACCOUNT_ID) ?: 0
        deepBoxNodeId = bundle?.getString(ARG_DEEP_BOX_NODE_ID) ?: ""
        selectedBoxNodeId = bundle?.getString(ARG_SELECTED_BOX_NODE_ID) ?: ""
        username = bundle?.getString(ARG_USERNAME) ?: ""
    }

    /**
     * Shows the sheet on the activity's support fragment manager under TAG; any other context,
     * such as an application context, throws.
     */
    fun display(context: Context) {
        if (context is AppCompatActivity) {
            this.show(context.supportFragmentManager, TAG)
        } else {
            throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Callback) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments may be null; putArgs then assigns the defaults.
        arguments.let { putArgs(it) }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_deepbox_selection, container)
    }

    /**
     * refViews must run first, because every later step touches the lateinit views and would throw
     * if they were unset.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        refViews(view)
        setupRecyclerView()
        setupListeners()

        // Reads the title text from the layout and passes it with username into the format string,
        // so the shown title is that text with the username added.
        title.text =
                getString(R.string.deepbox_title_formatted, title.text.toString(), username)

        setupObservers()
        getBoxes()
    }

    private fun setupObservers() {
        setupRenameBoxObserver()
    }

    private fun refViews(view: View) {
        rootView = view.findViewById(R.id.rootView)
        recyclerView = view.findViewById(R.id.boxList)
        title = view.findViewById(R.id.txtTitle)
        add = view.findViewById(R.id.add)
        refresh = view.findViewById(R.id.refresh)
        emptyView = view.findViewById(R.id.emptyView)
        errorView = view.findViewById(R.id.errorView)
        errorViewRefresh = view.findViewById(R.id.errorViewRefresh)
        loadingIndicator = view.findViewById(R.id.loadingIndicator)
    }

    private fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
    }

    private fun setupListeners() {
        add.setOnClickListener { launchCreateBoxDialog() }

        refresh.setOnClickListener { getBoxes() }

        errorViewRefresh.setOnClickListener { getBoxes() }
    }

    /**
     * Copies into boxes instead of keeping the caller's list, and shows the empty text when the
     * copy has no items before redrawing every row.
     */
    private fun refreshList(list: ArrayList<NodeInfo>) {
        boxes.clear()
        boxes.addAll(list)
        if (boxes.isEmpty()) emptyView.visibility = View.VISIBLE
        else emptyView.visibility = View.GONE
        adapter.notifyDataSetChanged()
    }

    /**
     * Opens the shared create/rename dialog with no starting name; the entered name goes to
     * createNewBox.
     */
    private fun launchCreateBoxDialog() {
        DeepBoxCreateOrRenameDialog(
                        DeepBoxCreateOrRenameDialog.BaseType.BOX,
                        null,
                        object : DeepBoxCreateOrRenameDialog.Callback {
                            override fun onCreateOrRename(name: String) {
                                createNewBox(name)
                            }
                        }
                )
                .display(requireContext())
    }

    /**
     * If box or its nodeId is null, the dialog still opens but its callback does nothing.
     */
    internal fun launchRenameBoxDialog(box: Node?) {
        DeepBoxCreateOrRenameDialog(
                        DeepBoxCreateOrRenameDialog.BaseType.BOX,
                        box?.name,
                        object : DeepBoxCreateOrRenameDialog.Callback {
                            override fun onCreateOrRename(name: String) {
                                box?.nodeId?.let { renameBox(it, name) }
                            }
                        }
                )
                .display(requireContext())
    }

    /**
     * Each call attaches a new observer to the LiveData that is returned, tied to the view's
     * lifecycle.
     */
    private fun createNewBox(name: String) {
        viewModel.createNewBox(deepBoxNodeId, name).observe(viewLifecycleOwner, Observer {
            if (it != null) {
                when (it.status) {
                    Status.SUCCESS -> {
                        handleVisibility(it.status)
                        AbaNotification.showNotification(
                                rootView,
                                R.string.deepbox_box_created
                        )

                        getBoxes()
                    }
                    Status.ERROR -> {
                        AbaNotification.showNotificationError(
                                rootView,
                                R.string.an_error_occurred_retry
                        )

                        // After an error the views are reset as if the call had succeeded, which
                        // hides the progress bar and shows the list or empty text again.
                        handleVisibility(Status.SUCCESS)
                    }
                    Status.LOADING -> {
                        handleVisibility(it.status)
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Each refresh attaches a fresh observer; SUCCESS with null data leaves the current list as it
     * is.
     */
    private fun getBoxes() {
        viewModel.getBoxes(deepBoxNodeId).observe(viewLifecycleOwner, Observer {
            if (it != null) {
                when (it.status) {
                    Status.SUCCESS -> {
                        it.data?.let { list -> refreshList(list) }
                    }
                    Status.ERROR -> {
                        errorView.text = it.message
                    }
                    Status.LOADING -> {}
                    else -> {}
                }

                // Runs for every state after the when, so ERROR shows the message set above, and
                // SUCCESS lays out the rows that refreshList has just loaded.
                handleVisibility(it.status)
            }
        })
    }

    /**
     * Registered once per view in onViewCreated; on success it reloads the list just as renameBox
     * does.
     */
    private fun setupRenameBoxObserver() {
        viewModel.renameNodeObservable.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                when (it.status) {
                    Status.SUCCESS -> {
                        handleVisibility(it.status)
                        getBoxes()
                    }
                    Status.ERROR -> {
                        it.message?.let { error -> AbaNotification.showNotificationError(rootView, error) }
                        handleVisibility(Status.SUCCESS)
                    }
                    Status.LOADING -> {
                        handleVisibility(it.status)
                    }
                    else -> {}
                }
            }
        })
    }

    private fun renameBox(nodeId: String, name: String) {
        // Observed with the fragment itself as owner, so this observer stays until the fragment is
        // destroyed, not when its view is.
        viewModel.renameBox(nodeId, deepBoxNodeId, name).observe(this, Observer {
            if (it != null) {
                when (it.status) {
                    Status.SUCCESS -> {
                        handleVisibility(it.status)
                        getBoxes()
                    }
                    Status.ERROR -> {
                        it.message?.let { error -> AbaNotification.showNotificationError(rootView, error) }
                        handleVisibility(Status.SUCCESS)
                    }
                    Status.LOADING -> {
                        handleVisibility(it.status)
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Called from a row's delete button with the node id; the result is handled the same way as a
     * rename.
     */
    internal fun deleteBox(nodeId: String) {
        viewModel.deleteBox(nodeId, deepBoxNodeId).observe(viewLifecycleOwner, Observer {
            if (it != null) {
                when (it.status) {
                    Status.SUCCESS -> {
                        handleVisibility(it.status)
                        getBoxes()
                    }
                    Status.ERROR -> {
                        it.message?.let { error -> AbaNotification.showNotificationError(rootView, error) }
                        handleVisibility(Status.SUCCESS)
                    }
                    Status.LOADING -> {
                        handleVisibility(it.status)
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * SUCCESS picks views by adapter.itemCount: with 0 items the list is INVISIBLE and the empty
     * text VISIBLE, and with 3 items the reverse. The error refresh button copies errorView's
     * visibility in every state, and a status outside the three known ones changes nothing.
     */
    private fun handleVisibility(status: Status) {
        when (status) {
            Status.SUCCESS -> {
                // INVISIBLE rather than GONE keeps the list's space in the sheet while it is
                // hidden.
                recyclerView.visibility = if (adapter.itemCount > 0) View.VISIBLE else View.INVISIBLE
                emptyView.visibility = if (adapter.itemCount > 0) View.GONE else View.VISIBLE
                loadingIndicator.visibility = View.GONE
                errorView.visibility = View.GONE
                errorViewRefresh.visibility = errorView.visibility
            }
            Status.ERROR -> {
                recyclerView.visibility = View.INVISIBLE
                emptyView.visibility = View.GONE
                loadingIndicator.visibility = View.GONE
                errorView.visibility = View.VISIBLE
                errorViewRefresh.visibility = errorView.visibility
            }
            Status.LOADING -> {
                recyclerView.visibility = View.INVISIBLE
                emptyView.visibility = View.GONE
                loadingIndicator.visibility = View.VISIBLE
                errorView.visibility = View.GONE
                errorViewRefresh.visibility = errorView.visibility
            }
            else -> {}
        }
    }

    // --------------------------------------------------------------
    // |                         RECYCLER VIEW                        |
    // --------------------------------------------------------------

    private inner class BoxAdapter : RecyclerView.Adapter<BoxViewHolder>() {
        /**
         * layoutInflater here is the fragment's own, which this inner class can reach.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BoxViewHolder {
            val view = layoutInflater.inflate(R.layout.dialog_list_item_deepbox, parent, false)
            return BoxViewHolder(view)
        }

        override fun getItemCount(): Int {
            return boxes.size
        }

        override fun onBindViewHolder(holder: BoxViewHolder, position: Int) {
            holder.bind(boxes[position])
        }
    }

    /**
     * Inner so that bind can reach selectedBoxNodeId, listener, dismiss and the fragment's rename
     * and delete methods.
     */
    inner class BoxViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Stored on each bind; the click handlers below use the bind parameter, not this field.
         */
        private var box: NodeInfo? = null

        private val mainText: TextView = view.findViewById(R.id.main_text)
        private val subText: TextView = view.findViewById(R.id.sub_text)
        internal val slider: LayerSliderLayout = view.findViewById(R.id.slider)

        private val edit: IconButton = view.findViewById(R.id.button_edit)
        private val delete: IconButton = view.findViewById(R.id.button_delete)

        fun bind(box: NodeInfo) {
            this.box = box
            mainText.text = box.node?.name
            subText.visibility = View.GONE

            // The fragment's context is null once it is detached; coloring is then skipped and a
            // reused row keeps its earlier colors.
            context?.let {
                // Colors are set in both branches because rows are reused and would otherwise keep
                // the highlight of an earlier box.
                if (box.node?.nodeId == selectedBoxNodeId) {
                    mainText.setTextColor(it.themeColor(R.attr.colorAccent))
                    itemView.setBackgroundColor(it.themeColor(R.attr.colorOnBackground))
                } else {
                    mainText.setTextColor(ContextCompat.getColor(it, R.color.content_text_primary))
                    itemView.setBackgroundColor(ContextCompat.getColor(it, android.R.color.transparent))
                }
            }

            view.setOnClickListener {
                listener?.onBoxSelected(box.node)
                dismiss()
            }

            // Edit is shown only when the policy's canRename is true; a null node or policy hides
            // it, and the same holds for delete with canPurge.
            edit.visibility = if (box.node?.policy?.canRename == true) View.VISIBLE else View.GONE
            edit.setOnClickListener {
                // Closing the slider first puts the row back to its closed state before the dialog
                // or reload begins.
                slider.close()
                launchRenameBoxDialog(box.node)
            }

            delete.visibility = if (box.node?.policy?.canPurge == true) View.VISIBLE else View.GONE
            delete.setOnClickListener {
                slider.close()
                // A row with no node id ignores the delete tap.
                box.node?.nodeId?.let { nodeId -> deleteBox(nodeId) }
            }
        }
    }

    /**
     * newInstance is the way to build the dialog with its arguments, and TAG is the fragment tag
     * that display uses.
     */
    companion object {

        fun newInstance(
                deepBoxAccountId: Long,
                deepBoxNodeId: String,
                selectedBoxNodeId: String,
                username: String
        ) =
                DeepBoxSelectionDialog().apply {
                    arguments = getArgs(deepBoxAccountId, deepBoxNodeId, selectedBoxNodeId, username)
                }

        const val TAG = "DeepBoxSelectionDialog"
    }
}
