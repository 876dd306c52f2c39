/*
 * Handles the address lookup for a newly found device location. When at least one address comes
 * back, it replaces the expense item's creditor with a new entity holding the location's
 * coordinates, then refreshes the map and address views.
 */
package ch.abacus.android.abaclik3.modules.expenses

import android.location.Address
import android.location.Location
import ch.abacus.android.abaclik3.libs.data.EntityItem
import ch.abacus.android.abaclik3.libs.data.GeoItem
import ch.abacus.android.abaclik3.libs.helpers.AbaLookups.GeocoderAPI

class ExpensesDetailsActivityInitItemAddressListener(
    private val owner: ExpensesDetailsActivityInitItemListener,
    private val location: Location
) : GeocoderAPI.OnAPICallListener {
    override fun onAddressesFound(addresses: List<Address>?) {
        if (addresses != null && addresses.size > 0) {
            // Only the latitude and longitude are stored, and the returned Address objects are not
            // kept.
            owner.activity.item.creditor = EntityItem().apply { coords = GeoItem(location.latitude, location.longitude) }
            owner.activity.refreshLocationMapView()
            owner.activity.refreshLocationAddressView()
        }
    }
    /**
     * Errors leave the item and views unchanged.
     */
    override fun onCallError(message: String?) {}
}
