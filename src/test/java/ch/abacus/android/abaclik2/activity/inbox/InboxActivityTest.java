package ch.abacus.android.abaclik2.activity.inbox;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();

        Spinner spinner = inbox.findViewById(R.id.toolbar_account_spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i) instanceof AbaCliKAccount && other.getId().equals(((AbaCliKAccount) spinner.getItemAtPosition(i)).getId())) {
                spinner.setSelection(i);
            }
        }
        idle();
        assertEquals(other.getId(), accounts.getCurrentAccountId());
    }
}
