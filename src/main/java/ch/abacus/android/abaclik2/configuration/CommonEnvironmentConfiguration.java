/*
 * Holds endpoint tables for each environment. Each getter builds a fresh immutable map whose keys
 * are the four environment preference values (dev, int, mock, prod), read from string resources
 * through the given Context. The values are base URLs, or lists of them for the directory service.
 * Callers must look up with those same resource strings, and a key that matches no entry returns
 * null from the map. Mock entries point at local ports, and getClientSettings yields no Settings
 * at all.
 */
package ch.abacus.android.abaclik2.configuration;

import android.content.Context;

import ch.abacus.android.abaclik2.R;
import ch.abacus.auth.client.Settings;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

/**
 * This is used to configure all parameters common in environments: dev, int, mock, prod
 */
public class CommonEnvironmentConfiguration  {
    // Local mock server ports
	public static final int ABASKY_MOCK_HTTP_PORT = 10080;
	/**
	 * Only the HTTPS mock port feeds ABASKY_MOCK, so changing it moves the mock directory entry
	 * built from it.
	 */
	public static final int ABASKY_MOCK_HTTPS_PORT = 10443;

    /**
     * Resolves to an https base on localhost port 10443; getAbaskyDirectoryEnvironment appends its
     * path to this value.
     */
    public static final String ABASKY_MOCK =
            "https://localhost:" + ABASKY_MOCK_HTTPS_PORT;
    public static final int ABACUS_MOCK_HTTP_PORT = 20080;
    public static final int ABACUS_MOCK_HTTPS_PORT = 20443;

    /**
     * ImmutableMap.of throws IllegalArgumentException on duplicate keys, so the four environment
     * resource strings must stay distinct or every call fails.
     */
    public static Map<String, String> getAbaNinjaEnvironment(Context context) {
        return ImmutableMap.of(
                context.getString(R.string.pref_value_abasky_environment_dev), "https://invoicing-dev.example",
                context.getString(R.string.pref_value_abasky_environment_int), "https://invoicing-int.example",
                context.getString(R.string.pref_value_abasky_environment_mock), "https://invoicing-beta.example",
                context.getString(R.string.pref_value_abasky_environment_prod), "https://invoicing.example");
    }

    /**
     * The mock entry here uses plain http on localhost port 4002, the same host and port as the
     * mock entry in getDeepboxApiUrl.
     */
    public static Map<String, String> getDeepboxEnvironment(Context context) {
        return ImmutableMap.of(
                context.getString(R.string.pref_value_abasky_environment_dev), "https://dev.docs-cloud.example/auth/realms/sso",
                context.getString(R.string.pref_value_abasky_environment_int), "https://int.docs-cloud.example/auth/realms/sso",
                context.getString(R.string.pref_value_abasky_environment_mock), "http://localhost:4002/auth/realms/sso",
                context.getString(R.string.pref_value_abasky_environment_prod), "https://docs-cloud.example/auth/realms/sso");
    }

    /**
     * Mock API calls go to the bare localhost:4002 base with no path, while the auth map adds its
     * realm path to that base.
     */
    public static Map<String, String> getDeepboxApiUrl(Context context){
        return  ImmutableMap.of(
                context.getString(R.string.pref_value_abasky_environment_dev), "https://api.dev.docs-box.example",
                context.getString(R.string.pref_value_abasky_environment_int), "https://api.int.docs-box.example",
                context.getString(R.string.pref_value_abasky_environment_mock), "http://localhost:4002",
                context.getString(R.string.pref_value_abasky_environment_prod), "https://api.docs-box.example");
    }


    /**
     * Unlike getDeepboxEnvironment, this mock entry uses https on port 4002, so a local mock must
     * serve TLS for this map.
     */
    public static Map<String, String> getAbaskyAuthEnvironment(Context context) {

        return ImmutableMap.of(
			                context.getString(R.string.pref_value_abasky_environment_dev),
                            "https://auth-dev.identity.example/auth/realms/abasky",
			                context.getString(R.string.pref_value_abasky_environment_int), "https://auth-int.identity.example/auth/realms/abasky",
			                context.getString(R.string.pref_value_abasky_environment_mock),
                            "https://localhost:4002/auth/realms/abasky",
			                context.getString(R.string.pref_value_abasky_environment_prod), "https://auth.identity.example/auth/realms/abasky");
    }

    /**
     * Prod and int each map to three base URLs in a fixed order, and dev and mock map to one. The
     * mock entry is ABASKY_MOCK plus "/directory/v1", giving the port-10443 localhost base with no
     * trailing slash, unlike the others. Builder.build also throws on duplicate keys.
     */
    public static Map<String, List<String>> getAbaskyDirectoryEnvironment(Context context)
    {
        return ImmutableMap.<String, List<String>>builder()
                .put(context.getString(R.string.pref_value_abasky_environment_dev), ImmutableList.of("https://beta.directory-service.example/directory/v1/"))
                .put(context.getString(R.string.pref_value_abasky_environment_prod), ImmutableList.of("https://login01.login-host.example/directory/v1/", "https://login02.login-host.example/directory/v1/", "https://login03.login-net.example/directory/v1/"))
		        .put(context.getString(R.string.pref_value_abasky_environment_int), ImmutableList.of(	"https://login01.login-host.example/directory/v1-test/",
		                                                                                        	"https://login02.login-host.example/directory/v1-test/",
				                                                                                    "https://login03.login-net.example/directory/v1-test/"))
                .put(context.getString(R.string.pref_value_abasky_environment_mock), com.google.common.collect.ImmutableList.of(ABASKY_MOCK + "/directory/v1"))
                .build();
    }

    /**
     * Returns null for any context, so no Settings object comes from this configuration.
     */
    public static Settings getClientSettings(Context context) {
        return null;
    }

    /**
     * Returns signing service base URLs per environment, all ending in the same version path. The
     * mock entry uses localhost port 5000, apart from the other mock ports. The builder keeps the
     * insertion order dev, int, mock, prod.
     */
    public static Map<String, String> getAbaskySigningEnvironment(Context context) {
        return ImmutableMap.<String, String>builder()
                .put(context.getString(R.string.pref_value_abasky_environment_dev),
                     "https://signing.dev.services.example/signing/v1beta3")
                .put(context.getString(R.string.pref_value_abasky_environment_int), "https://signing.int.services.example/signing/v1beta3")
                .put(context.getString(R.string.pref_value_abasky_environment_mock),
																"https://localhost:5000/signing/v1beta3")
                .put(context.getString(R.string.pref_value_abasky_environment_prod), "https://signing.services.example/signing/v1beta3")
                .build();
    }



}
