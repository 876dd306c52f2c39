/*
 * Shows a bottom sheet where the user picks which dashboard tiles appear for the current account
 * and sets the action shortcut of the expenses, presence and timesheet tiles. When the view is
 * created, the account's default layout supplies the full tile list, and every tile missing from
 * the saved layout starts out inactive. Row clicks toggle tiles in and out of that inactive set
 * through tileClicked. On dismissal, inside one database transaction, the set is compared with the
 * stored layout, tiles are added or removed, and the layout is written back into the local account
 * config before the host is notified. Spinner choices on action rows are written to the
 * preferences at once, not at dismissal.
 */
package ch.abacus.android.abaclik3.modules.dashboard

import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.android.abaclik2.activity.account.properties.LocalAccountConfig
import ch.abacus.android.abaclik2.activity.preference.BasicPreferenceActivity
import ch.abacus.android.abaclik2.dashboard.AbaCliKTileProvider
import ch.abacus.android.abaclik2.dashboard.DashboardLayout
import ch.abacus.android.abaclik2.dashboard.DashboardLayoutManager
import ch.abacus.android.abaclik2.dashboard.DashboardTile
import ch.abacus.android.abaclik2.display.DisplayPrefs
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.modules.settings.AbacusSettings
import ch.abacus.android.abaclik3.utils.tileShortcut.TileShortcutHandler
import ch.abacus.android.lib.manager.preference.PreferenceManager
import ch.abacus.android.lib.util.DisplayUtils
import ch.abacus.android.lib.widget.IconButton
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.concurrent.atomic.AtomicBoolean
import org.koin.core.KoinComponent
import org.koin.core.inject
import org.koin.java.KoinJavaComponent

class TilePickerDialog : BottomSheetDialogFragment(), KoinComponent, Toolbar.OnMenuItemClickListener {

    /**
     * Loaded in onViewCreated for the current account; inOutTimerEnabled reads it, and while it is
     * null the presence action counts as enabled.
     */
    private var abacusSettings: AbacusSettings? = null
    /**
     * Set in onAttach; as a lateinit it throws if read before attachment, and it supplies strings,
     * colors and spinner adapters.
     */
    private lateinit var activity: AppCompatActivity
    /**
     * Kept so the same instance registered in onViewCreated can be removed again in dismiss and
     * onDismiss.
     */
    private var changeListener: PreferenceManager.ChangeListener? = null
    /**
     * The host activity when it implements Listener, otherwise null, in which case dismissal and
     * edit callbacks are skipped.
     */
    internal var listener: Listener? = null
    /**
     * Starts as the global instance and is swapped for the account-specific manager in
     * onViewCreated; spinner choices are written to whichever one is held then.
     */
    private var preferenceManager: AbaCliKPreferenceManager = KoinJavaComponent.get(AbaCliKPreferenceManager::class.java)

    private val dashboardLayoutManager by inject<DashboardLayoutManager>()
    private val accountManager by inject<AbaCliKAccountManager>()
    private val dbHelper by inject<DBHelper>()
    private val displayPrefs by inject<DisplayPrefs>()

    /**
     * Every tile of the default layout, hidden ones included, in row order; adapter positions
     * index straight into this list.
     */
    internal val allTiles = mutableListOf<DashboardTile>()
    /**
     * The subset of allTiles currently unchecked; membership tests rely on DashboardTile equality.
     */
    private val inactiveTiles = mutableListOf<DashboardTile>()

