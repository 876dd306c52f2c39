/*
 * Connects the four system choice views of the first wizard page to WizardStep0's click handlers,
 * and can later detach them. The constructor finds each view in the given root, keeps it in a
 * field and installs a debouncing listener that forwards to the matching handler. unbind reverses
 * this and may run only once.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class AddAccountActivity$WizardStep0_ViewBinding implements Unbinder {
  private AddAccountActivity.WizardStep0 target;

  private View systemAbacusView;

  private View systemNoneView;

  private View systemAbaNinjaView;

  private View systemDeepBoxView;

  public AddAccountActivity$WizardStep0_ViewBinding(final AddAccountActivity.WizardStep0 target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source; the quoted text only names the
    // member in that error message.
    view = Utils.findRequiredView(source, R.id.system_abacus, "method 'onClickSystemAbacus'");
    systemAbacusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSystemAbacus();
      }
    });
    view = Utils.findRequiredView(source, R.id.system_none, "method 'onClickSystemNone'");
    systemNoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSystemNone();
      }
    });
    view = Utils.findRequiredView(source, R.id.system_abaninja, "method 'onClickSystemAbaNinja'");
    systemAbaNinjaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSystemAbaNinja();
      }
    });
    view = Utils.findRequiredView(source, R.id.system_deepbox, "method 'onClickSystemDeepBox'");
    systemDeepBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSystemDeepBox();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind fails here, because target is cleared on the first call before any view is
    // touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners drops their references to the fragment, so the views no longer call
    // into it after unbind.
    systemAbacusView.setOnClickListener(null);
    systemAbacusView = null;
    systemNoneView.setOnClickListener(null);
    systemNoneView = null;
    systemAbaNinjaView.setOnClickListener(null);
    systemAbaNinjaView = null;
    systemDeepBoxView.setOnClickListener(null);
    systemDeepBoxView = null;
  }
}
