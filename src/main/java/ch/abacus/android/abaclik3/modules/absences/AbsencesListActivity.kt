/*
 * Shows the current account's absences in a list, lets the user open, add or delete entries, and
 * keeps the list in step with background syncs. onCreate builds the binding, toolbar, adapter and
 * add button from the account's settings. onStart and onStop tie EventBus registration to the
 * visible lifetime, so sync results reach the screen only while it is shown. Each resume and each
 * deletion reloads the adapter and asks RefreshDataManager to sync. A SYNC_ABSENCES event then
 * reloads the list and stops the pull-to-refresh spinner, and a DOWNLOAD_SETTINGS event rereads
 * the settings and re-evaluates the add button.
 */
package ch.abacus.android.abaclik3.modules.absences

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.core.KoinComponent
import org.koin.core.inject
import ch.abacus.abaclik3.databinding.ActivityAbsencesListBinding
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.data.AbsenceItem
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.android.abaclik3.modules.settings.AbacusSettings
import ch.abacus.android.abaclik3.utils.BouncyRecyclerViewUtils
import ch.abacus.android.abaclik3.utils.initTransitionReceivingActivity
import ch.abacus.android.abainbox.util.ViewUtil
import ch.abacus.android.lib.util.android.ViewUtils
import java.util.concurrent.TimeUnit

class AbsencesListActivity : AppCompatActivity(), KoinComponent, AbsencesListAdapter.OnActionListener {

    private lateinit var binding: ActivityAbsencesListBinding

    private val absencesManager: AbsencesManager by inject()
    private val refreshDataManager: RefreshDataManager by inject()
    private val eventBus: EventBus by inject()
    private val accountManager: AbaCliKAccountManager by inject()

    private var absencesListAdapter: AbsencesListAdapter? = null
    private var abacusSettings: AbacusSettings? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The exit callback pairs with the container-transform launches below; turning off the
        // overlay makes shared elements draw inside the window during the transition.
        setExitSharedElementCallback(MaterialContainerTransformSharedElementCallback())
        window.sharedElementsUseOverlay = false

        initViewBinding()
        setContentView(binding.root)
        initTransitionReceivingActivity(this, R.id.coordinatorLayoutAbsencesList)

        // Settings are read once here and may be null; they are read again only when a
        // DOWNLOAD_SETTINGS event arrives.
        abacusSettings = accountManager.getAbacusSettings(accountManager.getCurrentAccount())

