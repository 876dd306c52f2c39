/*
 * Runs under Robolectric, which creates the manifest's Application for each test, and checks what
 * that start leaves behind: one shared DBHelper in the Koin graph holding a default cash payment
 * medium, and a receiver that turns a change of the managed configuration into a stored account.
 */
package ch.abacus.android.abaclik3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Looper;

import ch.abacus.android.abaclik2.data.PaymentMedium;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik3.db.DBHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the manifest's Application starts Koin with the app's modules, opens the database and
 * creates the default payment medium.
 */
@RunWith(RobolectricTestRunner.class)
public class AbaClikApplicationTest {

    @Test
    public void startsTheGraphAndTheDatabase() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AbaClikApplication);
        DBHelper dbHelper = KoinJavaComponent.get(DBHelper.class);
        // Two lookups returning the same object show DBHelper is held as one shared instance, not
        // made anew per lookup.
        assertSame(dbHelper, KoinJavaComponent.get(DBHelper.class));
        assertNotNull(dbHelper.getDefaultPaymentMedium(PaymentMedium.Type.CASH));
    }

    /** An account of the managed configuration is created when the configuration changes. */
    @Test
    public void managedConfigurationCreatesItsAccount() {
        Context app = RuntimeEnvironment.getApplication();
        Bundle restrictions = new Bundle();
        // The accounts travel as one JSON string under the key accounts; the name Managed is what
        // the final assertion looks the account up by.
        restrictions.putString("accounts", "{\"*\":[{\"amid\":\"A1B2C\",\"name\":\"Managed\",\"remoteId\":\"u-1\",\"userName\":\"anna\",\"userPassword\":\"pw\"}]}");
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);
        app.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        // Runs the queued broadcast and any work it posts to the main looper before the accounts
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, KoinJavaComponent.get(AbaCliKAccountManager.class).loadByUserDefinedName("Managed").size());
    }
}
