/*
 * Base for the signing API clients. getBaseUrl asks the account manager from Koin for the signing
 * service URL on every call. A shared constant holds 23 hours in milliseconds (82,800,000).
 */
package ch.abacus.android.abaclik2.signing.client;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;

import java.util.concurrent.TimeUnit;

import org.koin.java.KoinJavaComponent;

public class SigningApi {

    public static final long EXTERNAL_STORAGE_EXPIRE_TIME = TimeUnit.HOURS.toMillis(23);

    public AbaCliKAccountManager abaCliKAccountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);

    /**
     * Gets Base Url.
     *
     * @return the Base Url
     */
    public String getBaseUrl() {
        return abaCliKAccountManager.getAbaSkySigningUrls();
    }
}
