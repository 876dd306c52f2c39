/*
 * Edits one zone trigger in a form. loadInitialData reads the trigger named by the intent or
 * starts from defaults. onFormDataSet shows the section for its type and decides whether it may be
 * changed. getInput adds a violation for the first missing value, and onSave writes the data back
 * through the manager. The barcode comes from a scan result and the NFC id from a tag intent
 * delivered to onNewIntent; both are set into the form adapter. The trigger field is shared: null
 * means a new trigger, and after a save it holds the saved object.
 */
package ch.abacus.android.abaclik2.activity.zone.trigger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager;
import ch.abacus.android.abaclik3.libs.data.GeoFenceItem;
import ch.abacus.android.lib.annotation.OnActivityResult;
import ch.abacus.android.lib.barcode.activity.BarcodeActivity;
import ch.abacus.android.lib.widget.IconView;

import com.google.android.gms.maps.model.LatLng;

import io.zerocopy.json.validator.SchemaViolation;

import java.util.List;

import org.koin.java.KoinJavaComponent;

/**
 * Creates or edits a trigger of a zone (entry or exit): a barcode to scan, an NFC tag to touch or a
 * geofence. Triggers that came from the server can only be viewed.
 */
public class ZoneTriggerDetailsActivity extends FormActivity<FormData> {

    private static final String TAG = ZoneTriggerDetailsActivity.class.getName();
    /**
     * Extra keys are prefixed with the class name so they do not clash with other extras in the
     * same intent.
     */
    public static final String EXTRA_TRIGGER_ID = TAG + ":triggerId";
    public static final String EXTRA_ZONE_ID = TAG + ":zoneId";
    public static final String EXTRA_ACTION_ID = TAG + ":actionId";
    private static final int REQUEST_SCAN_BARCODE = 1;

    @BindView(R.id.nameText)
    EditText nameEditText;
    @BindView(R.id.barcodeSection)
    View barcodeSection;
    @BindView(R.id.geofenceSection)
    View geofenceSection;
    @BindView(R.id.nfcIcon)
    IconView nfcIcon;
    @BindView(R.id.nfcSection)
    View nfcSection;

    private final ZoneTriggerManager zoneTriggerManager = KoinJavaComponent.get(ZoneTriggerManager.class);
    private ZoneTrigger trigger;

    public ZoneTriggerDetailsActivity() {
        super(FormData.class, SaveMode.CONFIRM_DOUBLE_BACK);
    }

    public static Intent getCreateIntent(Context context, long zoneId, int actionId) {
        return new Intent(context, ZoneTriggerDetailsActivity.class)
                .putExtra(EXTRA_ZONE_ID, zoneId)
                .putExtra(EXTRA_ACTION_ID, actionId);
    }

    public static Intent getEditIntent(Context context, ZoneTrigger trigger, long zoneId, int actionId) {
        // An edit intent is the create intent plus the trigger id, which loadInitialData looks up.
        return getCreateIntent(context, zoneId, actionId).putExtra(EXTRA_TRIGGER_ID, trigger.getId());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zone_trigger_details_activity;
    }

    @Override
    protected FormData loadDefaultData() {
        FormData data = new FormData();
        data.enabled = true;
        data.type = ZoneTrigger.Type.BARCODE;
        return data;
    }

    @Override
    protected FormData loadInitialData() {
        // -1 marks that no id was passed. An id the manager cannot find also falls back to
        // defaults, so the screen then builds a new trigger on save.
        long triggerId = getIntent().getLongExtra(EXTRA_TRIGGER_ID, -1L);
        trigger = triggerId != -1L ? zoneTriggerManager.findByZoneTriggerId(triggerId) : null;
        if (trigger == null) {
            return loadDefaultData();
        }
        FormData data = new FormData();
        data.enabled = trigger.getEnabled();
        data.type = trigger.getTypeEnum();
        data.name = trigger.getName();
        data.barcodeId = trigger.getBarcodeId();
        data.nfcId = trigger.getNfcId();
        // A geofence is built only when both coordinates are set. A missing radius becomes 0, and
        // a float radius is truncated, for example 150.7 becomes 150.
        if (trigger.getGeofenceLatitude() != null && trigger.getGeofenceLongitude() != null) {
            data.zoneGeoFence = new GeoFenceItem(new LatLng(trigger.getGeofenceLatitude(), trigger.getGeofenceLongitude()),
                    trigger.getGeofenceRadius() != null ? trigger.getGeofenceRadius().intValue() : 0);
        }
        return data;
    }

    @Override
    protected void onFormDataSet(FormData data) {
        showSection(data.type);
        // A new trigger is always editable; an existing one only when ZoneTrigger.isEditable
        // allows it. Only editable forms get the accept action.
        boolean editable = trigger == null || ZoneTrigger.isEditable(trigger);
        setEditable(editable);
        // Clearing before appending keeps repeated calls from adding the accept action twice.
        getOptionsActionMap().clear();
        if (editable) {
            getOptionsActionMap().appendAction(R.drawable.ic_action_accept, R.string.action_accept, this::saveAndFinish);
        }
        notifyOptionsActionMapChanged();
    }

