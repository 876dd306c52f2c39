/*
 * Base screen for a list of items of one BaseItem.Type, with data loading, syncing, reporting and
 * day creation left to subclasses through abstract hooks. onCreate reads the launch extras,
 * inflates the binding and wires the toolbar, pull-to-refresh, the date fab, the feed/report
 * toggle icons and, for Timesheet only, the horizontal filter chips, with colors picked by type. A
 * SyncService is made once in onStart and is then started, synchronized and stopped across the
 * lifecycle callbacks. A chip tap restyles every chip in filterTypeTextViewsBucket, highlights the
 * tapped one and forwards its FilterType to the subclass. The companion opens item details and
 * asks for a result only for items that are not in/out, so a successful return triggers
 * refreshData.
 */
package ch.abacus.android.abaclik3.modules.activities

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import ch.abacus.abaclik3.databinding.ActivityListBinding
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.data.BaseItem
import ch.abacus.android.abaclik3.libs.helpers.FabHider
import ch.abacus.android.abaclik3.libs.helpers.SyncHelper
import ch.abacus.android.abaclik3.libs.helpers.SyncService
import ch.abacus.android.abaclik3.libs.ui.AbaChronPicker
import ch.abacus.android.abaclik3.modules.base.FilteredActivitiesListAdapter
import ch.abacus.android.abaclik3.modules.expenses.ListPeriodFilterDialog
import ch.abacus.android.abaclik3.utils.collapse
import ch.abacus.android.abaclik3.utils.expand
import ch.abacus.android.abaclik3.utils.initTransitionReceivingActivity
import ch.abacus.android.lib.barcode.activity.BarcodeActivity

import org.koin.core.KoinComponent
import org.koin.core.inject

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * type fixes the title, colors, visible filters and sync menu item. Only InOut and Timesheet get
 * their own colors; any other type keeps the black defaults below.
 */
