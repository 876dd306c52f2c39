/**
 * Automatically generated file. DO NOT MODIFY
 */
package ch.abacus.android.abaclik3;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ch.abacus.android.abaclik3";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "venia";
  public static final int VERSION_CODE = 85;
  public static final String VERSION_NAME = "1.2.0-85";
  // Field from product flavor: venia
  public static final String AUTH_URL = "https://localhost:8443";
  // Field from build type: release
  public static final String BUILD_USER = "build";
  // Field from product flavor: venia
  public static final String SERVICE_TOKEN_OTHERS = "";
}
