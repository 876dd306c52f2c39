/*
 * Shows a bottom sheet of pickable actions for one dashboard tile. Once attached, the host becomes
 * the click listener. onViewCreated then builds availableActions and calls
 * populateAvailableActions, which inflates one header view per category and one row per action.
 * Tapping a row sends a TileShortcutItem to that listener and dismisses the sheet. onDetach clears
 * the listener, and dbHelper is resolved through Koin the first time it is read.
 */
package ch.abacus.android.abaclik3.utils.tileShortcut

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.modules.fabFavorites.FabFavoritesHandler
import ch.abacus.android.abaclik3.utils.dragAndDrop.FabItem
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Lists the available actions grouped by category. The row whose id equals selectedId gets a check
 * mark, and tapping a row reports it for tileId. The system recreates the sheet without its
 * activity and account manager, and such a sheet closes itself.
 */
class BottomSheetDialogTileShortcut(private val selectedId: Long = 0, private var selectedActions: ArrayList<FabItem> = ArrayList(), private val activity: AppCompatActivity? = null, private val accountManager: AbaCliKAccountManager? = null, private val tileId: String = "") :
    BottomSheetDialogFragment(), KoinComponent {

    /**
     * Set in onAttach and cleared in onDetach, so a tap while the sheet is detached is reported to
     * no one.
     */
    private var clickListener: ClickListener? = null
    private var toolbar: Toolbar? = null
    private var availableActionsLayout: LinearLayout? = null
    /**
     * Rebuilt in onViewCreated, and it is the only source populateAvailableActions draws rows
     * from.
     */
    private var availableActions: ArrayList<FabItem> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_shortcut_action, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returning here keeps every later step from running with the null arguments of a
        // system-recreated instance.
        if (activity == null || accountManager == null) return dismiss()

        availableActionsLayout = view.findViewById(R.id.availableActionsList)
        // Keeps the default entries that selectedActions does not contain, compared with FabItem
        // equality; with the default empty selectedActions, every default entry stays.
        availableActions = ArrayList<FabItem>().apply {
            addAll(FabFavoritesHandler.getDefaultEntries(activity).filterNot {
                selectedActions.contains(it)
            })
        }

        // The filtered list is passed in and the returned list replaces it, so the rows shown are
        // exactly what loadAvailableActions returns.
        availableActions = FabFavoritesHandler.loadAvailableActions(
            activity,
            accountManager,
            dbHelper,
            selectedActions,
            availableActions
        )

        populateAvailableActions()
        toolbar = view.findViewById(R.id.toolbar)
    }


    private fun populateAvailableActions() {
        // Clearing first keeps rows from being duplicated if the list is populated more than once.
        availableActionsLayout?.removeAllViews()

        // A linked map keeps insertion order, so categories appear in the order their first action
        // occurs in availableActions.
        val actionsByCategory = linkedMapOf<String, ArrayList<FabItem>>()

        // Actions with a null categoryTitle join no group and therefore get no row at all.
        availableActions.forEach { action ->
            action.categoryTitle?.let { categoryTitle ->
                actionsByCategory.getOrPut(categoryTitle) { arrayListOf() }
                    .add(action)
            }
        }

        for (entry in actionsByCategory.entries) {
            val categoryView = layoutInflater.inflate(R.layout.view_dialog_category_item, availableActionsLayout, false)
            categoryView.findViewById<TextView>(R.id.categoryHeaderTextView).text = entry.key

            // The category icon is taken from the first item of the category
            val context = context
            // Every group receives an action in the same step that creates it, so each group list
            // holds at least one item.
            if (context != null && entry.value.isNotEmpty()) {
                val iconName = entry.value[0].iconName
                // The drawable is found at runtime by the first action's iconName inside the app's
                // own package.
                val resourceId = resources.getIdentifier(iconName, "drawable", context.packageName)
                categoryView.findViewById<ImageView>(R.id.fab).setImageDrawable(
                    ContextCompat.getDrawable(categoryView.context, resourceId)
                )
            }

            val listContainer = categoryView.findViewById<LinearLayout>(R.id.categoryListView)
            entry.value.forEachIndexed { index,  shortcutItem ->
                val itemView = layoutInflater.inflate(R.layout.view_dialog_item_shortcut, availableActionsLayout, false)
                itemView.findViewById<TextView>(R.id.dailyFilterTextView).text = shortcutItem.title
                itemView.findViewById<TextView>(R.id.subTitleTextView).text = shortcutItem.subTitle

                // Every row except the last gets a divider; with three items, indices 0 and 1 show
                // it and index 2 does not.
                if(index != entry.value.size-1){
                    itemView.findViewById<View>(R.id.dividerView).visibility = View.VISIBLE
                }

                // With the default selectedId of 0, a row is checked only if an action actually
                // has id 0.
                if(selectedId == shortcutItem.id) {
                    itemView.findViewById<ImageView>(R.id.itemSelectedImageView).visibility = View.VISIBLE
                }

                itemView.setOnClickListener {
                    // The reported item combines the row's action id and category with the tileId
                    // given at construction, so the receiver knows which tile to update.
                    clickListener?.onTileShortcutItemClick(TileShortcutItem(shortcutItem.id, tileId, shortcutItem.fabCategory))
                    dismiss()
                }
                listContainer.addView(itemView)
            }

            availableActionsLayout?.addView(categoryView)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement ClickListener, otherwise attaching fails with a
        // RuntimeException.
        if (context is ClickListener) {
            clickListener = context
        } else throw RuntimeException("$context must implement ItemClickListener")
    }


    override fun onDetach() {
        super.onDetach()
        clickListener = null
    }

    /**
     * Implemented by the host activity, which receives the row the user picked.
     */
    interface ClickListener {
        fun onTileShortcutItemClick(item: TileShortcutItem)
    }

    /**
     * Resolved by Koin on first access, which happens inside onViewCreated.
     */
    private val dbHelper: DBHelper by inject()

    companion object {
        // Fragment-manager tag used when the sheet is shown.
        const val TAG = "ActionBottomDialog"
    }

}
