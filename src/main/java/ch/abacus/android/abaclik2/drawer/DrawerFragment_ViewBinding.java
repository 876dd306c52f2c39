/*
 * Binds the drawer fragment's views and click handlers by resource id and releases them again. The
 * constructor fills the target's view fields and keeps the two clicked views so that unbind can
 * detach their listeners later. The current-activity row is looked up twice: once as a field and
 * once for its click handler. The preferences view and the account list are only bound as fields
 * and get no listener here. After the constructor, unbind may run exactly once.
 */
package ch.abacus.android.abaclik2.drawer;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;

/**
 * Binds DrawerFragment's views and clicks by id.
 */
public class DrawerFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; unbind sets it to null, which is also how it detects a second call.
   */
  private DrawerFragment target;

  private View view_menu_item_current_activity;

  private View view_menu_item_help;

  @UiThread
  public DrawerFragment_ViewBinding(DrawerFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted description when the layout lacks the id, so every
    // one of these ids must exist in the fragment's layout.
    target.menuItemCurrentActivity = Utils.findRequiredView(source, R.id.menu_item_current_activity, "field 'menuItemCurrentActivity'");
    target.statusTextTimer = Utils.findRequiredViewAsType(source, R.id.current_activity_duration, "field 'statusTextTimer'", TextView.class);
    target.menuAccount = Utils.findRequiredViewAsType(source, R.id.menu_account, "field 'menuAccount'", RecyclerView.class);
    target.menuItemPreferences = Utils.findRequiredView(source, R.id.menu_item_preferences, "field 'menuItemPreferences'");
    view = Utils.findRequiredView(source, R.id.menu_item_current_activity, "method 'onClickCurrentActivity'");
    view_menu_item_current_activity = view;
    // The debouncing listener drops rapid repeated clicks, so a double tap opens the current
    // activity only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCurrentActivity(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_item_help, "method 'onClickHelp'");
    view_menu_item_help = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHelp(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DrawerFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuItemCurrentActivity = null;
    target.statusTextTimer = null;
    target.menuAccount = null;
    target.menuItemPreferences = null;

    // Clearing the listeners drops the anonymous listeners and, through them, their reference to
    // the fragment.
    view_menu_item_current_activity.setOnClickListener(null);
    view_menu_item_current_activity = null;

    view_menu_item_help.setOnClickListener(null);
    view_menu_item_help = null;
  }
}
