package ch.abacus.android.abaclik3.libs.helpers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CountryCodeConverter {
    private static final Map<String, Locale> localeMap = new HashMap<>();

    /**
     * Keys are upper-case ISO alpha-3 codes.
     */
    private static void initMap() {
        String[] countries = Locale.getISOCountries();

        for (String country : countries) {
            Locale locale = new Locale("", country);
            String iso3Code = locale.getISO3Country().toUpperCase();
            localeMap.put(iso3Code, locale);
        }
    }

    /**
     * The map is filled on first use. An alpha-3 code that is not a key, including lower case,
     * gives null.
     */
    public static String iso3ToIso2(String iso3) {
        if (localeMap.isEmpty())
            initMap();
        Locale locale = localeMap.get(iso3);
        return locale != null ? locale.getCountry() : null;
    }

    /**
     * getISO3Country throws MissingResourceException when no alpha-3 code exists.
     */
    public static String iso2ToIso3(String iso2) {
        return new Locale("", iso2).getISO3Country();
    }

}
