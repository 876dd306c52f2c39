/*
 * Binds the first wizard page. Its account list goes into accountRecycler, and the continue button
 * calls onClickContinue, which moves the wizard on to the sync page. unbind drops the list
 * reference and the button listener, and a second call throws.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.RecyclerView;

public class DataImportActivity$WizardStep1_ViewBinding implements Unbinder {
  private DataImportActivity.WizardStep1 target;

  private View continueButtonView;

  public DataImportActivity$WizardStep1_ViewBinding(final DataImportActivity.WizardStep1 target,
      View source) {
    this.target = target;

    target.accountRecycler = Utils.findRequiredViewAsType(source, R.id.accountRecycler, "field 'accountRecycler'", RecyclerView.class);
    View view;
    // A required lookup fails with the quoted description when the layout lacks the id, so a
    // renamed id shows up as soon as the page view is created.
    continueButtonView = view = Utils.findRequiredView(source, R.id.buttonContinue, "method 'onClickContinue'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickContinue();
      }
    });
  }

  @Override
  public void unbind() {
    DataImportActivity.WizardStep1 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accountRecycler = null;

    continueButtonView.setOnClickListener(null);
    continueButtonView = null;
  }
}
