/*
 * Opens two pickers that an expense uses and checks what each hands back to its caller. The
 * currency list's AUD row is clicked, and the result code and the selection decoded from the
 * result intent are checked. On the hospitality details screen an attendee and a reason are typed
 * and saved, and the Bewirtung read from the result intent must carry both.
 */
package ch.abacus.android.abaclik2.activity.expense;

import static ch.abacus.android.abaclik2.activity.Screens.shows;
import static ch.abacus.android.abaclik2.activity.Screens.texts;
import static ch.abacus.android.abaclik2.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.ViewGroup;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.bewirtung.Bewirtung;
import ch.abacus.android.abaclik2.activity.bewirtung.BewirtungDetailsActivity;
import ch.abacus.android.abaclik2.activity.currency.CurrencyListActivity;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pickers an expense opens: the currency list and the hospitality details. */
@RunWith(RobolectricTestRunner.class)
public class ExpensePickersTest {

    @Test
    public void picksACurrency() {
        CurrencyListActivity list = Robolectric.buildActivity(CurrencyListActivity.class, CurrencyListActivity.createIntent(
                RuntimeEnvironment.getApplication(), KoinJavaComponent.get(DaoSession.class), KoinJavaComponent.get(AbaCliKPreferenceManager.class),
                null, KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccount())).setup().get();
        ViewGroup rows = list.findViewById(R.id.content_list);
        // AUD must appear in the list before its row can be clicked.
        assertTrue(shows(rows, "AUD"));
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each direct child of the list whose text is exactly AUD is clicked.
            if (texts(rows.getChildAt(i)).contains("[AUD]")) rows.getChildAt(i).performClick();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // getSelection reads the chosen currency from the result intent, so the code returned must
        // be AUD.
        assertEquals("AUD", CurrencyListActivity.getSelection(null, shadowOf(list).getResultIntent()).getCurrencyCode());
    }

    @Test
    public void returnsTheHospitalityDetails() {
        BewirtungDetailsActivity details = Robolectric.buildActivity(BewirtungDetailsActivity.class,
                BewirtungDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
        type(details, R.id.attendee_bewirtung, "Mr. Meier, ACME");
        type(details, R.id.reason_bewirtung, "Contract talks");
        // The first menu item saves, which sets the result intent read below.
        shadowOf(details).clickMenuItem(Menu.FIRST);
        // getResult reads the Bewirtung back from the result intent, and both typed fields must
        // survive the round trip.
        Bewirtung result = BewirtungDetailsActivity.getResult(shadowOf(details).getResultIntent());
        assertEquals("Mr. Meier, ACME", result.getAttendee());
        assertEquals("Contract talks", result.getReason());
    }
}
