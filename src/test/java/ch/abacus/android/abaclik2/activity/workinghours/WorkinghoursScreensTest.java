/*
 * Adds a working hours slot from the account's date and time settings under Robolectric and checks
 * it was saved. The slot count is read from ManageWorkinghours' static list once the hours list is
 * open, then read again after a fresh load for the account. The saved list must have grown by one,
 * and its last slot must be a Monday work day.
 */
package ch.abacus.android.abaclik2.activity.workinghours;

import static ch.abacus.android.abaclik2.activity.Screens.click;
import static ch.abacus.android.abaclik2.activity.Screens.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.account.DateTimePreferencesActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Working hours: a weekday slot added in the account's date and time settings and saved. */
@RunWith(RobolectricTestRunner.class)
public class WorkinghoursScreensTest {

    @Test
    public void addsAWorkdaySlotAndSavesIt() {
        AbaCliKAccount account = KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccount();
        DateTimePreferencesActivity preferences = Robolectric.buildActivity(DateTimePreferencesActivity.class,
                DateTimePreferencesActivity.getEditIntent(RuntimeEnvironment.getApplication(), account)).setup().get();
        // The working hours row must start WorkinghoursListActivity, which openStarted picks up.
        click(preferences.findViewById(R.id.working_hours_row));
        WorkinghoursListActivity hours = openStarted(WorkinghoursListActivity.class);
        // The count is taken after the list has opened, so it covers the hours loaded for the
        // account, not an empty static list.
        int before = ManageWorkinghours.getWorkingHours().size();
        // The item with id Menu.FIRST adds a slot, and the one with Menu.FIRST + 1 must close the
        // screen, as isFinishing shows.
        shadowOf(hours).clickMenuItem(Menu.FIRST);
        shadowOf(hours).clickMenuItem(Menu.FIRST + 1);
        assertTrue(hours.isFinishing());

        // Loading again from storage replaces the static list, so the count reflects what was
        // saved rather than what was kept in memory.
        ManageWorkinghours.load(RuntimeEnvironment.getApplication(), account.getId());
        List<WorkingHours> saved = ManageWorkinghours.getWorkingHours();
        assertEquals(before + 1, saved.size());
        // The new slot is the last one and must count Monday as a work day without anything being
        // set on it.
        assertTrue(saved.get(saved.size() - 1).isWorkDay(WorkingHours.Weekday.Monday));
    }
}
