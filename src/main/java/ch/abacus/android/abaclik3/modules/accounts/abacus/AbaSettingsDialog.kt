/*
 * Shows one account's settings as a key/value list in a bottom sheet, with a search field and a
 * refresh button. newInstance puts the account id in the fragment arguments, and onCreate reads it
 * back. onViewCreated binds the views and loads the stored settings. Each text change, and each
 * DOWNLOAD_SETTINGS event, rebuilds the filtered, sorted list that the adapter reads. The bottom
 * sheet behavior is only obtained in onStart, so the search field's focus handling relies on
 * onStart having run first.
 */
package ch.abacus.android.abaclik3.modules.accounts.abacus

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.helpers.AfterTextChangedWatcher
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.android.abaclik3.libs.ui.UIUtils
import ch.abacus.android.abaclik3.modules.settings.AbacusSetting
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Instances are meant to come from newInstance, so the account id travels in the fragment
 * arguments, which are kept when the fragment is recreated.
 */
class AbaSettingsDialog constructor() : BottomSheetDialogFragment(), KoinComponent {

    /**
     * These are injected through Koin lazily, so each is resolved on first use rather than at
     * construction.
     */
    private val accountManager: AbaCliKAccountManager by inject()
    private val refreshDataManager: RefreshDataManager by inject()
    private val eventBus: EventBus by inject()
    private val dbHelper: DBHelper by inject()

    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: TextView
    private lateinit var textFilterLayout: TextInputLayout
    private lateinit var textFilter: TextInputEditText
    private lateinit var refreshButton: ImageView

    private lateinit var behavior: BottomSheetBehavior<*>

    /**
     * The adapter keeps no list of its own; it reads the outer settings field on every bind and
     * count.
     */
    private val adapter = EnumeratorAdapter()

    /**
     * One animation instance is shared by the click handler and startDownloadAnimation, so
     * clearAnimation stops it wherever it was started.
     */
    private var anim: RotateAnimation = UIUtils.getRotateAnimation() // animation for refresh button

    /**
     * Replaced on each refresh tap. It is cancelled by the settings event, by its own task, or by
     * the next tap.
     */
    private var refreshTimer: Timer? = null

    /**
     * Zero selects the peek height from R.dimen.lookup_peek_height; any other value is used
     * directly as the peek height in pixels.
     */
    private var reducedSize: Int = 0

    /**
     * Stays null when the fragment has no arguments, and loadSettings then does nothing.
     */
    private var accountId: Long? = null

    /**
     * allSettings holds everything loaded for the account; settings is the filtered, key-sorted
     * subset currently shown.
     */
    private var allSettings: List<AbacusSetting> = listOf()
    private var settings: List<AbacusSetting> = listOf()

    private fun getArgs(id: Long) = Bundle().apply {
        putLong(EXTRA_ACCOUNT_ID, id)
    }

