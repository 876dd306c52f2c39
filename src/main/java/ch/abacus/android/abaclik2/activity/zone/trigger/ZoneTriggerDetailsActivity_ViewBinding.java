/*
 * Looks up the views of the zone trigger details screen under a root view and stores them in the
 * activity's fields, after the base binding has done its own lookups. The barcode ID row gets a
 * debounced click listener that calls the activity's onScanBarcode. unbind undoes this by clearing
 * the fields and the row's listener, then handing over to the base unbind.
 */
package ch.abacus.android.abaclik2.activity.zone.trigger;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;
import ch.abacus.android.lib.widget.IconView;

public class ZoneTriggerDetailsActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
    private ZoneTriggerDetailsActivity target;
    private View barcodeIdRowView;

    /**
     * Uses the window's decor view as the root, so the activity's content view must already be
     * set, or the required lookups fail.
     */
    public ZoneTriggerDetailsActivity_ViewBinding(ZoneTriggerDetailsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ZoneTriggerDetailsActivity_ViewBinding(final ZoneTriggerDetailsActivity target, View source) {
        super(target, source);

        this.target = target;

        target.nameEditText = Utils.findRequiredViewAsType(source, R.id.nameText, "field 'nameEditText'", EditText.class);
        target.barcodeSection = Utils.findRequiredView(source, R.id.barcodeSection, "field 'barcodeSection'");
        target.geofenceSection = Utils.findRequiredView(source, R.id.geofenceSection, "field 'geofenceSection'");
        target.nfcIcon = Utils.findRequiredViewAsType(source, R.id.nfcIcon, "field 'nfcIcon'", IconView.class);
        target.nfcSection = Utils.findRequiredView(source, R.id.nfcSection, "field 'nfcSection'");
        // The row is not stored on the activity, only in barcodeIdRowView, so that unbind can
        // still reach it to detach the listener.
        View view = Utils.findRequiredView(source, R.id.barcodeIdRow, "method 'onScanBarcode'");
        barcodeIdRowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onScanBarcode();
            }
        });
    }

    @Override
    public void unbind() {
        ZoneTriggerDetailsActivity target = this.target;
        // target is nulled on the first unbind, so a second call fails here instead of clearing
        // anything twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nameEditText = null;
        target.barcodeSection = null;
        target.geofenceSection = null;
        target.nfcIcon = null;
        target.nfcSection = null;

        barcodeIdRowView.setOnClickListener(null);
        barcodeIdRowView = null;

        // The base unbind runs last, after this class's own fields and listener are cleared.
        super.unbind();
    }
}
