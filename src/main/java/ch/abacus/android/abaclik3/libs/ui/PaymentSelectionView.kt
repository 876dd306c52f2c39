/*
 * Shows a list of strings in a RecyclerView and highlights the one equal to defaultEntry. A tap on
 * a row makes that row's string the new defaultEntry, reports it through callback and redraws
 * every row so the old highlight goes away. updateSelection changes the highlight from outside
 * without calling callback. Both paths share defaultEntry, which bind reads each time a row is
 * drawn.
 */
package ch.abacus.android.abaclik3.libs.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.utils.themeColor

class PaymentSelectionView(private val context: Activity, view: View?, private var entries: List<String>, private var defaultEntry: String, title: String,
                           private val callback: (entry: String) -> Unit) {
    /**
     * Null when no view is given, in which case neither the list nor the title is set up and
     * nothing is shown.
     */
    private var recyclerView: RecyclerView? =  view?.findViewById(R.id.entriesList)
    private val adapter = EntryAdapter()

    init {
        val linearLayoutManager = LinearLayoutManager(context)
        recyclerView?.layoutManager = linearLayoutManager
        recyclerView?.adapter = adapter

        view?.findViewById<TextView>(R.id.textViewTitle)?.text = title
    }

    /**
     * Redraws all rows rather than just two, because the adapter keeps no record of which position
     * held the old selection.
     */
    fun updateSelection(selection: String) {
        this.defaultEntry = selection
        this.adapter.notifyDataSetChanged()
    }

    private inner class EntryAdapter : RecyclerView.Adapter<EntryViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntryViewHolder {
            val view = context.layoutInflater.inflate(R.layout.dialog_list_item, parent, false)
            return EntryViewHolder(view)
        }

        override fun onBindViewHolder(holder: EntryViewHolder, position: Int) {
            holder.bind(entries[position])
        }

        override fun getItemCount(): Int {
            return entries.size
        }
    }

    inner class EntryViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val mainText: TextView = v.findViewById(R.id.main_text)
        private val subText: TextView = v.findViewById(R.id.sub_text)
        private lateinit var selectedEntry: String

        fun bind(entry: String) {
            this.selectedEntry = entry

            mainText.text = entry
            subText.visibility = View.GONE

            // Matching is by string equality, so if entries holds the same string twice, both rows
            // are highlighted.
            if (selectedEntry == defaultEntry) {
                mainText.setTextColor(context.themeColor(R.attr.colorAccent))
                itemView.setBackgroundColor(context.themeColor(R.attr.colorOnBackground))
            } else {
                mainText.setTextColor(ContextCompat.getColor(context, R.color.content_text_primary))
                itemView.setBackgroundColor(ContextCompat.getColor(context,android.R.color.transparent))
            }
        }

        /**
         * Uses selectedEntry, the string stored by the last bind, so the holder must have been
         * bound before it is clicked.
         */
        fun itemSelected() {
            defaultEntry = selectedEntry
            callback(selectedEntry)
            adapter.notifyDataSetChanged()
        }

        init {
            v.setOnClickListener { itemSelected() }
        }
    }

    interface EntrySelectedListener {
        fun entrySelected(entry: String)
    }
}