        setupToolbar()
        setupRecyclerView()
        setListeners()
        setFabVisibility()
    }

    private fun initViewBinding() {
        binding = ActivityAbsencesListBinding.inflate(layoutInflater)
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with unregister in onStop, so each start/stop cycle registers
        // exactly once; EventBus rejects a second registration of the same subscriber.
        eventBus.register(this)
    }

    override fun onStop() {
        super.onStop()
        eventBus.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        absencesListAdapter?.updateList()
        // onStart runs before onResume, so the subscriber is already registered when this sync
        // reports back through onSyncEvent.
        refreshDataManager.syncAbsenceItems(this, null, null)
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, which lets the handler change views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncEvent(call: RefreshDataManager.API_CALL) {
        when (call) {
            RefreshDataManager.API_CALL.SYNC_ABSENCES       -> {
                absencesListAdapter?.updateList()
                binding.pullToRefresh.isRefreshing = false
            }

            RefreshDataManager.API_CALL.DOWNLOAD_SETTINGS   -> {
                abacusSettings = accountManager.getAbacusSettings(accountManager.getCurrentAccount())
                setFabVisibility()
            }

            else                                            -> {
                // N/A
            }
        }
    }

    //region UI
    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun setupRecyclerView() {
        // The adapter keeps the settings object passed here; later settings downloads update only
        // the add button, not the adapter.
        absencesListAdapter = AbsencesListAdapter(this, binding.txtEmptyView, abacusSettings, this)

        binding.absencesList.run {
            layoutManager = LinearLayoutManager(this@AbsencesListActivity)
            setHasFixedSize(true)
            adapter = absencesListAdapter

            BouncyRecyclerViewUtils().setupBouncyRecyclerView(this)
        }
    }

    private fun setListeners() {
        binding.addFab.setOnClickListener {
            launchAddAbsencesActivity()
        }

        binding.pullToRefresh.setOnRefreshListener {
            syncData()
        }
    }

    private fun setFabVisibility() {
        binding.addFab.visibility =
            if (isModifyAllowed()) View.VISIBLE
            else View.GONE
    }

    /**
     * Returns true only when settings exist and isAbsencesModify(true) yields true; with no
     * settings loaded, the add button stays hidden.
     */
    private fun isModifyAllowed(): Boolean {
        if (abacusSettings != null) {
            val isAbsencesModifyAllowed = abacusSettings!!.isAbsencesModify(true)!!
            if (isAbsencesModifyAllowed) {
                return true
            }
        }
        return false
    }

    /**
     * Only REMOTE_PROCESSED items open the details screen. Any other status, or a null status,
     * falls through to the add screen with the item and the tapped view.
     */
    override fun onItemClicked(absence: AbsenceItem, view: View) {
        absence.statusEnum?.let {
            when (it) {
                Item.Status.REMOTE_PROCESSED -> {
                    launchDetailsAbsenceActivity(absence, view)
                    return
                }

                else                         -> {
                    // N/A
                }
            }
        }
        launchAddAbsencesActivity(absence, view)
    }

    /**
     * Deletion marks the item deleted and FLAGGED, stores it through the manager, redraws the list
     * at once, and then starts a sync.
     */
    override fun onItemDelete(absence: AbsenceItem) {
        absence.setDeleted(true)
        absence.statusEnum = Item.Status.FLAGGED
        absencesManager.updateAbsenceItem(absence)
        absencesListAdapter?.updateList()
        refreshDataManager.syncAbsenceItems(this, null, null)
    }

    /**
     * The pull gesture relies on the SYNC_ABSENCES event to stop the spinner; the delayed task
     * below covers the case where no event comes.
     */
    private fun syncData() {
        refreshDataManager.syncAbsenceItems(this, null, null)

        // stop the refresh indicator even if no sync event arrives
        Handler(Looper.getMainLooper()).postDelayed({
            // Runs 10 000 ms after the pull, even if the event already cleared the spinner;
            // setting false twice has no further effect.
            binding.pullToRefresh.isRefreshing = false
        }, TimeUnit.SECONDS.toMillis(10))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home  -> {
                onBackPressed()
            }

            R.id.action_add    -> {
                launchAddAbsencesActivity()
            }

            else               -> {
                // N/A
            }
        }

        // Both handled and unhandled items return the superclass result instead of true.
        return super.onOptionsItemSelected(item)
    }
    //endregion

    //region Navigation
    private fun launchAddAbsencesActivity(item: AbsenceItem? = null,
                                          view: View? = null) = AbsenceAddActivity.startActivity(this, item, view)

    private fun launchDetailsAbsenceActivity(item: AbsenceItem,
                                             view: View) = AbsenceDetailsActivity.startActivity(this, item, view)

    /**
     * Back skips the default handling and goes straight to finish, so the go-back transition below
     * also applies to the back key.
     */
    override fun onBackPressed() = finish()

    override fun finish() {
        super.finish()
        // The go-back transition and keyboard hiding run after super.finish on every finish path,
        // including the toolbar Up button.
        ViewUtil.applyTransitionsGoBack(this)
        ViewUtils.hideSoftInput(this)
    }
    //endregion

    companion object {
        fun startActivity(context: Context) = context.startActivity(makeIntent(context))

        /**
         * The intent carries no extras; the screen loads everything from the injected managers.
         */
        fun makeIntent(context: Context): Intent = Intent(context, AbsencesListActivity::class.java)
    }
}
