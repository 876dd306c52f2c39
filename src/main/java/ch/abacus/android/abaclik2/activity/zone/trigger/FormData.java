/*
 * Holds the values of the zone trigger edit form. The annotated fields are tied to view components
 * by resource id: string fields go through the text converter, and the trigger type goes through a
 * spinner list adapter.
 */
package ch.abacus.android.abaclik2.activity.zone.trigger;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik3.libs.data.GeoFenceItem;
import ch.abacus.android.lib.viewmodel.annotation.BindInput;
import ch.abacus.android.lib.viewmodel.annotation.BindListInput;
import ch.abacus.android.lib.viewmodel.forms.text.TextConverter;

public class FormData {

    @BindInput(component = R.id.enableSwitch)
    public boolean enabled;

    @BindListInput(component = R.id.typeSpinner, listAdapter = ZoneTriggerTypeSpinnerAdapter.class)
    public ZoneTrigger.Type type;

    @BindInput(component = R.id.nameText, converter = TextConverter.class)
    public String name;

    @BindInput(component = R.id.barcodeId, converter = TextConverter.class)
    public String barcodeId;

    @BindInput(component = R.id.nfcId, converter = TextConverter.class)
    public String nfcId;

    /**
     * This field has no binding annotation, so no view component fills or reads it.
     */
    public GeoFenceItem zoneGeoFence;

}
