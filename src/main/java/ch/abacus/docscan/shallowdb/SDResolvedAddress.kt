package ch.abacus.docscan.shallowdb

/**
 * Address as resolved by the analysis service; every field is optional.
 */
class SDResolvedAddress(
    var street: String? = null,
    var houseNumber: String? = null,
    var zipCode: String? = null,
    var city: String? = null,
    var country: String? = null,
    var latitude: String? = null,
    var longitude: String? = null)
