/*
 * A bottom sheet for choosing and ordering favorite FAB actions: chosen items sit in a
 * drag-and-drop RecyclerView, and the remaining candidates are listed below, grouped by category
 * title. The candidates start as the FabFavoritesHandler default entries that are not already
 * selected, then pass through loadAvailableActions together with the database and the account
 * manager. Tapping an add icon moves an item from the available list to the selected list, and
 * removing an item in the adapter moves it back and rebuilds the available section. The host
 * activity must implement ClickListener, and the save menu item hands the selected list to it.
 */
package ch.abacus.android.abaclik3.modules.fabFavorites

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.utils.dragAndDrop.DragAndDropRecyclerViewAdapter
import ch.abacus.android.abaclik3.utils.dragAndDrop.FabItem
import ch.abacus.android.abaclik3.utils.dragAndDrop.ItemMoveCallback
import ch.abacus.android.abaclik3.utils.dragAndDrop.StartDragListener

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The unchecked cast is the restore of the serialized selected list in onViewCreated.
 */
@Suppress("UNCHECKED_CAST")
class BottomSheetDialogFabFavorites(
    private var selectedActions: ArrayList<FabItem> = arrayListOf()
) : BottomSheetDialogFragment(), KoinComponent, View.OnClickListener, StartDragListener, DragAndDropRecyclerViewAdapter.ItemRemovedListener, Toolbar.OnMenuItemClickListener {

    private val dbHelper: DBHelper by inject()
    private val accountManager: AbaCliKAccountManager by inject()

    /**
     * OpenExpensesModeHelper uses these categories to decide which enumerator-id argument slot a
     * favorite's value is passed in.
     */
    enum class FabCategories { ROUTE, ALLOWANCE, EXPENSE_TYPE, PAYMENT, OTHER, IMAGE, INVOICE }

    private var touchHelper: ItemTouchHelper? = null
    private var adapter: DragAndDropRecyclerViewAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var clickListener: ClickListener? = null
    private var toolbar: Toolbar? = null
    private var availableActionsLayout: LinearLayout? = null
    /**
     * Items the user can still add; it stays disjoint from selectedActions because every add or
     * remove moves an item between the two lists.
     */
    private var availableActions : ArrayList<FabItem> =  arrayListOf()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fab_favorites, container, false)
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A recreated fragment is built with the default empty list, so the selection survives
        // only through this bundle entry.
        outState.putSerializable(ACTIONS_STATE, selectedActions)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Restores only when no list came through the constructor, so a list passed in explicitly
        // is never overwritten by saved state.
        if (selectedActions.isEmpty()) {
            selectedActions = savedInstanceState?.getSerializable(ACTIONS_STATE) as ArrayList<FabItem>? ?: arrayListOf()
        }

        availableActionsLayout = view.findViewById(R.id.availableActionsList)

        availableActions = arrayListOf()
        // With no attached activity the available list stays empty and no candidates are shown.
        activity?.let { activity ->
            availableActions.addAll(
                FabFavoritesHandler.getDefaultEntries(activity).filter { !selectedActions.contains(it) })

            // The handler's returned list replaces the defaults gathered just above rather than
            // being merged into them.
            availableActions = FabFavoritesHandler.loadAvailableActions(
                activity as AppCompatActivity,
                accountManager,
                dbHelper,
                selectedActions,
                availableActions
            )
        }

        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView?.isNestedScrollingEnabled = false
        // The adapter must exist before any add click, because updateSelectedActionsView pushes
        // changes through it.
        populateSelectedActionsView()
        populateAvailableActions()

        toolbar = view.findViewById(R.id.toolbar)
        val inflater = MenuInflater(context)
        inflater.inflate(R.menu.dialog_favorites_menu, toolbar?.menu)
        toolbar?.setOnMenuItemClickListener(this)
    }


    private fun populateAvailableActions() {
        // Clearing first lets onItemRemoved call this repeatedly without duplicating categories.
        availableActionsLayout?.removeAllViews()

        // groupBy keeps titles in order of first appearance, so categories are shown in the order
        // their first items appear in availableActions.
        val groupedActions = availableActions.groupBy {
            it.categoryTitle
        }

        for (entry in groupedActions) {
            val categoryItem = layoutInflater.inflate(R.layout.view_dialog_category_item, availableActionsLayout, false)
            val categoryText = categoryItem.findViewById<TextView>(R.id.categoryHeaderTextView)
            categoryText.text = entry.key
            context?.let {
                if (entry.value.isNotEmpty()) {
                    // The header icon is taken from the first item of the group.
                    val drawable = resources.getIdentifier(entry.value[0].iconName, "drawable", it.packageName)
                    categoryItem.findViewById<ImageView>(R.id.fab).setImageDrawable(ContextCompat.getDrawable(it, drawable))
                }
            }
            val categoryContainer = categoryItem.findViewById<LinearLayout>(R.id.categoryListView)

            for ((index, item) in entry.value.withIndex()) {
                val nestedItem = layoutInflater.inflate(R.layout.view_dialog_item, availableActionsLayout, false)
                nestedItem.findViewById<TextView>(R.id.dailyFilterTextView).text = item.title
                nestedItem.findViewById<TextView>(R.id.subTitleTextView).text = item.subTitle

                // Every row except the last gets a divider; with 3 items, rows 0 and 1 show one.
                if (index != entry.value.size - 1) {
                    nestedItem.findViewById<View>(R.id.dividerView).visibility = View.VISIBLE
                }

                val addImageView = nestedItem.findViewById<ImageView>(R.id.addImageView)
                // Only this row is removed from its container; an emptied category header stays
                // until the section is next rebuilt.
                addImageView.setOnClickListener {
                    selectedActions.add(item)
                    availableActions.remove(item)
                    updateSelectedActionsView()
                    categoryContainer.removeView(nestedItem)
                }

                categoryContainer.addView(nestedItem)
            }
            availableActionsLayout?.addView(categoryItem)
        }

    }


    private fun updateSelectedActionsView() {
        adapter?.updateData(selectedActions)
    }

    private fun populateSelectedActionsView() {
        // This fragment serves as both the drag starter and the removal listener for the adapter.
        adapter = DragAndDropRecyclerViewAdapter(context, selectedActions, this, this)
        val callback: ItemTouchHelper.Callback = ItemMoveCallback(adapter!!)

        touchHelper = ItemTouchHelper(callback)
        touchHelper?.attachToRecyclerView(recyclerView)
        recyclerView?.adapter = adapter
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement ClickListener, otherwise attaching fails immediately.
        if (context is ClickListener) {
            clickListener = context
        } else {
            throw RuntimeException("$context must implement ItemClickListener")
        }
    }


    override fun onDetach() {
        super.onDetach()
        clickListener = null
    }


    override fun onClick(v: View) {
        // The clicked view is cast to TextView and its text is forwarded before the sheet closes.
        clickListener?.onItemClick((v as TextView).text.toString())
        dismiss()
    }


    override fun requestDrag(viewHolder: RecyclerView.ViewHolder?) {
        touchHelper?.startDrag(viewHolder!!)
    }


    /**
     * The whole available section is rebuilt so the returned item shows up under its category.
     */
    override fun onItemRemoved(item: FabItem) {
        selectedActions.remove(item)
        availableActions.add(item)
        adapter?.itemRemoved(selectedActions)
        populateAvailableActions()
    }


    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_save) {
            clickListener?.onSaveClick(selectedActions)
            dismiss()
        }

        // Returns true for every menu item, so all clicks count as handled, including ones other
        // than save.
        return true
    }


    interface ClickListener {
        fun onItemClick(text: String)
        fun onSaveClick(selectedActions: ArrayList<FabItem>)
    }


    companion object {
        const val TAG = "ActionBottomDialog"
        const val ACTIONS_STATE = "SelectedActionsState"
    }
}
