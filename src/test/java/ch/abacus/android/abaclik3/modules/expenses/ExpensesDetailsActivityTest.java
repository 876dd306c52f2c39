/*
 * Exercises the expense screen under Robolectric. One test reaches it through the home screen's
 * FAB menu and two open it from a transaction link; the rest start it directly with an intent or
 * an ActivityController. Tests fill fields through the screen's dialogs, which shown() fetches as
 * the newest fragment, then press Save and read the result from the Koin-provided ExpensesManager.
 * The rotation tests call recreate() and inspect the rebuilt fragments. Amounts are checked in
 * cents, so 12.50 is stored as 1250, and the reset database makes get(0) the expense the test
 * saved.
 */
package ch.abacus.android.abaclik3.modules.expenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abaclik3.db.DBHelper;
import ch.abacus.android.abaclik3.libs.data.ExpenseItem;
import ch.abacus.android.abaclik3.libs.helpers.Account;
import ch.abacus.android.abaclik3.libs.data.MerchantItem;
import ch.abacus.android.abaclik3.libs.data.PaymentMethodItem;
import ch.abacus.android.abaclik3.libs.data.TaxItem;
import ch.abacus.android.abaclik3.host.FreshDatabase;
import ch.abacus.android.abaclik3.libs.helpers.AbaLookups.ShallowDB;
import ch.abacus.android.abaclik3.modules.Launcher;
import ch.abacus.android.abaclik3.modules.routing.GoogleMapsActivity;
import ch.abacus.android.abaclik3.libs.ui.PaymentChangeDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The home screen's FAB entry "create empty" opens the expense screen; an amount, a tax-free line
 * (tax dialog) and a payment card (payment medium dialog) are set, and Save stores the expense.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpensesDetailsActivityTest {

    @BeforeClass
    public static void before() throws Exception {
        FreshDatabase.reset();
    }

    @After
    public void after() throws Exception {
        FreshDatabase.reset();
    }

    @Test
    public void createsAndSavesAnExpense() throws Exception {
        DBHelper db = KoinJavaComponent.get(DBHelper.class);
        // A credit card enumerator of the current account is stored first, so the payment medium
        // dialog can list it; its number and type are asserted on the saved payment.
        Enumerator card = new Enumerator();
        card.setType(Enumerator.Type.CREDIT_CARD.id);
        card.setLabel("Company card");
        card.setCardNumber("4111111111111111");
        card.setCardCategory("credit");
        card.setAccountId(KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccountId());
        db.insertOrUpdateEnumerator(card);

        InboxActivity home = Launcher.dashboard();
        // Tapping the FAB expands its entry list; the idle lets the entries appear before they are
        // searched by title.
        home.findViewById(R.id.fabContainer).findViewById(R.id.fab).performClick();
        Launcher.idle();
        ViewGroup entries = home.findViewById(R.id.fabList);
        View create = null;
        for (int i = 0; i < entries.getChildCount(); i++) {
            TextView title = entries.getChildAt(i).findViewById(R.id.titleTextView);
            // If no entry has the create-empty title, create stays null and the click below fails.
            if (title.getText().toString().equals(home.getString(R.string.expenses_fab_create_empty))) create = entries.getChildAt(i);
        }
        ExpensesDetailsActivity screen = Launcher.open(Launcher.click(create));

        screen.findViewById(R.id.paymentLabel).performClick();
        // Clicking the payment label opens the amount dialog, which shown() returns as the newest
        // fragment.
        DialogFragment amount = shown(screen);
        ((EditText) amount.requireView().findViewById(R.id.txtAmount)).setText("12.50");
        Toolbar bar = amount.requireView().findViewById(R.id.toolbar);
        ((androidx.appcompat.widget.Toolbar.OnMenuItemClickListener) amount).onMenuItemClick(bar.getMenu().getItem(0));
        Launcher.idle();

        screen.findViewById(R.id.txt_taxfree_change).performClick();
        DialogFragment taxes = shown(screen);
        // One add in the tax dialog gives the single tax line counted below; dismissing closes the
        // dialog without another edit.
        taxes.requireView().findViewById(R.id.action_add).performClick();
        taxes.dismiss();
        Launcher.idle();

        screen.findViewById(R.id.txt_payment_change).performClick();
        PaymentChangeDialog payments = (PaymentChangeDialog) shown(screen);
        RecyclerView list = payments.requireView().findViewById(R.id.contentList);
        // The list is measured and laid out at 1000 by 5000 pixels, so it binds its rows and
        // getChildCount finds them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.main_text);
            if (label.getText().toString().equals("Company card")) label.performClick();
        }
        Launcher.idle();

        screen.findViewById(R.id.btn_save).performClick();
        Launcher.idle();

        List<ExpenseItem> stored = KoinJavaComponent.get(ExpensesManager.class).getExpenseItems();
        assertEquals(1, stored.size());
        ExpenseItem expense = stored.get(0);
        // The first payment carries the amount, the chosen card's number and the credit card
        // method, which ties each dialog step to the stored record.
        assertEquals(1250, expense.getPayments().get(0).getAmount());
        assertEquals(1, expense.getTaxes().size());
        assertEquals("4111111111111111", expense.getPayments().get(0).getPaymentMethod().getCardNumber());
        assertEquals(PaymentMethodItem.PaymentMethod.CreditCard, expense.getPayments().get(0).getPaymentMethod().getMethod());
    }

    /** A card transaction handed over by a link opens the expense screen with its amount; Save stores it. */
    @Test
    public void importsATransactionFromALink() throws Exception {
        // The link uses the app's own scheme, with the transaction's fields as query parameters;
        // the browsable category is added so resolution matches it as a link opened from a
        // browser.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "ch.abacus.android.abaclik3://transaction?uid=T9&amount=18.40&currency=EUR&description=Taxi&cardNoLastDigits=1234"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager checks that the manifest routes this link to the
        // expense screen before the test opens it.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(ExpensesDetailsActivity.class.getName(), target.activityInfo.name);

        // setClassName pins the intent to the resolved class, so Launcher.open starts exactly that
        // activity with the link still as its data.
        ExpensesDetailsActivity screen = Launcher.open(link.setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name));
        screen.findViewById(R.id.btn_save).performClick();
        Launcher.idle();

        ExpenseItem expense = KoinJavaComponent.get(ExpensesManager.class).getExpenseItems().get(0);
        // 18.40 becomes 1840 cents; the currency EUR and the uid T9 come straight from the query
        // parameters.
        assertEquals(1840, expense.getPayments().get(0).getAmount());
        assertEquals("EUR", expense.getCurrency());
        assertEquals("T9", expense.getPayments().get(0).getImportedTransaction().getUid());
    }

    /** A link's amount and original amount are kept to the cent. */
    @Test
    public void keepsTheAmountsOfALinkToTheCent() throws Exception {
        ExpensesDetailsActivity screen = Launcher.open(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "ch.abacus.android.abaclik3://transaction?uid=T7&amount=0.53&currency=CHF&origAmount=0.59&origCurrency=EUR"))
                .setClassName(RuntimeEnvironment.getApplication(), ExpensesDetailsActivity.class.getName()));
        screen.findViewById(R.id.btn_save).performClick();
        Launcher.idle();

        ExpenseItem expense = KoinJavaComponent.get(ExpensesManager.class).getExpenseItems().get(0);
        // The payment takes the original amount 0.59 as 59 cents, while the imported transaction
        // keeps the amount 0.53 as 53.
        assertEquals(59, expense.getPayments().get(0).getAmount());
        // Integer.valueOf makes both sides objects, matching the transaction's boxed amount.
        assertEquals(Integer.valueOf(53), expense.getPayments().get(0).getImportedTransaction().getAmount());
    }

    /** The comments dialog stays open when the screen is rebuilt, as on a rotation. */
    @Test
    public void theCommentsDialogSurvivesARotation() throws Exception {
        // An ActivityController is used instead of Launcher.open because recreate() is needed to
        // rebuild the activity as a rotation does.
        ActivityController<ExpensesDetailsActivity> controller = Robolectric.buildActivity(ExpensesDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExpensesDetailsActivity.class)).setup();
        Launcher.idle();
        controller.get().findViewById(R.id.txtAddComment).performClick();
        Launcher.idle();

        controller.recreate();
        Launcher.idle();
        // The dialog is looked up by its tag Comments in the rebuilt activity's fragment manager,
        // so a restored instance is found even though the activity object is new.
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("Comments") instanceof ExpenseCommentsDialog);
    }

    /** A new expense saved without an amount is stored as invalid. */
    @Test
    public void anIncompleteExpenseIsStoredInvalid() throws Exception {
        ExpensesDetailsActivity screen = Launcher.open(new Intent(RuntimeEnvironment.getApplication(), ExpensesDetailsActivity.class));
        screen.findViewById(R.id.btn_save).performClick();
        Launcher.idle();
        assertEquals(Item.Status.INVALID, KoinJavaComponent.get(ExpensesManager.class).getExpenseItems().get(0).getStatusEnum());
    }

    /** An amount of a thousand or more keeps its value when its amount dialog is opened and confirmed again. */
    @Test
    public void aLargeAmountSurvivesItsAmountDialog() throws Exception {
        ExpensesDetailsActivity screen = Launcher.open(new Intent(RuntimeEnvironment.getApplication(), ExpensesDetailsActivity.class));
        // The first pass types 1234.50; the second opens the dialog on that value and confirms
        // without typing, so the saved 123450 cents shows that the value survived being shown and
        // read back.
        for (int i = 0; i < 2; i++) {
            screen.findViewById(R.id.paymentLabel).performClick();
            DialogFragment amount = shown(screen);
            if (i == 0) ((EditText) amount.requireView().findViewById(R.id.txtAmount)).setText("1234.50");
            Toolbar bar = amount.requireView().findViewById(R.id.toolbar);
            ((androidx.appcompat.widget.Toolbar.OnMenuItemClickListener) amount).onMenuItemClick(bar.getMenu().getItem(0));
            Launcher.idle();
        }
        screen.findViewById(R.id.btn_save).performClick();
        Launcher.idle();
        assertEquals(123450, KoinJavaComponent.get(ExpensesManager.class).getExpenseItems().get(0).getPayments().get(0).getAmount());
    }

    /** On a device whose language has no country, the tax dialog opens with no rates to offer. */
    @Test
    public void theTaxDialogOpensUnderALanguageWithoutCountry() throws Exception {
        // Locale.setDefault changes the default for the whole JVM, so the device locale is saved
        // here and restored in finally for the tests that follow.
        Locale device = Locale.getDefault();
        Locale.setDefault(new Locale("de"));
        try {
            ExpensesDetailsActivity screen = Launcher.open(new Intent(RuntimeEnvironment.getApplication(), ExpensesDetailsActivity.class));
            screen.findViewById(R.id.txt_taxfree_change).performClick();
            // Only the opening is checked; shown() would already fail if the dialog had no view.
            assertTrue(shown(screen) instanceof ExpenseTaxDialog);
        } finally {
            Locale.setDefault(device);
        }
    }

    /** A vendor of the merchant group the tag was picked in keeps the tag. */
    @Test
    public void aVendorOfTheTagsGroupKeepsTheTag() throws Exception {
        // The expense type tag is stored for the current account first, so merchantSelected is
        // given a persisted tag with an id.
        Enumerator tag = new Enumerator();
        tag.setTypeEnum(Enumerator.Type.EXPENSE_TYPE);
        tag.setLabel("Bread and pastry");
        tag.setAccountId(KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccountId());
        KoinJavaComponent.get(DBHelper.class).insertOrUpdateEnumerator(tag);
        ExpensesDetailsActivity screen = Launcher.open(new Intent(RuntimeEnvironment.getApplication(), ExpensesDetailsActivity.class));

        // The merchant is picked with code 5462 and the tag; the vendor reported afterwards
        // carries the same code 5462 and group 7, both as strings.
        screen.merchantSelected(MerchantItem.Category.OTHER, MerchantItem.Code.fromId(5462), tag);
        // CompanyResult is an inner class of ShallowDB, so it is created through a ShallowDB
        // instance built on the screen.
        ShallowDB.CompanyResult vendor = new ShallowDB(screen).new CompanyResult();
        vendor.mcg = "7";
        vendor.mcc = "5462";
        screen.companyInfo(vendor);
        screen.findViewById(R.id.btn_save).performClick();
        Launcher.idle();

        // The saved payment's expense type id equals the tag's id, so the vendor info did not
        // replace the tag; the cast makes both sides primitive longs.
        assertEquals((long) tag.getId(), KoinJavaComponent.get(ExpensesManager.class).getExpenseItems().get(0).getPayments().get(0).getExpenseTypeId());
    }

    /** A route expense opens the route map, which says that Play services are missing. */
    @Test
    public void aRouteOpensTheMap() throws Exception {
        // With EXTRA_ROUTE_SELECTED set to 1, the screen starts the map without any tap; the test
        // picks up that started intent and opens it.
        ExpensesDetailsActivity screen = Launcher.open(new Intent(RuntimeEnvironment.getApplication(), ExpensesDetailsActivity.class)
                .putExtra(ExpensesDetailsActivity.EXTRA_ROUTE_SELECTED, 1L));
        GoogleMapsActivity map = Launcher.open(shadowOf(screen).getNextStartedActivity());
        // The first text view under map_main is taken as the notice shown in place of the map.
        TextView notice = Launcher.all(map.findViewById(R.id.map_main), TextView.class).get(0);
        assertTrue(notice.getText().toString().contains("Google Play services"));
    }

    /** "Add new card" of the payment medium dialog opens the new card dialog. */
    @Test
    public void thePaymentMediumDialogOpensTheNewCardDialog() throws Exception {
        Enumerator card = new Enumerator();
        card.setType(Enumerator.Type.CREDIT_CARD.id);
        card.setCardNumber("4111111111111111");
        card.setAccountId(KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccountId());
        KoinJavaComponent.get(DBHelper.class).insertOrUpdateEnumerator(card);
        ExpensesDetailsActivity screen = Launcher.open(new Intent(RuntimeEnvironment.getApplication(), ExpensesDetailsActivity.class));
        screen.findViewById(R.id.txt_payment_change).performClick();
        // After the add entry is clicked, shown() returns the newest fragment, which must now be
        // the new card dialog.
        shown(screen).requireView().findViewById(R.id.addNewItem).performClick();
        assertTrue(shown(screen) instanceof NewPaymentDialog);
    }

    /** A rotation while the amount dialog is open rebuilds the screen; the amount dialog it had is closed. */
    @Test
    public void anOpenAmountDialogIsClosedWhenTheScreenIsRebuilt() throws Exception {
        ActivityController<ExpensesDetailsActivity> controller = Robolectric.buildActivity(ExpensesDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExpensesDetailsActivity.class)).setup();
        Launcher.idle();
        controller.get().findViewById(R.id.paymentLabel).performClick();
        // The dialog is checked before the rebuild, so its absence afterwards means it was closed
        // rather than never opened.
        assertTrue(shown(controller.get()) instanceof ExpensePaymentDialog);

        controller.recreate();
        Launcher.idle();
        // All fragments of the rebuilt activity are searched, since a surviving copy would have
        // been restored into the new fragment manager.
        assertFalse(controller.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ExpensePaymentDialog));
    }

    /** A rotation while the new card dialog is open rebuilds the screen; the card dialog it had is closed. */
    @Test
    public void anOpenNewCardDialogIsClosedWhenTheScreenIsRebuilt() throws Exception {
        ActivityController<ExpensesDetailsActivity> controller = Robolectric.buildActivity(ExpensesDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExpensesDetailsActivity.class)).setup();
        Launcher.idle();
        // The new card dialog is opened directly through displayDialog with a null second
        // argument, not through the payment medium dialog.
        new NewPaymentDialog(controller.get(), null).displayDialog(controller.get());
        assertTrue(shown(controller.get()) instanceof NewPaymentDialog);

        controller.recreate();
        Launcher.idle();
        assertFalse(controller.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof NewPaymentDialog));
    }

    /** A rotation while the tax-free dialog is open rebuilds the screen; the dialog it had is closed and the expense keeps its tax-free line. */
    @Test
    public void anOpenTaxDialogIsClosedWhenTheScreenIsRebuilt() throws Exception {
        // A stored expense of 4200 cents with one TaxItem built from 0.0, 4200 and false gives the
        // tax dialog a line to show.
        ExpenseItem expense = new ExpenseItem();
        expense.setAccount(KoinJavaComponent.get(Account.class)
                .getAccountItem(KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccount()));
        expense.getPayments().get(0).setAmount(4200);
        expense.setTaxes(new ArrayList<>(List.of(new TaxItem(0.0, 4200, false))));
        // insertExpenseItem returns the id passed as EXTRA_ID, so the screen loads this stored
        // expense.
        long id = KoinJavaComponent.get(ExpensesManager.class).insertExpenseItem(expense);
        ActivityController<ExpensesDetailsActivity> controller = Robolectric.buildActivity(ExpensesDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExpensesDetailsActivity.class).putExtra(ExpensesDetailsActivity.EXTRA_ID, id)).setup();
        Launcher.idle();
        controller.get().findViewById(R.id.txt_taxfree_change).performClick();
        assertTrue(shown(controller.get()) instanceof ExpenseTaxDialog);

        controller.recreate();
        Launcher.idle();
        assertFalse(controller.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ExpenseTaxDialog));
        // The rebuilt screen's item still holds its one tax line, so closing the dialog dropped no
        // data.
        assertEquals(1, controller.get().getItem().getTaxes().size());
    }

    /**
     * Idles first so that a dialog opened by the preceding click is attached, then takes the
     * newest fragment as that dialog. The cast throws if the fragment is not a DialogFragment, and
     * the null check fails if the dialog has no view yet.
     */
    private static DialogFragment shown(ExpensesDetailsActivity screen) {
        Launcher.idle();
        List<androidx.fragment.app.Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        DialogFragment dialog = (DialogFragment) fragments.get(fragments.size() - 1);
        assertNotNull(dialog.getView());
        return dialog;
    }
}
