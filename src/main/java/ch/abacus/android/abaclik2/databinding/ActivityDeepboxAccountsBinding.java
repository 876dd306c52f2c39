/*
 * Holds typed references to the views of the activity_deepbox_accounts layout: a FAB, a list, a
 * pull-to-refresh container, a toolbar and an empty-state text. inflate builds the tree and passes
 * it to bind, which checks the five looked-up ids in turn and throws with the name of the first
 * one missing. The root must be a CoordinatorLayout; it is stored twice, as the private rootView_
 * returned by getRoot and as the public rootView field.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * @noinspection ALL
 */
public final class ActivityDeepboxAccountsBinding implements ViewBinding {
  /**
   * The underscore keeps this distinct from the public rootView field; bind passes the same cast
   * root into both.
   */
  @NonNull
  private final CoordinatorLayout rootView_;

  @NonNull
  public final FloatingActionButton addFab;

  @NonNull
  public final RecyclerView deepboxAccountsList;

  @NonNull
  public final SwipeRefreshLayout pullToRefresh;

  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtEmptyView;

  private ActivityDeepboxAccountsBinding(@NonNull CoordinatorLayout rootView_,
      @NonNull FloatingActionButton addFab, @NonNull RecyclerView deepboxAccountsList,
      @NonNull SwipeRefreshLayout pullToRefresh, @NonNull CoordinatorLayout rootView,
      @NonNull Toolbar toolbar, @NonNull TextView txtEmptyView) {
    this.rootView_ = rootView_;
    this.addFab = addFab;
    this.deepboxAccountsList = deepboxAccountsList;
    this.pullToRefresh = pullToRefresh;
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.txtEmptyView = txtEmptyView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static ActivityDeepboxAccountsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeepboxAccountsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; attaching is done below so bind gets the layout root, and
    // attachToParent true needs a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.activity_deepbox_accounts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeepboxAccountsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // As in every step, id is set before the lookup so a break leaves it on the first missing
      // view; the order is addFab, deepboxAccountsList, pullToRefresh, toolbar, then txtEmptyView.
      id = R.id.addFab;
      FloatingActionButton addFab = rootView.findViewById(id);
      if (addFab == null) {
        break missingId;
      }

      id = R.id.deepboxAccountsList;
      RecyclerView deepboxAccountsList = rootView.findViewById(id);
      if (deepboxAccountsList == null) {
        break missingId;
      }

      id = R.id.pullToRefresh;
      SwipeRefreshLayout pullToRefresh = rootView.findViewById(id);
      if (pullToRefresh == null) {
        break missingId;
      }

      // The root itself becomes the public rootView field by cast, so no lookup can fail for it; a
      // root that is not a CoordinatorLayout raises a ClassCastException instead.
      CoordinatorLayout rootContainer = (CoordinatorLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txtEmptyView;
      TextView txtEmptyView = rootView.findViewById(id);
      if (txtEmptyView == null) {
        break missingId;
      }

      return new ActivityDeepboxAccountsBinding((CoordinatorLayout) rootView, addFab,
          deepboxAccountsList, pullToRefresh, rootContainer, toolbar, txtEmptyView);
    }
    // Reached only through a break; the resource name of the failing id goes into the
    // NullPointerException message, so no partly built binding is ever returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
