/*
 * Holds compile-time constants: a debug switch and the string-resource ids from which the lookup
 * clients read their API keys.
 */
package ch.abacus.android.abaclik3.libs.helpers.AbaLookups;

import ch.abacus.android.abaclik3.R;

public class Config {
    // DEBUG
    public static final boolean DEBUG = true;

    // API KEYS
    public static class ApiKey{
        public static final int SHALLOW_DB = R.string.key_shallowdb;
        public static final int BIN_CODES = R.string.key_bincodes;
        public static final int VAT_SENSE = R.string.key_vatsense;

        public static final int GEOCODER = 0;
        public static final int BIN_LIST = 0;
    }
}
