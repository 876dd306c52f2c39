/*
 * Shows the current account's timesheet entries as a day-by-day list and can swap in a filtered
 * report adapter on the same RecyclerView. On a fresh launch from API 26 on, list setup and
 * creation of the sync runnable wait until the enter transition or enter animation finishes;
 * otherwise both happen directly in onCreate. After that, a self-reposting runnable syncs
 * timesheets at once and then every minute while the activity is resumed. While started, the
 * activity is registered on the EventBus, so a finished timesheet sync refreshes the day adapter
 * on the main thread.
 */
package ch.abacus.android.abaclik3.modules.timesheets

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.transition.Transition
import android.transition.TransitionListenerAdapter
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ch.abacus.android.abaclik2.display.DisplayPrefs
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.data.BaseItem
import ch.abacus.android.abaclik3.libs.data.TimesheetItem
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.android.abaclik3.libs.helpers.SyncHelper
import ch.abacus.android.abaclik3.modules.activities.ActivitiesListActivity
import ch.abacus.android.abaclik3.modules.activities.DayHelper
import ch.abacus.android.abaclik3.modules.base.FilteredActivitiesListAdapter
import ch.abacus.android.abaclik3.modules.settings.AbacusSettings
import ch.abacus.android.abaclik3.utils.BouncyRecyclerViewUtils
import ch.abacus.android.abaclik3.utils.crossFadeIn
import ch.abacus.android.lib.manager.task.TaskManager

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.core.get
import org.koin.core.qualifier.named

class TimesheetListActivity : ActivitiesListActivity(BaseItem.Type.Timesheet) {

    /**
     * Resolved in init at construction time, so it is available before onCreate and to every sync
     * and report action below.
     */
    private lateinit var timesheetManager: TimesheetManager
    /**
     * These lazies are unsynchronized, so each must first be read from a single thread; here that
     * is the main thread.
     */
    private val refreshDataManager: RefreshDataManager by lazy(LazyThreadSafetyMode.NONE) { get<RefreshDataManager>() }
    private val eventBus: EventBus by lazy(LazyThreadSafetyMode.NONE) { get<EventBus>() }
    private val taskManager: TaskManager by lazy(LazyThreadSafetyMode.NONE) { get<TaskManager>() }
    private val accountManager: AbaCliKAccountManager by lazy(LazyThreadSafetyMode.NONE) { get<AbaCliKAccountManager>() }
    private val displayPrefs: DisplayPrefs by lazy(LazyThreadSafetyMode.NONE) { get<DisplayPrefs>() }

    private lateinit var timesheetDayAdapter: TimesheetDayAdapter
    private var filteredAdapter: FilteredActivitiesListAdapter? = null

    private lateinit var timesheetListView: RecyclerView
    /**
     * Stays null until startDataFetcher runs, and stays null for accounts that are neither
     * AbaNinja nor Abacus accounts, so onResume and onPause then do nothing.
     */
    private var foregroundSyncRequest: Runnable? = null

    private var abacusSettings: AbacusSettings? = null
    /**
     * Both the transition listener and onEnterAnimationComplete can reach setupListAfterEnter, and
     * this flag makes sure setup and the fetcher are created only once.
     */
    private var listSetUp = false

