/*
 * Robolectric tests of the timesheet list opened from the dashboard tile, and of TimesheetManager
 * directly. The database is reset before the class and after each test, so each test counts only
 * its own items. The first test records an entry through the add button's dialog and checks for
 * one ACTIVITY item flagged as timesheet. The second stores an entry, edits its duration through
 * the form opened by a long press and checks the stored milliseconds. The third copies a year-old
 * entry and checks the copy's year.
 */
package ch.abacus.android.abaclik3.modules.timesheets;

import static org.junit.Assert.assertEquals;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik3.host.FreshDatabase;
import ch.abacus.android.abaclik3.libs.data.TimesheetItem;
import ch.abacus.android.abaclik3.modules.Launcher;
import ch.abacus.android.abaclik3.modules.activities.DayHelper;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import kotlin.jvm.JvmClassMappingKt;
import org.koin.core.qualifier.QualifierKt;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The timesheets tile opens today's entries: the day's add button records an entry with the time wheel; a long press on an
 * entry opens its form, and a changed duration is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class TimesheetListActivityTest {

    @BeforeClass
    public static void before() throws Exception {
        // Clears items of earlier test classes before the first test.
        FreshDatabase.reset();
    }

    @After
    public void after() throws Exception {
        // Resets after each test so entry counts start at zero.
        FreshDatabase.reset();
    }

    @Test
    public void recordsATimeEntryWithTheWheel() throws Exception {
        View tile = Launcher.tile(Launcher.dashboard().getWindow().getDecorView(), Launcher.TIMESHEETS);
        TimesheetListActivity list = Launcher.open(Launcher.click(tile));
        Launcher.idle();

        list.findViewById(R.id.buttonAddItem).performClick();
        Launcher.idle();
        // The latest dialog is the one the add button opened; pressing its OK button with its
        // preset value records the entry.
        ShadowDialog.getLatestDialog().findViewById(R.id.b_ok).performClick();
        Launcher.idle();

        List<Item> entries = KoinJavaComponent.get(DaoSession.class).getItemDao().queryBuilder()
                .where(ItemDao.Properties.Type.eq(Item.Type.ACTIVITY.id), ItemDao.Properties.Timesheet.eq(true)).list();
        assertEquals(1, entries.size());
    }

    @Test
    public void editsATimeEntry() throws Exception {
        TimesheetItem entry = new TimesheetItem();
        // today at 08:00 in the zone whose days the list takes as today (DayHelper.isToday)
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone(DayHelper.TIMEZONE));
        start.set(Calendar.HOUR_OF_DAY, 8);
        start.set(Calendar.MINUTE, 0);
        entry.setTimestamp(start.getTime());
        // 3600000 ms is one hour.
        entry.setQuantity(3600000L);
        // TimesheetManager comes from the Koin scope "account_scope", created if it does not
        // exist, and is asked for by its Kotlin class; insertTimesheetItem returns the new row's
        // id, used to load it back below.
        Long id = KoinJavaComponent.getKoin().getOrCreateScope("account_scope", QualifierKt.named("account_scope"))
                .<TimesheetManager>get(JvmClassMappingKt.getKotlinClass(TimesheetManager.class), null, null).insertTimesheetItem(entry, true);

        View tile = Launcher.tile(Launcher.dashboard().getWindow().getDecorView(), Launcher.TIMESHEETS);
        TimesheetListActivity list = Launcher.open(Launcher.click(tile));
        Launcher.idle();
        RecyclerView day = list.findViewById(R.id.dailyItemList);
        // A long press on the day list's first row opens the entry's form.
        android.app.Activity form = Launcher.open(Launcher.longClick(day.getChildAt(0)));

        TextInputLayout quantity = form.findViewById(R.id.quantity_text);
        // The field takes hours: "2" is stored as 2 × 3600000 = 7200000 ms.
        quantity.getEditText().setText("2");
        // Accept is chosen from the form's options menu, which stores the change.
        Launcher.menu(form, R.string.action_accept);

        Item stored = KoinJavaComponent.get(DaoSession.class).getItemDao().load(id);
        // The entry loaded by its id must now last two hours instead of one.
        assertEquals(7200000L, (long) stored.getQuantity());
    }

    /** An entry of an earlier year, copied to today, is dated in this year. */
    @Test
    public void copiesAnEntryOfAnEarlierYearToToday() throws Exception {
        TimesheetItem entry = new TimesheetItem();
        Calendar date = Calendar.getInstance();
        // The entry is dated one year back from now.
        date.add(Calendar.YEAR, -1);
        entry.setTimestamp(date.getTime());
        entry.setQuantity(3600000L);
        TimesheetManager manager = KoinJavaComponent.getKoin().getOrCreateScope("account_scope", QualifierKt.named("account_scope"))
                .get(JvmClassMappingKt.getKotlinClass(TimesheetManager.class), null, null);
        // The entry is inserted, loaded back by its id and copied; the copy is checked, not the
        // stored original.
        TimesheetItem copy = manager.copyTimesheetItem(manager.getTimesheetItem(manager.insertTimesheetItem(entry, true)), 0);

        date.setTime(copy.getTimestamp());
        // Only the year is compared, so the check does not depend on the day or time of the copy.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), date.get(Calendar.YEAR));
    }
}
