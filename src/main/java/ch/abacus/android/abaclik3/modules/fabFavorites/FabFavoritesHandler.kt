/*
 * Drives a floating action button that opens a menu of favourite actions, built from fixed image
 * and "other" entries, a camera entry, the account's payment cards and, for most account types,
 * route, allowance and expense-type enumerators read from the database. setupFab or
 * setupFabForExpenseActivity must run first, since every other method reads the lateinit fields
 * they fill. Opening the menu rebuilds the selection: stored favourite ids are matched against all
 * candidates, with the default entries as fallback. The selection is then rendered either as
 * inflated button rows in fabList or, in expense-activity mode, as a horizontal row of text items.
 * openFabFavoritesMenu shows a bottom sheet with the current selection, and onSaveClick stores a
 * new selection on the current account and renders it again.
 */
package ch.abacus.android.abaclik3.modules.fabFavorites

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat

import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.api.abaninja.utils.createAsteriskString
import ch.abacus.android.abaclik3.api.abaninja.utils.createCutCardNumberString
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.helpers.DocScanner
import ch.abacus.android.abaclik3.modules.fabFavorites.BottomSheetDialogFabFavorites.FabCategories
import ch.abacus.android.abaclik3.utils.dragAndDrop.FabItem
import ch.abacus.android.data.Unit

import com.google.android.material.floatingactionbutton.FloatingActionButton

import org.koin.core.KoinComponent

class FabFavoritesHandler : KoinComponent {

    /**
     * Filled only by setupViews; reading this or the two fields below before setup throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: AppCompatActivity
    private lateinit var accountManager: AbaCliKAccountManager
    private lateinit var dbHelper: DBHelper

    /**
     * Public so callers can reach the main button; it toggles the menu through the click listener
     * set in setupViews.
     */
    var fab: FloatingActionButton? = null
    private var backgroundView: View? = null
    private var fabSetupView: View? = null
    /**
     * The container whose children are animated on open and close; in expense-activity mode
     * setupFabFavoritesButton swaps it for the horizontal LinearLayout it builds.
     */
    private var fabList: LinearLayout? = null
    private var scrollView: ScrollView? = null
    private var horizontalScrollView: HorizontalScrollView? = null

    private var docScanner: DocScanner? = null

    private var fabCloseAnimation: Animation? = null
    private var fabOpenAnimation: Animation? = null
    private var fabRotateRightAnimation: Animation? = null
    private var fabRotateLeftAnimation: Animation? = null

    /**
     * Tracks whether the menu is shown; closeFabMenu returns early while it is false, so repeated
     * close calls are harmless.
     */
    private var isOpen = false
    /**
     * Set once by setupFabForExpenseActivity and never reset, so it picks the horizontal text
     * rendering for the rest of this handler's life.
     */
    private var isExpenseActivity = false

    /**
     * The actions currently rendered; it is replaced, not mutated in place, by reloadFabContent,
     * createDefaultFabContent, the expense-mode filter and onSaveClick.
     */
    private var selectedActions = arrayListOf<FabItem>()

