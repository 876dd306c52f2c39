/*
 * A bottom-sheet picker that narrows a delegate's items by the typed filter and reports a tapped
 * item to a listener. The Builder sets the delegate, listener, theme, hint, refresh flag and
 * debounce handler, and display then shows the sheet on an AppCompatActivity. Typing goes through
 * the debounce handler, whose debounced callback runs handleFilterAction; that method asks the
 * delegate for matches, stores them in suggestions and refreshes the adapter and the empty view.
 * The refresh button reloads contacts or products through RefreshDataManager and then filters
 * again. The adapter and the view holders both read the shared suggestions list.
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
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.helpers.AfterTextChangedWatcher
import ch.abacus.android.abaclik3.libs.helpers.DebounceHandler
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.android.abaclik3.modules.expenses.ContactPickerDelegate
import ch.abacus.android.abaclik3.modules.expenses.ProductPickerDelegate
import ch.abacus.android.abaclik3.utils.AbaUtils
import ch.abacus.android.abaclik3.utils.themeColor
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Implementing DebounceHandler.Callback lets build pass the dialog itself to its DebounceHandler,
 * which later calls debounced.
 */
class AbaLookupDialog : BottomSheetDialogFragment(), DebounceHandler.Callback, KoinComponent {

    /**
     * @param themeReference: Theme reference, if not provided it will use the default theme of AbaLookupDialog
     * @param hintRes: String resource for filter hint, if not provided the dialog will use "Lookup" text as hint
     * @param initialSelectionId: The initial selected item if any
     * @param isRefresh: If refresh button should be displayed or not
     */
    val daoSession: DaoSession by inject()
    /**
     * Zero means the default style is kept, because onCreate only calls setStyle for non-zero
     * values.
     */
    private var themeReference: Int = 0
    private lateinit var delegate: LookupDataDelegate
    private lateinit var filterText: TextInputEditText
    private lateinit var emptyView: TextView
    private lateinit var behavior: BottomSheetBehavior<*>
    private lateinit var filterTextLayout: TextInputLayout
    private var listener: LookupListener? = null
    /**
     * Peek height in pixels; zero falls back to the lookup_peek_height dimension both in onStart
     * and when the filter loses focus.
     */
    private var reducedSize: Int = 0
    private lateinit var debounceHandler: DebounceHandler
    private var hintRes: Int = 0
    /**
     * Filled from the delegate in onCreate; bind compares each item's itemId against it to
     * highlight the current choice.
     */
    private var initialSelectionId: Long = 0

    private var isRefresh: Boolean = false
    private lateinit var refreshButton: ImageView
    /**
     * One animation instance is reused for every refresh click; stopAnimation clears it from the
     * button.
     */
    private var anim: RotateAnimation = UIUtils.getRotateAnimation()

