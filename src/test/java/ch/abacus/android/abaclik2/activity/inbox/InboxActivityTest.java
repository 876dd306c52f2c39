/*
 * Exercises the inbox screen against the managers and DAO that Koin provides. The spinner test
 * creates a second account through the account manager, rebuilds the inbox so the toolbar spinner
 * lists it, selects it and checks the manager's current account id. The in/out test sets the
 * current account's check-in method preference to the timer, rebuilds the inbox, and finds the
 * in/out tile with the recursive tile search. It then clicks the tile's button twice, checking the
 * stored item and the running Timer after each click.
 */
package ch.abacus.android.abaclik2.activity.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.dashboard.AbaCliKTileProvider;
import ch.abacus.android.abaclik2.dashboard.DashboardTile;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik3.libs.data.BaseItem;
import ch.abacus.android.abaclik3.libs.helpers.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import static ch.abacus.android.abaclik2.activity.Screens.idle;

@RunWith(RobolectricTestRunner.class)
public class InboxActivityTest {

    /** Picking another account in the toolbar's spinner makes it the current account. */
    @Test
    public void accountSpinnerSwitchesAccount() {
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        AbaCliKAccountManager accounts = KoinJavaComponent.get(AbaCliKAccountManager.class);
        AbaCliKAccount other = new AbaCliKAccount();
        other.setName("Other");
        other.setTypeEnum(AbaCliKAccount.Type.STANDALONE);
        other.setBusiness(true);
        accounts.updateOrCreateAccount(inbox, other, AbaCliKAccount.AuthType.NONE, false, null, null);
        // The inbox is built again because the first one was set up before the new account
        // existed.
        inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();

        Spinner spinner = inbox.findViewById(R.id.toolbar_account_spinner);
        // The spinner may hold entries that are not accounts, so each entry is type-checked and
        // matched by id rather than by object identity.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i) instanceof AbaCliKAccount && other.getId().equals(((AbaCliKAccount) spinner.getItemAtPosition(i)).getId())) {
                spinner.setSelection(i);
            }
        }
        // Idling lets the spinner's selection listener run before the current account is read.
        idle();
        assertEquals(other.getId(), accounts.getCurrentAccountId());
    }

    /** With the timer as check-in method, the in/out tile's button stamps in (a running presence) and then out. */
    @Test
    public void inOutTileStampsInAndOut() {
        AbaCliKAccountManager accounts = KoinJavaComponent.get(AbaCliKAccountManager.class);
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        // The preference has to be written before the inbox is built, which is why the activity is
        // rebuilt on the next line.
        KoinJavaComponent.get(AbaCliKPreferenceManager.class).getAccount(accounts, accounts.getCurrentAccountId())
                .putString(inbox.getString(R.string.pref_key_checkin_method), inbox.getString(R.string.pref_id_checkin_method_timer));
        inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        View button = tile(inbox.findViewById(R.id.dashboard), AbaCliKTileProvider.ID_INOUT).findViewById(R.id.tileButton);
        ItemDao items = KoinJavaComponent.get(DaoSession.class).getItemDao();

        button.performClick();
        idle();
        List<Item> stamped = items.queryBuilder().where(ItemDao.Properties.Type.eq(Item.Type.IN_OUT.id)).list();
        assertEquals(1, stamped.size());
        // The running timer's item must be the one just stamped.
        assertEquals(stamped.get(0).getId(), (Long) new Timer(BaseItem.Type.InOut).getTimer().getId());

        // two minutes later (a shorter stay is refused)
        Item in = stamped.get(0);
        // Moving the start back 120000 ms, which is two minutes, makes the second click a stay
        // long enough to be accepted.
        in.setDate(new Date(in.getDate().getTime() - 120000));
        items.update(in);
        button.performClick();
        idle();
        // After the stamp out no timer is running, and the item's quantity must cover at least the
        // 120000 ms it was backdated.
        assertNull(new Timer(BaseItem.Type.InOut).getTimer());
        assertTrue(items.load(in.getId()).getQuantity() >= 120000);
    }

    /**
     * Depth-first search for the tile with the given id. A view tagged with a DashboardTile ends
     * its branch whether or not the id matches, so views inside a tile are never searched. Returns
     * null when no tile matches.
     */
    static View tile(View view, String id) {
        if (view.getTag() instanceof DashboardTile) return id.equals(((DashboardTile) view.getTag()).getId()) ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tile(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }
}
