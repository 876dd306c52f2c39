/*
 * Imports archives shared with the app through DataImportActivity and waits for the wizard to
 * reach a given page. The helpers build the DTO of the built-in personal account and an expense.
 * share() writes them as data.json into a zip in the cache and wraps it in an ACTION_SEND intent.
 * In these tests the wizard shows the continue button on page 1. A clean import ends on page 4, an
 * import with warnings on page 5, and a file that is no export on page 6.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import static ch.abacus.android.abaclik2.activity.Screens.click;
import static ch.abacus.android.abaclik2.activity.Screens.await;
import static ch.abacus.android.abaclik2.activity.Screens.openStarted;
import static ch.abacus.android.abaclik2.activity.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik3.modules.Launcher;
import ch.abacus.android.abaclik3.modules.expenses.ExpensesListActivity;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** An archive shared with the app is imported: its expense lands in the personal account; a warning lists its items. */
@RunWith(RobolectricTestRunner.class)
public class DataImportActivityTest {

    @Test
    public void importsTheExpenseOfASharedArchive() throws Exception {
        DataImport.AccountDto personal = personal();
        DataImport.ItemDto lunch = lunch(personal);
        Intent share = share(personal, lunch);
        // The share intent must resolve to this activity through the app's declared filters.
        assertEquals(DataImportActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0).activityInfo.name);
        DataImportActivity activity = Robolectric.buildActivity(DataImportActivity.class, share).setup().get();
        // Waits until the wizard is on page 1 and its continue button exists, since the button may
        // be missing at first.
        assertTrue(await(() -> activity.wizard.getCurrentItem() == 1 && continueButton(activity) != null));
        click(continueButton(activity));
        assertTrue(await(() -> activity.wizard.getCurrentItem() == 4));
        // The expense is found by its unique comment, with the amount it had in the archive.
        Item imported = KoinJavaComponent.get(DaoSession.class).getItemDao().queryBuilder()
                .where(ItemDao.Properties.Comment.eq("Imported lunch")).unique();
        assertEquals(Long.valueOf(2450L), imported.getAmount());
    }

    /** The Expenses tile lists an imported expense (its item has no payments stored; the expense keeps its one empty payment). */
    @Test
    public void theExpensesTileListsAnImportedExpense() throws Exception {
        DataImport.AccountDto personal = personal();
        DataImportActivity activity = Robolectric.buildActivity(DataImportActivity.class, share(personal, lunch(personal))).setup().get();
        assertTrue(await(() -> activity.wizard.getCurrentItem() == 1 && continueButton(activity) != null));
        click(continueButton(activity));
        assertTrue(await(() -> activity.wizard.getCurrentItem() == 4));
        // Opens the Expenses tile from the launcher dashboard.
        View tile = Launcher.tile(Launcher.dashboard().getWindow().getDecorView(), Launcher.EXPENSES);
        ExpensesListActivity list = Launcher.open(Launcher.click(tile));
        // The list shows the comment inside square brackets.
        assertTrue(texts(list.findViewById(ch.abacus.android.abaclik3.R.id.lst_expenses)).contains("[Imported lunch]"));
    }

    @Test
    public void showsTheItemsAWarningIsAbout() throws Exception {
        DataImport.AccountDto personal = personal();
        DataImport.ItemDto lunch = lunch(personal);
        // The project link points at a remote id that no stored project has, so the import ends on
        // the warning page.
        lunch.remoteId = "R-7";
        lunch.comment = "Lunch of a lost project";
        lunch.project = new DataImport.EnumeratorLinkDto();
        lunch.project.type = Enumerator.Type.PROJECT.id;
        lunch.project.remoteId = "P-missing";
        lunch.project.account = personal;
        Intent share = share(personal, lunch);
        DataImportActivity activity = Robolectric.buildActivity(DataImportActivity.class, share).setup().get();
        assertTrue(await(() -> activity.wizard.getCurrentItem() == 1 && continueButton(activity) != null));
        click(continueButton(activity));
        assertTrue(await(() -> activity.wizard.getCurrentItem() == 5 && activity.findViewById(R.id.warning) != null));
        // Tapping the warning opens its details, which must list at least one item.
        click(activity.findViewById(R.id.warning));
        WarningDetailsActivity details = openStarted(WarningDetailsActivity.class);
        assertTrue(await(() -> details.getAdapter().getItemCount() > 0));
    }

    /** An entry whose zone link matches two stored zones is kept out with a warning about the zone, not an account. */
    @Test
    public void aZoneLinkOfTwoStoredZonesWarnsAboutTheZone() throws Exception {
        DataImport.AccountDto personal = personal();
        // Two zones of the same account share the number "7", so the link cannot pick one of them.
        AbaCliKAccount account = KoinJavaComponent.get(AbaCliKAccountManager.class).loadByGlobalId(personal.globalId);
        for (int i = 0; i < 2; i++) {
            Zone office = new Zone();
            office.setAccount(account);
            office.setName("Office");
            office.setNumber("7");
            KoinJavaComponent.get(DaoSession.class).getZoneDao().insert(office);
        }
        DataImport.ItemDto lunch = lunch(personal);
        lunch.zone = new DataImport.ZoneLinkDto();
        lunch.zone.account = personal;
        lunch.zone.number = "7";
        DataImportActivity activity = Robolectric.buildActivity(DataImportActivity.class, share(personal, lunch)).setup().get();
        assertTrue(await(() -> activity.wizard.getCurrentItem() == 1 && continueButton(activity) != null));
        click(continueButton(activity));
        assertTrue(await(() -> activity.wizard.getCurrentItem() == 5 && activity.findViewById(R.id.warningText) != null));
        // The warning text is the ambiguous-zone message filled in with the zone number.
        assertEquals(activity.getString(R.string.warning_message_ambiguous_zone, "7"),
                ((TextView) activity.findViewById(R.id.warningText)).getText().toString());
    }

    @Test
    public void aFileThatIsNoExportEndsOnTheErrorStep() throws Exception {
        // A plain text file is sent with the zip type, so only reading its content can reject it.
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        java.nio.file.Files.write(text.toPath(), "not an export".getBytes(StandardCharsets.UTF_8));
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/zip").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(text));
        DataImportActivity activity = Robolectric.buildActivity(DataImportActivity.class, share).setup().get();
        assertTrue(await(() -> activity.wizard.getCurrentItem() == 6));
    }

    /** An archive shared while the wizard shows a failed file restarts it on that archive: the rebuilt wizard reads the new one. */
    @Test
    public void aNewShareRestartsTheWizardOnTheNewArchive() throws Exception {
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        java.nio.file.Files.write(text.toPath(), "not an export".getBytes(StandardCharsets.UTF_8));
        Intent notes = new Intent(Intent.ACTION_SEND).setType("application/zip").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(text));
        ActivityController<DataImportActivity> controller = Robolectric.buildActivity(DataImportActivity.class, notes).setup();
        assertTrue(await(() -> controller.get().wizard.getCurrentItem() == 6));

        DataImport.AccountDto personal = personal();
        // The new share reaches the running activity through newIntent.
        controller.newIntent(share(personal, lunch(personal)));
        // A device rebuilds the recreated activity with the intent it last held.
        DataImportActivity rebuilt = Robolectric.buildActivity(DataImportActivity.class, controller.get().getIntent()).setup().get();
        // The rebuilt activity reaches the continue page only if the last held intent is the new
        // archive rather than the notes file.
        assertTrue(await(() -> rebuilt.wizard.getCurrentItem() == 1 && continueButton(rebuilt) != null));
    }

    /**
     * Uses the built-in personal account's global id so the imported items map to that stored
     * account.
     */
    private static DataImport.AccountDto personal() {
        DataImport.AccountDto personal = new DataImport.AccountDto();
        personal.type = AbaCliKAccount.Type.STANDALONE.id;
        personal.globalId = AbaCliKAccountManager.BUILTIN_ACCOUNT_PERSONAL.getGlobalId();
        return personal;
    }

    private static DataImport.ItemDto lunch(DataImport.AccountDto account) {
        DataImport.ItemDto lunch = new DataImport.ItemDto();
        lunch.account = account;
        lunch.type = Item.Type.EXPENSE.id;
        // The date is now; the amount 2450 is the value the import test checks.
        lunch.date = System.currentTimeMillis();
        lunch.comment = "Imported lunch";
        lunch.amount = 2450L;
        lunch.currency = "CHF";
        lunch.status = Item.Status.CREATED.id;
        return lunch;
    }

    /** The intent of an app sharing an import archive of the account and the item. */
    private static Intent share(DataImport.AccountDto account, DataImport.ItemDto item) throws Exception {
        DataImport data = new DataImport();
        data.accounts.add(account);
        data.items.add(item);
        File archive = new File(RuntimeEnvironment.getApplication().getCacheDir(), "import.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            // The archive has a single entry, data.json, holding the Gson form of the data.
            zip.putNextEntry(new ZipEntry("data.json"));
            zip.write(KoinJavaComponent.get(Gson.class).toJson(data).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return new Intent(Intent.ACTION_SEND).setType("application/zip").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(archive));
    }

    /**
     * Can return null until the wizard page holding the button is shown, which is why callers wait
     * for it.
     */
    private static View continueButton(DataImportActivity activity) {
        return activity.findViewById(R.id.buttonContinue);
    }
}
