/*
 * Lists in/out time entries grouped by day and keeps them synced while the screen is in the
 * foreground. Either onCreate or the end of the enter transition builds the RecyclerView with an
 * InOutDayAdapter and prepares a sync Runnable that posts itself again; onResume and
 * initRecyclerView start that Runnable, and onPause cancels it. Between onStart and onStop the
 * activity is registered on the EventBus, so geocoding results go to the LocationHandler and
 * SYNC_INOUT events reload the list. ZoneHelper turns a barcode result into an AfterScan outcome,
 * which closes the screen either at once or once an error notification is dismissed.
 */
package ch.abacus.android.abaclik3.modules.inout

import android.Manifest
import android.app.Activity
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
import ch.abacus.android.abaclik2.geo.geocoding.dto.GeoObjectDto
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.data.BaseItem.Type
import ch.abacus.android.abaclik3.libs.data.InOutItem
import ch.abacus.android.abaclik3.libs.helpers.AfterScan
import ch.abacus.android.abaclik3.libs.helpers.PermissionsHelper
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.android.abaclik3.libs.helpers.SyncHelper
import ch.abacus.android.abaclik3.libs.helpers.Timer
import ch.abacus.android.abaclik3.libs.helpers.ZoneHelper
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.libs.ui.Notification
import ch.abacus.android.abaclik3.location.LocationHandler
import ch.abacus.android.abaclik3.modules.activities.ActivitiesListActivity
import ch.abacus.android.abaclik3.modules.activities.DayHelper
import ch.abacus.android.abaclik3.modules.base.FilteredActivitiesListAdapter
import ch.abacus.android.abaclik3.modules.settings.AbacusSettings
import ch.abacus.android.abaclik3.utils.BouncyRecyclerViewUtils
import ch.abacus.android.abaclik3.utils.crossFadeIn
import ch.abacus.android.lib.annotation.OnPermissionRequestResult
import ch.abacus.android.lib.barcode.activity.BarcodeActivity
import ch.abacus.android.lib.manager.task.TaskManager
import ch.abacus.android.lib.util.android.PermissionUtils

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.core.inject
import org.koin.core.qualifier.named

/**
 * The list view, empty view, filter label and pull-to-refresh all come from the inherited binding.
 */
class InOutListActivity : ActivitiesListActivity(Type.InOut) {

    /**
     * Resolved when the object is constructed, from a Koin scope with id and qualifier
     * "account_scope" that is created on first use and reused afterwards; locationHandler is also
     * fetched eagerly, while the inject delegates stay lazy until first read.
     */
    private val inOutManager: InOutManager = getKoin().getOrCreateScope(
        "account_scope", named("account_scope")
    ).get()

    private lateinit var inOutListView: RecyclerView
    private lateinit var inOutDayAdapter: InOutDayAdapter
    /**
     * Created only on the first showReportView, so the filter calls in onItemClick do nothing
     * before a report has been shown.
     */
    private var filteredAdapter: FilteredActivitiesListAdapter? = null

    /**
     * Stays null unless startDataFetcher found a matching account; every caller uses a safe call,
     * so with no account or another kind of account no periodic sync happens.
     */
    private var foregroundSyncRequest: Runnable? = null

    private val refreshDataManager by inject<RefreshDataManager>()
    private val eventBus by inject<EventBus>()
    private val taskManager by inject<TaskManager>()
    private val accountManager by inject<AbaCliKAccountManager>()
    private val displayPrefs by inject<DisplayPrefs>()
    private val locationHandler: LocationHandler = getKoin().get()
    private var abacusSettings: AbacusSettings? = null

