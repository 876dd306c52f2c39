/*
 * Shows a full-screen, untitled dialog where the user chooses one of three data-sharing levels.
 * Preferences are opened in onAttach. When the view is created, the stored choice is read back and
 * preselected. Confirming writes the checked option to the injected PrivacySettingsManager and to
 * preferences, then switches Crashlytics collection. The option is stored as its enum name and
 * read back by name.
 */
package ch.abacus.android.abaclik3.dialog

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.DialogFragment

import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.base.PrivacySettingsManager

import com.google.firebase.crashlytics.FirebaseCrashlytics

import org.koin.core.KoinComponent
import org.koin.core.inject

class PrivacySettingsDialogFragment : AppCompatDialogFragment(), KoinComponent {

    private lateinit var radioButtons: RadioGroup
    private var prefs: SharedPreferences? = null
    private lateinit var agreeText: TextView
    private lateinit var confirmButton: Button

    private val privacySettingsManager: PrivacySettingsManager by inject()

    /**
     * Each constant pairs a radio button id with its label's text id, so tapping a label can check
     * the matching radio.
     */
    enum class Option constructor(@IdRes val radioId: Int, @IdRes val textId: Int) {
        COMPLETE(R.id.compDataRadio, R.id.compDataText),
        BASIC(R.id.basicDataRadio, R.id.basicDataText),
        NONE(R.id.noDataRadio, R.id.noDataText);

        companion object {

            /**
             * Scans the constants for the one whose radioId matches. It returns null for any other
             * id, such as -1, which RadioGroup reports when nothing is checked.
             */
            fun valueOf(resId: Int): Option? {
                for (o in Option.values()) {
                    if (o.radioId == resId) {
                        return o
                    }
                }
                return null
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The field stays null until the fragment is attached, which is why every use below goes
        // through safe calls.
        prefs = context.getSharedPreferences(PrivacySettingsManager.PREF_PRIVACY_NAME, Context.MODE_PRIVATE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart, after the dialog exists, so the window layout can be widened to fill
        // the screen.
        dialog?.let { it.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_privacy_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refViews(view)
        initButtons(view)
    }

    private fun refViews(view: View) {
        radioButtons = view.findViewById(R.id.radioButtons)
        agreeText = view.findViewById(R.id.agreeText)
        confirmButton = view.findViewById(R.id.confirmButton)
    }

    private fun initButtons(view: View) {
        agreeText.movementMethod = LinkMovementMethod.getInstance()

        val optionStr = prefs?.getString(PrivacySettingsManager.PREF_PRIVACY_KEY,
                PrivacySettingsManager.PREF_PRIVACY_DEFAULT_VALUE)

        // With a String argument this resolves to Kotlin's built-in name lookup, not the
        // companion's Int overload. That lookup throws for a string that names no constant.
        val option = optionStr?.let { Option.valueOf(it) }
        privacySettingsManager.currentOption = option

        // Preselects a radio only when a stored option was parsed, so otherwise the group keeps
        // the layout's initial state.
        privacySettingsManager.currentOption?.let { radioButtons.check(it.radioId) }

        confirmButton.setOnClickListener {
            // If no radio is checked, the lookup yields null, and the dialog closes without saving
            // anything.
            val selectedOption = Option.valueOf(radioButtons.checkedRadioButtonId)

            selectedOption?.let { pickedOption ->
                setOption(pickedOption)
            }
            dismiss()
        }

        for (option1 in Option.values()) {
            view.findViewById<TextView>(option1.textId).setOnClickListener { radioButtons.check(option1.radioId) }
        }

    }

    private fun setOption(option: Option) {

        privacySettingsManager.currentOption = option

        // apply() writes asynchronously, while the manager above is updated at once.
        prefs?.edit()
                ?.putString(PrivacySettingsManager.PREF_PRIVACY_KEY, option.toString())
                ?.apply()

        val crashlytics = FirebaseCrashlytics.getInstance()
        // Queued reports are discarded on every confirm, whatever level was picked. NONE then
        // turns collection off, and COMPLETE or BASIC turn it on.
        crashlytics.deleteUnsentReports()
        if (option == Option.NONE) {
            crashlytics.setCrashlyticsCollectionEnabled(false)
        } else {
            crashlytics.setCrashlyticsCollectionEnabled(true)
        }
    }

    companion object {
        fun newInstance(): PrivacySettingsDialogFragment {
            return PrivacySettingsDialogFragment()
        }
    }
}
