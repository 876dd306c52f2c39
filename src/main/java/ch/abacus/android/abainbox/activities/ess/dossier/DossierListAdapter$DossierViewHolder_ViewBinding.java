/*
 * Connects a DossierViewHolder to the views of its row. It looks up the slider, name and size
 * fields by id and routes clicks on the slider to onClick and clicks on the share button to
 * onClickShare. unbind undoes this by clearing the holder's fields and both click listeners.
 */
package ch.abacus.android.abainbox.activities.ess.dossier;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.lib.R;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class DossierListAdapter$DossierViewHolder_ViewBinding implements Unbinder {
  private DossierListAdapter.DossierViewHolder target;

  private View sliderView;

  private View shareButtonView;

  public DossierListAdapter$DossierViewHolder_ViewBinding(final DossierListAdapter.DossierViewHolder target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description when the id is missing. The slider id
    // comes from the library resources, while the other ids come from the app's resources.
    view = Utils.findRequiredView(source, R.id.slider, "field 'slider' and method 'onClick'");
    target.slider = Utils.castView(view, R.id.slider, "field 'slider'", LayerSliderLayout.class);
    sliderView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap triggers the action once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.nameTextView = Utils.findRequiredViewAsType(source, ch.abacus.android.abaclik2.R.id.dossier_document_item_name, "field 'nameTextView'", TextView.class);
    target.sizeTextView = Utils.findRequiredViewAsType(source, ch.abacus.android.abaclik2.R.id.dossier_document_item_size, "field 'sizeTextView'", TextView.class);
    view = Utils.findRequiredView(source, ch.abacus.android.abaclik2.R.id.button_share, "method 'onClickShare'");
    shareButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShare();
      }
    });
  }

  @Override
  public void unbind() {
    DossierListAdapter.DossierViewHolder target = this.target;
    // target doubles as the bound flag: the first unbind sets it to null, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.slider = null;
    target.nameTextView = null;
    target.sizeTextView = null;

    // Listeners are removed so the views no longer reference the holder after unbinding.
    sliderView.setOnClickListener(null);
    sliderView = null;
    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
  }
}
