/*
 * Walks from My time to the absence list and then to the request form by opening the intents that
 * Launcher.click collects from each button. The database is reset before the class and after each
 * test. The first test sets a range on the form's calendar, saves, and reads back the stored
 * absence items. The second inserts an absence that is already processed and approved, lays out
 * the list, and opens the details from its row.
 */
package ch.abacus.android.abaclik3.modules.absences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik3.host.FreshDatabase;
import ch.abacus.android.abaclik3.modules.Launcher;
import ch.abacus.android.abainbox.InboxAccounts;
import ch.abacus.android.abainbox.activities.mytime.MyTimeActivity;
import ch.abacus.android.lib.calendar.RangeCalendarView;
import ch.abacus.android.lib.calendar.RangeSelection;

import java.util.Calendar;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** My time's absences button lists the absences; its add button opens the request form, and Save stores the request. */
@RunWith(RobolectricTestRunner.class)
public class AbsenceAddActivityTest {

    @BeforeClass
    public static void before() throws Exception {
        FreshDatabase.reset();
    }

    @After
    public void after() throws Exception {
        FreshDatabase.reset();
    }

    /**
     * The account is handed over as its Android account id under the "AccountName" extra.
     */
    private static MyTimeActivity myTime(AbaCliKAccount account) throws Exception {
        // the intent the dashboard's "My time" tile starts (AbaInboxTileListener)
        return Launcher.open(new Intent(RuntimeEnvironment.getApplication(), MyTimeActivity.class).putExtra("AccountName", account.getAndroidAccountId()));
    }

    @Test
    public void requestsAnAbsence() throws Exception {
        AbaCliKAccount account = InboxAccounts.create(null);
        // Launcher.click returns the intent the click started, and open builds the activity it
        // names; if no activity was started, open gets null and fails.
        AbsencesListActivity list = Launcher.open(Launcher.click(myTime(account).findViewById(R.id.goto_absences)));
        AbsenceAddActivity form = Launcher.open(Launcher.click(list.findViewById(R.id.add_fab)));

        RangeSelection range = new RangeSelection();
        Calendar day = Calendar.getInstance();
        // Calendar.set leaves the milliseconds of getInstance in place, but start and end share
        // them, so they cancel out in the difference.
        day.set(2026, Calendar.MARCH, 9, 0, 0, 0);
        range.startDate = day.getTime();
        day.add(Calendar.DAY_OF_MONTH, 2);
        range.endDate = day.getTime();
        ((RangeCalendarView) form.findViewById(R.id.range_calendar_view)).setRangeSelection(range);
        // Triggers Save through a RoboMenuItem that carries the save id, without inflating the
        // menu.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Launcher.idle();

        // Reads every item of the absence type; because of the reset, only the request saved above
        // can be there.
        java.util.List<Item> stored = KoinJavaComponent.get(DaoSession.class).getItemDao().queryBuilder()
                .where(ItemDao.Properties.Type.eq(Item.Type.ABSENCE.id)).list();
        assertEquals(1, stored.size());
        // The test expects end minus start, with the end day itself not counted: 2 × 86,400,000 =
        // 172,800,000 ms.
        assertEquals(2 * 86400000L, (long) stored.get(0).getQuantity());
    }

    /** An absence the server has processed is listed, and its row opens its details. */
    @Test
    public void opensAProcessedAbsence() throws Exception {
        AbaCliKAccount account = InboxAccounts.create(null);
        Item absence = new Item();
        absence.setTypeEnum(Item.Type.ABSENCE);
        absence.setAccountId(account.getId());
        absence.setRemoteId("A-1");
        absence.setDate(new java.util.Date());
        absence.setStatusEnum(Item.Status.REMOTE_PROCESSED);
        absence.setAbsenceStatusEnum(Item.AbsenceStatus.APPROVED);
        KoinJavaComponent.get(DaoSession.class).getItemDao().insert(absence);

        AbsencesListActivity list = Launcher.open(Launcher.click(myTime(account).findViewById(R.id.goto_absences)));
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.absences_list);
        // A measure spec of 0 is UNSPECIFIED in both directions; the layout that follows creates
        // the row views, and child 0 is the single inserted absence.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        AbsenceDetailsActivity details = Launcher.open(Launcher.click(rows.getChildAt(0).findViewById(R.id.slider)));
        // The details screen stayed open after setup with the intent from the row's slider.
        assertFalse(details.isFinishing());
    }
}
