/*
 * Connects an account row holder to its layout. The constructor looks up the name label and the
 * switch, stores them in the holder's fields and forwards each checked change of the switch to
 * onSwitch. unbind clears those fields and the listener.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class DataImportActivity$AccountRow_ViewBinding implements Unbinder {
  private DataImportActivity.AccountRow target;

  private View accountSwitchView;

  public DataImportActivity$AccountRow_ViewBinding(final DataImportActivity.AccountRow target, View source) {
    this.target = target;

    target.accountName = Utils.findRequiredViewAsType(source, R.id.accountName, "field 'accountName'", TextView.class);
    View view;
    // The switch is fetched once and also kept in accountSwitchView, so unbind can remove the
    // listener from that same view after the holder's field has been cleared.
    target.accountSwitch = Utils.castView(view = Utils.findRequiredView(source, R.id.accountSwitch, "field 'accountSwitch' and method 'onSwitch'"), R.id.accountSwitch, "field 'accountSwitch'", SwitchCompat.class);
    accountSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onSwitch(checked);
      }
    });
  }

  @Override
  public void unbind() {
    DataImportActivity.AccountRow target = this.target;
    // Only the first unbind finds a target; because the target is set to null just below, any
    // repeated call fails here instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accountName = null;
    target.accountSwitch = null;

    ((CompoundButton) accountSwitchView).setOnCheckedChangeListener(null);
    accountSwitchView = null;
  }
}
