/*
 * An end-to-end Robolectric test of the FAB favourites. It stores a credit-card enumerator for the
 * current account, opens the home screen's edit-FAB sheet and adds the card there. After saving,
 * it opens the FAB list and follows the card's entry into the expense detail screen. The database
 * is reset before the class and after the test, so no card from another test is stored.
 */
package ch.abacus.android.abaclik3.modules.fabFavorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abaclik3.db.DBHelper;
import ch.abacus.android.abaclik3.host.FreshDatabase;
import ch.abacus.android.abaclik3.modules.Launcher;
import ch.abacus.android.abaclik3.modules.expenses.ExpensesDetailsActivity;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The home screen's "edit FAB" sheet adds a payment card to the FAB favourites; the new FAB entry opens an expense
 * paid with that card.
 */
@RunWith(RobolectricTestRunner.class)
public class FabFavoritesTest {

    @BeforeClass
    public static void before() throws Exception {
        FreshDatabase.reset();
    }

    @After
    public void after() throws Exception {
        FreshDatabase.reset();
    }

    @Test
    public void aCardAddedToTheFavouritesOpensAnExpensePaidWithIt() throws Exception {
        // The card belongs to the current account. Its provider text is how both the sheet row and
        // the FAB entry are found below.
        Enumerator card = new Enumerator();
        card.setType(Enumerator.Type.CREDIT_CARD.id);
        card.setLabel("Company card");
        card.setRemoteId("C1");
        card.setCardProvider("Visa");
        card.setCardNumber("4111111111111111");
        card.setAccountId(KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccountId());
        // insertOrUpdateEnumerator returns the stored card's id, which the FAB entry's intent must
        // carry.
        long cardId = KoinJavaComponent.get(DBHelper.class).insertOrUpdateEnumerator(card);

        InboxActivity home = Launcher.dashboard();
        // A RoboMenuItem with the edit-FAB id is passed straight to onOptionsItemSelected instead
        // of clicking the toolbar.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_fab));
        Launcher.idle();
        List<Fragment> fragments = home.getSupportFragmentManager().getFragments();
        // Once the looper is idle, the sheet is taken as the last fragment in the home screen's
        // manager.
        BottomSheetDialogFabFavorites sheet = (BottomSheetDialogFabFavorites) fragments.get(fragments.size() - 1);
        for (TextView title : Launcher.all(sheet.requireView(), TextView.class)) {
            // For each title starting with the provider text, the add button under the same parent
            // view is clicked.
            if (title.getText().toString().startsWith("Visa")) ((View) title.getParent()).findViewById(R.id.addImageView).performClick();
        }
        Toolbar toolbar = sheet.requireView().findViewById(R.id.toolbar);
        // Saving is triggered by calling the sheet's menu listener with its toolbar's save item.
        sheet.onMenuItemClick(toolbar.getMenu().findItem(R.id.action_save));
        Launcher.idle();

        // Clicking the FAB in its container fills fabList. Each row is matched by the text of its
        // titleTextView.
        home.findViewById(R.id.fabContainer).findViewById(R.id.fab).performClick();
        Launcher.idle();
        ViewGroup entries = home.findViewById(R.id.fabList);
        View visa = null;
        for (int i = 0; i < entries.getChildCount(); i++) {
            TextView title = entries.getChildAt(i).findViewById(R.id.titleTextView);
            if (title.getText().toString().startsWith("Visa")) visa = entries.getChildAt(i);
        }
        Intent intent = Launcher.click(visa);
        // The intent must carry the card's id as the selected payment. The detail screen then
        // shows a payment method ending in the card number's last four digits.
        assertEquals(cardId, intent.getLongExtra(ExpensesDetailsActivity.EXTRA_PAYMENT_SELECTED, 0));
        ExpensesDetailsActivity screen = Launcher.open(intent);
        assertTrue(((TextView) screen.findViewById(R.id.txt_payment_method)).getText().toString().endsWith("1111"));
    }
}
