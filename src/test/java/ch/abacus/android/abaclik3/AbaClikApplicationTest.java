package ch.abacus.android.abaclik3;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ch.abacus.android.abaclik2.data.PaymentMedium;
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
        assertSame(dbHelper, KoinJavaComponent.get(DBHelper.class));
        assertNotNull(dbHelper.getDefaultPaymentMedium(PaymentMedium.Type.CASH));
    }
}
