/*
 * Fills and clears the four AbaCliKActivity view fields that the activity bindings extend. Each
 * subclass binding in the document calls this constructor first and calls this unbind last, after
 * clearing its own fields. target is the only state: it is set on construction and nulled by the
 * first unbind.
 */
package ch.abacus.android.abaclik2.activity.base;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;

/**
 * Binds the app bar, toolbar and drawer views every AbaCliK activity may have. All four are
 * optional: layouts without a drawer or app bar leave the fields null.
 */
public class AbaCliKActivity_ViewBinding implements Unbinder {
  private AbaCliKActivity target;

  @UiThread
  public AbaCliKActivity_ViewBinding(AbaCliKActivity target) {
    // The decor view is the root of the whole window, so views are searched across the activity's
    // full content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AbaCliKActivity_ViewBinding(AbaCliKActivity target, View source) {
    this.target = target;

    // A missing id leaves the field null. A view that has the id but is of another type still
    // fails the cast instead of yielding null.
    target.appBarLayout = Utils.findOptionalViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.drawerLayout = Utils.findOptionalViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.drawerView = Utils.findOptionalViewAsType(source, R.id.drawer_view, "field 'drawerView'", NavigationView.class);
    target.toolbar = Utils.findOptionalViewAsType(source, R.id.activity_toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AbaCliKActivity target = this.target;
    // Subclass unbinds check their own target first, so this guard only fires when this unbind
    // itself runs twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.drawerLayout = null;
    target.drawerView = null;
    target.toolbar = null;
  }
}