    @Override
    public void onChangesFinished(int id, Object data, boolean changed) {
        super.onChangesFinished(id, data, changed);
        // Only a change of the type spinner switches the visible section.
        if (id == R.id.typeSpinner) {
            showSection(getFormAdapter().getData().type);
        }
    }

    private void showSection(ZoneTrigger.Type type) {
        barcodeSection.setVisibility(type == ZoneTrigger.Type.BARCODE ? View.VISIBLE : View.GONE);
        nfcSection.setVisibility(type == ZoneTrigger.Type.NFC ? View.VISIBLE : View.GONE);
        geofenceSection.setVisibility(type == ZoneTrigger.Type.GEOFENCE ? View.VISIBLE : View.GONE);
    }

    @Override
    protected FormData getInput(List<SchemaViolation> violations) {
        FormData data = super.getInput(violations);
        // With a null list the data is returned unchecked. Otherwise at most one message is added:
        // the name is checked first, then the value of the chosen type. For example, a barcode
        // trigger with neither name nor barcode reports only the missing name.
        if (violations != null) {
            if (data.name == null || data.name.trim().isEmpty()) {
                violations.add(new SchemaViolation().nonLocalizedMessage(getString(R.string.validation_error_missing_trigger_name)));
            } else if (data.type == ZoneTrigger.Type.BARCODE && (data.barcodeId == null || data.barcodeId.isEmpty())) {
                violations.add(new SchemaViolation().nonLocalizedMessage(getString(R.string.validation_error_missing_barcode)));
            } else if (data.type == ZoneTrigger.Type.NFC && (data.nfcId == null || data.nfcId.isEmpty())) {
                violations.add(new SchemaViolation().nonLocalizedMessage(getString(R.string.validation_error_missing_nfc)));
            } else if (data.type == ZoneTrigger.Type.GEOFENCE && data.zoneGeoFence == null) {
                violations.add(new SchemaViolation().nonLocalizedMessage(getString(R.string.validation_error_missing_geofence)));
            }
        }
        return data;
    }

    @Override
    protected void onSave(FormData data) {
        // Editing updates the loaded object; otherwise a new one is made. Zone and action come
        // from the intent, defaulting to 0 and the entry action when absent.
        ZoneTrigger result = trigger != null ? trigger : new ZoneTrigger();
        result.setZoneId(getIntent().getLongExtra(EXTRA_ZONE_ID, 0L));
        result.setAction(getIntent().getIntExtra(EXTRA_ACTION_ID, ZoneTrigger.Action.ENTRY.id));
        result.setType(data.type.id);
        result.setName(data.name.trim());
        result.setEnabled(data.enabled);
        // Values of the other types are cleared, so switching a trigger from NFC to barcode drops
        // its old NFC id and any geofence.
        result.setBarcodeId(data.type == ZoneTrigger.Type.BARCODE ? data.barcodeId : null);
        result.setNfcId(data.type == ZoneTrigger.Type.NFC ? data.nfcId : null);
        boolean geofence = data.type == ZoneTrigger.Type.GEOFENCE && data.zoneGeoFence != null;
        result.setGeofenceLatitude(geofence ? data.zoneGeoFence.getLat() : null);
        result.setGeofenceLongitude(geofence ? data.zoneGeoFence.getLon() : null);
        result.setGeofenceRadius(geofence ? (float) data.zoneGeoFence.getRadius() : null);
        zoneTriggerManager.save(result);
        // Keeping the saved object makes a later onSave reuse it instead of building a new one.
        trigger = result;
    }

    @OnClick(R.id.barcodeIdRow)
    void onScanBarcode() {
        // Read-only triggers ignore taps on the barcode row.
        if (isEditable()) {
            startActivityForResult(new Intent(this, BarcodeActivity.class), REQUEST_SCAN_BARCODE);
        }
    }

    @OnActivityResult(REQUEST_SCAN_BARCODE)
    public void onBarcodeScanned(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            // A cancelled scan or a missing result intent leaves the barcode field unchanged.
            getFormAdapter().setCurrentValue(R.id.barcodeId, intent.getStringExtra(BarcodeActivity.EXTRA_BARCODE), true);
        }
    }

    /**
     * A tag touched while the NFC section is shown becomes the trigger's tag.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        if (id != null && isEditable() && getFormAdapter().getData().type == ZoneTrigger.Type.NFC) {
            // Each id byte becomes two upper-case hex digits; for example, bytes 0x04 and 0xA1
            // give "04A1".
            StringBuilder hex = new StringBuilder();
            for (byte b : id) {
                hex.append(String.format("%02X", b));
            }
            getFormAdapter().setCurrentValue(R.id.nfcId, hex.toString(), true);
        }
    }
}
