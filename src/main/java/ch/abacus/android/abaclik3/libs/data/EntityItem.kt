package ch.abacus.android.abaclik3.libs.data

import java.util.Date

/**
 * A place or party (creditor, debitor, bank, merchant): name, postal address and optional coordinates.
 * Every field starts unset.
 */
class EntityItem {
    var name: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var floor: String? = null
    var number: String? = null
    var address: String? = null
    var crossStreet: String? = null
    var postcode: String? = null
    var district: String? = null
    var town: String? = null
    var country: String? = null
    var timestamp: Date? = null
    var coords: GeoItem? = null
}
