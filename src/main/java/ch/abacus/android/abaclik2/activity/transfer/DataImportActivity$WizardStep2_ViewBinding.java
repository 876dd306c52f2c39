/*
 * Hooks the skip button of the sync page to onClickSkip, which jumps to the apply page while the
 * sync keeps running. unbind removes that listener and throws if it is called twice.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class DataImportActivity$WizardStep2_ViewBinding implements Unbinder {
  private DataImportActivity.WizardStep2 target;

  private View skipButtonView;

  public DataImportActivity$WizardStep2_ViewBinding(final DataImportActivity.WizardStep2 target,
      View source) {
    this.target = target;

    View view;
    skipButtonView = view = Utils.findRequiredView(source, R.id.buttonSkip, "method 'onClickSkip'");
    // The debouncing listener drops a second tap that arrives before the first one is handled, so
    // a quick double tap cannot start the apply step twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickSkip();
      }
    });
  }

  @Override
  public void unbind() {
    DataImportActivity.WizardStep2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    skipButtonView.setOnClickListener(null);
    skipButtonView = null;
  }
}
