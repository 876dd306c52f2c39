/*
 * Creates a second account and opens the expense screen, then taps the company change control. It
 * checks that the sheet shows the account list and hides both the create-expense and the upload
 * buttons. Next it lays out the list and clicks the first row whose text differs from the company
 * name shown before. After the main looper runs, it expects that row's name on the screen.
 */
package ch.abacus.android.abaclik3.libs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abaclik3.host.FreshDatabase;
import ch.abacus.android.abaclik3.modules.Launcher;
import ch.abacus.android.abaclik3.modules.expenses.ExpensesDetailsActivity;
import ch.abacus.android.abainbox.InboxAccounts;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With two accounts, the expense screen's company row opens the account choice (the list, not a shared document's buttons); the account picked there takes the expense. */
@RunWith(RobolectricTestRunner.class)
public class AccountSelectionDialogTest {

    @BeforeClass
    public static void before() throws Exception {
        FreshDatabase.reset();
    }

    @After
    public void after() throws Exception {
        FreshDatabase.reset();
    }

    @Test
    public void movesTheExpenseToTheChosenAccount() throws Exception {
        InboxAccounts.create(null); // "Firm", made current beside the personal account
        ExpensesDetailsActivity screen = Launcher.open(new Intent(RuntimeEnvironment.getApplication(), ExpensesDetailsActivity.class));
        TextView company = screen.findViewById(R.id.txt_company_name);
        // Remembered so the loop below can pick the row of the other account.
        String before = company.getText().toString();

        screen.findViewById(R.id.txt_company_change).performClick();
        Launcher.idle();
        List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        View choice = fragments.get(fragments.size() - 1).requireView();
        RecyclerView accounts = choice.findViewById(R.id.account_list);
        assertTrue(accounts.isShown());
        assertFalse(choice.findViewById(R.id.createExpense).isShown());
        assertFalse(choice.findViewById(R.id.uploadToDeepBox).isShown());
        // Exact measuring and layout make the RecyclerView create its rows, which it does not do
        // without a layout pass.
        accounts.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        accounts.layout(0, 0, 1000, 3000);
        String other = null;
        // The loop stops at the first row that differs; if every row matches, other stays null and
        // the final assertEquals fails.
        for (int i = 0; i < accounts.getChildCount() && other == null; i++) {
            // Each child of the list is expected to be a TextView; any other row type makes this
            // cast throw.
            TextView row = (TextView) accounts.getChildAt(i);
            if (!row.getText().toString().equals(before)) {
                other = row.getText().toString();
                row.performClick();
            }
        }
        Launcher.idle();

        assertEquals(other, company.getText().toString());
    }
}
