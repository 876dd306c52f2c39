/*
 * Shows a bottom sheet that lets the user pick one enumerator of the types named by an
 * EnumeratorFilter, or create a new one from the typed text. Entries are loaded from the local
 * database through ItemManager, optionally narrowed to entries whose START and END properties are
 * constrained, then narrowed again by the search field. The adapter reads the resulting list.
 * Pressing refresh asks RefreshDataManager to download the matching type; the EventBus event it
 * posts triggers a reload from the database and stops the spinning icon. The filter and layout are
 * set only through newInstance, so a dialog built with the no-argument constructor closes itself
 * in onCreate.
 */
package ch.abacus.android.abaclik3.libs.ui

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
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.android.abaclik2.activity.item.filter.EnumeratorFilter
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.EnumeratorHelper
import ch.abacus.android.abaclik2.manager.ItemManager
import ch.abacus.android.abaclik2.persistence.Ordering
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.helpers.AfterTextChangedWatcher
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager.API_CALL
import ch.abacus.android.abaclik3.libs.helpers.propertyConstraints.PropertyConstraint
import ch.abacus.android.abaclik3.libs.helpers.propertyConstraints.PropertyConstraintManager
import ch.abacus.android.abaclik3.utils.themeColor
import ch.abacus.android.lib.util.StringUtils
import ch.abacus.android.lib.util.TextUtils2
import ch.abacus.android.persistence.Order
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.common.primitives.Longs
import java.util.EnumSet
import java.util.Timer
import java.util.concurrent.atomic.AtomicInteger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Bottom-sheet picker whose state lives in two lists: allEnumerators holds what was loaded, and
 * enumerators holds the text-filtered subset the adapter shows.
 */
class AbaEnumeratorDialog : BottomSheetDialogFragment, KoinComponent {

    /**
     * Receives the user's choice. A tap on an existing row calls enumeratorSelected. A tap on the
     * synthetic create row calls createAndSelectEnumerator with an unsaved Enumerator carrying
     * only the trimmed search text as its label.
     */
    interface EnumeratorListener {
        fun enumeratorSelected(enumerator: Enumerator)
        fun createAndSelectEnumerator(enumerator: Enumerator)
    }

    /**
     * DEFAULT shows grouped rows under title headers. TAGS shows a flat list of tag rows, hides
     * the restriction card and switches the expense-type hint to the tags hint.
     */
    enum class Layout {
        DEFAULT, TAGS
    }

    private lateinit var emptyView: TextView
    private lateinit var textFilter: TextInputEditText
    private lateinit var textFilterLayout: TextInputLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var behavior: BottomSheetBehavior<*>
    internal lateinit var refreshButton: ImageView
    private lateinit var restrictionsContainer: CardView
    private lateinit var restrictionsText: TextView
    private lateinit var restrictionsRemove: ImageView

    internal val accountManager: AbaCliKAccountManager by inject()
    internal val itemManager: ItemManager by inject()
    private val enumeratorHelper: EnumeratorHelper by inject()
    internal val refreshDataManager: RefreshDataManager by inject()
    private val propertyConstraintManager: PropertyConstraintManager by inject()
    internal val dbHelper: DBHelper by inject()
    private val eventBus: EventBus by inject()
    /**
     * Inner adapter, so it reads the dialog's enumerators list, showCreateItem flag and layout
     * directly instead of holding its own copy.
     */
    private val adapter = EnumeratorAdapter()
    internal var anim: RotateAnimation = UIUtils.getRotateAnimation()
    internal var listener: EnumeratorListener? = null
    /**
     * Full result of the last database load, after the timesheet narrowing; filterEnumerators
     * always starts from this list.
     */
    private var allEnumerators: List<Enumerator> = ArrayList()
    /**
     * Subset of allEnumerators that matches the search text. Title rows (id == null) are always
     * kept; the adapter indexes into this list.
     */
    private var enumerators: List<Enumerator> = ArrayList()
    /**
     * When nonzero, this overrides the peek height taken from R.dimen.lookup_peek_height, both on
     * start and when the search field loses focus.
     */
    private var reducedSize = 0
    /**
     * True means the adapter shows one extra row at position 0 offering to create an enumerator
     * from the search text. It is recomputed only when allowCreation is set.
     */
    internal var showCreateItem = false
    /**
     * Cancelled once a download event for an enumerator type arrives in onSyncEvent.
     */
    internal var refreshTimer: Timer? = null
    /**
     * Left uninitialised by the no-argument constructor; onCreate checks isInitialized and
     * dismisses the dialog in that case.
     */
    internal lateinit var enumeratorFilter: EnumeratorFilter
    /**
     * Like enumeratorFilter, this is assigned only when the private constructor receives a
     * non-null value.
     */
    private lateinit var layout: Layout

