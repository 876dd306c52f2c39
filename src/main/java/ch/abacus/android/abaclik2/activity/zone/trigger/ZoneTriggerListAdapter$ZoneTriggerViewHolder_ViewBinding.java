/*
 * Binds ZoneTriggerViewHolder's fields to the views of one list row and wires three debounced
 * click listeners. The slider calls onClick, the delete button calls onClickDelete and the edit
 * button calls onClickEdit. The views that carry listeners are also kept in private fields, so
 * that unbind can clear the holder's fields first and still detach every listener afterwards. A
 * second unbind throws.
 */
package ch.abacus.android.abaclik2.activity.zone.trigger;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class ZoneTriggerListAdapter$ZoneTriggerViewHolder_ViewBinding implements Unbinder {
    private ZoneTriggerListAdapter.ZoneTriggerViewHolder target;

    /**
     * These hold their own references to the clickable views, separate from target, so the
     * listeners can be removed after target's fields are nulled.
     */
    private View sliderView;
    private View buttonDeleteView;
    private View buttonEditView;

    public ZoneTriggerListAdapter$ZoneTriggerViewHolder_ViewBinding(final ZoneTriggerListAdapter.ZoneTriggerViewHolder target, View source) {
        this.target = target;

        target.detailText = Utils.findRequiredViewAsType(source, R.id.detailText, "field 'detailText'", TextView.class);
        target.nameText = Utils.findRequiredViewAsType(source, R.id.nameText, "field 'nameText'", TextView.class);
        // One lookup serves both the slider field and its click listener. castView then checks
        // that the view is a LayerSliderLayout and fails with the given description if it is not.
        View view = Utils.findRequiredView(source, R.id.slider, "field 'slider' and method 'onClick'");
        target.slider = Utils.castView(view, R.id.slider, "field 'slider'", LayerSliderLayout.class);
        sliderView = view;
        // A DebouncingOnClickListener drops further clicks that arrive in quick succession, so a
        // double tap reaches the holder only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
        target.typeIcon = Utils.findRequiredViewAsType(source, R.id.typeIcon, "field 'typeIcon'", IconView.class);
        // The local view variable is reused for each clickable view in turn.
        view = Utils.findRequiredView(source, R.id.buttonDelete, "field 'buttonDelete' and method 'onClickDelete'");
        target.buttonDelete = view;
        buttonDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickDelete();
            }
        });
        view = Utils.findRequiredView(source, R.id.buttonEdit, "field 'buttonEdit' and method 'onClickEdit'");
        target.buttonEdit = view;
        buttonEditView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickEdit();
            }
        });
        // rowView is bound without a listener and is used by the holder to enable or disable the
        // whole row.
        target.rowView = Utils.findRequiredViewAsType(source, R.id.row, "field 'rowView'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        ZoneTriggerListAdapter.ZoneTriggerViewHolder target = this.target;
        // target is nulled on the first unbind, so a repeated call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.detailText = null;
        target.nameText = null;
        target.slider = null;
        target.typeIcon = null;
        target.buttonDelete = null;
        target.buttonEdit = null;
        target.rowView = null;

        // Listeners are detached through the saved references, because target's fields were
        // already cleared above.
        sliderView.setOnClickListener(null);
        sliderView = null;
        buttonDeleteView.setOnClickListener(null);
        buttonDeleteView = null;
        buttonEditView.setOnClickListener(null);
        buttonEditView = null;
    }
}
