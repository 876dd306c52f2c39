/*
 * Connects the views of one account row to the fields and handlers of
 * AccountListAdapter.AbacusAccountViewHolder, and later disconnects them. The constructor looks up
 * each required view by id in the row, casts it to the field's type and stores it on the holder.
 * The six clickable views get click listeners that call the matching holder method, and the sync
 * switch gets a checked-change listener. Views that carry listeners are also kept in private
 * fields, so unbind can detach exactly those listeners. unbind works once; a second call throws.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class AccountListAdapter$AbacusAccountViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private AccountListAdapter.AbacusAccountViewHolder target;

  /**
   * This and the following view fields exist only so unbind can remove the listeners attached in
   * the constructor.
   */
  private View buttonDeleteView;

  private View buttonRestoreView;

  private View buttonEditView;

  private View buttonSyncView;

  private View buttonClearCachesView;

  private View sliderView;

  private View syncEnableSwitchView;

  public AccountListAdapter$AbacusAccountViewHolder_ViewBinding(
      final AccountListAdapter.AbacusAccountViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the row layout; the description string
    // names the field and handler in that error.
    view = Utils.findRequiredView(source, R.id.button_delete, "field 'buttonDelete' and method 'onClickDelete'");
    target.buttonDelete = Utils.castView(view, R.id.button_delete, "field 'buttonDelete'", IconButton.class);
    buttonDeleteView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap calls
    // onClickDelete once; every other button is wired the same way.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_restore, "field 'buttonRestore' and method 'onClickRestore'");
    target.buttonRestore = Utils.castView(view, R.id.button_restore, "field 'buttonRestore'", IconButton.class);
    buttonRestoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRestore();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_edit, "field 'buttonEdit' and method 'onClickEdit'");
    target.buttonEdit = Utils.castView(view, R.id.button_edit, "field 'buttonEdit'", IconButton.class);
    buttonEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_sync, "field 'buttonSync' and method 'onClickSync'");
    target.buttonSync = Utils.castView(view, R.id.button_sync, "field 'buttonSync'", IconButton.class);
    buttonSyncView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSync();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_clear_caches, "field 'buttonClearCaches' and method 'onClickClearCaches'");
    target.buttonClearCaches = Utils.castView(view, R.id.button_clear_caches, "field 'buttonClearCaches'", IconButton.class);
    buttonClearCachesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickClearCaches();
      }
    });
    // Display-only views are stored on the holder without a listener, so no extra field is kept
    // for them.
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
    // A click on the whole slider row goes to the holder's onClick, separate from the buttons
    // inside it.
    view = Utils.findRequiredView(source, R.id.slider, "field 'slider' and method 'onClick'");
    target.slider = Utils.castView(view, R.id.slider, "field 'slider'", LayerSliderLayout.class);
    sliderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.typeIcon = Utils.findRequiredViewAsType(source, R.id.type_icon, "field 'typeIcon'", IconView.class);
    target.uriText = Utils.findRequiredViewAsType(source, R.id.uri_text, "field 'uriText'", TextView.class);
    target.syncStateLayout = Utils.findRequiredView(source, R.id.sync_state_layout, "field 'syncStateLayout'");
    target.syncStateIcon = Utils.findRequiredViewAsType(source, R.id.sync_state_icon, "field 'syncStateIcon'", IconView.class);
    target.syncStateText = Utils.findRequiredViewAsType(source, R.id.sync_state_text, "field 'syncStateText'", TextView.class);
    // The switch uses a checked-change listener, which also fires when its state is set from code;
    // the holder's refreshing counter is what filters those calls out.
    view = Utils.findRequiredView(source, R.id.sync_enable_switch, "field 'syncEnableSwitch' and method 'onSyncEnableSwitchChange'");
    target.syncEnableSwitch = Utils.castView(view, R.id.sync_enable_switch, "field 'syncEnableSwitch'", CompoundButton.class);
    syncEnableSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onSyncEnableSwitchChange(button, checked);
      }
    });
  }

  @Override
  public void unbind() {
    AccountListAdapter.AbacusAccountViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references lets the row views be collected even if the holder itself is
    // still referenced.
    target.buttonDelete = null;
    target.buttonRestore = null;
    target.buttonEdit = null;
    target.buttonSync = null;
    target.buttonClearCaches = null;
    target.nameText = null;
    target.slider = null;
    target.typeIcon = null;
    target.uriText = null;
    target.syncStateLayout = null;
    target.syncStateIcon = null;
    target.syncStateText = null;
    target.syncEnableSwitch = null;

    // Each listener is removed before its reference is dropped, so the views can no longer call
    // back into the holder.
    buttonDeleteView.setOnClickListener(null);
    buttonDeleteView = null;
    buttonRestoreView.setOnClickListener(null);
    buttonRestoreView = null;
    buttonEditView.setOnClickListener(null);
    buttonEditView = null;
    buttonSyncView.setOnClickListener(null);
    buttonSyncView = null;
    buttonClearCachesView.setOnClickListener(null);
    buttonClearCachesView = null;
    sliderView.setOnClickListener(null);
    sliderView = null;
    ((CompoundButton) syncEnableSwitchView).setOnCheckedChangeListener(null);
    syncEnableSwitchView = null;
  }
}
