/*
 * Shows a new Ninja account setup bottom sheet over the given activity.
 */
package ch.abacus.android.abaclik3.modules.accounts.abaninja

import androidx.appcompat.app.AppCompatActivity

object NinjaSetupAccountHandler {

    fun showNinjaAccountSetupDialog(activity: AppCompatActivity) {
        NinjaSetupDialog.newInstance().display(activity)
    }

}
