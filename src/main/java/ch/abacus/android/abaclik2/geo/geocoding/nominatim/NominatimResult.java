package ch.abacus.android.abaclik2.geo.geocoding.nominatim;

/**
 * A reverse geocoding answer of the geo service (Nominatim JSON; field names as sent).
 */
public class NominatimResult {
    public String place_id;
    public String osm_type;
    public String name;
    public String display_name;
    public Address address;
    public double lat;
    public double lon;

    /**
     * The parts of an address.
     */
    public static class Address {
        public String road;
        public String house_number;
        public String postcode;
        public String city;
        public String town;
        public String village;
        public String country;
        public String country_code;

        /**
         * City, town or village, whichever is given.
         */
        public String getLocality() {
            return city != null ? city : town != null ? town : village;
        }
    }
}
