/*
 * Connects the view fields and click handlers of AccountDetailsActivity to its inflated layout.
 * The constructor looks up each view by id in the source view, stores it in the activity's field,
 * and wires four clickable views to activity methods through debouncing listeners. It keeps those
 * views so that unbind can detach their listeners. unbind reverses all of this once and then hands
 * off to the base binding, which binds its own part first in the constructor.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.ItemView;

import com.google.android.material.switchmaterial.SwitchMaterial;

public class AccountDetailsActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  /**
   * Non-null while bound; unbind uses null to detect a second call.
   */
  private AccountDetailsActivity target;

  /**
   * These four views are held so that unbind can remove their click listeners.
   */
  private View settingsIconClicked;
  private View deepboxDeleteClicked;
  private View dateTimeRowClicked;
  private View deepboxSliderClicked;

  public AccountDetailsActivity_ViewBinding(AccountDetailsActivity target) {
    // Uses the window's decor view as the source, so the whole activity layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  public AccountDetailsActivity_ViewBinding(final AccountDetailsActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredView throws when the id is missing, and the quoted text names the field in the
    // message, so every view here must exist in the layout.
    target.appConfigItemView = Utils.findRequiredViewAsType(source, R.id.app_config, "field 'appConfigItemView'", ItemView.class);
    target.userPasswordLayout = Utils.findRequiredView(source, R.id.user_password_layout, "field 'userPasswordLayout'");
    target.buttonAuthenticate = Utils.findRequiredViewAsType(source, R.id.oauth_start_button, "field 'buttonAuthenticate'", Button.class);
    target.statusLayout = Utils.findRequiredView(source, R.id.status_layout, "field 'statusLayout'");
    target.statusText = Utils.findRequiredViewAsType(source, R.id.status_text, "field 'statusText'", TextView.class);
    target.infoApiUrlRow = Utils.findRequiredView(source, R.id.info_api_url_row, "field 'infoApiUrlRow'");
    View view;
    // The same view serves as the settingsIcon field and as the click source; it is cast to
    // ImageView separately so that a type mismatch is reported against the field.
    view = Utils.findRequiredView(source, R.id.info_settings_icon, "field 'settingsIcon' and method 'onSettingsIconClicked'");
    target.settingsIcon = Utils.castView(view, R.id.info_settings_icon, "field 'settingsIcon'", ImageView.class);
    settingsIconClicked = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingsIconClicked();
      }
    });
    target.infoUserRow = Utils.findRequiredView(source, R.id.info_user_row, "field 'infoUserRow'");
    target.apiListLayout = Utils.findRequiredView(source, R.id.api_list_layout, "field 'apiListLayout'");
    target.apiList = Utils.findRequiredViewAsType(source, R.id.api_list, "field 'apiList'", RecyclerView.class);
    target.serverPropertyLayout = Utils.findRequiredView(source, R.id.server_property_layout, "field 'serverPropertyLayout'");
    target.serverPropertyList = Utils.findRequiredViewAsType(source, R.id.server_property_list, "field 'serverPropertyList'", RecyclerView.class);
    target.hideSwitch = Utils.findRequiredViewAsType(source, R.id.hide_switch, "field 'hideSwitch'", SwitchMaterial.class);
    target.deepboxAccountContainer = Utils.findRequiredView(source, R.id.deepbox_account_container, "field 'deepboxAccountContainer'");
    target.deepboxAccountName = Utils.findRequiredViewAsType(source, R.id.deepbox_account_name, "field 'deepboxAccountName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.deepbox_btn_Delete, "field 'deepboxAccountDelete' and method 'onClickDeepboxAccountDelete'");
    target.deepboxAccountDelete = Utils.castView(view, R.id.deepbox_btn_Delete, "field 'deepboxAccountDelete'", IconButton.class);
    deepboxDeleteClicked = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // This handler receives the clicked view, unlike the settings icon handler.
        target.onClickDeepboxAccountDelete(p0);
      }
    });
    // The date-time row and the deepbox slider are bound only for their clicks; the activity holds
    // no field for them.
    view = Utils.findRequiredView(source, R.id.date_time_preferences_row, "method 'onClickDateTimePreferences'");
    dateTimeRowClicked = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDateTimePreferences(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.deepbox_slider, "method 'onClickDeepboxAccount'");
    deepboxSliderClicked = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDeepboxAccount(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AccountDetailsActivity target = this.target;
    // A second unbind throws instead of repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the rest of the cleanup, so any later call sees the bindings as
    // already gone.
    this.target = null;

    target.appConfigItemView = null;
    target.userPasswordLayout = null;
    target.buttonAuthenticate = null;
    target.statusLayout = null;
    target.statusText = null;
    target.infoApiUrlRow = null;
    target.settingsIcon = null;
    target.infoUserRow = null;
    target.apiListLayout = null;
    target.apiList = null;
    target.serverPropertyLayout = null;
    target.serverPropertyList = null;
    target.hideSwitch = null;
    target.deepboxAccountContainer = null;
    target.deepboxAccountName = null;
    target.deepboxAccountDelete = null;

    // Removing the listeners drops the anonymous classes, which hold a reference to the activity.
    settingsIconClicked.setOnClickListener(null);
    settingsIconClicked = null;
    deepboxDeleteClicked.setOnClickListener(null);
    deepboxDeleteClicked = null;
    dateTimeRowClicked.setOnClickListener(null);
    dateTimeRowClicked = null;
    deepboxSliderClicked.setOnClickListener(null);
    deepboxSliderClicked = null;

    // The base binding is released last, after this class's own fields.
    super.unbind();
  }
}
