package ch.abacus.android.abaclik3.modules.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.signature.SignatureDetailsActivity;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik3.host.FreshDatabase;
import ch.abacus.android.abaclik3.modules.Launcher;
import ch.abacus.android.abaclik3.modules.routing.GoogleMapsActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;

/** The activities tile's add button opens the activity form; a quantity typed and accepted is stored. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDetailsActivityTest {

    @BeforeClass
    public static void before() throws Exception {
        FreshDatabase.reset();
    }

    @After
    public void after() throws Exception {
        FreshDatabase.reset();
    }

    @Test
    public void recordsAnActivityFromTheTile() throws Exception {
        View tile = Launcher.tile(Launcher.dashboard().getWindow().getDecorView(), Launcher.ACTIVITIES);
        ActivityDetailsActivity form = Launcher.open(Launcher.click(tile.findViewById(R.id.tileButton)));

        ((TextInputLayout) form.findViewById(R.id.quantity_text)).getEditText().setText("2");
        Launcher.menu(form, R.string.action_accept);

        List<Item> items = KoinJavaComponent.get(DaoSession.class).getItemDao().queryBuilder()
                .where(ItemDao.Properties.Type.eq(Item.Type.ACTIVITY.id)).list();
        assertEquals(1, items.size());
        assertTrue(items.get(0).getQuantity() > 0);
    }

    /** The form's location picker opens the map. */
    @Test
    public void locationPickerOpensTheMap() throws Exception {
        View tile = Launcher.tile(Launcher.dashboard().getWindow().getDecorView(), Launcher.ACTIVITIES);
        ActivityDetailsActivity form = Launcher.open(Launcher.click(tile.findViewById(R.id.tileButton)));

        Intent map = Launcher.click(form.findViewById(R.id.geo_object_chooser).findViewById(R.id.slider));
        assertEquals(GoogleMapsActivity.class.getName(), map.getComponent().getClassName());
    }

    /** A new activity has no signature yet: tapping it opens the signature screen. */
    @Test
    public void emptySignatureOpensTheSignatureScreen() throws Exception {
        View tile = Launcher.tile(Launcher.dashboard().getWindow().getDecorView(), Launcher.ACTIVITIES);
        ActivityDetailsActivity form = Launcher.open(Launcher.click(tile.findViewById(R.id.tileButton)));

        Intent signature = Launcher.click(form.findViewById(R.id.signature_spinner).findViewById(R.id.slider));
        assertEquals(SignatureDetailsActivity.class.getName(), signature.getComponent().getClassName());
    }
}
