/*
 * Runs the zone triggers for one NFC tag or one barcode scan, then closes or leaves the screen.
 * onCreate picks the path. NDEF records whose type matches the app's media type have their
 * payloads looked up as NFC ids. A scan result is handed to the manager, and the user is then sent
 * into the in/out item list.
 */
package ch.abacus.android.abaclik2.activity.zone.trigger;

import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.activity.item.ItemListActivity;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.base.BaseActivity;
import ch.abacus.android.lib.barcode.activity.BarcodeActivity;

import org.koin.java.KoinJavaComponent;

/*
 * Handles zone triggers read from NFC tags (NDEF messages) or, when no NDEF
 * messages are passed, scanned via the barcode activity.
 */

public class ZoneTriggerActivity extends BaseActivity  {

    /**
     * The manager is resolved from Koin when the field is initialized, before onCreate runs.
     */
    ZoneTriggerManager zoneTriggerManager = KoinJavaComponent.get(ZoneTriggerManager.class);

    /**
     * This request code is compared in onActivityResult, so results from any other request are not
     * treated as barcodes.
     */
    private static final int REQUEST_BARCODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Parcelable[] parcels = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        // A launch without NDEF messages, such as a plain start from inside the app, falls back to
        // scanning.
        if (parcels == null) {
            handleBarcode();
        } else {
            handleNdef(parcels);
        }
    }

    private void handleBarcode() {
        Intent barcodeIntent = new Intent(this, BarcodeActivity.class);
        startActivityForResult(barcodeIntent, REQUEST_BARCODE);
    }

    private void handleNdef(Parcelable[] parcels) {
        // The array is filled in step with the loop and is not used after it.
        NdefMessage msgs[] = new NdefMessage[parcels.length];

        for (int nMessage = 0; nMessage < parcels.length; nMessage++) {
            msgs[nMessage] = (NdefMessage) parcels[nMessage];
            NdefRecord[] records = msgs[nMessage].getRecords();

            for (int nRecord = 0; nRecord < records.length; nRecord++) {
                NdefRecord record = records[nRecord];
                // The type bytes are decoded with the platform default charset and compared with
                // the media type string resource. Records of any other type are skipped.
                String mediaType = new String(record.getType());

                if (getString(R.string.media_type_application_abaclik).equals(mediaType)) {
                    // The whole payload is used as the NFC id, and each matching record fires its
                    // own lookup and handling.
                    String nfcId = new String(record.getPayload());
                    zoneTriggerManager.handle(zoneTriggerManager.findByNfcId(nfcId));
                }
            }
        }
        // The activity finishes after the records are processed, even when no record matched.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Bundle activityData) {
        super.onActivityResult(requestCode, resultCode, data, activityData);

        // Only a successful scan under this request code is handled. A cancelled scan or any other
        // result code goes to the else branch.
        if (requestCode == REQUEST_BARCODE && resultCode == Activity.RESULT_OK) {
            // it's a return from barcode activity, get associated barcode text

            String barcode = data.getStringExtra(BarcodeActivity.EXTRA_BARCODE);
            zoneTriggerManager.handleBarcodeZoneTriggers(barcode);
            navigateUp();
        } else {
            // A cancelled scan closes the screen without running any trigger.
            finish();
        }
    }

    /**
     * Builds a two-entry back stack, the inbox below the item list filtered to IN_OUT tiles, so
     * Back from that list lands in the inbox. The method always returns true.
     */
    private boolean navigateUp() {
        Item type = new Item();
        type.setTypeEnum(Item.Type.IN_OUT);
        Intent tile = ItemListActivity.createTileIntent(this, type);

        TaskStackBuilder builder = TaskStackBuilder.create(this);
        builder.addNextIntent(new Intent(this, InboxActivity.class));
        builder.addNextIntent(tile);
        builder.startActivities();
        ActivityUtils.applyTransitionsOnLeave(this);
        return true;
    }

    private static void logMessage(int flag, String message) {
        // Puts the flag number in front of the text, so flag 3 with "read" logs as "[NFC] Flag 3:
        // read".
        logMessage("Flag " + flag + ": " + message);
    }


    private static void logMessage(String message) {
        AbaLog.Companion.println("[NFC] " +  message);
    }
}
