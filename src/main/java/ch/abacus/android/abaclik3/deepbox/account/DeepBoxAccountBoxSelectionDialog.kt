/*
 * Shows a bottom sheet that lists boxes and reports which one the user taps. newInstance turns the
 * list into JSON and stores it, with the selected box id and the username, in the fragment's
 * arguments. onCreate reads those arguments back into fields, and onViewCreated then finds the
 * views, attaches the adapter, shows or hides the empty view and sets the title. A tap on a row
 * calls the host activity's Callback, if the activity implements one, and closes the sheet.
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
import ch.abacus.android.abaclik3.deepbox.models.Box
import ch.abacus.android.abaclik3.utils.themeColor
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class DeepBoxAccountBoxSelectionDialog : BottomSheetDialogFragment() {

    interface Callback {
        fun onBoxSelected(box: Box)
    }

    companion object {
        const val TAG = "DeepBoxAccountBoxSelectionDialog"

        /**
         * getArgs does not depend on instance state, so calling it on the new dialog only builds
         * the Bundle to attach.
         */
        fun newInstance(boxes: List<Box>, selectedBoxNodeId: String?, username: String): DeepBoxAccountBoxSelectionDialog {
            val dialog = DeepBoxAccountBoxSelectionDialog()
            dialog.arguments = dialog.getArgs(boxes, selectedBoxNodeId, username)

            return dialog
        }
    }

    // Args

    private fun getArgs(boxes: List<Box>, selectedBoxNodeId: String?, username: String?): Bundle {
        val args = Bundle()

        // The list is stored as a JSON string and rebuilt with Gson in putArgs, so both methods
        // must use the same key names.
        args.putString("boxes", Gson().toJson(boxes))
        args.putString("selectedBoxNodeId", selectedBoxNodeId)
        args.putString("username", username)

        return args
    }

    private fun putArgs(args: Bundle?) {
        // This must run before onViewCreated, because refreshList and the adapter read boxes. A
        // missing selectedBoxNodeId or username becomes an empty string.
        boxes = Gson().fromJson(args?.getString("boxes"), object : TypeToken<List<Box?>?>() {}.type)
        selectedBoxNodeId = args?.getString("selectedBoxNodeId") ?: ""
        username = args?.getString("username") ?: ""
    }

    private lateinit var rootView: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var title: TextView
    private lateinit var emptyView: TextView

    private lateinit var adapter: BoxAdapter
    private lateinit var boxes: List<Box>

    private lateinit var selectedBoxNodeId: String
    private lateinit var username: String

    /**
     * This stays null when the activity is not a Callback; a tap then only closes the sheet.
     */
    private var listener: Callback? = null

    // Callback

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Only the context passed to onAttach is checked, so a parent fragment that implements
        // Callback is not picked up.
        if (context is Callback) {
            listener = context
        }
    }

    // Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        putArgs(arguments)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_deepbox_item_selection, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        refViews(view)
        setupRecyclerView()
        refreshList()

        fun getFormattedTitle(title: String, subTitle: String): String {
            return getString(R.string.deepbox_title_formatted, title, subTitle)
        }

        // The title combines the fixed "select box" string with the username through one formatted
        // resource.
        this.title.text = getFormattedTitle(getString(R.string.deepbox_title_select_box), username)
    }

    // Presentation

    fun display(context: Context) {
        // supportFragmentManager exists only on AppCompatActivity, so any other Context fails at
        // once instead of later.
        if (context !is AppCompatActivity) {
            throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
        }

        val fragmentManager = context.supportFragmentManager
        val fragmentFromTag = fragmentManager.findFragmentByTag(TAG)
        // If a fragment with this TAG is already present, nothing is shown, so repeated calls do
        // not stack several sheets.
        if (fragmentFromTag == null) show(fragmentManager, TAG)
    }

    // Ref

    private fun refViews(view: View) {
        rootView = view.findViewById(R.id.rootView)
        recyclerView = view.findViewById(R.id.itemList)
        title = view.findViewById(R.id.txtTitle)
        emptyView = view.findViewById(R.id.emptyView)
    }

    // Methods

    private fun setupRecyclerView() {
        adapter = BoxAdapter()
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
    }

    private fun refreshList() {
        // The empty view appears when there are zero boxes; the RecyclerView stays attached but
        // has no rows.
        if (boxes.isEmpty()) {
            emptyView.visibility = View.VISIBLE
        } else {
            emptyView.visibility = View.GONE
        }

        // The list is set once from the arguments, so a full refresh is enough here.
        adapter.notifyDataSetChanged()
    }

    // Adapter

    private inner class BoxAdapter : RecyclerView.Adapter<BoxViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BoxViewHolder {
            val view = layoutInflater.inflate(R.layout.dialog_list_item, parent, false)

            return BoxViewHolder(view)
        }

        override fun getItemCount(): Int {
            return boxes.size
        }

        override fun onBindViewHolder(holder: BoxViewHolder, position: Int) {
            holder.bind(boxes[position])
        }
    }

    // ViewHolder

    inner class BoxViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val mainText = view.findViewById<TextView>(R.id.main_text)
        private val subText = view.findViewById<TextView>(R.id.sub_text)

        private var box: Box? = null

        fun bind(box: Box) {
            this.box = box
            mainText.text = box.name
            subText.visibility = View.GONE

            // Rows are recycled, so each bind sets the background in both branches. The row whose
            // boxNodeId equals selectedBoxNodeId gets the theme's colorOnBackground, and every
            // other row is set back to transparent.
            context?.let { context ->
                if (box.boxNodeId == selectedBoxNodeId) {
                    itemView.setBackgroundColor(context.themeColor(R.attr.colorOnBackground))
                } else {
                    itemView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
                }
            }

            // The listener captures the box given to this bind, so a rebind replaces it with one
            // that reports the new box.
            view.setOnClickListener {
                listener?.onBoxSelected(box)
                dismiss()
            }
        }
    }

}
