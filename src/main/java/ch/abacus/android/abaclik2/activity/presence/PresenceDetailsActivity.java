/*
 * Edits one presence item of type IN_OUT. It loads the stored item, or default data with the
 * current time as begin, and shows begin, end, zone and place. It then validates the period and
 * writes it back through the item manager. The end is not kept as a date: it is stored as the
 * item's quantity, the span in milliseconds from the begin, and is rebuilt from date plus quantity
 * when loading. Zone and place are picked from dialogs opened by the two spinner adapters, and
 * both pickers do nothing while the form is not editable.
 */
package ch.abacus.android.abaclik2.activity.presence;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.activity.geo.GeoObjectSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity;
import ch.abacus.android.abaclik2.activity.zone.ZoneSpinnerAdapter;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.data.ZoneDao;
import ch.abacus.android.abaclik2.geo.mapping.GeoObjectMapper;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.viewmodel.annotation.ProvidesAdapter;

import io.zerocopy.json.validator.SchemaViolation;

import java.util.Date;
import java.util.List;

/**
 * The form of a presence (in/out) item: the period from entering to leaving, the zone and the
 * place.
 */
public class PresenceDetailsActivity extends ItemDetailsActivity<FormData> {

    public PresenceDetailsActivity() {
        // Ties this form to FormData and to IN_OUT items, and asks the base form to save
        // automatically.
        super(FormData.class, Item.Type.IN_OUT, null, FormActivity.SaveMode.AUTO_SAVE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.presence_details_activity;
    }

    /**
     * A touch on a date/time field closes the keyboard; the field itself opens its picker.
     */
    boolean onDateTimeTouched(View view, MotionEvent event) {
        ViewUtils.hideSoftInput(this);
        // Returning false leaves the event unconsumed, so the view still handles the touch.
        return false;
    }

    @Override
    protected FormData loadDefaultData() {
        FormData data = new FormData();
        // Without an account id the new form has no account, and the zone picker then stays
        // closed.
        data.account = accountId != null ? daoSession.getAbaCliKAccountDao().load(accountId) : null;
        data.beginDate = new Date();
        return data;
    }

    @Override
    protected FormData loadInitialData() {
        // A missing id and an id with no stored item both fall back to the default data, and
        // originalItem is not set on that path.
        Item item = itemId != null ? daoSession.getItemDao().load(itemId) : null;
        if (item == null) {
            return loadDefaultData();
        }
        originalItem = item;
        FormData data = new FormData();
        data.account = item.getAccount();
        data.beginDate = item.getDate();
        // The quantity is the duration in milliseconds: a begin at 08:00 with quantity 3600000
        // gives an end at 09:00. If either date or quantity is missing, the end stays empty.
        data.endDate = item.getDate() != null && item.getQuantity() != null ? new Date(item.getDate().getTime() + item.getQuantity()) : null;
        data.zone = item.getZone();
        data.geoObject = item.getLocation();
        return data;
    }

    @Override
    protected void onFormDataSet(FormData data) {
        // A new item is always editable; a stored one only when the item manager allows it.
        setEditable(originalItem == null || itemManager.isEditable(originalItem));
    }

    @Override
    protected FormData getInput(List<SchemaViolation> violations) {
        FormData data = super.getInput(violations);
        // The checks run only when a list to collect violations is given.
        if (violations != null) {
            if (data.beginDate == null) {
                violations.add(new SchemaViolation().nonLocalizedMessage(getString(R.string.validation_error_missing_begin)));
            } else if (data.endDate != null && data.endDate.before(data.beginDate)) {
                violations.add(new SchemaViolation().nonLocalizedMessage(getString(R.string.validation_error_end_before_begin)));
            }
        }
        return data;
    }

    @Override
    protected void onSave(FormData data) {
        super.onSave(data);
        Item item = originalItem;
        if (item == null) {
            // A new item is created with the account and zone chosen in the form; an existing item
            // keeps its account.
            item = itemManager.createPresenceItem(data.account, data.zone);
        }
        item.setDate(data.beginDate);
        item.setZone(data.zone);
        item.setLocation(data.geoObject);
        // Stores the span in milliseconds: 08:00 to 10:30 gives 9000000. Without an end the
        // quantity is set to null.
        item.setQuantity(data.endDate != null ? data.endDate.getTime() - data.beginDate.getTime() : null);
        item.setQuantityUnitCode(Unit.Type.H.code);
        // Each save sets the item's status to CREATED.
        item.setStatusEnum(Item.Status.CREATED);
        itemManager.insertOrUpdate(item, null);
        // Keeping the id and the item means the next auto-save updates this item instead of
        // creating another.
        itemId = item.getId();
        originalItem = item;
    }

    @ProvidesAdapter(forComponent = R.id.zone_spinner)
    public ZoneSpinnerAdapter makeZoneSpinnerAdapter() {
        final ZoneSpinnerAdapter adapter = new ZoneSpinnerAdapter(this);
        adapter.setActionListener(new ZoneSpinnerAdapter.ItemActionListener() {
            @Override
            public void onClick(View view, Zone zone) {
                chooseZone();
            }

            @Override
            public boolean onLongClick(View view, Zone zone) {
                return false;
            }

            @Override
            public void onClear(View view, Zone zone) {
                // Clearing writes null into the zone field through the form adapter, the same call
                // the picker uses to set a zone.
                getFormAdapter().setCurrentValue(R.id.zone_spinner, null, true);
            }
        });
        return adapter;
    }

    @ProvidesAdapter(forComponent = R.id.geo_object_chooser)
    public GeoObjectSpinnerAdapter makeGeoObjectSpinnerAdapter() {
        final GeoObjectSpinnerAdapter adapter = new GeoObjectSpinnerAdapter(this);
        adapter.setActionListener(new GeoObjectSpinnerAdapter.ItemActionListener() {
            @Override
            public void onClick(View view, GeoObject geoObject) {
                chooseGeoObject();
            }

            @Override
            public boolean onLongClick(View view, GeoObject geoObject) {
                return false;
            }

            @Override
            public void onClear(View view, GeoObject geoObject) {
                // Clearing the place works like clearing the zone.
                getFormAdapter().setCurrentValue(R.id.geo_object_chooser, null, true);
            }
        });
        return adapter;
    }

    /**
     * Offers the enabled zones of the form's account.
     */
    private void chooseZone() {
        FormData data = getFormAdapter().getData();
        // Zones belong to an account, so nothing is offered until one is set.
        if (data.account == null || !isEditable()) {
            return;
        }
        // Offers only the zones of that account that are not deleted, sorted by name.
        final List<Zone> zones = daoSession.getZoneDao().queryBuilder()
                .where(ZoneDao.Properties.AccountId.eq(data.account.getId()), ZoneDao.Properties.Deleted.eq(false))
                .orderAsc(ZoneDao.Properties.Name).list();
        String[] names = new String[zones.size()];
        for (int i = 0; i < zones.size(); i++) {
            names[i] = zones.get(i).getName();
        }
        // The dialog's index maps straight back into zones, because the names array was built in
        // the same order.
        new AlertDialog.Builder(this)
                .setTitle(R.string.zone)
                .setItems(names, (DialogInterface dialog, int which) ->
                        getFormAdapter().setCurrentValue(R.id.zone_spinner, zones.get(which), true))
                .show();
    }

    /**
     * Offers the stored places.
     */
    private void chooseGeoObject() {
        if (!isEditable()) {
            return;
        }
        // Unlike zones, places are not filtered by account: every stored GeoObject is offered.
        final List<GeoObject> places = daoSession.getGeoObjectDao().loadAll();
        String[] names = new String[places.size()];
        for (int i = 0; i < places.size(); i++) {
            names[i] = GeoObjectMapper.toString(places.get(i));
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.label_location)
                .setItems(names, (DialogInterface dialog, int which) ->
                        getFormAdapter().setCurrentValue(R.id.geo_object_chooser, places.get(which), true))
                .show();
    }
}
