/*
 * Shows a one-time notice that geofencing is disabled and records in private shared preferences
 * that the user has acknowledged it. Callers check geoFenceDisabledAlreadyDisplayed before calling
 * showGeoFenceDisabledDialog. The flag is written only when the OK button is pressed, so a dialog
 * closed any other way leaves it unset.
 */
package ch.abacus.android.abaclik2.activity.zone.trigger

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView
import ch.abacus.android.abaclik2.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import android.content.DialogInterface

object GeofenceDisabledUtils {

    /**
     * Used both as the preferences file name and as the boolean key inside that file.
     */
    private const val GEOFENCE_DISABLED_SHOWED = "GEOFENCE_DISABLED_SHOWED"

    fun geoFenceDisabledAlreadyDisplayed(context: Context): Boolean {
        val sharedPreferences = context.getSharedPreferences(GEOFENCE_DISABLED_SHOWED, Context.MODE_PRIVATE)
        // Returns false when the flag has never been written.
        return sharedPreferences?.getBoolean(GEOFENCE_DISABLED_SHOWED, false) ?: false
    }

    private fun storeGeoFenceDisabledDialogShown(context: Context) {
        val sharedPreferences = context.getSharedPreferences(GEOFENCE_DISABLED_SHOWED, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putBoolean(GEOFENCE_DISABLED_SHOWED, true)
        editor.apply()
    }

    fun showGeoFenceDisabledDialog(context: Context) {
        // Html.fromHtml with a flags argument exists only from API 24, so older versions use the
        // one-argument form. The message and link strings are joined and parsed together as one
        // HTML text.
        val message: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(
                context.getString(R.string.error_geofence_disabled_message) + context.getString(R.string.error_geofence_disabled_message_link),
                Html.FROM_HTML_MODE_LEGACY
            )
        } else {
            Html.fromHtml(context.getString(R.string.error_geofence_disabled_message) + context.getString(R.string.error_geofence_disabled_message_link))
        }
        // The message TextView exists only after show(), so LinkMovementMethod is set on the
        // returned dialog's view to make the HTML links clickable.
        MaterialAlertDialogBuilder(context).setTitle(R.string.error_geofence_disabled_title)
            .setMessage(message)
            .setPositiveButton(
                R.string.action_ok
            ) { dialog: DialogInterface, _: Int ->
                storeGeoFenceDisabledDialogShown(context)
                dialog.dismiss()
            }
            .show().findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
    }
}