    private var permissionsHelper = PermissionsHelper(this)
    /**
     * Both location permissions are checked together before location is used or the adapter is
     * told it may show it.
     */
    val permissions = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    companion object {
        private const val REQUEST_PERMISSION_LOCATION = 2

        fun startActivity(context: Context) = startActivity(context, null)

        fun startActivity(context: Context, action: String?) =
            context.startActivity(makeIntent(context, action))

        fun makeIntent(context: Context) = makeIntent(context, null)

        fun makeIntent(context: Context, action: String?): Intent =
            Intent(context, InOutListActivity::class.java).apply {
                // The string becomes an extra key with value true, not the intent's action:
                // makeIntent(context, "x") carries extra "x" = true, and null adds no extra.
                action?.run { putExtra(action, true) }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        abacusSettings = accountManager.getAbacusSettings(accountManager.currentAccount)

        // From Oreo on, the list is built once the shared-element enter transition ends or the
        // enter animation completes, whichever comes first.
        // Below Oreo, or when recreated, it is built at once, and the first sync waits for onResume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && savedInstanceState == null) {
            with(window) {
                sharedElementEnterTransition.addListener(object : TransitionListenerAdapter() {

                    override fun onTransitionEnd(transition: Transition) {
                        super.onTransitionEnd(transition)
                        // The guard keeps the list from being built twice if
                        // onEnterAnimationComplete got there first.
                        if (!this@InOutListActivity::inOutDayAdapter.isInitialized) {
                            initRecyclerView()
                        }
                    }
                })
            }
        } else { // < Oreo or recreated
            setupRecyclerView()
            startDataFetcher()
        }
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        // Without a scene transition the transition end never fires, so the list is built here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !this::inOutDayAdapter.isInitialized) {
            initRecyclerView()
        }
    }

    /**
     * The sync request is run right away because on this path onResume has already happened while
     * foregroundSyncRequest was still null.
     */
    fun initRecyclerView() {
        setupRecyclerView()
        startDataFetcher()
        foregroundSyncRequest?.run()
    }

    fun setupRecyclerView() {
        inOutListView = binding.activitiyList
        crossFadeIn(inOutListView)
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        inOutListView.layoutManager = linearLayoutManager
        inOutListView.setHasFixedSize(true)
        // Display settings and the permission state are read only once here; a later change
        // reaches the list only if setupRecyclerView runs again, which replaces the adapter.
        inOutDayAdapter = InOutDayAdapter(
            linearLayoutManager,
            this,
            displayPrefs.showDecimalTimes(),
            displayPrefs.showConsolidation(),
            abacusSettings,
            displayPrefs.showInOutTimer(),
            permissionsHelper.isPermissionGranted(permissions, true)
        )
        inOutListView.adapter = inOutDayAdapter

        BouncyRecyclerViewUtils().apply {
            this.setupBouncyRecyclerView(inOutListView)
        }
    }

    private fun startDataFetcher() {
        // Only stores the Runnable; nothing runs until onResume or initRecyclerView calls it.
        accountManager.currentAccount?.let { account ->
            if (AbaCliKAccountManager.isAbaNinjaAccount(account) || AbaCliKAccountManager.isAbacusAccount(
                    account
                )
            ) {
                // syncs now and re-posts itself every 30 seconds
                foregroundSyncRequest = Runnable {
                    syncData()
                    // Inside run, this is the Runnable itself, so the same instance is posted 30
                    // 000 ms later and onPause can remove it by that identity.
                    foregroundSyncRequest?.run {
                        taskManager.handler.postDelayed(this, 30_000L)
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration lasts until onStop, so both @Subscribe handlers receive events only while
        // the screen is started.
        eventBus.register(this)

        // Location starts here only if permission is already granted; a grant made later is
        // handled in onLocationAccessPermissionResult.
        if (permissionsHelper.isPermissionGranted(permissions, true)) {
            locationHandler.startLocationHandler()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(geoObjectDto: GeoObjectDto) {
         locationHandler.handleGeoObject(geoObjectDto)
    }

    @OnPermissionRequestResult(REQUEST_PERMISSION_LOCATION)
    fun onLocationAccessPermissionResult(permissions: Array<out String?>, grantResults: IntArray) {
        // The parameter permissions shadows the field of the same name; location starts only when
        // this result shows both coarse and fine access granted, and either denial returns
        // silently.
        if (!PermissionUtils.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION, permissions, grantResults)) {
            return
        }
        if (!PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION, permissions, grantResults)) {
            return
        }
        locationHandler.startLocationHandler()
    }

    override fun onResume() {
        super.onResume()
        // Each resume syncs at once and restarts the 30-second cycle; on a first Oreo-or-later
        // creation this is still null here.
        foregroundSyncRequest?.run()

    }

    override fun onPause() {
        super.onPause()
        // Removes the pending post so the cycle stops while paused; a sync that is already running
        // is not interrupted.
        foregroundSyncRequest?.run { taskManager.handler.removeCallbacks(this) }
    }

    override fun onItemClick(filterTerm: String) {
        filterTerm?.let { term ->
            binding.filterTextView.text = term
            // Matching is against localized labels: the yearly, monthly and weekly labels map to
            // their FilterDate, and any other term falls back to DAY.
            when (term) {
                getString(R.string.report_filter_yearly) -> filteredAdapter?.updateFilterDate(FilteredActivitiesListAdapter.FilterDate.YEAR)
                getString(R.string.report_filter_monthly) -> filteredAdapter?.updateFilterDate(FilteredActivitiesListAdapter.FilterDate.MONTH)
                getString(R.string.report_filter_weekly) -> filteredAdapter?.updateFilterDate(FilteredActivitiesListAdapter.FilterDate.WEEK)
                else -> filteredAdapter?.updateFilterDate(FilteredActivitiesListAdapter.FilterDate.DAY)
            }
        }
    }


    override fun onStop() {
        super.onStop()

        eventBus.unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Anything other than RESULT_OK for REQUEST_BARCODE closes the activity without handling a
        // scan.
        if (resultCode != Activity.RESULT_OK || requestCode != ActivitiesListActivity.REQUEST_BARCODE) {
            finish()
        } else {
            // processScan receives null when no intent data came back.
            val zoneHelper = ZoneHelper(this, Type.InOut)
            val info = zoneHelper
                .processScan(data?.getStringExtra(BarcodeActivity.EXTRA_BARCODE))

            // EntryEnd and EntryStart close the screen at once; the error outcomes below close it
            // only when their notification is dismissed.
            when (info.afterScan) {
                AfterScan.EntryEnd, AfterScan.EntryStart -> finish()

                AfterScan.EntryEndShort -> {
                    // The value from getMinDuration is divided by 60 000 and truncated, so 300 000
                    // gives 5 and 90 000 gives 1; that count picks the plural form and fills its
                    // placeholder.
                    val minDuration = (ZoneHelper.getMinDuration(zoneHelper.minDuration) / 60000).toInt()
                    val error =
                        String.format(resources.getQuantityString(R.plurals.error_timer_tooshort, minDuration), minDuration)

                    AbaNotification.showNotification(Notification.Builder(binding.activityListLayout, error)
                        .setSeverity(Notification.Severity.ERROR)
                        .setLength(Notification.NotificationLength.LONG)
                        .addCallback(object : Notification.NotificationCallback {
                            override fun onDismissed() {
                                finish()
                            }
                        }).build())
                }
                AfterScan.EntryStartOverlap -> {
                    AbaNotification.showNotification(Notification.Builder(binding.activityListLayout, R.string.timer_error_starttimeoverlap)
                        .setLength(Notification.NotificationLength.LONG)
                        .addCallback(object : Notification.NotificationCallback {
                            override fun onDismissed() {
                                finish()
                            }
                        }).build())
                }
                else -> {
                    // Holds a string resource id; it stays null for any outcome not listed, in
                    // which case nothing is shown and the activity stays open.
                    var errorToShow: Int? = null
                    when (info.afterScan) {
                        AfterScan.ExitOnEntry -> errorToShow = R.string.barcodedialog_exit_on_entry
                        AfterScan.EntryOnExit -> errorToShow = R.string.barcodedialog_entry_on_exit
                        AfterScan.Invalid -> errorToShow = R.string.barcodedialog_invalid
                        AfterScan.BadStatus -> errorToShow =
                            Timer.TimerError.TIMER_BAD_STATUS.errorMessage
                        AfterScan.DatabaseError -> errorToShow =
                            Timer.TimerError.DATABASE_ERROR.errorMessage
                        else -> Unit
                    }

                    // Inside run, this is the resource id, passed to the builder as the message.
                    errorToShow?.run {
                        AbaNotification.showNotification(Notification.Builder(binding.activityListLayout, this)
                            .addCallback(object : Notification.NotificationCallback {
                                override fun onDismissed() {
                                    finish()
                                }
                            }).build())
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun updateFilterType(filterType: FilteredActivitiesListAdapter.FilterType) {

    }

    override fun showFeedView() {
        // Needs setupRecyclerView to have run first, since both fields are lateinit.
        inOutListView.adapter = inOutDayAdapter
        binding.emptyView.visibility = View.GONE
    }

    override fun showReportView() {

        // The report adapter is built once and reused on later calls.
        if (filteredAdapter == null) {
            filteredAdapter = FilteredActivitiesListAdapter(this, binding.emptyView, Type.InOut, R.color.in_out_accent)
        }

        // While the list has not been built, this call only sets up the day list and the sync; the
        // report adapter is attached only when the list already exists, after updateList reloads
        // it.
        if (!this::inOutDayAdapter.isInitialized) {
            initRecyclerView()
        } else {
            filteredAdapter?.updateList()
            inOutListView.adapter = filteredAdapter
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncEvent(event: RefreshDataManager.API_CALL) {
        // Only SYNC_INOUT is handled: it reloads the list and stops the pull-to-refresh indicator,
        // and other API_CALL values are ignored.
        when (event) {
            RefreshDataManager.API_CALL.SYNC_INOUT -> {
                refreshData()
                binding.pullToRefresh.isRefreshing = false
            }
            else -> Unit
        }
    }

    override fun refreshData() {
        // Before the list exists, this builds it instead, without creating the sync Runnable.
        if (this::inOutDayAdapter.isInitialized){
         inOutDayAdapter.refreshData()
        } else {
            setupRecyclerView()
        }
    }

    override fun createDay(date: Date) {
        // Needs inOutDayAdapter to be initialized; it is lateinit.
        inOutDayAdapter.addEmptyDay(date)
    }

    /**
     * initiateSyncOrReport, openReport and openSync each load every item from inOutManager and
     * differ only in the SyncHelper method they call.
     */
    override fun initiateSyncOrReport() {
        val syncHelper = SyncHelper(this, Type.InOut)
        val inOutItems = inOutManager.getInOutItems()
        syncHelper.manualSync(inOutItems)
    }

    override fun openReport() {
        val syncHelper = SyncHelper(this, Type.InOut)
        val inOutItems = inOutManager.getInOutItems()
        syncHelper.reportItems(inOutItems)
    }

    override fun openSync() {
        val syncHelper = SyncHelper(this, Type.InOut)
        val inOutItems = inOutManager.getInOutItems()
        syncHelper.syncItems(inOutItems)
    }

    override fun syncData() {
        // Called by the foreground Runnable on every cycle as well as through the base class
        // override.
        refreshDataManager.syncInOutItems(this, null)
    }

    override fun addEntryToday() {
        // With no free slot today the safe call skips everything and no item is added.
        val timeSlot: DayHelper.TimeSlot? = DayHelper(this).getNextFreeTimeSlot(Type.InOut, Date())
        timeSlot?.apply {
            // create new Item
            val item = InOutItem().apply {
                // Slot times count minutes since midnight: startTime 510 and endTime 570 give a
                // timestamp of today at 08:30:00.000 in DayHelper.TIMEZONE and a quantity of 60 ×
                // 60 000 = 3 600 000 ms.
                val timestamp = Calendar.getInstance(TimeZone.getTimeZone(DayHelper.TIMEZONE)).apply {
                    set(Calendar.HOUR_OF_DAY, startTime / 60)
                    set(Calendar.MINUTE, startTime % 60)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }.time
                setTimestamp(timestamp)
                quantity = (endTime - startTime) * 60_000L
            }

            // A null id ends here; otherwise the item is saved with the current location when
            // permission is granted, or flagged when it is not.
            val id: Long? = inOutManager.insertInOutItem(item, true)
            id?.run {
                if (permissionsHelper.isPermissionGranted(permissions, false)) {
                    inOutManager.saveItemWithCurrentLocation(item.id)
                } else {
                    inOutManager.flagItem(id, true)
                }
            }
        }
    }
}