    /**
     * When null, the default layout sorts case-insensitive ascending, while the tags layout passes
     * a null default order to ItemManager.
     */
    private val ordering: Ordering?
    private val initialSelectionId: Long?
    private val timesheetFilter: Boolean
    /**
     * Enables the create row in filterEnumerators.
     */
    private val allowCreation: Boolean

    /**
     * Used when the framework recreates the fragment. Filter and layout stay unset here, which
     * makes onCreate dismiss the restored dialog.
     */
    constructor() : this(null, null, false, null, false, null)

    /**
     * Null filter or layout leaves the matching lateinit property unassigned rather than storing
     * null.
     */
    private constructor(enumeratorFilter: EnumeratorFilter?, ordering: Ordering?, allowCreation: Boolean, initialSelectionId: Long?, timesheetFilter: Boolean, layout: Layout?) {
        this.ordering = ordering
        this.allowCreation = allowCreation
        this.initialSelectionId = initialSelectionId
        this.timesheetFilter = timesheetFilter
        if (enumeratorFilter != null) {
            this.enumeratorFilter = enumeratorFilter
        }
        if (layout != null) {
            this.layout = layout
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A listener already given through setListener wins. Otherwise the host is used if it
        // implements EnumeratorListener.
        if (context is EnumeratorListener && listener == null) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Guards every later step, because most of them read enumeratorFilter and would throw on
        // an uninitialised lateinit.
        if (!this::enumeratorFilter.isInitialized) {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Call this before the dialog attaches to keep onAttach from replacing the listener with the
     * host activity.
     */
    fun setListener(listener: EnumeratorListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.dialog_enumerators, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views must be looked up first, because every following init step writes to them.
        refViews(view)
        initRecyclerView()
        initTextFilter()
        initRefreshButton()
        // Runs before the first load so the load sees the filter after pruneIneffectiveCriteria
        // has run on it.
        initRestrictions()
        loadEnumeratorsFromDb()
        // A filter with a parent starts a download at once. performClick goes through the listener
        // installed by initRefreshButton, so that call has to come earlier.
        enumeratorFilter.parent?.let {
            refreshButton.performClick()
        }
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart rather than onViewCreated because the dialog's design_bottom_sheet
        // container is looked up on the dialog window here.
        initBottomSheetBehavior()
        // Registered only between onStart and onStop, so download events that arrive while the
        // dialog is stopped are missed until the next manual refresh.
        eventBus.register(this)
    }

    override fun onStop() {
        super.onStop()
        eventBus.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncEvent(call: RefreshDataManager.API_CALL) {
        // Every listed download reloads, whichever enumerator type the dialog shows. Other API
        // calls are ignored.
        when (call) {
            API_CALL.DOWNLOAD_ABSENCE_TYPES,
            API_CALL.DOWNLOAD_PROJECTS,
            API_CALL.DOWNLOAD_TRIP_EXPENSE_TYPES,
            API_CALL.DOWNLOAD_EXPENSE_TYPES,
            API_CALL.DOWNLOAD_ACTIVITY_TYPES,
            API_CALL.DOWNLOAD_FOLDERS,
            API_CALL.DOWNLOAD_MCG,
            API_CALL.DOWNLOAD_COUNTRIES,
            API_CALL.DOWNLOAD_WORK_PACKAGES,
            API_CALL.DOWNLOAD_TARIFFS,
            API_CALL.DOWNLOAD_CURRENCIES -> {
                // The fresh rows are read from the database, re-filtered with the current search
                // text, and then the spinner stops.
                loadEnumeratorsFromDb()
                stopDownloadAnimation()
                refreshTimer?.cancel()
            }
            else -> {}
        }
    }

    /**
     * Shows the dialog under TAG on the activity's support fragment manager.
     */
    fun display(context: Context) {
        if (context is AppCompatActivity) {
            // Skips showing when a dialog with the same tag is already present or the manager is
            // destroyed, which prevents stacked duplicates and a show on a dead manager.
            if (context.supportFragmentManager.findFragmentByTag(TAG) == null && !context.supportFragmentManager.isDestroyed) {
                show(context.supportFragmentManager, TAG)
            }
        } else {
            // Any non-AppCompatActivity context, including a wrapped one, is rejected.
            throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
        }
    }

    private fun refViews(view: View) {
        recyclerView = view.findViewById(R.id.lst_enumerators)
        emptyView = view.findViewById(R.id.empty_view)
        textFilterLayout = view.findViewById(R.id.txt_filter_layout)
        textFilter = view.findViewById(R.id.txt_filter)
        refreshButton = view.findViewById(R.id.refresh_button)
        restrictionsContainer = view.findViewById(R.id.restrictions_container)
        restrictionsText = view.findViewById(R.id.txt_restrictions)
        restrictionsRemove = view.findViewById(R.id.btn_restrictions_clear)
    }

    private fun initRecyclerView() {
        // Fixed size is allowed because rows change only through notifyDataSetChanged, not through
        // the RecyclerView resizing itself.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    /**
     * Stores the sheet behavior that the focus listener later reads. It stays unset if the dialog
     * or its design_bottom_sheet view is missing.
     */
    private fun initBottomSheetBehavior() {
        if (dialog != null) {
            val bottomSheet: FrameLayout? = dialog!!.findViewById(R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                behavior = BottomSheetBehavior.from<FrameLayout>(bottomSheet)
                if (reducedSize != 0) {
                    behavior.peekHeight = reducedSize
                } else {
                    behavior.peekHeight = resources.getDimensionPixelSize(R.dimen.lookup_peek_height)
                }
            }
        }
    }

    private fun initTextFilter() {
        // Picks the hint string from the first enumerator type in the filter.
        textFilterLayout.hint = getString(setHintForFilter())
        // Each text change re-runs the filter and rebinds the whole list.
        textFilter.addTextChangedListener(AfterTextChangedWatcher(object : AfterTextChangedWatcher.AfterTextChangedListener {
            override fun textChanged(text: String?) {
                handleFilterAction()
            }
        }))
        textFilter.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    // Typing expands the sheet; losing focus sets the peek height again.
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    behavior.peekHeight = 0
                } else {
                    // Restores the same peek height chosen in initBottomSheetBehavior before
                    // collapsing.
                    behavior.peekHeight = if (reducedSize != 0) reducedSize else resources.getDimensionPixelSize(R.dimen.lookup_peek_height)
                    behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }
        }
    }

    private fun setHintForFilter(): Int {
        // first() throws on an empty set, so the filter must name at least one type. With several
        // types, only the first decides the hint.
        when (enumeratorFilter.enumerationsAsSet.first()) {
            Enumerator.Type.PROJECT -> return R.string.search_project
            Enumerator.Type.ACTIVITY_TYPE -> return R.string.search_activity_type
            // Expense types share the type with tags, so the layout decides which hint to use.
            Enumerator.Type.EXPENSE_TYPE -> when (layout) {
                Layout.TAGS -> return R.string.search_tags
                else -> return R.string.search_expense_type
            }
            Enumerator.Type.TRIP_EXPENSE_TYPE -> return R.string.search_trip_expense_type
            Enumerator.Type.FOLDER -> return R.string.search_folder
            Enumerator.Type.WORK_PACKAGE -> return R.string.search_work_package
            Enumerator.Type.COUNTRY -> return R.string.search_country
            Enumerator.Type.TARIFF -> return R.string.search_tariff
            else -> {
            }
        }
        // Reached for any type without a dedicated hint, such as currency or absence type.
        return R.string.app_search
    }

    private fun initRefreshButton() {
        refreshButton.setOnClickListener {
            fetchEnumerators()
        }
        // Local accounts hide the refresh button. Its click listener is still set, so the
        // parent-triggered performClick in onViewCreated can still run.
        if (AbaCliKAccountManager.isLocalAccount(accountManager.currentAccount)) {
            refreshButton.visibility = View.GONE
        }
    }

    private fun initRestrictions() {
        val daoSession = dbHelper.daoSession
        // Runs on the filter object itself before restrictingEnumerators is read, so the card
        // reflects the pruned criteria.
        EnumeratorFilter.pruneIneffectiveCriteria(daoSession, enumeratorFilter)
        val restrictingEnumerators = enumeratorFilter.restrictingEnumerators

        // The card appears only for ABACUS accounts in the default layout with at least one
        // restricting id.
        if (restrictingEnumerators == null || restrictingEnumerators.isEmpty()
                || accountManager.currentAccount?.typeEnum != AbaCliKAccount.Type.ABACUS
                || layout == Layout.TAGS) {
            restrictionsContainer.visibility = View.GONE
        } else {
            val label = StringBuilder()
            // With one id the label reads ": Name". With two, it becomes ":" followed by a newline
            // and bullet before each name. The same prefix is handed to StringUtils.implode with
            // the id list.
            val prefix = if (restrictingEnumerators.size > 1) "\n\u2022 " else ""
            label.append(":").append(if (prefix.isEmpty()) " " else "").append(prefix)
            StringUtils.implode(label, Longs.asList(*restrictingEnumerators), prefix,
                    object : StringUtils.Appender<Long> {
                        override fun append(builder: StringBuilder, id: Long) {
                            // An id with no matching database row appends nothing, leaving only
                            // the surrounding prefix text.
                            val enumerator = dbHelper.getEnumeratorToId(id)
                            if (enumerator != null) {
                                builder.append(enumerator.label)
                            }
                        }
                    })
            restrictionsText.text = getString(R.string.filter_enumerator_restriction, label)
            restrictionsRemove.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Clearing mutates the shared filter and then reloads, so the list widens at
                    // once and the card hides.
                    enumeratorFilter.clearRestrictingEnumerators()
                    loadEnumeratorsFromDb()
                    restrictionsContainer.visibility = View.GONE
                }
            })
        }
    }

