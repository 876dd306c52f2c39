/*
 * Copies each field of an imported place record one to one into a new GeoObject. It does no lookup
 * of stored places and no checks, so every call yields a fresh object, even for a place seen
 * before.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.activity.transfer.DataImport.GeoObjectDto;
import ch.abacus.android.abaclik2.data.GeoObject;

/**
 * Imported places as entities.
 */
public class GeoObjectMapper {

    public GeoObject map(GeoObjectDto dto) {
        GeoObject geoObject = new GeoObject();
        geoObject.setUid(dto.uid);
        geoObject.setAuthority(dto.authority);
        geoObject.setName(dto.name);
        geoObject.setStreet(dto.street);
        geoObject.setHouseNumber(dto.houseNumber);
        geoObject.setPostcode(dto.postcode);
        geoObject.setCity(dto.city);
        geoObject.setCountry(dto.country);
        geoObject.setCountryCode(dto.countryCode);
        geoObject.setLatitude(dto.latitude);
        geoObject.setLongitude(dto.longitude);
        return geoObject;
    }
}
