/*
 * An address search field that asks a Google places proxy for suggestions as the user types, lists
 * them in a dropdown, and passes the chosen place's details to a registered listener. The view is
 * its own proxy callback and its own item-click handler. Typing starts getSuggestions,
 * onPredictionsFound stores the results in places and rebuilds the adapter, a click looks up
 * places by position and calls getPlace, and onPlaceFound forwards the result. The blockListUpdate
 * flag, set by setText and onItemClick and cleared by onTextChanged, lets one programmatic text
 * change pass without a new request.
 */
package ch.abacus.android.abaclik3.libs.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.InputType
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.core.content.ContextCompat

import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.api.googleproxy.GooglePlacesProxy
import ch.abacus.android.abaclik3.base.AbaLog

import java.util.ArrayList
import java.util.UUID

import okhttp3.ResponseBody

/**
 * Autocomplete text view for text-search in Google places.
 * Selections and cleared searches are reported to an [OnPlaceSelectedListener].
 */
class AbaAutocompletePlaces(context: Context, attrSet: AttributeSet) : AppCompatAutoCompleteTextView(context, attrSet),
        GooglePlacesProxy.OnAPICallListener, AdapterView.OnItemClickListener {

    private val proxy = GooglePlacesProxy(context)
    private var blockListUpdate = false // switch to prevent suggestion-auto-selection-loop

    private var onPlaceSelectedListener: OnPlaceSelectedListener? = null

    /**
     * The latest predictions from the proxy; onItemClick indexes into this by dropdown position,
     * so it has to stay in the same order as the adapter's list.
     */
    private var places: MutableList<GooglePlacesProxy.GoogleSuggestion>? = null


    interface OnPlaceSelectedListener {
        fun onPlaceSelected(place: GooglePlacesProxy.GooglePlace?)
        fun onSearchCleared()
    }

    private val imgClearButton: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_slider_cleartext)
    private val imgSearchButton: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_slider_search)


    init {

        // The search icon sits at the start and the clear icon at the end, which is the drawable
        // the touch handler checks.
        setCompoundDrawablesWithIntrinsicBounds(imgSearchButton, null, imgClearButton, null)

        setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                // touch events are never consumed here, so they are always passed on
                // "compoundDrawables" are "start, top, end, bottom"
                if (compoundDrawables[2] == null) {   // no button at all
                    return false
                }
                if (event.action != MotionEvent.ACTION_UP) {  // only react on button-release
                    return false
                }
                // The hit area is the rightmost strip as wide as the clear icon, e.g. width 400,
                // paddingRight 16 and an icon 48 wide react only for x > 336.
                if (event.x > width - paddingRight - (imgClearButton?.intrinsicWidth ?: 0)) {
                    // Clearing the text runs onTextChanged with length 0, which resets
                    // blockListUpdate.
                    text.clear()
                    onPlaceSelectedListener?.onSearchCleared()
                }
                return false
            }
        })

        // keep the text to a single line
        maxLines = 1
        // allow caps to appear
        inputType = InputType.TYPE_CLASS_TEXT
        onItemClickListener = this
        proxy.setOnAPICallListener(this)
        // Starts with an empty adapter so the dropdown has something to bind before any
        // predictions arrive.
        updateSuggestionList()
    }

    /**
     * Each call builds a new adapter over the given list, replacing the old dropdown items instead
     * of adding to them.
     */
    private fun updateSuggestionList(list:ArrayList<GooglePlacesProxy.GoogleSuggestion> = ArrayList()) {
        val adapter:ArrayAdapter<GooglePlacesProxy.GoogleSuggestion> = object : ArrayAdapter<GooglePlacesProxy.GoogleSuggestion>(context, android.R.layout.simple_list_item_2, android.R.id.text1, list) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                val textView1:TextView = view.findViewById(android.R.id.text1)
                val textView2: TextView = view.findViewById(android.R.id.text2)
                // super.getView fills text1 from the item's toString, so it is overwritten here
                // with label, and text2 gets sublabel.
                textView1.text = list[position].label
                textView2.text = list[position].sublabel
                textView2.setTextAppearance(android.R.style.TextAppearance_Holo_Small)
                return view
            }
        }
        setAdapter(adapter)
        adapter.notifyDataSetChanged()
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // replaceText goes through setText and onTextChanged, so the flag stops the selected label
        // from starting another suggestion request.
        blockListUpdate = true
        // Guards against a null or shorter places list, e.g. 3 places and position 3 does nothing.
        if ((places?.size ?: 0) > position) {
            replaceText(convertSelectionToString(places!![position].label))
            val placeId = places!![position].placeId
            if (placeId != null) {
                // The place details come back through onPlaceFound.
                proxy.getPlace(placeId)
            }
        }
    }

    // no "filtering"
    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        // Any text set from code skips the next suggestion request.
        blockListUpdate = true
        super.setText(text, type)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Either count or length reaching 3 is enough, so after "Ber" every further edit sends a
        // request while the length stays at least 3. A skipped change clears the flag, so only one
        // change is skipped.
        if (s != null && !blockListUpdate && (count >= 3 || s.length >= 3)) {  // "after at least 3 chars"
            proxy.getSuggestions("" + s)
        } else {
            // reactivate list-watching
            blockListUpdate = false
        }
        super.onTextChanged(s, start, before, count)
    }

    // IAPICallListener implementation below

    override fun onPlaceFound(place: GooglePlacesProxy.GooglePlace?) {
        if (onPlaceSelectedListener != null) {
            onPlaceSelectedListener!!.onPlaceSelected(place)
        }
    }

    override fun onGeoNearbyFound(callId: UUID, body: ResponseBody?) {}

    override fun onPredictionsFound(predictions: MutableList<GooglePlacesProxy.GoogleSuggestion>) {
        // will be referenced for updating the address-details (& coords)
        places = predictions
        if (predictions.isNotEmpty()) {
            // update the suggestion-list
            val listUpd = ArrayList<GooglePlacesProxy.GoogleSuggestion>()
            listUpd.addAll(predictions)
            // remove the previous dropdown items
            updateSuggestionList(listUpd)
        }
    }

    override fun onGeoRawPredictionsFound(responseBody: ResponseBody?) { }

    override fun onNearbyFound(foundList: MutableList<GooglePlacesProxy.GoogleSuggestion>) {}

    override fun onCallError(displayText: String?) {
        // Errors are only logged, and the listener is not told.
        AbaLog.println("[Error] $displayText")
    }

    /**
     * Passing null detaches the listener, and the callbacks then do nothing.
     */
    fun setOnPlaceSelectedListener(onPlaceSelectedListener: OnPlaceSelectedListener?) {
        this.onPlaceSelectedListener = onPlaceSelectedListener
    }
}
