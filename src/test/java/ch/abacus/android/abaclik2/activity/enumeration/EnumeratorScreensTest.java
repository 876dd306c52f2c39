/*
 * Drives the enumerator list and details screens under Robolectric and checks the rows they leave
 * in the Koin-provided DaoSession. One test creates a project from the account's project list and
 * sees it listed after the list comes back to the front. Another edits a project and checks that
 * it keeps its account. Two tests work on credit cards, whose card numbers are stored in a
 * PaymentMedium linked by enumerator id, and one opens the link picker of a predefined tariff. The
 * enumerator helper inserts tariff rows, and rowOf finds the list row that shows a given label.
 */
package ch.abacus.android.abaclik2.activity.enumeration;

import static ch.abacus.android.abaclik2.activity.Screens.click;
import static ch.abacus.android.abaclik2.activity.Screens.answer;
import static ch.abacus.android.abaclik2.activity.Screens.find;
import static ch.abacus.android.abaclik2.activity.Screens.openStarted;
import static ch.abacus.android.abaclik2.activity.Screens.shows;
import static ch.abacus.android.abaclik2.activity.Screens.type;
import static ch.abacus.android.abaclik2.activity.Screens.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.paymentmedium.PaymentMediumDetailsActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.PaymentMedium;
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

import java.util.Date;

/** Enumerators: a project created in the list of the personal account's projects, then listed. */
@RunWith(RobolectricTestRunner.class)
public class EnumeratorScreensTest {

    @Test
    public void createsAProjectAndListsIt() {
        // The filter limits the list to projects of the current account, so a new entry should get
        // that account and type.
        AbaCliKAccount account = KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccount();
        EnumeratorFilter filter = new EnumeratorFilter();
        filter.inAccount(account);
        filter.inEnumeration(Enumerator.Type.PROJECT);
        // The controller is kept, not just its activity, so the list can be taken through its
        // lifecycle again later.
        ActivityController<EnumeratorListActivity> controller = Robolectric.buildActivity(EnumeratorListActivity.class,
                EnumeratorListActivity.createIntent(RuntimeEnvironment.getApplication(),
                        KoinJavaComponent.get(AbaCliKPreferenceManager.class), EnumeratorListActivity.DEFAULT_SELECTION_MODE, null, null, filter)).setup();
        // The list's first menu item starts the details screen, and openStarted picks up the
        // activity that was started.
        shadowOf(controller.get()).clickMenuItem(Menu.FIRST);
        EnumeratorDetailsActivity details = openStarted(EnumeratorDetailsActivity.class);
        type(details, R.id.name_text, "Harbour bridge");
        // On the details screen the same first menu item saves, and a finishing activity shows
        // that the save went through.
        shadowOf(details).clickMenuItem(Menu.FIRST);
        assertTrue(details.isFinishing());
        // unique() expects at most one row with this label, so the label has to be new to the
        // database.
        Enumerator created = KoinJavaComponent.get(DaoSession.class).getEnumeratorDao().queryBuilder()
                .where(EnumeratorDao.Properties.Label.eq("Harbour bridge")).unique();
        assertEquals(account.getId(), created.getAccountId());
        assertEquals(Enumerator.Type.PROJECT, created.getTypeEnum());

        // The list is stopped and restarted as it would be when the details screen closes, then
        // checked for the new row.
        controller.pause().stop().restart().start().resume();
        assertTrue(shows(controller.get().findViewById(R.id.content_list), "Harbour bridge"));
    }

    @Test
    public void editingAProjectKeepsItsAccount() {
        AbaCliKAccount account = KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccount();
        // The helper stores a tariff, so the type is changed to PROJECT and written back before
        // the edit screen opens it.
        Enumerator project = enumerator("Old pier", account.getId(), null);
        project.setTypeEnum(Enumerator.Type.PROJECT);
        KoinJavaComponent.get(DaoSession.class).getEnumeratorDao().update(project);
        EnumeratorDetailsActivity details = Robolectric.buildActivity(EnumeratorDetailsActivity.class,
                EnumeratorDetailsActivity.getEditIntent(RuntimeEnvironment.getApplication(), Enumerator.Type.PROJECT.id, project)).setup().get();
        type(details, R.id.name_text, "New pier");
        shadowOf(details).clickMenuItem(Menu.FIRST);
        assertTrue(details.isFinishing());
        // The project is reloaded from the DAO, so the account id checked is the one the save
        // wrote.
        assertEquals(account.getId(), KoinJavaComponent.get(DaoSession.class).getEnumeratorDao().load(project.getId()).getAccountId());
    }

