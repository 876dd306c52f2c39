/*
 * Checks the expense form and its related screens under Robolectric, with data read back through
 * the Koin-provided DaoSession and ItemManager. Several tests start the form from the expense
 * list's floating button and leave it with pause and stop, which is when the item gets stored.
 * Others pick an expense type through the form's slider list, open the attachment picker, or
 * recreate the form. The last group builds a new item the way the form builds it, inside a project
 * whose schema requires a comment, and asks ItemManager for that item's constraints or validation
 * result. The private helpers store server accounts and projects and pick types as a user would.
 */
package ch.abacus.android.abaclik2.activity.expense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.Screens;
import ch.abacus.android.abaclik2.activity.Taps;
import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity;
import ch.abacus.android.abaclik2.activity.item.ItemListActivity;
import ch.abacus.android.abaclik2.activity.item.ItemListActivityTest;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilterEntry;
import ch.abacus.android.abaclik2.activity.trip.TripExpenseDetailsActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.validation.PropertyConstraint;
import ch.abacus.android.abaclik3.modules.Launcher;
import ch.abacus.android.abaclik3.modules.attachments.AddAttachmentDialog;
import ch.abacus.android.persistence.Order;
import ch.abacus.api.gen.discovery.v1.client.retrofit2.model.APIEntry;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ExpenseDetailsActivityTest {

    /** The expense list's add button opens the expense form; an amount typed there is stored when the form is left. */
    @Test
    public void newExpenseFromListIsStored() {
        long account = KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccountId();
        // The highest stored id, or 0 when the table is empty, marks where rows created by this
        // test begin.
        Item top = KoinJavaComponent.get(DaoSession.class).getItemDao().queryBuilder().orderDesc(ItemDao.Properties.Id).limit(1).unique();
        long last = top == null ? 0 : top.getId();
        ItemFilter filter = ItemFilter.inboxWithType(Item.Type.EXPENSE, Order.DESC, false, null).inAccount(account);
        Intent listIntent = ItemListActivity.createTileIntent(RuntimeEnvironment.getApplication(), R.string.tile_expenses, filter);
        ActivityController<ItemListActivity> listScreen = Robolectric.buildActivity(ItemListActivity.class, listIntent).setup();
        ItemListActivity list = listScreen.get();
        // The button only records the start of the form; the recorded intent is then used to build
        // the form separately.
        list.findViewById(R.id.fab).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(ExpenseDetailsActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<ExpenseDetailsActivity> form = Robolectric.buildActivity(ExpenseDetailsActivity.class, started).setup();
        // amount_text is a TextInputLayout, so the text goes into its inner EditText.
        TextView amount = ((TextInputLayout) form.get().findViewById(R.id.amount_text)).getEditText();
        amount.setText("12.50");
        // The form is left through pause and stop, and the main looper is idled so work it posted
        // finishes before the query.
        form.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();

        List<Item> stored = KoinJavaComponent.get(DaoSession.class).getItemDao().queryBuilder()
                .where(ItemDao.Properties.Id.gt(last), ItemDao.Properties.Type.eq(Item.Type.EXPENSE.id)).list();
        assertEquals(1, stored.size());
        // The typed 12.50 is stored as 12.50 × 1000 = 12500.
        assertEquals(Long.valueOf(12500), stored.get(0).getAmount()); // three decimals
        assertEquals(Long.valueOf(account), stored.get(0).getAccountId());

        // A second list built from the same intent must now include the new item's id.
        ActivityController<ItemListActivity> again = Robolectric.buildActivity(ItemListActivity.class, listIntent).setup();
        assertTrue(ItemListActivityTest.ids(again.get()).contains(stored.get(0).getId()));
        ItemListActivityTest.close(again);
        ItemListActivityTest.close(listScreen);
    }

    /** An expense whose amount was emptied in the form is stored with 0; Pending's sheet lists it with the pending activity of the day before. */
    @Test
    public void expenseWithEmptiedAmountIsListedWithAPendingActivity() {
        Item activity = ItemListActivityTest.storedActivity();
        // 86400000 ms is 24 hours, which moves the stored activity to the day before today.
        activity.setDate(new Date(System.currentTimeMillis() - 86400000L));
        KoinJavaComponent.get(ItemManager.class).update(activity);
        AbaCliKAccount account = KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccount();
        ItemFilter filter = ItemFilter.inboxWithType(Item.Type.EXPENSE, Order.DESC, false, null).inAccount(account.getId());
        ActivityController<ItemListActivity> listScreen = Robolectric.buildActivity(ItemListActivity.class,
                ItemListActivity.createTileIntent(RuntimeEnvironment.getApplication(), R.string.tile_expenses, filter)).setup();
        listScreen.get().findViewById(R.id.fab).performClick();
        ActivityController<ExpenseDetailsActivity> form = Robolectric.buildActivity(ExpenseDetailsActivity.class, shadowOf(listScreen.get()).getNextStartedActivity()).setup();
        ((TextInputLayout) form.get().findViewById(R.id.amount_text)).getEditText().setText("");
        form.pause().stop();
        ItemListActivityTest.close(listScreen);

        // The account's first filter entry is opened as the Pending list, with its own flags and
        // filter.
        ItemFilterEntry pending = KoinJavaComponent.get(ItemManager.class).getAccountFilterEntries(account).get(0);
        ActivityController<ItemListActivity> pendingScreen = Robolectric.buildActivity(ItemListActivity.class, ItemListActivity.createIntent(
                RuntimeEnvironment.getApplication(), pending.getFlags(), "Pending", pending.getFilter())).setup();
        // Two rows: the new expense and the activity of the day before.
        assertEquals(2, ItemListActivityTest.ids(pendingScreen.get()).size());
        Taps.action(pendingScreen.get(), R.string.action_send);
        // The send action shows a dialog fragment with this tag, and the texts of its window are
        // collected.
        View sheet = ((DialogFragment) pendingScreen.get().getSupportFragmentManager().findFragmentByTag("ReportSyncDialogLegacy")).requireDialog().getWindow().getDecorView();
        String shown = Screens.texts(sheet);
        // The date is formatted with the device's long date format from the sheet's context, so it
        // matches the sheet's text in any locale.
        assertTrue(shown, shown.contains("[0.00 ") // the expense's row, and the activity's day below it
                && shown.contains("[" + android.text.format.DateFormat.getLongDateFormat(sheet.getContext()).format(activity.getDate()) + "]"));
        ItemListActivityTest.close(pendingScreen);
    }

    /** A new expense's attachments area offers its (+) card, which opens the attachment picker. */
    @Test
    public void newExpenseOffersAnAttachment() {
        ItemFilter filter = ItemFilter.inboxWithType(Item.Type.EXPENSE, Order.DESC, false, null)
                .inAccount(KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccountId());
        Intent listIntent = ItemListActivity.createTileIntent(RuntimeEnvironment.getApplication(), R.string.tile_expenses, filter);
        ActivityController<ItemListActivity> listScreen = Robolectric.buildActivity(ItemListActivity.class, listIntent).setup();
        listScreen.get().findViewById(R.id.fab).performClick();
        ExpenseDetailsActivity form = Robolectric.buildActivity(ExpenseDetailsActivity.class, shadowOf(listScreen.get()).getNextStartedActivity()).setup().get();
        RecyclerView attachments = form.findViewById(R.id.attachmentsList);
        // Measuring and laying out the recycler makes it create its child views; the first child
        // is the add card.
        attachments.measure(0, 0);
        attachments.layout(0, 0, 1000, 300);
        attachments.getChildAt(0).performClick();
        // Idling the main looper lets the fragment transaction that the click started take effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.getSupportFragmentManager().getFragments().get(0) instanceof AddAttachmentDialog);
        ItemListActivityTest.close(listScreen);
    }

    /** The attachment picker, open while the expense form is recreated (a rotation), comes back with the form. */
    @Test
    public void attachmentPickerSurvivesARotation() {
        ItemFilter filter = ItemFilter.inboxWithType(Item.Type.EXPENSE, Order.DESC, false, null)
                .inAccount(KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccountId());
        Intent listIntent = ItemListActivity.createTileIntent(RuntimeEnvironment.getApplication(), R.string.tile_expenses, filter);
        ActivityController<ItemListActivity> listScreen = Robolectric.buildActivity(ItemListActivity.class, listIntent).setup();
        listScreen.get().findViewById(R.id.fab).performClick();
        ActivityController<ExpenseDetailsActivity> formScreen = Robolectric.buildActivity(ExpenseDetailsActivity.class, shadowOf(listScreen.get()).getNextStartedActivity()).setup();
        RecyclerView attachments = formScreen.get().findViewById(R.id.attachmentsList);
        attachments.measure(0, 0);
        attachments.layout(0, 0, 1000, 300);
        attachments.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate() replaces the activity; the picker has to come back from the fragment
        // manager's saved state.
        formScreen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(formScreen.get().getSupportFragmentManager().getFragments().get(0) instanceof AddAttachmentDialog);
        ItemListActivityTest.close(listScreen);
    }

    /** A trip expense type in days picked in the form's type list: the 2 typed are stored as 2 days (ms) and go out as 2 days. */
    @Test
    public void tripExpenseTypeInDaysPickedStoresTheDaysTyped() {
        long account = KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccountId();
        Enumerator hotel = new Enumerator();
        hotel.setTypeEnum(Enumerator.Type.TRIP_EXPENSE_TYPE);
        hotel.setAccountId(account);
        hotel.setLabel("Hotel in days");
        // The unit code "d" makes this trip expense type count in days.
        hotel.setValueUnitCode("d");
        KoinJavaComponent.get(DaoSession.class).insert(hotel);
        ActivityController<TripExpenseDetailsActivity> form = Robolectric.buildActivity(TripExpenseDetailsActivity.class, ItemDetailsActivity.createNewItemIntent(
                RuntimeEnvironment.getApplication(), account, Item.Type.TRIP_EXPENSE, null, false, true, false)).setup();
        pickType(form.get(), "Hotel in days");
        Screens.type(form.get(), R.id.quantity_text, "2");
        form.pause().stop();
        // Leaving the form stores the item, and idling lets that finish before the query.
        Screens.idle();

        Item stored = KoinJavaComponent.get(DaoSession.class).getItemDao().queryBuilder()
                .where(ItemDao.Properties.ExpenseTypeId.eq(hotel.getId())).unique();
        assertEquals("d", stored.getQuantityUnitCode());
        // compareTo is used because BigDecimal.equals also compares scale, so 2 and 2.000 would
        // not be equal.
        assertEquals(0, BigDecimal.valueOf(2).compareTo(KoinJavaComponent.get(ItemManager.class).getQuantity(stored, new AtomicBoolean())));
    }

    /** A type in kilometres picked in the form of a clik v4 account keeps the amount typed, which the account's check reads. */
    @Test
    public void v4ExpenseTypeInKilometresPickedKeepsTheAmount() {
        AbaCliKAccount account = abacusAccount(true);
        Enumerator train = new Enumerator();
        train.setTypeEnum(Enumerator.Type.EXPENSE_TYPE);
        train.setAccountId(account.getId());
        train.setLabel("Train ticket");
        train.setValueUnitCode("km");
        KoinJavaComponent.get(DaoSession.class).insert(train);
        ActivityController<ExpenseDetailsActivity> form = Robolectric.buildActivity(ExpenseDetailsActivity.class, ItemDetailsActivity.createNewItemIntent(
                RuntimeEnvironment.getApplication(), account.getId(), Item.Type.EXPENSE, null, false, true, false)).setup();
        // The amount is typed before the type is picked, so picking the kilometre type must not
        // overwrite it; 12.50 is stored as 12500.
        Screens.type(form.get(), R.id.amount_text, "12.50");
        pickType(form.get(), "Train ticket");
        form.pause().stop();
        Screens.idle();

        assertEquals(Long.valueOf(12500), KoinJavaComponent.get(DaoSession.class).getItemDao().queryBuilder()
                .where(ItemDao.Properties.ExpenseTypeId.eq(train.getId())).unique().getAmount());
    }

    /** A new expense of a server account gets the rules of its project's constraint schema before an amount is typed (a new item's taxes are an empty list, its amount 0). */
    @Test
    public void newExpenseGetsItsProjectsRules() {
        // The project's schema lists comment as required, so the constraint for "comment" is
        // expected to be REQUIRED.
        assertEquals(PropertyConstraint.LinkConstraint.REQUIRED,
                KoinJavaComponent.get(ItemManager.class).getItemConstraints(newExpenseOfProjectRequiringComment(false)).get("comment").condition);
    }

    /** The form checks a new expense of a clik v4 account against its project's rules (a new item has no payments stored). */
    @Test
    public void newV4ExpenseIsCheckedAgainstItsProjectsRules() {
        ValidationResult result = KoinJavaComponent.get(ItemManager.class)
                .validate(RuntimeEnvironment.getApplication(), newExpenseOfProjectRequiringComment(true), null, 0);
        // Validation of the new item must name "/comment" as the first schema violation.
        assertEquals("/comment", result.schemaViolations.iterator().next().getProperty());
    }

    /** An invoice of a clik v4 account without stored payments is checked too. */
    @Test
    public void v4InvoiceWithoutPaymentsIsCheckedAgainstItsProjectsRules() {
        Item invoice = newExpenseOfProjectRequiringComment(true);
        // The same item switched to INVOICE, so the invoice path is checked with the same project.
        invoice.setTypeEnum(Item.Type.INVOICE);
        ValidationResult result = KoinJavaComponent.get(ItemManager.class)
                .validate(RuntimeEnvironment.getApplication(), invoice, null, 0);
        assertEquals("/comment", result.schemaViolations.iterator().next().getProperty());
    }

    /** A new expense, as its form builds it, of a server account (clik v4, or the fallback v3) in a project that requires a comment. */
    private static Item newExpenseOfProjectRequiringComment(boolean clikV4) {
        DaoSession dao = KoinJavaComponent.get(DaoSession.class);
        AbaCliKAccount account = abacusAccount(clikV4);
        Enumerator project = new Enumerator();
        project.setTypeEnum(Enumerator.Type.PROJECT);
        project.setAccountId(account.getId());
        project.setRemoteId("P1");
        // The project's entry schema lists comment as required; the remote id ties the project to
        // the server account.
        project.setConstraints("{'entrySchema':{'required':['comment']}}");
        dao.insert(project);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpenseDetailsActivity.class)
                .putExtra(ItemDetailsActivity.EXTRA_ACCOUNT, account.getId());
        ExpenseDetailsActivity form = Robolectric.buildActivity(ExpenseDetailsActivity.class, intent).setup().get();
        // The project is set on the form's initial data before createItem, so the item is built
        // with it as the form would build it.
        FormData data = form.loadInitialData(); // a new item's data, as the form starts it
        data.project = project;
        return form.createItem(data);
    }

    /** A stored server account (clik v4, or the fallback v3). */
    private static AbaCliKAccount abacusAccount(boolean clikV4) {
        AbaCliKAccount account = new AbaCliKAccount();
        account.setTypeEnum(AbaCliKAccount.Type.ABACUS);
        account.setBusiness(true);
        account.setName("Firm");
        if (clikV4) {
            // Without this call the account has no clik API entry, which makes it the v3 case.
            KoinJavaComponent.get(AbaCliKAccountManager.class).setSupportedAPIs(account,
                    List.of(new APIEntry().name("clik").version("4.1.0").url("api/clik/v4/")));
        }
        // insert fills in the account's id, which callers use for projects, types and intents.
        KoinJavaComponent.get(DaoSession.class).insert(account);
        return account;
    }

    /** Picks the expense type with the label in the form's type list, as the user does. */
    private static void pickType(ExpenseDetailsActivity form, String type) {
        // The slider inside the type spinner opens the type list as a fragment; idling lets it be
        // added.
        form.findViewById(R.id.expense_type_spinner).findViewById(R.id.slider).performClick();
        Screens.idle();
        List<Fragment> fragments = form.getSupportFragmentManager().getFragments();
        // The type list is taken from the most recently added fragment.
        RecyclerView rows = fragments.get(fragments.size() - 1).requireView().findViewById(R.id.lst_enumerators);
        // Exact measure specs give the list a fixed 1000 by 3000 size, so its rows are laid out
        // and can be searched.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 3000);
        for (TextView label : Launcher.all(rows, TextView.class)) {
            // The row containing each matching label is clicked; if no label matches, nothing is
            // clicked and no error is raised here.
            if (label.getText().toString().equals(type)) rows.findContainingItemView(label).performClick();
        }
    }
}
