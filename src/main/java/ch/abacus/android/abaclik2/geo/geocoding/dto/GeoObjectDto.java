package ch.abacus.android.abaclik2.geo.geocoding.dto;

import com.google.android.gms.maps.model.LatLng;

/**
 * An address found by (reverse) geocoding, posted on the event bus.
 */
public class GeoObjectDto {
    /** The id of the place at its authority. */
    public String id;
    /** Who knows the place (the geocoding service). */
    public String authority;
    public String name;
    public String street;
    public String streetNumber;
    public String zipCode;
    public String locality;
    public String country;
    public String countryCode;
    public LatLng coordinate;

    /**
     * True when the lookup found no address.
     */
    public boolean isEmpty() {
        return name == null && street == null && zipCode == null && locality == null && country == null;
    }
}