    companion object {
        // Builds four fixed entries with ids 0 to 3 each time it is called. Icons are stored as
        // resource entry names and turned back into drawable ids with getIdentifier when rows are
        // inflated. Callers compare these entries to stored items by FabItem equality and by id.
        fun getDefaultEntries(context: Context): ArrayList<FabItem> = arrayListOf(
            FabItem(
                0L,
                context.getString(R.string.expenses_fab_scan),
                context.getString(R.string.fav_picture_subtitle),
                context.resources.getResourceEntryName(R.drawable.ic_action_scan),
                context.getString(R.string.fav_image_title),
                FabCategories.IMAGE
            ),
            FabItem(
                1L,
                context.getString(R.string.expenses_fab_gallery),
                context.getString(R.string.fav_photo_album_subtitle),
                context.resources.getResourceEntryName(R.drawable.ic_action_gallery),
                context.getString(R.string.fav_image_title),
                FabCategories.IMAGE
            ),
            FabItem(
                2L,
                context.getString(R.string.expenses_fab_create_empty),
                context.getString(R.string.fav_no_action_subtitle),
                context.resources.getResourceEntryName(R.drawable.ic_create_new),
                context.getString(R.string.fav_other_title),
                FabCategories.OTHER
            ),
            FabItem(
                3L,
                context.getString(R.string.expenses_fab_scan_invoice),
                context.getString(R.string.fav_invoice_subtitle),
                context.resources.getResourceEntryName(R.drawable.ic_qr_code_scanner),
                context.getString(R.string.fav_invoices),
                FabCategories.INVOICE
            )
        )

        // Unit-type lists passed to getExpenseTypesWithUnitTypes to pick which expense-type
        // enumerators become route, allowance or general expense-type actions.
        private fun getUnitTypesForRoute(): ArrayList<Unit.Type> = arrayListOf(Unit.Type.KM)
        private fun getUnitTypesForAllowance(): ArrayList<Unit.Type> = arrayListOf(Unit.Type._1)
        private fun getUnitTypesForExpenseTypes(): ArrayList<Unit.Type> = arrayListOf(
            Unit.Type.MIN,
            Unit.Type.H,
            Unit.Type.D,
            Unit.Type.CURRENCY
        )

        // Appends every candidate action not already in selectedActions to availableActions and
        // returns that same list, so the caller's list is mutated. Candidates come in a fixed
        // order: camera, then cards, then, except for the account type tested in the first card
        // branch, routes, allowances and expense types. Exclusion relies on FabItem equality, not
        // just id.
        fun loadAvailableActions(
            activity: AppCompatActivity,
            accountManager: AbaCliKAccountManager,
            dbHelper: DBHelper,
            selectedActions: ArrayList<FabItem>,
            availableActions: ArrayList<FabItem>,
        ): ArrayList<FabItem> {
            // Camera uses fixed id 4, right after the default entries' ids 0 to 3.
            val cameraOption = FabItem(
                4,
                activity.getString(R.string.expenses_fab_camera),
                activity.getString(R.string.fav_camera_subtitle),
                activity.resources.getResourceEntryName(R.drawable.ic_action_camera),
                activity.getString(R.string.fav_image_title),
                FabCategories.IMAGE
            )
            if (!selectedActions.contains(cameraOption)) {
                availableActions.add(cameraOption)
            }

            val currentAccount = accountManager.currentAccount
            // A null account id is passed straight to the DB helper, and cards whose cardType
            // equals the excluded provider string are dropped before any item is built.
            val cards = dbHelper.getAllCardEnumerators(currentAccount?.id).filterNot {
                it.cardType == "Yapeal"
            }
            cards.forEach {
                // Title and subtitle depend on the case. For the tested account type the title is
                // the card label, or else the provider plus a cut, asterisk-masked number, and the
                // subtitle shows owner and currency. Cards with a remoteId get provider and masked
                // number, with the label in the subtitle. All others use the local helpers below.
                // Any card with a null id throws on the !! conversion.
                val paymentsOption: FabItem = when {
                    accountManager.currentAccount?.typeEnum == AbaCliKAccount.Type.ABANINJA -> {
                        FabItem(
                            it.id!!,
                            it.label
                                ?: "${it.cardProvider}(${createCutCardNumberString(createAsteriskString(it.cardNumber))})",
                            String.format(
                                activity.getString(R.string.fav_payments_subtitle),
                                "${it.cardOwner} - ${it.currency}"
                            ),
                            activity.resources.getResourceEntryName(R.drawable.ic_action_payment),
                            activity.getString(R.string.fav_payments_title),
                            FabCategories.PAYMENT
                        )
                    }
                    it.remoteId != null -> {
                        FabItem(
                            it.id!!,
                            "${it.cardProvider} (${
                                createCutCardNumberString(createAsteriskString(it.cardNumber))
                            })",
                            String.format(
                                activity.getString(R.string.fav_payments_subtitle),
                                "${it.label} - ${it.currency}"
                            ),
                            activity.resources.getResourceEntryName(R.drawable.ic_action_payment),
                            activity.getString(R.string.fav_payments_title),
                            FabCategories.PAYMENT
                        )
                    }
                    else -> {
                        FabItem(
                            it.id!!,
                            getLocalPaymentTitle(it, activity),
                            getLocalPaymentSubtitle(it, activity),
                            activity.resources.getResourceEntryName(R.drawable.ic_action_payment),
                            activity.getString(R.string.fav_payments_title),
                            FabCategories.PAYMENT
                        )
                    }
                }
                if (!selectedActions.contains(paymentsOption)) {
                    availableActions.add(paymentsOption)
                }
            }

