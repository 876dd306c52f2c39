/*
 * Exercises the account screens as a user would under Robolectric: the launcher's first-start
 * wizards, editing the current account from the toolbar, the date and time preferences leading to
 * the zone list, and a settings dialog surviving recreation. Each flow starts an activity, uses
 * Screens.openStarted to build whichever screen that activity launched by intent, and then checks
 * what was stored through the Koin-provided account manager. Removing the
 * "addAccountActivityShown" preference is what makes the launcher behave as on a first start.
 */
package ch.abacus.android.abaclik2.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageButton;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.activity.zone.ZoneListActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik3.modules.accounts.abacus.AbaSettingsDialog;
import ch.abacus.android.abaclik3.modules.settings.AbacusSetting;
import ch.abacus.android.abaclik3.modules.settings.AbacusSettingType;
import ch.abacus.android.abainbox.InboxAccounts;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static ch.abacus.android.abaclik2.activity.Screens.click;
import static ch.abacus.android.abaclik2.activity.Screens.idle;
import static ch.abacus.android.abaclik2.activity.Screens.openStarted;
import static ch.abacus.android.abaclik2.activity.Screens.type;
import static ch.abacus.android.abaclik2.activity.Taps.action;
import static ch.abacus.android.abaclik2.activity.Taps.tap;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /** On the first start the launcher opens the add-account wizard; "no system" leads to a local account that is saved. */
    @Test
    public void firstStartWizardCreatesLocalAccount() {
        // Without this preference key the launcher treats the start as the first one and launches
        // the add-account wizard.
        KoinJavaComponent.get(AbaCliKPreferenceManager.class).remove("addAccountActivityShown");
        // Only the launcher is built here. The wizard it starts by intent is built separately by
        // openStarted, which passes over any other screens that were started.
        Robolectric.buildActivity(InboxActivity.class).setup();
        AddAccountActivity wizard = openStarted(AddAccountActivity.class);
        tap(wizard.findViewById(R.id.system_none));
        AccountDetailsActivity details = openStarted(AccountDetailsActivity.class);
        type(details, R.id.name_text, "Home");
        // The accept action is picked from the options action map through Taps.action, not by
        // clicking a view.
        action(details, R.string.action_accept);

        AbaCliKAccountManager accounts = KoinJavaComponent.get(AbaCliKAccountManager.class);
        // The newly saved account is expected to be the current one, so this reads it without
        // knowing its id.
        AbaCliKAccount created = accounts.getCurrentAccount();
        assertEquals("Home", created.getName());
        assertEquals(AbaCliKAccount.Type.STANDALONE, created.getTypeEnum());
        assertFalse(created.getHidden()); // shown in the dashboard's account spinner
    }

    /** On the first start the launcher shows the setup wizard, as its preference says. */
    @Test
    public void firstStartShowsTheSetupWizard() {
        // openStarted throws an AssertionError unless a SetupWizardActivity intent is among those
        // started, so reaching the end of the method is the whole check.
        Robolectric.buildActivity(InboxActivity.class).setup();
        openStarted(ch.abacus.android.abaclik2.setup.SetupWizardActivity.class);
    }

    /** The toolbar's person icon edits the current account; a new name is saved. */
    @Test
    public void toolbarEditsCurrentAccount() {
        AbaCliKAccountManager accounts = KoinJavaComponent.get(AbaCliKAccountManager.class);
        AccountDetailsActivity details = openFromToolbar();
        // The id is read before the rename, so the lookup after saving goes by id and does not
        // depend on the name.
        long id = accounts.getCurrentAccountId();
        type(details, R.id.name_text, "Renamed");
        action(details, R.string.action_accept);
        assertEquals("Renamed", accounts.loadById(id).getName());
    }

    /** An account saved with a new name and a new password keeps that password under its new name. */
    @Test
    public void aRenamedAccountKeepsItsNewPassword() {
        // The account is renamed before it is saved with USER_PASSWORD authentication, so the
        // password has to be stored under the new name.
        AbaCliKAccount account = InboxAccounts.create(null);
        account.setName("Firm renamed");
        KoinJavaComponent.get(AbaCliKAccountManager.class)
                .updateOrCreateAccount(null, account, AbaCliKAccount.AuthType.USER_PASSWORD, true, "Sommer24", null);
        // The password is read back from the platform AccountManager, by account name and account
        // type, not from the app's own manager.
        assertEquals("Sommer24", AccountManager.get(RuntimeEnvironment.getApplication())
                .getPassword(new Account("Firm renamed", "ch.abacus.android.abaclik3.account")));
    }

    /** The account's date and time row opens its preferences, which open the account's zones. */
    @Test
    public void dateTimePreferencesOpenZonesOfAccount() {
        AccountDetailsActivity details = openFromToolbar();
        long id = KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccountId();
        tap(details.findViewById(R.id.date_time_preferences_row));
        DateTimePreferencesActivity preferences = openStarted(DateTimePreferencesActivity.class);
        tap(preferences.findViewById(R.id.zones_row));
        // Only the intent is inspected, not a built activity. Its target class must be the zone
        // list, and its account-id extra must equal the current id; the default of 0 would fail
        // that check.
        Intent zones = shadowOf(preferences).getNextStartedActivity();
        assertEquals(ZoneListActivity.class.getName(), zones.getComponent().getClassName());
        assertEquals(id, zones.getLongExtra(ZoneListActivity.EXTRA_ACCOUNT_ID, 0));
    }

    /** The account's settings sheet, open while the account screen is recreated (a rotation), comes back with it. */
    @Test
    public void settingsSheetSurvivesARotation() {
        Robolectric.buildActivity(InboxActivity.class).setup();
        AbaCliKAccountManager accounts = KoinJavaComponent.get(AbaCliKAccountManager.class);
        AbaCliKAccount account = accounts.getCurrentAccount();
        // A single boolean setting is stored on the account and written with update() before the
        // details screen is built, so the screen finds it when it opens.
        accounts.setAbacusSettings(account, Collections.singletonList(new AbacusSetting("absences.modify", "true", AbacusSettingType.BOOLEAN)));
        accounts.update(account);
        ActivityController<AccountDetailsActivity> details = Robolectric.buildActivity(AccountDetailsActivity.class,
                AccountDetailsActivity.getEditIntent(RuntimeEnvironment.getApplication(), account.getId())).setup();
        // Screens.click re-arms the click debouncer first, so the icon reacts even if an earlier
        // test left the debouncer disabled.
        click(details.get().findViewById(R.id.info_settings_icon));

        // recreate() destroys and rebuilds the activity as a rotation would. The dialog fragment
        // must come back through the fragment manager under its TAG, which the idle() call lets
        // settle.
        details.recreate();
        idle();
        assertTrue(details.get().getSupportFragmentManager().findFragmentByTag(AbaSettingsDialog.TAG) instanceof AbaSettingsDialog);
    }

    /**
     * Builds the launcher, drops the intents it started, clicks every ImageButton in its toolbar,
     * and then builds the AccountDetailsActivity that one of those clicks started. Clicking all
     * image buttons does not depend on the toolbar's button order; if several start the details
     * screen, openStarted takes the first.
     */
    private static AccountDetailsActivity openFromToolbar() {
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        shadowOf(inbox.getApplication()).clearNextStartedActivities(); // the first start's wizard
        ViewGroup toolbar = inbox.findViewById(R.id.activity_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        return openStarted(AccountDetailsActivity.class);
    }
}
