/*
 * Bound service that gives the system account framework the binder of the AbacusAuthenticator from
 * Koin; every authenticator call arrives through that binder.
 */
package ch.abacus.android.abaclik2.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.koin.java.KoinJavaComponent;

public class AbacusAuthenticationService extends Service {

    public AbacusAuthenticator authenticator = KoinJavaComponent.get(AbacusAuthenticator.class);

    public AbacusAuthenticationService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