            // Route, allowance and expense-type actions are skipped for the account type handled
            // in the first card branch; otherwise getExpenseTypesWithUnitTypes requires a current
            // account id or throws.
            if (accountManager.currentAccount?.typeEnum != AbaCliKAccount.Type.ABANINJA) {
                getExpenseTypesWithUnitTypes(getUnitTypesForRoute(), dbHelper, accountManager)
                    .forEach {
                        val fabItem = FabItem(
                            it.id!!,
                            it.label,
                            activity.getString(R.string.fav_routes_subtitle),
                            activity.resources.getResourceEntryName(R.drawable.ic_route),
                            activity.getString(R.string.fav_routes_title),
                            FabCategories.ROUTE
                        )
                        if (!selectedActions.contains(fabItem)) {
                            availableActions.add(fabItem)
                        }
                    }

                getExpenseTypesWithUnitTypes(getUnitTypesForAllowance(), dbHelper, accountManager)
                    .forEach {
                        val fabItem = FabItem(
                            it.id!!,
                            it.label,
                            activity.getString(R.string.fav_allowances_subtitle),
                            activity.resources.getResourceEntryName(R.drawable.ic_allowance),
                            activity.getString(R.string.fav_allowances_title),
                            FabCategories.ALLOWANCE
                        )
                        if (!selectedActions.contains(fabItem)) {
                            availableActions.add(fabItem)
                        }
                    }

                getExpenseTypesWithUnitTypes(getUnitTypesForExpenseTypes(), dbHelper, accountManager)
                    .forEach {
                        val fabItem = FabItem(
                            it.id!!,
                            it.label,
                            activity.getString(R.string.fav_expense_types_subtitle),
                            activity.resources.getResourceEntryName(R.drawable.ic_expense_type),
                            activity.getString(R.string.fav_expense_types_title),
                            FabCategories.EXPENSE_TYPE
                        )
                        if (!selectedActions.contains(fabItem)) {
                            availableActions.add(fabItem)
                        }
                    }
            }

