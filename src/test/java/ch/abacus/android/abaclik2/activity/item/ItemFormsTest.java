/*
 * Opens new-item forms through ItemDetailsActivity.createNewItemIntent and checks that each item
 * type is routed to its expected form class. It then checks that what was typed reaches the
 * database. lastId records the highest item id before a form opens, and created then finds the one
 * item of the given type with a greater id, so each test looks only at rows its own form wrote.
 * The document form is saved with the accept action, while the timesheet and trip-expense forms
 * are checked after pause and stop. One test checks that two trip-expense rows open a picker
 * dialog and start the hospitality form.
 */
package ch.abacus.android.abaclik2.activity.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.Screens;
import ch.abacus.android.abaclik2.activity.activity.TimesheetDetailsActivity;
import ch.abacus.android.abaclik2.activity.bewirtung.BewirtungDetailsActivity;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.document.DocumentsDetailsActivity;
import ch.abacus.android.abaclik2.activity.trip.TripExpenseDetailsActivity;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik3.libs.ui.AbaEnumeratorDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static ch.abacus.android.abaclik2.activity.Screens.type;
import static ch.abacus.android.abaclik2.activity.Taps.action;
import static org.robolectric.Shadows.shadowOf;

/** The item forms that ItemDetailsActivity routes new items to, each saving what was typed. */
@RunWith(RobolectricTestRunner.class)
public class ItemFormsTest {

    /** A new document item keeps its comment when accepted. */
    @Test
    public void documentIsSavedOnAccept() {
        // The highest id is taken before the form opens, so any item the form writes gets a
        // greater id.
        long last = lastId();
        DocumentsDetailsActivity form = open(Item.Type.DEEPBOX, false, DocumentsDetailsActivity.class).get();
        type(form, R.id.comment_text, "Receipt box");
        action(form, R.string.action_accept);
        Item stored = created(last, Item.Type.DEEPBOX);
        assertEquals("Receipt box", stored.getComment());
    }

    /** A new timesheet item is stored as a timesheet when the form is left. */
    @Test
    public void timesheetIsFlagged() {
        long last = lastId();
        ActivityController<TimesheetDetailsActivity> form = open(Item.Type.ACTIVITY, true, TimesheetDetailsActivity.class);
        type(form.get(), R.id.comment_text, "Overtime");
        // No accept is sent here; pausing and stopping the form is the step expected to store the
        // item.
        form.pause().stop();
        Item stored = created(last, Item.Type.ACTIVITY);
        assertTrue(stored.getTimesheet());
        assertEquals("Overtime", stored.getComment());
    }

    /** A new trip expense is stored with its type and amount when the form is left. */
    @Test
    public void tripExpenseIsStored() {
        long last = lastId();
        ActivityController<TripExpenseDetailsActivity> form = open(Item.Type.TRIP_EXPENSE, false, TripExpenseDetailsActivity.class);
        // Typed as 7.20 and expected back as 7200, so the amount is stored as a long at 1000 units
        // per whole amount (7.20 × 1000 = 7200).
        type(form.get(), R.id.amount_text, "7.20");
        form.pause().stop();
        assertEquals(Long.valueOf(7200), created(last, Item.Type.TRIP_EXPENSE).getAmount());
    }

    /** On a trip expense the expense-type row opens its picker and the hospitality row starts the hospitality form. */
    @Test
    public void tripExpenseRowsOpenTheirPickers() {
        TripExpenseDetailsActivity form = open(Item.Type.TRIP_EXPENSE, false, TripExpenseDetailsActivity.class).get();
        // The click goes to the slider inside the row's view, the part that reacts to taps.
        form.findViewById(R.id.expense_type_spinner).findViewById(R.id.slider).performClick();
        // Idling commits the dialog's fragment transaction before the fragment list is read.
        Screens.idle();
        // The picker is expected to be the only fragment, or at least the first one, on this form.
        assertTrue(form.getSupportFragmentManager().getFragments().get(0) instanceof AbaEnumeratorDialog);
        form.findViewById(R.id.bewirtung_spinner).findViewById(R.id.slider).performClick();
        assertEquals(BewirtungDetailsActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The intent's target is asserted before the activity is built, so a wrong route fails here
     * with a clear message instead of a cast error.
     */
    private static <A extends AbaCliKActivity> ActivityController<A> open(Item.Type type, boolean timesheet, Class<A> expected) {
        long account = KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccountId();
        Intent intent = ItemDetailsActivity.createNewItemIntent(RuntimeEnvironment.getApplication(), account, type, null, false, true, timesheet);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    private static long lastId() {
        // Returns 0 when there are no items, so a later id.gt(0) query matches every stored item.
        Item top = KoinJavaComponent.get(DaoSession.class).getItemDao().queryBuilder().orderDesc(ItemDao.Properties.Id).limit(1).unique();
        return top == null ? 0 : top.getId();
    }

    private static Item created(long last, Item.Type type) {
        List<Item> stored = KoinJavaComponent.get(DaoSession.class).getItemDao().queryBuilder()
                .where(ItemDao.Properties.Id.gt(last), ItemDao.Properties.Type.eq(type.id)).list();
        // Zero matches or duplicate matches both fail, because the form must have written exactly
        // one item of this type.
        assertEquals(1, stored.size());
        return stored.get(0);
    }
}
