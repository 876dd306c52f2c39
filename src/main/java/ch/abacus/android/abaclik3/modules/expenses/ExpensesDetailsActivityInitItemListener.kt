/*
 * Takes a location delivered by a Play Services task and starts a lookup for one address at that
 * point. The location goes to the address listener, which updates the activity.
 */
package ch.abacus.android.abaclik3.modules.expenses

import android.location.Location
import ch.abacus.android.abaclik3.libs.helpers.AbaLookups.GeocoderAPI
import com.google.android.gms.tasks.OnSuccessListener

class ExpensesDetailsActivityInitItemListener(val activity: ExpensesDetailsActivity) : OnSuccessListener<Location> {
    override fun onSuccess(location: Location?) {
        // A null location ends the call, so no lookup happens.
        if (location == null) return
        val geocoder = GeocoderAPI(activity)
        geocoder.getAddresses(location.latitude, location.longitude, 1)
        geocoder.setOnAPICallListener(ExpensesDetailsActivityInitItemAddressListener(this, location))
    }
}
