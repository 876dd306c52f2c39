/*
 * Robolectric test of the employee dossiers reached from the self-service tile on the home screen.
 * It stores a dossier "Salary" and one document in it for an account whose properties enable the
 * dossier browser. It then clicks the tile, builds the self-service screen and clicks the row
 * showing "Salary". Finally it builds the dossier screen from the started intent and checks its
 * title and document count. The helpers lay a view out, find views by their text and click the
 * nearest ancestor that has a click listener.
 */
package ch.abacus.android.abainbox.activities.ess;

import static org.junit.Assert.assertEquals;
import static org.koin.java.KoinJavaComponent.get;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abainbox.InboxAccounts;
import ch.abacus.android.abainbox.activities.ess.dossier.DossierListActivity;
import ch.abacus.android.abainbox.services.dossier.data.DossierDocumentItem;
import ch.abacus.android.abainbox.services.dossier.response.ResponseBrowseDossierList;
import ch.abacus.android.abainbox.store.DossierDocumentStore;
import ch.abacus.android.abainbox.store.DossierStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The employee's dossiers from the self-service tile, and the documents of one of them.
 */
@RunWith(RobolectricTestRunner.class)
public class EssDocumentsTest {
    /**
     * Measures with exact specs of 1000 by 2000 and lays the view out so a recycler creates its
     * rows; returns the same view so calls can be chained.
     */
    private static View laidOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 2000);
        return view;
    }

    /**
     * Finds the first view showing text and walks up its parents to the first one with a click
     * listener, since the text view itself may have none; when no view shows the text, get(0)
     * throws.
     */
    private static void click(View root, String text) {
        List<View> found = new ArrayList<>();
        find(root, text, found);
        View view = found.get(0);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /**
     * Depth-first search for TextViews whose text equals the given string exactly; matches are
     * appended in place, parent before children.
     */
    private static void find(View view, String text, List<View> found) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    @Test
    public void aDossierShowsItsDocuments() {
        // The JSON properties turn on the dossierEmployeeBrowser setting of self-service for this
        // account.
        AbaCliKAccount account = InboxAccounts.create("{\"selfService\":{\"dossierEmployeeBrowser\":\"true\"}}");
        ResponseBrowseDossierList.Item salary = new ResponseBrowseDossierList.Item();
        salary.storageId = "S1";
        salary.name = "Salary";
        get(DossierStore.class).saveServerItems(account, Collections.singletonList(salary));
        DossierDocumentItem may = new DossierDocumentItem();
        may.storageId = "S1";
        // The document's storageId S1 matches the dossier's, which places it in "Salary".
        may.documentId = "D1";
        may.name = "May.pdf";
        get(DossierDocumentStore.class).saveServerItems(account, Collections.singletonList(may));

        Activity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        View tile = inbox.findViewById(R.id.tile_employee_account);
        while (!tile.hasOnClickListeners()) tile = (View) tile.getParent();
        tile.performClick();
        // The tile starts the self-service screen through the application, so its intent is read
        // from the application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        EssActivity ess = Robolectric.buildActivity(EssActivity.class, intent).setup().get();
        // Runs the queued main-looper work so the dossier list is filled before it is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the dossier's row starts the screen with its documents.
        click(laidOut(ess.findViewById(R.id.fragment_ess_documents_recycler_view)), "Salary");
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        DossierListActivity documents = Robolectric.buildActivity(DossierListActivity.class, intent).setup().get();
        // The dossier screen is titled with the dossier's name.
        assertEquals("Salary", documents.getTitle().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // Main-looper work runs first, so the adapter holds the one document stored for S1.
        assertEquals(1, documents.getAdapter().getItemCount());
    }
}