    private fun loadEnumeratorsFromDb() {
        // The when covers both Layout values, so allEnumerators is always reassigned.
        allEnumerators = when (layout) {
            Layout.DEFAULT -> getEnumeratorsForDefaultLayout()
            Layout.TAGS -> getEnumeratorsForTagsLayout()
        }

        // Keeps only entries whose START and END constraints are both not NONE. A missing
        // constraint entry yields null, which also differs from NONE and so counts as constrained.
        if (timesheetFilter) {
            val timeSheetOnlyEnumerators: MutableList<Enumerator> = mutableListOf()
            for (enumerator in allEnumerators) {
                val constraints = propertyConstraintManager.getPropertyConstraints(enumerator)
                val startConstraint = constraints[PropertyConstraintManager.Property.START]?.constraint != PropertyConstraint.Constraint.NONE
                val endConstraint = constraints[PropertyConstraintManager.Property.END]?.constraint != PropertyConstraint.Constraint.NONE
                // Example: START = NONE, END = anything gives false and the entry is dropped.
                // START and END both non-NONE gives true and the entry is kept.
                val timeSheetOnly = startConstraint && endConstraint
                if (timeSheetOnly)
                    timeSheetOnlyEnumerators.add(enumerator)
            }
            allEnumerators = timeSheetOnlyEnumerators
        }

        // Re-applies the current search text so a reload keeps the user's filter.
        handleFilterAction()
    }

