/*
 * Wires the second wizard page: it fills WizardStep1's button, input and error text fields, and
 * routes clicks, editor actions and text changes to its handlers. The input's editor listener and
 * its text watcher both call into the fragment. The watcher is kept so that unbind can remove that
 * exact instance. unbind nulls the fragment's fields and detaches every listener.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class AddAccountActivity$WizardStep1_ViewBinding implements Unbinder {
  private AddAccountActivity.WizardStep1 target;

  private View buttonConnectView;

  private View editAmidView;

  /**
   * Held only so that removeTextChangedListener in unbind gets the same object that was added.
   */
  private TextWatcher editAmidTextWatcher;

  public AddAccountActivity$WizardStep1_ViewBinding(final AddAccountActivity.WizardStep1 target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button_connect, "field 'buttonConnect' and method 'onClickButtonConnect'");
    target.buttonConnect = Utils.castView(view, R.id.button_connect, "field 'buttonConnect'", Button.class);
    buttonConnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButtonConnect();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_amid, "field 'editAmid', method 'onEditAmid', and method 'onChangeAmid'");
    target.editAmid = Utils.castView(view, R.id.edit_amid, "field 'editAmid'", EditText.class);
    editAmidView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Returns the fragment's answer, so the key or IME action counts as consumed only when the
        // handler reports true.
        return target.onEditAmid(p1, p2);
      }
    });
    editAmidTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Only onTextChanged forwards anything; it passes the full current text, so the handler
        // can check both its length and its value.
        target.onChangeAmid(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(editAmidTextWatcher);
    target.txtApiVersionError = Utils.findRequiredViewAsType(source, R.id.txt_api_version_error, "field 'txtApiVersionError'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copied to a local so that the fragment fields can still be cleared after this.target is set
    // to null below.
    AddAccountActivity.WizardStep1 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonConnect = null;
    target.editAmid = null;
    target.txtApiVersionError = null;

    buttonConnectView.setOnClickListener(null);
    buttonConnectView = null;
    ((TextView) editAmidView).setOnEditorActionListener(null);
    ((TextView) editAmidView).removeTextChangedListener(editAmidTextWatcher);
    editAmidTextWatcher = null;
    editAmidView = null;
  }
}
