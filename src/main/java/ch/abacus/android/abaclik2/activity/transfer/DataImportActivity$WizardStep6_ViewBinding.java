/*
 * Hooks the close button of the failure page to onClickClose. That handler leaves the import by
 * finishing the activity, and first opens the inbox when no other activity lies beneath it in the
 * task. unbind detaches that listener and may run only once.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class DataImportActivity$WizardStep6_ViewBinding implements Unbinder {
  private DataImportActivity.WizardStep6 target;

  private View closeButtonView;

  public DataImportActivity$WizardStep6_ViewBinding(final DataImportActivity.WizardStep6 target,
      View source) {
    this.target = target;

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
    DataImportActivity.WizardStep6 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // closeButtonView is the same view that was fetched in the constructor, so the listener
    // removed here is the one that was set there.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
