package ch.abacus.android.abaclik2.geo.geocoding.nominatim;

/**
 * One hit of a geocoding search of the geo service; it has the fields of a reverse geocoding answer.
 */
public class NominatimGeocodingResult extends NominatimResult {
}
