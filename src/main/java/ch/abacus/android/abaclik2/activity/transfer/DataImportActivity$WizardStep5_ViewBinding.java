/*
 * Binds the warnings page. The warning list view goes into warningRecycler, which the page fills
 * with a header row followed by the consolidated warnings, and the close button calls
 * onClickClose. unbind clears the list reference, detaches the close listener and throws if it
 * runs a second time.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.RecyclerView;

public class DataImportActivity$WizardStep5_ViewBinding implements Unbinder {
  private DataImportActivity.WizardStep5 target;

  private View closeButtonView;

  public DataImportActivity$WizardStep5_ViewBinding(final DataImportActivity.WizardStep5 target,
      View source) {
    this.target = target;

    target.warningRecycler = Utils.findRequiredViewAsType(source, R.id.warningRecycler, "field 'warningRecycler'", RecyclerView.class);
    View view;
    closeButtonView = view = Utils.findRequiredView(source, R.id.buttonClose, "method 'onClickClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickClose();
      }
    });
  }

  @Override
  public void unbind() {
    DataImportActivity.WizardStep5 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the field keeps the page from holding on to the list view after that view has gone.
    target.warningRecycler = null;

    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