    @Test
    public void createsACreditCardFromTheCardList() {
        // With CREDIT_CARD as the enumeration, the list's add action opens
        // PaymentMediumDetailsActivity instead of the enumerator details.
        EnumeratorFilter filter = new EnumeratorFilter();
        filter.inAccount(KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccount());
        filter.inEnumeration(Enumerator.Type.CREDIT_CARD);
        EnumeratorListActivity list = Robolectric.buildActivity(EnumeratorListActivity.class,
                EnumeratorListActivity.createIntent(RuntimeEnvironment.getApplication(),
                        KoinJavaComponent.get(AbaCliKPreferenceManager.class), EnumeratorListActivity.DEFAULT_SELECTION_MODE, null, null, filter)).setup().get();
        shadowOf(list).clickMenuItem(Menu.FIRST);
        PaymentMediumDetailsActivity details = openStarted(PaymentMediumDetailsActivity.class);
        type(details, R.id.label_text, "Company card");
        // The card number row opens a dialog; its EditText is filled and the positive button
        // confirms the value.
        click(details.findViewById(R.id.card_number_row));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("4111");
        answer(AlertDialog.BUTTON_POSITIVE);
        shadowOf(details).clickMenuItem(Menu.FIRST);
        assertTrue(details.isFinishing());
        Enumerator card = KoinJavaComponent.get(DaoSession.class).getEnumeratorDao().queryBuilder()
                .where(EnumeratorDao.Properties.Label.eq("Company card")).unique();
        // The card number is read from the PaymentMedium found by the new enumerator's id, not
        // from the enumerator itself.
        assertEquals("4111", KoinJavaComponent.get(PaymentMediumManager.class).findByEnumeratorId(card.getId()).getCardNumber());
    }

    @Test
    public void keepsTheCardOfAnEditedCardThroughARotation() {
        DaoSession daoSession = KoinJavaComponent.get(DaoSession.class);
        // A card with no account id; its type is changed from the helper's TARIFF to CREDIT_CARD.
        Enumerator card = enumerator("Travel card", null, null);
        card.setTypeEnum(Enumerator.Type.CREDIT_CARD);
        daoSession.getEnumeratorDao().update(card);
        PaymentMedium medium = new PaymentMedium();
        medium.setEnumeratorId(card.getId());
        medium.setType(PaymentMedium.Type.CASH.id);
        medium.setCardNumber("4111");
        medium.setExpirationDate(new Date(1830297600000L));
        daoSession.getPaymentMediumDao().insert(medium);
        // The edit intent carries only the card's enumerator id, so the screen loads the stored
        // PaymentMedium itself.
        ActivityController<PaymentMediumDetailsActivity> controller = Robolectric.buildActivity(PaymentMediumDetailsActivity.class,
                PaymentMediumDetailsActivity.makeEditIntent(RuntimeEnvironment.getApplication(), card.getId())).setup();
        // recreate() goes through destroy and create as a rotation does; the save after it must
        // still write the stored date and number.
        controller.recreate();
        shadowOf(controller.get()).clickMenuItem(Menu.FIRST);
        assertTrue(controller.get().isFinishing());
        PaymentMedium saved = KoinJavaComponent.get(PaymentMediumManager.class).findByEnumeratorId(card.getId());
        assertEquals(new Date(1830297600000L), saved.getExpirationDate());
        assertEquals("4111", saved.getCardNumber());
    }

    @Test
    public void offersToLinkAPredefinedTariffToOneOfTheAccounts() {
        // the list of tariffs that a flat trip item's edit opens: the account's and the predefined (account-less) ones
        AbaCliKAccount account = KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccount();
        // A tariff with no account, listed because predefined(true) is set on the filter.
        enumerator("Half day", null, null);
        // A tariff of the current account with a remote id, which the link picker is expected to
        // offer.
        enumerator("Half day, firm", account.getId(), "M1");
        EnumeratorFilter filter = new EnumeratorFilter();
        filter.inAccount(account);
        filter.inEnumeration(Enumerator.Type.TARIFF);
        filter.deleted(false);
        filter.predefined(true);
        EnumeratorListActivity list = Robolectric.buildActivity(EnumeratorListActivity.class,
                EnumeratorListActivity.createIntent(RuntimeEnvironment.getApplication(),
                        KoinJavaComponent.get(AbaCliKPreferenceManager.class), EnumeratorListActivity.DEFAULT_SELECTION_MODE, null, null, filter)).setup().get();
        assertTrue(shows(list.findViewById(R.id.content_list), "Half day"));
        // The link button of the predefined row's view opens another EnumeratorListActivity as the
        // picker.
        click(rowOf(list, "Half day").findViewById(R.id.link_button));
        EnumeratorListActivity picker = openStarted(EnumeratorListActivity.class);
        assertTrue(shows(picker.findViewById(R.id.content_list), "Half day, firm"));
        // The bracketed form matches only a text that is exactly "Half day", so the account's
        // "Half day, firm" row does not count here.
        assertFalse(texts(picker.findViewById(R.id.content_list)).contains("[Half day]"));
    }

    /**
     * Stores a TARIFF enumerator with the given label, account and remote id; insert fills in its
     * id, which callers read through getId().
     */
    private static Enumerator enumerator(String label, Long accountId, String remoteId) {
        Enumerator enumerator = new Enumerator();
        enumerator.setTypeEnum(Enumerator.Type.TARIFF);
        enumerator.setLabel(label);
        enumerator.setAccountId(accountId);
        enumerator.setRemoteId(remoteId);
        KoinJavaComponent.get(DaoSession.class).getEnumeratorDao().insert(enumerator);
        return enumerator;
    }

    /** The list row that shows the label. */
    private static View rowOf(android.app.Activity activity, String label) {
        ViewGroup content = activity.findViewById(R.id.content_list);
        RecyclerView recycler = find(content, RecyclerView.class);
        texts(recycler);
        // Only child views the recycler has laid out are searched; if none shows the label, an
        // AssertionError is thrown.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (texts(recycler.getChildAt(i)).contains("[" + label + "]")) return recycler.getChildAt(i);
        }
        throw new AssertionError("no row shows " + label);
    }
}