abstract class ActivitiesListActivity(val type: BaseItem.Type) : AppCompatActivity(),
    ListPeriodFilterDialog.ItemClickListener,
    KoinComponent {

    /**
     * Protected so subclasses can reach the views. It is assigned in initViewBinding during
     * onCreate, and reading it before that throws UninitializedPropertyAccessException.
     */
    protected lateinit var binding: ActivityListBinding
    /**
     * Resolved through Koin on first access, which here is pull-to-refresh or the Timesheet filter
     * setup.
     */
    private val accountManager: AbaCliKAccountManager by inject()

    private lateinit var syncService: SyncService
    /**
     * Stays empty unless handleFilterClicksAndVisibilities fills it, which only happens for
     * Timesheet. While it is empty, activateFilter restyles nothing and only calls
     * updateFilterType.
     */
    private var filterTypeTextViewsBucket = ArrayList<TextView?>()

    /**
     * onCreate replaces it for InOut and Timesheet; it tints the active toggle icon and goes to
     * the period filter dialog.
     */
    @ColorRes
    private var primaryColor: Int = R.color.black

    /**
     * Used only as an argument to the period filter dialog.
     */
    @ColorRes
    private var primaryColorSelector: Int = R.color.black

    /**
     * Called from the UI wired below: updateFilterType after chip taps, openSync/openReport from
     * menu items, syncData or refreshData on pull-to-refresh, addEntryToday from a launch extra,
     * createDay from the date picker, and showFeedView/showReportView from the toggle icons.
     */
    abstract fun updateFilterType(filterType: FilteredActivitiesListAdapter.FilterType)
    abstract fun initiateSyncOrReport()
    abstract fun openSync()
    abstract fun openReport()
    abstract fun syncData()
    abstract fun refreshData()
    abstract fun addEntryToday()
    abstract fun createDay(date: Date)
    abstract fun showFeedView()
    abstract fun showReportView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before setContentView, because Android rejects requestFeature once content has
        // been added.
        window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)

        // Runs before initViewBinding, so binding is not yet assigned when addEntryToday is called
        // from here.
        if (intent.getBooleanExtra(ACTIVITY_ADD_ITEM, false)) {
            addEntryToday()
        }

        // The scan extra is honored only for InOut. onActivityResult in this class acts only on
        // REQUEST_RESUME.
        if (intent.getBooleanExtra(ACTIVITY_ADD_SCAN, false) && type == BaseItem.Type.InOut) {
            startActivityForResult(Intent(this, BarcodeActivity::class.java), REQUEST_BARCODE)
        }

        initViewBinding()

        setContentView(binding.root)
        setupToolbar()
        setupPullToRefresh()

        binding.createDayFab.setOnClickListener { fabClicked() }

        FabHider(this, binding.createDayFab, binding.activitiyList).addHideFabListener()

        initTransitionReceivingActivity(this, R.id.coordinatorLayout)

        // InOut hides the whole filters container, so the chip setup below never applies to it.
        when (type) {
            BaseItem.Type.InOut -> {
                primaryColor = R.color.in_out_accent
                primaryColorSelector = R.color.in_out_pale
                binding.filtersContainer.visibility = View.GONE
            }
            BaseItem.Type.Timesheet -> {
                primaryColor = R.color.timesheets_accent
                primaryColorSelector = R.color.timesheets_pale
            }
            else -> {}
        }

        // The feed view is the initial state, so only the feed icon starts tinted with
        // primaryColor.
        binding.feedListIcon.apply {
            ImageViewCompat.setImageTintList(
                this,
                ColorStateList.valueOf(ContextCompat.getColor(this@ActivitiesListActivity, primaryColor))
            )
            setOnClickListener {
                showFeedView()
                showFeedList()
            }
        }

        binding.reportListIcon.setOnClickListener {
            showReportView()
            showReportList()
        }

        binding.filterTextView.setOnClickListener { handleDateFilterClick() }

        // The historical chip is highlighted at start without calling updateFilterType. The
        // merchant chip is relabeled and sends ACTIVITY instead.
        if (type == BaseItem.Type.Timesheet) {
            binding.horizontalExpenseFilter.apply {
                filterHistorical.setOnClickListener { activateFilter(FilteredActivitiesListAdapter.FilterType.HISTORICAL, filterHistorical) }
                activateTab(filterHistorical)

                filterMerchant.text = getString(R.string.report_activity)
                filterMerchant.setOnClickListener { activateFilter(FilteredActivitiesListAdapter.FilterType.ACTIVITY, filterMerchant) }
            }
            handleFilterClicksAndVisibilities()
        }
    }

    private fun initViewBinding() {
        binding = ActivityListBinding.inflate(layoutInflater)
    }

    private fun handleFilterClicksAndVisibilities() {
        val filter = binding.horizontalExpenseFilter

        // Non-AbaNinja accounts hide the address chip and show the project chip. AbaNinja accounts
        // hide project and leave address at its layout visibility. The dossier chip is hidden in
        // both cases.
        if (!AbaCliKAccountManager.isAbaNinjaAccount(accountManager.getCurrentAccount())) {
            filter.filterAddress.visibility = View.GONE
            filter.filterDossier.visibility = View.GONE
            filter.filterProject.visibility = View.VISIBLE

            filter.filterProject.setOnClickListener { activateFilter(FilteredActivitiesListAdapter.FilterType.PROJECT, filter.filterProject) }
            filter.filterDossier.setOnClickListener { activateFilter(FilteredActivitiesListAdapter.FilterType.DOSSIER, filter.filterDossier) }
        } else {
            filter.filterDossier.visibility = View.GONE
            filter.filterProject.visibility = View.GONE

            filter.filterAddress.setOnClickListener { activateFilter(FilteredActivitiesListAdapter.FilterType.ADDRESS, filter.filterAddress) }
        }

        // Holds all five chips whether visible or not, so activateFilter resets hidden chips too.
        filterTypeTextViewsBucket = arrayListOf(
            filter.filterDossier,
            filter.filterHistorical,
            filter.filterMerchant,
            filter.filterProject,
            filter.filterAddress
        )
    }

    /**
     * Resets every chip to the neutral gunmetal style, highlights the tapped chip and then tells
     * the subclass. Padding is read before the background is swapped and set again afterwards,
     * because a new background drawable can replace the view's padding. The result is symmetric:
     * with paddingEnd 24 and paddingBottom 8, the chip ends up with 24 on the left and right and 8
     * on the top and bottom.
     */
    internal fun activateFilter(type: FilteredActivitiesListAdapter.FilterType, view: TextView?) {
        filterTypeTextViewsBucket.map {
            val paddingVertical = (it?.paddingBottom ?: 0)
            val paddingHorizontal = (it?.paddingEnd ?: 0)
            it?.setTextColor(ContextCompat.getColor(this, R.color.gunmetal))
            it?.background = ContextCompat.getDrawable(this, R.drawable.bg_list_filter)
            it?.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
        }
        // A null view, or one outside the bucket, skips the highlight, but updateFilterType still
        // runs.
        if (filterTypeTextViewsBucket.indexOf(view) != -1) {
            activateTab(filterTypeTextViewsBucket[filterTypeTextViewsBucket.indexOf(view)])
        }
        updateFilterType(type)
    }

    /**
     * The highlight always uses the timesheet accent, not primaryColor, and keeps the same padding
     * rule as activateFilter.
     */
    private fun activateTab(view: TextView?) {
        view?.run {
            val paddingVertical = paddingBottom
            val paddingHorizontal = paddingEnd
            setTextColor(ContextCompat.getColor(this@ActivitiesListActivity, R.color.timesheets_accent))
            background = ContextCompat.getDrawable(this@ActivitiesListActivity, R.drawable.bg_timesheet_list_filter_selected)
            setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
        }
    }

    /**
     * The dialog starts from the text currently shown in filterTextView.
     */
    private fun handleDateFilterClick() {
        val filterText = binding.filterTextView.text.toString()
        val listPeriodFilterDialog = ListPeriodFilterDialog(filterText, primaryColor, primaryColorSelector)
        listPeriodFilterDialog.show(supportFragmentManager, ListPeriodFilterDialog.TAG)
    }

    /**
     * Fades the fab in by alpha only and collapses the filter panel. It swaps the icons so that
     * only the feed icon is tinted. invalidateOptionsMenu makes onCreateOptionsMenu run again.
     */
    private fun showFeedList() {
        binding.createDayFab.animate()?.alpha(1F)
        setFilterVisibility(false)
        binding.activeListViewTitle.text = getString(R.string.item_filter_pending)
        with(binding.feedListIcon) {
            setImageDrawable(ContextCompat.getDrawable(this@ActivitiesListActivity, R.drawable.ic_action_feed_active))
            ImageViewCompat.setImageTintList(
                this,
                ColorStateList.valueOf(ContextCompat.getColor(this@ActivitiesListActivity, primaryColor))
            )
        }
        with(binding.reportListIcon) {
            setImageDrawable(ContextCompat.getDrawable(this@ActivitiesListActivity, R.drawable.ic_action_reported_items))
            ImageViewCompat.setImageTintList(
                this,
                ColorStateList.valueOf(ContextCompat.getColor(this@ActivitiesListActivity, R.color.black))
            )
        }
        invalidateOptionsMenu()
    }

    /**
     * Mirror of showFeedList: the fab fades out, the filter panel expands and only the report icon
     * is tinted.
     */
    private fun showReportList() {
        binding.createDayFab.animate()?.alpha(0F)
        setFilterVisibility(true)
        binding.activeListViewTitle.text = getString(R.string.item_filter_completed)
        with(binding.reportListIcon) {
            setImageDrawable(
                ContextCompat.getDrawable(
                    this@ActivitiesListActivity,
                    R.drawable.ic_action_reported_items_active
                )
            )
            ImageViewCompat.setImageTintList(
                this,
                ColorStateList.valueOf(ContextCompat.getColor(this@ActivitiesListActivity, primaryColor))
            )
        }
        with(binding.feedListIcon) {
            setImageDrawable(ContextCompat.getDrawable(this@ActivitiesListActivity, R.drawable.ic_action_feed))
            ImageViewCompat.setImageTintList(
                this,
                ColorStateList.valueOf(ContextCompat.getColor(this@ActivitiesListActivity, R.color.black))
            )
        }
        invalidateOptionsMenu()
    }

    private fun setFilterVisibility(visible: Boolean) {
        if (visible) expand(binding.filterView)
        else collapse(binding.filterView)
    }

    override fun onStart() {
        super.onStart()
        // syncService is lateinit and assigned on the first onStart. onStart always precedes onResume and onStop.
        // onRestart runs before onStart, so it addresses the instance made by the previous
        // onStart.
        if (!::syncService.isInitialized) {
            syncService = SyncService(this, type).also {
                it.startService()
            }
        }
    }

    /**
     * onStop stops the service, so each return to the foreground restarts it here. On first launch
     * onRestart is not called, and onStart starts the new instance instead.
     */
    override fun onRestart() {
        super.onRestart()
        syncService.startService()
    }

    /**
     * Runs on every resume, including the first one right after onStart.
     */
    override fun onResume() {
        super.onResume()
        syncService.synchronize()
    }

    override fun onStop() {
        super.onStop()
        syncService.stopService()
    }

    /**
     * Only RESULT_OK from a REQUEST_RESUME launch reloads the list, and launchDetailsScreen uses
     * that code for all items that are not in/out.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_RESUME && resultCode == RESULT_OK) refreshData()
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Open so subclasses can replace it. The picker starts at the current time, and the chosen
     * date passes through resetTimePart before createDay.
     */
    open fun fabClicked() {
        AbaChronPicker(this, AbaChronPicker.PickerType.Date).apply {
            setTimestamp(Calendar.getInstance())
            setOnClickListener(object : AbaChronPicker.OnClickListener {
                override fun onPositiveClick(date: Date) {
                    createDay(date.resetTimePart())
                }
            })
            show(supportFragmentManager)
        }
    }

    /**
     * Index 1 is the second item of the inflated menu. It keeps the SyncHelper icon only when the
     * type is not InOut and canUpload is true, and is hidden otherwise. A fresh SyncHelper is
     * built on each call, so each feed/report toggle reads the sync state again.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_activity_list, menu)

        val syncHelper = SyncHelper(this, type)
        if (type != BaseItem.Type.InOut && syncHelper.canUpload()) {
            menu.getItem(1).setIcon(syncHelper.toolbarIcon)
        } else {
            menu.getItem(1).isVisible = false
        }
        return true
    }

    /**
     * The super result is returned even for handled items.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.action_share_report -> openReport()
            R.id.action_share_sync -> openSync()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * InOut gets its own title and color, and every other type gets the timesheet title and color.
     */
    private fun setupToolbar() {
        binding.toolbar.title =
            if (type == BaseItem.Type.InOut) {
                supportActionBar?.setBackgroundDrawable(
                    ColorDrawable(
                        ContextCompat.getColor(this, R.color.in_out_accent)
                    )
                )
                getString(R.string.activities_in_out)
            } else {
                supportActionBar?.setBackgroundDrawable(
                    ColorDrawable(
                        ContextCompat.getColor(this, R.color.timesheets_accent)
                    )
                )
                getString(R.string.activities_timesheet)
            }

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // The navigation icon only exists once setDisplayHomeAsUpEnabled has run, so tinting has
        // to come after it.
        binding.toolbar.navigationIcon?.setTint(ContextCompat.getColor(this, R.color.white))

        // Applied again after setSupportActionBar, because only then does supportActionBar refer
        // to binding.toolbar.
        if (type == BaseItem.Type.InOut) {
            supportActionBar?.setBackgroundDrawable(
                ColorDrawable(
                    ContextCompat.getColor(this, R.color.in_out_accent)
                )
            )
        } else {
            supportActionBar?.setBackgroundDrawable(
                ColorDrawable(
                    ContextCompat.getColor(this@ActivitiesListActivity, R.color.timesheets_accent)
                )
            )
        }
    }

    /**
     * ABACUS and ABANINJA accounts call syncData and leave the spinner running. STANDALONE reloads
     * local data and stops the spinner at once. A null account or any other type does nothing.
     */
    private fun setupPullToRefresh() {
        binding.pullToRefresh.apply {
            setOnRefreshListener {
                when (accountManager.getCurrentAccount()?.typeEnum) {
                    AbaCliKAccount.Type.ABACUS -> syncData()
                    AbaCliKAccount.Type.ABANINJA -> syncData()
                    AbaCliKAccount.Type.STANDALONE -> {
                        refreshData()
                        binding.pullToRefresh.isRefreshing = false
                    }
                    else -> {}
                }
                // Stop the refresh indicator after a timeout in any case
                Handler(Looper.getMainLooper()).postDelayed(
                    { binding.pullToRefresh.isRefreshing = false },
                    TimeUnit.SECONDS.toMillis(10L)
                )
            }
        }
    }

    /**
     * The two extras are boolean flags read in onCreate. REQUEST_RESUME links launchDetailsScreen
     * to onActivityResult.
     */
    companion object {
        const val ACTIVITY_ADD_ITEM = "ACTIVITY_ADD_ITEM"
        const val ACTIVITY_ADD_SCAN = "ACTIVITY_ADD_SCAN"
        const val REQUEST_RESUME = 1971
        const val REQUEST_BARCODE = 1003

        /**
         * context must be an AppCompatActivity, or the cast throws ClassCastException. In/out
         * items open without a result. Every other item uses REQUEST_RESUME, so when the caller is
         * an ActivitiesListActivity, returning RESULT_OK refreshes its list.
         */
        fun launchDetailsScreen(context: Context, item: Item, view: View?) {
            with(context as AppCompatActivity) {
                val intent = ItemDetailsActivity.createEditIntent(this, item, view)
                if (item.type == Item.Type.IN_OUT.id) startActivity(intent)
                else startActivityForResult(intent, REQUEST_RESUME)
            }
        }
    }
}
