/*
 * A Nominatim reverse geocoding answer is parsed with Gson and mapped by makeDto, and the
 * resulting dto fields are checked. The dto's fields are then copied into a GeoObject to check the
 * display text that GeoObjectMapper.toString builds from it.
 */
package ch.abacus.android.abaclik2.geo.mapping;

import static org.junit.Assert.assertEquals;

import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.geo.geocoding.dto.GeoObjectDto;
import ch.abacus.android.abaclik2.geo.geocoding.nominatim.NominatimResult;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A reverse geocoding answer of the geo service becomes an address, and a place its display text.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoObjectMapperTest {

    @Test
    public void reverseGeocodingAnswerBecomesAnAddress() {
        // The address carries "town" and no "city", and lat/lon come as JSON strings.
        NominatimResult result = new Gson().fromJson("{\"place_id\":\"42\",\"name\":\"Station\","
                + "\"address\":{\"road\":\"Main Street\",\"house_number\":\"1\",\"postcode\":\"9000\",\"town\":\"Town\","
                + "\"country\":\"Switzerland\",\"country_code\":\"ch\"},\"lat\":\"47.42\",\"lon\":\"9.37\"}", NominatimResult.class);

        GeoObjectDto dto = GeoObjectMapper.makeDto(result);

        // The locality is taken from "town" when no city is given.
        assertEquals("Town", dto.locality);
        assertEquals("CH", dto.countryCode);
        // The latitude string "47.42" ends up as a double in the coordinate.
        assertEquals(47.42, dto.coordinate.latitude, 1e-9);

        GeoObject place = new GeoObject();
        place.setName(dto.name);
        place.setStreet(dto.street);
        place.setHouseNumber(dto.streetNumber);
        place.setPostcode(dto.zipCode);
        place.setCity(dto.locality);
        place.setCountry(dto.country);
        // The text joins name, "street number", "postcode place" and country with ", ".
        assertEquals("Station, Main Street 1, 9000 Town, Switzerland", GeoObjectMapper.toString(place));
    }
}
