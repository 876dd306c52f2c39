/*
 * Tests the expense screen's enumerator pickers against a database that is reset before the class
 * and after each test. One test stores a project for the current account, opens the project lookup
 * from the screen and taps its row. The other stores two expense types and shows a tag-layout
 * AbaEnumerators dialog directly, with a listener that records the picked label. Both tap rows
 * through tapRow, which lays out the last fragment's list so that its row views exist.
 */
package ch.abacus.android.abaclik3.libs.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.RuntimeEnvironment;

/** The expense screen's lookups: the project tapped becomes the expense's project; its tag picker lays out its tags. */
@RunWith(RobolectricTestRunner.class)
public class AbaEnumeratorDialogTest {

    @BeforeClass
    public static void before() throws Exception {
        // Starts from an empty database, so rows left by other test classes do not show up in the
        // lookups.
        FreshDatabase.reset();
    }

    @After
    public void after() throws Exception {
        // Runs after each test, so enumerators inserted by one test never appear in the next one's
        // list.
        FreshDatabase.reset();
    }

    @Test
    public void picksAProject() throws Exception {
        Enumerator project = new Enumerator();
        project.setTypeEnum(Enumerator.Type.PROJECT);
        project.setLabel("Building");
        project.setAccountId(KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccountId());
        // Inserted before the screen opens, so the lookup has the row when it loads.
        KoinJavaComponent.get(DBHelper.class).insertOrUpdateEnumerator(project);

        // the expense screen as the home screen's "create empty" entry starts it
        ExpensesDetailsActivity screen = Launcher.open(new Intent(RuntimeEnvironment.getApplication(), ExpensesDetailsActivity.class));
        screen.findViewById(R.id.txt_project_change).performClick();
        // Idling lets the dialog fragment be added before tapRow reads the fragment list.
        Launcher.idle();
        tapRow(screen, "Building");
        Launcher.idle();

        assertEquals("Building", ((TextView) screen.findViewById(R.id.txt_project_name)).getText().toString());
    }

    /** The expense screen's tag picker (expense types as tags) lays out its tags; the one tapped is picked. */
    @Test
    public void picksATag() throws Exception {
        for (String label : new String[]{"Taxi", "Train"}) {
            Enumerator type = new Enumerator();
            type.setTypeEnum(Enumerator.Type.EXPENSE_TYPE);
            type.setLabel(label);
            type.setAccountId(KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccountId());
            KoinJavaComponent.get(DBHelper.class).insertOrUpdateEnumerator(type);
        }
        ExpensesDetailsActivity screen = Launcher.open(new Intent(RuntimeEnvironment.getApplication(), ExpensesDetailsActivity.class));
        // Shown directly, not through the screen's controls, with the TAGS layout set before
        // showDialog.
        AbaEnumerators tags = new AbaEnumerators(AbaEnumerators.EnumeratorType.EXPENSE_TYPE);
        tags.setLayout(AbaEnumeratorDialog.Layout.TAGS);
        // A one-slot holder for the listener, because locals captured by the anonymous class must
        // be effectively final.
        String[] picked = new String[1];
        tags.showDialog(screen, new AbaEnumeratorDialog.EnumeratorListener() {
            @Override
            public void enumeratorSelected(Enumerator enumerator) {
                picked[0] = enumerator.getLabel();
            }

            @Override
            public void createAndSelectEnumerator(Enumerator enumerator) {
            }
        }, 0L, false);
        Launcher.idle();
        tapRow(screen, "Train");
        // No idle is run between the tap and this check, so the listener has to be called during
        // performClick itself.
        assertEquals("Train", picked[0]);
    }
    /** Taps the row labelled {@code text} in the enumerator dialog that the screen shows last. */
    private static void tapRow(ExpensesDetailsActivity screen, String text) {
        List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        RecyclerView rows = fragments.get(fragments.size() - 1).requireView().findViewById(R.id.lst_enumerators);
        // Without an exact measure and layout the RecyclerView creates no row views; 1000 × 3000
        // pixels is meant to be enough for every row.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 3000);
        for (TextView label : Launcher.all(rows, TextView.class)) {
            // Every TextView with matching text gets its containing row clicked; if nothing
            // matches, nothing is clicked and the caller's assertion fails.
            if (label.getText().toString().equals(text)) rows.findContainingItemView(label).performClick();
        }
    }
}
