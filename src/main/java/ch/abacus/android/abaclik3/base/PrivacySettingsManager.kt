/*
 * Reads the stored privacy option once, when the object is built, from a private preferences file,
 * and offers checks for the COMPLETE and NONE options.
 */
package ch.abacus.android.abaclik3.base

import android.content.Context
import ch.abacus.android.abaclik3.dialog.PrivacySettingsDialogFragment

class PrivacySettingsManager(context: Context) {

    companion object {
        const val PREF_PRIVACY_NAME = "privacy_prefs"
        const val PREF_PRIVACY_KEY = "privacy_option"
        /**
         * When nothing is stored, the default is COMPLETE, so logging stays on.
         */
        val PREF_PRIVACY_DEFAULT_VALUE = PrivacySettingsDialogFragment.Option.COMPLETE.toString()
    }

    var currentOption: PrivacySettingsDialogFragment.Option?

    init {
        val sp = context.getSharedPreferences(PREF_PRIVACY_NAME, Context.MODE_PRIVATE)
        // enumValueOf throws if the stored text does not match an Option constant name.
        currentOption = sp.getString(PREF_PRIVACY_KEY, PREF_PRIVACY_DEFAULT_VALUE)?.let { enumValueOf<PrivacySettingsDialogFragment.Option>(it)}
    }

    fun isCurrentOptionComplete(): Boolean = currentOption == PrivacySettingsDialogFragment.Option.COMPLETE
    fun isCurrentOptionNone(): Boolean = currentOption == PrivacySettingsDialogFragment.Option.NONE
}
