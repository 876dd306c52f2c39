package ch.abacus.android.abaclik2.geo.geocoding.dto;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.geo.mapping.GeoObjectMapper;

/**
 * One suggestion of the location search: the place, the text that matched and its icon.
 */
public class GeoAutocompleteDto {
    private final GeoObject geoObject;
    private int resourceId = R.drawable.ic_pin_map;

    public GeoAutocompleteDto(GeoObject geoObject) {
        this.geoObject = geoObject;
    }

    public GeoObject getGeoObject() {
        return geoObject;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * The name of the place (the text the search found).
     */
    public String getFoundSearchText() {
        return GeoObjectMapper.toStringTuple(geoObject)[0];
    }

    /**
     * The address of the place.
     */
    public String getLocation() {
        return GeoObjectMapper.toStringTuple(geoObject)[1];
    }

    @Override
    public String toString() {
        return GeoObjectMapper.toString(geoObject);
    }
}
