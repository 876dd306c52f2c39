/*
 * Shows a bottom sheet that lists DeepBox entries for one user, highlights the one whose node id
 * matches the current selection, and reports a tapped entry to the host activity. newInstance
 * serialises the list to JSON in the fragment arguments, onCreate parses it back into fields, and
 * onViewCreated binds the views, attaches the adapter and fills the title. The adapter and view
 * holders read the fragment's deepBoxes and selectedDeepBoxNodeId fields directly instead of
 * keeping copies. The listener exists only when the host activity implements Callback, and display
 * must be given an AppCompatActivity.
 */
package ch.abacus.android.abaclik3.deepbox.account

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.deepbox.models.DeepBox
import ch.abacus.android.abaclik3.utils.themeColor
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class DeepBoxAccountDeepBoxSelectionDialog : BottomSheetDialogFragment() {

    interface Callback {
        fun onDeepBoxSelected(deepBox: DeepBox)
    }

    companion object {

        const val TAG = "DeepBoxAccountDeepBoxSelectionDialog"

        /**
         * Values travel in the arguments bundle rather than constructor parameters, so they are
         * still there when Android recreates the fragment.
         */
        fun newInstance(deepBoxes: List<DeepBox>, selectedDeepBoxNodeId: String?, username: String) =
            DeepBoxAccountDeepBoxSelectionDialog().apply {
                arguments = getArgs(deepBoxes, selectedDeepBoxNodeId, username)
            }
    }

    private lateinit var rootView: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var deepBoxes: List<DeepBox>
    private lateinit var adapter: DeepBoxAdapter
    private lateinit var title: TextView
    private lateinit var emptyView: TextView
    private lateinit var selectedDeepBoxNodeId: String
    private lateinit var username: String

    private var listener: Callback? = null

    /**
     * Gson turns the list into a single JSON string, so the bundle holds only strings; the keys
     * must match those read in putArgs.
     */
    private fun getArgs(deepBoxes: List<DeepBox>, selectedDeepBoxNodeId: String?, username: String) =
        Bundle().apply {
            putString("deepBoxes", Gson().toJson(deepBoxes))
            putString("selectedDeepBoxNodeId", selectedDeepBoxNodeId)
            putString("username", username)
        }

    /**
     * Reverses getArgs using the same keys and a TypeToken so Gson rebuilds a typed list instead
     * of raw maps.
     */
    private fun putArgs(bundle: Bundle?) {
        deepBoxes = Gson().fromJson(
            bundle?.getString("deepBoxes"),
            object : TypeToken<List<DeepBox?>?>() {}.type
        )
        selectedDeepBoxNodeId = bundle?.getString("selectedDeepBoxNodeId") ?: ""
        username = bundle?.getString("username") ?: ""
    }

    /**
     * Shows the sheet only if no fragment with TAG is already registered, so repeated calls do not
     * stack several sheets; any other Context type throws.
     */
    fun display(context: Context) {
        if (context !is AppCompatActivity) throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
        if (context.supportFragmentManager.findFragmentByTag(TAG) == null) {
            show(context.supportFragmentManager, TAG)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // When the host does not implement Callback, listener stays null and a tap only dismisses
        // the sheet.
        if (context is Callback) listener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are parsed here, before onViewCreated and the adapter read deepBoxes and
        // username.
        putArgs(arguments)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context).inflate(R.layout.dialog_deepbox_item_selection, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // refViews must run first because setupRecyclerView, refreshList and the title assignment
        // all use lateinit view fields.
        refViews(view)
        setupRecyclerView()
        refreshList()
        title.text = String.format(getString(R.string.deepbox_title_formatted), getString(R.string.deepbox_title_select_deepbox), username)
    }

    private fun refViews(view: View) {
        rootView = view.findViewById(R.id.rootView)
        recyclerView = view.findViewById(R.id.itemList)
        title = view.findViewById(R.id.txtTitle)
        emptyView = view.findViewById(R.id.emptyView)
    }

    private fun setupRecyclerView() {
        adapter = DeepBoxAdapter()
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
    }

    /**
     * An empty list shows emptyView; notifyDataSetChanged makes the adapter re-read deepBoxes from
     * the fragment.
     */
    private fun refreshList() {
        if (deepBoxes.isEmpty()) {
            emptyView.visibility = View.VISIBLE
        } else {
            emptyView.visibility = View.GONE
        }
        adapter.notifyDataSetChanged()
    }

    private inner class DeepBoxAdapter : RecyclerView.Adapter<BoxViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BoxViewHolder {
            val view = layoutInflater.inflate(R.layout.dialog_list_item, parent, false)
            return BoxViewHolder(view)
        }

        override fun getItemCount(): Int {
            return deepBoxes.size
        }

        override fun onBindViewHolder(holder: BoxViewHolder, position: Int) {
            holder.bind(deepBoxes[position])
        }

    }

    private inner class BoxViewHolder internal constructor(val view: View) :
        RecyclerView.ViewHolder(view) {
        private val mainText: TextView = view.findViewById(R.id.main_text)
        private val subText: TextView = view.findViewById(R.id.sub_text)
        private var deepBox: DeepBox? = null
        /**
         * Both branches set the background because holders are recycled: a row that was
         * highlighted and is rebound to another box would otherwise keep the highlight. When the
         * fragment has no context, the background is left as it was.
         */
        fun bind(deepBox: DeepBox) {
            this.deepBox = deepBox
            mainText.text = deepBox.name
            subText.visibility = View.GONE
            val context = this@DeepBoxAccountDeepBoxSelectionDialog.context
            context?.let {
                if (deepBox.deepBoxNodeId == selectedDeepBoxNodeId) {
                    itemView.setBackgroundColor(it.themeColor(R.attr.colorOnBackground))
                } else {
                    itemView.setBackgroundColor(ContextCompat.getColor(it, android.R.color.transparent))
                }
            }
            // Reports the box bound in this call, then closes the sheet.
            view.setOnClickListener {
                listener?.onDeepBoxSelected(deepBox)
                dismiss()
            }
        }

    }

}
