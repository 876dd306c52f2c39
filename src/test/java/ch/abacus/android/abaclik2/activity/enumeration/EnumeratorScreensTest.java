package ch.abacus.android.abaclik2.activity.enumeration;

import static ch.abacus.android.abaclik2.activity.Screens.click;
import static ch.abacus.android.abaclik2.activity.Screens.answer;
import static ch.abacus.android.abaclik2.activity.Screens.find;
import static ch.abacus.android.abaclik2.activity.Screens.openStarted;
import static ch.abacus.android.abaclik2.activity.Screens.shows;
import static ch.abacus.android.abaclik2.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.paymentmedium.PaymentMediumDetailsActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.PaymentMediumManager;
import ch.abacus.android.abaclik2.activity.item.filter.EnumeratorFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Enumerators: a project created in the list of the personal account's projects, then listed. */
@RunWith(RobolectricTestRunner.class)
public class EnumeratorScreensTest {

    @Test
    public void createsAProjectAndListsIt() {
        AbaCliKAccount account = KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccount();
        EnumeratorFilter filter = new EnumeratorFilter();
        filter.inAccount(account);
        filter.inEnumeration(Enumerator.Type.PROJECT);
        ActivityController<EnumeratorListActivity> controller = Robolectric.buildActivity(EnumeratorListActivity.class,
                EnumeratorListActivity.createIntent(RuntimeEnvironment.getApplication(),
                        KoinJavaComponent.get(AbaCliKPreferenceManager.class), 0x9f, null, null, filter)).setup();
        shadowOf(controller.get()).clickMenuItem(Menu.FIRST);
        EnumeratorDetailsActivity details = openStarted(EnumeratorDetailsActivity.class);
        type(details, R.id.name_text, "Harbour bridge");
        shadowOf(details).clickMenuItem(Menu.FIRST);
        assertTrue(details.isFinishing());
        Enumerator created = KoinJavaComponent.get(DaoSession.class).getEnumeratorDao().queryBuilder()
                .where(EnumeratorDao.Properties.Label.eq("Harbour bridge")).unique();
        assertEquals(account.getId(), created.getAccountId());
        assertEquals(Enumerator.Type.PROJECT, created.getTypeEnum());

        controller.pause().stop().restart().start().resume();
        assertTrue(shows(controller.get().findViewById(R.id.content_list), "Harbour bridge"));
    }

    @Test
    public void createsACreditCardFromTheCardList() {
        EnumeratorFilter filter = new EnumeratorFilter();
        filter.inAccount(KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccount());
        filter.inEnumeration(Enumerator.Type.CREDIT_CARD);
        EnumeratorListActivity list = Robolectric.buildActivity(EnumeratorListActivity.class,
                EnumeratorListActivity.createIntent(RuntimeEnvironment.getApplication(),
                        KoinJavaComponent.get(AbaCliKPreferenceManager.class), 0x9f, null, null, filter)).setup().get();
        shadowOf(list).clickMenuItem(Menu.FIRST);
        PaymentMediumDetailsActivity details = openStarted(PaymentMediumDetailsActivity.class);
        type(details, R.id.label_text, "Company card");
        click(details.findViewById(R.id.card_number_row));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("4111");
        answer(AlertDialog.BUTTON_POSITIVE);
        shadowOf(details).clickMenuItem(Menu.FIRST);
        assertTrue(details.isFinishing());
        Enumerator card = KoinJavaComponent.get(DaoSession.class).getEnumeratorDao().queryBuilder()
                .where(EnumeratorDao.Properties.Label.eq("Company card")).unique();
        assertEquals("4111", KoinJavaComponent.get(PaymentMediumManager.class).findByEnumeratorId(card.getId()).getCardNumber());
    }
}
