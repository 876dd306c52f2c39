/*
 * Connects AddAbaNinjaDialogFragment to its dialog's views. The constructor looks up the two
 * option buttons and the cancel button, stores the first two in the fragment's fields, and routes
 * each button's clicks to the matching fragment method. It also keeps the views here so that
 * unbind can detach those listeners later, and unbind may run only once per instance.
 */
package ch.abacus.android.abaclik2.dialog;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class AddAbaNinjaDialogFragment_ViewBinding implements Unbinder {
  private AddAbaNinjaDialogFragment target;

  private View viewCreateCompany;

  private View viewExistingAccount;

  private View viewCancel;

  @UiThread
  public AddAbaNinjaDialogFragment_ViewBinding(final AddAbaNinjaDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error naming the given field and method if the id is missing
    // from the layout, so the layout must contain all three button ids.
    view = Utils.findRequiredView(source, R.id.button_create_company, "field 'buttonCreateCompany' and method 'onClickButtonConnect'");
    target.buttonCreateCompany = Utils.castView(view, R.id.button_create_company, "field 'buttonCreateCompany'", Button.class);
    viewCreateCompany = view;
    // Clicks go through a debouncing listener, so a rapid repeat tap is ignored rather than
    // forwarded to the fragment a second time.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButtonConnect();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_existing_account, "field 'buttonExistingAccount' and method 'onClickButtonExistingAccount'");
    target.buttonExistingAccount = Utils.castView(view, R.id.button_existing_account, "field 'buttonExistingAccount'", Button.class);
    viewExistingAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButtonExistingAccount();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_cancel, "method 'onClickButtonCancel'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButtonCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddAbaNinjaDialogFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of touching views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonCreateCompany = null;
    target.buttonExistingAccount = null;

    // Removing the listeners drops the views' references to the anonymous listeners, which hold
    // the fragment.
    viewCreateCompany.setOnClickListener(null);
    viewCreateCompany = null;
    viewExistingAccount.setOnClickListener(null);
    viewExistingAccount = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
