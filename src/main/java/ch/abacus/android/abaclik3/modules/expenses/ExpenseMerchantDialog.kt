/*
 * Shows a bottom sheet where the user picks a merchant category from a grid, then possibly an
 * expense type or merchant code, and reports the result to a listener. Setup arguments come from
 * the constructor or, after recreation, from saved state in onCreate; onViewCreated then builds
 * the category list, binds the adapter and wires the clicks. A grid tap clears the earlier code
 * and expense type and either picks the single matching expense type at once or opens a picker.
 * The three selected* fields are shared by the click handlers, the adapter's highlighting and
 * positiveClick, which notifies the listener and dismisses the sheet.
 */
package ch.abacus.android.abaclik3.modules.expenses

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.data.MerchantItem
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.android.abaclik3.libs.ui.AbaEnumeratorDialog
import ch.abacus.android.abaclik3.libs.ui.AbaEnumerators
import ch.abacus.android.abaclik3.libs.ui.AbaLookupDialog
import ch.abacus.android.data.Unit
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.inject

/**
 * An accountId of -1 marks an instance made without arguments, as when the framework recreates the
 * fragment; onCreate then restores the values from saved state.
 */
class ExpenseMerchantDialog(
        private var accountId: Long = -1,
        private var originalCategory: MerchantItem.Category? = null,
        private var originalCode: MerchantItem.Code? = null,
        private var originalExpenseType: Enumerator? = null,
        private var showTips: Boolean = false
) : BottomSheetDialogFragment() {

    /**
     * The code stays null when no merchant code was picked, and the expense type stays null when
     * none was chosen or found.
     */
    interface ExpenseMerchantListener {
        fun merchantSelected(category: MerchantItem.Category, code: MerchantItem.Code?, expenseType: Enumerator?)
    }

    companion object {
        const val TAG = "ExpenseMerchantDialog"
        const val ACCOUNT_ID = "AccountId"
        const val TIPS = "Tips"
        const val CATEGORY = "Category"
        const val TYPE_ID = "TypeId"
        const val CODE_ID = "CodeId"
    }

    private val dbHelper: DBHelper by inject()
    private val refreshDataManager: RefreshDataManager by inject()

    /**
     * Assigned in onAttach; stays null if neither the host activity nor the parent fragment
     * implements the interface, in which case positiveClick only dismisses.
     */
    private var listener: ExpenseMerchantListener? = null

    private lateinit var groups: GridView
    private lateinit var confirm: Button
    private lateinit var more: Button

    /**
     * Grid positions index straight into this list, so its insertion order in initMerchantItems is
     * the display order.
     */
    private val groupItems: MutableList<MerchantItem.Category> = mutableListOf()
    private lateinit var adapter: MerchantCategoryAdapter

    /**
     * Seeded from the original* values in onViewCreated; the adapter compares each item to
     * selectedCategory to pick the highlighted icon.
     */
    private var selectedCategory: MerchantItem.Category? = null
    private var selectedCode: MerchantItem.Code? = null
    private var selectedExpenseType: Enumerator? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ExpenseMerchantListener) {
            listener = context
        }
        // Checked after the activity, so a listening parent fragment takes precedence over a
        // listening activity.
        parentFragment.let { if (it is ExpenseMerchantListener) listener = it }
    }

    /**
     * Shown through the fragment's child manager, which makes that fragment the parentFragment
     * seen in onAttach.
     */
    fun display(fragment: Fragment) {
        show(fragment.childFragmentManager, TAG)
    }

    fun display(context: Context) {
        if (context is AppCompatActivity)
            this.show(context.supportFragmentManager, TAG)
        else
            throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
    }

    /**
     * Only the original values are saved, not the in-progress selection, so after recreation the
     * sheet starts again from the originals.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(ACCOUNT_ID, accountId)
        outState.putBoolean(TIPS, showTips)
        originalCategory?.let { outState.putSerializable(CATEGORY, it) }
        originalCode?.let { outState.putInt(CODE_ID, it.id) }
        originalExpenseType?.let { outState.putLong(TYPE_ID, it.id) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If there are no constructor arguments and no saved state, nothing can be shown, so the
        // dialog dismisses itself.
        if (accountId == -1L) { // If we didn't receive the params in the constructor
            savedInstanceState?.let {
                accountId = it.getLong(ACCOUNT_ID)
                showTips = it.getBoolean(TIPS)
                originalCategory = it.getSerializable(CATEGORY) as? MerchantItem.Category
                originalCode = MerchantItem.Code.fromId(it.getInt(CODE_ID))
                originalExpenseType = dbHelper.getEnumeratorToId(it.getLong(TYPE_ID))
            } ?: dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_merchant_picker, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        refViews(view)
        initMerchantItems()
        initAdapter()
        setListeners()

        // Assigned after the adapter exists so the following notifyDataSetChanged draws the
        // original category highlighted.
        selectedCategory = originalCategory
        selectedCode = originalCode
        selectedExpenseType = originalExpenseType

        refreshMoreVisibility()

        adapter.notifyDataSetChanged()

        // Compute peekHeight once dialog is drawn
        groups.post {
            dialog?.let { currentDialog ->
                val bottomSheetInternal = currentDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                bottomSheetInternal?.let {
                    val sheetBehavior = BottomSheetBehavior.from(it)
                    val wrapper = currentDialog.findViewById<View>(R.id.dialog_wrapper)
                    sheetBehavior.peekHeight = wrapper.height
                }
            }
        }
    }

    private fun refreshMoreVisibility() {
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the sheet does not
        // change size when the category changes.
        if (selectedCategory != null && selectedCategory != MerchantItem.Category.UNKNOWN &&
                selectedCategory != MerchantItem.Category.ROUTE && selectedCategory != MerchantItem.Category.ALLOWANCE && selectedCategory != MerchantItem.Category.EXPENSE_TYPES)
            more.visibility = View.VISIBLE
        else
            more.visibility = View.INVISIBLE
    }

    private fun refViews(view: View) {
        groups = view.findViewById(R.id.groups)
        confirm = view.findViewById(R.id.confirm)
        more = view.findViewById(R.id.more)
    }

    private fun initMerchantItems() {
        // A null account gives a null typeEnum, which is not ABANINJA, so the extra categories
        // below are still checked.
        val account: AbaCliKAccount? = dbHelper.getAccountToId(accountId)
        groupItems.add(MerchantItem.Category.DINING)
        groupItems.add(MerchantItem.Category.TRAVEL)
        groupItems.add(MerchantItem.Category.LODGING)
        groupItems.add(MerchantItem.Category.VEHICLE)
        groupItems.add(MerchantItem.Category.OFFICE)
        groupItems.add(MerchantItem.Category.CASH_ADVANCE)
        groupItems.add(MerchantItem.Category.OTHER)
        if (account?.typeEnum != AbaCliKAccount.Type.ABANINJA) {
            // Each optional category is added only when the account has expense-type enumerators
            // with the matching units, e.g. ROUTE needs at least one expense type measured in KM.
            if (getExpenseTypesWithUnitTypes(getUnitTypesForRoute()).isNotEmpty()) {
                groupItems.add(MerchantItem.Category.ROUTE)
            }

            if (getExpenseTypesWithUnitTypes(getUnitTypesForAllowance()).isNotEmpty()) {
                groupItems.add(MerchantItem.Category.ALLOWANCE)
            }

            if (getExpenseTypesWithUnitTypes(getUnitTypesForExpenseTypes()).isNotEmpty()) {
                groupItems.add(MerchantItem.Category.EXPENSE_TYPES)
            }

        }

        // TIPS always comes last, after any optional categories.
        if (showTips) groupItems.add(MerchantItem.Category.TIPS)
    }

    /**
     * The grid-building code and the click handler both use the same unit lists, so a category
     * shown in the grid is filtered by the same units when tapped.
     */
    private fun getExpenseTypesWithUnitTypes(unitTypes: ArrayList<Unit.Type>): List<Enumerator> {
        return dbHelper.getEnumeratorsToUnitTypes(accountId, Enumerator.Type.EXPENSE_TYPE, unitTypes)
    }


    private fun getUnitTypesForRoute(): ArrayList<Unit.Type> {
        return arrayListOf(Unit.Type.KM)
    }

    private fun getUnitTypesForAllowance(): ArrayList<Unit.Type> {
        return arrayListOf(Unit.Type._1)
    }

    private fun getUnitTypesForExpenseTypes(): ArrayList<Unit.Type> {
        return arrayListOf(Unit.Type.MIN, Unit.Type.H, Unit.Type.D, Unit.Type.CURRENCY)
    }

    private fun initAdapter() {
        adapter = MerchantCategoryAdapter()
        groups.adapter = adapter
    }

    private fun setListeners() {
        confirm.setOnClickListener { positiveClick() }

        more.setOnClickListener { openMerchantCodeDialog() }

        // Each tap resets code and expense type, so a choice made for an earlier category never
        // carries over to the new one.
        groups.setOnItemClickListener { _, _, position, _ ->

            selectedCategory = groupItems[position]
            adapter.notifyDataSetChanged()

            refreshMoreVisibility()

            // Captured before the reset so the picker can preselect the previous choice, with 0
            // when there was none.
            val previousSelectedExpenseType: Enumerator? = selectedExpenseType
            selectedCode = null
            selectedExpenseType = null
            val expenseTypesDialog = AbaEnumerators(AbaEnumerators.EnumeratorType.EXPENSE_TYPE)
            expenseTypesDialog.account = dbHelper.getAccountToId(accountId)

            var shouldDisplayDialog = false

            // For tagged categories the expense types are restricted to those combined with the
            // category's MCG enumerator, found by the category id as remote id. The picker appears
            // only for more than one result.
            if (ExpensesHelper.isTagRequired(selectedCategory)) {
                fetchTagsFromMerchantCategory(groupItems[position])
                val merchantCategory = dbHelper.getEnumeratorToRemoteId(accountId, Enumerator.Type.MCG, groupItems[position].id.toString())
                if (merchantCategory != null) {
                    expenseTypesDialog.restrictingEnumerators = arrayListOf(merchantCategory)
                    expenseTypesDialog.restrictEnumeratorsWhenNoCombinationConstraintsAvailable = true
                    expenseTypesDialog.layout = AbaEnumeratorDialog.Layout.TAGS

                    if (expenseTypesDialog.getResults().size > 1) {
                        shouldDisplayDialog = true
                    }
                }
            } else {
                // Stays null for any category other than the three unit-based ones.
                var unitTypes: ArrayList<Unit.Type>? = null
                when (selectedCategory) {
                    MerchantItem.Category.ROUTE -> unitTypes = getUnitTypesForRoute()
                    MerchantItem.Category.ALLOWANCE -> unitTypes = getUnitTypesForAllowance()
                    MerchantItem.Category.EXPENSE_TYPES -> unitTypes = getUnitTypesForExpenseTypes()
                    else -> {}
                }
                expenseTypesDialog.restrictingUnitCodes = unitTypes

                // Here the picker opens both for no result and for several; exactly one result is
                // handled below without a picker.
                if (expenseTypesDialog.getResults().size != 1) {
                    shouldDisplayDialog = true
                }
            }

            if (shouldDisplayDialog) {
                expenseTypesDialog.showDialog(requireContext(), object : AbaEnumeratorDialog.EnumeratorListener {
                    override fun enumeratorSelected(enumerator: Enumerator) {
                        selectedExpenseType = enumerator
                        positiveClick()
                    }

                    override fun createAndSelectEnumerator(enumerator: Enumerator) {

                    }
                }, previousSelectedExpenseType?.id ?: 0)
            }

            // A single result is chosen without asking, e.g. ROUTE with one KM expense type
            // confirms the sheet right after the tap.
            if (expenseTypesDialog.getResults().size == 1) {
                selectedExpenseType = expenseTypesDialog.getResults().first()
                positiveClick()
            }
        }
    }

    /**
     * Asks the refresh manager for the MCG enumerator's constraints; nothing is requested when the
     * fragment has no activity or the enumerator is not in the database.
     */
    private fun fetchTagsFromMerchantCategory(merchantCategory: MerchantItem.Category) {
        activity?.let { activity ->
            dbHelper.getEnumeratorToRemoteId(accountId, Enumerator.Type.MCG, merchantCategory.id.toString())?.let { enumerator ->
                refreshDataManager.fetchEnumeratorConstraints(activity, enumerator, null)
            }
        }
    }

    /**
     * Reachable only through the More button, which refreshMoreVisibility shows only when
     * selectedCategory is non-null. The codes offered are those of that category, with the current
     * code preselected or 0 when none.
     */
    private fun openMerchantCodeDialog() {
        val merchantCodePicker = MerchantCodePickerDelegate(context!!,
                object : MerchantCodePickerDelegate.OnMerchantCodeSelectedListener {
                    override fun onMerchantCodeSelected(merchantCode: MerchantItem.Code) {
                        selectedCode = merchantCode
                        positiveClick()
                    }
                }, MerchantItem.Code.codesForCategory(selectedCategory!!.id), selectedCode?.id?.toLong() ?: 0)
        AbaLookupDialog.Builder(merchantCodePicker, merchantCodePicker)
                .setHint(R.string.search_merchant_code)
                .build()
                .display(context)
    }


    /**
     * Sends the current category, code and expense type to the listener, then dismisses; it is the
     * one exit path for the confirm button, the expense-type picker and the merchant code picker.
     */
    private fun positiveClick() {
        listener?.let { it.merchantSelected(selectedCategory!!, selectedCode, selectedExpenseType) }
        dialog?.let { it.dismiss() }
    }

    /**
     * getItem returns the position rather than the category; getView reads groupItems directly.
     * Recycled views are reused, and each call sets both icon and label, so no stale state is left
     * from an earlier row.
     */
    private inner class MerchantCategoryAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return groupItems.size
        }

        override fun getItem(i: Int): Any {
            return i
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getView(i: Int, convertedView: View?, viewGroup: ViewGroup): View? {

            var view = convertedView
            if (view == null) {
                val inflater = LayoutInflater.from(context)
                view = inflater.inflate(R.layout.merchant_category_item, viewGroup, false)
            }

            val textView: TextView? = view?.findViewById(R.id.category_text)
            val imageButton: ImageView? = view?.findViewById(R.id.category_icon)

            val item = groupItems[i]

            if (item == selectedCategory) {
                imageButton?.setImageResource(item.icon)
            } else {
                imageButton?.setImageResource(item.iconOff)
            }

            textView?.text = getString(item.label)

            return view
        }

    }
}
