package ch.abacus.docscan.ux.countrySelect

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.Locale

/**
 * Asks for the document's country when the pipeline cannot tell: a list of countries by name, the
 * preselected one first. The chosen ISO code goes to the host activity's Listener.
 */
class CountrySelectBottomDialog : BottomSheetDialogFragment() {

    interface Listener {
        fun countryDialogDismissed(countryAbbreviation: String?)
    }

    private var listener: Listener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val preselected = arguments?.getString(ARG_PRESELECTED)
        val codes = Locale.getISOCountries().sortedBy { Locale("", it).displayCountry }
            .let { all -> if (preselected != null && preselected in all) listOf(preselected) + (all - preselected) else all }
        return ListView(inflater.context).apply {
            adapter = ArrayAdapter(inflater.context, android.R.layout.simple_list_item_1, codes.map { Locale("", it).displayCountry })
            setOnItemClickListener { _, _, position, _ ->
                listener?.countryDialogDismissed(codes[position])
                dismiss()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? Listener
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    companion object {
        private const val ARG_PRESELECTED = "preselected_country"

        fun newInstance(preselectedCountry: String?) = CountrySelectBottomDialog().apply {
            arguments = Bundle().apply { putString(ARG_PRESELECTED, preselectedCountry) }
        }
    }
}
