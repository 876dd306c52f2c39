/*
 * Drives the account list screen under Robolectric from start to finish. It saves an account
 * through the Koin-provided account manager, refreshes the list and waits for the account's row.
 * It then taps that row's delete button, confirms the alert dialog and waits until the manager no
 * longer loads the account. The screen and the test share that one manager, so the row appears
 * only because both read the same storage.
 */
package ch.abacus.android.abaclik2.activity.account;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import static ch.abacus.android.abaclik2.activity.Screens.answer;
import static ch.abacus.android.abaclik2.activity.Screens.texts;
import static ch.abacus.android.abaclik2.activity.Taps.await;
import static ch.abacus.android.abaclik2.activity.Taps.tap;

@RunWith(RobolectricTestRunner.class)
public class AccountListActivityTest {

    /** The account list (as a notification opens it) shows the accounts; a row's delete button removes one after confirming. */
    @Test
    public void listsAndDeletesAccount() {
        // setup() runs create, start and resume, so the list is already on screen when the account
        // is saved and must be refreshed to show it.
        ActivityController<AccountListActivity> screen = Robolectric.buildActivity(AccountListActivity.class,
                AccountListActivity.createIntent(RuntimeEnvironment.getApplication(), null, null, AccountListActivity.DEFAULT_BROWSE_MODE)).setup();
        AccountListActivity list = screen.get();
        AbaCliKAccountManager accounts = KoinJavaComponent.get(AbaCliKAccountManager.class);
        AbaCliKAccount spare = new AbaCliKAccount();
        spare.setName("Spare");
        spare.setTypeEnum(AbaCliKAccount.Type.STANDALONE);
        spare.setBusiness(true);
        // The account is saved after the screen was built, so refresh() is needed. The rows load
        // in the background, which is why the next step polls the list's texts.
        accounts.updateOrCreateAccount(list, spare, AbaCliKAccount.AuthType.NONE, false, null, null);
        list.refresh();
        // Taps.await returns quietly after about five seconds, so the assertTrue below is what
        // fails the test when the row never shows up.
        await(() -> texts(list.findViewById(R.id.content_list)).contains("[Spare]"));
        RecyclerView rows = list.findViewById(R.id.content_list);
        assertTrue(texts(rows).contains("[Spare]"));

        // Rows are matched by their bracketed text because their positions are not fixed. If
        // several rows match, the last one wins. If none matches, row stays null and the tap
        // throws.
        View row = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains("[Spare]")) row = rows.getChildAt(i);
        }
        tap(row.findViewById(R.id.button_delete));
        answer(DialogInterface.BUTTON_POSITIVE);
        // Deletion completes asynchronously, so the test polls loadById until it returns null and
        // then asserts, turning a timeout into a failure.
        await(() -> accounts.loadById(spare.getId()) == null);
        assertNull(accounts.loadById(spare.getId()));
        // Taking the activity through pause, stop and destroy ends the screen inside the test.
        screen.pause().stop().destroy();
    }
}
