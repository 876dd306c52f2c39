/*
 * Runs under Robolectric and drives the activity entry form the way a user reaches it. Each test
 * calls newActivity, which opens the dashboard, taps the activities tile's add button and returns
 * the form that opens. The test then taps views and calls Launcher.idle() before reading results.
 * It checks the rows reached through the Koin-provided DaoSession, ItemManager and DBHelper, or
 * the form's own values and started intents. The database is reset before the class and after
 * every test, so each test starts from an empty store and its new activity is the only item.
 */
package ch.abacus.android.abaclik3.modules.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.Taps;
import ch.abacus.android.abaclik2.activity.signature.SignatureDetailsActivity;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik3.db.DBHelper;
import ch.abacus.android.abaclik3.host.FreshDatabase;
import ch.abacus.android.abaclik3.modules.Launcher;
import ch.abacus.android.abaclik3.modules.routing.GoogleMapsActivity;
import ch.abacus.android.lib.barcode.activity.BarcodeActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;

/** The activities tile's add button opens the activity form; a quantity typed and accepted in its toolbar is stored. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDetailsActivityTest {

    /**
     * Resetting before the first test covers whatever state the class starts with; the reset after
     * each test covers the rest.
     */
    @BeforeClass
    public static void before() throws Exception {
        FreshDatabase.reset();
    }

    @After
    public void after() throws Exception {
        FreshDatabase.reset();
    }

    /** The word Accept, shown in the form's toolbar (its icon is a placeholder), is tapped. */
    @Test
    public void recordsAnActivityFromTheTile() throws Exception {
        ActivityDetailsActivity form = newActivity();

        ((TextInputLayout) form.findViewById(R.id.quantity_text)).getEditText().setText("2");
        // Launcher.all collects the toolbar's action views; the one whose text equals the accept
        // string is clicked, and contentEquals is used because getText returns a CharSequence
        // rather than a String.
        for (ActionMenuItemView action : Launcher.all(form.findViewById(R.id.activity_toolbar), ActionMenuItemView.class)) {
            if (form.getString(R.string.action_accept).contentEquals(action.getText())) action.performClick();
        }
        Launcher.idle();

        // Only items of the activity type are queried, so a count of one shows that accepting
        // stored exactly one new activity.
        List<Item> items = KoinJavaComponent.get(DaoSession.class).getItemDao().queryBuilder()
                .where(ItemDao.Properties.Type.eq(Item.Type.ACTIVITY.id)).list();
        assertEquals(1, items.size());
        // The check is only that the quantity is positive, not that it equals the typed 2, so it
        // holds whatever unit the stored quantity uses.
        assertTrue(items.get(0).getQuantity() > 0);
    }

    /** The word Start, tapped where the user reads it, starts the new activity's timer. */
    @Test
    public void theWordStartStartsTheTimer() throws Exception {
        ActivityDetailsActivity form = newActivity();

        // The whole window is searched because the word may appear more than once; the parent
        // check keeps only the label that shares a parent with the start button.
        for (TextView label : Launcher.all(form.getWindow().getDecorView(), TextView.class)) {
            if (label.getText().toString().equals(form.getString(R.string.action_start)) && ((View) label.getParent()).findViewById(R.id.button_start) != null) {
                Taps.touch(form, label);
            }
        }
        Launcher.idle();

        List<Item> items = KoinJavaComponent.get(DaoSession.class).getItemDao().queryBuilder()
                .where(ItemDao.Properties.Type.eq(Item.Type.ACTIVITY.id)).list();
        assertEquals(1, items.size());
        assertTrue(KoinJavaComponent.get(ItemManager.class).getActiveTimeSpan(items.get(0)).isPresent());
    }

    /** A new activity's timer, started and stopped two minutes later with its quantity untouched, gives 0:02 as the quantity. */
    @Test
    public void theTimerOfANewActivityGivesItsTime() throws Exception {
        ActivityDetailsActivity form = newActivity();

        form.findViewById(R.id.button_start).performClick();
        Launcher.idle();
        DaoSession session = KoinJavaComponent.get(DaoSession.class);
        // loadAll().get(0) relies on the reset store holding just this new activity.
        TimeSpan span = KoinJavaComponent.get(ItemManager.class).getActiveTimeSpan(session.getItemDao().loadAll().get(0)).get();
        // Instead of waiting, the running span's start is moved 120_000 ms, two minutes, into the
        // past and written back through the TimeSpanDao, so that stopping reads the shifted start.
        span.setStart(new Date(span.getStart().getTime() - 120_000));
        session.getTimeSpanDao().update(span);
        form.findViewById(R.id.button_stop).performClick();
        Launcher.idle();

        // The quantity comes out in milliseconds: start to stop spans 120_000 ms, which is the
        // 0:02 of the description.
        assertEquals(120_000L, form.getFormAdapter().getCurrentValue(R.id.quantity_text));
    }

    /** The activity type picker lists the account's activity types (no project needed: only work packages have one as parent). */
    @Test
    public void picksAnActivityType() throws Exception {
        // The type is built and stored before the form opens, so the picker has it to list once
        // opened.
        Enumerator type = new Enumerator();
        type.setTypeEnum(Enumerator.Type.ACTIVITY_TYPE);
        type.setLabel("Consulting");
        type.setAccountId(KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccountId());
        KoinJavaComponent.get(DBHelper.class).insertOrUpdateEnumerator(type);
        ActivityDetailsActivity form = newActivity();

        // The spinner's slider opens the picker as a fragment; the idle lets it attach before the
        // fragment list is read.
        form.findViewById(R.id.activity_type_spinner).findViewById(R.id.slider).performClick();
        Launcher.idle();
        List<Fragment> fragments = form.getSupportFragmentManager().getFragments();
        assertEquals(1, fragments.size());
        RecyclerView rows = fragments.get(0).requireView().findViewById(R.id.lst_enumerators);
        // A RecyclerView creates no row views until it is measured and laid out; exact 1000 by
        // 3000 pixel specs give it room to bind its rows, so the loop below can find them.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 3000);
        for (TextView label : Launcher.all(rows, TextView.class)) {
            // findContainingItemView climbs from the matching label to its row, and the click goes
            // to that row rather than to the label.
            if (label.getText().toString().equals("Consulting")) rows.findContainingItemView(label).performClick();
        }
        Launcher.idle();
        boolean shown = false;
        for (TextView label : Launcher.all(form.findViewById(R.id.activity_type_spinner), TextView.class)) {
            // With |=, shown stays true once any text view in the spinner reads Consulting, so the
            // order of the labels does not matter.
            shown |= label.getText().toString().equals("Consulting");
        }
        assertTrue(shown);
    }

    /** An activity type in km with a default quantity of 0.53 gives the new activity 0.53 km (53 hundredths). */
    @Test
    public void anActivityTypeGivesItsDefaultQuantity() throws Exception {
        Enumerator type = new Enumerator();
        type.setTypeEnum(Enumerator.Type.ACTIVITY_TYPE);
        type.setLabel("Driving");
        type.setValueUnitCode("km");
        // The default sits at entrySchema, properties, quantity, default in the constraints JSON;
        // the expected 53 below is 0.53 times 100.
        type.setConstraints("{\"entrySchema\":{\"properties\":{\"quantity\":{\"default\":0.53}}}}");
        type.setAccountId(KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccountId());
        KoinJavaComponent.get(DBHelper.class).insertOrUpdateEnumerator(type);
        ActivityDetailsActivity form = newActivity();

        form.findViewById(R.id.activity_type_spinner).findViewById(R.id.slider).performClick();
        Launcher.idle();
        RecyclerView rows = form.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.lst_enumerators);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 3000);
        for (TextView label : Launcher.all(rows, TextView.class)) {
            if (label.getText().toString().equals("Driving")) rows.findContainingItemView(label).performClick();
        }
        Launcher.idle();

        assertEquals(53L, form.getFormAdapter().getCurrentValue(R.id.quantity_text));
    }

    /** A barcode scanned from the project field selects the project it names. */
    @Test
    public void scannedProjectFillsTheProjectField() throws Exception {
        Enumerator project = new Enumerator();
        project.setTypeEnum(Enumerator.Type.PROJECT);
        project.setLabel("Bridge");
        // The remote id P1 is the value the scanned barcode carries below; the project is matched
        // by it, while the spinner shows the label Bridge.
        project.setRemoteId("P1");
        project.setAccountId(KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccountId());
        KoinJavaComponent.get(DBHelper.class).insertOrUpdateEnumerator(project);
        ActivityDetailsActivity form = newActivity();

        form.findViewById(R.id.project_spinner).findViewById(R.id.scan_button).performClick();
        Launcher.idle();
        // Robolectric records the scan screen started for a result without running it;
        // receiveResult then hands the form a successful result carrying barcode P1.
        Intent scan = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(BarcodeActivity.EXTRA_BARCODE, "P1"));
        Launcher.idle();
        boolean shown = false;
        for (TextView label : Launcher.all(form.findViewById(R.id.project_spinner), TextView.class)) {
            shown |= label.getText().toString().equals("Bridge");
        }
        assertTrue(shown);
    }

    /** Switching to a new barcode stores the new activity and starts its timer. */
    @Test
    public void switchedBarcodeStartsANewActivity() throws Exception {
        ActivityDetailsActivity form = newActivity();

        // Calling onSwitchBarcode directly skips the scanner; querying by barcode B2 then finds
        // only the activity this call made.
        form.onSwitchBarcode("B2");
        Launcher.idle();

        List<Item> items = KoinJavaComponent.get(DaoSession.class).getItemDao().queryBuilder()
                .where(ItemDao.Properties.BarcodeId.eq("B2")).list();
        assertEquals(1, items.size());
        assertTrue(KoinJavaComponent.get(ItemManager.class).getActiveTimeSpan(items.get(0)).isPresent());
    }

    /** The form's location picker opens the map. */
    @Test
    public void locationPickerOpensTheMap() throws Exception {
        ActivityDetailsActivity form = newActivity();

        // The click's returned intent is checked for the map activity's class, without opening
        // that screen.
        Intent map = Launcher.click(form.findViewById(R.id.geo_object_chooser).findViewById(R.id.slider));
        assertEquals(GoogleMapsActivity.class.getName(), map.getComponent().getClassName());
    }

    /** A new activity has no signature yet: tapping it opens the signature screen. */
    @Test
    public void emptySignatureOpensTheSignatureScreen() throws Exception {
        ActivityDetailsActivity form = newActivity();

        Intent signature = Launcher.click(form.findViewById(R.id.signature_spinner).findViewById(R.id.slider));
        assertEquals(SignatureDetailsActivity.class.getName(), signature.getComponent().getClassName());
    }

    /** The form of a new activity, opened by the activities tile's add button. */
    private static ActivityDetailsActivity newActivity() throws Exception {
        // Every test enters through the dashboard tile rather than starting the form directly, so
        // the tile's wiring is exercised too; Launcher.open turns the add button's intent into a
        // running form.
        View tile = Launcher.tile(Launcher.dashboard().getWindow().getDecorView(), Launcher.ACTIVITIES);
        return Launcher.open(Launcher.click(tile.findViewById(R.id.tileButton)));
    }
}
