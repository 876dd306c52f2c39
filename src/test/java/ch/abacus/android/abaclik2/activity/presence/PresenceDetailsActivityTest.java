/*
 * Creates a new in/out item through PresenceDetailsActivity. The begin time is taken from the date
 * picker and the end time from the time picker, each confirmed through the dialog on top. The
 * activity is then paused and stopped, and the test looks up the stored entry. Items are compared
 * against the highest id found before the test, so only the row this test created is counted.
 */
package ch.abacus.android.abaclik2.activity.presence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.widget.DateTimeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PresenceDetailsActivityTest {

    /** A new presence is stamped in (date picker: this minute) and out (time picker: now), and stored with its duration. */
    @Test
    public void stampInAndOut() {
        // New items are created in the account that is current in the app.
        long account = KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccountId();
        // The highest id before the test, or 0 on an empty table; only rows above it count as
        // created by this test.
        Item top = KoinJavaComponent.get(DaoSession.class).getItemDao().queryBuilder().orderDesc(ItemDao.Properties.Id).limit(1).unique();
        long last = top == null ? 0 : top.getId();
        // Intent for a new IN_OUT item in that account.
        Intent intent = ItemDetailsActivity.createNewItemIntent(RuntimeEnvironment.getApplication(), account, Item.Type.IN_OUT, null, false, true, false);
        ActivityController<PresenceDetailsActivity> form = Robolectric.buildActivity(PresenceDetailsActivity.class, intent).setup();

        DateTimeView begin = form.get().findViewById(R.id.begin_date_time_view);
        // The date picker dialog is confirmed with its confirm button; the end time then goes
        // through the time picker and its OK button.
        begin.pickDate();
        confirm(form.get(), com.google.android.material.R.id.confirm_button);
        ((DateTimeView) form.get().findViewById(R.id.end_date_time_view)).pickTime();
        confirm(form.get(), com.google.android.material.R.id.material_timepicker_ok_button);
        // The form is paused and stopped before the table is queried, and the item is then
        // expected to be stored.
        form.pause().stop();

        // Only IN_OUT rows above the earlier highest id are counted, so older items never count.
        List<Item> stored = KoinJavaComponent.get(DaoSession.class).getItemDao().queryBuilder()
                .where(ItemDao.Properties.Id.gt(last), ItemDao.Properties.Type.eq(Item.Type.IN_OUT.id)).list();
        assertEquals(1, stored.size());
        // The stored date is the one shown in the begin view.
        assertEquals(begin.getDate(), stored.get(0).getDate());
        assertNotNull(stored.get(0).getQuantity());
        // Begin and end are picked close together, so only a present, non-negative quantity is
        // required.
        assertTrue(stored.get(0).getQuantity() >= 0);
    }

    /** Confirms the picker dialog on top. */
    private static void confirm(PresenceDetailsActivity activity, int button) {
        // Running the main looper first lets the picker dialog attach before the fragments are
        // read. The last fragment is taken as the dialog on top. A second run processes what the
        // click posts.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        shown.get(shown.size() - 1).requireView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