    private fun getEnumeratorsForDefaultLayout(): List<Enumerator> {
        val filter = enumeratorFilter
        // Builds a fresh Ordering on each call when none was supplied.
        val ordering = this.ordering ?: Ordering().apply { setDefaultOrder(Order.ASC_CI) }

        // The result holds several lists. This method treats list 0 as most recently used, list 1
        // as the account's entries and list 2, when present, as local entries.
        val suggestionEnumerators = itemManager.getEnumeratorsWithSuggestions(filter, ordering, ItemManager.SuggestionType.MOST_RECENTLY_USED, 3, AtomicInteger(1))

        val cleanEnumerators: MutableList<Enumerator> = arrayListOf()

        // Each section is led by a header row: a bare Enumerator with only a label and a null id.
        // The adapter and filterEnumerators recognise headers by that null id.
        if (suggestionEnumerators.getListSize(0) > 0) {
            cleanEnumerators.add(Enumerator().apply { label = context?.getString(R.string.label_most_recently_used) })
            cleanEnumerators.addAll(suggestionEnumerators.getList(0))
        }

        if (suggestionEnumerators.getListSize(1) > 0) {
            // Category headers are used only when the filter names exactly one type and it is
            // EXPENSE_TYPE or TARIFF.
            val withAccountTitle = if (enumeratorFilter.enumerationsAsSet.size == 1) {
                val testIntersectionSet = EnumSet.of(Enumerator.Type.EXPENSE_TYPE, Enumerator.Type.TARIFF)
                val sourceSet = enumeratorFilter.enumerationsAsSet
                testIntersectionSet.containsAll(sourceSet)
            } else false

            if (withAccountTitle) {
                // Starting from the empty string means the first entry gets a header unless its
                // categoryLabel is also empty. A null categoryLabel differs from it and gets a
                // header with a null label.
                var lastCategoryLabel: String? = ""
                for (enumerator in suggestionEnumerators.getList(1)) {
                    // A header is inserted whenever the category changes from the previous entry.
                    // Example: categories A, A, B give header A, two rows, header B, one row. A
                    // category that reappears later gets a second header.
                    if (enumerator.categoryLabel != lastCategoryLabel) {
                        lastCategoryLabel = enumerator.categoryLabel
                        cleanEnumerators.add(Enumerator().apply { label = enumerator.categoryLabel })
                    }
                    cleanEnumerators.add(enumerator)
                }

            } else {
                // Otherwise a single header names the account kind: the ABACUS label for ABACUS
                // accounts, and the other label for every other or missing account.
                cleanEnumerators.add(Enumerator().apply {
                    label = if (accountManager.currentAccount?.typeEnum?.equals(AbaCliKAccount.Type.ABACUS) == true) context?.getString(R.string.label_abacus)
                    else context?.getString(R.string.label_abaninja)
                })
                cleanEnumerators.addAll(suggestionEnumerators.getList(1))
            }
        }

        // The size check keeps getListSize(2) from reading past the end when only two lists come
        // back.
        if (suggestionEnumerators.lists.size > 2 && suggestionEnumerators.getListSize(2) > 0) {
            cleanEnumerators.add(Enumerator().apply { label = context?.getString(R.string.label_local) })
            cleanEnumerators.addAll(suggestionEnumerators.getList(2))
        }

        return cleanEnumerators

    }

