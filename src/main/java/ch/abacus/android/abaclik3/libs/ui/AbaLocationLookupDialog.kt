/*
 * A bottom sheet lets the user pick a place. In DEFAULT mode, typed text is debounced and sent to
 * Geo as a place search, and up to two leading rows offer a search near the current location or
 * near the receipt's location. Choosing one of those rows switches to a nearby mode. There,
 * category buttons ask Geo for nearby places of a type, and the text field filters those results
 * locally. Geo callbacks fill the place lists, and each update rebuilds listModel, which the inner
 * adapter reads. Picking a real place asks Geo to resolve its id, and onPlaceFound hands the
 * result to the listener and dismisses.
 */
package ch.abacus.android.abaclik3.libs.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.forEach
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.data.EntityItem
import ch.abacus.android.abaclik3.libs.helpers.AfterTextChangedWatcher
import ch.abacus.android.abaclik3.libs.helpers.DebounceHandler
import ch.abacus.android.abaclik3.libs.helpers.Geo
import ch.abacus.android.abaclik3.libs.helpers.GooglePlace
import ch.abacus.android.abaclik3.libs.helpers.NearbyType
import ch.abacus.android.abaclik3.libs.helpers.OnLocationListener
import ch.abacus.android.abaclik3.utils.AbaUtils

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText

import java.util.Locale

