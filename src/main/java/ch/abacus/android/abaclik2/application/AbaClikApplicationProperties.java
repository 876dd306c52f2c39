package ch.abacus.android.abaclik2.application;

import ch.abacus.android.lib.application.BaseApplicationProperties;

import java.util.Arrays;

/**
 * Application properties
 */
public class AbaClikApplicationProperties extends BaseApplicationProperties {
    // launch in testmode
    public final boolean TEST_MODE;

    // PRODUCTION_MODE will be true if compiled for release
    public final boolean PRODUCTION_MODE;

    // Use lenient api client
    public final boolean LENIENT_API_CLIENT;

    // Validate database
    public final boolean VALIDATE_DATABASE;

    // Constructor
    public AbaClikApplicationProperties() {
        super(false);

        TEST_MODE = false;

        // The list always contains "release", so as written PRODUCTION_MODE is always true.
        PRODUCTION_MODE = Arrays.asList("beta", "release").contains("release");

        // Lenient client is the inverse of the inherited DEBUG flag: lenient in non-debug builds,
        // strict in debug builds.
        LENIENT_API_CLIENT = !DEBUG;

        VALIDATE_DATABASE =  false;
    }
}
