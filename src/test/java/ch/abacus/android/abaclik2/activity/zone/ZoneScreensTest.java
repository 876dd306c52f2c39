/*
 * Runs the zone screens under Robolectric. The first test builds a zone with an entry trigger from
 * the account's date and time settings. The tag id sent by a discovery intent is stored on that
 * trigger, and a later NDEF intent carrying the same id in hex text enters the zone. The second
 * stores a zone with a barcode entry trigger and feeds ZoneTriggerActivity a matching scan result.
 * The last three use the zone detail form alone: picking an account from the account list,
 * entering a minimum stay on the time keypad, and closing that keypad when the screen is rebuilt.
 */
package ch.abacus.android.abaclik2.activity.zone;

import static ch.abacus.android.abaclik2.activity.Screens.click;
import static ch.abacus.android.abaclik2.activity.Screens.idle;
import static ch.abacus.android.abaclik2.activity.Screens.openStarted;
import static ch.abacus.android.abaclik2.activity.Screens.shows;
import static ch.abacus.android.abaclik2.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.Menu;
import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.account.DateTimePreferencesActivity;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.zone.trigger.ZoneTriggerActivity;
import ch.abacus.android.abaclik2.activity.zone.trigger.ZoneTriggerDetailsActivity;
import ch.abacus.android.abaclik2.activity.zone.trigger.ZoneTriggerListActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.dialog.PickTimeDialogFragment;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.ZoneManager;
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.dashboard.AbaCliKTileListener;
import ch.abacus.android.lib.barcode.activity.BarcodeActivity;
import ch.abacus.android.persistence.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Zones: created with an NFC entry trigger in the account's date and time settings and entered by touching the tag; entered by a scanned barcode; the keypad for its stays. */
@RunWith(RobolectricTestRunner.class)
public class ZoneScreensTest {

