/*
 * Connects a zone row's views to the fields of ZoneListAdapter.ZoneListViewHolder and sends clicks
 * on the slider, delete and edit views to the holder's onClick, onClickDelete and onClickEdit. The
 * constructor does every lookup up front, and unbind reverses all of it exactly once.
 */
package ch.abacus.android.abaclik2.activity.zone;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class ZoneListAdapter$ZoneListViewHolder_ViewBinding implements Unbinder {
  private ZoneListAdapter.ZoneListViewHolder target;

  /**
   * The clickable views are kept here so unbind can detach their listeners after the holder's
   * fields are cleared.
   */
  private View sliderClickedView;
  private View deleteClickedView;
  private View editClickedView;

  public ZoneListAdapter$ZoneListViewHolder_ViewBinding(ZoneListAdapter.ZoneListViewHolder target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type; the quoted text names
    // the field in that error.
    target.nameText = Utils.findRequiredViewAsType(source, R.id.nameText, "field 'nameText'", TextView.class);
    target.numberText = Utils.findRequiredViewAsType(source, R.id.numberText, "field 'numberText'", TextView.class);
    target.statusText = Utils.findRequiredViewAsType(source, R.id.statusText, "field 'statusText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.slider, "field 'slider' and method 'onClick'");
    target.slider = Utils.castView(view, R.id.slider, "field 'slider'", LayerSliderLayout.class);
    sliderClickedView = view;
    // The debouncing listener suppresses rapid repeated clicks, so a double tap does not fire the
    // row action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonDelete, "field 'buttonDelete' and method 'onClickDelete'");
    target.buttonDelete = view;
    deleteClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonEdit, "field 'buttonEdit' and method 'onClickEdit'");
    target.buttonEdit = view;
    editClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEdit();
      }
    });
    target.rowView = Utils.findRequiredViewAsType(source, R.id.row, "field 'rowView'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    ZoneListAdapter.ZoneListViewHolder target = this.target;
    // A second unbind is an error rather than a no-op, which exposes double cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameText = null;
    target.numberText = null;
    target.statusText = null;
    target.slider = null;
    target.buttonDelete = null;
    target.buttonEdit = null;
    target.rowView = null;

    // Removing the listeners stops the views from keeping the holder reachable after unbind.
    sliderClickedView.setOnClickListener(null);
    sliderClickedView = null;
    deleteClickedView.setOnClickListener(null);
    deleteClickedView = null;
    editClickedView.setOnClickListener(null);
    editClickedView = null;
  }
}
