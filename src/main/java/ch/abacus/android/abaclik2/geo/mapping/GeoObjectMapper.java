/*
 * Maps geo service answers onto the app's GeoObjectDto and formats GeoObjects as display text.
 * toString and toStringTuple build on join, which skips empty parts, so no stray separators
 * appear. The tuple keeps the place name apart from its address.
 */
package ch.abacus.android.abaclik2.geo.mapping;

import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.geo.geocoding.dto.GeoObjectDto;
import ch.abacus.android.abaclik2.geo.geocoding.nominatim.NominatimResult;

import com.google.android.gms.maps.model.LatLng;

/**
 * Turns geo service answers into {@link GeoObjectDto}s and places into display texts.
 */
public final class GeoObjectMapper {

    /**
     * Stored as the authority of every dto built here, so ids can be told apart from other
     * sources.
     */
    public static final String AUTHORITY = "nominatim";

    private GeoObjectMapper() {
    }

    public static GeoObjectDto makeDto(NominatimResult result) {
        GeoObjectDto dto = new GeoObjectDto();
        dto.id = result.place_id;
        dto.authority = AUTHORITY;
        dto.name = result.name;
        // Without an address block, only the id, name and coordinate are filled in.
        if (result.address != null) {
            dto.street = result.address.road;
            dto.streetNumber = result.address.house_number;
            dto.zipCode = result.address.postcode;
            dto.locality = result.address.getLocality();
            dto.country = result.address.country;
            // The country code is upper-cased, for example "ch" becomes "CH".
            dto.countryCode = result.address.country_code != null ? result.address.country_code.toUpperCase() : null;
        }
        // The coordinate is always set; lat and lon are primitives, so a missing position arrives
        // as 0,0.
        dto.coordinate = new LatLng(result.lat, result.lon);
        return dto;
    }

    /**
     * The place as one line: "name, street number, zip locality, country" without the empty parts.
     */
    public static String toString(GeoObject geoObject) {
        String[] tuple = toStringTuple(geoObject);
        // For example, name "Zürich HB" with address "Bahnhofplatz 1, 8001 Zürich" gives "Zürich
        // HB, Bahnhofplatz 1, 8001 Zürich". With only one part present it returns that part, and
        // with neither it returns null.
        return tuple[0] == null ? tuple[1] : tuple[1] == null ? tuple[0] : tuple[0] + ", " + tuple[1];
    }

    /**
     * The name of the place and its address ("street number, zip locality, country"); either is
     * null when empty.
     */
    public static String[] toStringTuple(GeoObject geoObject) {
        String street = join(" ", geoObject.getStreet(), geoObject.getHouseNumber());
        String locality = join(" ", geoObject.getPostcode(), geoObject.getCity());
        String address = join(", ", street, locality, geoObject.getCountry());
        String name = geoObject.getName();
        // An empty name is reported as null, just like a missing one.
        return new String[]{name == null || name.isEmpty() ? null : name, address};
    }

    /**
     * For example, join(", ", null, "8001 Zürich", "") gives "8001 Zürich". The separator goes
     * only between kept parts, and null is returned when no part is kept.
     */
    private static String join(String separator, String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                builder.append(builder.length() > 0 ? separator : "").append(part);
            }
        }
        return builder.length() > 0 ? builder.toString() : null;
    }
}