// TODO implement support for state restore and orientation change (save values in a viewModel)
class AbaLocationLookupDialog(
    var themeReference: Int = R.style.AbaBottomSheetDialog,
    private var receiptPlace: EntityItem? = null
) : BottomSheetDialogFragment(), DebounceHandler.Callback, OnLocationListener {

    /**
     * The adapter reads listModel directly, so refreshModel must replace listModel before it
     * notifies.
     */
    private val adapter = LookupAdapter()
    /**
     * textChanged triggers this only in DEFAULT mode, and its debounced callback runs
     * handleFilterAction.
     */
    private val debounceHandler = DebounceHandler(250, this)
    /**
     * Created in onStart only when a context is present; categoryClicked, handleFilterAction and
     * listItemSelected use it, so they must not run before onStart.
     */
    private lateinit var geo: Geo

    /**
     * Unfiltered result of the last nearby request; filterNearby derives filteredPlaces from it.
     */
    private var allNearbyPlaces = emptyList<GooglePlace>()
    private var allSuggestedPlaces = emptyList<GooglePlace>()
    /**
     * Rows shown in the nearby modes; listItemSelected indexes it with the adapter position, so it
     * must match listModel in those modes.
     */
    private var filteredPlaces = emptyList<GooglePlace>()
    /**
     * Set by the nearest-location lookup or by Geo's current-place update; when it has
     * coordinates, DEFAULT mode shows a "search near" row first.
     */
    private var currentPlace: EntityItem? = null
    private var listModel = emptyList<ListItemModel>()
    private var mode = LocationLookupMode.DEFAULT
    private lateinit var filterText: TextInputEditText
    private lateinit var behavior: BottomSheetBehavior<*>
    /**
     * Custom peek height in pixels; 0 means the lookup_peek_height dimension is used instead.
     */
    private var reducedSize = 0
    private lateinit var typesPanel: ViewGroup
    private lateinit var typesScroll: View
    /**
     * Set only when the attached context implements LookupLocationListener; otherwise a found
     * place is dropped and the dialog just closes.
     */
    private var listener: LookupLocationListener? = null

    /**
     * Needs an AppCompatActivity to reach its supportFragmentManager; any other context throws
     * IllegalArgumentException.
     */
    fun display(context: Context) {
        if (context !is AppCompatActivity)
            throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
        show(context.supportFragmentManager, TAG)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LookupLocationListener)
            listener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A themeReference of 0 keeps the fragment's default style; otherwise setStyle runs before
        // super.onCreate.
        themeReference.let {
            if (it != 0)
                setStyle(STYLE_NORMAL, it)
        }
        super.onCreate(savedInstanceState)

        // A receipt place missing latitude, longitude or address is discarded, so the receipt row
        // and NEAR_RECEIPT mode are only offered with complete data.
        if (receiptPlace?.coords?.latitude == null ||
            receiptPlace?.coords?.longitude == null ||
            receiptPlace?.address == null
        )
            receiptPlace = null
    }

    override fun onStart() {
        super.onStart()

        // A new Geo is built and registered on every start, so location callbacks resume after the
        // dialog returns to the foreground.
        context?.let {
            geo = Geo(it)
            geo.setOnLocationListener(this)
            geo.init()
        }

        refreshModel()
        // design_bottom_sheet is the container view of the Material bottom sheet dialog; dialog!!
        // relies on the dialog existing once super.onStart has run.
        behavior = BottomSheetBehavior.from(dialog!!.findViewById(R.id.design_bottom_sheet))
        if (reducedSize != 0) {
            behavior.peekHeight = reducedSize
        } else {
            behavior.peekHeight = resources.getDimensionPixelSize(R.dimen.lookup_peek_height)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflated without attaching, as the fragment adds the view itself.
        return inflater.inflate(R.layout.dialog_location_lookup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.lst_suggestions)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter

        // Category buttons
        typesPanel = view.findViewById(R.id.types_panel)
        typesScroll = view.findViewById(R.id.types_scroll)
        // Every child of types_panel is cast to ImageView, so a child of another type would throw
        // ClassCastException.
        typesPanel.forEach { v -> (v as ImageView).setOnClickListener { categoryClicked(it as ImageView) } }

        // on each change of the text inside the field
        filterText = view.findViewById(R.id.txt_filter)
        filterText.addTextChangedListener(
            AfterTextChangedWatcher(
                object : AfterTextChangedWatcher.AfterTextChangedListener {
                    override fun textChanged(s: String) {
                        this@AbaLocationLookupDialog.textChanged()
                    }
                })
        )

        filterText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // On vide pour afficher la totalité de la liste
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                // A peek height of 0 lets the sheet show the whole list while typing; losing
                // focus sets it again.
                behavior.peekHeight = 0
            } else {
                // Restores the same peek height onStart chooses, then collapses the sheet back to
                // it.
                behavior.peekHeight = if (reducedSize != 0) reducedSize else resources.getDimensionPixelSize(R.dimen.lookup_peek_height)
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        // Runs one search for the initial text; in DEFAULT mode that is a debounced getPlaces with
        // an empty query.
        textChanged()
    }

    /**
     * Marks only the tapped button as selected. Ids missing from CATEGORY_MAPPING change nothing
     * else. NEARBY searches around the device location when Geo has one and otherwise around
     * currentPlace; NEAR_RECEIPT searches around receiptPlace. Results arrive in onNearbyPlaces.
     */
    private fun categoryClicked(view: ImageView) {
        for (child in typesPanel.children) (child as ImageView).isSelected = false
        view.isSelected = true
        val nearType = CATEGORY_MAPPING[view.id]
        if (nearType != null) {
            when (mode) {
                LocationLookupMode.NEARBY -> {
                    if (geo.currentBestLocation != null) {
                        geo.getNearby(nearType)
                    } else {
                        currentPlace?.let { geo.getNearby(nearType, it) }
                    }
                }

                LocationLookupMode.NEAR_RECEIPT -> receiptPlace?.let {
                    geo.getNearby(nearType, it)
                }

                else -> {}
            }
        }
    }

    /**
     * DEFAULT goes through the debouncer because each query reaches Geo's place search, while the
     * nearby modes only filter an in-memory list and run at once.
     */
    private fun textChanged() {
        if (mode == LocationLookupMode.DEFAULT) {
            // Default mode => we have to get specific places through geolocation services
            debounceHandler.trigger()
        } else {
            handleFilterAction()
        }
    }

    /**
     * Ignores repeated requests for the same mode. Outside DEFAULT it shows the category strip and
     * selects dining, which starts a nearby request. The refresh shows filteredPlaces as they
     * stand until onNearbyPlaces delivers.
     */
    private fun changeMode(newMode: LocationLookupMode) {
        if (newMode == mode)
            return
        mode = newMode
        typesScroll.visibility = if (mode == LocationLookupMode.DEFAULT) View.GONE else View.VISIBLE
        // we click on the dining button by default
        if (newMode != LocationLookupMode.DEFAULT) {
            categoryClicked(requireView().findViewById(R.id.location_dining))
        }
        refreshModel()
    }

    private fun handleFilterAction() {
        // The query is trimmed and lowercased, e.g. "  Café " becomes "café"; an empty query keeps
        // every nearby place, since contains("") is true.
        val query = filterText.text.toString().trim().lowercase()
        when (mode) {
            LocationLookupMode.DEFAULT -> geo.getPlaces(query)
            else -> filterNearby(query)
        }
    }

    /**
     * A place matches when the query occurs in its address or its name, ignoring case.
     */
    private fun filterNearby(query: String) {
        filteredPlaces =
            allNearbyPlaces.filter { it.placeAddress.lowercase().contains(query) || it.placeName.lowercase().contains(query) }
        refreshModel()
    }

    /**
     * Callbacks can arrive after the fragment is detached, and getString needs it attached, hence
     * the isAdded guard. DEFAULT rows are ordered [current row][receipt row][suggestions]; with
     * both leading rows and 3 suggestions there are 5 rows, and suggestion i sits at i+2.
     */
    private fun refreshModel() {
        if (!isAdded) return
        val model = mutableListOf<ListItemModel>()
        when (mode) {
            LocationLookupMode.DEFAULT -> {
                currentPlace?.let { place ->
                    place.coords?.latLng?.let {
                        // A blank address falls back to the lowercased "current location" label
                        // inside the "search near" text.
                        val name = if (place.address.isNullOrBlank())
                            getString(R.string.location_current_location).lowercase(Locale.getDefault())
                        else
                            place.address
                        model.add(
                            ListItemModel(
                                getString(
                                    R.string.location_search_near,
                                    name
                                ), getString(R.string.location_current_location), R.drawable.ic_near
                            )
                        )
                    }
                }
                receiptPlace?.let { place ->
                    place.coords?.latLng?.let {
                        val name = if (place.address.isNullOrBlank())
                            getString(R.string.location_current_location).lowercase(Locale.getDefault())
                        else
                            place.address
                        model.add(
                            ListItemModel(
                                getString(
                                    R.string.location_search_near,
                                    name
                                ), getString(R.string.location_found_in_receipt), R.drawable.ic_near
                            )
                        )
                    }
                }
                model.addAll(allSuggestedPlaces.map {
                    ListItemModel(
                        it.placeName,
                        it.placeAddress,
                        R.drawable.ic_pin_unselected
                    )
                })
            }

            else -> model.addAll(filteredPlaces.map {
                ListItemModel(
                    it.placeName,
                    it.placeAddress,
                    R.drawable.ic_pin_unselected
                )
            })
        }
        listModel = model
        // The whole list is replaced, so there are no per-item change events to send.
        adapter.notifyDataSetChanged()
    }

    /* @ DebounceHandler.Callback */
    override fun debounced() {
        // Runs with the mode and text in effect when the debounce fires, not when it was
        // triggered.
        handleFilterAction()
    }

    override fun onStop() {
        // Hides the soft keyboard before the view stops.
        AbaUtils.hideKeyboardFromView(view)
        super.onStop()
    }

    internal fun listItemSelected(position: Int) {
        // In the nearby modes refreshModel adds no leading rows, so the position maps straight
        // into filteredPlaces.
        when (mode) {
            LocationLookupMode.DEFAULT -> defaultItemSelected(position)
            else -> geo.getEntityFromPlaceId(filteredPlaces[position].placeId)
        }
    }

    /**
     * Mirrors refreshModel's row order: row 0 is the current-location row if present, else the
     * receipt row, and row 1 is the receipt row only when both exist. The other rows are
     * suggestions.
     */
    private fun defaultItemSelected(position: Int) {
        if (position == 0 && currentPlace != null) {
            // User clicked on "Search near current location"
            changeMode(LocationLookupMode.NEARBY)
        } else if (position == 0 && receiptPlace != null) {
            // User clicked on "Search near items position"
            changeMode(LocationLookupMode.NEAR_RECEIPT)
        } else if (position == 1 && currentPlace != null && receiptPlace != null) {
            // User clicked on "Search near items position" when current location default position is available too
            changeMode(LocationLookupMode.NEAR_RECEIPT)
        } else {
            // User clicked on an actual location
            var realPos = position
            // Removes the leading rows from the index; with both present, position 4 becomes
            // realPos 2.
            if (currentPlace != null) realPos--
            if (receiptPlace != null) realPos--
            geo.getEntityFromPlaceId(allSuggestedPlaces[realPos].placeId)
        }
    }

    /* Location callbacks */
    override fun onLocationChanged(lat: Double, lon: Double) {

        // Converts the raw coordinates into a place via NearestLocation; the result, which may be
        // null, replaces currentPlace, and null removes the current-location row.
        context?.let {
            val nearestLocation = NearestLocation(it)
            nearestLocation.onNearestLocationListener = object :
                NearestLocation.OnNearestLocationListener {
                override fun onNearLocationFound(item: EntityItem?) {
                    currentPlace = item
                    refreshModel()
                }
            }
            nearestLocation.getNearestLocation(lat, lon)
        }

    }

    /**
     * Receives the entity resolved by getEntityFromPlaceId after a row was picked.
     */
    override fun onPlaceFound(entityItem: EntityItem) {
        // Transmission résultat place au listener externe
        listener?.placeSelected(entityItem)
        dismiss()
    }

    override fun onCurrentPlaceUpdated(entityItem: EntityItem) {
        currentPlace = entityItem
        refreshModel()
    }

    override fun onPlacesSuggested(places: List<GooglePlace>) {
        allSuggestedPlaces = places
        refreshModel()
    }

    override fun onNearbyPlaces(places: List<GooglePlace>) {
        // Goes through handleFilterAction so the text already typed filters the new results at
        // once.
        allNearbyPlaces = places
        handleFilterAction()
    }

    /**
     * A missing location permission gets no reaction here; the dialog stays as it is.
     */
    override fun onPermissionMissing() {
    }

    private inner class LookupAdapter : RecyclerView.Adapter<LocationLookupViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): LocationLookupViewHolder {
            val view =
                LayoutInflater.from(context).inflate(R.layout.dialog_lookup_item_location, parent, false)

            return LocationLookupViewHolder(view)
        }

        override fun onBindViewHolder(holder: LocationLookupViewHolder, position: Int) {
            holder.bind(listModel[position])
        }

        override fun getItemCount(): Int = listModel.size
    }

    internal inner class LocationLookupViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val mainText = itemView.findViewById<TextView>(R.id.main_text)
        private val subText = itemView.findViewById<TextView>(R.id.sub_text)
        private val icon = itemView.findViewById<ImageView>(R.id.icon)

        init {
            // adapterPosition is read at click time, so a recycled holder reports the row it
            // currently shows.
            itemView.setOnClickListener { listItemSelected(adapterPosition) }
        }

        fun bind(model: ListItemModel) {
            mainText.text = model.mainText
            subText.text = model.subText
            // A null or blank secondary line is hidden, so its view takes no space.
            if (model.subText.isNullOrBlank()) {
                subText.visibility = View.GONE
            } else {
                subText.visibility = View.VISIBLE
            }
            // With no context the icon is cleared rather than loaded.
            icon.setImageDrawable(
                context?.let { ContextCompat.getDrawable(it, model.icon) }
            )
        }
    }

    companion object {
        const val TAG = "AbaLookupDialog"

        fun newInstance(
            themeReference: Int,
            receiptPlace: EntityItem? = null
        ): AbaLocationLookupDialog {
            return AbaLocationLookupDialog(themeReference, receiptPlace)
        }

        /**
         * Maps each category button id in types_panel to the nearby type categoryClicked requests.
         */
        val CATEGORY_MAPPING = mapOf(
            R.id.location_dining to NearbyType.FOOD,
            R.id.location_lodging to NearbyType.LODGING,
            R.id.location_travel to NearbyType.TRAVEL,
            R.id.location_entertainment to NearbyType.ENTERTAINMENT,
            R.id.location_finance to NearbyType.FINANCE,
            R.id.location_government to NearbyType.GOVERNMENT_PUBLIC_SERVICES,
            R.id.location_shopping to NearbyType.SHOPPING,
            R.id.location_medical to NearbyType.MEDICINAL_RELIGIOUS_SERVICES,
            R.id.location_services to NearbyType.PERSONAL_SERVICES
        )
    }
}
