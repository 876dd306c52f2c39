/*
 * Binds the activity_inbox_items layout, rooted in a KeyboardAwareLayout, and exposes an add
 * button, a list, a swipe-to-refresh container, an empty-state text view and the scrolling content
 * layout. inflate inflates without attaching, optionally adds the root to the parent, then calls
 * bind. bind finds the five ids in order and creates the object only if all exist. Otherwise it
 * throws a NullPointerException naming the first one missing.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.KeyboardAwareLayout;
import ch.abacus.android.abaclik2.widget.NestedScrollCoordinatorLayout;
import ch.abacus.android.abaclik2.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ActivityInboxItemsBinding implements ViewBinding {
  @NonNull
  private final KeyboardAwareLayout rootView;

  @NonNull
  public final FloatingActionButton activityInboxItemsActionAdd;

  /**
   * Typed as the app's own RecyclerView widget class, not the androidx one, so callers get that
   * subclass directly.
   */
  @NonNull
  public final RecyclerView activityInboxItemsRecyclerView;

  @NonNull
  public final SwipeRefreshLayout activityInboxItemsRefreshLayoutItems;

  /**
   * Always present once bound; whether it shows is up to the caller, since nothing here toggles
   * visibility.
   */
  @NonNull
  public final TextView emptyView;

  @NonNull
  public final NestedScrollCoordinatorLayout keyboardLayoutContentView;

  private ActivityInboxItemsBinding(@NonNull KeyboardAwareLayout rootView,
      @NonNull FloatingActionButton activityInboxItemsActionAdd,
      @NonNull RecyclerView activityInboxItemsRecyclerView,
      @NonNull SwipeRefreshLayout activityInboxItemsRefreshLayoutItems,
      @NonNull TextView emptyView,
      @NonNull NestedScrollCoordinatorLayout keyboardLayoutContentView) {
    this.rootView = rootView;
    this.activityInboxItemsActionAdd = activityInboxItemsActionAdd;
    this.activityInboxItemsRecyclerView = activityInboxItemsRecyclerView;
    this.activityInboxItemsRefreshLayoutItems = activityInboxItemsRefreshLayoutItems;
    this.emptyView = emptyView;
    this.keyboardLayoutContentView = keyboardLayoutContentView;
  }

  @Override
  @NonNull
  public KeyboardAwareLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInboxItemsBinding inflate(@NonNull LayoutInflater inflater) {
    // The null parent means the root is not attached and its layout_ attributes are not applied
    // until a container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInboxItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that the returned view is the layout root that bind expects, not the
    // parent.
    View root = inflater.inflate(R.layout.activity_inbox_items, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInboxItemsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // id tracks the lookup in progress so that a break reports the view that was missing.
      // Because of the order, a missing add button is reported before a missing list.
      id = R.id.activity_inbox_items_action_add;
      FloatingActionButton activityInboxItemsActionAdd = rootView.findViewById(R.id.activity_inbox_items_action_add);
      if (activityInboxItemsActionAdd == null) {
        break missingId;
      }

      id = R.id.activity_inbox_items_recycler_view;
      RecyclerView activityInboxItemsRecyclerView = rootView.findViewById(R.id.activity_inbox_items_recycler_view);
      if (activityInboxItemsRecyclerView == null) {
        break missingId;
      }

      id = R.id.activity_inbox_items_refresh_layout_items;
      SwipeRefreshLayout activityInboxItemsRefreshLayoutItems = rootView.findViewById(R.id.activity_inbox_items_refresh_layout_items);
      if (activityInboxItemsRefreshLayoutItems == null) {
        break missingId;
      }

      id = R.id.empty_view;
      TextView emptyView = rootView.findViewById(R.id.empty_view);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.keyboard_layout_content_view;
      NestedScrollCoordinatorLayout keyboardLayoutContentView = rootView.findViewById(R.id.keyboard_layout_content_view);
      if (keyboardLayoutContentView == null) {
        break missingId;
      }

      // The root is cast only after all five views are found; a root of another type throws
      // ClassCastException here.
      return new ActivityInboxItemsBinding((KeyboardAwareLayout) rootView,
          activityInboxItemsActionAdd, activityInboxItemsRecyclerView,
          activityInboxItemsRefreshLayoutItems, emptyView, keyboardLayoutContentView);
    }
    // Produces the readable resource name of the missing id for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