    /**
     * Tags are returned ungrouped, with no header rows, so every row in this layout is a real
     * entry.
     */
    private fun getEnumeratorsForTagsLayout(): List<Enumerator> {
        val filter = enumeratorFilter
        return itemManager.getEnumerators(filter, ordering?.defaultOrder)
    }

    internal fun fetchEnumerators() {
        // Resolves the parent id to its database row. The result stays null when the filter has no
        // parent or the row is missing.
        val parent = enumeratorFilter.parent?.let { dbHelper.getEnumeratorToId(it) }

        // Only the first type in the filter is downloaded. The spinner starts only when the
        // fragment still has an activity, since each fetch needs it.
        when (enumeratorFilter.enumerationsAsSet.first()) {
            Enumerator.Type.PROJECT -> {
                activity?.let {
                    refreshDataManager.fetchProjects(it, parent)
                    startDownloadAnimation()
                }
            }
            Enumerator.Type.ACTIVITY_TYPE -> {
                activity?.let {
                    refreshDataManager.fetchActivityTypes(it, parent)
                    startDownloadAnimation()
                }
            }
            Enumerator.Type.WORK_PACKAGE -> {
                activity?.let {
                    refreshDataManager.fetchWorkPackages(it, parent)
                    startDownloadAnimation()
                }
            }
            Enumerator.Type.EXPENSE_TYPE -> {
                activity?.let {
                    refreshDataManager.fetchExpenseTypes(it, parent)
                    startDownloadAnimation()
                }
            }
            Enumerator.Type.TRIP_EXPENSE_TYPE -> {
                activity?.let {
                    refreshDataManager.fetchTripExpenseTypes(it, parent)
                    startDownloadAnimation()
                }
            }
            Enumerator.Type.FOLDER -> {
                activity?.let {
                    refreshDataManager.fetchFolders(it, parent)
                    startDownloadAnimation()
                }
            }
            Enumerator.Type.MCG -> {
                activity?.let {
                    refreshDataManager.fetchMerchantCodeGroups(it, parent)
                    startDownloadAnimation()
                }
            }
            Enumerator.Type.COUNTRY -> {
                activity?.let {
                    refreshDataManager.fetchCountries(it, parent)
                    startDownloadAnimation()
                }
            }
            Enumerator.Type.TARIFF -> {
                activity?.let {
                    refreshDataManager.fetchTariffs(it, parent)
                    startDownloadAnimation()
                }
            }
            Enumerator.Type.ABSENCE_TYPE -> {
                activity?.let {
                    refreshDataManager.fetchAbsenceTypes(it, parent)
                    startDownloadAnimation()
                }
            }
            // Currency downloads take no parent.
            Enumerator.Type.CURRENCY -> {
                activity?.let {
                    refreshDataManager.fetchCurrencies(it)
                    startDownloadAnimation()
                }
            }
            else -> {
            }
        }
    }