    init {
        // getOrCreateScope reuses an existing scope with this id, so every screen that resolves
        // from it shares one TimesheetManager per scope.
        timesheetManager = getKoin().getOrCreateScope("account_scope", named("account_scope")).get()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        abacusSettings = accountManager.getAbacusSettings(accountManager.getCurrentAccount())
        // From API 26 on, unless re-created, list setup and the fetcher wait for the shared-element
        // enter transition (or the enter animation) to end. onResume has usually already run with
        // foregroundSyncRequest still null, so the first sync is started there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && savedInstanceState == null) {
            window.sharedElementEnterTransition.addListener(object : TransitionListenerAdapter() {
                override fun onTransitionEnd(transition: Transition?) {
                    super.onTransitionEnd(transition)
                    setupListAfterEnter()
                }
            })
        } else {
            listSetUp = true
            setupRecyclerView()
            startDataFetcher()
        }
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        // Without shared elements the enter transition never ends, so setup also happens here.
        setupListAfterEnter()
    }

    private fun setupListAfterEnter() {
        // Whichever enter callback comes second returns here.
        if (listSetUp) return
        listSetUp = true
        setupRecyclerView()
        startDataFetcher()
        // onResume usually ran before the runnable existed, so it is started here; running it also
        // schedules the next sync one minute later.
        foregroundSyncRequest?.run()
    }

    /**
     * Assigns the lateinit timesheetListView and timesheetDayAdapter, so showFeedView, refreshData
     * and showReportView need this to have run first.
     */
    fun setupRecyclerView() {
        timesheetListView = binding.activitiyList
        crossFadeIn(timesheetListView)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        timesheetListView.layoutManager = layoutManager

        // features recyclerview
        timesheetListView.setHasFixedSize(true)

        // adapter
        timesheetDayAdapter = TimesheetDayAdapter(
            layoutManager,
            this,
            displayPrefs.showDecimalTimes(),
            displayPrefs.showConsolidation(),
            abacusSettings,
            displayPrefs.showTimesheetTimer()
        )
        timesheetListView.adapter = timesheetDayAdapter

        val bouncyRecyclerViewUtils = BouncyRecyclerViewUtils()
        bouncyRecyclerViewUtils.setupBouncyRecyclerView(timesheetListView)
    }

    /**
     * Only builds the runnable and does not start it; onResume or setupListAfterEnter run it.
     */
    fun startDataFetcher() {
        val currentAccount = accountManager.getCurrentAccount()
        if (currentAccount != null) {
            if (AbaCliKAccountManager.isAbaNinjaAccount(currentAccount) || AbaCliKAccountManager.isAbacusAccount(
                    currentAccount
                )
            ) {
                foregroundSyncRequest = Runnable {
                    syncData()
                    // Reads the field rather than capturing the runnable, so a null field stops
                    // the reposting chain after the current sync.
                    foregroundSyncRequest?.let { syncRequest ->
                        taskManager.handler.postDelayed(
                            syncRequest,
                            (60 * 1000).toLong()
                        )
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Paired with unregister in onStop, so sync events only reach the activity while it is
        // started.
        eventBus.register(this)
    }

    override fun onResume() {
        super.onResume()
        // start self posting data fetcher
        foregroundSyncRequest?.run();
    }

    override fun onPause() {
        super.onPause()
        // remove self posting data fetcher
        foregroundSyncRequest?.let { syncRequest -> taskManager.handler.removeCallbacks(syncRequest) }
    }

    /**
     * Shows the chosen label in the filter view; the daily label and any text that matches no
     * other label select DAY. Before the first report view, filteredAdapter is null and nothing
     * changes.
     */
    override fun onItemClick(item: String) {
        item?.let {
            binding.filterTextView.text = it
            when (item) {
                getString(R.string.report_filter_yearly) -> {
                    filteredAdapter?.updateFilterDate(FilteredActivitiesListAdapter.FilterDate.YEAR)
                }
                getString(R.string.report_filter_monthly) -> {
                    filteredAdapter?.updateFilterDate(FilteredActivitiesListAdapter.FilterDate.MONTH)
                }
                getString(R.string.report_filter_weekly) -> {
                    filteredAdapter?.updateFilterDate(FilteredActivitiesListAdapter.FilterDate.WEEK)
                }
                else -> {
                    filteredAdapter?.updateFilterDate(FilteredActivitiesListAdapter.FilterDate.DAY)
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()

        eventBus.unregister(this)
    }

    override fun showFeedView() {
        timesheetListView.adapter = timesheetDayAdapter
        binding.emptyView.visibility = View.GONE
    }

    override fun showReportView() {

        // The report adapter is created on first use and then kept, so its filter type and date
        // survive switching between feed and report.
        if (filteredAdapter == null) {
            filteredAdapter =
                FilteredActivitiesListAdapter(this, binding.emptyView, BaseItem.Type.Timesheet, R.color.timesheets_accent)
        }
        timesheetListView.adapter = filteredAdapter
        filteredAdapter?.updateList()

    }

    override fun updateFilterType(filterType: FilteredActivitiesListAdapter.FilterType) {
        // Does nothing until showReportView has created the report adapter.
        filteredAdapter?.updateFilterType(filterType)
    }

    /**
     * Delivered on the main thread, so the adapter and the refresh indicator can be touched here;
     * other API_CALL values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncEvent(call: RefreshDataManager.API_CALL) {
        when (call) {
            RefreshDataManager.API_CALL.SYNC_TIMESHEET -> {
                refreshData()
                binding.pullToRefresh.isRefreshing = false
            }
            else -> {
            }
        }
    }

    override fun refreshData() {
        timesheetDayAdapter.refreshData()
        // turn off pull to refresh just to be sure :)
        binding.pullToRefresh.isRefreshing = false
    }

    override fun createDay(createFor: Date) {
        // Called before the list is set up, for example while the enter transition is still
        // running, no day is added.
        if (::timesheetDayAdapter.isInitialized)
            timesheetDayAdapter.addEmptyDay(createFor)
    }

    override fun initiateSyncOrReport() {
        // initiateSyncOrReport, openReport and openSync all pass the current timesheet items to a
        // new SyncHelper and differ only in the SyncHelper method they call.
        val syncHelper = SyncHelper(this, BaseItem.Type.Timesheet)
        val timesheetItems = timesheetManager.getTimesheetItems()
        syncHelper.manualSync(timesheetItems)
    }

    override fun openReport() {
        val syncHelper = SyncHelper(this, BaseItem.Type.Timesheet)
        val timesheetItems = timesheetManager.getTimesheetItems()
        syncHelper.reportItems(timesheetItems)
    }

    override fun openSync() {
        val syncHelper = SyncHelper(this, BaseItem.Type.Timesheet)
        val timesheetItems = timesheetManager.getTimesheetItems()
        syncHelper.syncItems(timesheetItems)
    }

    override fun syncData() {
        refreshDataManager.syncTimesheetItems(this, null, null)
    }

    override fun addEntryToday() {
        val dayHelper = DayHelper(this)
        // Slot times are minutes since midnight; with no free slot today, nothing is inserted.
        val nextFreeTimeSlot = dayHelper.getNextFreeTimeSlot(BaseItem.Type.Timesheet, Date())
        nextFreeTimeSlot?.let { slot ->
            val timesheetItem = TimesheetItem()
            // The calendar keeps today's date in DayHelper.TIMEZONE and only its time is replaced;
            // for example startTime 510 gives 08:30:00.000.
            val cal = Calendar.getInstance(TimeZone.getTimeZone(DayHelper.TIMEZONE))
            cal.set(Calendar.HOUR_OF_DAY,slot.startTime/60)
            cal.set(Calendar.MINUTE,slot.startTime%60)
            cal.set(Calendar.SECOND,0)
            cal.set(Calendar.MILLISECOND,0)
            timesheetItem.timestamp = cal.time
            // Duration in milliseconds: a slot from 510 to 570 gives 60 * 60 * 1000 = 3600000.
            timesheetItem.quantity = (slot.endTime-slot.startTime) * 60*1000L
            timesheetManager.insertTimesheetItem(timesheetItem, true)
        }
    }

    companion object {
        @JvmOverloads
        fun startActivity(context: Context, extraKey: String? = null) {
            context.startActivity(makeIntent(context, extraKey))
        }

        @JvmOverloads
        fun makeIntent(context: Context, extraKey: String? = null): Intent {
            val intent = Intent(context, TimesheetListActivity::class.java)
            // extraKey becomes the name of a boolean extra set to true; null adds no extra.
            extraKey?.let {
                intent.putExtra(it, true)
            }
            return intent
        }
    }
}
