/*
 * Mirrors Google place type strings as enum constants and converts a place Result into an
 * android.location.Address. toAddress walks every component and each of its types, and writes
 * names into the address fields that match; types without a case are ignored.
 */
package ch.abacus.docscan.lookup

import android.location.Address
import java.util.Locale

enum class GoogleAddressType(val rawValue: kotlin.String)
{
    administrative_area_level_1("administrative_area_level_1"),
    administrative_area_level_2("administrative_area_level_2"),
    administrative_area_level_3("administrative_area_level_3"),
    administrative_area_level_4("administrative_area_level_4"),
    administrative_area_level_5("administrative_area_level_5"),
    colloquial_area("colloquial_area"),
    country("country"),
    establishment("establishment"),
    finance("finance"),
    floor("floor"),
    food("food"),
    general_contractor("general_contractor"),
    geocode("geocode"),
    health("health"),
    intersection("intersection"),
    locality("locality"),
    natural_feature("natural_feature"),
    neighborhood("neighborhood"),
    place_of_worship("place_of_worship"),
    political("political"),
    point_of_interest("point_of_interest"),
    post_box("post_box"),
    postal_code("postal_code"),
    postal_code_prefix("postal_code_prefix"),
    postal_code_suffix("postal_code_suffix"),
    postal_town("postal_town"),
    premise("premise"),
    room("room"),
    route("route"),
    street_address("street_address"),
    street_number("street_number"),
    sublocality("sublocality"),
    sublocality_level_4("sublocality_level_4"),
    sublocality_level_5("sublocality_level_5"),
    sublocality_level_3("sublocality_level_3"),
    sublocality_level_2("sublocality_level_2"),
    sublocality_level_1("sublocality_level_1"),
    subpremise("subpremise");

    companion object {
        operator fun invoke(rawValue: kotlin.String) = values().find { it.rawValue == rawValue }

        fun toAddress(result: Result): Address {
            // Locale.US fixes the address locale regardless of the device setting.
            val address = Address(Locale.US)
            address.premises = result.name
            address.phone = result.internationalPhoneNumber
            // Later components overwrite fields set by earlier ones of the same type.
            result.addressComponents.forEach { component ->
                val shortName = component.shortName
                val longName = component.longName
                component.types.forEach { type ->
                    when (GoogleAddressType.valueOf(type)) {
                        // The route name is prepended to any thoroughfare already set, so either
                        // order gives the same result: number "12" then route "Main St" gives "
                        // 12" then "Main St 12", and route first gives "Main St" then "Main St
                        // 12".
                        route -> address.setThoroughfare(shortName + (address.thoroughfare ?: ""))
                        // A street_address type replaces the whole thoroughfare with its short
                        // name.
                        street_address -> address.setThoroughfare(shortName)
                        street_number -> {
                            if (shortName.isNotEmpty()) {
                                address.setThoroughfare((address.thoroughfare ?: "") + " " +  shortName)
                            }
                        }
                        // Locality and postal code take the long name; the other fields take the
                        // short name, so country gives a code such as "CH".
                        locality -> address.setLocality(longName)
                        sublocality -> address.subLocality = shortName
                        postal_code -> address.setPostalCode(longName)
                        administrative_area_level_1 -> address.setAdminArea(shortName)
                        administrative_area_level_2 -> address.setSubAdminArea(shortName)
                        country -> address.setCountryCode(shortName)
                        else -> {}
                    }
                }
            }
            return address
        }
    }
}