    /**
     * The animation is assigned as well as started, so clearAnimation in stopDownloadAnimation can
     * remove it.
     */
    private fun startDownloadAnimation() {
        refreshButton.animation = anim
        refreshButton.startAnimation(anim)
    }

    /**
     * Also called when a matching download event arrives in onSyncEvent.
     */
    internal fun stopDownloadAnimation() {
        refreshButton.clearAnimation()
    }

    /**
     * Always filters allEnumerators and then rebinds, so showCreateItem is updated before the
     * adapter counts rows.
     */
    private fun handleFilterAction() {
        refreshEnumerators(filterEnumerators())
    }

    private fun filterEnumerators(): List<Enumerator> {
        if (allowCreation) {
            // Exact, case-insensitive match on the raw text, which is not trimmed here, unlike the
            // search term below.
            val found = allEnumerators.firstOrNull { it.label?.equals(textFilter.text.toString(), true) == true }
            // Example: labels contain only "Travel". Typing "tr" gives no exact match and length
            // 2, so the create row shows. Typing "travel" matches and hides it. A single character
            // never shows it.
            showCreateItem = found == null && (textFilter.text?.length ?: 0) > 1
        }

        // A row stays when its display label or remoteId contains the trimmed term, ignoring case.
        // Header rows with a null id always stay, even when none of their entries do.
        return allEnumerators.filter {
            val searchTerm = textFilter.text.toString().trim()
            (it.label != null && EnumeratorHelper.getLabel(it, context).contains(searchTerm, true)) ||
                    it.remoteId?.contains(searchTerm, true) == true ||
                    it.id == null
        }
    }

    /**
     * notifyDataSetChanged rebinds every row, because positions shift when the create row appears
     * or disappears.
     */
    private fun refreshEnumerators(enumerators: List<Enumerator>) {
        this.enumerators = enumerators
        adapter.notifyDataSetChanged()
        // The empty text stays hidden while the create row is shown, even with no matches. Header
        // rows count as entries, so the empty text does not show while any header remains.
        emptyView.visibility = if (enumerators.isEmpty() && !showCreateItem) View.VISIBLE else View.GONE
    }

