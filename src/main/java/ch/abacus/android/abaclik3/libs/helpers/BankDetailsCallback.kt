/*
 * Takes a consumer and returns a lookup handler that copies a DPBank's name, address, postcode and
 * city into a new EntityItem.
 */
package ch.abacus.android.abaclik3.libs.helpers

import ch.abacus.android.abaclik3.libs.data.EntityItem
import ch.abacus.docscan.lookup.DPBank

internal val bankDetailsCallback = { callback: (entityItem: EntityItem) -> Unit ->
    { result: DPBank? ->
        val entityItem = EntityItem()
        entityItem.name = result?.bankName
        entityItem.address = result?.postalAddress
        entityItem.postcode = result?.postCode
        entityItem.town = result?.city
        (callback)(entityItem)
    }
}
