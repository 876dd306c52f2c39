/*
 * Shows the user's expense items in a list that switches between a pending feed and a reported
 * list, with filter chips and a period filter that are passed on to ExpensesListAdapter. onCreate
 * sets up view binding, shared-element transitions, the document scanner, the toolbar, the filters
 * and the FAB favorites, then applies any deep-link filter from the launching intent. While the
 * activity is resumed, a Runnable that reposts itself syncs data every 30 seconds on the
 * TaskManager handler, and onPause cancels it. EventBus sync events, results from other
 * activities, permission results and dialog callbacks all reach the list through the adapter's
 * update methods.
 */
package ch.abacus.android.abaclik3.modules.expenses

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.transition.Transition
import android.transition.TransitionListenerAdapter
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ch.abacus.abaclik3.databinding.ActivityExpensesListBinding
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.data.BaseItem
import ch.abacus.android.abaclik3.libs.helpers.DocScanner
import ch.abacus.android.abaclik3.libs.helpers.FabHider
import ch.abacus.android.abaclik3.libs.helpers.PermissionsHelper
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.android.abaclik3.libs.helpers.SyncHelper
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.libs.ui.Notification
import ch.abacus.android.abaclik3.modules.docScanner.setupDocScanner
import ch.abacus.android.abaclik3.modules.fabFavorites.BottomSheetDialogFabFavorites
import ch.abacus.android.abaclik3.modules.fabFavorites.FabFavoritesHandler
import ch.abacus.android.abaclik3.utils.BouncyRecyclerViewUtils
import ch.abacus.android.abaclik3.utils.collapse
import ch.abacus.android.abaclik3.utils.dragAndDrop.FabItem
import ch.abacus.android.abaclik3.utils.expandAction
import ch.abacus.android.abaclik3.utils.initTransitionReceivingActivity
import ch.abacus.android.lib.manager.task.TaskManager
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.core.KoinComponent
import org.koin.core.inject
import org.koin.core.parameter.parametersOf

/**
 * Receives period choices from ListPeriodFilterDialog through onItemClick and saved FAB favorites
 * through onSaveClick. KoinComponent supplies the lazy by inject delegates below.
 */
