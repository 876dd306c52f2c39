/*
 * Converts geocoding search hits into the list of location-search suggestions, tagged with the
 * query that produced them. Each hit goes to a GeoObjectDto through GeoObjectMapper, then to a
 * GeoObject through Convert, and only hits that convert are kept.
 */
package ch.abacus.android.abaclik2.geo.mapping;

import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.geo.geocoding.dto.GeoAutocompleteDto;
import ch.abacus.android.abaclik2.geo.geocoding.dto.GeoAutocompleteListDto;
import ch.abacus.android.abaclik2.geo.geocoding.dto.GeoObjectDto;
import ch.abacus.android.abaclik2.geo.geocoding.nominatim.NominatimGeocodingResult;
import ch.abacus.android.abaclik2.persistence.Convert;

/**
 * Turns the hits of a geocoding search into the suggestions of the location search.
 */
public final class GeoAutocompleteListMapper {

    private GeoAutocompleteListMapper() {
    }

    /**
     * A null result array yields an empty list that still carries the search query.
     */
    public static GeoAutocompleteListDto makeDto(NominatimGeocodingResult[] results, String searchQuery) {
        GeoAutocompleteListDto list = new GeoAutocompleteListDto(searchQuery);
        if (results != null) {
            for (NominatimGeocodingResult result : results) {
                GeoObjectDto dto = GeoObjectMapper.makeDto(result);
                // Only hits without their own name get display_name, so a named place keeps its
                // name.
                if (dto.name == null) {
                    // A search hit is named by what was found, e.g. "Bahnhofstrasse 1, Zürich".
                    dto.name = result.display_name;
                }
                GeoObject geoObject = Convert.geoObjectFromDto(dto);
                // Hits that Convert cannot turn into a GeoObject are dropped, so the list may be
                // shorter than the results.
                if (geoObject != null) {
                    list.entries.add(new GeoAutocompleteDto(geoObject));
                }
            }
        }
        return list;
    }
}
