/*
 * Connects ZoneDetailsActivity's view fields and trigger-row clicks to the views of a layout, and
 * disconnects them again on unbind. The one-argument constructor uses the window's decor view as
 * the source. Each lookup goes through findRequiredView, and both trigger rows get a
 * DebouncingOnClickListener that forwards to onClickTriggers. unbind clears the fields and
 * listeners once and throws if it is called again.
 */
package ch.abacus.android.abaclik2.activity.zone;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

public class ZoneDetailsActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
    /**
     * The row views are kept so unbind can detach their listeners.
     */
    private View entryTriggerRowView;
    private View exitTriggerRowView;
    /**
     * Set to null by unbind, which marks the bindings as cleared.
     */
    private ZoneDetailsActivity target;

    public ZoneDetailsActivity_ViewBinding(ZoneDetailsActivity target) {
        // The decor view spans the whole window, so every view in the activity's layout can be
        // found from it.
        this(target, target.getWindow().getDecorView());
    }

    public ZoneDetailsActivity_ViewBinding(final ZoneDetailsActivity target, View source) {
        super(target, source);
        this.target = target;
        target.entryTriggerCount = Utils.findRequiredViewAsType(source, R.id.entryTriggerCount, "field 'entryTriggerCount'", TextView.class);
        target.exitTriggerCount = Utils.findRequiredViewAsType(source, R.id.exitTriggerCount, "field 'exitTriggerCount'", TextView.class);
        target.minimumTimeRow = Utils.findRequiredViewAsType(source, R.id.minimum_time_row, "field 'minimumTimeRow'", LinearLayout.class);
        target.maximumTimeRow = Utils.findRequiredViewAsType(source, R.id.maximum_time_row, "field 'maximumTimeRow'", LinearLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.entryTriggerRow, "method 'onClickTriggers'");
        entryTriggerRowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickTriggers(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.exitTriggerRow, "method 'onClickTriggers'");
        exitTriggerRowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickTriggers(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        ZoneDetailsActivity target = this.target;
        if (target == null) {
            // A second unbind call fails here because the first call set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.entryTriggerCount = null;
        target.exitTriggerCount = null;
        target.minimumTimeRow = null;
        target.maximumTimeRow = null;

        entryTriggerRowView.setOnClickListener(null);
        entryTriggerRowView = null;
        exitTriggerRowView.setOnClickListener(null);
        exitTriggerRowView = null;

        super.unbind();
    }
}