    /**
     * The view type is chosen per position from the enumerator's id and the create-row flag.
     */
    private inner class EnumeratorAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val TYPE_ENUMERATOR = 1
        private var TYPE_TITLE = 0
        private val TYPE_TAGS = 2

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Titles and tags get their own layouts. Every other view type, including the create
            // row, uses the standard enumerator row.
            return if (viewType == TYPE_TITLE) {
                val view = layoutInflater.inflate(R.layout.dialog_enumerators_title_item, parent, false)
                TitleViewHolder(view)
            } else if (viewType == TYPE_TAGS) {
                val view = layoutInflater.inflate(R.layout.dialog_enumerators_tags_item, parent, false)
                TagsViewHolder(view)
            } else {
                val view = layoutInflater.inflate(R.layout.dialog_enumerators_item, parent, false)
                EnumeratorViewHolder(view)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The create item, when shown, occupies the first row
            val enumeratorPosition = if (showCreateItem) position - 1 else position
            val enumerator: Enumerator
            // Example: with the create row shown, position 0 binds a new Enumerator labelled with
            // the trimmed search text, and position 3 binds enumerators[2].
            if (position == 0 && showCreateItem) {
                enumerator = Enumerator()
                enumerator.setLabel(textFilter.text.toString().trim())
            } else {
                enumerator = enumerators[enumeratorPosition]
            }
            // The holder cast must agree with getItemViewType. A null id outside the create row
            // means a TitleViewHolder.
            when (layout) {
                AbaEnumeratorDialog.Layout.DEFAULT ->
                    if (enumerator.id == null && (position != 0 || !showCreateItem)) {
                        (holder as TitleViewHolder).bind(enumerator)
                    } else {
                        (holder as EnumeratorViewHolder).bind(enumerator)
                    }
                AbaEnumeratorDialog.Layout.TAGS -> (holder as TagsViewHolder).bind(enumerator)
            }
        }

        override fun getItemCount(): Int {
            // One extra row when the create row is shown.
            return enumerators.size + (if (showCreateItem) 1 else 0)
        }

