/*
 * Drives the trip screens under Robolectric, with services taken from Koin. The first test adds a
 * trip through the dashboard's trips tile and the detail form, then finds it both in the
 * TripManager and in the trips list. The other two store an approved one-day trip through
 * daysOfApprovedTrip and open its days screen from the trips list. On that screen they toggle
 * breakfast, or check which date an added expense gets when the JVM zone lies west of Zurich. The
 * enumerator helper inserts the spinner values the form needs, so it must run before they are set.
 */
package ch.abacus.android.abaclik2.activity.trip;

import static ch.abacus.android.abaclik2.activity.Screens.click;
import static ch.abacus.android.abaclik2.activity.Screens.answer;
import static ch.abacus.android.abaclik2.activity.Screens.openStarted;
import static ch.abacus.android.abaclik2.activity.Screens.shows;
import static ch.abacus.android.abaclik2.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import androidx.appcompat.app.AlertDialog;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity;
import ch.abacus.android.abaclik2.dashboard.AbaCliKTileListener;
import ch.abacus.android.abaclik2.dashboard.AbaCliKTileProvider;
import ch.abacus.android.abaclik2.dashboard.DashboardTile;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.data.TripDay;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.util.TripDateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** Trips: created from the dashboard's trips tile, listed, their days' meals toggled. */
@RunWith(RobolectricTestRunner.class)
public class TripScreensTest {

    @Test
    public void createsATripFromTheTileAndListsIt() {
        // The inbox is set up first because its dashboard view is what the tile listener gets as
        // the view it was clicked from.
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        AbaCliKAccount account = KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccount();
        AbaCliKTileListener tiles = KoinJavaComponent.get(AbaCliKTileListener.class);
        // The static trips tile of the current account; the same tile object is used to add and
        // later to open.
        DashboardTile tripsTile = KoinJavaComponent.get(AbaCliKTileProvider.class).provideStatic(account, AbaCliKTileProvider.ID_TRIPS);

        // The add click must start TripDetailsActivity, which openStarted then hands back as a
        // running activity.
        tiles.onClickAdd(account, inbox.findViewById(R.id.dashboard), tripsTile);
        TripDetailsActivity details = openStarted(TripDetailsActivity.class);
        type(details, R.id.name_text, "Basel fair");
        type(details, R.id.destinationLocality, "Basel");
        type(details, R.id.destinationZipCode, "4058");
        // Spinner values are set through the form adapter with enumerators inserted beforehand for
        // this account, since a spinner can only hold a stored enumerator.
        details.getFormAdapter().setCurrentValue(R.id.destinationCountrySpinner, enumerator(account, Enumerator.Type.COUNTRY, "CH"), true);
        details.getFormAdapter().setCurrentValue(R.id.defaultProjectSpinner, enumerator(account, Enumerator.Type.PROJECT, "Fair"), true);
        // The menu item with id Menu.FIRST and then the positive button of the dialog it raises
        // must both be pressed before the trip is found stored.
        shadowOf(details).clickMenuItem(Menu.FIRST);
        answer(AlertDialog.BUTTON_POSITIVE);
        // "Basel" is a pattern, matched by the name "Basel fair"; exactly one trip must match, so
        // no earlier save may have left a second one.
        List<Trip> trips = KoinJavaComponent.get(TripManager.class).findByAccountAndPattern(account.getId(), "Basel");
        assertEquals(1, trips.size());
        assertEquals("Basel fair", trips.get(0).getName());

        // Opening the same tile must lead to the trips list, whose rows must contain the saved
        // name.
        tiles.onClickOpen(account, inbox.findViewById(R.id.dashboard), tripsTile);
        TripListActivity list = openStarted(TripListActivity.class);
        assertTrue(shows(list.findViewById(R.id.content_list), "Basel fair"));
    }

