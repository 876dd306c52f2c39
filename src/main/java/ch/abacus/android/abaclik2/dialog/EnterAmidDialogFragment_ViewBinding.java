/*
 * Connects EnterAmidDialogFragment to its dialog's views. The constructor looks up the connect
 * button, AMID field, error text and cancel button, and fills the fragment's fields. It then
 * routes the connect and cancel clicks, the field's editor actions and its text changes to the
 * fragment's handler methods. It keeps each view and the text watcher so that unbind can detach
 * exactly those listeners, and unbind may run only once per instance.
 */
package ch.abacus.android.abaclik2.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class EnterAmidDialogFragment_ViewBinding implements Unbinder {
  private EnterAmidDialogFragment target;

  private View buttonConnectView;

  private View editAmidView;

  private TextWatcher editAmidTextWatcher;

  private View viewCancel;

  @UiThread
  public EnterAmidDialogFragment_ViewBinding(final EnterAmidDialogFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the given field and methods when the id is missing
    // from the layout.
    view = Utils.findRequiredView(source, R.id.button_connect, "field 'buttonConnect' and method 'onClickButtonConnect'");
    target.buttonConnect = Utils.castView(view, R.id.button_connect, "field 'buttonConnect'", Button.class);
    buttonConnectView = view;
    // The debouncing listener ignores a rapid repeat tap rather than forwarding it to
    // onClickButtonConnect.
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
        // The action id and key event are passed through unchanged, and the fragment's boolean
        // decides whether the action is consumed.
        return target.onEditAmid(p1, p2);
      }
    });
    // Only onTextChanged forwards, handing over the whole current text. The watcher is kept in a
    // field because removeTextChangedListener needs the same instance.
    editAmidTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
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
    // The error text gets no listener, so it needs no view reference for unbind.
    target.txtApiVersionError = Utils.findRequiredViewAsType(source, R.id.txt_api_version_error, "field 'txtApiVersionError'", TextView.class);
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
    EnterAmidDialogFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of working on released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonConnect = null;
    target.editAmid = null;
    target.txtApiVersionError = null;

    buttonConnectView.setOnClickListener(null);
    buttonConnectView = null;
    ((TextView) editAmidView).setOnEditorActionListener(null);
    ((TextView) editAmidView).removeTextChangedListener(editAmidTextWatcher);
    // The watcher was removed just above before this reference is dropped, so later typing no
    // longer calls onChangeAmid on a fragment whose fields are now null.
    editAmidTextWatcher = null;
    editAmidView = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