        /**
         * Uses the same position shift as onBindViewHolder, so both pick the same enumerator for a
         * given row.
         */
        override fun getItemViewType(position: Int): Int {
            val enumeratorPosition = if (showCreateItem) position - 1 else position
            return when (layout) {
                AbaEnumeratorDialog.Layout.DEFAULT ->
                    if (position == 0 && showCreateItem || enumerators[enumeratorPosition].id != null) {
                        TYPE_ENUMERATOR
                    } else {
                        TYPE_TITLE
                    }
                AbaEnumeratorDialog.Layout.TAGS -> TYPE_TAGS
            }
        }
    }

    /**
     * Plain header row that shows only the label.
     */
    private class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleText: TextView

        init {
            titleText = itemView.findViewById(R.id.title_text)
        }

        fun bind(enumerator: Enumerator) {
            titleText.text = enumerator.label
        }
    }

    /**
     * Inner class so it can reach the dialog's listener, managers, showCreateItem and
     * initialSelectionId.
     */
    inner class EnumeratorViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val dialog get() = this@AbaEnumeratorDialog
        private val mainText: TextView = itemView.findViewById(R.id.main_text)
        private val subText: TextView = itemView.findViewById(R.id.sub_text)
        private val subTextUnit: TextView = itemView.findViewById(R.id.sub_text_unit)

        fun bind(enumerator: Enumerator) {
            val primaryLabel: String
            // The create row wraps the typed label in the create-enumerator string. Other rows use
            // EnumeratorHelper's display label.
            primaryLabel = if (showCreateItem && adapterPosition == 0) {
                getString(R.string.create_enumerator_with_label, enumerator.label)
            } else {
                EnumeratorHelper.getLabel(enumerator, getContext())
            }
            // When a linked enumerator resolves, it supplies the secondary text, type and unit in
            // place of the row's own enumerator.
            val linkedActivity = enumeratorHelper.resolveLink(enumerator, accountManager.currentAccount)
            val linkedActivityLabel: String?
            if (linkedActivity != null) {
                linkedActivityLabel = linkedActivity.let { TextUtils2.coalesceNonBlank(it.label, it.secondaryLabel) }
            } else {
                linkedActivityLabel = enumerator.let { TextUtils2.coalesceNonBlank(it.secondaryLabel) }
            }

            // Falls back to the row's own enumerator when nothing is linked.
            val resolvedEnumerator = linkedActivity ?: enumerator
            val enumeratorType = resolvedEnumerator.typeEnum
            var secondaryLabel = linkedActivityLabel
            subText.setText(TextUtils2.coalesceNonBlank(resolvedEnumerator.remoteCustomId))

            // Projects and activity types with no secondary label show their remoteId instead.
            if (secondaryLabel == null && enumeratorType != null) {
                when (enumeratorType) {
                    Enumerator.Type.PROJECT, Enumerator.Type.ACTIVITY_TYPE -> secondaryLabel = TextUtils2.coalesceNonBlank(secondaryLabel, resolvedEnumerator.remoteId)
                    else -> { }
                }
            }

            // Currencies show their own remoteId as the unit. For other types, a currency unit
            // from ItemManager is dropped, so only a non-currency unit is shown.
            val unit = if (enumeratorType == Enumerator.Type.CURRENCY)
                ch.abacus.android.data.Unit(ch.abacus.android.data.Unit.Type.CURRENCY, resolvedEnumerator.remoteId)
            else itemManager.getUnit(resolvedEnumerator).takeIf { it?.type != ch.abacus.android.data.Unit.Type.CURRENCY }

            mainText.setText(primaryLabel)
            subText.setText(secondaryLabel)
            subTextUnit.setText(unit?.label)

            context?.let {
                // Highlights the row whose id equals initialSelectionId. The create row has a null
                // id.
                if (enumerator.id == initialSelectionId) {
                    mainText.setTextColor(it.themeColor(R.attr.colorAccent))
                    subText.setTextColor(it.themeColor(R.attr.colorAccent))
                    subTextUnit.setTextColor(it.themeColor(R.attr.colorAccent))
                    itemView.setBackgroundColor(it.themeColor(R.attr.colorOnBackground))
                } else {
                    // Colors and background are reset explicitly because RecyclerView reuses
                    // holders that may have been highlighted before.
                    mainText.setTextColor(ContextCompat.getColor(it, R.color.charcoal_grey))
                    subText.setTextColor(ContextCompat.getColor(it, R.color.steel))
                    subTextUnit.setTextColor(ContextCompat.getColor(it, R.color.steel))
                    itemView.setBackgroundResource(0)
                }
            }

            // The create-row check is made at click time through adapterPosition, then the dialog
            // closes after notifying the listener.
            view.setOnClickListener {
                if (showCreateItem && adapterPosition == 0) {
                    listener?.createAndSelectEnumerator(enumerator)
                } else {
                    listener?.enumeratorSelected(enumerator)
                }
                dismiss()
            }
        }
    }

    /**
     * Tag chip row that always reports a plain selection; tags have no create path.
     */
    inner class TagsViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val dialog get() = this@AbaEnumeratorDialog
        private val mainText: TextView = itemView.findViewById(R.id.main_text)

        fun bind(enumerator: Enumerator) {
            mainText.setText(enumerator.label)

            context?.let {
                if (enumerator.id == initialSelectionId) {
                    mainText.setTextColor(it.themeColor(R.attr.colorAccent))
                    // Tints the existing background drawable, so the tag item layout must give
                    // main_text a background.
                    mainText.background.setTint(it.themeColor(R.attr.colorOnBackground))
                } else {
                    mainText.setTextColor(ContextCompat.getColor(it, R.color.content_text_primary))
                    mainText.background.setTint(ContextCompat.getColor(it, R.color.pale_grey))
                }
            }

            // Notifies the listener, if one is set, and closes the dialog in both cases.
            view.setOnClickListener {
                listener?.enumeratorSelected(enumerator)
                dismiss()
            }
        }
    }

    companion object {
        const val TAG = "AbaEnumeratorDialog"

        /**
         * The only way to set the filter and layout, which onCreate and the load path require.
         * allowCreation defaults to false.
         */
        fun newInstance(enumeratorFilter: EnumeratorFilter, ordering: Ordering?, allowCreation: Boolean = false, initialSelectionId: Long, timesheetFilter: Boolean, layout: Layout): AbaEnumeratorDialog {
            return AbaEnumeratorDialog(enumeratorFilter, ordering, allowCreation, initialSelectionId, timesheetFilter, layout)
        }
    }
}
