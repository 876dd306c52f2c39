/*
 * Connects the four clickable views of the help layout to HelpActivity's click handlers and keeps
 * the views so that unbind can detach them again. Each view is looked up as required, with a
 * description that names the target method, and gets a debouncing listener that forwards the
 * click. The single-argument constructor binds against the activity window's decor view.
 */
package ch.abacus.android.abaclik2.activity.help;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

public class HelpActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private HelpActivity target;

  /**
   * Each of these four fields holds one bound view so that unbind can remove its listener.
   */
  private View view7f0a04dc;

  private View view7f0a04dd;

  private View view7f0a05a3;

  private View view7f0a0374;

  public HelpActivity_ViewBinding(HelpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HelpActivity_ViewBinding(final HelpActivity target, View source) {
    // The superclass binds its own views first, and then the help-specific click targets are
    // added.
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.open_help_center, "method 'onClickOpenHelpCenter'");
    view7f0a04dc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOpenHelpCenter();
      }
    });
    view = Utils.findRequiredView(source, R.id.open_privacy_settings_dialog, "method 'onClickOpenPrivacySettings'");
    view7f0a04dd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOpenPrivacySettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_user_report_button, "method 'onClickSendUserReport'");
    view7f0a05a3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSendUserReport();
      }
    });
    view = Utils.findRequiredView(source, R.id.help_versions_row, "method 'onClickVersions'");
    view7f0a0374 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickVersions();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind fails here, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // The listeners are removed so the views no longer call back into the activity, and the
    // references are dropped before the superclass unbinds.
    view7f0a04dc.setOnClickListener(null);
    view7f0a04dc = null;
    view7f0a04dd.setOnClickListener(null);
    view7f0a04dd = null;
    view7f0a05a3.setOnClickListener(null);
    view7f0a05a3 = null;
    view7f0a0374.setOnClickListener(null);
    view7f0a0374 = null;

    super.unbind();
  }
}