    /**
     * The current filter result. It is replaced as a whole in handleFilterAction, and the adapter
     * reads its size, item types and items by position.
     */
    private var suggestions: List<LookupListItemModel> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style has to be set here, because the dialog it applies to is only created after
        // onCreate.
        if (themeReference != 0) {
            setStyle(DialogFragment.STYLE_NORMAL, themeReference)
        }
        // delegate is lateinit, so it is read only when set; a sheet the system recreates skips
        // this step and is dismissed in onViewCreated.
        if (::delegate.isInitialized) {
            initialSelectionId = delegate.initialSelection
        }
        super.onCreate(savedInstanceState)
    }

    val modules: Array<Any> = arrayOf()

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {

            // design_bottom_sheet is the Material container that carries the BottomSheetBehavior.
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout?
            //if bottomSheet is null, return
            if (bottomSheet != null) {
                val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
                if (reducedSize != 0) {
                    bottomSheetBehavior.peekHeight = reducedSize
                } else {
                    bottomSheetBehavior.peekHeight = resources.getDimensionPixelSize(R.dimen.lookup_peek_height)
                }
                // Stored for the filter's focus listener, which changes the state and peek height
                // when the field gains or loses focus.
                behavior = bottomSheetBehavior
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Not attached here; the fragment adds the returned view itself.
        return LayoutInflater.from(context).inflate(R.layout.dialog_lookup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A sheet the system recreates has no delegate, as the Builder never ran, so it closes.
        if (!::delegate.isInitialized) return dismiss()
        val suggestionList = view.findViewById<RecyclerView>(R.id.lst_suggestions)
        suggestionList.layoutManager = LinearLayoutManager(context)
        suggestionList.adapter = adapter

        emptyView = view.findViewById(R.id.empty_view)
        filterText = view.findViewById(R.id.txt_filter)

        // Every edit is debounced, so filtering runs only when the DebounceHandler calls
        // debounced.
        filterText.addTextChangedListener(AfterTextChangedWatcher(object : AfterTextChangedWatcher.AfterTextChangedListener {
            override fun textChanged(s: String) {
                this@AbaLookupDialog.textChanged(true)
            }
        }))

        filterText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                //Set the peek height to 0, to make the view expanded to full height when the text field gets focus
                behavior.peekHeight = 0
            } else {
                // The peek height is restored before collapsing, with the same fallback as
                // onStart, because focusing the field set it to 0.
                behavior.peekHeight = if (reducedSize != 0) reducedSize else resources.getDimensionPixelSize(R.dimen.lookup_peek_height)
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        filterTextLayout = view.findViewById(R.id.txt_layout)
        // The Builder defaults to app_lookup, so the layout's own hint stays only when a caller
        // passes 0.
        if (hintRes != 0) {
            filterTextLayout.hint = getString(hintRes)
        }

        refreshButton = view.findViewById(R.id.refresh_button)
        // Each click restarts the spin and picks the fetch by the delegate's runtime type; the two
        // checks are independent.
        refreshButton.setOnClickListener {
            refreshButton.animation = anim
            refreshButton.startAnimation(anim)
            // For fetching new contact list using refresh button
            if (delegate is ContactPickerDelegate) {
                fetchContactList()
            }
            if (delegate is ProductPickerDelegate) {
                fetchProducts()
            }
        }
        refreshButton.visibility = if (isRefresh) View.VISIBLE else View.GONE
        // Filters at once with the current, normally empty, text so the list is filled without
        // waiting for the debounce.
        textChanged(false)

        // When refresh is enabled and the first filter found nothing, the refresh path runs once
        // without a tap.
        if (isRefresh && adapter.itemCount <= 0) {
            refreshButton.performClick()
        }
    }

    private fun stopAnimation() {
        refreshButton.clearAnimation()
    }

    private fun fetchProducts() {
        // With no attached activity, no fetch is started.
        activity?.let {
            refreshDataManager.fetchProductServices(it, productRefreshListener)
        }
    }

    /**
     * On success the product delegate reloads and the list is filtered again with the current
     * text. On a false result the keyboard is hidden and an error is shown, and the spin always
     * stops.
     */
    private val productRefreshListener = object : AbstractExecutionListener<Boolean>() {
        override fun onExecutionFinished(result: Boolean) {
            if (result) {
                (delegate as? ProductPickerDelegate)?.reload()
                handleFilterAction()
            } else {
                view?.let {
                    AbaUtils.hideKeyboardFromView(it)
                    AbaNotification.showNotificationError(it, R.string.refresh_failed)
                }
            }
            stopAnimation()
        }

        override fun onExecutionFailed(e: Throwable) {
            super.onExecutionFailed(e)
            // UI work is skipped once the view is gone; on this path the animation is also cleared
            // only while the view exists.
            view?.let {
                AbaUtils.hideKeyboardFromView(it)
                AbaNotification.showNotificationError(it, R.string.refresh_failed)
                stopAnimation()
            }
        }
    }

    private val refreshDataManager: RefreshDataManager by inject()

    private fun fetchContactList() {
        activity?.let {
            refreshDataManager.fetchAddresses( it, addressRefreshListener)
        }
    }

    /**
     * Same flow as productRefreshListener, but for contacts; an exception here shows the message
     * through showNotification instead of showNotificationError.
     */
    private val addressRefreshListener = object : AbstractExecutionListener<Boolean>() {
        override fun onExecutionFinished(result: Boolean) {
            if (result) {
                (delegate as? ContactPickerDelegate)?.reload()
                handleFilterAction()
            } else {
                view?.let {
                    AbaUtils.hideKeyboardFromView(it)
                    AbaNotification.showNotificationError(it, R.string.refresh_failed)
                }
            }
            stopAnimation()
        }

        override fun onExecutionFailed(e: Throwable) {
            super.onExecutionFailed(e)
            view?.let {
                AbaUtils.hideKeyboardFromView(it)
                AbaNotification.showNotification(it, R.string.refresh_failed)
                stopAnimation()
            }
        }
    }

    /**
     * True for typing and false for the first fill; both paths end in handleFilterAction.
     */
    private fun textChanged(debounce: Boolean) {
        if (debounce) {
            debounceHandler.trigger()
        } else {
            handleFilterAction()
        }
    }

    /**
     * The text is trimmed before it reaches the delegate, so "  ab " is filtered as "ab". The
     * whole list is swapped, so the adapter gets a full notifyDataSetChanged, and the empty view
     * shows only when nothing matched.
     */
    private fun handleFilterAction() {
        val filterString = filterText.text.toString()
        suggestions = delegate.filterWith(filterString.trim())
        adapter.notifyDataSetChanged()
        emptyView.visibility = if (suggestions.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Called by the DebounceHandler once the typing has settled.
     */
    override fun debounced() {
        this.handleFilterAction()
    }

    private val adapter = LookupAdapter()

    /**
     * The view type is the item's ItemType ordinal and is mapped back with values()[viewType].
     * NORMAL items use the delegate's itemLayout and every other type uses the divider layout.
     */
    private inner class LookupAdapter : RecyclerView.Adapter<LookupViewHolder>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): LookupViewHolder {
            val inflater = LayoutInflater.from(context)
            val view =
                if (ItemType.values()[viewType] == ItemType.NORMAL) {
                    inflater.inflate(delegate.itemLayout, parent, false)
                } else {
                    inflater.inflate(R.layout.dialog_lookup_divider, parent, false)
                }
            return LookupViewHolder(view)
        }

        override fun onBindViewHolder(holder: LookupViewHolder, position: Int) {
            holder.bind(suggestions[position])
        }

        override fun getItemCount(): Int = suggestions.size
        override fun getItemViewType(position: Int): Int {
            return suggestions[position].itemType.ordinal
        }
    }

    inner class LookupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Declared non-null, so every layout this holder inflates needs a main_text view; the
         * sub-text views are nullable and may be absent.
         */
        private val mainText: TextView = itemView.findViewById(R.id.main_text)
        private val subText: TextView? = itemView.findViewById(R.id.sub_text)
        private val subTextUnit: TextView? = itemView.findViewById(R.id.sub_text_unit)

        fun bind(model: LookupListItemModel) {
            if (model.itemType == ItemType.NORMAL) {

                itemView.setOnClickListener {
                    // The position is read at click time, so the item comes from the current
                    // suggestions even after the list has changed; NO_POSITION means the row is
                    // being removed.
                    val position = adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        // A null listener skips the report, but the sheet is still dismissed.
                        listener?.itemSelected(position, suggestions[position])
                        dialog?.dismiss()
                    }
                }
            } else {
                // Holders are recycled, so a divider must drop any click listener left from a
                // NORMAL item.
                itemView.setOnClickListener(null)
            }

            context?.let {
                // Both branches set every color and the background, so a recycled holder never
                // keeps an old highlight.
                if (model.itemId == initialSelectionId) {
                    mainText.setTextColor(it.themeColor(R.attr.colorAccent))
                    subText?.setTextColor(it.themeColor(R.attr.colorAccent))
                    subTextUnit?.setTextColor(it.themeColor(R.attr.colorAccent))
                    itemView.setBackgroundColor(it.themeColor(R.attr.colorOnBackground))
                } else {
                    mainText.setTextColor(ContextCompat.getColor(it, R.color.charcoal_grey))
                    subText?.setTextColor(ContextCompat.getColor(it, R.color.steel))
                    subTextUnit?.setTextColor(ContextCompat.getColor(it, R.color.steel))
                    itemView.setBackgroundResource(0)
                }
            }

            // A blank main text hides the view instead of showing empty space.
            if (!model.mainText.isBlank()) {
                mainText.text = model.mainText
                mainText.visibility = View.VISIBLE
            } else {
                mainText.visibility = View.GONE
            }

            if (model.subText.isNullOrBlank()) {
                subText?.visibility = View.GONE
            } else {
                subText?.text = model.subText
                subText?.visibility = View.VISIBLE
            }

            if (model.unit.isNullOrBlank()) {
                subTextUnit?.visibility = View.GONE
            } else {
                subTextUnit?.text = model.unit
                subTextUnit?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Defaults: theme 0, the app_lookup hint, no refresh button and a debounce value of 0.
     */
    class Builder {

        private var theme: Int = 0
        private var hintRes: Int = R.string.app_lookup
        private var delegate: LookupDataDelegate
        private var listener: LookupListener? = null
        private var isRefresh = false
        private var debounce: Long = 0

        constructor(delegate: LookupDataDelegate) {
            this.delegate = delegate
            // A delegate that also implements LookupListener becomes the listener; otherwise taps
            // only dismiss the sheet.
            if (delegate is LookupListener) {
                this.listener = delegate
            }
        }

        /**
         * The explicit listener is used as given, even when it is null.
         */
        constructor(delegate: LookupDataDelegate, listener: LookupListener?) {
            this.delegate = delegate
            this.listener = listener
        }

        fun setHint(hintRes: Int): Builder {
            this.hintRes = hintRes
            return this
        }

        fun setTheme(theme: Int): Builder {
            this.theme = theme
            return this
        }

        fun setIsRefresh(isRefresh: Boolean): Builder {
            this.isRefresh = isRefresh
            return this
        }

        /**
         * delegate, listener and debounceHandler are assigned only here, so the dialog has to be
         * created through the Builder; one the system recreates without them closes itself.
         */
        fun build() = AbaLookupDialog().apply {
            this.themeReference = this@Builder.theme
            this.hintRes = this@Builder.hintRes
            this.isRefresh = this@Builder.isRefresh
            this.delegate = this@Builder.delegate
            this.listener = this@Builder.listener
            this.debounceHandler = DebounceHandler(
                debounce,
                this
            )
        }
    }

    override fun onStop() {
        // The keyboard is hidden before stopping so it does not stay open after the sheet is gone.
        AbaUtils.hideKeyboardFromView(view)
        super.onStop()
    }

    fun display(context: Context?) {
        // Only an AppCompatActivity supplies the needed supportFragmentManager. Any other context,
        // null included, throws IllegalArgumentException.
        if (context is AppCompatActivity) {
            show(context.supportFragmentManager, TAG)
            return
        }
        throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
    }

    companion object {
        /**
         * Used as the fragment tag when the sheet is shown.
         */
        const val TAG = "AbaLookupDialog"
    }
}
