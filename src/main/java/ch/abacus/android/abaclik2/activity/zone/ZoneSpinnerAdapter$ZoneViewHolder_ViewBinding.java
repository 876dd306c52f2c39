/*
 * Connects the slider, name text and clear button of a zone spinner row to the fields of
 * ZoneSpinnerAdapter.ZoneViewHolder and forwards slider and clear clicks, with the clicked view,
 * to onSliderClicked and onClearClicked. unbind clears all of it once and throws if called again.
 */
package ch.abacus.android.abaclik2.activity.zone;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class ZoneSpinnerAdapter$ZoneViewHolder_ViewBinding implements Unbinder {
  private ZoneSpinnerAdapter.ZoneViewHolder target;

  /**
   * Kept so unbind can remove both click listeners after the holder's fields are nulled.
   */
  private View sliderClickedView;
  private View clearClickedView;

  public ZoneSpinnerAdapter$ZoneViewHolder_ViewBinding(ZoneSpinnerAdapter.ZoneViewHolder target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.slider, "field 'slider' and method 'onSliderClicked'");
    target.slider = Utils.castView(view, R.id.slider, "field 'slider'", LayerSliderLayout.class);
    sliderClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSliderClicked(p0);
      }
    });
    target.nameText = Utils.findRequiredViewAsType(source, R.id.nameText, "field 'nameText'", TextView.class);
    // The layout id clear_button maps to the holder's clearButton field; a missing view throws
    // during construction.
    view = Utils.findRequiredView(source, R.id.clear_button, "field 'clearButton' and method 'onClearClicked'");
    target.clearButton = view;
    clearClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ZoneSpinnerAdapter.ZoneViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.slider = null;
    target.nameText = null;
    target.clearButton = null;

    // Detaching the listeners drops the views' references to the holder.
    sliderClickedView.setOnClickListener(null);
    sliderClickedView = null;
    clearClickedView.setOnClickListener(null);
    clearClickedView = null;
  }
}
