package ch.abacus.android.abaclik2.geo.geocoding.dto;

import java.util.ArrayList;

/**
 * The suggestions found for a search text, posted on the event bus.
 */
public class GeoAutocompleteListDto {
    public final String searchQuery;
    public ArrayList<GeoAutocompleteDto> entries = new ArrayList<>();

    public GeoAutocompleteListDto(String searchQuery) {
        this.searchQuery = searchQuery;
    }
}
