/*
 * Wires a warning row holder to its layout. The text, details label and icon go into the holder's
 * fields, and clicks on the row container call onClick through a debouncing listener. unbind
 * clears the fields and removes the click listener, and may run only once.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconView;

public class DataImportActivity$WarningRow_ViewBinding implements Unbinder {
  private DataImportActivity.WarningRow target;

  private View warningView;

  public DataImportActivity$WarningRow_ViewBinding(final DataImportActivity.WarningRow target, View source) {
    this.target = target;

    target.warningDetails = Utils.findRequiredViewAsType(source, R.id.warningDetails, "field 'warningDetails'", TextView.class);
    target.warningIcon = Utils.findRequiredViewAsType(source, R.id.warningIcon, "field 'warningIcon'", IconView.class);
    target.warningText = Utils.findRequiredViewAsType(source, R.id.warningText, "field 'warningText'", TextView.class);
    View view;
    // The container with id warning is bound only for its click and no holder field refers to it,
    // so this class keeps it itself in order to detach the listener later.
    warningView = view = Utils.findRequiredView(source, R.id.warning, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    DataImportActivity.WarningRow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.warningDetails = null;
    target.warningIcon = null;
    target.warningText = null;

    warningView.setOnClickListener(null);
    warningView = null;
  }
}
