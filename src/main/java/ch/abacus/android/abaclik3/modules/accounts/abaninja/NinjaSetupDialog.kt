/*
 * Shows a bottom sheet with two choices, login and register, as list buttons. The option strings
 * are built in onCreateView. The adapter is attached in onViewCreated and reads options through
 * the outer fragment. Tapping a choice starts CreateAbaNinjaAccountActivity, asking for company
 * creation only for the second choice, and then finishes the hosting activity.
 */
package ch.abacus.android.abaclik3.modules.accounts.abaninja

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ch.abacus.android.abaclik3.R

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton

class NinjaSetupDialog : BottomSheetDialogFragment() {

    private lateinit var recyclerView: RecyclerView
    private val optionsAdapter = NinjaAccountOptionsAdapter()

    private var options = arrayListOf<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without a context the options list stays empty, so the sheet shows no buttons.
        context?.apply {
            //Setup options
            val loginOption = getString(R.string.account_setup_ninja_login)
            val createOption = getString(R.string.account_setup_ninja_register)
            options = arrayListOf(loginOption, createOption)
        }
        return LayoutInflater.from(context).inflate(R.layout.dialog_ninja_account_setup, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recyclerView = view.findViewById(R.id.optionsList)
        recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = optionsAdapter

        }

    }

    /**
     * Only an AppCompatActivity provides the supportFragmentManager needed to show the sheet. Any
     * other context throws.
     */
    fun display(context: Context) = if(context is AppCompatActivity) {
        show(context.supportFragmentManager, "AbaLookupDialog")
    } else {
        throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
    }

    private inner class NinjaAccountOptionsAdapter: RecyclerView.Adapter<OptionsViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OptionsViewHolder(layoutInflater.inflate(R.layout.dialog_list_item_text, parent, false))
        override fun getItemCount() = options.count()
        override fun onBindViewHolder(holder: OptionsViewHolder, position: Int) {
            holder.bind(options[position], position)
        }
    }

    inner class OptionsViewHolder(view: View): RecyclerView.ViewHolder(view) {
        private val button = view.findViewById<MaterialButton>(R.id.main_text)
        /**
         * This is set in bind because holders are recycled, so a click always uses the most
         * recently bound position.
         */
        var selectedItemPosition: Int = 0

        init {
            button.setOnClickListener {
                startActivity(CreateAbaNinjaAccountActivity.getCreateIntent(context).apply {
                    // Position 1 is the register option, so it asks for a company to be created.
                    // Position 0, login, passes false.
                    putExtra(CreateAbaNinjaAccountActivity.EXTRA_CREATE_COMPANY, selectedItemPosition == 1)
                    putExtra(CreateAbaNinjaAccountActivity.EXTRA_AUTO_CONNECT, true)
                })
                (context as AppCompatActivity).finish()
            }
        }

        fun bind(option: String, position: Int) {
            button.text = option
            selectedItemPosition = position
        }
    }

    companion object {

        fun newInstance() = NinjaSetupDialog()

    }

}