    private fun putArgs(args: Bundle?) {
        // A null bundle gives null. A bundle without the key gives 0, because Bundle.getLong
        // defaults to 0.
        accountId = args?.getLong(EXTRA_ACCOUNT_ID)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs in onCreate so the id is set before onViewCreated calls loadSettings.
        putArgs(arguments)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return LayoutInflater.from(context).inflate(R.layout.dialog_settings, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        refViews(view)
        initRecyclerView()
        initTextFilter()
        initRefreshButton()

        loadSettings()
    }

    override fun onStart() {
        super.onStart()
        // The dialog's bottom sheet frame is looked up here, after super.onStart, instead of in
        // onViewCreated.
        initBottomSheetBehavior()
        // Registration lasts only from onStart to onStop, so refresh events arriving while the
        // dialog is stopped are not seen.
        eventBus.register(this)
    }

    override fun onStop() {
        super.onStop()
        eventBus.unregister(this)
    }

    /**
     * Delivered on the main thread, so the list and animation updates below run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncEvent(call: RefreshDataManager.API_CALL) {
        // Only the settings download matters here; every other API_CALL value is ignored.
        when (call) {
            RefreshDataManager.API_CALL.DOWNLOAD_SETTINGS -> {
                loadSettings()
                // stop refresh process
                stopDownloadAnimation()
                // Cancelling the timer keeps its fallback task from firing after the refresh has
                // already finished.
                refreshTimer?.cancel()
            }
            else -> {}
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Public
    // ---------------------------------------------------------------------------------------------

    fun display(context: Context?) {
        // Any other context, including null, throws instead of showing the dialog.
        if (context is AppCompatActivity)
            this.show(context.supportFragmentManager, TAG)
        else
            throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
    }

    // ---------------------------------------------------------------------------------------------
    // Private
    // ---------------------------------------------------------------------------------------------

    private fun refViews(view: View) {
        recyclerView = view.findViewById(R.id.lst_settings)
        emptyView = view.findViewById(R.id.empty_view)
        textFilterLayout = view.findViewById(R.id.txt_layout)
        textFilter = view.findViewById(R.id.txt_filter)
        refreshButton = view.findViewById(R.id.refresh_button)
    }

    private fun initRecyclerView() {
        recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = this@AbaSettingsDialog.adapter
        }
    }

    private fun initBottomSheetBehavior() {
        // If the dialog or its frame is missing, behavior is not set and the focus listener cannot
        // use it.
        dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.let {
            // get bottom sheet behaviour to control searchview focus
            behavior = BottomSheetBehavior.from(it)
            if (reducedSize != 0) {
                behavior.peekHeight = reducedSize
            } else
                behavior.peekHeight = resources.getDimensionPixelSize(R.dimen.lookup_peek_height)
        }
    }

    private fun initTextFilter() {
        textFilterLayout.apply {
            setHint(R.string.search_setting)
        }

        textFilter.apply {
            addTextChangedListener(AfterTextChangedWatcher(object : AfterTextChangedWatcher.AfterTextChangedListener {
                override fun textChanged(s: String) {
                    handleFilterAction()
                }
            }))

            // Gaining focus expands the sheet and sets the peek height to 0. Losing focus restores
            // the peek height before collapsing, so the sheet collapses to that height.
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    behavior.peekHeight = 0
                } else {
                    behavior.peekHeight = if (reducedSize != 0) reducedSize else resources.getDimensionPixelSize(R.dimen.lookup_peek_height)
                    behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }
        }
    }

    private fun initRefreshButton() {
        // A tap starts a fetch and arms a seven-second timer. If no DOWNLOAD_SETTINGS event
        // arrives in that time, the timer stops the spinner.
        refreshButton.setOnClickListener {
            refreshButton.apply {
                setAnimation(anim)
                startAnimation(anim)
            }
            fetchSettings()
            // The previous timer is cancelled so only one fallback is pending at a time.
            refreshTimer?.cancel()
            refreshTimer = Timer()
            refreshTimer?.schedule(object : TimerTask() {
                override fun run() {
                    // The task cancels its own timer so the Timer thread ends. It then posts to
                    // the view, because the task runs off the main thread.
                    refreshTimer?.cancel()
                    refreshButton.post { stopDownloadAnimation() }
                }
            }, TimeUnit.SECONDS.toMillis(7))

        }
    }

    private fun fetchSettings() {
        // The fetch and the animation only start while the fragment is attached to an activity.
        activity?.let {
            refreshDataManager.fetchSettings(it)
            startDownloadAnimation()
        }
    }

    private fun startDownloadAnimation() {
        refreshButton.apply {
            setAnimation(anim)
            startAnimation(anim)
        }
    }

    private fun stopDownloadAnimation() {
        refreshButton.clearAnimation()
    }

    private fun handleFilterAction() {
        val filteredSettings = filterSettings()
        refreshSettings(filteredSettings)
    }

    private fun filterSettings(): List<AbacusSetting> {

        val filtered = mutableListOf<AbacusSetting>()

        // The match is a case-insensitive substring test on the key against the trimmed filter
        // text. An empty filter matches every key. For example, " url " becomes "url" and matches
        // "ServerURL".
        allSettings.forEach { setting ->
            if (setting.key.contains(textFilter.text.toString().trim(), true))
                filtered.add(setting)
        }

        // The result is sorted by key, so the shown order does not depend on the stored order.
        return filtered.sortedBy { it.key }
    }

    private fun loadSettings() {
        accountId?.let { accountId ->
            dbHelper.getAccountToId(accountId)?.let { account ->
                allSettings = accountManager.getAbacusSettings(account).settings
                // The current filter text is applied again, so a reload keeps what the user typed.
                handleFilterAction()
            }
        }
    }

    private fun refreshSettings(settings: List<AbacusSetting>) {
        this.settings = settings
        // The whole list is replaced, so the adapter is told that everything changed.
        adapter.notifyDataSetChanged()
        // The empty view appears both when nothing matches the filter and when the account has no
        // settings.
        emptyView.visibility = if (this.settings.isEmpty()) View.VISIBLE else View.GONE
    }

    // ---------------------------------------------------------------------------------------------
    // Adapters
    // ---------------------------------------------------------------------------------------------

    private inner class EnumeratorAdapter : RecyclerView.Adapter<SettingViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingViewHolder {
            return SettingViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.dialog_settings_item,
                    parent, false
                )
            )
        }

        override fun onBindViewHolder(holder: SettingViewHolder, position: Int) {
            // position indexes the outer settings list, which getItemCount also measures.
            holder.bind(settings[position])
        }

        override fun getItemCount(): Int = settings.size
    }

    private inner class SettingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val keyText: TextView = itemView.findViewById(R.id.key_text)
        private val valueText: TextView = itemView.findViewById(R.id.value_text)

        fun bind(setting: AbacusSetting) {
            keyText.text = setting.key
            // A null value is shown as empty text.
            valueText.text = setting.value ?: ""
        }
    }

    companion object {
        const val TAG = "AbaSettingsDialog"
        private const val EXTRA_ACCOUNT_ID = "accountId"

        /**
         * Putting the id into the arguments means onCreate can read it again after the fragment is
         * recreated.
         */
        fun newInstance(accountId: Long) = AbaSettingsDialog().apply {
            arguments = getArgs(accountId)
        }
    }
}
