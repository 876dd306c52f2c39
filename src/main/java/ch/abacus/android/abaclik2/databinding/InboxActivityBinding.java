/*
 * Binds the inbox screen, a CoordinatorLayout whose descendants include a drawer layout,
 * navigation view, drawer fragment container, toolbar with account spinner, Dashboard, bottom app
 * bar and a floating action button with its container and list. bind resolves fifteen children by
 * ID in field order and builds the binding only if all are found. The first missing ID aborts it
 * with a NullPointerException naming that resource. One child, setupView, is not stored as a view
 * but wrapped in its own ViewFabEditBinding, so that part of the layout is reached through a
 * nested binding. Both inflate overloads produce the tree and hand it to bind.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.databinding.ViewFabEditBinding;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.dashboard.Dashboard;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

/**
 * <p>View binding class that provides direct access to its views.</p>
 * <p>You don't need to keep references to the views inside your fragment or activity.
 * Call {@link #inflate(LayoutInflater, ViewGroup, boolean)} to inflate
 * the layout and attach it to a parent view as well.</p>
 */
public final class InboxActivityBinding implements ViewBinding {

  /**
   * The CoordinatorLayout root, returned by getRoot with that concrete type; every other field is
   * found beneath it by findViewById.
   */
  @NonNull private final CoordinatorLayout rootView;

  @NonNull public final Toolbar activityToolbar;

  @NonNull public final MaterialButton addAccountButton;

  @NonNull public final RelativeLayout backgroundView;

  @NonNull public final BottomAppBar bottomAppBar;

  /**
   * The app's own Dashboard view class; the view under R.id.dashboard must be of this class, or
   * the assignment in bind throws ClassCastException.
   */
  @NonNull public final Dashboard dashboard;

  @NonNull public final DrawerLayout drawerLayout;

  @NonNull public final NavigationView drawerView;

  @NonNull public final FloatingActionButton fab;

  @NonNull public final LinearLayout fabContainer;

  @NonNull public final LinearLayout fabList;

  @NonNull public final FragmentContainerView globalDrawerFragment;

  @NonNull public final ScrollView scrollView;

  /**
   * A nested binding rather than a view, built in bind from the view found under R.id.setupView.
   */
  @NonNull public final ViewFabEditBinding setupView;

  /**
   * Held as a plain View, so any view class under R.id.shadow satisfies bind.
   */
  @NonNull public final View shadow;

  @NonNull public final Spinner toolbarAccountSpinner;

  /**
   * Private; takes the root and the fifteen children in field order, each already checked for null
   * by bind.
   */
  private InboxActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Toolbar activityToolbar, @NonNull MaterialButton addAccountButton,
      @NonNull RelativeLayout backgroundView, @NonNull BottomAppBar bottomAppBar,
      @NonNull Dashboard dashboard, @NonNull DrawerLayout drawerLayout,
      @NonNull NavigationView drawerView, @NonNull FloatingActionButton fab,
      @NonNull LinearLayout fabContainer, @NonNull LinearLayout fabList,
      @NonNull FragmentContainerView globalDrawerFragment, @NonNull ScrollView scrollView,
      @NonNull ViewFabEditBinding setupView, @NonNull View shadow,
      @NonNull Spinner toolbarAccountSpinner) {
    this.rootView = rootView;
    this.activityToolbar = activityToolbar;
    this.addAccountButton = addAccountButton;
    this.backgroundView = backgroundView;
    this.bottomAppBar = bottomAppBar;
    this.dashboard = dashboard;
    this.drawerLayout = drawerLayout;
    this.drawerView = drawerView;
    this.fab = fab;
    this.fabContainer = fabContainer;
    this.fabList = fabList;
    this.globalDrawerFragment = globalDrawerFragment;
    this.scrollView = scrollView;
    this.setupView = setupView;
    this.shadow = shadow;
    this.toolbarAccountSpinner = toolbarAccountSpinner;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InboxActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InboxActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other bindings, attachToRoot is false, so the inflated root, not the parent, is
    // returned and passed to bind. Attaching with a null parent throws NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.inbox_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InboxActivityBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first null. If drawer_view were missing, the six earlier views would be
    // found, id would hold R.id.drawer_view, and the eight later lookups would not run.
    missingId: {
      id = R.id.activity_toolbar;
      Toolbar activityToolbar = rootView.findViewById(id);
      if (activityToolbar == null) {
        break missingId;
      }

      id = R.id.add_account_button;
      MaterialButton addAccountButton = rootView.findViewById(id);
      if (addAccountButton == null) {
        break missingId;
      }

      id = R.id.backgroundView;
      RelativeLayout backgroundView = rootView.findViewById(id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.bottomAppBar;
      BottomAppBar bottomAppBar = rootView.findViewById(id);
      if (bottomAppBar == null) {
        break missingId;
      }

      id = R.id.dashboard;
      Dashboard dashboard = rootView.findViewById(id);
      if (dashboard == null) {
        break missingId;
      }

      id = R.id.drawer_layout;
      DrawerLayout drawerLayout = rootView.findViewById(id);
      if (drawerLayout == null) {
        break missingId;
      }

      id = R.id.drawer_view;
      NavigationView drawerView = rootView.findViewById(id);
      if (drawerView == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fabContainer;
      LinearLayout fabContainer = rootView.findViewById(id);
      if (fabContainer == null) {
        break missingId;
      }

      id = R.id.fabList;
      LinearLayout fabList = rootView.findViewById(id);
      if (fabList == null) {
        break missingId;
      }

      id = R.id.global_drawer_fragment;
      FragmentContainerView globalDrawerFragment = rootView.findViewById(id);
      if (globalDrawerFragment == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.setupView;
      // Looked up as a plain View because it is handed to ViewFabEditBinding.bind below rather
      // than stored directly.
      View setupView = rootView.findViewById(id);
      if (setupView == null) {
        break missingId;
      }
      // Wraps the setupView subtree in its own binding. This runs before the remaining lookups, so
      // any exception ViewFabEditBinding.bind throws propagates from here before shadow or
      // toolbar_account_spinner are checked.
      ViewFabEditBinding binding_setupView = ViewFabEditBinding.bind(setupView);

      id = R.id.shadow;
      View shadow = rootView.findViewById(id);
      if (shadow == null) {
        break missingId;
      }

      id = R.id.toolbar_account_spinner;
      Spinner toolbarAccountSpinner = rootView.findViewById(id);
      if (toolbarAccountSpinner == null) {
        break missingId;
      }

      // binding_setupView, not the raw setupView, goes to the constructor. The cast fails with
      // ClassCastException unless the root is a CoordinatorLayout.
      return new InboxActivityBinding((CoordinatorLayout) rootView, activityToolbar,
          addAccountButton, backgroundView, bottomAppBar, dashboard, drawerLayout, drawerView, fab,
          fabContainer, fabList, globalDrawerFragment, scrollView, binding_setupView, shadow,
          toolbarAccountSpinner);
    }
    // The message names whichever of the fifteen IDs failed first, for example one ending in
    // id/toolbar_account_spinner when only the spinner is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