    @Test
    public void createsAZoneWithAnNfcTriggerAndEntersItFromTheTag() {
        AbaCliKAccount account = KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccount();
        DateTimePreferencesActivity preferences = Robolectric.buildActivity(DateTimePreferencesActivity.class,
                DateTimePreferencesActivity.getEditIntent(RuntimeEnvironment.getApplication(), account)).setup().get();
        click(preferences.findViewById(R.id.zones_row));
        // The zones list is built from the intent the row click started and kept as a controller,
        // so its lifecycle can be cycled later to make it show the new zone.
        ActivityController<ZoneListActivity> zones = Robolectric.buildActivity(ZoneListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // The item with id Menu.FIRST on the zones list opens an empty zone detail form.
        shadowOf(zones.get()).clickMenuItem(Menu.FIRST);
        ZoneDetailsActivity details = openStarted(ZoneDetailsActivity.class);
        type(details, R.id.nameText, "Office");
        type(details, R.id.numberText, "7");

        // The entry trigger row opens the trigger list, whose Menu.FIRST item starts the trigger
        // detail form.
        click(details.findViewById(R.id.entryTriggerRow));
        ZoneTriggerListActivity triggers = openStarted(ZoneTriggerListActivity.class);
        shadowOf(triggers).clickMenuItem(Menu.FIRST);
        // The trigger form is kept as a controller because only a controller can deliver a new
        // intent to the running activity.
        ActivityController<ZoneTriggerDetailsActivity> touched = Robolectric.buildActivity(ZoneTriggerDetailsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ZoneTriggerDetailsActivity trigger = touched.get();
        ((Spinner) trigger.findViewById(R.id.typeSpinner)).setSelection(1);
        type(trigger, R.id.nameText, "Door");
        // A discovered tag with id bytes 0x0A, 0x1B is delivered to the open form; the NDEF
        // payload later is "0A1B", the upper-case hex spelling of those two bytes, which is what
        // ties the tag to this trigger.
        touched.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, new byte[]{0x0A, 0x1B}));
        // Saving the trigger and then the zone must close both forms, in that order, since the
        // zone form holds the trigger.
        shadowOf(trigger).clickMenuItem(Menu.FIRST);
        assertTrue(trigger.isFinishing());
        shadowOf(details).clickMenuItem(Menu.FIRST);
        assertTrue(details.isFinishing());
        // The list reloads its rows only on the way back through stop and restart, which is why
        // the full cycle runs before it is checked.
        zones.pause().stop().restart().start().resume();
        assertTrue(shows(zones.get().findViewById(R.id.content_list), "Office"));

        String mediaType = RuntimeEnvironment.getApplication().getString(R.string.media_type_application_abaclik);
        // The record's MIME type is the app's own media type, so the platform routes the intent by
        // the manifest's NDEF filter.
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType(mediaType)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(
                        NdefRecord.createMime(mediaType, "0A1B".getBytes(StandardCharsets.US_ASCII)))});
        assertEquals(ZoneTriggerActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tag, 0).activityInfo.name);
        // Only create is run: ZoneTriggerActivity must handle the tag and finish within onCreate,
        // without showing anything.
        assertTrue(Robolectric.buildActivity(ZoneTriggerActivity.class, tag).create().get().isFinishing());
        Zone office = KoinJavaComponent.get(ZoneManager.class).loadByName(account, "Office").get(0);
        // Entering the zone must leave exactly one started presence item for it.
        assertEquals(1, KoinJavaComponent.get(ItemManager.class).getStartedPresenceItems(office.getId()).size());
    }

    @Test
    public void entersAZoneByScanningItsBarcodeFromThePresenceTile() {
        AbaCliKAccount account = KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccount();
        Zone zone = new Zone();
        zone.setAccount(account);
        zone.setName("Workshop");
        zone.setNumber("9");
        zone.setEnabled(true);
        // The stay may last from 0 up to 86,340,000 ms, which is 23 h 59 min.
        zone.setMinDuration(0L);
        zone.setMaxDuration(86340000L);
        KoinJavaComponent.get(ZoneManager.class).save(zone);
        ZoneTrigger gate = new ZoneTrigger();
        gate.setZoneId(zone.getId());
        // An enabled entry trigger of type BARCODE whose code "WS-9" is what the scan result below
        // must match.
        gate.setAction(ZoneTrigger.Action.ENTRY.id);
        gate.setType(ZoneTrigger.Type.BARCODE.id);
        gate.setName("Gate");
        gate.setEnabled(true);
        gate.setBarcodeId("WS-9");
        ZoneTriggerManager triggers = KoinJavaComponent.get(ZoneTriggerManager.class);
        triggers.save(gate);

        // The intent the presence tile would send, with a filter for IN_OUT inbox items of the
        // account and the trigger manager passed along.
        Intent tile = AbaCliKTileListener.createIntent(RuntimeEnvironment.getApplication(),
                ItemFilter.inboxWithType(Item.Type.IN_OUT, Order.DESC, false, null).inAccount(account.getId()), triggers, true);
        ZoneTriggerActivity scanner = Robolectric.buildActivity(ZoneTriggerActivity.class, tile).setup().get();
        // ZoneTriggerActivity must first start BarcodeActivity for a result; that result is then
        // handed back carrying the gate's code.
        Intent scan = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(scanner).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(BarcodeActivity.EXTRA_BARCODE, "WS-9"));

        assertEquals(1, KoinJavaComponent.get(ItemManager.class).getStartedPresenceItems(zone.getId()).size());
    }

    @Test
    public void takesTheAccountPickedFromTheAccountList() {
        // A second account is stored so that the picker result can name an account other than the
        // current one.
        AbaCliKAccount firm = new AbaCliKAccount();
        firm.setTypeEnum(AbaCliKAccount.Type.ABACUS);
        firm.setName("Firm");
        KoinJavaComponent.get(DaoSession.class).insert(firm);
        ZoneDetailsActivity details = Robolectric.buildActivity(ZoneDetailsActivity.class,
                ZoneDetailsActivity.getCreateIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The first child of the account spinner is clicked directly, since that click starts the
        // account list for a result.
        click(((android.view.ViewGroup) details.findViewById(R.id.accountSpinner)).getChildAt(0));
        Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
        // The list's result carries the picked account's id under RESULT_SELECTED_ITEM; the form
        // must then hold that account as the spinner's value.
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(ListActivity.RESULT_SELECTED_ITEM, firm.getId()));
        assertEquals(firm.getId(), ((AbaCliKAccount) details.getFormAdapter().getCurrentValue(R.id.accountSpinner)).getId());
    }

    @Test
    public void setsTheMinimumStayWithTheTimeKeypad() {
        ZoneDetailsActivity details = Robolectric.buildActivity(ZoneDetailsActivity.class,
                ZoneDetailsActivity.getCreateIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The click raises the keypad dialog, which shows only after the main looper has run its
        // posted work.
        details.findViewById(R.id.minimum_time_row).performClick();
        idle();
        android.view.ViewGroup keys = ShadowDialog.getLatestDialog().findViewById(R.id.buttons);
        // For each digit the first Button in the keypad whose label starts with it is pressed;
        // "0130" reads as 01:30.
        for (char digit : "0130".toCharArray()) {
            for (int i = 0; i < keys.getChildCount(); i++) {
                if (keys.getChildAt(i) instanceof Button && ((Button) keys.getChildAt(i)).getText().charAt(0) == digit) {
                    keys.getChildAt(i).performClick();
                    break;
                }
            }
        }
        // Posted work due within two seconds of looper time runs before the value is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // 01:30 is 1 h 30 min, that is 90 × 60 × 1000 = 5,400,000 ms.
        assertEquals(Long.valueOf(90 * 60 * 1000L), details.getFormAdapter().getCurrentValue(R.id.durationMinimum));
    }

    /** A rotation while the time keypad is open rebuilds the zone screen; the keypad it had is closed. */
    @Test
    public void anOpenTimeKeypadIsClosedWhenTheZoneScreenIsRebuilt() {
        ActivityController<ZoneDetailsActivity> controller = Robolectric.buildActivity(ZoneDetailsActivity.class,
                ZoneDetailsActivity.getCreateIntent(RuntimeEnvironment.getApplication())).setup();
        controller.get().findViewById(R.id.minimum_time_row).performClick();
        idle();
        // The keypad is found as a fragment tagged with PickTimeDialogFragment's class name.
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag(PickTimeDialogFragment.class.getName()));

        // recreate runs the same path as a rotation; after it no fragment with that tag may
        // remain.
        controller.recreate();
        idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(PickTimeDialogFragment.class.getName()));
    }
}