    /** A day of a downloaded trip has its row, with no expense on it yet. */
    @Test
    public void togglesTheBreakfastOfAnApprovedTripsDayWithoutExpenses() {
        // The day is today, so the trip spans one day and its row shows today's weekday in full,
        // as formatted by the "EEEE" pattern.
        TripDay day = new TripDay();
        day.setDate(new Date());
        TripItemListActivity days = daysOfApprovedTrip(day);
        assertTrue(shows(days.findViewById(R.id.content_list), TripDateUtils.getDateFormat("EEEE").format(day.getDate())));
        // With a single day on the list, the first breakfast button found is that day's.
        click(days.findViewById(R.id.content_list).findViewById(R.id.tripButtonBreakfast));
        // The day is read back through the DAO by the id it got when the trip was saved, so the
        // assertion checks what was stored and not the object in memory.
        TripDay stored = KoinJavaComponent.get(DaoSession.class).getTripDayDao().load(day.getId());
        assertTrue(stored.getBreakfastDeduction());
    }

    /** West of Zurich a trip's day, stored at Zurich midnight as the sync stores it, is shown and added to on its own date. */
    @Test
    public void addsAnExpenseOnTheTripsOwnDayWestOfZurich() throws Exception {
        // The default zone is JVM-wide, so it is kept here and restored in finally; otherwise
        // later tests would run in UTC.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            TripDay day = new TripDay();
            // Per the test's description this parse yields Zurich midnight; in December Zurich is
            // one hour ahead of UTC, so the instant is 23:00 UTC on 7 December, a Monday. Showing
            // "Tuesday" proves the screen does not format in the UTC default zone.
            day.setDate(TripDateUtils.getDateFormat("yyyy-MM-dd").parse("2026-12-08"));
            TripItemListActivity days = daysOfApprovedTrip(day);
            assertTrue(shows(days.findViewById(R.id.content_list), "Tuesday"));
            // With a single day, the first add button on the list belongs to that day.
            click(days.findViewById(R.id.content_list).findViewById(R.id.sliderButtonAdd));
            // The date the expense screen is started with must format back to 8 December, not to
            // the Monday before.
            Date date = (Date) shadowOf(days).getNextStartedActivity().getSerializableExtra(ItemDetailsActivity.EXTRA_DATE);
            assertEquals("2026-12-08", TripDateUtils.getDateFormat("yyyy-MM-dd").format(date));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The days screen of an approved trip of the current account with the one day, opened from the trips list. */
    private static TripItemListActivity daysOfApprovedTrip(TripDay day) {
        // The trip gets a remote id and the APPROVED status, as a downloaded trip would; from and
        // to are both the day's date, so it spans exactly that day.
        AbaCliKAccount account = KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccount();
        Trip trip = new Trip();
        trip.setAccount(account);
        trip.setName("Zurich visit");
        trip.setRemoteId("T-1");
        trip.setDateFrom(day.getDate());
        trip.setDateTo(day.getDate());
        trip.setStatusEnum(Trip.Status.APPROVED);
        trip.setSupportTariff(true);
        // The trip and its one day are saved together, which is what gives the day the id the
        // callers load it back by.
        KoinJavaComponent.get(TripManager.class).save(trip, Collections.singletonList(day));

        // an approved trip is not closed yet: the list's default (pending) tab shows it
        TripListActivity list = Robolectric.buildActivity(TripListActivity.class,
                TripListActivity.makeIntent(RuntimeEnvironment.getApplication(), account.getId())).setup().get();
        // The list must show the trip before its row can be clicked.
        assertTrue(shows(list.findViewById(R.id.content_list), "Zurich visit"));
        // The click on the row's slider opens the trip's days screen.
        click(list.findViewById(R.id.content_list).findViewById(R.id.slider));
        return openStarted(TripItemListActivity.class);
    }

    /**
     * Inserts an enumerator of the given type for the account, with the label also used as remote
     * id, and returns it after the DAO insert has given it its key.
     */
    static Enumerator enumerator(AbaCliKAccount account, Enumerator.Type type, String label) {
        Enumerator enumerator = new Enumerator();
        enumerator.setAccountId(account.getId());
        enumerator.setTypeEnum(type);
        enumerator.setLabel(label);
        enumerator.setRemoteId(label);
        KoinJavaComponent.get(DaoSession.class).getEnumeratorDao().insert(enumerator);
        return enumerator;
    }
}