class ExpensesListActivity : AppCompatActivity(), KoinComponent, ListPeriodFilterDialog.ItemClickListener,
        BottomSheetDialogFabFavorites.ClickListener {

    /**
     * Assigned in initViewBinding during onCreate. Because it is lateinit, reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityExpensesListBinding

    /**
     * The scanner is built with this activity instance as its Koin parameter and is created on
     * first access.
     */
    private val docScanner: DocScanner by inject { parametersOf(this) }
    private val dbHelper: DBHelper by inject()
    private val accountManager: AbaCliKAccountManager by inject()
    private val expensesManager: ExpensesManager by inject()
    private val refreshDataManager: RefreshDataManager by inject()
    private val eventBus: EventBus by inject()
    private val taskManager: TaskManager by inject()
    private val fabFavoritesHandler: FabFavoritesHandler by inject()

    /**
     * Stays null until setupRecyclerView runs, and every use goes through ?. so earlier calls do
     * nothing. Each setupRecyclerView call replaces it with a new instance.
     */
    private var expensesListAdapter: ExpensesListAdapter? = null

    /**
     * Stays null unless the current account is an AbaNinja or Abacus account (see
     * startDataFetcher). onResume starts it and onPause cancels it.
     */
    private var foregroundSyncRequest: Runnable? = null

    /**
     * Filled with the five filter chips by handleFilterClicksAndVisibilities. While it is empty,
     * activateFilter only forwards the filter to the adapter.
     */
    private var filterTypeTextViewsBucket = arrayListOf<TextView>()

    companion object {
        // Intent extra keys. EXTRA_SCANDOC is only set by makeIntent, and DEEP_LINK_FILTER is read
        // by handleIntentExtras.
        const val EXTRA_SCANDOC = "EXTRA_SCANDOC"
        const val DEEP_LINK_FILTER = "DEEP_LINK_FILTER"

        fun startActivity(context: Context) {
            context.startActivity(makeIntent(context))
        }

        // @JvmStatic lets Java code call this without going through Companion.
        @JvmStatic
        fun startActivity(context: Context, scanDoc: Boolean) {
            context.startActivity(makeIntent(context, scanDoc))
        }

        // @JvmOverloads generates a makeIntent(Context) overload for Java. When scanDoc is false,
        // no extra is put at all, so readers must treat a missing extra as false.
        @JvmOverloads
        fun makeIntent(context: Context, scanDoc: Boolean = false): Intent {
            val intent = Intent(context, ExpensesListActivity::class.java)
            if (scanDoc) {
                intent.putExtra(EXTRA_SCANDOC, true)
            }

            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)

        setExitSharedElementCallback(MaterialContainerTransformSharedElementCallback())

        // With false, shared elements stay in their own view hierarchy during the transition and
        // are not drawn in the window overlay above everything else.
        window.sharedElementsUseOverlay = false

        initViewBinding()
        setContentView(binding.root)

        // Takes the coordinator layout's id, which only resolves once setContentView has run.
        initTransitionReceivingActivity(this, R.id.coordinatorLayoutExpensesList)

        setupDocScanner(docScanner, this, accountManager)

        setupToolbar()

        setupViews()

        setupRecyclerView()

        setupPullToRefresh()

        fabFavoritesHandler.setupFab(
                this, accountManager, docScanner,
                findViewById(R.id.backgroundView), dbHelper
        )

        setupListViewAnimation()

        handleFilterClicksAndVisibilities()

        handleIntentExtras()

        fabFavoritesHandler.fab?.let {
            FabHider(this, it, binding.lstExpenses).addHideFabListener()
        }

        // Only builds the polling Runnable. The first sync happens in onResume, which always
        // follows onCreate.
        startDataFetcher()

        // On API 26 and above the list is rebuilt only after the shared-element enter transition
        // ends. Below that, it happens right away. Polling is prepared right away in both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.sharedElementEnterTransition.addListener(object : TransitionListenerAdapter() {
                override fun onTransitionEnd(transition: Transition) {
                    super.onTransitionEnd(transition)
                    setupRecyclerView()
                    handleIntentExtras()
                }
            })
        } else {
            setupRecyclerView()
        }
    }

    private fun initViewBinding() {
        binding = ActivityExpensesListBinding.inflate(layoutInflater)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // storage permission request for picking a receipt from the gallery
            PermissionsHelper.PERMISSION_REQUEST -> {
                PermissionsHelper(this).also {
                    // Both storage permissions are checked together. If either is missing, the
                    // error notification is shown instead of the gallery picker.
                    if (it.isPermissionGranted(
                                    arrayOf(
                                            "android.permission.READ_EXTERNAL_STORAGE",
                                            "android.permission.WRITE_EXTERNAL_STORAGE"
                                    ), false
                            ))
                        // The picker is told whether a DeepBox account is available for the
                        // current account manager.
                        docScanner.pickReceiptFromGallery(
                                DocScanner.isDeepBoxAccountAvailable(accountManager)
                        )
                    else
                        AbaNotification.showNotificationError(this, R.string.scanner_storage_permission)
                }
            }
        }

    }

    override fun onStart() {
        super.onStart()
        // Registered only between onStart and onStop, so onSyncEvent fires only while the activity
        // is visible. A missed event is covered because onResume reloads the list anyway.
        eventBus.register(this)
    }

    /**
     * For AbaNinja and Abacus accounts, the Runnable syncs and then reposts itself 30000 ms later.
     * From onResume at t=0 this gives syncs at 0 s, 30 s, 60 s and so on, until onPause removes
     * it. Other account types, or no account, get no Runnable and so no polling.
     */
    private fun startDataFetcher() {
        accountManager.currentAccount?.let {
            if (AbaCliKAccountManager.isAbaNinjaAccount(it) || AbaCliKAccountManager.isAbacusAccount(it)) {
                foregroundSyncRequest = Runnable {
                    syncData()

                    // Reads the field instead of using this, because inside the lambda this is the
                    // activity, not the Runnable. The field is the only handle for reposting the
                    // same Runnable.
                    foregroundSyncRequest?.let {
                        taskManager.handler.postDelayed(it, 30000)
                    }
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        eventBus.unregister(this)
    }

    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncEvent(call: RefreshDataManager.API_CALL) {
        when (call) {
            RefreshDataManager.API_CALL.SYNC_EXPENSES -> {
                expensesListAdapter?.updateList()
                binding.pullToRefresh.isRefreshing = false
            }
            else -> {
            }
        }
    }

    /**
     * getItem(1) depends on item order in menu_activity_expenses_list, so reordering that menu
     * changes which item is hidden. The item is hidden when upload is impossible or the report
     * list title is showing. invalidateOptionsMenu in showFeedList and showReportList reruns this
     * on every switch.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_activity_expenses_list, menu)

        val syncHelper = SyncHelper(this, BaseItem.Type.Expense)

        if (!syncHelper.canUpload() || binding.activeListViewTitle.text == getString(R.string.item_filter_completed)) {
            menu.getItem(1).isVisible = false
        } else {
            menu.getItem(1).setIcon(syncHelper.toolbarIcon)
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // Goes through onBackPressed so an open FAB menu is closed first instead of leaving
            // the screen.
            android.R.id.home -> onBackPressed()
            R.id.action_share_sync -> {
                val syncHelper = SyncHelper(this, BaseItem.Type.Expense)
                syncHelper.syncItems(expensesManager.expenseItems)
            }
            R.id.action_share_report -> {
                val syncHelper = SyncHelper(this, BaseItem.Type.Expense)
                syncHelper.reportItems(expensesManager.expenseItems)
            }
            R.id.action_settings -> fabFavoritesHandler.openFabFavoritesMenu()
        }

        // Every branch falls through to super, whatever was handled above.
        return super.onOptionsItemSelected(item)
    }

    private fun setupPullToRefresh() {
        binding.pullToRefresh.setOnRefreshListener { syncData() }
    }

    /**
     * For ABACUS accounts this starts a remote sync, and the spinner is cleared either by the
     * SYNC_EXPENSES event or by this 10 second timer, whichever comes first. AbaNinja accounts,
     * other types and a null account only reload the local list and stop the spinner at once.
     */
    private fun syncData() {
        when (accountManager.currentAccount?.typeEnum) {
            AbaCliKAccount.Type.ABACUS -> {
                refreshDataManager.syncExpenseItems(this, null, null)
                Handler(Looper.getMainLooper()).postDelayed({
                    binding.pullToRefresh.isRefreshing = false
                }, TimeUnit.SECONDS.toMillis(10))
            }
            else -> {
                expensesListAdapter?.updateList()
                binding.pullToRefresh.isRefreshing = false
            }
        }
    }

    override fun onBackPressed() {
        // A first back press with the FAB menu open only closes the menu. A second one finishes
        // the activity.
        if (fabFavoritesHandler.isFabMenuOpen())
            fabFavoritesHandler.closeFabMenu()
        else {
            // The list is set GONE before finishing, so it isn't shown while the activity exits.
            binding.lstExpenses.visibility = View.GONE
            super.onBackPressed()
        }
    }

    private fun setupToolbar() {
        //Toolbar
        val myToolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(myToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // navigationIcon is null when the toolbar has no icon, in which case the tint is skipped.
        myToolbar.navigationIcon?.setTint(ContextCompat.getColor(this, R.color.white))
    }

    private fun setupViews() {
        // Each toggle changes the adapter's list type first, then updates icons, title and filter
        // bar to match.
        binding.feedListIcon.setOnClickListener {
            expensesListAdapter?.updateListType(ExpensesListAdapter.ListType.FEED)
            showFeedList()
        }

        binding.reportListIcon.setOnClickListener {
            expensesListAdapter?.updateListType(ExpensesListAdapter.ListType.REPORT)
            showReportList()
        }

        // The historical and merchant chips work for every account type. The account-specific
        // chips are wired in handleFilterClicksAndVisibilities.
        binding.horizontalExpenseFilter.filterHistorical.setOnClickListener {
            activateFilter(ExpensesListAdapter.FilterType.HISTORICAL, binding.horizontalExpenseFilter.filterHistorical)
        }

        binding.horizontalExpenseFilter.filterMerchant.setOnClickListener {
            activateFilter(ExpensesListAdapter.FilterType.MERCHANT, binding.horizontalExpenseFilter.filterMerchant)
        }

        binding.filterTextView.setOnClickListener {
            handleDateFilterClick()
        }

    }

    private fun setupRecyclerView() {

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL

        binding.lstExpenses.layoutManager = linearLayoutManager
        // Tells RecyclerView that adapter content changes don't change its own size, so it can
        // skip re-measuring itself.
        binding.lstExpenses.setHasFixedSize(true)

        //Initialize Expense list
        expensesListAdapter = ExpensesListAdapter(this, findViewById(R.id.empty_view))
        binding.lstExpenses.adapter = expensesListAdapter
        binding.lstExpenses.layoutManager = LinearLayoutManager(this)

        BouncyRecyclerViewUtils().setupBouncyRecyclerView(binding.lstExpenses)
    }

    private fun handleFilterClicksAndVisibilities() {

        val horizontalFilterBinding = binding.horizontalExpenseFilter

        // AbaNinja accounts get the address chip and hide dossier and project. Other accounts show
        // project and hide address and dossier. The dossier listener is still attached even though
        // that chip is hidden.
        if (AbaCliKAccountManager.isAbaNinjaAccount(accountManager.currentAccount)) {
            horizontalFilterBinding.filterDossier.visibility = View.GONE
            horizontalFilterBinding.filterProject.visibility = View.GONE
            horizontalFilterBinding.filterAddress.setOnClickListener {
                activateFilter(ExpensesListAdapter.FilterType.ADDRESS, binding.horizontalExpenseFilter.filterAddress)
            }
        } else {
            horizontalFilterBinding.filterAddress.visibility = View.GONE
            horizontalFilterBinding.filterDossier.visibility = View.GONE
            horizontalFilterBinding.filterProject.visibility = View.VISIBLE
            horizontalFilterBinding.filterProject.setOnClickListener {
                activateFilter(ExpensesListAdapter.FilterType.PROJECT, binding.horizontalExpenseFilter.filterProject)
            }
            horizontalFilterBinding.filterDossier.setOnClickListener {
                activateFilter(ExpensesListAdapter.FilterType.DOSSIER, binding.horizontalExpenseFilter.filterDossier)
            }
        }

        // All five chips are listed, hidden ones included, so activateFilter resets every chip
        // whatever the account type.
        filterTypeTextViewsBucket = arrayListOf(
                horizontalFilterBinding.filterDossier, horizontalFilterBinding.filterHistorical,
                horizontalFilterBinding.filterMerchant, horizontalFilterBinding.filterProject,
                horizontalFilterBinding.filterAddress
        )
    }

    private fun handleIntentExtras() {
        // A missing key returns the "" default, and a null extras bundle gives null, so
        // isNullOrEmpty skips both.
        if (!intent.extras?.getString(DEEP_LINK_FILTER, "").isNullOrEmpty()) {
            // Values are compared against localized strings, so a deep link must carry the text in
            // the device language. For example, a value equal to report_merchant switches to the
            // report list and selects the merchant chip. The pending value changes nothing and
            // leaves the default view.
            when (intent.extras?.getString(DEEP_LINK_FILTER, "")) {
                getString(R.string.item_filter_pending) -> {
                }
                getString(R.string.item_filter_completed) -> {
                    expensesListAdapter?.updateListType(ExpensesListAdapter.ListType.REPORT)
                    showReportList()
                }
                getString(R.string.report_merchant) -> {
                    expensesListAdapter?.updateListType(ExpensesListAdapter.ListType.REPORT)
                    showReportList()
                    activateFilter(ExpensesListAdapter.FilterType.MERCHANT, binding.horizontalExpenseFilter.filterMerchant)
                }
                getString(R.string.report_address) -> {
                    expensesListAdapter?.updateListType(ExpensesListAdapter.ListType.REPORT)
                    showReportList()
                    activateFilter(ExpensesListAdapter.FilterType.ADDRESS, binding.horizontalExpenseFilter.filterAddress)
                }
            }
        }
    }

    /**
     * Loads the stored item by id. REMOTE_PROCESSED shows the success snackbar, and any other
     * status shows the failure snackbar. An unknown id shows no snackbar. The list is reloaded in
     * every case.
     */
    fun syncFinished(itemId: Long) {
        val storedItem = dbHelper.getItemToId(itemId)

        storedItem?.run {
            if (statusEnum == Item.Status.REMOTE_PROCESSED) {
                syncSuccess()
            } else {
                syncFailed()
            }
        }

        expensesListAdapter?.updateList()
    }

    private fun syncSuccess() {
        showSyncSuccessSnackbar()
    }

    fun syncFailed() {
        showSyncFailedSnackbar()
    }

    private fun setupListViewAnimation() {
        // The fall-down layout animation plays when the list lays out its children.
        val controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down)
        binding.lstExpenses.layoutAnimation = controller
    }

    private fun handleDateFilterClick() {
        // The dialog gets the current period label and the expenses colours. The chosen label
        // comes back through onItemClick.
        val dialog = ListPeriodFilterDialog(
                binding.filterTextView.text.toString(),
                R.color.expenses_accent,
                R.color.expenses_pale
        )
        dialog.show(supportFragmentManager, ListPeriodFilterDialog.TAG)
    }

    /**
     * Padding is read before the background is replaced, because setting a drawable background can
     * overwrite padding with the drawable's own. It is then reapplied using bottom as vertical and
     * end as horizontal, so each chip ends up with symmetric padding. A chip that isn't in the
     * bucket is not highlighted, but the adapter filter still changes.
     */
    internal fun activateFilter(filter: ExpensesListAdapter.FilterType, filterTextView: TextView) {
        for (textView in filterTypeTextViewsBucket) {
            val paddingVertical = textView.paddingBottom
            val paddingHorizontal = textView.paddingEnd
            textView.setTextColor(ContextCompat.getColor(this, R.color.gunmetal))
            textView.background = ContextCompat.getDrawable(this, R.drawable.bg_list_filter)
            textView.setPadding(
                    paddingHorizontal,
                    paddingVertical,
                    paddingHorizontal,
                    paddingVertical
            )
        }

        if (filterTypeTextViewsBucket.indexOf(filterTextView) != -1) {
            // The view found is the same object as filterTextView. The lookup only confirms that
            // it belongs to the bucket.
            val selectedTextView = filterTypeTextViewsBucket[filterTypeTextViewsBucket.indexOf(filterTextView)]
            val paddingVertical = selectedTextView.paddingBottom
            val paddingHorizontal = selectedTextView.paddingEnd
            selectedTextView.setTextColor(ContextCompat.getColor(this, R.color.expenses_accent))
            selectedTextView.background = ContextCompat.getDrawable(this, R.drawable.bg_expenses_list_filter_selected)
            selectedTextView.setPadding(
                    paddingHorizontal,
                    paddingVertical,
                    paddingHorizontal,
                    paddingVertical
            )
        }

        expensesListAdapter?.updateFilterType(filter)
    }

    private fun showFeedList() {
        fabFavoritesHandler.fadeOutFab()
        collapse(binding.filterView)

        // This title is what onCreateOptionsMenu compares against to decide whether the sync item
        // is shown.
        binding.activeListViewTitle.text = getString(R.string.item_filter_pending)

        binding.feedListIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_feed_active))
        ImageViewCompat.setImageTintList(binding.feedListIcon, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.expenses_accent)))
        binding.reportListIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_reported_items))
        ImageViewCompat.setImageTintList(binding.reportListIcon, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.black)))

        invalidateOptionsMenu()
    }

    private fun showReportList() {
        // The mirror of showFeedList: the FAB fades in, the filter bar expands, and the report
        // icon gets the accent tint.
        fabFavoritesHandler.fadeInFab()
        expandAction(binding.filterView)

        binding.activeListViewTitle.text = getString(R.string.item_filter_completed)

        binding.reportListIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_reported_items_active))
        ImageViewCompat.setImageTintList(binding.reportListIcon, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.expenses_accent)))
        binding.feedListIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_feed))
        ImageViewCompat.setImageTintList(binding.feedListIcon, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.black)))

        invalidateOptionsMenu()
    }

    override fun onResume() {
        super.onResume()
        // Running the Runnable directly gives an immediate sync and schedules the next one 30 s
        // later.
        foregroundSyncRequest?.run()
        expensesListAdapter?.updateList()
    }

    override fun onPause() {
        foregroundSyncRequest?.let {
            // Removes only pending posts of this Runnable. A sync that has already started is not
            // stopped.
            taskManager.handler.removeCallbacks(it)
        }
        super.onPause()
    }

    private fun showSyncFailedSnackbar(): Snackbar {
        return AbaNotification.showSnackbarExplicitly(
                Notification.Builder(binding.root, R.string.sync_item_error)
                        .setSeverity(Notification.Severity.ERROR).build()
        )
    }

    private fun showSyncSuccessSnackbar(): Snackbar {
        return AbaNotification.showSnackbarExplicitly(
                Notification.Builder(binding.root, R.string.sync_item_success)
                        .setSeverity(Notification.Severity.SUCCESS).build()
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // request code used when returning from editing an expense
        if (requestCode == ExpensesDetailsActivity.EXPENSE_SAVED)
            expensesListAdapter?.updateList()

        // A true EXTRA_SHOW_HISTORY switches to the report list. A null data intent or a missing
        // extra skips this.
        data?.extras?.getBoolean(ExpensesDetailsActivity.EXTRA_SHOW_HISTORY, false)?.let {
            if (it) {
                expensesListAdapter?.updateListType(ExpensesListAdapter.ListType.REPORT)
                showReportList()
            }
        }

        // Every result, whatever its request code, is also handed to the scanner.
        docScanner.processDocScanResults(requestCode, resultCode, data)

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onItemClick(item: String) {
        item?.let {
            // The chosen label becomes the filter text, which handleDateFilterClick passes back to
            // the next dialog.
            binding.filterTextView.text = it

            when (item) {
                // Yearly, monthly and weekly labels map to their FilterDate. Any other label,
                // including an unexpected one, maps to DAY.
                getString(R.string.report_filter_yearly) -> {
                    expensesListAdapter?.updateFilterDate(ExpensesListAdapter.FilterDate.YEAR)
                }
                getString(R.string.report_filter_monthly) -> {
                    expensesListAdapter?.updateFilterDate(ExpensesListAdapter.FilterDate.MONTH)
                }
                getString(R.string.report_filter_weekly) -> {
                    expensesListAdapter?.updateFilterDate(ExpensesListAdapter.FilterDate.WEEK)
                }
                else -> {
                    expensesListAdapter?.updateFilterDate(ExpensesListAdapter.FilterDate.DAY)
                }
            }
        }
    }

    override fun onSaveClick(selectedActions: ArrayList<FabItem>) {
        // The selected favorites are handed to the handler that set up the FAB in onCreate.
        fabFavoritesHandler.onSaveClick(selectedActions)
    }
}