            return availableActions
        }

        // A non-null description wins outright. Otherwise the subtitle template is filled with the
        // label, with "Cash" and "Invoice" swapped for localized strings. A null label fills the
        // template with an empty string.
        private fun getLocalPaymentSubtitle(
            enumerator: Enumerator,
            activity: AppCompatActivity,
        ): String {
            return enumerator.description
                ?: String.format(
                    activity.getString(R.string.fav_payments_subtitle),
                    enumerator.label?.let {
                        when (it) {
                            "Cash" -> activity.getString(R.string.payment_method_cash)
                            "Invoice" -> activity.getString(R.string.expenses_invoice)
                            else -> it
                        }
                    } ?: ""
                )
        }

        // Only the labels "Cash" and "Invoice" give a localized title. Any other label, or none,
        // yields provider and card number joined by a space, unmasked, and the label itself is not
        // shown.
        private fun getLocalPaymentTitle(enumerator: Enumerator, activity: AppCompatActivity) =
            if (enumerator.label == null) {
                "${enumerator.cardProvider} ${enumerator.cardNumber}"
            } else {
                if (enumerator.label == "Cash") activity.getString(R.string.payment_method_cash)
                else if (enumerator.label == "Invoice") activity.getString(R.string.expenses_invoice)
                else "${enumerator.cardProvider} ${enumerator.cardNumber}"
            }

        // Reads expense-type enumerators of the current account whose unit type is in the given
        // list; a null currentAccountId throws here.
        private fun getExpenseTypesWithUnitTypes(
            list: ArrayList<Unit.Type>,
            dbHelper: DBHelper,
            accountManager: AbaCliKAccountManager,
        ): List<Enumerator> = dbHelper.getEnumeratorsToUnitTypes(
            accountId = accountManager.currentAccountId!!,
            enumType = Enumerator.Type.EXPENSE_TYPE,
            unitTypes = list
        )
    }

    /**
     * Rebuilds the content first, so each opening shows the latest stored favourites. It then
     * fades in the scroll view, animates every row and the setup view, dims the background and
     * rotates the main button.
     */
    private fun openFabMenu() {
        reloadFabContent()
        scrollView?.apply {
            visibility = View.VISIBLE

            // Setting an empty listener replaces the hide-on-end listener left by closeFabMenu, so
            // a close fade that is still running can no longer set the view GONE after this
            // fade-in.
            animate().setListener(object : AnimatorListenerAdapter() {})
                .alpha(1f)
                .duration = 100
        }

        fabList?.apply {
            for (i in 0 until childCount) {
                val fabLayout = getChildAt(i)
                fabLayout.visibility = View.VISIBLE
                fabLayout.startAnimation(fabOpenAnimation)
                fabLayout.isClickable = true
            }
        }

        fabSetupView?.apply {
            visibility = View.VISIBLE
            startAnimation(fabOpenAnimation)
            isClickable = true
        }

        backgroundView?.apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.black))
            alpha = 0f
            visibility = View.VISIBLE

            // The background is black at 0.4 alpha after 200 ms, and tapping it closes the menu.
            animate().setListener(object : AnimatorListenerAdapter() {})
                .alpha(0.4f)
                .duration = 200

            setOnClickListener {
                closeFabMenu()
            }
        }

        fab?.startAnimation(fabRotateRightAnimation)
        isOpen = true
    }

    /**
     * Reverses openFabMenu. Rows and the setup view play the close animation and stop taking
     * clicks. The scroll view fades for 1000 ms and the background for 200 ms, and each is set
     * GONE only when its fade ends.
     */
    fun closeFabMenu() {
        if (!isOpen) {
            return
        }

        fabList?.apply {
            for (i in 0 until childCount) {
                val fabLayout = getChildAt(i)
                fabLayout.startAnimation(fabCloseAnimation)
                fabLayout.isClickable = false
            }
        }

        fabSetupView?.apply {
            startAnimation(fabCloseAnimation)
            isClickable = false
        }

        fab?.startAnimation(fabRotateLeftAnimation)

        scrollView?.animate()
            ?.alpha(0f)
            ?.setDuration(1000)
            ?.setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    scrollView?.visibility = View.GONE
                    super.onAnimationEnd(animation)
                }
            })

        backgroundView?.animate()
            ?.alpha(0f)
            ?.setDuration(200)
            ?.setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    backgroundView?.visibility = View.GONE
                    super.onAnimationEnd(animation)
                }
            })

        // The background listener is replaced with an empty one, so taps while it fades out are
        // consumed and do not call closeFabMenu again.
        backgroundView?.setOnClickListener { }

        // Set before the fades finish, so a fab tap during the fade-out starts openFabMenu at
        // once.
        isOpen = false
    }

    fun setupFab(
        activity: AppCompatActivity,
        accountManager: AbaCliKAccountManager,
        docScanner: DocScanner?,
        backgroundView: View?,
        dbHelper: DBHelper,
    ) {
        // Takes the first child of the activity's content frame as the root in which the fab, list
        // and scroll views are searched.
        val view = (activity.findViewById(android.R.id.content) as? ViewGroup)?.getChildAt(0)
        setupViews(view, activity, accountManager, docScanner, backgroundView, dbHelper)
    }

    fun setupFabForExpenseActivity(
        view: View?,
        activity: AppCompatActivity,
        accountManager: AbaCliKAccountManager,
        docScanner: DocScanner,
        backgroundView: View?,
        dbHelper: DBHelper,
    ) {
        isExpenseActivity = true
        setupViews(view, activity, accountManager, docScanner, backgroundView, dbHelper)
    }

    /**
     * Stores the collaborators, looks up the views under the given root, loads the four animations
     * and wires the fab toggle. Every view lookup is null-safe, so a missing view only disables
     * the features that use it.
     */
    private fun setupViews(
        view: View?,
        activity: AppCompatActivity,
        accountManager: AbaCliKAccountManager,
        docScanner: DocScanner?,
        backgroundView: View?,
        dbHelper: DBHelper,
    ) {
        this.activity = activity
        this.accountManager = accountManager
        this.docScanner = docScanner
        this.backgroundView = backgroundView
        this.dbHelper = dbHelper

        fab = view?.findViewById(R.id.fab)
        fabSetupView = view?.findViewById<View>(R.id.setupView)
            ?.apply {
                // The setup view opens the bottom sheet for editing favourites instead of running
                // an action.
                setOnClickListener { openFabFavoritesMenu() }
            }
        fabList = view?.findViewById(R.id.fabList)
        scrollView = view?.findViewById(R.id.scrollView)
        horizontalScrollView = view?.findViewById(R.id.horizontalScrollView)

        fabCloseAnimation = AnimationUtils.loadAnimation(activity, R.anim.fab_close)
        fabOpenAnimation = AnimationUtils.loadAnimation(activity, R.anim.fab_open)
        fabRotateRightAnimation = AnimationUtils.loadAnimation(activity, R.anim.fab_rotate_right)
        fabRotateLeftAnimation = AnimationUtils.loadAnimation(activity, R.anim.fab_rotate_left)

        fab?.setOnClickListener {
            if (isOpen) closeFabMenu()
            else openFabMenu()
        }
    }

    /**
     * Order matters: the selection is cleared and old rows are removed before
     * createDefaultFabContent refills selectedActions and setupFabFavoritesButton renders it.
     * Otherwise rows would pile up on each opening.
     */
    private fun reloadFabContent() {
        selectedActions = arrayListOf()
        fabList?.removeAllViews()
        createDefaultFabContent()
        setupFabFavoritesButton()
    }

    fun fadeOutFab(): ViewPropertyAnimator? = fab?.animate()?.alpha(1f)
    fun fadeInFab(): ViewPropertyAnimator? = fab?.animate()?.alpha(0f)
    fun isFabMenuOpen() = isOpen

    /**
     * Renders selectedActions. In expense-activity mode it builds text items in a new horizontal
     * layout; otherwise it inflates one button row per action into fabList. Each item runs the
     * action through OpenExpensesModeHelper and then closes the menu.
     */
    private fun setupFabFavoritesButton() {
        when {
            isExpenseActivity -> {
                val linearLayout = LinearLayout(activity).apply {
                    orientation = LinearLayout.HORIZONTAL
                }

                horizontalScrollView?.removeAllViews()

                // The expense activity only offers default entries, without the "create empty" one (id 2)
                selectedActions = ArrayList(selectedActions.filter {
                    // Example: stored ids 0, 2 and 3 leave only the scan and invoice entries. A
                    // selection holding only id 2 becomes empty, with no fallback to defaults
                    // here.
                    if (it.id != 2L) getDefaultEntries(activity).contains(it) else false
                })

                selectedActions.forEach { entry ->
                    val item = TextView(
                        ContextThemeWrapper(
                            activity,
                            R.style.ExpensesFabMenuItemTextExpensesActivity
                        )
                    )

                    item.text = entry.title
                    item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    item.setTextColor(ContextCompat.getColor(activity, R.color.white))
                    item.setOnClickListener {
                        OpenExpensesModeHelper.setupItemClickListener(
                            value = entry.id,
                            fabCategory = entry.fabCategory,
                            activity = activity,
                            docScanner = docScanner,
                            accountManager = accountManager
                        )
                        closeFabMenu()
                    }
                    linearLayout.addView(item)
                }

                // The scroll view was emptied just above, so the new row is attached whenever the
                // scroll view exists. fabList then points at it, so the open and close animations
                // and the next removeAllViews act on these text items.
                if (horizontalScrollView?.childCount == 0) {
                    horizontalScrollView?.addView(linearLayout)
                    fabList = linearLayout
                }
            }

            else -> {
                selectedActions.forEach {
                    val inflater = activity.layoutInflater
                    val fabActionView =
                        inflater.inflate(R.layout.view_fab_expense_item, fabList, false)

                    fabActionView.findViewById<TextView>(R.id.titleTextView).apply {
                        text = it.title
                    }
                    fabActionView.findViewById<FloatingActionButton>(R.id.fab).apply {
                        // Turns the stored icon entry name back into a drawable id; a name not
                        // found in this package gives 0.
                        setImageResource(
                            activity.resources.getIdentifier(
                                it.iconName,
                                "drawable",
                                activity.packageName
                            )
                        )
                    }
                    fabActionView.findViewById<FloatingActionButton>(R.id.fab).apply {
                        backgroundTintList =
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    fabActionView.context,
                                    R.color.expenses_accent
                                )
                            )
                    }
                    fabActionView.setOnClickListener { _ ->
                        OpenExpensesModeHelper.setupItemClickListener(
                            value = it.id,
                            fabCategory = it.fabCategory,
                            activity = activity,
                            docScanner = docScanner,
                            accountManager = accountManager
                        )
                        closeFabMenu()
                    }
                    fabList?.addView(fabActionView)
                }
            }
        }
    }

    /**
     * Replaces selectedActions with every default or available candidate whose id is among the
     * stored favourites' ids; matching is by id alone. Example: stored ids 1 and 4 give the
     * gallery entry and the camera entry. If nothing is stored, or nothing matches, the four
     * default entries are used.
     */
    private fun createDefaultFabContent() {
        accountManager.getFabFavorites(accountManager.currentAccount)?.let { actions ->
            val ids = actions.map { it.id }
            // Empty lists are passed to loadAvailableActions so that every candidate is generated,
            // not just the unselected ones.
            selectedActions = (
                    getDefaultEntries(activity) +
                            loadAvailableActions(
                                activity,
                                accountManager,
                                dbHelper,
                                arrayListOf(),
                                arrayListOf()
                            )
                    ).filter { it.id in ids } as ArrayList<FabItem>
        }

        if (selectedActions.isEmpty()) {
            selectedActions = getDefaultEntries(activity)
        }
    }

    /**
     * Rebuilds the selection so the bottom sheet receives the current favourites, shows it by its
     * TAG, then closes the menu if it is open.
     */
    fun openFabFavoritesMenu() {
        reloadFabContent()
        BottomSheetDialogFabFavorites(selectedActions).apply {
            show(this@FabFavoritesHandler.activity.supportFragmentManager, BottomSheetDialogFabFavorites.TAG)
        }
        closeFabMenu()
    }

    /**
     * Clears the rendered items, adopts the given list, and writes it to the current account
     * through setFabFavorites followed by update. It then renders again; in expense-activity mode
     * that render also filters the list against the default entries.
     */
    fun onSaveClick(selectedActions: ArrayList<FabItem>) {
        fabList?.removeAllViews()
        this.selectedActions = selectedActions

        val account = accountManager.currentAccount
        accountManager.setFabFavorites(account, selectedActions)
        accountManager.update(account)

        setupFabFavoritesButton()
    }
}