    /**
     * Only an AppCompatActivity can host the sheet, because it is shown through that activity's
     * support fragment manager under TAG; any other Context throws before anything is shown.
     */
    fun display(context: Context) {
        if (context is AppCompatActivity) {
            show(context.supportFragmentManager, TAG)
        } else {
            throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to anything but an AppCompatActivity fails at once, so later uses of activity
        // can assume the cast held.
        activity = context as? AppCompatActivity
            ?: throw IllegalArgumentException("Expecting the activity to be an instance of AppCompatActivity")
        listener = context as? Listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_tile_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        // The menu is inflated with the toolbar's own context; its save item is handled in
        // onMenuItemClick.
        MenuInflater(toolbar.context).inflate(R.menu.dialog_tile_picker_menu, toolbar.menu)
        toolbar.setOnMenuItemClickListener(this)

        abacusSettings = accountManager.getAbacusSettings(accountManager.currentAccount)
        allTiles.addAll(dashboardLayoutManager.loadDefault(accountManager.currentAccount).getTiles(true))
        // Example: the default layout holds A, B, C and D and the saved layout holds A and C, so B
        // and D end up inactive and render unchecked.
        inactiveTiles.addAll(allTiles)
        inactiveTiles.removeAll(dashboardLayoutManager.load(accountManager.currentAccount).getTiles(false))

        val recycler = view.findViewById<RecyclerView>(R.id.tiles)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = TilePickerAdapter()

        // make the whole dialog appear when opened
        recycler.post {
            // Posted so the wrapper has been measured; setting the peek height to its full height
            // opens the sheet fully instead of partly. After dismissal dialog is null and this is
            // skipped.
            dialog?.let { dialog ->
                BottomSheetBehavior.from(dialog.findViewById<View>(R.id.design_bottom_sheet))
                    .setPeekHeight(dialog.findViewById<View>(R.id.dialog_wrapper).height)
            }
        }

        // Uses the current account's preference manager when an account id exists, and falls back
        // to the manager already held when it does not.
        preferenceManager = accountManager.currentAccountId?.let { id ->
            preferenceManager.getAccount(accountManager, id)
        } ?: run {
            preferenceManager
        }

        val preferenceChangeListener =
            object : PreferenceManager.ChangeListener {
                // The flag makes a call that arrives while another call is running return at once;
                // otherwise the flag is set and cleared again.
                private val changeLock = AtomicBoolean(false)
                override fun onPreferenceChanged(key: String) {
                    if (changeLock.getAndSet(true)) {
                        return
                    }
                    changeLock.set(false)
                }
            }
        changeListener = preferenceChangeListener
        preferenceManager.addChangeListener(preferenceChangeListener)
    }

    /**
     * Flips one tile's state: an inactive tile becomes active and an active one inactive. Row
     * clicks call it once per tap, so the checkbox and this set stay in step.
     */
    internal fun tileClicked(tile: DashboardTile) {
        if (tile in inactiveTiles) {
            inactiveTiles.remove(tile)
        } else {
            inactiveTiles.add(tile)
        }
    }

    /**
     * The listener is removed here as well as in dismiss, since the sheet can also close by swipe
     * or back without passing through the fragment's dismiss.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        preferenceManager.removeChangeListener(changeListener)
        // Layout edits and the config write run in one transaction, so they are stored together.
        dbHelper.runInTransaction {
            val account = accountManager.currentAccount

            // The stored layout is reloaded here rather than reused from onViewCreated, and every
            // tile of allTiles is compared against it.
            val layout = dashboardLayoutManager.load(account)
            allTiles.forEach { tile ->
                if (tile in inactiveTiles && tile in layout.getTiles(false)) { // remove the tile
                    layout.removeTile(tile)
                    layout.trashTile(tile)
                    layout.removeGaps()
                } else if (tile !in inactiveTiles && tile !in layout.getTiles(false)) { // add the tile
                    layout.addTile(tile)
                }
            }

            val config = accountManager.getLocalConfiguration(account)
            // A config without a dashboard section gets an empty one first, so the layout can be
            // assigned.
            if (config.dashboard == null) {
                config.dashboard = LocalAccountConfig.Dashboard()
            }
            config.dashboard.layout = layout
            // Stamps the current layout version before the config is saved.
            layout.version = DashboardLayout.VERSION
            // The account is updated only when storing the local configuration reports success.
            if (accountManager.setLocalConfiguration(account, config))
                accountManager.update(account)
        }
        // The host is notified after the transaction call returns, whatever the outcome of the
        // save.
        listener?.onDismissed()
    }

    /**
     * Turns the preference's raw selectable entries into list items, passing each entry's value
     * first and its key second; a null result gives an empty list.
     */
    private fun getSimpleListItems(key: String): List<BasicPreferenceActivity.SimpleListItem> {
        return preferenceManager.getRawSelectableValues(key)?.map {
            BasicPreferenceActivity.SimpleListItem(
                it.value,
                it.key,
            )
        } ?: listOf()
    }

    /**
     * Opens a two-entry spinner (timer, none) for the timesheet tile. The dropdown opens before
     * the listener is attached, and the counter skips the first selection callback. A real choice
     * updates the row, stores true only for the timer entry, hides the spinner and detaches the
     * listener, so each opening handles one choice.
     */
    internal fun setupAndOpenTimesheetSpinner(
        spinner: TileSelectionSpinner,
        textView: TextView,
        tileButton: IconButton,
    ) {
        initSpinner(spinner, true)
        spinner.visibility = View.VISIBLE
        var check = 0

        spinner.performClick()
        spinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    // ignore the initial selection callback
                    check++
                    if (check <= 1) return
                    // Position 0 is the timer entry and 1 is none, matching the list order in
                    // initSpinner when forTimesheets is true.
                    if (position == 0) {
                        checkInMethodTimerSelected(textView, tileButton)
                    } else if (position == 1) {
                        checkInMethodNoneSelected(textView, tileButton)
                    }
                    preferenceManager.putBoolean(activity.getString(R.string.pref_key_show_timesheet_timers), position == 0)
                    spinner.visibility = View.INVISIBLE
                    spinner.onItemSelectedListener = null
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                    spinner.visibility = View.INVISIBLE
                    spinner.onItemSelectedListener = null
                }
            }
    }

    /**
     * Opens the presence spinner, whose entries come from the check-in preference. Positions are
     * mapped by index: 0 is barcode, 1 is timer and any other is none. The entries must therefore
     * come in that order. The returned preference id is then stored as the check-in method.
     */
    internal fun setupAndOpenSpinner(
        spinner: TileSelectionSpinner,
        textView: TextView,
        tileButton: IconButton,
    ) {
        initSpinner(spinner)
        spinner.visibility = View.VISIBLE
        var check = 0

        spinner.performClick()
        spinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    // ignore the initial selection callback
                    check++
                    if (check <= 1) return
                    val spinnerValue =
                        when (position) {
                            0 -> checkInMethodBarcodeSelected(textView, tileButton)
                            1 -> checkInMethodTimerSelected(textView, tileButton)
                            else -> checkInMethodNoneSelected(textView, tileButton)
                        }
                    preferenceManager.putString(activity.getString(R.string.pref_key_checkin_method), spinnerValue)
                    spinner.visibility = View.INVISIBLE
                    spinner.onItemSelectedListener = null
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                    spinner.visibility = View.INVISIBLE
                    spinner.onItemSelectedListener = null
                }
            }
    }

    /**
     * Shows the action button with the in/out icon at 24dp and sets the title to the action label
     * plus the barcode method name; it returns the preference id stored for barcode check-in.
     */
    private fun checkInMethodBarcodeSelected(
        view: TextView,
        button: IconButton,
    ): String {
        button.visibility = View.VISIBLE
        button.setIconResource(R.drawable.ic_in_out)
        button.setIconSize(DisplayUtils.dpToPx(24f).toInt())
        view.text =
            String.format(
                getString(R.string.two_placeholders_formatted),
                activity.getString(R.string.customize_tile_action_button),
                getString(R.string.checkin_method_barcode),
            )
        return getString(R.string.pref_id_checkin_method_barcode)
    }

    /**
     * Same as the barcode variant but with the play icon at 20dp and the timer label; it returns
     * the timer preference id.
     */
    private fun checkInMethodTimerSelected(
        view: TextView,
        button: IconButton,
    ): String {
        button.visibility = View.VISIBLE
        button.setIconResource(R.drawable.ic_action_play)
        button.setIconSize(DisplayUtils.dpToPx(20f).toInt())
        view.text =
            String.format(
                getString(R.string.two_placeholders_formatted),
                activity.getString(R.string.customize_tile_action_button),
                getString(R.string.checkin_method_timer),
            )
        return getString(R.string.pref_id_checkin_method_timer)
    }

    /**
     * Hides the button but keeps its space, since INVISIBLE still lays the view out, so the row
     * keeps its height; it returns the preference id for no check-in method.
     */
    private fun checkInMethodNoneSelected(
        view: TextView,
        button: IconButton,
    ): String {
        button.visibility = View.INVISIBLE
        button.setIconSize(DisplayUtils.dpToPx(24f).toInt())
        view.text =
            String.format(
                getString(R.string.two_placeholders_formatted),
                activity.getString(R.string.customize_tile_action_button),
                getString(R.string.checkin_method_none),
            )
        return getString(R.string.pref_id_checkin_method_none)
    }

    /**
     * Builds the spinner entries: a fixed timer/none pair for timesheets, or else the labels of
     * the check-in preference's selectable values.
     */
    private fun initSpinner(
        spinner: TileSelectionSpinner,
        forTimesheets: Boolean = false,
    ) {
        val adapter =
            if (forTimesheets) {
                ArrayAdapter(
                    activity,
                    android.R.layout.simple_spinner_dropdown_item,
                    arrayListOf(
                        getString(R.string.checkin_method_timer),
                        getString(R.string.checkin_method_none),
                    ),
                )
            } else {
                ArrayAdapter(
                    activity,
                    android.R.layout.simple_spinner_dropdown_item,
                    getSimpleListItems(activity.getString(R.string.pref_key_checkin_method))
                        .map { simpleListItem -> simpleListItem.label }
                        .toList(),
                )
            }
        spinner.adapter = adapter
    }

    /**
     * Removes the preference listener before the normal dismissal, which then also runs onDismiss
     * and with it the save.
     */
    override fun dismiss() {
        preferenceManager.removeChangeListener(changeListener)
        super.dismiss()
    }

    /**
     * Save only dismisses the sheet, because the layout is written in onDismiss; every item click
     * is reported as handled.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_save -> {
                dismiss()
            }
        }
        return true
    }

    /**
     * Rows map one to one to allTiles, and a row is checked when its tile is not in inactiveTiles.
     */
    private inner class TilePickerAdapter : RecyclerView.Adapter<TileViewHolder>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): TileViewHolder {
            return TileViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.dialog_tile_item, parent, false),
            )
        }

        override fun getItemCount() = allTiles.size

        override fun onBindViewHolder(
            holder: TileViewHolder,
            position: Int,
        ) {
            holder.bind(allTiles[position], allTiles[position] !in inactiveTiles)
        }
    }

    inner class TileViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val label = view.findViewById<TextView>(R.id.label)
        private val indicator = view.findViewById<ImageView>(R.id.indicator)
        internal val checkBox = view.findViewById<CheckBox>(R.id.check)
        internal val actionContainer = view.findViewById<RelativeLayout>(R.id.actionContainer)
        internal val actionButtonTitle = view.findViewById<TextView>(R.id.actionButtonTitle)
        internal val tileButton = view.findViewById<IconButton>(R.id.tileButton)
        private val cardView = view.findViewById<CardView>(R.id.cardView)
        internal val spinner: TileSelectionSpinner = view.findViewById(R.id.spinner)

        init {
            // The checkbox itself ignores touches, so only the row click changes it, and
            // tileClicked always runs alongside the visual toggle.
            checkBox.isClickable = false
            view.setOnClickListener {
                // The tile is toggled before the label lookup, so tiles without a label still
                // switch state; they just skip the action-row logic below.
                tileClicked(allTiles[bindingAdapterPosition])
                checkBox.isChecked = !checkBox.isChecked
                val labelId = AbaCliKTileProvider.LABELS[allTiles[bindingAdapterPosition].id] ?: return@setOnClickListener

                // The action row follows the checkbox only for expenses, for presence while the
                // in/out timer is enabled, and for timesheets; since && binds tighter than ||, the
                // timer check applies only to presence. Tiles are told apart by comparing resolved
                // label strings.
                if (itemView.resources.getString(labelId) == itemView.resources.getString(R.string.tile_expenses) ||
                    itemView.resources.getString(labelId) == itemView.resources.getString(R.string.tile_presence) && inOutTimerEnabled() ||
                    itemView.resources.getString(labelId) == itemView.resources.getString(R.string.tile_timesheets)
                ) {
                    if (checkBox.isChecked) {
                        actionContainer.visibility = View.VISIBLE
                    } else {
                        actionContainer.visibility = View.GONE
                    }
                }
            }
        }

        /**
         * Returns false only when settings are loaded and project in/out is READONLY; in every
         * other case, including missing settings, it returns true.
         */
        fun inOutTimerEnabled(): Boolean {
            abacusSettings?.let { if (it.getProjInOut(null) == AbacusSettings.ProjInOut.READONLY) return false }
            return true
        }

        /**
         * Rows are recycled, so the action row is hidden first and then shown again only for the
         * tiles below that qualify.
         */
        fun bind(
            tile: DashboardTile,
            enabled: Boolean,
        ) {
            checkBox.isChecked = enabled
            actionContainer.visibility = View.GONE
            AbaCliKTileProvider.LABELS[tile.id]?.let { labelId ->
                label.text = itemView.resources.getString(labelId)
                when (itemView.resources.getString(labelId)) {
                    itemView.resources.getString(R.string.tile_expenses) -> {
                        // Only ever set to VISIBLE here. The row is hidden at the start of bind
                        // and toggled by the click handler.
                        if (enabled)
                            actionContainer.visibility = View.VISIBLE
                        cardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.expenses_accent))
                        // The title combines the action label with the name of the expenses
                        // shortcut now selected for this tile.
                        actionButtonTitle.text = String.format(
                            getString(R.string.two_placeholders_formatted),
                            activity.getString(R.string.customize_tile_action_button),
                            TileShortcutHandler.getCurrentlySelectedShortcutTitle(
                                accountManager,
                                tile,
                                dbHelper, activity
                            ),
                        )
                        // The host is told which tile to edit before the sheet is dismissed, and
                        // that dismissal also saves the tile selection.
                        actionContainer.setOnClickListener {
                            listener?.onEditActionClicked(tile)
                            dismiss()
                        }
                    }
                    itemView.resources.getString(R.string.tile_presence) -> {
                        if (enabled && inOutTimerEnabled())
                            actionContainer.visibility = View.VISIBLE
                        cardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.in_out_accent))

                        actionContainer.setOnClickListener {
                            setupAndOpenSpinner(spinner, actionButtonTitle, tileButton)
                        }

                        // The initial title and icon follow the display preferences: the scanner
                        // takes priority over the timer, and the timer over none.
                        if (displayPrefs.showInOutScanner()) {
                            checkInMethodBarcodeSelected(actionButtonTitle, tileButton)
                        } else if (displayPrefs.showInOutTimer()) {
                            checkInMethodTimerSelected(actionButtonTitle, tileButton)
                        } else {
                            checkInMethodNoneSelected(actionButtonTitle, tileButton)
                        }
                    }
                    itemView.resources.getString(R.string.tile_timesheets) -> {
                        if (enabled)
                            actionContainer.visibility = View.VISIBLE
                        cardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.timesheets_accent))

                        actionContainer.setOnClickListener {
                            setupAndOpenTimesheetSpinner(spinner, actionButtonTitle, tileButton)
                        }

                        // The timesheet title shows the timer when timesheet timers are enabled
                        // and none otherwise.
                        if (displayPrefs.showTimesheetTimer()) {
                            checkInMethodTimerSelected(actionButtonTitle, tileButton)
                        } else {
                            checkInMethodNoneSelected(actionButtonTitle, tileButton)
                        }
                    }
                    else -> actionContainer.visibility = View.GONE
                }
            }
            // Tints the colored indicator only for tiles that have a color entry; others keep
            // whatever tint the recycled view last had.
            AbaCliKTileProvider.COLORS[tile.id]?.let {
                indicator.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(itemView.context, it))
            }
        }
    }

    /**
     * Implemented by the host activity to learn when the sheet has closed and saved, and which
     * tile's action the user wants to edit.
     */
    interface Listener {
        fun onDismissed()
        fun onEditActionClicked(tile: DashboardTile)
    }

    companion object {
        /**
         * Fragment tag used when display shows the sheet.
         */
        const val TAG = "TilePickerDialog"
    }
}
