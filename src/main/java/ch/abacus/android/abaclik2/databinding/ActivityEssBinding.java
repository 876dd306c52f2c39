/*
 * Inflates or binds the activity_ess layout and keeps typed references to its app bar, content
 * container, progress bar, tab bar and tab pager, so callers need no further lookups. Both inflate
 * overloads end in bind. bind looks up each required id under the root and builds the object only
 * once every lookup has succeeded. Otherwise it throws a NullPointerException naming the first id
 * it could not find. The root must be a KeyboardAwareLayout, and the same object is exposed both
 * through getRoot and as listRootLayout.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.KeyboardAwareLayout;
import ch.abacus.android.abaclik2.widget.NestedScrollCoordinatorLayout;
import ch.abacus.android.abaclik2.widget.TabBar;

import com.google.android.material.appbar.AppBarLayout;

public final class ActivityEssBinding implements ViewBinding {
  /**
   * The top of the inflated tree, and the same instance as listRootLayout, because bind passes the
   * one root view for both.
   */
  @NonNull
  private final KeyboardAwareLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final NestedScrollCoordinatorLayout keyboardLayoutContentView;

  @NonNull
  public final KeyboardAwareLayout listRootLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TabBar tabBar;

  @NonNull
  public final ViewPager tabPager;

  private ActivityEssBinding(@NonNull KeyboardAwareLayout rootView,
      @NonNull AppBarLayout appBarLayout,
      @NonNull NestedScrollCoordinatorLayout keyboardLayoutContentView,
      @NonNull KeyboardAwareLayout listRootLayout, @NonNull ProgressBar progressBar,
      @NonNull TabBar tabBar, @NonNull ViewPager tabPager) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.keyboardLayoutContentView = keyboardLayoutContentView;
    this.listRootLayout = listRootLayout;
    this.progressBar = progressBar;
    this.tabBar = tabBar;
    this.tabPager = tabPager;
  }

  @Override
  @NonNull
  public KeyboardAwareLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEssBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's XML layout_ attributes have no parent to build layout params
    // from, so the caller must supply params when adding the root somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEssBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the parent only supplies layout params and inflate returns
    // the layout's own root. With true, inflate would return the parent instead, and bind would
    // search the wrong tree.
    View root = inflater.inflate(R.layout.activity_ess, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here, after inflation
      // has already happened.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEssBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // id is set before each lookup so that after a break it still holds the id that failed. The
      // lookups run in a fixed order, and only the first missing view is reported.
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = rootView.findViewById(R.id.app_bar_layout);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.keyboard_layout_content_view;
      NestedScrollCoordinatorLayout keyboardLayoutContentView = rootView.findViewById(R.id.keyboard_layout_content_view);
      if (keyboardLayoutContentView == null) {
        break missingId;
      }

      // Not looked up: the list root is the root view itself, so it has no id to report missing. A
      // root of any other type fails this cast with ClassCastException, not with the missing-view
      // error.
      KeyboardAwareLayout listRootLayout = (KeyboardAwareLayout) rootView;

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tabBar;
      TabBar tabBar = rootView.findViewById(R.id.tabBar);
      if (tabBar == null) {
        break missingId;
      }

      id = R.id.tabPager;
      ViewPager tabPager = rootView.findViewById(R.id.tabPager);
      if (tabPager == null) {
        break missingId;
      }

      return new ActivityEssBinding((KeyboardAwareLayout) rootView, appBarLayout,
          keyboardLayoutContentView, listRootLayout, progressBar, tabBar, tabPager);
    }
    // getResourceName turns the numeric id into its full resource name, which ends in id/tabPager
    // when the pager is missing, so the message shows a readable name instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
